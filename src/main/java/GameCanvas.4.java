import com.nokia.mid.ui.FullCanvas;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that runs the game loop and draws everything inside a fixed 128x128 clip.
 * Input arrives as bits in keyAction, and each update clears the bits it has consumed.
 */
class GameCanvas extends FullCanvas implements Runnable {
	Menu menu;

	boolean running = true;

	Random random = new Random();

	int frame;

	public static byte gameState, menuMode;

	/**
	 * Input bits: 1 up, 2 down, 4 left, 8 right, 0x10 fire or 5, 0x20 key 1, 0x40 key 3, 0x80 soft
	 * key -6, 0x100 soft key -7. Any key release clears all bits.
	 */
	public static int keyAction;

	public Font smallFont;

	public static SpriteAnimation sprites[];

	public static short tileTable[][];

	public byte collisionData[][];

	public static byte[][] collision;

	public int counter2;

	public static int tileWidth;
	public static int tileHeight;

	public static int greenMask = 0xFF << 8;

	public static int[] stats;

	public static int cellWidth, battleTurn, keyState;

	short[][] bitmapFrames;
	int frameIndex;

	public static short[] itemIds;

	public static int drawCount;

	public static String[] weaponNames, helmetNames, armorNames, legNames, itemNames;

	public String[] labels2;

	public static short[] itemCounts, weaponCounts, helmetCounts, armorCounts, legCounts;

	public static byte[][] flagData;

	public static int mapIndex2;

	public byte[][] eventData;

	public String[] areaNames = { "黄帝部落", "冀州之野", "遁甲奇阵", "昆仑雪山", "流波山洞" };

	public static boolean cheatMode, eventFound, dataLoaded, equipFound;

	public static int saveCount, bonusTurns;

	public static String lastMessage;

	public static byte[][] dirTable = { { 0, 1, 4, 5, 3 }, { 1, 2, 5, 6, 7 }, { 2, 6, 10, 11, 9 },
			{ 2, 6, 12, 13, 14 } };

	public static byte[][] moveTable = { { 1, 2, 4 }, { 2, 3, 5 }, { 3, 4, 6 }, { 4, 5, 7 } };
	int holdCount;

	int dialogIndex;

	boolean dirty = false;

	int cursor, battleCount, eventIndex;

	boolean active = false;

	long frameCount2;

	byte inputMode;

	void drawStatus2(Graphics g) {
		int mx = stats[2];
		int my = stats[3];
		int bx = toScreenX(stats[4]);
		int by = toScreenY(stats[5]);
		int mw = cellWidth;
		int mh = battleTurn;
		int px = stats[6];
		int py = stats[7];
		int pdir = stats[32];
		int ox = mx;
		int oy = my + mh * 3 / 4;
		fillOval(g, mx + mw / 2 + 2, my + mh - 2, 8, 5, fadeColor);
		switch (stats[8]) {
		case 0:
		case 4:
			switch (stats[9]) {
			case 2:
				sprites[28].drawAnimated(g, mx, my, 0);
				break;
			case 4:
				sprites[29].drawAnimated(g, mx, my, 0);
				break;
			case 6:
				sprites[30].drawAnimated(g, mx, my, 0);
				break;
			case 8:
				sprites[31].drawAnimated(g, mx, my, 0);
				break;
			}

			break;
		case 1:
			switch (stats[9]) {
			case 2:
				sprites[32].drawAnimated(g, mx, my + 2, 0);
				sprites[36].drawAnimated(g, bx, by, 0);
				break;
			case 4:
				sprites[34].drawAnimated(g, mx, my, 0);
				sprites[38].drawAnimated(g, bx, by, 0);
				break;
			case 6:
				sprites[35].drawAnimated(g, mx, my, 0);
				sprites[39].drawAnimated(g, bx, by, 0);
				break;
			case 8:
				sprites[33].drawAnimated(g, mx, my - 2, 0);
				sprites[37].drawAnimated(g, bx, by, 0);
				break;
			}

			break;
		case 2:
			menu.render(g);
			break;
		case 3:
			switch (stats[9]) {
			case 2:
				sprites[28].drawAnimated(g, mx, my, 0);
				break;
			case 4:
				sprites[29].drawAnimated(g, mx, my, 0);
				break;
			case 6:
				sprites[30].drawAnimated(g, mx, my, 0);
				break;
			case 8:
				sprites[31].drawAnimated(g, mx, my, 0);
				break;
			}
			break;
		case 6: // 升级
			g.setClip(0, 0, 128, 128);
			sprites[28].drawAnimated(g, mx, my, 0);
			// The text rises one pixel per frame, and its colours shift by 1000 per frame.
			GameUtil.drawOutlinedText(g, "升级!", mx + 8, my - frame, 0xffff00 - frame * 1000,
					0x990000 + frame * 1000, 1);
			// Runs on every draw while in state 6.
			stats[18] = stats[16];
			break;

		}
		g.setClip(0, 0, 128, 128);
	}

