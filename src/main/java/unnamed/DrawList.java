/*
 * Records sprite, text and rounded-box draw commands as shorts in one flat buffer and replays them
 * in order onto a Graphics in draw(). Each add method appends a fixed-length record and advances
 * size, and draw() walks those same records by their first two entries. clear() resets size so the
 * buffer is reused. Fill and stroke colours are static, shared by every list, and read only when
 * draw() runs, so they apply to the whole replay rather than to single commands.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class DrawList
{
	/**
	 * The length is fixed at 300, so one frame's records must fit: 3 shorts per sprite and 6 to 8
	 * per text or box.
	 */
	private short[] commands = new short[300];
	public int size = 0;
	
	private static int strokeRed, strokeGreen, strokeBlue;
	private static int fillRed, fillGreen, fillBlue;
	
	/**
	 * A sprite record is three shorts: template, x and y. The template must be zero or more so
	 * that draw() can tell it from the negated font that starts every other record.
	 */
	public void addSprite(short spriteTemplate, short x, short y)
	{
		if(spriteTemplate < 0) { System.err.println("Negative Spritenumber"); return; }
		commands[size] = spriteTemplate;
		commands[size + 1] = x;
		commands[size + 2] = y;
		size += 3;
	}
	
	/**
	 * The record length depends on which numbers are given. Both negative gives type 4 (6 shorts),
	 * and only number2 negative gives type 5 (7 shorts). Anything else gives type 6 (8 shorts),
	 * even when number1 alone is negative.
	 */
	public void addText(short x, short y, short w, short h, short fontTemplate, short number1, short number2)
	{
		if(number1 < 0 && number2 < 0)
		{
			commands[size] = (short)(-fontTemplate);
			commands[size + 1] = 4;
			commands[size + 2] = x;
			commands[size + 3] = y;
			commands[size + 4] = w;
			commands[size + 5] = h;
			size += 6;		
		}
		else if(number2 < 0)
		{
			commands[size] = (short)(-fontTemplate);
			commands[size + 1] = 5;
			commands[size + 2] = x;
			commands[size + 3] = y;
			commands[size + 4] = w;
			commands[size + 5] = h;
			commands[size + 6] = number1;
			size += 7;
		}
		else
		{
			commands[size] = (short)(-fontTemplate);
			commands[size + 1] = 6;
			commands[size + 2] = x;
			commands[size + 3] = y;
			commands[size + 4] = w;
			commands[size + 5] = h;
			commands[size + 6] = number1;
			commands[size + 7] = number2;
			size += 8;
		}
	}
	
	/**
	 * This is a type 0 record of 8 shorts. The box size is not stored here; draw() works it out
	 * later from the font's line metrics.
	 */
	public void addRoundRect(short x, short y, short alignX, short alignY, short fontTemplate, short padding, short roundness)
	{
		commands[size] = (short)(-fontTemplate);
		commands[size + 1] = 0;
		commands[size + 2] = x;
		commands[size + 3] = y;
		commands[size + 4] = alignX;
		commands[size + 5] = alignY;
		commands[size + 6] = padding;
		commands[size + 7] = roundness;
		size += 8;
	}
	
	public static void setStrokeColor(int red, int green, int blue)
	{
		strokeRed = red;
		strokeGreen = green;
		strokeBlue = blue;
	}
	public static void setFillColor(int red, int green, int blue)
	{
		fillRed = red;
		fillGreen = green;
		fillBlue = blue;
	}
	
	public void draw(Graphics graphics, SpriteSheet sprites)
	{
		short cmdType;
		int index = 0;
		int font;
		int x, y, w, h;
		short alignX, alignY;
		
		// a non-negative entry is a sprite, a negative one is -font followed by the command type
		while(index < size)
		{
			cmdType = commands[index];
			if(cmdType > -1)
			{
				sprites.drawFrame(graphics, cmdType, commands[index + 1], commands[index + 2]);
				index += 3;
			}
			else
			{
				switch(commands[index + 1])
				{
					case 0: // round rect
						font = -cmdType;
						x = commands[index + 2];
						y = commands[index + 3];
						alignX = commands[index + 4];
						alignY = commands[index + 5];
						int pad = commands[index + 6];
						int round = commands[index + 7];
						// For example, line width 40 and padding 3 give w = 46. With alignX 1 and
						// x 100, the box starts at 100 - 23 = 77; align 0 only backs off the
						// padding, so the text itself starts at x.
						w = TextFont.getLineWidth(font) + (pad << 1);
						h = TextFont.getLineHeight(font) + (pad << 1);
						switch(alignX)
						{
							case 0:
								x -= pad;
							break;
							
							case 1:
								x -= w >> 1;
							break;
							
							case 2:
								x -= w;
							break;
						}
						switch(alignY)
						{
							case 0:
								y -= pad;
							break;
							
							case 1:
								y -= h >> 1;
							break;
							
							case 2:
								y -= h;
							break;
						}
						
						graphics.setClip(x, y, w + 1, h + 1);
						graphics.setColor(fillRed, fillGreen, fillBlue);
						graphics.fillRoundRect(x, y, w, h, round, round);
						// The outline is skipped when both colours match, because it would not
						// show. When drawn, it is inset by one pixel inside the fill.
						if(strokeRed != fillRed || strokeGreen != fillGreen || strokeBlue != fillBlue)
						{
							graphics.setColor(strokeRed, strokeGreen, strokeBlue);
							graphics.drawRoundRect(x + 1, y + 1, w - 3, h - 3, round, round);
						}
						index += 8;
					break;
					
					case 6:
						// Text records pass the stored negative font value on to TextFont as it
						// is, not its negation.
						TextFont.drawNumber(graphics, commands[index + 2], commands[index + 3], commands[index + 4], commands[index + 5], cmdType, commands[index + 6], commands[index + 7]);
						index += 8;
					break;
					
					case 5: // formatted number
							TextFont.drawFormatted(graphics, commands[index + 2], commands[index + 3], commands[index + 4], commands[index + 5], cmdType, commands[index + 6]);
						index += 7;
					break;
					
					case 4: // String
						TextFont.drawLine(graphics, commands[index + 2], commands[index + 3], commands[index + 4], commands[index + 5], cmdType);
						index += 6;
					break;
					
					// An unknown type advances by only one entry, so reading resumes at the very
					// next short.
					default:
						index++;
					break;
				}
			}
		}
	}
	
	public void clear()
	{
		size = 0;
	}
}
