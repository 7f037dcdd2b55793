/*
 * Runs an actor over maps of tile flags, and checks the registers that its moves, tile positions
 * and probes leave against solid tiles, slopes and the map's edge.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static unnamed.Phone.*;

import java.util.Arrays;

import org.junit.Test;

// the actor stands on tile 2, 2 with tset's frame 0: 8 x 8 px round its centre, at 60, 60
public class TileTest
{
  /**
   * Each pair in flags is a map index, row * 16 + column, followed by its flag, so 2 * 16 + 4
   * flags column 4 of row 2; the tiles stay empty.
   */
  static int[] runOn(final int[] flags, final Object... block1) {
    final int[] map = new int[256];
    for (int i = 0; i < flags.length; i += 2) {
      map[flags[i]] = flags[i + 1];
    }
    level("tiles", new int[0], map);
    run(setup("tset", "tiles", "*"), script(block1));
    // Register 9 only marks the end, so it is left out of the returned registers.
    waitFor(() -> ScriptedActor.registers[9] == 1);
    return Arrays.copyOf(ScriptedActor.registers, 9);
  }

  @Test
  public void solidTilesStopMovesAndTilePositionsFollow() {
    // last, moved to 72, 60, the actor's left foot is over solid tile 2, 3 and its right one over floor
    final int[] regs = runOn(new int[] { 2 * 16 + 4, 64, 4 * 16 + 3, 64, 3 * 16 + 2, 64 },
        5, s(2), s(2), 12, 0, 8, 31, 17, 1, 0xC0 | 10, s(5), 31, 25, 2, 31, 11, 3,
        11, 0, 8, 31, 17, 4, 0xC0 | 10, s(20), 31, 26, 5, 31, 12, 6,
        4, s(192), s(160), 11, 0, 8, 31, 17, 7, 0xC0 | 10, s(40), 24, 9, 1, 2, 10, s(52));
    // The actor starts at 60, 60, which is 2 * 24 + 12, the centre of tile column and row 2.
    assertArrayEquals(new int[] { 0, 64, 3, 240, 64, 3, 240, 64, 0 }, regs);
  }

  @Test
  public void probesAnswerForEachSideAndOutsideTheMap() {
    final int[] regs = runOn(new int[] { 3 * 16 + 3, 64, 3 * 16 + 2, 1, 16 + 2, 64, 2 * 16 + 3, 5 },
        5, s(2), s(2), 7, 16, 8, 0, 2, 31, 17, 1, 7, 0, 8, 0, 1, 31, 17, 2, 7, 0, 8, 0, 4, 31, 17, 3,
        7, 0, -9, 0, 3, 31, 17, 4, 7, 24, 0, 0, 0, 31, 17, 5, 5, s(2), s(15), 7, 0, 24, 0, 0, 31, 17, 6,
        7, 0, 24, 0, 1, 31, 17, 7, 24, 9, 1, 2, 10, s(69));
    assertArrayEquals(new int[] { 0, 1, 0, 1, 1, 5, 64, 1, 0 }, regs);
  }

  @Test
  public void groundProbeAndSnapOnSlopesAndFlatGround() {
    final int[] regs = runOn(new int[] { 2 * 16 + 2, 1, 6 * 16 + 5, 64 },
        4, s(160), s(136), 31, 9, 0, 31, 17, 1, 31, 7, 31, 9, 0, 31, 17, 2, 31, 9, -1, 31, 17, 3, 31, 12, 4,
        5, s(5), s(5), 31, 7, 31, 9, 0, 31, 17, 5, 31, 26, 6, 31, 12, 7, 24, 9, 1, 2, 10, s(50));
    assertArrayEquals(new int[] { 0, 0, 1, 0, 176, 1, 5, 381, 0 }, regs);
  }
}