	/**
	 * X and Y are the centre, and a and b are the radii. The clip is left at the oval's box, which
	 * is why callers reset it to 128x128 afterwards.
	 */
	void fillOval(Graphics g, int X, int Y, int a, int b, int c) {
		g.setClip(X - a, Y - b, a * 2, b * 2);
		g.setColor(c);
		g.fillArc(X - a, Y - b, a * 2, b * 2, 0, 360);
	}

	void drawUnit(Graphics g, int i) {
		if (bitmapFrames[i][9] == 1)
			return;

		int mx = stats[2];
		int my = stats[3];
		int mw = bitmapFrames[i][17];
		int mh = bitmapFrames[i][18];
		int bx, by, cx, cy;
		bx = toScreenX(bitmapFrames[i][0]);
		by = toScreenY(bitmapFrames[i][1]);

		cx = toScreenX(bitmapFrames[i][2]);
		cy = toScreenY(bitmapFrames[i][3]);

		// Health bar width scales with column 10 over column 11, e.g. mw 16 and 30/60 gives 8. A
		// zero in column 11 throws ArithmeticException.
		int sx = mw * (bitmapFrames[i][10]) / bitmapFrames[i][11];
		int sy = 2;
		int hlx = bx;
		int hly = by - 3;// 血条坐标
		int ox = bx;
		int oy = by + mh * 3 / 4;
		int dx = 0;
		int dy = 0;
		int dw = 0;
		int dh = 0;
		int dtype = 0;
		// skip units that are completely off screen
		if (bx < 0 - mw || bx > 128 || by < 0-mh || by > 128)
			return;
		switch (bitmapFrames[i][7]) {
		case 1:
		case 6:

			if (bitmapFrames[i][6] == 4)
				fillOval(g, bx + mw / 2, by + mh - 2, mw / 2 + 2, (mw / 2 + 2) / 3 * 2, fadeColor);
			else
				fillOval(g, bx + mw / 2 + 1, by + mh - 2, mw / 2 + 2, (mw / 2 + 2) / 3 * 2, fadeColor);
			break;
		case 2:

			fillOval(g, bx + mw / 2, by + mh - 2, mw / 2 + 2, (mw / 2 + 2) / 3 * 2, fadeColor);
			break;
		case 3:
		case 4:
		case 5:
		case 7:
			fillOval(g, bx + mw / 2, by + mh - 2, mw / 2 + 2, (mw / 2 + 2) / 3 * 2, fadeColor);
			break;
		}

		// Column 8 selects how the unit is drawn. 0 holds the last frame, 2 loops frames, 3 loops
		// shifted 8 pixels toward the facing, 4 loops with a health bar, and 6 plays sprite 41.
		// Facings 2, 4, 6, 8 use flagData columns 3, 0, 1, 2.
		switch (bitmapFrames[i][8]) {
		case 0:
			switch (bitmapFrames[i][6]) {
			case 2:
				sprites[flagData[bitmapFrames[i][7]][3]].drawFrame(g, sprites[flagData[bitmapFrames[i][7]][3]].frames.length - 1, bx, by, 0);
				break;
			case 4:
				sprites[flagData[bitmapFrames[i][7]][0]].drawFrame(g, sprites[flagData[bitmapFrames[i][7]][0]].frames.length - 1, bx, by, 0);
				break;
			case 6:
				sprites[flagData[bitmapFrames[i][7]][1]].drawFrame(g, sprites[flagData[bitmapFrames[i][7]][1]].frames.length - 1, bx, by, 0);
				break;
			case 8:
				sprites[flagData[bitmapFrames[i][7]][2]].drawFrame(g, sprites[flagData[bitmapFrames[i][7]][2]].frames.length - 1, bx, by, 0);
				break;
			}
			break;
		case 2:
			switch (bitmapFrames[i][6]) {
			case 2:
				sprites[flagData[bitmapFrames[i][7]][3]].drawFrame(g, bitmapFrames[i][14], bx, by, 0);
				
				// The frame index advances once per draw and wraps to 0 after the last frame, so
				// animation speed follows the frame rate.
				if(bitmapFrames[i][14]<sprites[flagData[bitmapFrames[i][7]][3]].frames.length-1){ bitmapFrames[i][14]++; }
					else
					
					bitmapFrames[i][14]=0;
					 
				break;
			case 4:
				sprites[flagData[bitmapFrames[i][7]][0]].drawFrame(g, bitmapFrames[i][14], bx, by, 0);
				
				if(bitmapFrames[i][14]<sprites[flagData[bitmapFrames[i][7]][0]].frames.length-1){ bitmapFrames[i][14]++; }
				else
				bitmapFrames[i][14]=0;
				 
				break;
			case 6:
				sprites[flagData[bitmapFrames[i][7]][1]].drawFrame(g, bitmapFrames[i][14], bx, by, 0);
				
				if(bitmapFrames[i][14]<sprites[flagData[bitmapFrames[i][7]][1]].frames.length-1){ bitmapFrames[i][14]++; }
				else
				bitmapFrames[i][14]=0;
				 
				break;
			case 8:
				sprites[flagData[bitmapFrames[i][7]][2]].drawFrame(g, bitmapFrames[i][14], bx, by, 0);
				
				if(bitmapFrames[i][14]<sprites[flagData[bitmapFrames[i][7]][2]].frames.length-1){ bitmapFrames[i][14]++; }
				else
				bitmapFrames[i][14]=0;
				 
			
				break;
			}
			break;
		case 3:
			byte offset = 8;
			switch (bitmapFrames[i][6]) {
			case 2:
				sprites[flagData[bitmapFrames[i][7]][3]].drawFrame(g, bitmapFrames[i][14], bx, by + offset, 0);
				if (bitmapFrames[i][14] < sprites[flagData[bitmapFrames[i][7]][3]].frames.length - 1) {
					bitmapFrames[i][14]++;
				} else
					bitmapFrames[i][14] = 0;
				break;
			case 4:
				sprites[flagData[bitmapFrames[i][7]][0]].drawFrame(g, bitmapFrames[i][14], bx - offset, by, 0);
				if (bitmapFrames[i][14] < sprites[flagData[bitmapFrames[i][7]][0]].frames.length - 1) {
					bitmapFrames[i][14]++;
				} else
					bitmapFrames[i][14] = 0;
				break;
			case 6:
				sprites[flagData[bitmapFrames[i][7]][1]].drawFrame(g, bitmapFrames[i][14], bx + offset, by, 0);
				if (bitmapFrames[i][14] < sprites[flagData[bitmapFrames[i][7]][1]].frames.length - 1) {
					bitmapFrames[i][14]++;
				} else
					bitmapFrames[i][14] = 0;
				break;
			case 8:
				sprites[flagData[bitmapFrames[i][7]][2]].drawFrame(g, bitmapFrames[i][14], bx, by - offset, 0);
				if (bitmapFrames[i][14] < sprites[flagData[bitmapFrames[i][7]][2]].frames.length - 1) {
					bitmapFrames[i][14]++;
				} else
					bitmapFrames[i][14] = 0;
				break;
			}
			break;
		case 4:
			g.setClip(0, 0, 128, 128);
			g.setColor(0xffffff);
			g.fillRect(hlx - 1, hly - 1, mw + 1, sy + 1);

			g.setColor(0x000000);
			g.drawRect(hlx - 1, hly - 1, mw + 1, sy + 1);

			g.setColor(0xff0000);
			g.fillRect(hlx, hly, sx, sy);
			switch (bitmapFrames[i][6]) {
			case 2:
				sprites[flagData[bitmapFrames[i][7]][3]].drawFrame(g, bitmapFrames[i][14], bx, by, 0);
				if (bitmapFrames[i][14] < sprites[flagData[bitmapFrames[i][7]][3]].frames.length - 1) {
					bitmapFrames[i][14]++;
				} else
					bitmapFrames[i][14] = 0;
				break;
			case 4:
				sprites[flagData[bitmapFrames[i][7]][0]].drawFrame(g, bitmapFrames[i][14], bx, by, 0);
				if (bitmapFrames[i][14] < sprites[flagData[bitmapFrames[i][7]][0]].frames.length - 1) {
					bitmapFrames[i][14]++;
				} else
					bitmapFrames[i][14] = 0;
				break;
			case 6:
				sprites[flagData[bitmapFrames[i][7]][1]].drawFrame(g, bitmapFrames[i][14], bx, by, 0);
				if (bitmapFrames[i][14] < sprites[flagData[bitmapFrames[i][7]][1]].frames.length - 1) {
					bitmapFrames[i][14]++;
				} else
					bitmapFrames[i][14] = 0;
				break;
			case 8:
				sprites[flagData[bitmapFrames[i][7]][2]].drawFrame(g, bitmapFrames[i][14], bx, by, 0);
				if (bitmapFrames[i][14] < sprites[flagData[bitmapFrames[i][7]][2]].frames.length - 1) {
					bitmapFrames[i][14]++;
				} else
					bitmapFrames[i][14] = 0;
				break;
			}

			break;
		case 6:
			g.setClip(0, 0, 128, 128);
			sprites[41].looping=true;
			sprites[41].play();
			sprites[41].drawAnimated(g, bx + 8, by - 8, 0);
			break;
		}

		g.setClip(0, 0, 128, 128);
	}

