import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends FullCanvas implements Runnable {

	int stepCount;
	public static byte menuMode;
	public static int keyAction;
	public static SpriteAnimation[] sprites;
	public static short[][] dataTable;
	public Image cursorImage;
	public int width;
	public static int green_mask=0x00ff00;
	public static int stats[];
	public static short equipRows[][];
	public static String weaponNames[];
	public String infoLines[];
	public static short[][] armorData2;
	public static String helmetNames[];
	public static short[][] armorData;
	public static String armorNames[];
	public static short[][] legData;
	public static String[] legNames;
	public short[][] itemData;
	public static String[] itemNames;
	public static short[] itemCounts;
	public static short[] weaponCounts;
	public static short[] helmetCounts;
	public static short[] armorCounts;
	public static short[] legCounts;

	/* 地图上各地点的坐标 */
	public byte buttonPositions[][];
	public String citySites[] = { "兵营", "商店", "民居", "民居", "家", "出口"};

	/* 区域选择画面上各区域的坐标 */
	public byte eventData[][];
	public String[] areaNames = { "黄帝部落", "冀州之野", "遁甲奇阵", "昆仑雪山", "流波山洞" };
	public static boolean eventFound; //特殊事件出现 例如：跳出对话框
	public static int bonusTurns;
	public static String lastMessage;
	public static int counter;
	byte nextScene;
	int fadeTimer;
	int battleRound;
	boolean dirty=false;	//初始化结束标记
	int mapIndex;
	short currentCounts[];
	String currentNames[];
	String currentDescriptions[];
	int battleCount;
	int currentList[][];
	int currentCount;
	int eventIndex;
	int eventTimer;
	int category;
	int pageIndex;
	/* 物品界面状态：0 刷新列表，1 选择物品，3 确认使用/装备 */
	int encounterRate;
	boolean confirmChoice = false;
	int itemIndex;
	int hoverIndex;
	boolean isShopOpen = false;
	boolean active = false;
	int animTick2;
	int frameCount;

	Image mapImage;
	Image buttonSheet;
	Image iconImage;
	Image bgImage;
	int dropCounter;
	int equipSlot;

	String[] mainMenu = {" 休息 ", "人物状态", "物品装备", "保存进度", "回主菜单", "返回村子" },
		actionLabels = {	"使用 ",      "装备 " },
		yesNoLabels = { "是", "否" },
    categoryNames = { "物品", "武器", "头盔", "盔甲", "护腿" },
    dialogLines = { "你好啊，轩辕，今天想买点儿什么？", "再见！" };

	void processInput() {
		switch (encounterRate) {
		case 0: {
			refreshList();
			encounterRate = 1;
			break;
		}
		case 1: {
			switch (keyAction) {
			case 1:
				if (battleCount > 0) {
					battleCount--;
					// battleCount is the selected entry, eventTimer its row in the four-row
					// window, eventIndex the first visible entry. The window scrolls only when the
					// cursor hits row 0 or row 3, keeping battleCount = eventIndex + eventTimer.
					if (eventTimer > 0) {
						eventTimer--;
					} else {
						eventIndex--;
					}
				}
				break;
			case 2:
				if (battleCount < currentList.length - 1) {
					battleCount++;
					if (eventTimer < 3) {
						eventTimer++;
					} else {
						eventIndex++;
					}
				}
				break;
			case 4:
				if (category > 0) {
					category--;
				} else {
					category = categoryNames.length - 1;
				}
				// Resetting the state to 0 makes the next call rebuild the list for the new
				// category.
				eventTimer = eventIndex = battleCount = encounterRate = 0;
				break;
			case 8:
				if (category < categoryNames.length - 1) {
					category++;
				} else {
					category = 0;
				}
				eventTimer = eventIndex = battleCount = encounterRate = 0;
				break;
			case 16:
			case 128:
			case 132:
				// On an empty list, confirming only triggers a rebuild.
				if (currentCount == 0) {
					eventTimer = eventIndex = battleCount = encounterRate = 0;
					break;
				}
				encounterRate = 3;
				// Column 0 holds the item id, not the list position; the id indexes the count and
				// data tables.
				itemIndex = currentList[battleCount][0];
				break;
			case 256:
			case 264:
				// Leaving resets pageIndex too, so the screen reopens on its first category.
				menuMode = nextScene;
				eventTimer=category = pageIndex = eventIndex = battleCount = encounterRate = 0;
				break;
			}
			break;
		}
		case 3: {
			switch (keyAction) {
			case 4:
			case 8:
				confirmChoice = !confirmChoice;
				break;
			case 16:
			case 128:
			case 132:
				if (!confirmChoice) {
					encounterRate = 0;
					break;
				}
				encounterRate = 0;
				switch (category) {
				case 0: {
					if (itemCounts[itemIndex] > 0) {
						itemCounts[itemIndex]--;
						short attributeModifier = itemData[itemIndex][2];
						short durabilityModifier = itemData[itemIndex][3];
						// Column 4 picks the effect, columns 2 and 3 the amounts. Type 0 refills
						// stats[18] and stats[17] up to their maxima stats[16] and stats[19].
						// Types 1 to 4 raise one of stats[23..26], type 5 raises all four; each is
						// capped at 999.
						switch (itemData[itemIndex][4]) {
						case 0:
							stats[18] += attributeModifier;
							stats[17] += durabilityModifier;
							if (stats[18] > stats[16]) {
								stats[18] = stats[16];
							}
							if (stats[17] > stats[19])
								stats[17] = stats[19];
							break;
						case 1:
							stats[23] += attributeModifier;
							break;
						case 2:
							stats[24] += attributeModifier;
							break;
						case 3:
							stats[25] += attributeModifier;
							break;
						case 4:
							stats[26] += attributeModifier;
							break;
						case 5:
							stats[23] += attributeModifier;
							stats[24] += attributeModifier;
							stats[25] += attributeModifier;
							stats[26] += attributeModifier;
							break;
						}
						if (stats[23] > 999)
							stats[23] = 999;
						if (stats[24] > 999)
							stats[24] = 999;
						if (stats[25] > 999)
							stats[25] = 999;
						if (stats[26] > 999)
							stats[26] = 999;
						break;
					}
					// Reached only when the count was already zero or below; the successful path
					// breaks out above.
					itemCounts[itemIndex] = 0;
					break;
				}
				// Swap: the newly equipped piece leaves the inventory and the previous one
				// returns, so no piece is lost. Re-equipping the same piece leaves its count
				// unchanged.
				case 1: {
					hoverIndex = stats[27];
					weaponCounts[itemIndex]--;
					weaponCounts[hoverIndex]++;
					stats[27] = itemIndex;
					break;
				}
				case 2: {
					hoverIndex = stats[28];
					helmetCounts[itemIndex]--;
					helmetCounts[hoverIndex]++;
					stats[28] = itemIndex;
					break;
				}
				case 3: {
					hoverIndex = stats[29];
					armorCounts[itemIndex]--;
					armorCounts[hoverIndex]++;
					stats[29] = itemIndex;
					break;
				}
				case 4: {
					hoverIndex = stats[30];
					legCounts[itemIndex]--;
					legCounts[hoverIndex]++;
					stats[30] = itemIndex;
					break;
				}
				}
				// Runs after every confirmed choice, using an item included. stats[35..38] take
				// column 4 of the equipped weapon, leg, armor and helmet, in that order, which is
				// not the slot order of stats[27..30].
				stats[23 + 12] = equipRows[stats[27]][4];
				stats[24 + 12] = legData[stats[30]][4];
				stats[25 + 12] = armorData[stats[29]][4];
				stats[26 + 12] = armorData2[stats[28]][4];
				// Maximum is ten times stats[25] plus the armor bonus, e.g. 12 and 3 give 150.
				// stats[18] is then cut down so it never exceeds a lowered maximum.
				stats[16] = 10 * (stats[25] + stats[25 + 12]);
				if (stats[18] > stats[16])
					stats[18] = stats[16];
				stats[20] = stats[23] + stats[23 + 12] + equipRows[stats[27]][2]
						+ armorData2[stats[28]][2] + armorData[stats[29]][2]
						+ legData[stats[30]][2];
				// Unlike stats[20], this sum takes no weapon column; only helmet, armor and leg
				// add column 3.
				stats[21] = stats[24] + stats[24 + 12] + armorData2[stats[28]][3]
						+ armorData[stats[29]][3] + legData[stats[30]][3];
				encounterRate = 0;
				confirmChoice = false;
				break;
			case 256:
			case 264:
				encounterRate = 0;
				confirmChoice = false;
				break;
			}
			break;
		}
		}
		// The key is cleared so one press acts once. serviceRepaints paints before returning, and
		// isShopOpen lets drawMainPanel draw from then on.
		keyAction = 0;
		repaint();
		serviceRepaints();
		isShopOpen = true;
	}
	
// 绘制物品清单数量
	void drawEntryList(Graphics g, int listX, int listY) {
		int l = listX, m = listY, n = 125, i1 = 70;
		int j1 = l + 5, k1 = m + 6, l1 = n - 4, i2 = i1 - 4, j2 = k1, k2 = 15, l2 = 0, i3 = j1
				+ l1 - 15, j3 = k1, k3 = 0;
		if (currentList.length > 0) {
			// Slider offset scales the selection to the track, e.g. entry 4 of 8 with i2 = 66
			// gives 4 * 64 / 8 = 32.
			k3 = (battleCount * (i2 - 2)) / currentList.length;
		}
		// The clip hides rows scrolled outside the list; 15-pixel rows in a 66-pixel area show
		// four.
		g.setClip(j1 - 2, k1, l1, i2);
		for (int j = 0; j < currentList.length; j++) {
			if (j == battleCount) {
				g.setColor(0xaaaaaa);
				g.fillRect(j1 - 2, j2 + (-eventIndex) * k2 - 2, n - 25, k2);
				g.setColor(0xff0000);
			} else {
				g.setColor(0xffffff);
			}
			g.drawString(currentNames[currentList[j][0]], j1, j2 + (-eventIndex) * k2, 20);
			// Anchor 24 is TOP | RIGHT, so counts line up on their right edge.
			g.drawString((new StringBuffer()).append("X ").append(currentList[j][1]).toString(),
					j1 + l1 - 30, j2 + (-eventIndex) * k2, 24);
			j2 += k2;
		}

		g.setClip(0, 0, 128, 128);
		// draw scroll bar
		g.setColor(0xaaaaaa);
		g.fillRect(i3 - 3, j3 - 3, 11, i2);
		// draw slider
		g.setColor(0x990000);
		g.fillRect(i3, j3 + k3, 5, 5);
	}
	
	//物品列表描述
	void drawEntryDescription(Graphics g, int i, int j) {
		g.setColor(0xffffff);
		g.drawString(currentDescriptions[currentList[battleCount][0]], i + 2, j + 5, 20);
	}
	
	//详细
	void drawItemDetail(Graphics g, int i, int j) {
		int k = 100;
		int l = 40;
		drawPanel(g, i, j, k, l);
		drawPanel(g, i, j + l, k, 20);
		g.setColor(0);
		int pad = 5;
		int top = 3;
		switch (category) {
		case 0: // 物品
			g.drawString((new StringBuffer()).append(actionLabels[0])
					.append(itemNames[itemIndex]).toString(), i + k / 2, j + top, 17);
			drawStatusBars(g, i + 2, j + l + 2);
			break;

		case 1: // 武器
			g.drawString((new StringBuffer()).append(actionLabels[1])
					.append(weaponNames[itemIndex]).toString(), i + k / 2, j + top, 17);
			g.drawString(
					(new StringBuffer()).append("当前：").append(
							weaponNames[stats[27]]).toString(), i + 2, j
							+ l + 2, 20);
			break;

		case 2: // 头盔
			g.drawString((new StringBuffer()).append(actionLabels[1])
					.append(helmetNames[itemIndex]).toString(), i + k / 2, j + top, 17);
			g.drawString(
					(new StringBuffer()).append("当前：").append(
							helmetNames[stats[28]]).toString(), i + 2, j
							+ l + 2, 20);
			break;

		case 3: // 盔甲
			g.drawString((new StringBuffer()).append(actionLabels[1])
					.append(armorNames[itemIndex]).toString(), i + k / 2, j + top, 17);
			g.drawString(
					(new StringBuffer()).append("当前：").append(
							armorNames[stats[29]]).toString(), i + 2, j
							+ l + 2, 20);
			break;

		case 4: // 护腿
			g.drawString((new StringBuffer()).append(actionLabels[1])
					.append(legNames[itemIndex]).toString(), i + k / 2, j + top, 17);
			g.drawString(
					(new StringBuffer()).append("当前：").append(
							legNames[stats[30]]).toString(), i + 2, j + l + 2, 20);
			break;
		}
		i += 30;
		j += 20;
		if (confirmChoice) {
			g.setColor(16711680);
			g.drawString(yesNoLabels[0], i, j, 20);
			g.setColor(0);
			g.drawString(yesNoLabels[1], i + 20, j, 20);
		} else {
			g.setColor(0);
			g.drawString(yesNoLabels[0], i, j, 20);
			g.setColor(16711680);
			g.drawString(yesNoLabels[1], i + 20, j, 20);
		}
	}

	//左右下上四个箭头
	void drawArrow(Graphics g, int i, int j, int k, int l) {
		g.setColor(0xff0000);
		switch (l) {
		case 2: // 向下
			int ai[] = { i, j, i - k / 2, j - (k * 4) / 5, i + k / 2,
					j - (k * 4) / 5 };
			g.drawLine(ai[0], ai[1], ai[2], ai[3]);
			g.drawLine(ai[0], ai[1], ai[4], ai[5]);
			g.drawLine(ai[2], ai[3], ai[4], ai[5]);
			break;

		case 4: // 向左
			int ai1[] = { i, j, i + (k * 4) / 5, j - k / 2, i + (k * 4) / 5,
					j + k / 2 };
			g.setColor(0xff0000);
			g.drawLine(ai1[0], ai1[1], ai1[2], ai1[3]);
			g.drawLine(ai1[0], ai1[1], ai1[4], ai1[5]);
			g.drawLine(ai1[2], ai1[3], ai1[4], ai1[5]);
			break;

		case 6: // 向右
			int ai2[] = { i, j, i - (k * 4) / 5, j - k / 2, i - (k * 4) / 5,
					j + k / 2 };
			g.drawLine(ai2[0], ai2[1], ai2[2], ai2[3]);
			g.drawLine(ai2[0], ai2[1], ai2[4], ai2[5]);
			g.drawLine(ai2[2], ai2[3], ai2[4], ai2[5]);
			break;

		case 8: // 向上
			int ai3[] = { i, j, i - k / 2, j + (k * 4) / 5, i + k / 2,
					j + (k * 4) / 5 };
			g.drawLine(ai3[0], ai3[1], ai3[2], ai3[3]);
			g.drawLine(ai3[0], ai3[1], ai3[4], ai3[5]);
			g.drawLine(ai3[2], ai3[3], ai3[4], ai3[5]);
			break;

		default:
			break;
		}
	}

	//绘制主面板
	void drawMainPanel(Graphics g) {
		if (isShopOpen && encounterRate != 0) {
			int i = 0;
			int j = 5;
			int k = 123;
			int l = 123;
			drawBorder(g);
			int titleX = 64;
			int titleY = 5;
			j = titleY + 16; //21
			int i1 = 96;
			k = 5;
			l = j + 2; //21+2
			int j1 = k; //5
			int k1 = i1 + 2; //96 + 2
			GameUtil.drawOutlinedText(g, categoryNames[category], titleX,
					titleY, 0xff0000, 0xeeffee, 1);
			// Math.abs keeps the wobble at 0 to 3 pixels even if animTick2 goes negative.
			drawArrow(g, -40 + titleX - Math.abs(animTick2 % 4),
					titleY + 6, 10, 4);
			drawArrow(g, 40 + titleX + Math.abs(animTick2 % 4),
					titleY + 6, 10, 6);
			g.setColor(56, 254, 250);
			g.drawLine(0, j, 128, j);
			g.setColor(56, 254, 250);
			g.drawLine(0, i1, 128, i1);
			if (currentCounts != null && currentCount > 0) {
				drawEntryList(g, k, l);
				drawEntryDescription(g, j1, k1);
				if (encounterRate == 3) {
					drawItemDetail(g, 10, 40);
				}
			}
		}
	}

	//绘制人物状态
	void drawStatus(Graphics g) {
		int l = 13;
		// Threshold shown after stats[34]: for stats[22] = 2 it is 4 * 240 + 2 * 160 = 1280.
		int i1 = stats[22] * stats[22] * 240 + stats[22] * 160;
		g.setClip(0, 0, 128, 128);
		drawBorder(g);
		int i = 5;
		int j = 5;
		int j1 = 15;
		int k1 = 20;
		g.setColor(252, 254, 4);
		g.drawRect(i - 1, j - 1, j1 + 1, k1 + 1);
		g.drawImage(cursorImage, i, j, 20);
		int nameX = i + cursorImage.getWidth() + 10;
		int nameY = j + 5;
		g.setColor(0xffffff);
		g.drawString(labels2[0], nameX, nameY, 20);
		i = 5;
		j = j + cursorImage.getHeight() + 5;
		g.drawString(
				(new StringBuffer()).append(labels2[1]).append(stats[18]).append("/")
						.append(stats[16]).toString(), i, j, 20);
		j += l;
		g.drawString(
				(new StringBuffer()).append(labels2[2]).append(stats[17]).append("/")
						.append(stats[19]).toString(), i, j, 20);
		g.drawString((new StringBuffer()).append(labels2[3]).append(stats[22]).toString(),
				nameX + 50, nameY, 20);
		j += l;
		g.drawString(
				(new StringBuffer()).append(labels2[4]).append(stats[34]).append("/")
						.append(i1).toString(), i, j, 20);
		j += l;
		g.setColor(56, 254, 250);
		g.drawLine(0, j, 128, j);
		j += 5;
		i += 10;
		g.setColor(0xffffff);
		// fadeTimer picks one of three pages; arrows appear only toward pages that exist.
		if (fadeTimer == 0) {
			int k2 = stats[23] + stats[23 + 12];
			int i3 = stats[24] + stats[24 + 12];
			int i4 = stats[25] + stats[25 + 12];
			int l2 = stats[26] + stats[26 + 12];
			g.drawString(
					(new StringBuffer()).append(labels2[5]).append(k2).toString(),
					i, j, 20);
			g.drawString(
					(new StringBuffer()).append(labels2[6]).append(i3).toString(),
					i + 50, j, 20);
			j += l;
			g.drawString(
					(new StringBuffer()).append(labels2[7]).append(i4).toString(),
					i, j, 20);
			g.drawString(
					(new StringBuffer()).append(labels2[8]).append(l2).toString(),
					i + 50, j, 20);
			j += l;
			g.drawString(
					(new StringBuffer()).append(labels2[9]).append(stats[20]).toString(),
					i, j, 20);
			g.drawString(
					(new StringBuffer()).append(labels2[10]).append(stats[21])
							.toString(), i + 50, j, 20);

			drawArrow(g, 128 - 5 + Math.abs(animTick2 % 4), 120, 10, 6);
		} else if (fadeTimer == 1) {
			g.drawString(
					(new StringBuffer()).append(labels2[11]).append(
							weaponNames[stats[27]]).toString(), i, j, 20);
			j += l;
			g.drawString(
					(new StringBuffer()).append(labels2[12]).append(
							helmetNames[stats[28]]).toString(), i, j, 20);
			j += l;
			g.drawString(
					(new StringBuffer()).append(labels2[13]).append(
							armorNames[stats[29]]).toString(), i, j, 20);
			j += l;
			g.drawString(
					(new StringBuffer()).append(labels2[14]).append(legNames[stats[30]])
							.toString(), i, j, 20);
			drawArrow(g, 0 + 5 - Math.abs(animTick2 % 4), 120, 10, 4);
			drawArrow(g, 128 - 5 + Math.abs(animTick2 % 4), 120, 10, 6);
		} else if (fadeTimer == 2) {
			g.drawString(
					(new StringBuffer()).append(labels2[15]).append(stats[33])
							.toString(), i, j, 20);
			drawArrow(g, 0 + 5 - Math.abs(animTick2 % 4), 120, 10, 4);
		}
	}

	//获得物品提示框，从底部升起
	void drawGainPopup(Graphics g) {
		// The counter rises even when nothing is shown, so the popup lasts eleven frames after
		// bonusTurns is set to 0. Its top moves from y 103 up to 93.
		if (bonusTurns++ > 10) {
			return;
		}
		int boxW = 80;
		int boxH = 32;
		int x = (128 - boxW) / 2;
		int y = 128 - bonusTurns - (boxH - 10) - 2;
		if (eventFound) {
			g.setColor(0x990000);
			g.fillRoundRect(x - 1, y - 1, boxW + 2, boxH + 2, 5, 5);
			g.setColor(0xffffff);
			g.fillRoundRect(x, y, boxW, boxH, 5, 5);
			g.setColor(0);
			g.drawString("获得 ", x + boxW / 2, y + 2, 17);
			g.setColor(0xff0000);
			g.drawString(lastMessage, x + boxW / 2, y + 18, 17);
		}
	}

	//加载资源
	void loadAssets() {
		try {
			// Both sheets must be loaded before drawScene renders the map into the offscreen
			// image. On an exception active stays false and drawMap draws nothing.
			if (!active) {
				buttonSheet = loadImage("/pic.bin", 8015L);
				iconImage = loadImage("/pic.bin", 11548L);
				mapImage = Image.createImage(128, 80);
				// The selected site and the day or night look are baked in here; later changes
				// show only after releaseAssets and another load.
				drawScene(mapImage.getGraphics());
				active = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//释放资源
	void releaseAssets() {
		buttonSheet = null;
		iconImage = null;
		mapImage = null;
		active = false;
		// Clearing the references lets the collector reclaim the images; active false forces a
		// reload.
		System.gc();
	}

	//绘制天空背景
	void drawBackground(Graphics g) {
		int i = 0, j = 0;
		int l = 128;
		int k = 128 / 16;
		if (equipSlot == 0) {
			g.setColor(196, 200, 255);
			g.fillRect(0, 0, 128, 128);
			g.setColor(0xffff00);
			g.fillArc(40, 15, 20, 20, 0, 360);
		} else {
			int x = 100, y = 10;
			g.setColor(0, 5, 55);
			g.fillRect(0, 0, 128, 128);
			g.setColor(0xffff00);
			g.fillArc(x, y, 20, 20, 0, 360);
			g.setColor(0, 5, 55);
			// The crescent is a sky-coloured disc drawn over the moon, offset 5 right and 5 up.
			g.fillArc(x + 5, y - 5, 20, 20, 0, 360);
		}
		
	}

	//绘制场景
	void drawScene(Graphics g) {
		int j = 0;
		if (equipSlot == 1) {
			g.setColor(0, 5, 55);
		} else {
			g.setColor(196, 200, 255);
		}
		g.fillRect(0, 0, 128, 128);

		for (int i = 0; i < tileCostTable.length; i++) {
			for (int k = 0; k < tileCostTable[i].length; k++) {
				// Tiles are 16 by 8 pixels; value 0 leaves the sky visible, and at night tile 1 is
				// replaced by tile 3.
				if (tileCostTable[i][k] == 0) {
					continue;
				}
				byte byte1 = tileCostTable[i][k];
				if (equipSlot == 1 && byte1 == 1) {
					drawTileImage(g, iconImage, k * 16, j + i * 8, 3);
				} else {
					drawTileImage(g, iconImage, k * 16, j + i * 8, byte1);
				}
			}
		}
		// Rows 6 to 9 (y 48 to 79) are always ground tiles.
		for (int k = 0; k < 8; k++) {
			for (int l = 0; l < 4; l++) {
				if (equipSlot == 1) {
					drawTileImage(g, iconImage, k * 16, j + 6 * 8 + l * 8, 3);
				} else {
					drawTileImage(g, iconImage, k * 16, j + 6 * 8 + l * 8, 1);
				}
			}
		}

		// 各地点的图片
		for (int i = 0; i < 6; i++) {
			// buttonSheet is a strip of 32-pixel cells; shifting it left by i * 32 under a 32 by
			// 28 clip shows cell i only.
			g.setClip(buttonPositions[i][0] - 10, buttonPositions[i][1] - 45, 32, 28);
			g.drawImage(buttonSheet, buttonPositions[i][0] - 10 - i * 32, buttonPositions[i][1] - 45,
					Graphics.LEFT | Graphics.TOP);
		}

		// 恢复裁剪区
		g.setClip(0, 0, 128, 128);
		// 书写地点名称
		g.setColor(0xffffff);
		for (int i = 0; i < 6; i++) {
			if (battleRound == i) {
				GameUtil.drawOutlinedText(g, citySites[i], buttonPositions[i][0], buttonPositions[i][1] - 45,
						0x990000/*深红*/, 16776960/*浅黄*/, 1);
			} else {
				GameUtil.drawOutlinedText(g, citySites[i], buttonPositions[i][0], buttonPositions[i][1] - 45,
						16776960/*浅黄*/, 0x990000/*深红 */, 1);
			}
		}

	}
	
	//地图页面
	void drawMap(Graphics g) {
		if (!active) return;
		drawBackground(g);
		g.setClip(0, 0, 128, 128);
		// The 80-pixel map fills the screen from y 48 down to 127.
		g.drawImage(mapImage, 0, 48, 0);
		byte siteX = buttonPositions[battleRound][0];
		byte siteY = buttonPositions[battleRound][1];
		sprites[28].drawAnimated(g, siteX, siteY, 0);
		drawStatusBars(g, 0, 0);
	}
	
	//菜单
	void drawMenu(Graphics g) {
		if (!dirty) {
			return;
		}
		g.drawImage(bgImage, 0, 0, 20);
		for (int i = 0; i < areaNames.length; i++) {
			if (mapIndex == i) { //选中 当前位置
				GameUtil.drawOutlinedText(g, areaNames[i], eventData[i][0], eventData[i][1],
						0xffffff/*白色*/, 39168/*浅绿*/, 1);
			} else {
				GameUtil.drawOutlinedText(g, areaNames[i], eventData[i][0], eventData[i][1],
						0x990000/*深红*/, 0xFFFF00/*浅黄*/, 1);
			}
		}
		sprites[28].drawAnimated(g, eventData[mapIndex][0] - 5, eventData[mapIndex][1] + 5, 0);
	}
}
