/*
 * Animates a sprite from a byte array of frame ids. Each frame is drawn by clipping to its
 * rectangle and offsetting a shared image from canvas.images so the wanted region shows through;
 * flips and rotations go through the DirectGraphics extension. state selects the mode: 0 shows the
 * last frame and rewinds, 1 plays once or in a loop, and 2 holds the current frame. setCanvas must
 * be called before drawing, and frames must hold at least one id.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

/**
 * Plays a sequence of frame ids. Each id picks a frameTable row: image index, source offsets, clip
 * width and height, and transform.
 */
public class SpriteAnimation 
{
    /**
     * Fetched again for each transformed draw, so it only ever holds the latest Graphics wrapper.
     */
    DirectGraphics directGraphics;
    GameCanvas canvas;
    public byte[] frames;
    public int frameIndex;
    public boolean looping;
    public int state = 0;
    SpriteAnimation()
    {
        looping = false;
    }
    public void setCanvas(GameCanvas gamecanvas)
    {
        canvas = gamecanvas;
    }
    public void drawAnimated(Graphics g, int posx, int posy, int align)
    {
        int frameend = frames.length - 1;
        switch(state)
        {
        // Stopped: draws the last frame and rewinds frameIndex, so a later play starts from 0.
        case 0:
            frameIndex = 0;
            drawFrame(g, frameend, posx, posy, align);
            break;

        case 1:
            // Looping advances before drawing, so with three frames and a rewound index the draws
            // run 1, 2, 0, 1.
            if(looping)
            {
                if(frameIndex < frameend)
                    frameIndex++;
                else
                frameIndex = 0;
                drawFrame(g, frameIndex, posx, posy, align);
                break;
            }
            // A one-shot sequence draws before it advances, so it starts at frame 0.
            drawFrame(g, frameIndex, posx, posy, align);
            if(frameIndex < frameend)
            {
                frameIndex++;
            } else
            {
                // Finishing a one-shot drops to state 0, which keeps showing the last frame.
                state = 0;
            }
            
            break;

        // Held: redraws the current frame without advancing.
        case 2:
            drawFrame(g, frameIndex, posx, posy, align);
            break;
        }
    }

    public void reset()
    {
        state = 0;
    }

    /**
     * Leaves frameIndex as it is; state 0 rewinds it on each draw, while state 2 keeps it.
     */
    public void play()
    {
        state = 1;
    }
    public void drawFrame(Graphics g, int f, int x, int y, int anchor)
    {
        int rootX = 128;
        int rootY = 128;
        // Frame ids are signed bytes, so only 0..127 can index frameTable.
        byte frame = frames[f];

        short imageId = GameCanvas.frameTable[frame][0];
        // Image id 0 marks an empty frame: nothing is drawn and the clip is left untouched.
        if(imageId == 0)
        {
        	return;
        }
        // anchor 1 centres the frame on (x, y)
        if(anchor == 1)
        {
            x -= GameCanvas.frameTable[frame][3] / 2;
            y -= GameCanvas.frameTable[frame][4] / 2;
            // Centred frames need their top-left on the 128x128 screen; uncentred
            // ones may start up to 15 pixels off the top or left.
            if(x >= 0 && y >= 0 && x < rootX && y < rootY)
                {
                    // The clip is the frame's width and height at (x, y). Drawing the image at x
                    // minus the source x and y minus the source y lines its region up with that
                    // clip.
                    g.setClip(x, y, GameCanvas.frameTable[frame][3], GameCanvas.frameTable[frame][4]);
                    // 8192 is FLIP_HORIZONTAL, and 270 and 90 are rotations in degrees.
                    // Transform 0 draws the image as it is.
                    switch(GameCanvas.frameTable[frame][5])
                    {
                    case 0:
                        g.drawImage(canvas.images[imageId], x - GameCanvas.frameTable[frame][1], y - GameCanvas.frameTable[frame][2], Graphics.TOP | Graphics.LEFT);
                        break;

                    case 1:
                        directGraphics = DirectUtils.getDirectGraphics(g);
                        directGraphics.drawImage(canvas.images[imageId], x - GameCanvas.frameTable[frame][1], y - GameCanvas.frameTable[frame][2], Graphics.TOP | Graphics.LEFT, 8192);
                        break;

                    case 2:
                        directGraphics = DirectUtils.getDirectGraphics(g);
                        directGraphics.drawImage(canvas.images[imageId], x - GameCanvas.frameTable[frame][1], y - GameCanvas.frameTable[frame][2], Graphics.TOP | Graphics.LEFT, 270);
                        break;

                    case 3:
                        directGraphics = DirectUtils.getDirectGraphics(g);
                        directGraphics.drawImage(canvas.images[imageId], x - GameCanvas.frameTable[frame][1], y - GameCanvas.frameTable[frame][2], Graphics.TOP | Graphics.LEFT, 90);
                        break;
                    }
                }
        		} else
        		{
        			if(x > -16 && y > -16 && x < rootX && y < rootY)
        	        {
        	            g.setClip(x, y, GameCanvas.frameTable[frame][3], GameCanvas.frameTable[frame][4]);
        	            switch(GameCanvas.frameTable[frame][5])
        	            {
        	            case 0:
        	                g.drawImage(canvas.images[imageId], x - GameCanvas.frameTable[frame][1], y - GameCanvas.frameTable[frame][2], Graphics.TOP | Graphics.LEFT);
        	                break;

        	            case 1:
        	                directGraphics = DirectUtils.getDirectGraphics(g);
        	                directGraphics.drawImage(canvas.images[imageId], x - GameCanvas.frameTable[frame][1], y - GameCanvas.frameTable[frame][2], Graphics.TOP | Graphics.LEFT, 8192);
        	                break;

        	            case 2:
        	                directGraphics = DirectUtils.getDirectGraphics(g);
        	                directGraphics.drawImage(canvas.images[imageId], x - GameCanvas.frameTable[frame][1], y - GameCanvas.frameTable[frame][2], Graphics.TOP | Graphics.LEFT, 270);
        	                break;

        	            case 3:
        	                directGraphics = DirectUtils.getDirectGraphics(g);
        	                directGraphics.drawImage(canvas.images[imageId], x - GameCanvas.frameTable[frame][1], y - GameCanvas.frameTable[frame][2], Graphics.TOP | Graphics.LEFT, 90);
        	                break;
        	            }	
        	        }
        		}
        	// Restores the full 128-by-128 clip so later drawing is not cut to this frame.
        	g.setClip(0, 0, 128, 128);
    }
}