	/**
	 * Drops are rolled against a percent chance in column 23. r is always 0..99, so a rate of 0
	 * never drops and 100 always does. mapIndex2 must be 1..4 because both loot tables have four
	 * rows. eventFound is set whether or not anything drops.
	 */
	void rollDrop(int i) {
		short rate = bitmapFrames[i][23];
		int r = Math.abs(random.nextInt() % 100);
		int area = mapIndex2 - 1;
		if (r < rate) {
			eventFound = true;
			bonusTurns = 0;
			// n is 0..2, so an item drops two times in three and equipment one time in three.
			int n = Math.abs(random.nextInt() % 3);
			if (n > 0) {
				dataLoaded = true;
				byte loots;
				// Units with column 26 equal to 1 always get the last, fixed entry of the row
				// instead of a random one.
				if (bitmapFrames[i][26] != 1) {
					int k = Math.abs(random.nextInt() % 4);
					loots = dirTable[area][k];
				} else
					loots = dirTable[area][4];
				itemCounts[loots]++;
				lastMessage = itemNames[loots];
			} else {
				equipFound = true;
				byte loots;
				if (bitmapFrames[i][26] != 1) {
					int k = Math.abs(random.nextInt() % 2);
					loots = moveTable[area][k];
				} else
					loots = moveTable[area][2];
				// saveCount picks the slot: 0 weapon, 1 helmet, 2 armor, 3 legs.
				saveCount = Math.abs(random.nextInt() % 4);
				switch (saveCount) {
				case 0:
					weaponCounts[loots]++;
					lastMessage = weaponNames[loots];

					break;
				case 1:
					helmetCounts[loots]++;
					lastMessage = helmetNames[loots];

					break;
				case 2:
					armorCounts[loots]++;
					lastMessage = armorNames[loots];

					break;
				case 3:
					legCounts[loots]++;
					lastMessage = legNames[loots];

					break;
				}

			}
		} else
			eventFound = true;

	}

