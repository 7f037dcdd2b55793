/*
 * Runs short scripts on an empty level through Phone.runLevel and checks the engine's actors and
 * registers: frames drawn with each flip, animation steps, spawning, overlap and killing,
 * arithmetic and comparisons, jumps and calls, array operands and random values. Each test polls
 * with waitFor, for up to 30 s, on register values or on pixels of the repainted screen, then
 * asserts the rest.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.util.BitSet;

import org.junit.Test;

// tset: frames 0-3 an 8 x 8 red top left quarter on blue, flipped 0-3; the font from frame 5
public class ActorTest
{
  static final int RED = 0xFF0000, BLUE = 0x0000FF;
  /**
   * Aliases the engine's static register array, which Phone.run zeroes before each script, so each
   * test starts from all-zero registers.
   */
  static final int[] regs = ScriptedActor.registers;

  @Test
  public void spawnedActorDrawsFlippedFrames() {
    runLevel(20, 0, 0, 31, 6, s(11), 2, 10, s(7),
        5, s(2), s(2), 3, 0, 6, 64, 0, 3, 1, 6, 64, 0, 3, 2, 6, 64, 0, 1, 3, 10, s(11));
    // Each row is one of frames 0 to 3: frame 0 has red at its top left, 57, 57, with blue 5 px to
    // its right; frame 1 moves red right to 86, 57; frame 2 moves it down to 105, 62; frame 3 puts
    // it at the bottom right, 134, 62.
    final int[][] red = { { 57, 57 }, { 86, 57 }, { 105, 62 }, { 134, 62 } };
    final int[][] blue = { { 62, 57 }, { 81, 57 }, { 105, 57 }, { 129, 57 } };
    waitFor(() -> shows(RED, red) && shows(BLUE, blue));
  }

  @Test
  public void animationsStepThroughTheirFrames() {
    runLevel(20, 0, 0, 31, 6, s(11), 2, 10, s(7),
        5, s(2), s(2), 19, 0, 4, 10, 1, 10, s(16));
    final int[][] red = { { 62, 57 }, { 57, 62 }, { 62, 62 }, { 57, 57 } };
    // Waits on each point in turn, so the red quarter has to reach the top right, bottom left,
    // bottom right and top left of the same 8 x 8 spot in that order.
    for (int[] at : red) {
      waitFor(() -> pixel(at[0], at[1]) == RED);
    }
    runLevel(20, 0, 0, 31, 6, s(11), 2, 10, s(7),
        5, s(2), s(2), 18, 0, 4, 2, 10, s(16));
    for (int[] at : red) {
      waitFor(() -> pixel(at[0], at[1]) == RED);
    }
  }

  @Test
  public void actorsSpawnEndOverlapAndAreKilled() {
    // actor 0 first finds no other actor, and 31/10 then kills none
    runLevel(8, 0, 31, 10, 20, 0, 0, 31, 6, s(40), 31, 6, s(44), 5, s(2), s(2), 2, 2, 8, 0, 31, 17, 3, 31, 32, 4, 31, 10, 31, 1, s(54), 2, 10, s(36),
        24, 1, 7, 0,
        5, s(2), s(2), 1, 0, 10, s(49),
        24, 2, 5, 2, 10, s(57));
    waitFor(() -> regs[2] == 5);
    assertEquals(7, regs[1]);
    assertEquals(1, regs[3]);
    assertEquals(2, regs[4]);
    assertNotNull(ScriptedActor.actors[1]);
    waitFor(() -> ScriptedActor.actors[2] == null);
    // The count still reads 3 after slot 2 has been emptied.
    assertEquals(3, ScriptedActor.actorCount);
  }

  @Test
  public void variablesArithmeticAndComparisons() {
    runLevel(24, 0, 5, 25, 0, 3, 31, 42, 0, 4, 31, 43, 0, 3, 31, 43, 0, 0,
        24, 1, 4, 26, 1, 4, 31, 17, 2, 25, 1, -2, 31, 17, 3,
        27, 0, 11, 31, 17, 4, 28, 0, 10, 31, 17, 5, 29, 0, 10, 9, 0, 31, 17, 6,
        24, 20, 9, 31, 37, 7, s(300), 31, 6, s(76), 24, 50, 6, 2, 0x20 | 24, 10, 20, 2, 10, s(72),
        0x20 | 24, 8, 20, 2, 10, s(79));
    waitFor(() -> regs[10] == 9);
    // Register 1 ends at -2; Phone.script writes -2 as a single byte, because
    // ByteArrayOutputStream.write keeps only the low 8 bits.
    assertArrayEquals(new int[] { 10, -2, 0, 1, 1, 0, 0, 300, 6, 0, 9 }, java.util.Arrays.copyOf(regs, 11));
  }

  @Test
  public void jumpsCallsAndConditionModes() {
    runLevel(24, 0, 1, 13, 25, 1, 1, 27, 1, 3, 0x80 | 14,
        0xC0 | 24, 2, 7, 0x80 | 24, 3, 7, 29, 1, 3, 0x40 | 24, 1, 4, 9, 0x40 | 24, 0, 5, 9,
        10, s(34), 24, 6, 1, 24, 7, 1, 2, 10, s(37));
    waitFor(() -> regs[7] == 1);
    assertArrayEquals(new int[] { 1, 3, 7, 0, 9, 0, 0 }, java.util.Arrays.copyOf(regs, 7));
  }

  @Test
  public void variableOperandsAndArrays() {
    runLevel(24, 0, 2, 31, 15, 1, s(45), 0, 24, 2, 77, 31, 16, 2, s(45), 0, 31, 15, 3, s(45), 0,
        0x20 | 25, 4, 0, 31, 37, 5, s(38), 0x20 | 10, s(5), 24, 6, 1, 24, 7, 1, 2, 10, s(41), 10, 20, 30, 40);
    waitFor(() -> regs[7] == 1);
    assertArrayEquals(new int[] { 2, 30, 77, 77, 2, 38, 0 }, java.util.Arrays.copyOf(regs, 7));
  }

  @Test
  public void randomNumbersStayInRange() {
    runLevel(31, 23, 0, 6, 31, 24, 2, 31, 17, 1, 2, 10, s(0));
    final BitSet values = new BitSet(), chances = new BitSet();
    waitFor(() -> {
      // The assert runs on every poll, so any value outside 0 to 5 fails at once; the wait ends
      // only when all six values and two distinct values of register 1 have been seen.
      assertTrue(regs[0] >= 0 && regs[0] < 6);
      values.set(regs[0]);
      chances.set(regs[1]);
      return values.cardinality() == 6 && chances.cardinality() == 2;
    });
  }
}
