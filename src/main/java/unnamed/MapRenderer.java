package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MapRenderer extends Level
{	
	private static int tileX3, tileY3;
	private static int lastTileX2, lastTileY2;
	public static int mode;
	public static Image buffer;
	public static Graphics bufferGraphics;
	
	private static short[] tileCache;
	public static boolean dirty2;
	
	public static void allocateBuffer()
	{
		tileCache = null;
		dirty2 = true;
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
		dirty2 = false;
		tileX3 = scrollX / tileWidth;
		tileY3 = scrollY / tileHeight;
		int tileXEnd, tileYEnd;
		int tileXStart, tileYStart;
		tileXEnd = tileX3 + bufferColumns;
		if(tileXEnd > mapCols)
			tileXEnd = mapCols;
		tileYEnd = tileY3 + bufferRows;
		if(tileYEnd > mapRows)
			tileYEnd = mapRows;
		if(mode < 2)
		{
			tileXStart = tileX3 % bufferColumns;
			tileYStart = tileY3 % bufferRows;
		}
		else
		{
			tileXStart = 0;
			tileYStart = 0;
		}
		int ts1x = tileXStart;
		int ts2y;
		for(int x1 = tileX3; x1 < tileXEnd; x1++)
		{
			ts2y = tileYStart;
			for(int y1 = tileY3; y1 < tileYEnd; y1++)
			{
				drawTile(x1, y1, ts1x, ts2y);
				ts2y++;
				if(ts2y == bufferRows)
					ts2y = 0;
			}
			ts1x++;
			if(ts1x == bufferColumns)
				ts1x = 0;
		}
		lastTileX2 = tileX3;
		lastTileY2 = tileY3;
	}
	public static void scroll()
	{
		tileX3 = scrollX / tileWidth;
		tileY3 = scrollY / tileHeight;
		int ts1x, ts2y;
		ts1x = tileX3 % bufferColumns;
		ts2y = tileY3 % bufferRows;
		
		//scroll Horizontal
		int tileXStart = -1, tileYStart;
		int tileXEnd = 0, tileYEnd = -1;
		int diffX2, diffY2;
		if(lastTileX2 != tileX3)
		{
			if(lastTileX2 < tileX3)
			{
				tileXStart = lastTileX2 + bufferColumns;
				diffX2 = tileX3 - lastTileX2;
			}
			else
			{
				diffX2 = lastTileX2 - tileX3;
				tileXStart = tileX3;
			}
			tileXEnd = tileXStart + diffX2;
			tileYEnd = tileY3 + bufferRows;
			if(tileXEnd > lastCol) tileXEnd = mapCols;
			if(tileYEnd > lastRow) tileYEnd = mapRows;
			int x1, y1;
			for(x1 = tileX3; x1 < tileXEnd; x1++)
			{
				int bufferRow = ts2y;
				for(y1 = tileY3; y1 < tileYEnd; y1++)
				{
					drawTile(x1, y1, ts1x, bufferRow);
					bufferRow++;
					if(bufferRow == bufferRows)
						bufferRow = 0;
				}
				ts1x++;
				if(ts1x == bufferColumns)
					ts1x = 0;
			}
		}
		//scroll Vertical
		if(lastTileY2 != tileY3)
		{
			if(lastTileY2 < tileY3)
			{
				tileYStart = lastTileY2 + bufferRows;
				diffY2 = tileY3 - lastTileY2;
			}
			else
			{
				diffY2 = lastTileY2 - tileY3;
				tileYStart = tileY3;
			}
			int columnStart = tileX3;
			if(lastTileX2 > tileX3)
				columnStart = tileXEnd;
			tileXEnd = tileX3 + bufferColumns;
			if(lastTileX2 < tileX3)
				tileXEnd = tileXStart - 1;
			tileYEnd = tileYStart + diffY2;
			if(tileXEnd > lastCol) tileXEnd = mapCols;
			if(tileYEnd > lastRow) tileYEnd = mapRows;
			// rows are walked from the top; the tile cache skips unchanged tiles
			int x2, y1;
			for(x2 = columnStart; x2 < tileXEnd; x2++)
			{
				int bufferRow = ts2y;
				for(y1 = tileY3; y1 < tileYEnd; y1++)
				{
					drawTile(x2, y1, ts1x, bufferRow);
					bufferRow++;
					if(bufferRow == bufferRows)
						bufferRow = 0;
				}
				ts1x++;
				if(ts1x == bufferColumns)
					ts1x = 0;
			}
		}
		lastTileX2 = tileX3;
		lastTileY2 = tileY3;
	}
	private static void drawTile(int tileX2, int tileY2, int bufferX, int bufferY)
	{
		int tileEst;
		int tileFlip;
		int tileID;
		if(byteTiles)
		{
			tileEst = tileData[tileX2 + mapCols * tileY2] & 255;
			tileFlip = tileEst >>> 6;
			tileID = tileEst & 63;
		}
		else
		{
			tileEst = tileData16[tileX2 + mapCols * tileY2] & 65535;
			tileFlip = tileEst >>> 14;
			tileID = tileEst & 16383;
		}
		if(tileCache[bufferY * bufferColumns + bufferX] == tileEst)
			return;
		tileCache[bufferY * bufferColumns + bufferX] = (short)tileEst;
		bufferX *= tileWidth;
		bufferY *= tileHeight;
		Image tileImg = baseImage;
		if(baseImage == null) tileImg = levelImage;
		int ix1, iy1;
		if(tileID >= baseTileCount)
		{
			tileID -= baseTileCount;
			tileImg = levelImage;
			ix1 = tileID % levelImageColumns * tileWidth;
			iy1 = tileID / levelImageColumns * tileHeight;
		}
		else
		{
			ix1 = tileID % baseImageColumns * tileWidth;
			iy1 = tileID / baseImageColumns * tileHeight;
		}
		bufferGraphics.setClip(bufferX, bufferY, tileWidth, tileHeight);
		if(tileFlip == 0)
		{
			bufferGraphics.drawImage(tileImg, bufferX - ix1, bufferY - iy1, Graphics.TOP | Graphics.LEFT);
			return;
		}
		DirectGraphics imgDW = DirectUtils.getDirectGraphics(bufferGraphics);
		if(tileFlip == 1)
			imgDW.drawImage(tileImg, bufferX - (tileImg.getWidth() - ix1 - tileWidth), bufferY - iy1, 0, DirectGraphics.FLIP_HORIZONTAL);
		else if(tileFlip == 2)
			imgDW.drawImage(tileImg, bufferX - ix1, bufferY - (tileImg.getHeight() - iy1 - tileHeight), 0, DirectGraphics.FLIP_VERTICAL);
		else if(tileFlip == 3)
			imgDW.drawImage(tileImg, bufferX - (tileImg.getWidth() - ix1 - tileWidth), bufferY - (tileImg.getHeight() - iy1 - tileHeight), 0, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.FLIP_VERTICAL);
	}

	public static void paint(Graphics graphics)
	{
		int drawX, drawY;
		if(mode < 2)
		{
			drawX = -scrollX % bufferWidth;
			drawY = -scrollY % bufferHeight;
		}
		else
		{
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
