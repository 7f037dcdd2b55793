/*
 * Bitmap font and text table built on a SpriteSheet. load reads text.txt, measures every glyph,
 * maps character codes to sprite frames, and precomputes each entry's width and height; isLoaded
 * reports when that is done. Entries are split into rows by '|', and a '^' in an entry can be
 * replaced by a number. Each glyph has two frames, one at its index and one charCount higher,
 * drawn over each other. The static index and charPos fields are scratch counters shared by load
 * and the draw methods.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class TextFont
{
  private static String[] texts;
  private static int[] lineWidths;
  private static int[] lineHeights;
  private static int lineCount;
  private static int charCount;
  private static int[] charIndex;
  private static int[] charWidths;
  public static SpriteSheet glyphs;
  private static int firstCode;
  private static boolean loaded;
  private static int index;
  private static int charPos;
  private static int lineSpacing;
  
  public TextFont() {
    loaded = false;
  }
  
  public void load(final int firstFrame, final SpriteSheet sprites) {
    firstCode = firstFrame;
    glyphs = sprites;
    charCount = 192;
    loadText("text.txt");
    charWidths = new int[charCount];
    charIndex = new int[256];
    lineWidths = new int[lineCount];
    lineHeights = new int[lineCount];
    int frame = 0;
    int ileft_1 = 0;
    int ileft_2 = 0;
    int iright_1 = 0;
    int iright_2 = 0;
    // A glyph's width spans both of its frames when the upper frame has width, and the lower frame
    // alone otherwise, less 1. For example, offsets 1 and 0 with widths 5 and 7 give 7 - 0 - 1 =
    // 6.
    for (index = 1; index < charCount; ++index) {
      frame = index + firstCode;
      ileft_1 = glyphs.getOffsetX(frame);
      ileft_2 = glyphs.getOffsetX(frame + charCount);
      iright_1 = glyphs.getOffsetX(frame) + glyphs.getWidth(frame);
      iright_2 = glyphs.getOffsetX(frame + charCount) + glyphs.getWidth(frame + charCount);
      if (ileft_2 != iright_2) {
        charWidths[index] = Math.max(iright_1, iright_2) - Math.min(ileft_1, ileft_2) - 1;
      }
      else {
        charWidths[index] = iright_1 - ileft_1 - 1;
      }
    }
    // Slot 0 is code 32, the space, and gets two thirds of the width of slot 33 (code 65) less 1,
    // so a width of 9 gives 5. Line spacing is that glyph's height times 10/8, so 8 pixels gives
    // 10.
    charWidths[0] = charWidths[33] * 2 / 3 - 1;
    TextFont.lineSpacing = glyphs.getHeight(firstCode + 33) * 10 >> 3;
    // codes outside the printable ranges keep the last computed glyph index
    for (index = 0; index < 256; ++index) {
      // Codes 32 to 126 map to slots 0 to 94, and codes 160 to 255 map to slots 96 to 191. Codes
      // below 32 get frame 0, the initial value.
      if (index >= 32 && index <= 126) {
        frame = firstCode - 32 + index;
      }
      else if (index >= 160 && index <= 255) {
        frame = firstCode - 64 + index;
      }
      charIndex[index] = frame;
    }
    for (index = 0; index < lineCount; ++index) {
      int numpipes = 0;
      int linewidth = 0;
      TextFont.lineWidths[index] = 0;
      charPos = 0;
      while (charPos < TextFont.texts[index].length()) {
        final char ch = TextFont.texts[index].charAt(charPos);
        final int _ch = charIndex[ch];
        // A '|' ends a row. The entry's width is its widest row, and its height is lineSpacing
        // times the number of '|' characters, which equals its row count since every entry ends in
        // one.
        if (ch == '|') {
          ++numpipes;
          if (TextFont.lineWidths[index] < linewidth) {
            TextFont.lineWidths[index] = linewidth;
          }
          linewidth = 0;
        }
        else if (ch == '^') {
          // '^' is measured as three digit cells; slot 16 holds the width of '0'.
          linewidth += 3 * charWidths[16];
        }
        else {
          linewidth += charWidths[_ch - firstCode];
        }
        ++charPos;
      }
      if (TextFont.lineWidths[index] < linewidth) {
        TextFont.lineWidths[index] = linewidth;
      }
      // Non-empty widths lose 1, matching the decrement drawFormatted applies to each row before
      // aligning it.
      if (TextFont.lineWidths[index] > 0) {
        --TextFont.lineWidths[index];
      }
      TextFont.lineHeights[index] = TextFont.lineSpacing * numpipes;
    }
    loaded = true;
  }
  
  /**
   * The first line gives the entry count. Each following line becomes one entry, with '|' appended
   * if it does not already end in one.
   */
  private boolean loadText(final String filename) {
    InputStream _istream = null;
    String _text = "0";
    _istream = this.getClass().getResourceAsStream("/" + filename);
    try {
      _text = readLine(_istream);
    }
    catch (Exception ex) {}
    lineCount = Integer.parseInt(_text);
    texts = new String[lineCount];
    try {
      for (index = 0; index < lineCount; ++index) {
        texts[index] = readLine(_istream);
        if (!texts[index].endsWith("|")) {
          texts[index] += "|";
        }
      }
      _istream.close();
      _istream = null;
    }
    catch (Exception e) {
      e.printStackTrace();
      System.err.println("Failed loading text file.");
      return false;
    }
    return true;
  }
  
  /**
   * Reads bytes up to a carriage return or end of stream, each byte becoming one char, then skips
   * one more byte, which for CR LF endings is the LF.
   */
  private String readLine(final InputStream is) throws IOException {
    int _i = -1;
    final StringBuffer _sb = new StringBuffer();
    if (is != null) {
      do {
        _i = is.read();
        if (_i != 13 && _i != -1) {
          _sb.append((char)_i);
        }
      } while (_i != 13 && _i != -1);
      is.skip(1L);
      return _sb.toString();
    }
    System.err.println("Failed reading string: InputStream == null!");
    return null;
  }
  
  public static void drawLine(final Graphics gr, final int x, final int y, final int alignx, final int aligny, final int line) {
    drawFormatted(gr, x, y, alignx, aligny, line, -999999);
  }
  
  public static void drawFormatted(final Graphics gr, final int x, final int y, final int alignx, final int aligny, int line, final int number) {
    int charcount = 0;
    final int[] characters = new int[64];
    int linewidth = 0;
    int skip = 0;
    int atx = x;
    int aty = y;
    // Entry numbers arrive negated, so drawLine(..., -3) draws texts[3].
    line = -line;
    final int linelength = texts[line].length();
    String numberstring = "";
    // The value -999999 means no number; in that case '^' is drawn as an ordinary character.
    if (number != -999999) {
      numberstring = Integer.toString(number);
    }
    if (line < lineCount) {
      // Vertical alignment 0 puts the first row half a line below y, 1 centres the block of rows
      // on y, and 2 ends the block at y.
      switch (aligny) {
        case 0: {
          aty = y + (TextFont.lineSpacing >> 1);
          break;
        }
        case 1: {
          aty = y - (lineHeights[line] >> 1) + (TextFont.lineSpacing >> 1);
          break;
        }
        case 2: {
          aty = y - lineHeights[line] + (TextFont.lineSpacing >> 1);
          break;
        }
      }
      for (index = 0; index < linelength; ++index) {
        final char currchar = texts[line].charAt(index);
        if (currchar == '|') {
          skip = 1;
        }
        else if (currchar == '^' && number != -999999) {
          // The number's digits, and a minus sign if it is negative, are added to the current row
          // in place of '^'.
          charPos = 0;
          while (charPos < numberstring.length()) {
            final int tempChar = charIndex[numberstring.charAt(charPos)];
            characters[charcount] = tempChar;
            linewidth += charWidths[tempChar - firstCode];
            ++charcount;
            ++charPos;
          }
        }
        else {
          final int tempChar2 = charIndex[currchar];
          characters[charcount] = tempChar2;
          linewidth += charWidths[tempChar2 - firstCode];
          ++charcount;
        }
        // At each '|', the collected row is aligned by its width (0 left, 1 centred, 2 right, each
        // corrected by the first glyph's x offset) and drawn. The next row then starts one
        // lineSpacing lower. The row buffer holds 64 glyphs.
        if (skip != 0) {
          --linewidth;
          switch (alignx) {
            case 0: {
              atx = x - glyphs.getOffsetX(characters[0]);
              break;
            }
            case 1: {
              atx = x - (linewidth >> 1) - glyphs.getOffsetX(characters[0]);
              break;
            }
            case 2: {
              atx = x - linewidth - glyphs.getOffsetX(characters[0]);
              break;
            }
          }
          charPos = 0;
          while (charPos < charcount) {
            glyphs.drawFrame(gr, characters[charPos], atx, aty);
            if (glyphs.getWidth(characters[charPos]) != 0) {
              glyphs.drawFrame(gr, characters[charPos] + charCount, atx, aty);
            }
            atx += charWidths[characters[charPos] - firstCode];
            ++charPos;
          }
          aty += TextFont.lineSpacing;
          linewidth = 0;
          charcount = 0;
          skip = 0;
        }
      }
    }
    else {
      System.out.println("Failed printing line. Line does not exist.");
    }
  }
  
  public static void drawNumber(final Graphics gr, final int x, final int y, final int alignx, final int aligny, final int n, final int maxdigits, final int type) {
    final int printwidth = charWidths[16];
    int edge = 0;
    int atx = x;
    int aty = y;
    // Prints the digits of -n, so n = -42 shows 42. The result is left-padded to maxdigits with
    // '0' for type 1 and with spaces otherwise.
    final StringBuffer numberstring = new StringBuffer(Integer.toString(-n));
    final int missingdigits = maxdigits - numberstring.length();
    for (index = 0; index < missingdigits; ++index) {
      if (type == 1) {
        numberstring.insert(0, "0");
      }
      else {
        numberstring.insert(0, " ");
      }
    }
    final int length = numberstring.length();
    final int totalwidth = maxdigits * printwidth - 1;
    switch (alignx) {
      case 0: {
        atx -= glyphs.getOffsetX(16);
        break;
      }
      case 1: {
        atx = x - (totalwidth >> 1) - glyphs.getOffsetX(16);
        break;
      }
      case 2: {
        atx = x - totalwidth - glyphs.getOffsetX(16);
        break;
      }
    }
    switch (aligny) {
      case 0: {
        aty = y + (TextFont.lineSpacing >> 1);
        break;
      }
      case 1: {
        aty = y;
        break;
      }
      case 2: {
        aty = y - (TextFont.lineSpacing >> 1);
        break;
      }
    }
    for (index = 0; index < length; ++index) {
      final int _ch = charIndex[numberstring.charAt(index)];
      // Each character sits in a cell as wide as '0', and narrower glyphs are centred in it: a
      // cell of 7 with a glyph of 3 gives an edge of 2.
      if (charWidths[_ch - firstCode] < printwidth) {
        edge = printwidth - charWidths[_ch - firstCode] >> 1;
      }
      else {
        edge = 0;
      }
      glyphs.drawFrame(gr, _ch, atx + edge, aty);
      if (glyphs.getWidth(_ch) != 0) {
        glyphs.drawFrame(gr, _ch + charCount, atx + edge, aty);
      }
      atx += printwidth;
    }
  }
  
  public static int getLineWidth(final int line) {
    return lineWidths[line];
  }
  
  public static int getLineHeight(final int line) {
    return lineHeights[line];
  }
  
  public static boolean isLoaded() {
    return loaded;
  }
}
