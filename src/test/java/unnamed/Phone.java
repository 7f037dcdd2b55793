package unnamed;

import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import MyGame.CGame;

/** Starts the MIDlet in MicroEmulator's headless phone, as the host does, and drives it as a user. */
public class Phone
{
  /**
   * Files defines its own copy of this class, so a resource load made through that copy reaches
   * Files.
   */
  public static class Marker {}

  /** Serves the files that a test builds to Level's resource loads; the rest come from the classpath. */
  static class Files extends ClassLoader
  {
    final Map<String, byte[]> map = new HashMap<>();
    Class<?> marker;

    Files() {
      super(Phone.class.getClassLoader());
      try {
        // The bytes come from the parent loader, but defineClass makes this loader the owner of
        // the new class.
        byte[] code = super.getResourceAsStream("unnamed/Phone$Marker.class").readAllBytes();
        marker = defineClass("unnamed.Phone$Marker", code, 0, code.length);
      }
      catch (Exception ex) {
        throw new IllegalStateException(ex);
      }
    }

    public InputStream getResourceAsStream(final String name) {
      final byte[] data = map.get(name);
      // Test-built files come first, so they shadow classpath files of the same name.
      return data != null ? new ByteArrayInputStream(data) : super.getResourceAsStream(name);
    }
  }

  public static final Files files = new Files();
  private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
  public static GameCanvas canvas;

  public static void start() {
    // The MIDlet starts once per JVM; later calls reuse the running phone and its canvas.
    if (canvas != null) {
      return;
    }
    final PrintStream out = System.out;
    // This copies all console output, including lines the stubs print, for printed().
    System.setOut(new PrintStream(out) {
      public void write(final byte[] b, final int off, final int len) {
        super.write(b, off, len);
        // The game thread writes while tests read, so both sides hold printed's lock.
        synchronized (printed) {
          printed.write(b, off, len);
        }
      }
    });
    Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory", "MyGame.CGame" });
    waitFor(() -> CGame.display.getCurrent() instanceof GameCanvas && Level.active);
    canvas = (GameCanvas)CGame.display.getCurrent();
  }

  /** Restarts the script engine, as the start does, on allscripts1.bin of the given blocks. */
  public static void run(final byte[]... blocks) {
    start();
    files.map.put("allscripts1.bin", blocks(blocks));
    // Zeroing the registers keeps waits from seeing values left by an earlier script.
    java.util.Arrays.fill(ScriptedActor.registers, 0);
    // the game loop stops updating and drawing the level while the engine restarts on this thread
    GameCanvas.loaded = false;
    Level.active = false;
    // This gives the game loop time to see the cleared flags before the engine reloads.
    sleep(300);
    // From here on, level files load through Files, so the maps that level() builds are served.
    Level.setGameClass(files.marker);
    ScriptedActor.load("allscripts1.bin");
  }

  /** Runs block 1 on level "tiles", an empty map, with sprite set tset and no base set. */
  public static void runLevel(final Object... block1) {
    level("tiles", new int[0], new int[0]);
    run(setup("tset", "tiles", "*"), script(block1));
  }

  /** Block 0 that the tests share: screen 176 x 208, 20 ms a frame, key k on key code k + 1, then block 1. */
  public static byte[] setup(final String sprites, final String level, final String base) {
    final Object[] keys = new Object[60];
    for (int i = 0; i < 60; ++i) {
      // keys[0] and keys[1] are 1, keys[2] and keys[3] are 2, up to keys[59] at 30.
      keys[i] = i / 2 + 1;
    }
    return script(31, 30, s(176), s(208), s(20), 31, 31, keys, 31, 8, sprites, 31, 36, s(5), 31, 4, level, 31, 3, base, 31, 2, 1);
  }

