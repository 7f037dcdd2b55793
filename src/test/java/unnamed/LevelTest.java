/*
 * Runs a script that changes blocks, loads level tbase and goes on in a second scripts file. It
 * then checks the registers the script left and that Level's state is unloaded.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static unnamed.Phone.*;

import java.util.Arrays;

import org.junit.Test;

public class LevelTest
{
  @Test
  public void switchesBlocksAndLevelsIntoTheSecondFileThenUnloads() {
    level("tiles", new int[0], new int[0]);
    level("tbase", new int[0], new int[0]);
    // Phone.run serves only allscripts1.bin, so the second file is put into Files' map directly.
    files.map.put("allscripts2.bin", blocks(script(24, 2, 5, 31, 14, 24, 3, 1, 2, 10, s(8))));
    run(setup("tset", "tiles", "*"), script(31, 6, s(11), 2, 24, 0, 1, 31, 2, 2, 2, 10, s(11)),
        script(31, 4, "tbase", 24, 1, 2, 31, 2, 5));
    waitFor(() -> ScriptedActor.registers[3] == 1);
    assertArrayEquals(new int[] { 1, 2, 5, 1 }, Arrays.copyOf(ScriptedActor.registers, 4));
    assertEquals(1, Level.levelImageColumns);
    assertEquals(1, ScriptedActor.actorCount);
    assertNull(Level.tileFlags);
    assertFalse(Level.active);
  }
}
