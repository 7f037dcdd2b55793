/*
 * Keeps an off-screen image of map tiles that works as a wrap-around ring: map column c lands in
 * buffer column c mod bufferColumns, and rows work the same way, so scrolling only repaints cells
 * that change. allocateBuffer() must run first to create the image and the cache. redraw() then
 * paints every visible tile, scroll() paints after the view moves, and paint() copies the buffer
 * to the screen. Map size, scroll position, tile data and images come from inherited Level
 * statics.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapRenderer extends Level
{	
	/**
	 * These hold the top-left tile of the current view. previousColumn and previousRow keep the
	 * values from the last redraw or scroll, which scroll() compares against to find new columns
	 * and rows.
	 */
	private static int firstColumn, firstRow;
	private static int previousColumn, previousRow;
	public static int mode;
	public static Image buffer;
	public static Graphics bufferGraphics;
	
	/**
	 * Holds the last tile value painted in each buffer cell, row-major. -1 marks a cell never
	 * painted, since masked tile values are never negative.
	 */
	private static short[] tileCache;
	public static boolean needsRedraw;
	
	/**
	 * Resets the cache to -1 and sets needsRedraw, because a new image holds nothing. The image is
	 * one tile wider and taller than the aligned size.
	 */
	public static void allocateBuffer()
	{
		tileCache = null;
		needsRedraw = true;
		try
		{
			buffer = Image.createImage(alignedX + tileWidth, alignedY + tileHeight);
		}
		catch(NullPointerException e)
		{
			buffer = Image.createImage(alignedX + tileWidth, alignedY + tileHeight);
		}
		bufferGraphics = buffer.getGraphics();
		tileCache = new short[bufferColumns * bufferRows];
		for(int s = 0; s < bufferColumns * bufferRows; s++)
			tileCache[s] = -1;
	}
	public static void redraw()
	{
		needsRedraw = false;
		firstColumn = scrollX / tileWidth;
		firstRow = scrollY / tileHeight;
		int tileXEnd, tileYEnd;
		int tileXStart, tileYStart;
		tileXEnd = firstColumn + bufferColumns;
		if(tileXEnd > mapCols)
			tileXEnd = mapCols;
		tileYEnd = firstRow + bufferRows;
		if(tileYEnd > mapRows)
			tileYEnd = mapRows;
		// Below mode 2 the ring position follows the map position; otherwise tiles are laid from
		// cell zero.
		if(mode < 2)
		{
			tileXStart = firstColumn % bufferColumns;
			tileYStart = firstRow % bufferRows;
		}
		else
		{
			tileXStart = 0;
			tileYStart = 0;
		}
		int bufferColumn = tileXStart;
		int bufferRow;
		for(int x1 = firstColumn; x1 < tileXEnd; x1++)
		{
			bufferRow = tileYStart;
			for(int y1 = firstRow; y1 < tileYEnd; y1++)
			{
				drawTile(x1, y1, bufferColumn, bufferRow);
				bufferRow++;
				if(bufferRow == bufferRows)
					bufferRow = 0;
			}
			bufferColumn++;
			if(bufferColumn == bufferColumns)
				bufferColumn = 0;
		}
		previousColumn = firstColumn;
		previousRow = firstRow;
	}
	public static void scroll()
	{
		firstColumn = scrollX / tileWidth;
		firstRow = scrollY / tileHeight;
		int bufferColumn, firstBufferRow;
		bufferColumn = firstColumn % bufferColumns;
		firstBufferRow = firstRow % bufferRows;
		
		//scroll Horizontal
		int tileXStart = -1, tileYStart;
		int tileXEnd = 0, tileYEnd = -1;
		int diffX, diffY;
		if(previousColumn != firstColumn)
		{
			if(previousColumn < firstColumn)
			{
				// When moving right, the new columns start just past the old span. For example,
				// previousColumn 2, firstColumn 3 and bufferColumns 12 give the range 14 up to 15.
				// The loop below still starts at firstColumn, relying on the cache to skip cells
				// already painted.
				tileXStart = previousColumn + bufferColumns;
				diffX = firstColumn - previousColumn;
			}
			else
			{
				diffX = previousColumn - firstColumn;
				tileXStart = firstColumn;
			}
			tileXEnd = tileXStart + diffX;
			tileYEnd = firstRow + bufferRows;
			if(tileXEnd > lastCol) tileXEnd = mapCols;
			if(tileYEnd > lastRow) tileYEnd = mapRows;
			int x1, y1;
			for(x1 = firstColumn; x1 < tileXEnd; x1++)
			{
				int bufferRow = firstBufferRow;
				for(y1 = firstRow; y1 < tileYEnd; y1++)
				{
					drawTile(x1, y1, bufferColumn, bufferRow);
					bufferRow++;
					if(bufferRow == bufferRows)
						bufferRow = 0;
				}
				bufferColumn++;
				if(bufferColumn == bufferColumns)
					bufferColumn = 0;
			}
		}
		//scroll Vertical
		if(previousRow != firstRow)
		{
			if(previousRow < firstRow)
			{
				tileYStart = previousRow + bufferRows;
				diffY = firstRow - previousRow;
			}
			else
			{
				diffY = previousRow - firstRow;
				tileYStart = firstRow;
			}
			// When moving left, the columns up to tileXEnd were already done by the horizontal
			// pass, so the vertical pass starts after them.
			int columnStart = firstColumn;
			if(previousColumn > firstColumn)
				columnStart = tileXEnd;
			tileXEnd = firstColumn + bufferColumns;
			if(previousColumn < firstColumn)
				tileXEnd = tileXStart - 1;
			tileYEnd = tileYStart + diffY;
			if(tileXEnd > lastCol) tileXEnd = mapCols;
			if(tileYEnd > lastRow) tileYEnd = mapRows;
			// rows are walked from the top; the tile cache skips unchanged tiles
			int x2, y1;
			for(x2 = columnStart; x2 < tileXEnd; x2++)
			{
				int bufferRow = firstBufferRow;
				for(y1 = firstRow; y1 < tileYEnd; y1++)
				{
					drawTile(x2, y1, bufferColumn, bufferRow);
					bufferRow++;
					if(bufferRow == bufferRows)
						bufferRow = 0;
				}
				bufferColumn++;
				if(bufferColumn == bufferColumns)
					bufferColumn = 0;
			}
		}
		previousColumn = firstColumn;
		previousRow = firstRow;
	}
	private static void drawTile(int column, int row, int bufferX, int bufferY)
	{
		int tile;
		int tileFlip;
		int tileID;
		if(byteTiles)
		{
			// A byte tile keeps its flip in the top two bits and its ID in the low six; for
			// example, 197 gives flip 3 and ID 5. Wide tiles use the top two of sixteen bits the
			// same way.
			tile = tileData[column + mapCols * row] & 255;
			tileFlip = tile >>> 6;
			tileID = tile & 63;
		}
		else
		{
			tile = tileData16[column + mapCols * row] & 65535;
			tileFlip = tile >>> 14;
			tileID = tile & 16383;
		}
		// The full value, flip included, is compared, so a tile with the same ID but a different
		// flip still repaints.
		if(tileCache[bufferY * bufferColumns + bufferX] == tile)
			return;
		tileCache[bufferY * bufferColumns + bufferX] = (short)tile;
		bufferX *= tileWidth;
		bufferY *= tileHeight;
		Image tileImg = baseImage;
		if(baseImage == null) tileImg = levelImage;
		int imageX, imageY;
		// IDs past the base set index into the level image, renumbered from zero. Otherwise the
		// base image is used, or the level image when there is no base image.
		if(tileID >= baseTileCount)
		{
			tileID -= baseTileCount;
			tileImg = levelImage;
			imageX = tileID % levelImageColumns * tileWidth;
			imageY = tileID / levelImageColumns * tileHeight;
		}
		else
		{
			imageX = tileID % baseImageColumns * tileWidth;
			imageY = tileID / baseImageColumns * tileHeight;
		}
		bufferGraphics.setClip(bufferX, bufferY, tileWidth, tileHeight);
		if(tileFlip == 0)
		{
			bufferGraphics.drawImage(tileImg, bufferX - imageX, bufferY - imageY, Graphics.TOP | Graphics.LEFT);
			return;
		}
		DirectGraphics directGraphics = DirectUtils.getDirectGraphics(bufferGraphics);
		// A horizontally flipped sheet puts the tile at width - imageX - tileWidth. For example, a
		// 64-wide sheet with 16-pixel tiles moves imageX 16 to 32.
		if(tileFlip == 1)
			directGraphics.drawImage(tileImg, bufferX - (tileImg.getWidth() - imageX - tileWidth), bufferY - imageY, 0, DirectGraphics.FLIP_HORIZONTAL);
		else if(tileFlip == 2)
			directGraphics.drawImage(tileImg, bufferX - imageX, bufferY - (tileImg.getHeight() - imageY - tileHeight), 0, DirectGraphics.FLIP_VERTICAL);
		else if(tileFlip == 3)
			directGraphics.drawImage(tileImg, bufferX - (tileImg.getWidth() - imageX - tileWidth), bufferY - (tileImg.getHeight() - imageY - tileHeight), 0, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.FLIP_VERTICAL);
	}

	public static void paint(Graphics graphics)
	{
		int drawX, drawY;
		if(mode < 2)
		{
			// Java's % keeps the sign, so the offset is zero or negative; scrollX 100 with
			// bufferWidth 96 gives -4. The four copies below cover the seam where the ring wraps.
			drawX = -scrollX % bufferWidth;
			drawY = -scrollY % bufferHeight;
		}
		else
		{
			// Subtraction binds tighter than the shift, so this halves the spare screen space to
			// centre the buffer.
			drawX = screenWidth - alignedX >> 1;
			drawY = screenHeight - alignedY >> 1;
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.drawImage(buffer, drawX, drawY, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(buffer, drawX + bufferWidth, drawY, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(buffer, drawX, drawY + bufferHeight, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(buffer, drawX + bufferWidth, drawY + bufferHeight , Graphics.TOP | Graphics.LEFT);
	}
}
