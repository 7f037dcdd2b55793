/*
 * Stand-in for Nokia's UI API class com.nokia.mid.ui.DirectUtils, which no registry serves:
 * hands out a DirectGraphics that draws through MIDP 2.0's Graphics.drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils
{
  public static DirectGraphics getDirectGraphics(final Graphics g) {
    return new DirectGraphics() {
      // the whole image, mirrored as asked, with its top left corner where an unmirrored draw would put it
      public void drawImage(final Image img, final int x, final int y, final int anchor, final int manipulation) {
        int transform = Sprite.TRANS_NONE;
        if (manipulation == (FLIP_HORIZONTAL | FLIP_VERTICAL)) {
          transform = Sprite.TRANS_ROT180;
        }
        else if (manipulation == FLIP_HORIZONTAL) {
          transform = Sprite.TRANS_MIRROR;
        }
        else if (manipulation == FLIP_VERTICAL) {
          transform = Sprite.TRANS_MIRROR_ROT180;
        }
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
      }
    };
  }
}
