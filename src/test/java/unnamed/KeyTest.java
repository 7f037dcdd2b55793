/*
 * Checks how a script's key tests answer to presses, holds and releases. It also checks that
 * pausing, hiding and a later key clear a held key's flags.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

import org.junit.Test;

import MyGame.CGame;

// setup's key map: virtual key k answers to key code k + 1
public class KeyTest
{
  static final int[] regs = ScriptedActor.registers;

  @Test
  public void keysJumpWhileDownAndOnceWhenPressedOrReleasedAndFlagsClear() {
    runLevel(15, 0, s(10), 24, 0, 0, 10, s(13), 24, 0, 1,
        16, 1, s(20), 10, s(23), 25, 1, 1, 17, 2, s(30), 10, s(33), 25, 2, 1, 16, 3, s(41), 2, 10, s(0), 31, 35, 10, s(37));
    canvas.keyPressed(1);
    waitFor(() -> regs[0] == 1);
    canvas.keyReleased(1);
    waitFor(() -> regs[0] == 0);
    press(2);
    press(3);
    waitFor(() -> regs[1] == 1 && regs[2] == 1);
    // Both registers still being 1 after 300 ms shows that each press counted once, not on every
    // frame.
    sleep(300);
    assertEquals(1, regs[1]);
    assertEquals(1, regs[2]);

    // Key code 6 is virtual key 5; its state and held flags must both read 0 after pauseApp, and
    // again after hideNotify.
    canvas.keyPressed(6);
    ((CGame)org.microemu.MIDletBridge.getCurrentMIDlet()).pauseApp();
    assertEquals(0, GameCanvas.keyState[5] + GameCanvas.keyHeld[5]);
    canvas.keyPressed(6);
    canvas.hideNotify();
    assertEquals(0, GameCanvas.keyState[5] + GameCanvas.keyHeld[5]);
    canvas.showNotify();
    canvas.keyPressed(6);
    press(4);
    waitFor(() -> GameCanvas.keyState[5] + GameCanvas.keyHeld[5] == 0);
  }
}
