/*
 * Static map state and camera for a tile-based level. loadLevel reads grid size, tile indices and
 * per-tile flags from a .bin resource; computeBounds then derives pixel sizes, camera limits and
 * buffer tile counts. Tileset PNG bytes are read into imageBytes, their palette can be saved and
 * written back, and createImage turns them into baseImage or levelImage and frees the bytes.
 * update eases the camera toward its target, converts it to pixel scroll for MapRenderer, then
 * updates actors. render paints the map and, when showOverlay is set, the actors.
 */
package unnamed;

import MyGame.CGame;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Level
{
  public static Class gameClass;
  public static byte[] tileData;
  public static short[] tileData16;
  public static boolean byteTiles;
  public static byte[] tileFlags;
  public static int screenWidth;
  public static int screenHeight;
  public static int mapCols;
  public static int mapRows;
  public static int tileCount;
  public static int mapWidth;
  public static int mapHeight;
  public static int tileWidth;
  public static int tileHeight;
  public static int alignedX;
  public static int alignedY;
  public static int minX;
  public static int maxX;
  public static int minY;
  public static int maxY;
  public static int screenColumns;
  public static int screenRows;
  public static int bufferColumns;
  public static int bufferRows;
  public static int lastCol;
  public static int lastRow;
  public static int bufferWidth;
  public static int bufferHeight;
  public static int levelImageColumns;
  public static int baseImageColumns;
  public static int baseTileCount;
  public static int scrollX;
  public static int scrollY;
  public static int cameraX;
  public static int cameraY;
  public static int targetX;
  public static int targetY;
  public static int deltaX;
  public static int deltaY;
  public static int marginX;
  public static int marginY;
  public static int originX;
  public static int originY;
  public static Image baseImage;
  public static Image levelImage;
  public static byte[] imageBytes;
  public static byte[] paletteBackup;
  private static int imageLength;
  private static boolean dirty;
  public static boolean active;
  public static boolean showOverlay;
  public static boolean ready;

  public static void setGameClass( Class cls )
  {
    gameClass = cls;
  }

  /**
   * Copies the stream into buffer in 1024-byte chunks until read reports -1 or 0, and returns the
   * total copied. An IOException ends reading, with the bytes read so far still counted. A stream
   * longer than buffer makes System.arraycopy throw out of this method.
   */
  public static int readFully( InputStream stream, byte[] buffer )
  {
    int offset = 0;
    byte[] _buffer = new byte[1024];
    try
    {
      int _i = 0;
      while( (_i = stream.read( _buffer, 0, _buffer.length )) != -1 && _i != 0 )
      {
        System.arraycopy( _buffer, 0, buffer, offset, _i );
        offset += _i;
      }
    }
    catch( IOException ex )
    {
    }
    _buffer = null;
    return offset;
  }

  public static boolean loadTileset( String tileFile )
  {
    int _bufSize = 32000;
    imageBytes = new byte[_bufSize];
    InputStream is = null;
    if( (is = gameClass.getResourceAsStream( "/" + tileFile + ".png" )) == null )
    {
      System.err.println( "Failed reading InputStream: " + tileFile + ".png" );
      CGame.quitGame();
    }
    try
    {
      // Reaching exactly 32000 bytes means the buffer was filled completely, which is what the
      // message reports.
      imageLength = readFully( is, imageBytes );
      if( imageLength == _bufSize )
        System.err.println( "PNG-Datei zu gross!" );
    }
    catch( Exception ex )
    {
      System.err.println( "Failed creating tileset " + tileFile + "!" );
      ex.printStackTrace();
    }
    return true;
  }

  /**
   * Copies the 772 bytes that follow the PLTE tag into paletteBackup. This and restorePalette both
   * work on imageBytes, so they must run after loadTileset and before createImage clears it.
   */
  public static void backupPalette()
  {
    paletteBackup = new byte[772];
    int searchPos = 0;
    int timesFound = 0;
    int palettePos = 0;
    searchPos = findPaletteOffset();
    for( int i = 0; i < paletteBackup.length; i++ )
    {
      paletteBackup[palettePos] = imageBytes[searchPos];
      searchPos++;
      palettePos++;
    }
  }

  public static void restorePalette()
  {
    int searchPos = 0;
    int palettePos = 0;
    searchPos = findPaletteOffset();
    for( int i = 0; i < paletteBackup.length; i++ )
    {
      imageBytes[searchPos] = paletteBackup[palettePos];
      searchPos++;
      palettePos++;
    }
    // The backup is released after one restore, so a second restore needs a fresh backupPalette.
    paletteBackup = null;
    System.gc();
  }

  /**
   * Scans imageBytes for the bytes P, L, T, E in a row and returns the index just past the final
   * E.
   */
  private static int findPaletteOffset()
  {

    int searchPos = 0;
    int result = 0;
    int timesFound = 0;
    byte[] pattern = new byte[4];
    pattern[0] = 0x50; //P
    pattern[1] = 0x4c; //L
    pattern[2] = 0x54; //T
    pattern[3] = 0x45; //E
    boolean _found = false;
    do
    {
      if( pattern[timesFound] == imageBytes[searchPos] )
      {
        timesFound++;
        if( timesFound == 4 )
        {
          _found = true;
          timesFound = 0;
        }
      }
      else
        timesFound = 0;
      searchPos++;
    }
    while( !_found );
    if( _found )
      result = searchPos;
    return result;
  }

  /**
   * Type 0 fills baseImage and any other value fills levelImage. imageBytes is dropped afterwards,
   * so each tileset load yields one image.
   */
  public static void createImage( int type )
  {
    if( type == 0 )
      baseImage = Image.createImage( imageBytes, 0, imageLength );
    else
      levelImage = Image.createImage( imageBytes, 0, imageLength );
    imageLength = 0;
    imageBytes = null;
    System.gc();
  }

  public static boolean loadLevel( String levelfile )
  {
    InputStream is = null;
    if( (is = gameClass.getResourceAsStream( "/" + levelfile + ".bin" )) == null )
    {
      System.err.println( "Failed reading InputStream: " + levelfile + ".bin" );
      CGame.quitGame();
    }
    try
    {
      mapCols = is.read();
      mapRows = is.read();
      tileWidth = is.read();
      tileHeight = is.read();
      // A declared 16-pixel tile width is replaced by 24x24 tiles, whatever height was read.
      if( tileWidth == 16 )
      {
        tileWidth = 24;
        tileHeight = 24;
      }
      tileCount = mapRows * mapCols;
      // Flag byte 1 selects one byte per tile. Any other value selects two bytes per tile, low
      // byte first: 0x34 then 0x01 gives 308.
      byteTiles = is.read() == 1;
      if( byteTiles )
      {
        tileData = new byte[tileCount];
        tileData16 = null;
        byteTiles = true;
        for( int i = 0; i < tileCount; i++ )
          tileData[i] = (byte)is.read();
      }
      else
      {
        tileData16 = new short[tileCount];
        tileData = null;
        byteTiles = false;
        for( int i = 0; i < tileCount; i++ )
        {
          tileData16[i] = (short)(is.read() & 0xFF);
          tileData16[i] |= (is.read() << 8);
        }
      }
      tileFlags = new byte[tileCount];
      // Without a flag section, every entry of tileFlags stays 0.
      boolean hasFlags = is.read() == 1;
      if( hasFlags )
        for( int i = 0; i < tileCount; i++ )
          tileFlags[i] = (byte)is.read();
      is.close();
      is = null;
    }
    catch( IOException ex )
    {
      System.err.println( "Failed reading level data: " + levelfile + ".png" );
      CGame.quitGame();
    }
    return true;
  }

  /**
   * Requires loadLevel and the screen size. A screen that is not a whole number of tiles is
   * widened by one tile before dividing: 176 px with 24 px tiles gives alignedX 200, screenColumns
   * 8, bufferColumns 9 and bufferWidth 216.
   */
  public static void computeBounds()
  {
    mapWidth = mapCols * tileWidth;
    mapHeight = mapRows * tileHeight;
    if( screenWidth % tileWidth == 0 )
      alignedX = screenWidth;
    else
      alignedX = screenWidth + tileWidth;
    if( screenHeight % tileHeight == 0 )
      alignedY = screenHeight;
    else
      alignedY = screenHeight + tileHeight;
    // Camera values carry 7 fractional bits, so 128 units make one pixel. minX is half the screen
    // width in those units, and maxX is the map width less that half. A 176 px screen on a 480 px
    // map gives limits of 11264 and 50176.
    minX = (screenWidth << 6);
    maxX = (mapWidth << 7) - minX;
    minY = (screenHeight << 6);
    maxY = (mapHeight << 7) - minY;
    screenColumns = alignedX / tileWidth;
    screenRows = alignedY / tileHeight;
    bufferColumns = screenColumns + 1;
    bufferRows = screenRows + 1;
    lastCol = mapCols - 1;
    lastRow = mapRows - 1;
    bufferWidth = bufferColumns * tileWidth;
    bufferHeight = bufferRows * tileHeight;
  }

  public static void clampCamera()
  {
    if( targetX < minX )
      targetX = minX;
    else if( targetX > maxX )
      targetX = maxX;
    if( targetY < minY )
      targetY = minY;
    else if( targetY > maxY )
      targetY = maxY;
  }

  public static void update()
  {
    if( active )
    {
      if( MapRenderer.mode == 0 )
      {
        deltaX = targetX - cameraX;
        deltaY = targetY - cameraY;
        // Each update closes one eighth of the gap, so a gap of 800 moves 100. A positive gap
        // under 8 shifts to 0, so the camera can stop up to 7 units, under a pixel, short.
        cameraX += deltaX >> 3;
        cameraY += deltaY >> 3;
      }
      // Dropping the fractional bits gives whole-pixel scroll offsets relative to the origin.
      scrollX = (cameraX - originX) >> 7;
      scrollY = (cameraY - originY) >> 7;
      MapRenderer.scroll();
    }
    ScriptedActor.updateActors();
  }

  public static void render( Graphics gr )
  {
    MapRenderer.paint( gr );
    if( showOverlay )
      ScriptedActor.renderAll( gr );
  }

  static
  {
    imageLength = 0;
    dirty = false;
    active = false;
    showOverlay = false;
    ready = false;
  }
}
