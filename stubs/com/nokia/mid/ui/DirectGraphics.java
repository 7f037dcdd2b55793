/*
 * Stand-in for Nokia's UI API interface com.nokia.mid.ui.DirectGraphics, which no registry serves:
 * draws an image mirrored, as DirectUtils.getDirectGraphics hands it out.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics
{
  int FLIP_HORIZONTAL = 1;
  int FLIP_VERTICAL = 2;

  void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