  /** Level NAME: a 16 x 16 map of 24 px byte tiles and their flags, served as NAME.bin; its tiles are NAME.png. */
  public static void level(final String name, final int[] tiles, final int[] flags) {
    // These are 6 header bytes, then 256 tile bytes at 5 to 260 and 256 flag bytes at 262 to 517.
    final byte[] data = new byte[6 + 512];
    data[0] = 16;
    data[1] = 16;
    data[2] = 24;
    data[3] = 24;
    data[4] = 1;
    data[261] = 1;
    // A tile list longer than 256 overwrites byte 261; a longer flag list throws.
    for (int i = 0; i < tiles.length; ++i) {
      data[5 + i] = (byte)tiles[i];
    }
    for (int i = 0; i < flags.length; ++i) {
      data[262 + i] = (byte)flags[i];
    }
    files.map.put(name + ".bin", data);
  }

  /** A scripts file: the table of offsets, then each block with its size and actor limit. */
  public static byte[] blocks(final byte[]... blocks) {
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Offsets count from the file start, so two blocks of 10 and 4 bytes get offsets 4 and 17,
    // each block with its 3 byte header.
    int offset = blocks.length * 2;
    for (final byte[] block : blocks) {
      out.write(offset);
      out.write(offset >> 8);
      offset += block.length + 3;
    }
    for (final byte[] block : blocks) {
      out.write(block.length);
      out.write(block.length >> 8);
      out.write(-80);
      out.write(block, 0, block.length);
    }
    return out.toByteArray();
  }

  public static int[] s(final int value) {
    return new int[] { value };
  }

  /** Script bytes: an Integer is a byte, s(n) a 16-bit value, a String a text ending in 0, an array its items. */
  public static byte[] script(final Object... items) {
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (final Object item : items) {
      if (item instanceof int[]) {
        // Little-endian, low 16 bits only: s(-300) gives 0xD4, 0xFE.
        out.write(((int[])item)[0]);
        out.write(((int[])item)[0] >> 8);
      }
      else if (item instanceof String) {
        // The text uses the platform's default charset.
        out.writeBytes(((String)item).getBytes());
        out.write(0);
      }
      else if (item instanceof Object[]) {
        out.writeBytes(script((Object[])item));
      }
      else {
        // Only the low 8 bits are written, so -2 gives 0xFE.
        out.write((Integer)item);
      }
    }
    return out.toByteArray();
  }

  public static void waitFor(final BooleanSupplier condition) {
    // The timeout is 30 s, with a poll every 7 ms.
    final long end = System.currentTimeMillis() + 30000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        fail("timed out waiting for the game");
      }
      sleep(7);
    }
  }

  public static void sleep(final long millis) {
    try {
      Thread.sleep(millis);
    }
    catch (InterruptedException ex) {
    }
  }

  public static String printed() {
    synchronized (printed) {
      return printed.toString();
    }
  }

  /** The record that the game saved in record store "Elocom", or null while there is none. */
  public static byte[] record() {
    try {
      return RecordStore.openRecordStore("Elocom", false).getRecord(1);
    }
    catch (Exception ex) {
      return null;
    }
  }

  public static void press(final int keyCode) {
    canvas.keyPressed(keyCode);
    // The key is held 200 ms, so frames in between see it down.
    sleep(200);
    canvas.keyReleased(keyCode);
  }

  /** Whether the display shows the colour at each of the points. */
  public static boolean shows(final int colour, final int[][] points) {
    for (final int[] at : points) {
      if (pixel(at[0], at[1]) != colour) {
        return false;
      }
    }
    return true;
  }

  private static volatile int[] frame;
  private static int width;

  /** The colour at x, y in the last frame that the phone's display painted whole. */
  public static int pixel(final int x, final int y) {
    if (frame == null) {
      // The listener is added once, on the first call; the field is private in Common.
      try {
        final Field field = Common.class.getDeclaredField("emulatorContext");
        field.setAccessible(true);
        ((EmulatorContext)field.get(MIDletBridge.getMicroEmulator())).getDisplayComponent().addDisplayRepaintListener(image -> {
          final int[] rgb = new int[image.getWidth() * image.getHeight()];
          image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
          width = image.getWidth();
          // The array is filled before this volatile write, so a reader never gets a half-copied
          // frame.
          frame = rgb;
        });
      }
      catch (ReflectiveOperationException ex) {
        throw new IllegalStateException(ex);
      }
      // Before the first repaint after registering, there is no frame to read.
      waitFor(() -> frame != null);
    }
    return frame[x + y * width] & 0xFFFFFF;
  }
}