	public void drawAll(Graphics g) {
		// Draw list entries are tags: 1 means the player (drawStatus2) and 100+i means unit row i.
		// drawCount must equal frameIndex+1, and itemIds must be at least that long.
		short order[] = new short[drawCount];
		order[0] = 1;
		itemIds[0] = (short) stats[1];
		for (int i = 0; i < frameIndex; i++) {
			order[i + 1] = (short) (i + 100);
			itemIds[i + 1] = bitmapFrames[i][1];
		}
		// sort by y so that lower sprites are drawn on top
		for (int i = 0; i < drawCount - 1; i++) {
			for (int j = 0; j < drawCount - 1; j++) {
				if (itemIds[j] > itemIds[j + 1]) {
					short temp = itemIds[j];
					short head = order[j];
					itemIds[j] = itemIds[j + 1];
					order[j] = order[j + 1];
					itemIds[j + 1] = temp;
					order[j + 1] = head;
				}
			}
		}
		for (int i = 0; i < drawCount; i++) {
			if (order[i] == 1)
				drawStatus2(g);
			else if (order[i] >= 100 && order[i] < 200) {
				drawUnit(g, order[i] - 100);
			}

		}

	}

	/**
	 * Converts world x to screen x so the player's world x (stats[0]) lands on its screen x
	 * (stats[2]). With stats[0]=200 and stats[2]=60, world 210 maps to screen 70.
	 */
	int toScreenX(int mx) {
		return mx - (stats[0] - stats[2]);
	}

