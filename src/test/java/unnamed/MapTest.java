/*
 * Draws 16 x 16 maps of 24 px tiles served through Phone.level, and checks screen pixels for base
 * sets, mirrored tiles, the camera's glide and its map modes.
 */
package unnamed;

import static unnamed.Phone.*;

import org.junit.Test;

// tiles.png: tile 0 green, tile 1 a red top left quarter on blue; tbase.png: one tile of colour 1, white in its own palette
public class MapTest
{
  static final int RED = 0xFF0000, GREEN = 0x00FF00, BLUE = 0x0000FF;

  @Test
  public void levelShowsBaseSetInTheLevelsPaletteAndFlippedTiles() {
    level("tiles", new int[] { 0, 1, 2, 0x42, 0x82, 0xC2 }, new int[0]);
    run(setup("tset", "tiles", "tbase"), script(31, 13, 0, 20, 0, 0, 2, 10, s(6)));
    // Map column 2 spans x 48 to 71, with red at 53 and blue at 66. Column 3 mirrors it left to
    // right, column 4 flips it top to bottom (red at 101, 18), and column 5 does both (red at 138,
    // 18).
    final int[][] red = { { 5, 5 }, { 53, 5 }, { 90, 5 }, { 101, 18 }, { 138, 18 } };
    final int[][] blue = { { 66, 5 }, { 77, 5 }, { 101, 5 }, { 125, 5 } };
    waitFor(() -> shows(RED, red) && shows(BLUE, blue) && pixel(29, 5) == GREEN);
  }

  @Test
  public void withoutBaseSetTilesComeFromTheLevel() {
    level("tiles", new int[] { 0, 1, 0x41 }, new int[0]);
    run(setup("tset", "tiles", "*"), script(31, 13, 0, 20, 0, 0, 2, 10, s(6)));
    waitFor(() -> pixel(5, 5) == GREEN && pixel(29, 5) == RED && pixel(40, 5) == BLUE && pixel(66, 5) == RED);
  }

  @Test
  public void cameraGlidesToItsTargetAndNewTilesAreDrawn() {
    final int[] tiles = new int[256];
    // Index 255 is the last cell, at 360 to 383 px on both axes; at a scroll of 208, 176, screen
    // point 158, 190 is map point 366, 366, which is 6 px into that tile's red quarter.
    tiles[255] = 1;
    level("tiles", tiles, new int[0]);
    run(setup("tset", "tiles", "*"), script(31, 13, 0, 20, 0, 0, 21, s(300), s(300), 2, 10, s(11)));
    // A value between 20 and 180 on the way shows that the camera moves in steps rather than
    // jumping.
    waitFor(() -> Level.scrollX > 20 && Level.scrollX < 180);
    waitFor(() -> Level.scrollX >= 207 && Level.scrollY >= 175);
    waitFor(() -> pixel(158, 190) == RED);
  }

  @Test
  public void mapModesSnapTheCameraToAnActorOrCentreTheMap() {
    final int[] tiles = new int[256];
    tiles[17] = 1;
    level("tiles", tiles, new int[0]);
    run(setup("tset", "tiles", "*"), script(31, 13, 1, 20, 0, 0, 31, 6, s(14), 2, 10, s(10), 5, s(12), s(12), 23, 2, 10, s(19)));
    waitFor(() -> Level.scrollX == 208 && Level.scrollY == 148);
    run(setup("tset", "tiles", "*"), script(31, 13, 2, 20, 0, 0, 2, 10, s(6)));
    waitFor(() -> pixel(15, 15) == RED && pixel(30, 15) == BLUE);
  }
}
