/*
 * Loads frame metadata from "/name.bin" and the sheet images "/name0.png", "/name1.png" and so on.
 * It draws a frame by clipping to the frame's rectangle and drawing the whole sheet shifted,
 * optionally flipped. Each frame is an 8-byte record: sheet x and y, width and height, anchor x
 * and y, flip type, and sheet index.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet
{
	private byte[] data;
	private Image[] frames;
	private int frameCount = 0;
	private byte sheetCount = 0;

	public SpriteSheet(String url)
	{
		load(url);
	}
	
	public static Image loadImage(String url)
	{
		try
		{
			return Image.createImage(url);
		} catch (IOException err)
		{
			System.err.println("Failed loading image " + url + "! ");
			return null;
		}
	}

	/**
	 * Reads the bytes little-endian, each taken as unsigned: bytes 44 and 1 give 44 + 256 = 300.
	 */
	private int readInt(byte[] intAr)
	{
		int retnNumber = 0;
		for (int i = 0; i < intAr.length; i++)
		{
			if(intAr[i] < 0)
				retnNumber += (256 + intAr[i]) << (i * 8);
			else
				retnNumber += intAr[i] << (i * 8);
		}
		return retnNumber;
	}
	
	private boolean loadData(String url)
	{
		InputStream in;
		if((in = getClass().getResourceAsStream("/" + url + ".bin")) == null)
		{
			System.err.println("Leveldata in: '" + url + ".bin' could not be opened");
			return false;
		}
		try
		{
			byte[] intBuffer;

			// The header is a 2-byte frame count and a 1-byte sheet count, followed by 8 bytes per
			// frame.
			intBuffer = new byte[2];
			intBuffer[0] = (byte)in.read();
			intBuffer[1] = (byte)in.read();
			frameCount = readInt(intBuffer);
			intBuffer = new byte[1];
			intBuffer[0] = (byte)in.read();
			sheetCount = (byte)readInt(intBuffer);

			data = new byte[frameCount * 8];
			if(Level.readFully(in, data) != frameCount * 8)
			{
				System.err.println("image data is invalid");
				return false;
			}
			in.close();
			return true;
		}
		catch (IOException e) { return false; }
	}
	
	/**
	 * Returns false if the data or any image fails to load; images after a failed one stay null.
	 */
	public boolean load(String url)
	{
		if(loadData(url))
		{
			frames = new Image[sheetCount];
			for(int i = 0;i < sheetCount;i++)
			{
				String name = "/" + url +Long.toString(i) + ".png";
				frames[i] = loadImage(name);
				if(frames[i] == null)
					return false;
			}
			return true;
		}
		else
			return false;
	}
	
	/**
	 * These return the negated anchor. Width and height are signed bytes, so at most 127.
	 */
	public int getOffsetX(int frameNumber) { return -data[(frameNumber << 3) +4]; }
	public int getOffsetY(int frameNumber) { return -data[(frameNumber << 3) +5]; }
	public int getWidth(int frameNumber) { return data[(frameNumber << 3) +2]; }
	public int getHeight(int frameNumber) { return data[(frameNumber << 3) +3]; }
	
	public void drawFrame(Graphics graphics, int frameNumber, int x, int y)
	{
		if(frameNumber >= frameCount) return;
		frameNumber <<= 3;
		
		byte ft = data[frameNumber + 6];
		
		// The anchor is subtracted so that (x, y) marks the frame's anchor point rather than its
		// corner.
		x -= data[frameNumber + 4];
		y -= data[frameNumber + 5];
		
		int clipX, clipY, clipWidth, clipHeight;
		clipWidth = data[frameNumber + 2];
		clipHeight = data[frameNumber + 3];
		if(clipWidth <= 0 || clipHeight <= 0)
			return;
		
		// Any part of the frame off the left or top is trimmed from the clip; for example, x -5
		// with width 20 clips to 15 pixels starting at 0.
		if(x < 0)
		{
			clipWidth += x;
			clipX = 0;
		}
		else
			clipX = x;
		if(y < 0)
		{
			clipHeight += y;
			clipY = 0;
		}
		else
			clipY = y;
		
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		// Sheet positions are read unsigned, from 0 to 255.
		int offX = data[frameNumber] & 255;
		int offY = data[frameNumber + 1] & 255;
		if(ft == 0)
		{
			graphics.drawImage(frames[data[frameNumber + 7]], x - offX, y - offY, 0);
			return;
		}
		DirectGraphics imgDW = DirectUtils.getDirectGraphics(graphics);
		if(ft == 1)
		{
			// After a horizontal flip, the frame's left edge sits at sheet width - offX - width,
			// so the sheet is shifted by that amount instead.
			int shiftX = frames[data[frameNumber + 7]].getWidth() - offX - data[frameNumber + 2];
			imgDW.drawImage(frames[data[frameNumber + 7]], x - shiftX, y - offY, 0, DirectGraphics.FLIP_HORIZONTAL);
		}
		else if(ft == 2)
		{
			int shiftY = frames[data[frameNumber + 7]].getHeight() - offY - data[frameNumber + 3];
			imgDW.drawImage(frames[data[frameNumber + 7]], x - offX, y - shiftY, 0, DirectGraphics.FLIP_VERTICAL);
		}
		else if(ft == 3)
		{
			int shiftX = frames[data[frameNumber + 7]].getWidth() - offX - data[frameNumber + 2];
			int shiftY = frames[data[frameNumber + 7]].getHeight() - offY - data[frameNumber + 3];
			imgDW.drawImage(frames[data[frameNumber + 7]], x - shiftX, y - shiftY, 0, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.FLIP_VERTICAL);
		}
	}
}
