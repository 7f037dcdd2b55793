/*
 * Stand-in for Nokia's UI API class com.nokia.mid.ui.DeviceControl, which no registry serves:
 * the phone's backlight and vibra. It keeps what it was last asked and prints a line
 * when the light level changes and for each vibration.
 */
package com.nokia.mid.ui;

public class DeviceControl
{
  public static int lightLevel = -1;
  public static int vibraFrequency;
  public static long vibraDuration;

  public static void setLights(final int num, final int level) {
    if (level != lightLevel) {
      System.out.println("DeviceControl: lights " + num + " at " + level);
    }
    lightLevel = level;
  }

  public static void startVibra(final int frequency, final long duration) {
    // Only records; Nokia's DeviceControl vibrates the phone.
    vibraFrequency = frequency;
    vibraDuration = duration;
    System.out.println("DeviceControl: vibra " + frequency + " for " + duration + " ms");
  }
}
