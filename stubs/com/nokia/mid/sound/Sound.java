/*
 * Stand-in for Nokia's UI API class com.nokia.mid.sound.Sound, which no registry serves:
 * the phone's speaker. It keeps what it was last asked and prints a line for each sound played.
 */
package com.nokia.mid.sound;

public class Sound
{
  public static Sound lastPlayed;
  public byte[] data;
  public int type;
  public int gain;

  public Sound(final byte[] data, final int type) {
    this.data = data;
    this.type = type;
  }

  public void setGain(final int gain) {
    this.gain = gain;
  }

  /**
   * Only records and prints; Nokia's Sound plays it.
   */
  public void play(final int loop) {
    lastPlayed = this;
    System.out.println("Sound: playing " + data.length + " bytes, gain " + gain + ", loop " + loop);
  }
}
