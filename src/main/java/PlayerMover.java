/*
 * Runs a timed player effect. Mode 0 sets up a 40-by-40 box around the player cell and starts
 * sprite 40 looping. Each later call steps the player two pixels in the direction in stats[9] and
 * scrolls the camera through GameUtil.scrollCamera. Once the counter passes actionFrames, the
 * effect ends by clearing stats[8] and setting attackMode to 255. render draws sprite 40 centred
 * on the player's screen position.
 */
import javax.microedition.lcdui.Graphics;

public class PlayerMover 
{
	int frameCounter;
	
	PlayerMover() 
	{
		
	}

	void move(int mode) 
	{
		// Collision probe point is the bottom-centre of the player cell: half cellWidth across,
		// cellHeight down.
		int footX = GameCanvas.stats[0] + GameCanvas.cellWidth / 2;
		int footY = GameCanvas.stats[1] + GameCanvas.cellHeight;
		int width = GameCanvas.cellWidth;
		int height = GameCanvas.cellHeight;
		int step = 2; // pixels a frame
		if (mode == 0) 
		{
			// Centres the 40-pixel box on the cell: with a 16-pixel cell, stats[4] is stats[0] -
			// 12.
			GameCanvas.stats[6] =(GameCanvas.stats[7] = 40);
		    GameCanvas.stats[4] = GameCanvas.stats[0] + (GameCanvas.cellWidth - GameCanvas.stats[6]) / 2;
		    GameCanvas.stats[5] = GameCanvas.stats[1] + (GameCanvas.cellHeight - GameCanvas.stats[7]) / 2;
		     GameCanvas.sprites[40].looping = true;
		     GameCanvas.sprites[40].play(); 
		} 
		else 
		{
			// The old counter value is compared, so with actionFrames 3 four calls run and the fifth
			// ends the effect.
			if (frameCounter++ > GameCanvas.actionFrames) 
			{
				frameCounter = 0;
				GameCanvas.stats[8] = 0;
				GameCanvas.attackMode = 255;
				return;
			}
			GameCanvas.stats[4] = GameCanvas.stats[0] + (GameCanvas.cellWidth - GameCanvas.stats[6]) / 2;
			GameCanvas.stats[5] = GameCanvas.stats[1] + (GameCanvas.cellHeight - GameCanvas.stats[7]) / 2;
			switch (GameCanvas.stats[9]) 
			{
				case 8: {
					// Only a collision value of exactly 1 at the probed foot point blocks the
					// step. The stats[1] > 5 bound stops the player near the top of the map.
					if (GameCanvas.stats[1] > 5 && GameUtil.tileAt(footX, footY - step, 255) != 1) {
						GameCanvas.stats[1] -= step;
						GameUtil.scrollCamera(8, step);
						break;
					}
					break;
				}
				case 2: {
					// The lower and right bounds keep the whole cell inside mapPixelH and
					// mapPixelW.
					if (GameCanvas.stats[1] < GameCanvas.mapPixelH - height && GameUtil.tileAt(footX, footY + step, 255) != 1) {
						GameCanvas.stats[1] += step;
						GameUtil.scrollCamera(2, step);
						break;
					}
					break;
				}
				case 4: {
					if (GameCanvas.stats[0] > 0 && GameUtil.tileAt(footX - step, footY, 255) != 1) {
						GameCanvas.stats[0] -= step;
						GameUtil.scrollCamera(4, step);
						break;
					}
					break;
				}
				case 6: {
					if (GameCanvas.stats[0] < GameCanvas.mapPixelW - width && GameUtil.tileAt(footX + step, footY, 255) != 1) {
						GameCanvas.stats[0] += step;
						GameUtil.scrollCamera(6, step);
						break;
					}
					break;
				}
			}
			// Reached on every step, whether or not the move was blocked.
			GameCanvas.attackMode = 2;
			GameCanvas.hitFrames = GameCanvas.actionFrames;
		}
	}

	public void update(int mode) 
	{
		move(mode);
	}

	public void render(Graphics graphics) 
	{
		toScreenX(GameCanvas.stats[4]);
		toScreenY(GameCanvas.stats[5]);
		// Draws at the player's screen position rather than stats[4] and stats[5], centring the
		// sprite on the cell.
		GameCanvas.sprites[40].drawAnimated(graphics, GameCanvas.stats[2] + GameCanvas.cellWidth / 2, GameCanvas.stats[3] + GameCanvas.cellHeight / 2, 1);
	}

	int toScreenX(int x) {
		return x - (GameCanvas.stats[0] - GameCanvas.stats[2]);
	}

	int toScreenY(int y) 
	{
		return y - (GameCanvas.stats[1] - GameCanvas.stats[3]);
	
	}
}
