/*
 * Full-screen canvas that owns the game thread. run loops forever: it calls tick for logic, plays
 * queued sounds, requests a synchronous repaint, then sleeps to hold a frameDelay pace. Key events
 * are translated through keyMap into per-virtual-key flags held in static arrays. tick advances
 * Level only once loaded is set, and dims the backlight after a minute without input. paint draws
 * Level while it is active and counts paints per second into fps.
 */
package unnamed;

import MyGame.CGame;

import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public class GameCanvas extends FullCanvas implements Runnable
{
  /**
   * Two key codes per virtual key: entries 2k and 2k+1 both drive virtual key k, so 60 entries
   * serve the 30 slots of the state arrays.
   */
  private static int[] keyMap;
  public static int[] keyHeld;
  public static int[] keyReleased;
  public static int[] keyState;
  public static int frameDelay;
  private Thread gameThread;
  public static boolean loaded = false;
  public static long frameTime;
  public static long lastLightUpdate;
  public static long now;
  public static long lastInputTime;
  private static boolean lightsOn;
  public TextFont font;
  private long fpsWindowStart;
  private long tickTime;
  private long tickCount;
  private int ticksPerSecond;
  private int frameSum;
  private long frameCountStart;
  private long paintNow;
  private long paintCount;
  private int fps;
  public static byte platform;
  public static boolean hidden = false;
  public static boolean painting = false;
  public static boolean repaintPending = false;
  private long timeAfterFrame;
  private long nextFrameTime;
  private long startTime;
  public static int speed = 1;
  private int[] frameHistory;
  private int frameIndex;
  
  public GameCanvas() {
    fpsWindowStart = 0L;
    tickTime = 0L;
    tickCount = 0L;
    frameCountStart = 0L;
    paintNow = 0L;
    paintCount = 0L;
    timeAfterFrame = 0L;
    nextFrameTime = 0L;
    startTime = 0L;
    frameHistory = new int[16];
    frameIndex = 0;
    Level.setGameClass(this.getClass());
    GameCanvas.keyMap = new int[60];
    GameCanvas.keyState = new int[30];
    GameCanvas.keyHeld = new int[30];
    GameCanvas.keyReleased = new int[30];
    for (int i = 0; i < 30; ++i) {
      GameCanvas.keyState[i] = 0;
      GameCanvas.keyHeld[i] = 0;
      GameCanvas.keyReleased[i] = 0;
    }
    font = new TextFont();
    // TextFont.load has not run yet, so this leaves Level.ready false.
    Level.ready = TextFont.isLoaded();
    ScriptedActor.load("Startscript.bin");
    System.gc();
    gameThread = new Thread(this);
    gameThread.start();
    GameCanvas.frameTime = 0L;
    GameCanvas.lastInputTime = System.currentTimeMillis();
    detectPlatform();
  }
  
  public void detectPlatform() {
    GameCanvas.platform = 0;
    if (System.getProperty("microedition.platform").indexOf("3650") != -1) {
      GameCanvas.platform = 1;
    }
  }
  
  public static void setKeyMapping(final int virtualKey, final int keyCode) {
    GameCanvas.keyMap[virtualKey] = keyCode;
  }
  
  // each virtual key owns two consecutive key codes in keyMap
  private void updateKey(final int keyCode, final boolean pressed) {
    // On press, keyHeld and keyState latch 1; on release, keyReleased latches 1 and keyState drops
    // to 0. A code listed under several virtual keys updates every one of them.
    int virtualKey = 0;
    if (pressed) {
      for (int i = 0; i < GameCanvas.keyMap.length; i += 2) {
        if (GameCanvas.keyMap[i] == keyCode || GameCanvas.keyMap[i + 1] == keyCode) {
          GameCanvas.keyHeld[virtualKey] = 1;
          GameCanvas.keyState[virtualKey] = 1;
        }
        ++virtualKey;
      }
    }
    else {
      for (int i = 0; i < GameCanvas.keyMap.length; i += 2) {
        if (GameCanvas.keyMap[i] == keyCode || GameCanvas.keyMap[i + 1] == keyCode) {
          GameCanvas.keyReleased[virtualKey] = 1;
          GameCanvas.keyState[virtualKey] = 0;
        }
        ++virtualKey;
      }
    }
  }
  
  public void keyPressed(final int keyCode) {
    GameCanvas.lastInputTime = System.currentTimeMillis();
    updateKey(keyCode, true);
  }
  
  public void keyReleased(final int keyCode) {
    GameCanvas.lastInputTime = System.currentTimeMillis();
    updateKey(keyCode, false);
  }
  
  public void showNotify() {
    ScriptedActor.clearFlags();
    GameCanvas.hidden = false;
  }
  
  public void hideNotify() {
    ScriptedActor.clearFlags();
    GameCanvas.hidden = true;
  }
  
  public void paint(final Graphics gr) {
    // Re-entry guard: a paint that arrives while one is in progress is dropped.
    if (GameCanvas.painting) {
      return;
    }
    GameCanvas.painting = true;
    if (Level.active) {
      Level.render(gr);
    }
    paintNow = System.currentTimeMillis();
    ++paintCount;
    // fps becomes the number of paints counted in the last window of at least one second.
    if (paintNow - frameCountStart > 999L) {
      fps = (int)paintCount;
      paintCount = 0L;
      frameCountStart = System.currentTimeMillis();
    }
    GameCanvas.painting = false;
    // Clearing this lets run request the next repaint.
    GameCanvas.repaintPending = false;
  }
  
  public void tick() {
    if (GameCanvas.loaded) {
      Level.update();
    }
    tickTime = System.currentTimeMillis();
    ++tickCount;
    if (tickTime - fpsWindowStart > 999L) {
      ticksPerSecond = (int)tickCount;
      tickCount = 0L;
      fpsWindowStart = System.currentTimeMillis();
    }
    GameCanvas.now = System.currentTimeMillis();
    // Backlight handling. With no key event for 60000 ms, the lights are switched off once.
    // Otherwise they are set to full at most once per second, so input within the last minute
    // keeps them on.
    if (GameCanvas.now > GameCanvas.lastInputTime + 60000L) {
      if (GameCanvas.lightsOn) {
        DeviceControl.setLights(0, 0);
      }
      GameCanvas.lightsOn = false;
    }
    else if (GameCanvas.now >= 1000L + GameCanvas.lastLightUpdate) {
      GameCanvas.lastLightUpdate = GameCanvas.now;
      DeviceControl.setLights(0, 100);
      GameCanvas.lightsOn = true;
    }
    GameCanvas.frameTime = GameCanvas.now;
  }
  
  public void run() {
    long timenow = 0L;
    nextFrameTime = System.currentTimeMillis() + GameCanvas.frameDelay;
    while (true) {
      timenow = System.currentTimeMillis();
      tick();
      if (CGame.soundPlayer != null) {
        CGame.soundPlayer.playPending();
      }
      // The increment binds before the mask, so the index wraps from 15 to 0. frameSum stays the
      // sum of the last 16 ticksPerSecond samples in frameHistory.
      frameIndex = (frameIndex + 1 & 0xF);
      frameSum -= frameHistory[frameIndex];
      frameSum += ticksPerSecond;
      frameHistory[frameIndex] = ticksPerSecond;
      // serviceRepaints blocks until paint has run, so at most one repaint is outstanding; paint
      // clears repaintPending.
      if (!GameCanvas.repaintPending) {
        GameCanvas.repaintPending = true;
        this.repaint();
        serviceRepaints();
      }
      timeAfterFrame = System.currentTimeMillis();
      try {
        // Ahead of schedule: sleep to the deadline, then base the next deadline on this
        // iteration's start. Behind: move the deadline on by one frameDelay without sleeping. With
        // frameDelay 50 and a loop starting at 1000, the first pass sleeps until 1050 and sets the
        // deadline to 1050, so the next pass is already due and only advances it to 1100.
        if (nextFrameTime > timeAfterFrame) {
          Thread.sleep(nextFrameTime - timeAfterFrame);
          nextFrameTime = timenow + GameCanvas.frameDelay;
        }
        else {
          nextFrameTime += GameCanvas.frameDelay;
        }
      }
      catch (InterruptedException ex) {}
    }
  }
  
  static {
    GameCanvas.lightsOn = false;
  }
}