	int toScreenY(int my) {
		return my - (stats[1] - stats[3]);
	}

	/**
	 * Edges that only touch do not count as overlap. With x1=0, w1=10 and x2=10, this returns
	 * false.
	 */
	boolean rectOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		if (x1 + w1 <= x2 || x1 >= x2 + w2 || y1 >= y2 + h2 || y1 + h1 <= y2) {
			return false;
		} else
			return true;
	}

	/**
	 * Integer division picks the tile, and Java truncates toward zero, so x in -15..-1 still maps
	 * to column 0 when tileWidth is 16. The grid is indexed row first, and only the bits in the
	 * order mask are returned.
	 */
	int tileFlags(int worldX, int worldY, int order) {
		int tx = worldX / tileWidth;
		int ty = worldY / tileHeight;
		return collision[ty][tx] & order;
	}

	boolean fading;
	boolean isTitleShown;

	Font currentFont;
	int menuCursor; // cursor position in menu

	Image background;
	Image backgroundImage;
	int mapCursorX;
	int listCursor; // holds cursor position in the list box screen

	String[] dialogLines = { "你好啊，轩辕，今天想买点儿什么？", "再见！", };
	String[] menuOptions = { " 新的游戏 ", " 读取进度 ", " 帮助关于 ", "  退出  " };

	public final void keyPressed(int keyCode) {
		switch (this.getGameAction(keyCode)) {
		case UP:
			keyAction = keyAction | 1;
			break;
		case DOWN:
			keyAction = keyAction | 2;
			break;
		case LEFT:
			keyAction = keyAction | 4;
			break;
		case RIGHT:
			keyAction = keyAction | 8;
			break;
		case FIRE:
			keyAction = keyAction | 0x10;
			break;
		}
		switch (keyCode) {
		case KEY_NUM2:
			keyAction = keyAction | 1;
			break;
		case KEY_NUM8:
			keyAction = keyAction | 2;
			break;
		case KEY_NUM4:
			keyAction = keyAction | 4;
			break;
		case KEY_NUM6:
			keyAction = keyAction | 8;
			break;
		case KEY_NUM1:
			keyAction = keyAction | 0x20;
			break;
		case KEY_NUM3:
			keyAction = keyAction | 0x40;
			break;
		case KEY_NUM7:
			keyAction = keyAction | 0x50;
			break;
		case KEY_NUM9:
			keyAction = keyAction | 0x60;
			break;
		case KEY_NUM5:
			keyAction = keyAction | 0x10;
			break;
		case -7: // soft key
			keyAction = keyAction | 0x100;
			break;
		case -6: // soft key
			keyAction = keyAction | 0x80;
			break;
		case KEY_STAR:
			keyAction = keyAction | 0x120;
			break;
		case KEY_POUND:
			keyAction = keyAction | 0x140;
			break;
		}
	}

	public final void keyReleased(int i) {
		keyAction =0;
	}

	public void run() {
		long start = 0;
		long end = 0;
		// The loop runs until fading is cleared, then the app is destroyed. Exceptions from tick
		// are printed so one bad frame does not stop the loop.
		while (this.fading) {
			start = System.currentTimeMillis();
			try {
				if (!(isTitleShown))
					tick();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			end = System.currentTimeMillis();
			// keep each frame at least 75 ms long
			if (end - start < 75) {
				try {
					Thread.sleep(75 - (end - start));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		YH.instance.destroyApp(true);
	}

	/**
	 * Remembers the current state so resumeState can restore it. showNotify only lifts the pause,
	 * and state 7 stays until a soft key is pressed.
	 */
	public void hideNotify() {
		isTitleShown = true;
		inputMode = gameState;
		gameState = 7;
	}

	public void showNotify() {
		isTitleShown = false;
	}

	void checkSkip() {
		// Skips on any key, or once frameCount2 passes 20.
		if (keyAction != 0 || frameCount2 > 20) {
			gameState = 5;
			background = null;
			repaint();
			serviceRepaints();
		}
		keyAction = 0;
	}

	void openMainMenu() {
		loadGameData();
		currentFont = smallFont;
		menuCursor = 0;
		gameState = 1;
		this.repaint();
		this.serviceRepaints();
	}

	void resumeState() {
		// Only the -7 soft key, alone or with right, leaves the pause.
		switch (keyAction) {
		case 0x100:
			gameState = inputMode;
			break;
		case 0x108:
			gameState = inputMode;
			break;
		}
		keyAction = 0;
		this.repaint();
		this.serviceRepaints();

	}

	void drawPauseScreen(Graphics g) {
		// Clear the background
		g.setColor(0X000000);
		g.fillRect(0, 0, 128, 128);
		g.setColor(0Xffffff);
		g.drawString("暂停......", 64, 64, Graphics.HCENTER | Graphics.BOTTOM);
		g.drawString("按右软键继续...", 64, 128, Graphics.HCENTER | Graphics.BOTTOM);
	}

	void updateMenu() {
		unloadAll();
		releaseAssets();
		// The first call only loads the image and returns without clearing keys or repainting, so
		// selection starts from the next tick.
		if (backgroundImage == null) {
			try {
				backgroundImage = loadImageAt("/pic.bin", 8958L);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		} else {
			if (keyAction != 0) {

				// holding the star key unlocks cheat mode
				if (keyAction == 0x120) {
					// Counts star presses with no other key in between. The seventh press sets
					// cheatMode, and idle ticks do not reset the count.
					if (holdCount++ > 5)
						cheatMode = true;
				} else
					holdCount = 0;

				switch (keyAction) {
				case 1:
					menuCursor = menuCursor == 0 ? 0 : menuCursor - 1;
					break;
				case 2:
					menuCursor = menuCursor == menuOptions.length - 1 ? menuCursor : menuCursor + 1;
					break;
				case 0x10:
				// 0x84 is soft key -6 combined with left.
				case 0x80:
				case 0x84:
					backgroundImage = null;
					System.gc();
					switch (menuCursor) {
					case 0: // New game
						gameState = 11;
						break;

					case 1: // Load game
						gameState = 10;
						break;
					case 2:// Help
						gameState = 2;
						break;
					case 3:// Quit
						gameState = 4;
						System.gc();
						break;
					}
					break;
				}
			}
		}
		keyAction = 0;
		this.repaint();
		this.serviceRepaints();

	}

	void updateList() {
		switch (keyAction) {
		case 1:
			if (listCursor > 0)
				listCursor--;
			break;
		case 2:
			if (listCursor < menuTexts.length - 1) {
				listCursor++;
			}
			break;
		case 0x100:
		case 0x108:
			gameState = 1;
			listCursor = 0;
			break;
		}
		keyAction = 0;
		this.repaint();
		this.serviceRepaints();
	}

	int fadeColor = 0x333333;

	void handleBackKey() {

		if (keyAction != 0) {
			// end the game thread
			if ((keyAction & 0x80) == 0x80) {
				fading = false;
			}

			// The -7 soft key returns to the main menu state 1.
			if ((keyAction & 0x100) == 0x100) {
				gameState = 1;
				keyAction = 0;

				this.repaint();
				this.serviceRepaints();
			}
		}
	}

	void updateDialog() {
		switch (keyAction) {
		case 0x10:
		case 0x80:
			// Past the last line, the index resets and both states move to 8.
			if (dialogIndex < this.storyLines.length - 1) {
				dialogIndex++;
			} else {
				dialogIndex = 0;
				gameState = 8;
				menuMode = 8;
			}
			break;
		}
		keyAction = 0;
		this.repaint();
		this.serviceRepaints();
	}

	void refreshScene() {
		update();
		this.repaint();
		this.serviceRepaints();
	}

}
