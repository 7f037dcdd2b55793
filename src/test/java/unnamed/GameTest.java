/*
 * Plays the game that the MIDlet ships, using keys and screen pixels. It covers the first screen,
 * moving and scrolling, a select key that scores with sound and vibration, and saving and
 * restoring the score.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Phone.*;

import org.junit.Test;

/** The shipped game, as a user plays it. */
public class GameTest
{
  static final int YELLOW = 0xFFDC00, GREY = 0x8C8C8C, GREEN = 0x1E5A28, WHITE = 0xFFFFFF;

  @Test
  public void startShowsTheMapThePlayerAndTheScore() {
    start();
    waitFor(() -> pixel(60, 60) == YELLOW);
    assertEquals(GREY, pixel(10, 10));
    assertEquals(GREEN, pixel(40, 40));
    assertEquals(WHITE, pixel(85, 13));
    assertEquals(50, GameCanvas.frameDelay);
  }

  @Test
  public void keysMoveThePlayerTheMapScrollsAndWallsStopIt() {
    start();
    final ScriptedActor player = ScriptedActor.actors[1];
    canvas.keyPressed(-4);
    // 15 * 24 - 1 is 359 and 16 * 24 - 176 - 1 is 207.
    waitFor(() -> player.right == 15 * 24 - 1 && Level.scrollX >= 16 * 24 - 176 - 1);
    canvas.keyReleased(-4);
    waitFor(() -> pixel(170, 100) == GREY && pixel(143, 60) == YELLOW);
    canvas.keyPressed('2');
    waitFor(() -> player.top == 25);
    canvas.keyReleased('2');
  }

  @Test
  public void selectPlaysASoundVibratesAndScores() {
    start();
    // Phone.start reuses a game that is already running, so earlier tests may have changed the
    // score; it is read here and checked relative to this value.
    final int score = ScriptedActor.registers[0];
    press(-5);
    waitFor(() -> printed().contains("Sound: playing") && printed().contains("DeviceControl: vibra 50 for 200 ms"));
    assertEquals(score + 1, ScriptedActor.registers[0]);
  }

  @Test
  public void savedScoreComesBack() {
    start();
    press('1');
    final int saved = ScriptedActor.registers[0];
    waitFor(() -> record() != null);
    final byte[] record = record();
    assertEquals(saved, record[0] + (record[1] << 8));
    press(-5);
    waitFor(() -> ScriptedActor.registers[0] == saved + 1);
    // Clears the first two in-memory record bytes, so the score restored by key '3' does not rest
    // on them.
    ScriptedActor.recordData[0] = 0;
    ScriptedActor.recordData[1] = 0;
    press('3');
    waitFor(() -> ScriptedActor.registers[0] == saved);
  }
}
