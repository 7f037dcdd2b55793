/*
 * Drives sound, vibration, the backlight and the record store through scripts and keys. It checks
 * the Nokia stubs' static fields, the lines they print (which Phone.start copies into printed()),
 * and the stored record.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

import MyGame.CGame;

/** Sounds, vibration, the backlight and the record store, as the scripts use them. */
public class DeviceTest
{
  static final int[] regs = ScriptedActor.registers;

  @Test
  public void queuedSoundPlaysAndNoneWithMusicOff() {
    CGame.soundFiles[14] = "/missing.nokia";
    runLevel(31, 45, 1, 31, 0, 3, 2, 31, 45, 0, 31, 0, 5, 24, 0, 1, 2, 10, s(10));
    waitFor(() -> regs[0] == 1 && Sound.lastPlayed != null);
    // Gives any later sound time to replace Sound.lastPlayed, which each play overwrites, before
    // the played sound's bytes are checked.
    sleep(300);
    assertEquals(3, Sound.lastPlayed.data[3]);
    assertTrue(printed().contains("Sound: playing 4 bytes"));
  }

  @Test
  public void vibratesOnlyWhenSwitchedOnAndAnswersThePlatform() {
    runLevel(31, 46, 1, 31, 48, 31, 17, 1, 31, 47, 33, s(123), 31, 46, 0, 31, 47, 44, s(321),
        31, 49, 31, 17, 2, 24, 3, 1, 2, 10, s(29));
    waitFor(() -> regs[3] == 1);
    assertEquals(1, regs[1]);
    assertEquals(0, regs[2]);
    assertTrue(printed().contains("DeviceControl: vibra 33 for 123 ms"));
    assertFalse(printed().contains("DeviceControl: vibra 44"));
  }

  @Test
  public void backlightGoesOffAfterAMinuteWithoutKeysAndOnWithOne() {
    start();
    // DeviceControl.lightLevel starts at -1, so reaching 100 shows that the game has set the
    // light.
    waitFor(() -> DeviceControl.lightLevel == 100);
    // Backdates the last key by 61 s, more than the minute without keys after which the light must
    // go off.
    GameCanvas.lastInputTime = System.currentTimeMillis() - 61000;
    waitFor(() -> DeviceControl.lightLevel == 0);
    canvas.keyPressed('9');
    waitFor(() -> DeviceControl.lightLevel == 100);
  }

  @Test
  public void recordKeepsSixteenBitValuesInOneRecord() throws Exception {
    runLevel(31, 37, 0, s(-300), 31, 41, 0, 5, 31, 38, 31, 37, 0, s(1000), 31, 41, 0, 6, 31, 38, 24, 5, 1,
        16, 0, s(33), 2, 10, s(25), 31, 39, 31, 40, 2, 5, 31, 40, 3, 6, 24, 4, 1, 10, s(29));
    waitFor(() -> regs[5] == 1);
    final RecordStore store = RecordStore.openRecordStore("Elocom", false);
    assertEquals(1, store.getNumRecords());
    final byte[] record = record();
    // Low byte unsigned, high byte signed: -300 is stored as 0xD4 then 0xFE, and 212 | (-2 << 8)
    // is 212 | -512, which gives -300.
    assertEquals(-300, (record[10] & 0xFF) | record[11] << 8);
    assertEquals(1000, (record[12] & 0xFF) | record[13] << 8);
    // Zeroes the in-memory record bytes, so the values checked after the key press do not rest on
    // them.
    java.util.Arrays.fill(ScriptedActor.recordData, (byte)0);
    press(1);
    waitFor(() -> regs[4] == 1);
    assertEquals(-300, regs[2]);
    assertEquals(1000, regs[3]);
  }
}
