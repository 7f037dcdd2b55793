/*
 * Entry MIDlet: the constructor stores the Display and a static self-reference, then builds the
 * GameCanvas, which starts the game thread. startApp shows that canvas, and quitGame lets any
 * class end the app through the stored instance.
 */
package MyGame;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.ScriptedActor;
import unnamed.SoundPlayer;

public class CGame extends MIDlet   {
    public static Display display;
    public GameCanvas canvas;
    private static CGame instance;
    public static boolean musicOn = true;
    public static boolean vibrationOn = true;
    public static boolean vibrationAvailable = true;
    public static int soundLevel = 2;
    /**
     * Stays null until assigned, and the game loop skips playback while it is null.
     */
    public static SoundPlayer soundPlayer = null;
    /**
     * Resource paths indexed by sound number; a SoundPlayer built from this array keeps each
     * path's index as its slot.
     */
    public static final String[] soundFiles;
    
    public CGame() {
        display = Display.getDisplay(this);
        instance = this;
        canvas = new GameCanvas();
    }
    
    public static void quitGame() {
        instance.quit();
    }
    
    public void quit() {
        destroyApp(true);
        notifyDestroyed();
    }
    
    public void startApp() {
        display.setCurrent(canvas);
    }
    
    public void pauseApp() {
        // Pausing clears ScriptedActor flags, as hideNotify also does.
        ScriptedActor.clearFlags();
    }
    
    public void destroyApp(final boolean b) {
    }
    
    static {
        soundFiles = new String[] { "/0 - titlesong.nokia", "/1 - gameover.nokia", "/2 - leben_weg.nokia", "/3 - autsch.nokia", "/4 - hammond.nokia", "/5 - gefunden01.nokia", "/6 - gefunden02.nokia", "/7 - gefunden03.nokia", "/8 - getroffen01.nokia", "/9 - getroffen02.nokia", "/10 - wurf01.nokia", "/11 - wurf02.nokia", "/12 - sawlead.nokia", "/13 - git_noise.nokia", "/14 - jingle.nokia" };
    }
}
