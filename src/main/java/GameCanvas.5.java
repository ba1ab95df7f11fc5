import com.nokia.mid.ui.FullCanvas;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends FullCanvas implements Runnable {
  int frameCounter;
  boolean running = true;
  public static byte gameState;
  public static byte menuMode;
  public static int keyAction;
  public Font smallFont;
  public Font font;
  public static SpriteAnimation[] sprites;
  public static short[][] tileTable;
  public byte[][] collisionData;
  public int tileWidth;
  public static int frameTick;
  public static int keyState;
  public static int greenMask = 65280;
  public static int[] stats;
  public static int mapCursorX;
  public String[] dialogScripts;
  public static short[][] armorData;
  public static short[] itemCounts;
  public static short[] weaponCounts;
  public int dialogMode;
  public static int defaultX = 40;
  public static int defaultY = 20;
  public static int mapIndex2;
  public static int chapter;
  public static String mapPath;
  public String playerName;
  public Image[] images;
  public byte[][] villageSpots;
  public static int unlockedChapter;
  public String[] areaNames = {"\u9ec4\u5e1d\u90e8\u843d", "\u5180\u5dde\u4e4b\u91ce", "\u9041\u7532\u5947\u9635",
      "\u6606\u4ed1\u96ea\u5c71", "\u6d41\u6ce2\u5c71\u6d1e"};
  public byte[][][] battleTableA;
  public byte[][][] battleData;
  public boolean canResume;
  public static int deathTimer;
  public static boolean cheatMode;
  public static boolean dataLoaded;
  public int chapterStage;
  public int[] hpBars;
  String dialogText;
  String[] dialogLines2;
  int cursorCol;
  byte nextScene;
  int fadeTimer;
  int battleRound;
  boolean dirty = false;
  // spawn tile per chapter: {x, y}
  byte[][] encounterTable = {{3, 4}, {3, 4}, {2, 27}, {3, 4}};
  int mapIndex;
  int animFrame;
  int cursorMax = 5;
  int blinkTimer;
  int cursorLimit;
  int restState;
  boolean busyFlag;
  int cursor;
  int maxMapIndex;
  byte[][][] currentScript;
  String[] battleTexts;
  int battleCount;
  int eventIndex;
  int eventTimer;
  int dropCounter;
  boolean fading = false;
  long frameCount2;
  int animTick2;
  boolean paused;
  Font currentFont;
  int menuCursor;
  int menuIndex;
  Image background;
  Image backgroundImage;
  Image bgImage;
  int flashTimer;
  int animTick;
  int listCursor;
  int equipSlot;
  String[] mainMenu = {" \u4f11\u606f ", "\u4eba\u7269\u72b6\u6001", "\u7269\u54c1\u88c5\u5907", "\u4fdd\u5b58\u8fdb\u5ea6",
      "\u56de\u4e3b\u83dc\u5355", "\u8fd4\u56de\u6751\u5b50"};
  String[] dialogLines = {"\u4f60\u597d\u554a\uff0c\u8f69\u8f95\uff0c\u4eca\u5929\u60f3\u4e70\u70b9\u513f\u4ec0\u4e48\uff1f",
      "\u518d\u89c1\uff01"};
  String[] endLines = {"\u554a...\uff0c\u88ab\u4f60\u53d1\u73b0\u4e86\u3002", "......"};
  String[] menuOptions = {" \u65b0\u7684\u6e38\u620f ", " \u8bfb\u53d6\u8fdb\u5ea6 ", " \u5e2e\u52a9\u5173\u4e8e ",
      "  \u9000\u51fa  "};
  String[] labels = {"\u4eba\u7269\u72b6\u6001", "\u7269\u54c1\u88c5\u5907", "\u4fdd\u5b58\u8fdb\u5ea6",
      "\u8fd4\u56de\u6751\u5b50", "\u56de\u4e3b\u83dc\u5355"};
  String[] itemActions = {"\u4f7f\u7528", "\u4e22\u5f03", "\u8fd4\u56de"};

  void continueGame() {
    saveGame();
    // After saving, play resumes at the rest menu (12) in the village, or at the field menu (1)
    // elsewhere.
    if (canResume)
      menuMode = 12;
    else
      menuMode = 1;
    // serviceRepaints blocks until the paint is done, so the screen is current before the next
    // tick.
    repaint();
    serviceRepaints();
  }

  void drawSaving(Graphics graphics) {
    graphics.setColor(0);
    graphics.fillRect(0, 0, 128, 128);
    graphics.setColor(16777215);
    // Anchor 17 is TOP | HCENTER, centering the text on x 64.
    graphics.drawString("\u4FDD\u5B58\u4E2D......", 64, 64, 17);
  }

  void drawMessage(Graphics graphics) {
    drawBorder(graphics);

    // The first page shows only the down arrow, middle pages show both, and the last shows only
    // the up arrow. listCursor must stay within helpPages.
    if (listCursor == 0)
      drawArrow(graphics, 120, 120 + Math.abs(animTick2 % 4), 8, 2);
    else if (listCursor > 0 && listCursor < helpPages.length - 1) {
      drawArrow(graphics, 120, 5 - Math.abs(animTick2 % 4), 8, 8);
      drawArrow(graphics, 120, 120 + Math.abs(animTick2 % 4), 8, 2);
    }
    else {
      drawArrow(graphics, 120, 5 - Math.abs(animTick2 % 4), 8, 8);
    }

    // Row 0 is the page title in red, and rows are 16 pixels apart.
    for (int i = 0; i < helpPages[listCursor].length; i++) {
      if (i == 0) {
        graphics.setColor(16711680);
        graphics.drawString(helpPages[listCursor][i], 64, 10 + i * 16, 17);
      }
      else {
        graphics.setColor(16777215);
        graphics.drawString(helpPages[listCursor][i], 64, 10 + i * 16, 17);
      }
    }
  }

  void handleMenuKeys() {
      if (keyAction != 0) {
          switch (keyAction) {
          case 1:
              // Moves clamp at the first and last label with no wraparound, unlike the village and
              // rest menus.
              menuIndex = menuIndex == 0 ? 0 : menuIndex - 1;
              break;
          case 2:
              menuIndex = menuIndex == labels.length - 1 ? menuIndex : menuIndex + 1;
              break;

          case 16:
          case 128:
          case 132:
              switch (menuIndex) {
              case 0:
                  // nextScene 1 makes the opened screen come back to this menu on cancel.
                  this.nextScene = 1;
                  menuMode = 5;
                  break;
              case 1:
                  this.nextScene = 1;
                  menuMode = 4;
                  break;
              case 2:
                  menuMode = 7;
                  break;
              case 3:
                  menuMode = 8;
                  menuIndex = 0;
                  break;
              case 4:
                  gameState = 1;
                  menuIndex = 0;
                  break;
              }
              break;
          case 256:
          case 264:
              menuIndex = 0;
              menuMode = 0;
              break;
          }
          keyAction = 0;
      }
      repaint();
      serviceRepaints();
  }

  // Breaks text at '|' or after lineLength characters; a trailing piece without '|' is dropped.
  String[] splitLines(String s, int lineLength, char separator) {
      int len = s.length();
      int lineCount = 0;
      String temp = "";
      char[] data = null;
      data = s.toCharArray();
      int i = 0;
      int tempLen = 0;
      // This first pass only counts lines to size the result. It must apply exactly the same break
      // rules as the fill loop below, or result is indexed past its end or keeps null slots.
      while (i < len) {
        if (data[i] != '|' && tempLen < lineLength) {
          temp += data[i];
          tempLen++;
          i++;
        }
        else {
          tempLen = 0;
          lineCount++;
          temp = "";
          if (data[i] == '|')
            i++;
          else {
            // A line cut at lineLength keeps the character that hit the limit as the first of the
            // next line. For example, "abcdef|" with lineLength 3 gives "abc", "def". An empty
            // string yields a zero-length array.
            temp += data[i];
            tempLen++;
            i++;
          }
        }
      }

      String[] result = new String[lineCount];
      tempLen = 0;
      temp = "";
      int currentLine = 0;
      i = 0;
      while (i < len) {
        if (data[i] != '|' && tempLen < lineLength) {
          temp += data[i];
          tempLen++;
          i++;
        }
        else {
          tempLen = 0;
          result[currentLine] = temp;
          currentLine++;
          temp = "";
          if (data[i] == '|')
            i++;
          else {
            temp += data[i];
            tempLen++;
            i++;
          }
        }
      }

      return result;
    }

  void advanceDialogue() {
      switch (dialogMode) {
      case 0:
          this.dialogMode = 1;
          this.dialogLines2 = splitLines(this.dialogText, 30,  '|');
          break;
      case 1:
          switch (keyAction) {
          case 16:
          case 128:
          case 320:
              if (cursorCol < dialogLines2.length - 1) {
                  cursorCol++;
              } else {
                  cursorCol = 0;
                  dialogMode = 2;
              }
              break;
          case 256:
              cursorCol = 0;
              dialogMode = 2;
              break;
          }
            keyAction = 0;
            repaint();
            serviceRepaints();
        break;
      case 2:
        menuMode = 8;
        dialogMode = 0;
        break;
      }

    }

  void adjustOption() {
    int maxIndex = 2;
    switch (keyAction) {
    case 4:
      if (fadeTimer > 0) {
        fadeTimer--;
      } else
        fadeTimer = 0;
      break;
    case 8:
      // The left and right keys keep fadeTimer within 0 to maxIndex (2).
      if (fadeTimer < maxIndex)
        fadeTimer++;
      else {
        fadeTimer = maxIndex;
      }
      break;
    case 256:
    case 264:
      // Cancel returns to whatever mode the caller stored in nextScene, 1 or 12.
      menuMode = nextScene;
      break;

    }
    keyAction = 0;
    repaint();
    serviceRepaints();
  }

  void enterMap() {
    // The old picture and assets are released before the map loads so they are not held together.
    // The camera is placed only once map data exists.
    releasePicture();
    releaseAssets();
    loadMapData();
    updateCamera();
    menuMode = 0;
  }

  void returnToTitle() {
    // Frees every asset before switching to the quit-confirm state (9).
    releaseAllAssets();
    gameState = 9;
  }

  // Dispatches the in-game screen selected by menuMode.
  void updatePlay() {
    switch (menuMode) {
      case 0:
        updateWorld();
        break;
      case 1:
        handleMenuKeys();
        break;
      case 2:
        advanceDialogue();
        break;
      case 3:
        updateShop();
        break;
      case 4:
        updateItems();
        break;
      case 5:
        adjustOption();
        break;
      case 6:
        enterMap();
        break;
      case 7:
        continueGame();
        break;
      case 8:
        handleVillageMenu();
        break;
      case 9:
        handleMapSelect();
        break;
      case 10:
        updateEnding();
        break;
      case 11:
        handleChapterComplete();
        break;
      case 12:
        handleRest();
        break;
    }
  }

  void continueSavedGame() {
    // A failed load falls back to the main menu. Otherwise the saved canResume picks either the
    // village menu or the field with the camera placed.
    if (!loadGame()) {
      gameState = 1;
      return;
    }
    if (canResume) {
      gameState = 8;
      menuMode = 8;
    }
    else {
      updateCamera();
      gameState = 8;
      menuMode = 0;
    }
  }

  // Advances the frame counters and runs the handler of the current game state.
  void tick() {
    frameCount2 += 1L;
    // animTick2 cycles through 0 to 11. drawMessage takes it modulo 4 to bob the page arrows by 0
    // to 3 pixels.
    if (animTick2++ > 10) {
      animTick2 = 0;
    }
    switch (gameState) {
      case 0:
        updateSplash();
        break;
      case 1:
        updateMainMenu();
        break;
      case 2:
        updateHelp();
        break;
      case 4:
        loadResources();
        break;
      case 5:
        loadLevel();
        break;
      case 7:
        updateCutscene();
        break;
      case 8:
        updatePlay();
        break;
      case 9:
        updateQuitConfirm();
        break;
      case 10:
        continueSavedGame();
        break;
      case 11:
        returnToTitle();
        break;
    }
  }

  void handleVillageMenu() {

    if (cheatMode) {
      stats[33] = 999999;
    }
    // Assets are unloaded and reloaded on every tick of the village menu. canResume marks the
    // village, so saving and continuing come back here.
    unloadAll();
    Random random = new Random();
    int[] numbers =  new int[3];
    loadAssets();
    canResume = true;

    switch (keyAction) {
      // Up and left both step back, and down and right both step forward, wrapping around
      // villageSpots.
      case 1:
        if (battleRound > 0) {
          battleRound--;
        } else
          battleRound = villageSpots.length - 1;
        break;
      case 2:
        if (battleRound < villageSpots.length - 1) {
          battleRound++;
        } else
          battleRound = 0;
        break;
      case 4:
        if (battleRound > 0) {
          battleRound--;
        } else
          battleRound = villageSpots.length - 1;
        break;
      case 8:
        if (battleRound < villageSpots.length - 1) {
          battleRound++;
        } else
          battleRound = 0;
        break;

      case 16:
      case 128:
      case 132:
        switch (battleRound) {
          case 0:
            this.dialogText = storyScripts[unlockedChapter];
            menuMode = 2;
            break;

          case 1:
            menuMode = 3;
            this.cursor = 0;
            currentScript = battleTableA;
            this.battleTexts = this.dialogLines;
            releaseAssets();
            break;

          case 2:
            this.dialogText = "#0\u516C\u5B59\u8F69\u8F95\uFF1A\u6709\u4EBA\u5728\u5BB6\u5417\uFF1F|#5......|#0\u516C\u5B59\u8F69\u8F95\uFF1A*_*\uFF0C\u597D\u50CF\u6CA1\u6709\u4EBA......|";
            menuMode = 2;
            break;

          case 3:
            this.dialogText = "#0\u516C\u5B59\u8F69\u8F95\uFF1A\u6709\u4EBA\u5728\u5BB6\u5417\uFF1F|#5......|#0\u516C\u5B59\u8F69\u8F95\uFF1A#_#\uFF0C\u597D\u50CF\u6CA1\u6709\u4EBA......|";
            menuMode = 2;
            break;

          case 4:
            menuMode = 12;
            restState = 255;
            break;

          case 5:
            menuMode = 9;
            // Leaving for the map screen clears canResume, so a save made in the field resumes
            // there.
            this.canResume = false;
            releaseAssets();
            System.out.println("free_VillageRes");
            break;
        }
        break;
    }
    // At spot 2, key code 288 while equipSlot is 1 opens the shop with battleData and endLines in
    // place of the usual tables. equipSlot is 1 after entering a map and is cleared by resting.
    if (battleRound == 2 && this.equipSlot == 1 && keyAction == 288) {
      menuMode = 3;
      cursor = 0;
      currentScript = battleData;
      battleTexts = this.endLines;
    }

    // Dice game: three equal dice pay out 10000 per pip.
    if (battleRound == 3 && this.equipSlot == 1 && keyAction == 320) {
      // Each die is 1 to 6, since Math.abs of the remainder gives 0 to 5.
      numbers[0] = Math.abs(random.nextInt() % 6) + 1;
      numbers[1] = Math.abs(random.nextInt() % 6) + 1;
      numbers[2] = Math.abs(random.nextInt() % 6) + 1;
      String weapon = numbers[0] + "." + numbers[1] + "." + numbers[2];
      if (numbers[0] == numbers[1] && numbers[0] == numbers[2] && numbers[1] == numbers[2]) {
        // For example, three 4s add 40000, and the total is capped at 999999.
        stats[33] += numbers[0] * 10000;
        if (stats[33] > 999999) {
          stats[33] = 999999;
        }
      }
      // The roll is shown as "a.b.c" whether or not it pays.
      dialogText = "#5 " + weapon + " |" + "#0\u516C\u5B59\u8F69\u8F95\uFF1A\u8FD9\u662F\u4EC0\u5417\uFF1F|";
      menuMode = 2;
    }

    sprites[28].looping = true;
    sprites[28].play();
    keyAction = 0;
    repaint();
    serviceRepaints();
  }

  void loadPicture() {
    try {
      bgImage = null;
      bgImage = loadImageAt("/pic.bin", 13219L);
      dirty = true;
    }
    catch (Exception e1) {
      e1.printStackTrace();
    }
  }

  void releasePicture() {
    bgImage = null;
    dirty = false;
    // Requests collection at once so the image memory can serve the next load.
    System.gc();
  }

  void handleMapSelect() {
    // Runs on every tick while this screen is up, so the picture is reloaded each time.
    loadPicture();
    // Entries run 0 to totalMaps inclusive, with wraparound, and 0 goes back to the village.
    int totalMaps = unlockedChapter;
    if (cheatMode) {
      totalMaps = 4;
    }
    switch (keyAction) {
      case 1:
        if (mapIndex > 0) {
          mapIndex--;
        } else
          mapIndex = totalMaps;
        break;
      case 2:
        if (mapIndex < totalMaps) {
          mapIndex++;
        } else
          mapIndex = 0;
        break;
      case 4:
        if (mapIndex > 0) {
          mapIndex--;
        } else
          mapIndex = totalMaps;
        break;
      case 8:
        if (mapIndex < totalMaps) {
          mapIndex++;
        } else
          mapIndex = 0;
        break;
      case 16:
      case 128:
      case 132:
        if (mapIndex == 0) {
          menuMode = 8;
          this.releasePicture();
        }
        else {
          menuMode = 6;
          // The row is mapIndex - 1 because index 0 is the village entry. Tiles become pixels at
          // 16 across and 8 down, so row {2, 27} gives defaultX 32 and defaultY 216.
          defaultX = encounterTable[mapIndex - 1][0] * 16;
          defaultY = encounterTable[mapIndex - 1][1] * 8;
          this.releasePicture();
          // Must run before mapIndex is reset below, since loadMapPaths reads mapIndex as the
          // chapter.
          loadMapPaths();
          mapIndex = 0;
          equipSlot = 1;
        }
        break;
    }
    sprites[28].looping = true;
    sprites[28].play();
    keyAction = 0;
    repaint();
    serviceRepaints();
  }

  void loadMapPaths() {
    chapter = mapIndex;
    mapIndex2 = 0;
    // Chapter 0 is the village entry, so no paths are built.
    if (chapter == 0) {
      menuMode = 8;
    }
    else {
      // For example, chapter 2 gives "/m_2_0.map" and "/t2.png". mapIndex2 always starts at 0
      // here.
      mapPath = "/m_" + chapter + "_" + mapIndex2 +
          ".map";

      playerName = "/t" + chapter + ".png";
    }
  }

  void updateEnding() {
    switch (deathTimer) {
      case 0:
        // After 80 frames the ending returns to the main menu.
        if (animFrame++ >= 80) {
          gameState = 1;
          animFrame = 0;
        }
        break;
    }
    repaint();
    serviceRepaints();
  }

  void drawEnding(Graphics graphics) {
    String endingText = "\u6E38\u620F\u7ED3\u675F\uFF01";
    int pace = 6;
    // Cycles sprites 28 to 31 with the frame.
    int spriteParameter = animFrame % 4 + 28;
    switch (deathTimer) {
      case 0:
        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 128);
        if (animFrame <= 5) {
          // Painting moves the sprite. Each paint shifts stats[2] or stats[3] by pace (6 pixels),
          // tracing down, right, up, left, down, right, up. Then sprite 41 plays and the text
          // appears.
          stats[3] += pace;
          sprites[spriteParameter].draw(graphics, stats[2],
                                                stats[3], 0);
        }
        else if (animFrame > 5 && animFrame <= 10) {
          stats[2] += pace;
          sprites[spriteParameter].draw(graphics, stats[2],
                                                stats[3], 0);
        }
        else if (animFrame > 10 && animFrame <= 20) {
          stats[3] -= pace;
          sprites[spriteParameter].draw(graphics, stats[2],
                                                stats[3], 0);
        }
        else if (animFrame > 20 && animFrame <= 30) {
          stats[2] -= pace;
          sprites[spriteParameter].draw(graphics, stats[2],
                                                stats[3], 0);
        }
        else if (animFrame > 30 && animFrame <= 40) {
          stats[3] += pace;
          sprites[spriteParameter].draw(graphics, stats[2],
                                                stats[3], 0);
        }
        else if (animFrame > 40 && animFrame <= 45) {
          stats[2] += pace;
          sprites[spriteParameter].draw(graphics, stats[2],
                                                stats[3], 0);
        }
        else if (animFrame > 45 && animFrame <= 50) {
          stats[3] -= pace;
          sprites[spriteParameter].draw(graphics, stats[2],
                                                stats[3], 0);
        }
        else if (animFrame > 50 && animFrame <= 58) {
          sprites[41].play();
          sprites[41].draw(graphics, stats[2],
                                                stats[3], 0);
        }
        else {
          graphics.setFont(font);
          TextUtil.drawOutlinedText(graphics, endingText, 64, 64,
                                 16776960, 16711680, 1);
          graphics.setFont(smallFont);
        }
        // animFrame is advanced here as well as in updateEnding, so each tick that repaints moves
        // the animation two steps.
        if (animFrame++ >= 80) {
        }
        break;
      case 1:
        graphics.setFont(font);
        TextUtil.drawOutlinedText(graphics, endingText, 64, 64,
                               16776960, 16711680, 1);
        graphics.setFont(smallFont);
        break;
    }
  }

  void handleChapterComplete() {
    stats[8] = 0;
    switch (chapterStage) {
      case 0:
        // Two key presses: the first swaps the banner for the chapter's story page, and the second
        // returns to the village menu.
        if (keyAction != 0) {
          chapterStage = 1;
        }
        break;
      case 1:
        if (keyAction != 0) {
          // Only finishing the newest unlocked chapter unlocks another. Replaying an earlier one
          // leaves unlockedChapter alone, and the count never exceeds cursorMax (5).
          if (chapter >= unlockedChapter) {
            unlockedChapter++;
            if (unlockedChapter > cursorMax) {
              unlockedChapter = cursorMax;
            }
          }
          chapterStage = 0;
          menuMode = 8;
        }
        break;
    }
    keyAction = 0;
    repaint();
    serviceRepaints();
  }

  void drawChapterComplete(Graphics graphics) {
    int boxX = 15;
    int boxY = 80;
    int boxW = 98;
    int boxH = 40;
    switch (chapterStage) {
      case 0:
        drawPanel(graphics, boxX, boxY, boxW, boxH);
        graphics.setColor(0);
        graphics.drawString("\u7B2C" + chapter +
                            "\u5E55\u4EFB\u52A1\u5B8C\u6210\uFF01", boxX + boxW / 2,
                            boxY + boxH / 2 - 5, 17);
        break;
      case 1:
        drawBorder(graphics);
        int spacing = 15;
        graphics.setColor(16711680);
        // storyPages is indexed by chapter - 1, so chapter must be at least 1 here. Rows after the
        // red title are spaced 15 pixels apart.
        graphics.drawString(storyPages[chapter - 1][0], 64, 7,
                            17);
        graphics.setColor(16777215);
        for (int i = 1; i < storyPages[chapter - 1].length; i++) {
          graphics.drawString(storyPages[chapter - 1][i], 64,
                              9 + i * spacing, 17);
        }
        break;
    }
  }

  void handleRest() {
    switch (restState) {
      case 0:
        // Copies stats[16] into stats[18] and stats[19] into stats[17] on every tick of the
        // countdown. Assets are also reloaded on every tick of it.
        stats[18] = stats[16];
        stats[17] = stats[19];
        equipSlot = 0;
        releaseAssets();
        loadAssets();
        // Post-decrement: with cursorLimit set to 10 on confirm, the resting screen stays for 11
        // ticks (10 down to 0) before the menu returns. cursorLimit ends at -1.
        if (cursorLimit-- == 0) {
          restState = 255;
          busyFlag = true;
        }

        break;
      case 1:
        menuMode = 5;
        // nextScene 12 makes the opened screen return to this rest menu on cancel.
        nextScene = 12;
        restState = 255;
        busyFlag = true;
        break;
      case 2:
        menuMode = 4;
        nextScene = 12;
        restState = 255;
        busyFlag = true;
        break;
      case 3:
        menuMode = 7;
        restState = 255;
        busyFlag = true;
        break;
      case 4:
        gameState = 1;
        blinkTimer = 0;
        restState = 255;
        busyFlag = true;
        break;

      case 5:
        menuMode = 8;
        blinkTimer = 0;
        restState = 255;
        busyFlag = true;
        break;

      case 0xff:
        busyFlag = true;
        // busyFlag is always false when this branch ends. drawRestMenu therefore draws the map
        // behind the panel only on the repaint right after an action sets it back to true.
        if (busyFlag) {
          busyFlag = false;
        }
        switch (keyAction) {
          case 1:
            if (blinkTimer > 0) {
              blinkTimer--;
            }
            else
              blinkTimer = mainMenu.length - 1;
            break;
          case 2:
            if (blinkTimer < mainMenu.length - 1) {
              blinkTimer++;
            }
            else
              blinkTimer = 0;
            break;

          case 16:
          case 128:
          case 132:
            // The chosen row becomes the next restState, so rows of mainMenu map one-to-one onto
            // cases 0 to 5 above. Reordering mainMenu changes which action runs.
            restState = blinkTimer;
            cursorLimit = 10;
            break;
          case 256:
          case 264:
            menuMode = 8;
            blinkTimer = 0;
            break;
        }
        break;

    }
    keyAction = 0;
    repaint();
    serviceRepaints();
  }

  void drawRestMenu(Graphics graphics) {
      switch (restState) {
        case 0:
          graphics.setColor(0);
          graphics.fillRect(0, 0, 128, 128);
          graphics.setColor(16777215);
          graphics.drawString("\u4F11\u606F\uFF0C\u4F11\u606F\u4E00\u4E0B......", 64, 64, 17);
          break;
        case 0xff:
          if (busyFlag) {
            drawMap(graphics);
          }
          int boxX = 60;
          int boxY = 18;
          drawPanel(graphics, boxX, boxY, 55,
                                  108);
          for (int i = 0; i < mainMenu.length; i++) {
            if (i == blinkTimer) {
              drawLabel(graphics, boxX + 1,
                                          boxY + 2, mainMenu[i],
                                          16711680, 16777215);
            }
            else {
              drawLabel(graphics, boxX + 2,
                                          boxY + 3, mainMenu[i],
                                          0, 16777215);
            }

            boxY += 16;
          }
          break;
      }
  }

    void drawSplash(Graphics graphics) {
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, 128, 128);
      graphics.drawImage(background, 64, 64, Graphics.HCENTER | Graphics.VCENTER);
    }

    void drawLoading(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 128, 128);
      graphics.setColor(16777215);
      graphics.drawString("\u8BFB\u53D6\u8D44\u6E90\uFF0C", 64, 56,
                          Graphics.BOTTOM| Graphics.HCENTER);
      graphics.drawString("\u8BF7\u7A0D\u5019......", 64, 74,
                          Graphics.BOTTOM | Graphics.HCENTER);
    }

    void drawTitleMenu(Graphics graphics) {
      // Nothing is drawn until the title image is loaded.
      if (backgroundImage == null) {
          return;
      }
      int offsetX = 64;
      int offsetY = backgroundImage.getHeight() + 1;
      drawBorder(graphics);

      graphics.drawImage(backgroundImage, 54, backgroundImage.getHeight() + 3, Graphics.BOTTOM | Graphics.HCENTER);
      TextUtil.drawOutlinedText(graphics, "\u8f69\u8f95\u9ec4"+"\u5e1d\u7bc7",
          offsetX, offsetY - 2, 0xffff00, 0x990000, 0);

      if (cheatMode) {
        graphics.setColor(0xffffff);
        graphics.drawString("cheat mode", 2, 2, 0x14);
      }

      offsetY += 12;
      int charHeight = currentFont.getHeight();
      for (int i = 0; i < menuOptions.length; i++) {
          // The selected option is drawn one pixel up and left, in red.
          if (i == menuCursor) {
              drawLabel(graphics, 30, offsetY - 1, menuOptions[i], 0xff0000, 0xffffff);
          } else {
              drawLabel(graphics, 31, offsetY, menuOptions[i], 0x000000, 0xffffff);
          }
          offsetY += charHeight + 6;
      }
      // Restores the full 128x128 clip for later drawing.
      graphics.setClip(0, 0, 128, 128);
  }

  void drawQuitConfirm(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 128, 128);
      graphics.setColor(16711680);
      graphics.drawString("\u786E\u5B9A\u8981\u9000\u51FA\u6E38\u620F\uFF1F", 64, 64,
                          Graphics.BASELINE | Graphics.HCENTER);

      graphics.drawChar('\u662F', 1, 127, Graphics.BOTTOM | Graphics.LEFT);

      graphics.drawChar('\u5426', 127, 127, Graphics.BOTTOM | Graphics.RIGHT);
  }

  void drawMapLoading(Graphics graphics) {
    graphics.setColor(0);
    graphics.fillRect(0, 0, 128, 128);
    graphics.setColor(0xffffff);
     graphics.drawString("\u8BFB\u53D6\u5730\u56FE\uFF0C\u8BF7\u7A0D\u5019......", 64, 64, Graphics.BOTTOM | Graphics.HCENTER);
 }

  void drawBase(Graphics graphics) {
    drawWorld(graphics);
  }

  void drawStatusMenu(Graphics graphics) {
    int panelWidth = 60;
    int panelHeight = 102;
    int panelX = 2;
    int panelY = 20;
    drawWorld(graphics);
    graphics.setColor(0xff0000);
    drawPanel(graphics, panelX, panelY, panelWidth, panelHeight);
    for (int i = 0; i < labels.length; i++) {
      if (i == menuIndex) {
        drawLabel(graphics, panelX + 5 - 1, panelY + 5 - 1,
                  labels[i], 0xff0000, 0xffffff);
      }
      else {
        drawLabel(graphics, panelX + 5, panelY + 5, labels[i], 0x000000,
                  0xffffff);
      }
      panelY += 18;
    }
  }
}
