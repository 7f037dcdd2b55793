/*
 * Loads each listed sound resource once into a Sound and plays sounds from a queue. queue only
 * sets a flag, and playPending, called from the game loop, plays and clears each flagged sound in
 * index order.
 */
package unnamed;

import com.nokia.mid.sound.Sound;

import java.io.IOException;
import java.io.InputStream;

public class SoundPlayer
{
  private Sound[] sounds;
  private byte[][] soundData;
  private static boolean[] pending;
  private static boolean enabled = true;
  private static int volume = 3;
  
  public SoundPlayer(final String[] soundfiles) {
    // Shared read buffer. Each sound keeps its own copy, sized to what a single read returned.
    final byte _soundBuffer[] = new byte[10000];
    sounds = new Sound[soundfiles.length];
    soundData = new byte[soundfiles.length][];
    pending = new boolean[soundfiles.length];
    InputStream _istream = null;
    int _soundLength = 0;
    for (int i = 0; i < soundfiles.length; ++i) {
      if (soundfiles[i] != null) {
        try {
          // A missing resource is reported and its slot left null, which playSound then skips.
          if ((_istream = this.getClass().getResourceAsStream(soundfiles[i])) == null) {
            System.err.println(soundfiles[i] + " could not be opened");
            continue;
          }
          _soundLength = _istream.read(_soundBuffer);
          soundData[i] = new byte[_soundLength];
          for (int c = 0; c < _soundLength; ++c) {
            soundData[i][c] = _soundBuffer[c];
          }
          _istream.close();
        }
        catch (IOException _ex) {}
        sounds[i] = new Sound(soundData[i], 1);
        SoundPlayer.pending[i] = false;
      }
    }
  }
  
  public static void queue(final int soundnumber) {
    SoundPlayer.pending[soundnumber] = true;
  }
  
  private void playSound(final int soundnumber) {
    if (soundnumber > sounds.length - 1) {
      System.err.println("invalid soundnumber");
      return;
    }
    if (!SoundPlayer.enabled) {
      return;
    }
    try {
      if (sounds[soundnumber] == null) {
        return;
      }
      // Volume 3 gives a gain of 255 * 3 / 9 = 85.
      sounds[soundnumber].setGain(255 * SoundPlayer.volume / 9);
      sounds[soundnumber].play(1);
    }
    catch (Exception ex) {}
  }
  
  public void playPending() {
    // At volume 0 nothing plays, and queued flags stay set.
    if (SoundPlayer.volume == 0) {
      return;
    }
    if (SoundPlayer.pending == null) {
      return;
    }
    for (int i = 0; i < SoundPlayer.pending.length; ++i) {
      if (SoundPlayer.pending[i]) {
        playSound(i);
        SoundPlayer.pending[i] = false;
      }
    }
  }
}
