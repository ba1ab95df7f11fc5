/*
 * Static helpers shared by the game code. The coordinate functions convert world pixels to screen
 * pixels using the camera state in GameCanvas.stats. tileAt reads the collision grid, and
 * rectsOverlap tests boxes. scrollCamera moves the player's screen position and clamps it to a
 * margin, so the map scrolls once the player nears a screen edge. The rest split or parse text,
 * draw outlined strings and close record stores.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

class GameUtil 
{
	static int defaultAnchor = 20;
	
	/**
	 * Subtracts the camera offset, which is the player's world x (stats[0]) less its screen x
	 * (stats[2]). With stats[0] 200 and stats[2] 60, world x 210 lands at screen x 70.
	 */
	public static int toScreenX(int x) 
	{
		return x - (GameCanvas.stats[0] - GameCanvas.stats[2]);
	}
	
	
	/**
	 * Same as toScreenX on the vertical axis, using stats[1] and stats[3].
	 */
	public static int toScreenY(int y) 
	{
		return y - (GameCanvas.stats[1] - GameCanvas.stats[3]);
	}
	
	/**
	 * Converts pixels to a cell by integer division and masks that cell's collision value. x and y
	 * must lie inside the map, because row and column index collision directly, row first.
	 */
	public static int tileAt(int x, int y, int mask) {
		int col = x / GameCanvas.tileWidth;
		int row = y / GameCanvas.tileHeight;
		return GameCanvas.collision[row][col] & mask;
	}
	
	/**
	 * The comparisons are strict, so rectangles that only share an edge do not overlap: x1 0, w1
	 * 10 and x2 10 give 10 > 10, which is false.
	 */
	public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		if (x1 + w1 > x2 && x1 < x2 + w2 && y1 < y2 + h2 && y1 + h1 > y2) {
			return true;
		}
		return false;
	}
	
	/**
	 * Cuts at fixed character counts, not at word breaks, and minLineLen must be positive. A
	 * 25-character string with minLineLen 10 gives lines of 10, 10 and 5. A 20-character string
	 * still gets three entries, the last one empty.
	 */
	public static String[] splitText(String string, int minLineLen) 
	{
		  int linesrequired = string.length() / minLineLen + 1;
		  String[] text = new String[linesrequired];
		  for(int j = 0; j < linesrequired; j++)
		  {
		    String s = "";
		    int strlen = string.length();
		    if(strlen < minLineLen)
		    {
		      s = string.substring(0, strlen);
		    } else
		    {
		      s = string.substring(0, minLineLen);
		      string = string.substring(minLineLen);
		    }
		    text[j] = s;
		  }

		  return text;
	}
	
	public static void drawOutlinedText(Graphics g, String text, int sx, int sy, int bgcolor, int txtcolor, int align)
    {
        // align 1 centres the text on sx, any other value starts it there; the four offset
        // copies in bgcolor form the outline.
        int anchor = defaultAnchor;
        if(align == 1)
            anchor = Graphics.TOP | Graphics.HCENTER;
        else
            anchor = Graphics.TOP | Graphics.LEFT;
        g.setColor(bgcolor);
        g.drawString(text, sx + 1, sy, anchor);
        g.drawString(text, sx, sy + 1, anchor);
        g.drawString(text, sx - 1, sy, anchor);
        g.drawString(text, sx, sy - 1, anchor);
        g.setColor(txtcolor);
        g.drawString(text, sx, sy, anchor);
    }
    /**
     * Directions 8, 2, 4 and 6 move the player's screen position (stats[3] or stats[2]) up, down,
     * left or right by spd until it meets a 45-pixel margin inside the 128-pixel screen. While it
     * moves with the world position the camera offset stays fixed; once it is clamped, the offset
     * changes and the map scrolls.
     */
    public static void scrollCamera(int direction, int spd)
    {
    	int tilemargin = 45;
        int leftx = tilemargin;
        // With a 16-pixel cell, rightx is 128 - 45 - 16 = 67, the furthest right the cell's
        // top-left may sit while keeping the margin.
        int rightx = 128 - tilemargin - GameCanvas.cellWidth;
        int uppery = tilemargin;
        int lowery = 128 - tilemargin - GameCanvas.cellHeight;
        switch(direction)
        {
        case 8:
            // Within 45 pixels of the map top the limit drops to 0, so the player walks toward the
            // screen edge rather than the view scrolling.
            if(GameCanvas.stats[1] < tilemargin)
                uppery = 0;
            // A step may pass the limit by up to spd - 1 pixels; the next call snaps it back to
            // the limit.
            if(GameCanvas.stats[3] > uppery)
            {
                GameCanvas.stats[3] -= spd;
            } else
            {
                GameCanvas.stats[3] = uppery;
            }
            break;

        case 2:
            // Near the map bottom the limit becomes 128, the screen height, letting the player
            // move down the screen.
            if(GameCanvas.stats[1] > (GameCanvas.mapPixelH - tilemargin) - GameCanvas.cellHeight)
                lowery = 128;
            if(GameCanvas.stats[3] < lowery)
            {
                GameCanvas.stats[3] += spd;
            } else
            {
                GameCanvas.stats[3] = lowery;
            }
            break;

        case 4:
            if(GameCanvas.stats[0] < tilemargin)
                leftx = 0;
            if(GameCanvas.stats[2] > leftx)
            {
                GameCanvas.stats[2] -= spd;
            } else
            {
                GameCanvas.stats[2] = leftx;
            }
            break;

        case 6:
            if(GameCanvas.stats[0] > (GameCanvas.mapPixelW - tilemargin) - GameCanvas.cellWidth)
                rightx = 128;
            if(GameCanvas.stats[2] < rightx)
            {
                GameCanvas.stats[2] += spd;
            } else
            {
                GameCanvas.stats[2] = rightx;
            }
            break;
        }
    }
    
    // returns the no-th (1-based) token separated by cSep, or "" if there is none
    static String getToken(String from, int no, char cSep)
    {
        int oldpos = -1;
        int counter = 1;
        while(true)
        {
            // Example: getToken("a,b,c", 2, ',') passes one separator and returns "b". A no of 4
            // finds no fourth token and returns "", as does any no below 1, because counter starts
            // at 1.
            int pos = from.indexOf(cSep, oldpos + 1);
            if(no == counter)
            {
                if(pos != -1)
                    return from.substring(oldpos + 1, pos);
                return from.substring(oldpos + 1, from.length());
            }
            if(pos == -1)
                return "";
            counter++;
            oldpos = pos;
        }
    }
    
    /**
     * Makes one byte per separator, so text after the last separator is dropped: "1,2,3," yields
     * three bytes but "1,2,3" yields only two. Any token that is empty or outside -128..127 makes
     * the whole result null.
     */
    public static byte[] parseBytes(String src, char sep)
    {
        int count = 0;
        char chars[] = src.toCharArray();
        for(int i = 0; i < chars.length; i++)
        {
            char c = chars[i];
            if(c == sep)
                count++;
        }

        byte tokens[] = new byte[count];
        try
        {
            for(int i = 0; i < tokens.length; i++)
                tokens[i] = Byte.parseByte(getToken(src, i + 1, sep).trim());

        }
        catch(Exception ex)
        {
            return null;
        }
        return tokens;
    }

    // closes a store left open by a failed save or load; one already closed is let be
    static void closeStore(RecordStore store)
    {
        try
        {
            if(store != null)
                store.closeRecordStore();
        }
        catch(Exception ex)
        {
        }
    }

}
