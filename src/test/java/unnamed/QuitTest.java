/*
 * Pressing key code -7 must end the game, so the current MIDlet is no longer a CGame.
 */
package unnamed;

import static unnamed.Phone.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

import MyGame.CGame;

public class QuitTest
{
  @Test
  public void rightSoftKeyEndsTheMidlet() {
    start();
    press(-7);
    waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof CGame));
  }
}
