import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen canvas whose methods shown here paint and drive the shop screens and the dialogue
 * box; layouts assume a 128x128 screen.
 */
class GameCanvas extends FullCanvas
  implements Runnable
{
  boolean running = true;
  public static byte menuMode;
  public static int keyAction;
  public static short[][] tileTable;
  /**
   * stats[33] holds the gold the shop spends and pays out.
   */
  public static int[] stats;
  public static short[][] equipRows;
  public static String[] weaponNames;
  public String[] labels2;
  public static short[][] armorData2;
  public static String[] helmetNames;
  public static String[] helmetDescriptions;
  public static short[][] armorData;
  public static String[] armorNames;
  public static String[] armorDescriptions;
  public static short[][] itemData;
  public static String[] legNames;
  public static String[] legDescriptions;
  public short[][] itemPrices;
  public static String[] itemNames;
  public String[] helpLines;
  public static short[] itemCounts;
  public static short[] weaponCounts;
  public static short[] helmetCounts;
  public static short[] armorCounts;
  public static short[] legCounts;
  public int dialogMode;
  public int dialogStyle;
  public static int chapter;
  int dialogIndex;
  String[] dialogLines2;
  int cursorCol;
  boolean dirty = false;
  int cursor;
  int actionIndex;
  int subCursor;
  int damageDealt;
  int cameraX;
  int cameraY;
  int listSize;
  int heroFacing;
  int heroAnimFrame;
  int[][] sellList;
  byte[][][] currentScript;
  String[] battleTexts;
  short[] currentCounts;
  String[] currentNames;
  String[] currentDescriptions;
  int battleCount;
  int[][] currentList;
  int currentCount;
  int category;
  boolean active = false;
  boolean fading;
  Font currentFont;
  int frameCount;
  int dropCounter;
  String[] categoryNames = { " 休息 ", 
    "人物状态", 
    "物品装备", 
    "保存进度", 
    "回主菜单", 
    "返回村子" };

  String[] columnLabels = { "名称", "价格 ", "数量", "金:", "当前拥有 ", "X " };

  String[] shopActions = { "买入", "卖出", "离开" };

  /**
   * Index order must match the subCursor cases, which pick itemCounts, weaponCounts, helmetCounts,
   * armorCounts and legCounts in that order.
   */
  String[] categoryNames2 = { 
    "物品", 
    "武器", 
    "头盔", 
    "盔甲", 
    "护腿" };

  String[] labels = { "人物状态", 
    "物品装备", 
    "保存进度", 
    "返回村子", 
    "回主菜单" };

  void fadeOutScreen(Graphics paramGraphics) {
    drawBorder(paramGraphics);
    paramGraphics.setColor(16711680);
    paramGraphics.drawString("引子", 64, 20, 17 | 16);
    paramGraphics.setColor(16777215);
    // Lines are centred on x 64 (anchor HCENTER|TOP) and stacked 14 px apart from y 40.
    for (int i = 0; i < storyLines[dialogIndex].length; i++)
      paramGraphics.drawString(storyLines[dialogIndex][i], 64, 40 + i * 14, 17 | 16);
  }

  /**
   * Only dialogMode 1 draws anything.
   */
  void drawDialog(Graphics paramGraphics)
  {
    int j = 126;

    int k = 50;

    int i1 = 1;

    int i2 = 128 - k;

    int i3 = 1;

    int i4 = 128 - k * 2 - 5;

    int i5 = 108 / this.currentFont.getHeight();
    int i6 = this.currentFont.getHeight() + 1;
    switch (this.dialogMode)
    {
    case 1:
      String str = this.dialogLines2[this.cursorCol];
      int i8;
      // a leading "#n" selects the box style
      if (str.substring(0, 1).charAt(0) == '#') {
        // Only one digit after '#' is read, so styles run 0..9, and a non-digit there makes
        // parseInt throw. Every line must be non-empty, since substring(0, 1) throws on an empty
        // string. The style stays set for later lines until another '#' line changes it.
        this.dialogStyle = Integer.parseInt(str.substring(1, 2));
        // The two-character tag is replaced by two spaces.
        str = "  " + str.substring(2);
      }

      String[] arrayOfString = GameUtil.splitText(str, 10);

      // Style 0 puts the 126x50 box at y 78, flush with the bottom of the screen; other styles put
      // it at y 23. Rows start 5 px inside and sit 15 px apart, so three fit.
      if (this.dialogStyle == 0) {
        paramGraphics.setColor(10027008);
        paramGraphics.fillRect(i1 - 1, i2 - 1, j + 2, k + 2);
        paramGraphics.setColor(16777215);

        paramGraphics.fillRect(i1, i2, j, k);
        paramGraphics.setColor(0);

        for (i8 = 0; i8 < arrayOfString.length; i8++) {
          paramGraphics.drawString(arrayOfString[i8], i1 + 5, i2 + 5 + i8 * 15, 20);
        }
      }
      else {
        paramGraphics.setColor(10027008);
        paramGraphics.fillRect(i3 - 1, i4 - 1, j + 2, k + 2);
        paramGraphics.setColor(16777215);

        paramGraphics.fillRect(i3, i4, j, k);
        paramGraphics.setColor(0);

        for (i8 = 0; i8 < arrayOfString.length; i8++)
          paramGraphics.drawString(arrayOfString[i8], i3 + 5, i4 + 5 + i8 * 15, 20);
      }
      break;
    }
  }

  /**
   * Shop state machine on cursor: 0 intro text, 1 buy/sell/leave menu, 2 buy category, 3 sell
   * category, 4 buy list, 5 sell list, 6 closing text, after which any key sets menuMode 8. Keys
   * 256 and 264 step back a state, 1 and 2 move the selection back and forward with wrap-around,
   * and 16, 128 and 132 confirm.
   */
  void handleInput()
  {
    short[] arrayOfShort = null;

    switch (this.cursor) {
    case 0:
      if (keyAction != 0) {
        this.cursor = 1;
        this.actionIndex = 0;
      }

      break;
    case 1:
      switch (keyAction) {
      case 256:
      case 264:
        this.cursor = 6;
        break;
      case 1:
        if (this.actionIndex > 0)
          this.actionIndex -= 1;
        else {
          this.actionIndex = (this.shopActions.length - 1);
        }
        break;
      case 2:
        if (this.actionIndex < this.shopActions.length - 1)
          this.actionIndex += 1;
        else {
          this.actionIndex = 0;
        }
        break;
      case 16:
      case 128:
      case 132:
        switch (this.actionIndex) {
        case 0:
          this.cursor = 2;
          this.subCursor = 0;
          break;
        case 1:
          this.cursor = 3;
          this.subCursor = 0;
          break;
        case 2:
          this.cursor = 6;
          this.subCursor = 0;
        }

      }

      break;
    case 2:
      switch (keyAction) {
      case 256:
      case 264:
        this.cursor = 1;
        break;
      case 1:
        if (this.subCursor > 0)
          this.subCursor -= 1;
        else {
          this.subCursor = (this.categoryNames2.length - 1);
        }
        break;
      case 2:
        if (this.subCursor < this.categoryNames2.length - 1)
          this.subCursor += 1;
        else {
          this.subCursor = 0;
        }
        break;
      case 16:
      case 128:
      case 132:
        this.cursor = 4;
        // Element 0 of the chapter's stock row is the entry count and elements 1..n are indices
        // into the category tables, so {3, 0, 2, 5} offers entries 0, 2 and 5. While buying,
        // cameraX keeps that count and damageDealt the selected row.
        this.cameraX = this.currentScript[chapter][this.subCursor][0];
        this.damageDealt = 0;
        break;
      }
      break;
    case 3:
      switch (keyAction) {
      case 256:
      case 264:
        this.cursor = 1;
        break;
      case 1:
        if (this.subCursor > 0)
          this.subCursor -= 1;
        else {
          this.subCursor = (this.categoryNames2.length - 1);
        }
        break;
      case 2:
        if (this.subCursor < this.categoryNames2.length - 1)
          this.subCursor += 1;
        else {
          this.subCursor = 0;
        }
        break;
      case 16:
      case 128:
      case 132:
        switch (this.subCursor) {
        case 0:
          arrayOfShort = itemCounts;
          break;
        case 1:
          arrayOfShort = weaponCounts;
          break;
        case 2:
          arrayOfShort = helmetCounts;
          break;
        case 3:
          arrayOfShort = armorCounts;
          break;
        case 4:
          arrayOfShort = legCounts;
        }

        // Counting adds to listSize without resetting it, so listSize must be 0 on entry; leaving
        // the sell list clears it.
        for (int i1 = 0; i1 < arrayOfShort.length; i1++) {
          if (arrayOfShort[i1] != 0) this.listSize += 1;
        }
        // With nothing owned in the category the state stays at 3.
        if (this.listSize > 0)
        {
          // list of owned entries: {index, count}
          this.sellList = new int[this.listSize][2];
          int i1 = 0;
          for (int i2 = 0; i2 < arrayOfShort.length; i2++) {
            if (arrayOfShort[i2] != 0) {
              this.sellList[i1][0] = i2;
              this.sellList[i1][1] = arrayOfShort[i2];
              i1++;
            }
          }
          this.cursor = 5;
          this.cameraY = 0;
          this.heroAnimFrame = 0;
          this.heroFacing = 0;
        }

        break;
      }
      break;
    case 4:
      switch (keyAction) {
      case 256:
      case 264:
        this.cursor = 2;
        break;
      case 1:
        if (this.damageDealt > 0)
          this.damageDealt -= 1;
        else {
          this.damageDealt = (this.cameraX - 1);
        }
        break;
      case 2:
        if (this.damageDealt < this.cameraX - 1)
          this.damageDealt += 1;
        else {
          this.damageDealt = 0;
        }
        break;
      case 16:
      case 128:
      case 132:
        // buy one piece if under 99 owned and the gold in stats[33] suffices
        byte b = this.currentScript[chapter][this.subCursor][(1 + this.damageDealt)];
        // Each subCursor value pairs a count array with a table whose column 0 is the price: 0
        // itemCounts/itemPrices, 1 weaponCounts/equipRows, 2 helmetCounts/armorData2, 3
        // armorCounts/armorData, 4 legCounts/itemData. Selling and drawing use the same pairing.
        switch (this.subCursor) {
        case 0:
          if ((itemCounts[b] < 99) && (stats[33] >= this.itemPrices[b][0])) {
            itemCounts[b] = (short)(itemCounts[b] + 1); stats[33] -= this.itemPrices[b][0]; } break;
        case 1:
          if ((weaponCounts[b] < 99) && (stats[33] >= equipRows[b][0])) {
            weaponCounts[b] = (short)(weaponCounts[b] + 1); stats[33] -= equipRows[b][0]; } break;
        case 2:
          if ((helmetCounts[b] < 99) && (stats[33] >= armorData2[b][0])) {
            helmetCounts[b] = (short)(helmetCounts[b] + 1); stats[33] -= armorData2[b][0]; } break;
        case 3:
          if ((armorCounts[b] < 99) && (stats[33] >= armorData[b][0])) {
            armorCounts[b] = (short)(armorCounts[b] + 1); stats[33] -= armorData[b][0]; } break;
        case 4:
          if ((legCounts[b] < 99) && (stats[33] >= itemData[b][0])) {
            legCounts[b] = (short)(legCounts[b] + 1); stats[33] -= itemData[b][0];
          }

        }
        break;
      }
      break;
    case 5:
      switch (keyAction) {
      case 256:
      case 264:
        this.cursor = 3;
        this.heroFacing = 0;
        this.cameraY = 0;
        this.listSize = 0;
        break;
      case 1:
        // Moving back past the top window row scrolls the window back one row instead.
        if (this.cameraY > 0) {
          this.cameraY -= 1;

          if (this.heroFacing > 0)
            this.heroFacing -= 1;
          else
            this.heroAnimFrame -= 1; 
        }break;
      case 2:
        // The visible window holds four rows (64 px clip / 16 px rows). heroFacing is the
        // highlighted row inside it, 0..3, and heroAnimFrame is the first visible row. Moving past
        // the window edge scrolls instead: with six entries, five presses forward give cameraY 5,
        // heroFacing 3, heroAnimFrame 2.
        if (this.cameraY < this.listSize - 1) {
          this.cameraY += 1;

          if (this.heroFacing < 3)
            this.heroFacing += 1;
          else
            this.heroAnimFrame += 1; 
        }break;
      case 16:
      case 128:
      case 132:
        // sell one piece for half its price
        int i = this.sellList[this.cameraY][0];
        switch (this.subCursor) {
        case 0:
          if (itemCounts[i] > 0) {
            // A row whose count reaches 0 stays in sellList until the list is rebuilt; the count
            // check above stops it being sold again.
            itemCounts[i] = (short)(itemCounts[i] - 1); this.sellList[this.cameraY][1] -= 1;
            // Gold is added only while below 999999 and set to 999999 otherwise. Halving uses
            // integer division, so a price of 15 pays 7.
            if (stats[33] < 999999)
              stats[33] += this.itemPrices[i][0] / 2;
            else
              stats[33] = 999999;
          } break;
        case 1:
          if (weaponCounts[i] > 0) {
            weaponCounts[i] = (short)(weaponCounts[i] - 1); this.sellList[this.cameraY][1] -= 1;
            if (stats[33] < 999999)
              stats[33] += equipRows[i][0] / 2;
            else
              stats[33] = 999999; 
          }break;
        case 2:
          if (helmetCounts[i] > 0) {
            helmetCounts[i] = (short)(helmetCounts[i] - 1); this.sellList[this.cameraY][1] -= 1;
            if (stats[33] < 999999)
              stats[33] += armorData2[i][0] / 2;
            else
              stats[33] = 999999;
          } break;
        case 3:
          if (armorCounts[i] > 0) {
            armorCounts[i] = (short)(armorCounts[i] - 1); this.sellList[this.cameraY][1] -= 1;
            if (stats[33] < 999999)
              stats[33] += armorData[i][0] / 2;
            else
              stats[33] = 999999; 
          }break;
        case 4:
          if (legCounts[i] > 0) {
            legCounts[i] = (short)(legCounts[i] - 1); this.sellList[this.cameraY][1] -= 1;
            if (stats[33] < 999999)
              stats[33] += itemData[i][0] / 2;
            else
              stats[33] = 999999;
          }
          break;
        }
        break;
      }
      break;
    case 6:
      if (keyAction != 0) {
        menuMode = 8;
      }
    }
    // Clearing keyAction makes each press act only once; serviceRepaints waits until the new state
    // has been painted.
    keyAction = 0;
    repaint();
    serviceRepaints();
  }

  void drawShopHeader(Graphics paramGraphics) {
    drawBorder(paramGraphics);
    paramGraphics.setColor(16711680);
    GameUtil.drawOutlinedText(paramGraphics, "商店", 64, 6, 16776960, 10027008, 1);

    paramGraphics.setColor(56, 254, 250);
    paramGraphics.drawLine(0, 25, 128, 25);
  }

  void drawScreen(Graphics paramGraphics) {
    int i = 10;

    int k = 40;

    int i2 = 100;

    int i3 = 40;

    int i4 = 30;

    int i5 = 30;

    int i6 = 55;

    int i7 = 87;

    int i8 = i4;
    int i9 = i5;
    int i10 = 55;

    int i11 = 125;

    int i12 = 2;

    int i13 = 94;

    int i14 = 2;

    int i15 = 110;

    switch (this.cursor)
    {
    case 0:
    {
      drawPanel(paramGraphics, i, k, i2, i3);
      paramGraphics.setColor(0);
      String[] arrayOfString = GameUtil.splitText(this.battleTexts[0], 8);
      for (int i16 = 0; i16 < arrayOfString.length; i16++) {
        paramGraphics.drawString(arrayOfString[i16], i + 2, k + 4 + i16 * 16, 20);
      }
      break;
    }
    case 6:
    {
      drawMap(paramGraphics);
      drawPanel(paramGraphics, i, k, i2, i3);

      paramGraphics.setColor(0);

      String[] arrayOfString2 = GameUtil.splitText(this.battleTexts[1], 10);

      for (int i16 = 0; i16 < arrayOfString2.length; i16++) {
        paramGraphics.drawString(arrayOfString2[i16], i + 12, k + 12 + i16 * 16, 20);
      } break;
    }
    case 3:
      drawShopHeader(paramGraphics);
      for (int i16 = 0; i16 < this.categoryNames2.length; i16++)
        if (i16 == this.subCursor)
          drawLabel(paramGraphics, 49, i9 + 2 + i16 * 18, this.categoryNames2[i16], 16711680, 16777215);
        else
          drawLabel(paramGraphics, 50, i9 + 2 + 1 + i16 * 18, this.categoryNames2[i16], 0, 16777215);
      break;
    case 2:
      drawShopHeader(paramGraphics);
      for (int i16 = 0; i16 < this.categoryNames2.length; i16++)
        if (i16 == this.subCursor)
          drawLabel(paramGraphics, 49, i9 + 2 + i16 * 18, this.categoryNames2[i16], 16711680, 16777215);
        else
          drawLabel(paramGraphics, 50, i9 + 2 + 1 + i16 * 18, this.categoryNames2[i16], 0, 16777215);
      break;
    case 1:
      drawShopHeader(paramGraphics);
      for (int i16 = 0; i16 < this.shopActions.length; i16++)
        if (i16 == this.actionIndex)
          drawLabel(paramGraphics, 49, i5 + 13 + i16 * 20, this.shopActions[i16], 16711680, 16777215);
        else {
          drawLabel(paramGraphics, 50, i5 + 12 + 1 + i16 * 20, this.shopActions[i16], 0, 16777215);
        }
      break;
    case 4:
    {
      drawShopHeader(paramGraphics);
      int i16 = 5;

      int i17 = 30;

      int i18 = 80;

      int i19 = 45;

      paramGraphics.setColor(16711680);
      paramGraphics.drawString(this.columnLabels[0], i16, i17, 20);
      paramGraphics.drawString(this.columnLabels[1], i18, i17, 20);

      paramGraphics.setColor(16777215);
      for (int i20 = 0; i20 < this.cameraX; i20++) {
        byte s = this.currentScript[chapter][this.subCursor][(1 + i20)];
        if (this.damageDealt == i20) {
          paramGraphics.setColor(11184810);
          // The highlight bar sits behind the selected row; rows are 16 px apart from y 45.
          paramGraphics.fillRect(2, i19 - 2 + i20 * 16, 123, 16);
          paramGraphics.setColor(16711680);
        }
        else {
          paramGraphics.setColor(16777215);
        }
        switch (this.subCursor) {
        case 0:
          paramGraphics.drawString(itemNames[s], i16, i19 + i20 * 16, 20);
          paramGraphics.drawString("" + this.itemPrices[s][0], i18, i19 + i20 * 16, 20);

          break;
        case 1:
          paramGraphics.drawString(weaponNames[s], i16, i19 + i20 * 16, 20);
          paramGraphics.drawString("" + equipRows[s][0], i18, i19 + i20 * 16, 20);

          break;
        case 2:
          paramGraphics.drawString(helmetNames[s], i16, i19 + i20 * 16, 20);
          paramGraphics.drawString("" + armorData2[s][0], i18, i19 + i20 * 16, 20);

          break;
        case 3:
          paramGraphics.drawString(armorNames[s], i16, i19 + i20 * 16, 20);
          paramGraphics.drawString("" + armorData[s][0], i18, i19 + i20 * 16, 20);

          break;
        case 4:
          paramGraphics.drawString(legNames[s], i16, i19 + i20 * 16, 20);
          paramGraphics.drawString("" + itemData[s][0], i18, i19 + i20 * 16, 20);
        }

      }

      byte b = this.currentScript[chapter][this.subCursor][(1 + this.damageDealt)];

      paramGraphics.setColor(56, 254, 250);
      paramGraphics.drawLine(0, i13 - 2, 128, i13 - 2);
      paramGraphics.setColor(56, 254, 250);
      paramGraphics.drawLine(0, i15 - 2, 128, i15 - 2);
      paramGraphics.setColor(16777215);
      // Gold is drawn at y 94 and the description at y 110, each under a rule 2 px above.
      paramGraphics.drawString(this.columnLabels[3] + stats[33], i12 + 70, i13, 20);
      switch (this.subCursor) {
      case 0:
        paramGraphics.drawString(this.helpLines[b], i14, i15, 20);
        paramGraphics.drawString(this.columnLabels[4] + itemCounts[b], i12, i13, 20);

        break;
      case 1:
        paramGraphics.drawString(this.labels2[b], i14, i15, 20);
        paramGraphics.drawString(this.columnLabels[4] + weaponCounts[b], i12, i13, 20);

        break;
      case 2:
        paramGraphics.drawString(helmetDescriptions[b], i14, i15, 20);
        paramGraphics.drawString(this.columnLabels[4] + helmetCounts[b], i12, i13, 20);

        break;
      case 3:
        paramGraphics.drawString(armorDescriptions[b], i14, i15, 20);
        paramGraphics.drawString(this.columnLabels[4] + armorCounts[b], i12, i13, 20);

        break;
      case 4:
        paramGraphics.drawString(legDescriptions[b], i14, i15, 20);
        paramGraphics.drawString(this.columnLabels[4] + legCounts[b], i12, i13, 20);

        break;
      }

      break;
    }
    case 5:
    {
      drawShopHeader(paramGraphics);

      paramGraphics.setColor(56, 254, 250);
      paramGraphics.drawLine(0, 108, 128, 108);

      int i16 = 16;

      int i17 = 2;

      int i18 = 43;

      int i19 = 124;

      int i20 = 64;

      int i21 = 0;

      int i22 = i17 + i12 + 3;
      // scrolling list of owned entries
      paramGraphics.setClip(i17, i18, i19, i20);
      // Everything drawn until the clip is reset is limited to the 124x64 list area.
      for (int i23 = 0; i23 < this.listSize; i23++) {
        if (i23 == this.cameraY) {
          paramGraphics.setColor(11184810);
          paramGraphics.fillRect(i17 + 2, i18 - this.heroAnimFrame * i16 + i21, 120, i16);
          paramGraphics.setColor(16711680);
        }
        else {
          paramGraphics.setColor(16777215);
        }
        int i24 = this.sellList[i23][0];
        // Rows are placed from the clip top and shifted up 16 px per scrolled row; rows outside
        // the 64 px clip are cut off.
        int i25 = 2 + i18 - this.heroAnimFrame * i16 + i21;
        switch (this.subCursor) {
        case 0:
          paramGraphics.drawString(itemNames[i24], i22, i25, 20);
          paramGraphics.drawString(this.columnLabels[5] + this.sellList[i23][1], i22 + 80, i25, 20);

          break;
        case 1:
          paramGraphics.drawString(weaponNames[i24], i22, i25, 20);
          paramGraphics.drawString(this.columnLabels[5] + this.sellList[i23][1], i22 + 80, i25, 20);

          break;
        case 2:
          paramGraphics.drawString(helmetNames[i24], i22, i25, 20);
          paramGraphics.drawString(this.columnLabels[5] + this.sellList[i23][1], i22 + 80, i25, 20);

          break;
        case 3:
          paramGraphics.drawString(armorNames[i24], i22, i25, 20);
          paramGraphics.drawString(this.columnLabels[5] + this.sellList[i23][1], i22 + 80, i25, 20);

          break;
        case 4:
          paramGraphics.drawString(legNames[i24], i22, i25, 20);
          paramGraphics.drawString(this.columnLabels[5] + this.sellList[i23][1], i22 + 80, i25, 20);
        }

        i21 += i16;
      }

      // scroll bar
      int i23 = i17 + i19 - 10;
      int i24 = i18 + 2;
      int i25 = 0;

      if (this.sellList.length > 0) {
        // The knob spreads the selection over 62 px: cameraY 3 of 6 entries gives 3 * 62 / 6 = 31.
        i25 = this.cameraY * (i20 - 2) / this.sellList.length;
      }
      paramGraphics.setColor(11184810);
      paramGraphics.fillRect(i23 - 3, i24 - 3, 11, i20);
      paramGraphics.setColor(10027008);
      paramGraphics.fillRect(i23, i24 + i25, 5, 5);

      // The full screen clip is restored so the column labels and gold line below are not cut off.
      paramGraphics.setClip(0, 0, 128, 128);

      paramGraphics.setColor(16711680);
      paramGraphics.drawString(this.columnLabels[0], i22, 30, 20);
      paramGraphics.drawString(this.columnLabels[2], i22 + 80, 30, 20);
      int i26 = this.sellList[this.cameraY][0];

      paramGraphics.setColor(16777215);
      paramGraphics.drawString(this.columnLabels[3] + stats[33], i12, i13 + 20, 20);
      break;
    }
    }
  }

  /**
   * Rebuilds currentList as {index, count} pairs for the owned entries of category 0..4. Any other
   * category leaves currentCounts null and the loop below throws.
   */
  void refreshList()
  {
    this.currentCounts = null;
    this.currentNames = null;
    this.currentDescriptions = null;
    this.currentCount = 0;
    switch (this.category) {
    case 0:
      this.currentCounts = itemCounts;
      this.currentNames = itemNames;
      this.currentDescriptions = this.helpLines;

      break;
    case 1:
      this.currentCounts = weaponCounts;
      this.currentNames = weaponNames;
      this.currentDescriptions = this.labels2;

      break;
    case 2:
      this.currentCounts = helmetCounts;
      this.currentNames = helmetNames;
      this.currentDescriptions = helmetDescriptions;

      break;
    case 3:
      this.currentCounts = armorCounts;
      this.currentNames = armorNames;
      this.currentDescriptions = armorDescriptions;

      break;
    case 4:
      this.currentCounts = legCounts;
      this.currentNames = legNames;
      this.currentDescriptions = legDescriptions;

      break;
    }

    for (int i = 0; i < this.currentCounts.length; i++) {
      if (this.currentCounts[i] != 0) {
        this.currentCount += 1;
      }

    }

    // With nothing owned this returns before currentList is rebuilt, so currentList still holds
    // the previous rows; check currentCount before using it.
    if (this.currentCount == 0) {
      return;
    }
    this.currentList = ((int[][])null);
    this.currentList = new int[this.currentCount][2];

    int j = 0;

    for (int i = 0; i < this.currentCounts.length; i++) {
      if (this.currentCounts[i] != 0) {
        this.currentList[j][0] = i;
        this.currentList[j][1] = this.currentCounts[i];
        j++;
      }

    }

    // Keeps battleCount at most the last row index once entries drop out.
    if (this.battleCount > this.currentList.length - 1)
      this.battleCount = (this.currentList.length - 1);
  }
}
