/*
 * Draws text lines, numbers and boxes through a script, and checks them by colour and by counting
 * the font's glyph blocks along pixel rows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

import org.junit.Test;

// text.txt line 1 is "SCORE ^"; tset's glyphs: a 4 x 7 white block in a 6 x 9 frame, none for space
public class TextTest
{
  static final int WHITE = 0xFFFFFF;

  /**
   * Counts runs of white by their start: a white pixel whose left neighbour is not white. Starting
   * at x 1 keeps x - 1 on screen.
   */
  static int blocks(final int y) {
    int count = 0;
    for (int x = 1; x < 176; ++x) {
      if (pixel(x, y) == WHITE && pixel(x - 1, y) != WHITE) {
        ++count;
      }
    }
    return count;
  }

  @Test
  public void linesNumbersAndBoxesDrawInTheFontsSizes() {
    runLevel(31, 13, 0, 20, 0, 0,
        5, s(1), s(1), 31, 20, 3, 0, 0,
        5, s(1), s(3), 31, 21, 3, 123, 0, 0,
        5, s(1), s(5), 31, 22, 7, 3, 1, 0, 0,
        5, s(4), s(5), 31, 22, 7, 3, 0, 0, 0,
        4, s(453), s(416), 31, 20, 3, 2, 1,
        31, 28, 255, 0, 255, 31, 29, 0, 255, 255, 5, s(1), s(7), 31, 27, 3, 16, 0, 0, 0,
        2, 10, s(6));
    waitFor(() -> pixel(31, 185) == 0xFF00FF);
    assertEquals(0x00FFFF, pixel(40, 185));
    assertEquals(0x00FFFF, pixel(82, 196));
    assertEquals(0x00FF00, pixel(83, 185));
    // "SCORE ^" has seven characters and space has no glyph, so the row shows six blocks.
    assertEquals(6, blocks(41));
    assertEquals(WHITE, pixel(63, 41));
    assertEquals(8, blocks(89));
    assertEquals(4, blocks(137));
    assertEquals(WHITE, pixel(118, 137));
    assertEquals(WHITE, pixel(168, 156));
    assertEquals(0x00FF00, pixel(169, 156));
  }
}
