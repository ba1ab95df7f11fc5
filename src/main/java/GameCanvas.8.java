import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends FullCanvas implements Runnable {

    int frameCounter;
    boolean running = true;

    public static byte gameState;
    public static byte menuMode;

    // tile cache the visible map area is copied from
    public Image backBuffer;
    public Graphics backGraphics;
    public Font font;
    public static short[][] tileTable;
    // tile sheet, 8 tiles of 16x8 per row
    public Image background2;

    public Image panelImage;
    // map tile indices, [row][column]
    public byte[][] mapTiles;
    // map objects: column, row, tile
    public byte[][] collisionData;
    public int eventCount;
    // map width in tiles
    public int mapCols;
    // map height in tiles
    public int mapRows;

    public static int tileWidth;
    public static int tileHeight;

    public static int mapPixelW;
    public static int mapPixelH;
    public static int greenMask = 0xff00;
    public static int[] stats;
    public static int cellWidth;
    public static int battleTurn;
    public static int attackMode;
    public String[] labels2;
    public static short[][] armorData;
    public static short[] itemCounts;
    public static short[] weaponCounts;
    // exit points of the current map: column, row
    public static byte[][] exitPoints;
    public int exitCount;
    public Image[] images;
    public byte[][] eventData;
    public String[] areaNames = { "\u9ec4\u5e1d\u90e8\u843d", "\u5180\u5dde\u4e4b\u91ce",
            "\u9041\u7532\u5947\u9635", "\u6606\u4ed1\u96ea\u5c71", "\u6d41\u6ce2\u5c71\u6d1e" };
    public static int counter;
    public int[] hpBars;
    int battleRound;
    boolean dirty = false;
    int cursorMax = 5;
    boolean busyFlag;
    int cursor;
    String[] currentDescriptions;
    int battleCount;
    int eventTimer;
    boolean active = false;
    int animTick2;
    boolean fading;
    Font currentFont;
    int dropCounter;
    Image background;
    // range of map tiles currently held in the back buffer
    int mapCursorX;
    int mapCursorY;
    /**
     * stepSound and itemSlot hold the last tile column and row kept in the back buffer. They pair
     * with mapCursorX and mapCursorY.
     */
    int stepSound;
    int itemSlot;
    String[] mainMenu = { " \u4f11\u606f ", "\u4eba\u7269\u72b6\u6001", "\u7269\u54c1\u88c5\u5907",
            "\u4fdd\u5b58\u8fdb\u5ea6", "\u56de\u4e3b\u83dc\u5355", "\u8fd4\u56de\u6751\u5b50" };
    String[] dialogLines = { "\u4f60\u597d\u554a\uff0c\u8f69\u8f95\uff0c\u4eca\u5929\u60f3\u4e70\u70b9\u513f\u4ec0\u4e48\uff1f", "\u518d\u89c1\uff01" };

    void drawState(Graphics graphics) {
        switch (menuMode) {
        case 0:
            drawBase(graphics);
            break;
        case 1:
            drawStatusMenu(graphics);
            break;
        case 2:
            drawDialog(graphics);
            break;
        case 3:
            drawScreen(graphics);
            break;
        case 4:
            drawMainPanel(graphics);
            break;
        case 5:
            drawStatus(graphics);
            break;
        case 6:
            drawMapLoading(graphics);
            break;
        case 7:
            drawSaving(graphics);
            break;
        case 8:
            drawMap(graphics);
            break;
        case 9:
            drawMenu(graphics);
            break;
        case 10:
            drawEnding(graphics);
            break;
        case 11:
            drawChapterComplete(graphics);
            break;
        case 12:
            drawRestMenu(graphics);
            break;
        }
    }

    public void paint(Graphics graphics) {
        graphics.setFont(currentFont);
        // States 3 and 6 and unknown values draw nothing.
        switch (gameState) {
        case 0:
            drawSplash(graphics);
            break;
        case 1:
            drawTitleMenu(graphics);
            break;
        case 2:
            drawMessage(graphics);
            break;
        case 4:
            drawQuitConfirm(graphics);
            break;
        case 5:
            drawLoading(graphics);
            break;
        case 7:
            drawPauseScreen(graphics);
            break;
        case 8:
            drawState(graphics);
            break;
        case 9:
            drawIntro(graphics);
            break;
        }
    }

    // draws the map view; in attack mode 2 the background flashes white and black
    void drawWorld(Graphics graphics) {
        try {
            // Attack mode 2 skips the map, exits and objects. Every third tick is white.
            if (attackMode == 2) {
                if (animTick2 % 3 == 0) {
                    graphics.setColor(0xffffff);
                    graphics.fillRect(0, 0, 128, 128);
                } else {
                    graphics.setColor(0x0);
                    graphics.fillRect(0, 0, 128, 128);
                }
                drawAll(graphics);
            } else {
                drawMapTiles(graphics);
                drawExits(graphics);
                drawAll(graphics);
                drawObjects(graphics);
            }
            drawStatusBars(graphics, 0, 0);
            drawMessage2(graphics);
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
    }

    // draw a bobbing label at each exit point of the map
    void drawExits(Graphics graphics) {
        String label = "\u51fa\u53e3";
        int unused1 = 0;
        int unused2 = 0;
        graphics.setClip(0, 0, 128, 128);
        for (int i = 0; i < exitCount; i++) {
            GameUtil.drawOutlinedText(graphics, label,
                    GameUtil.toScreenX(exitPoints[i][0] * 16), GameUtil.toScreenY(exitPoints[i][1] * 8) + animTick2 % 4,
                    0xff0000, 0xffff00, 0);
        }
    }

    // fill the screen with a purple panel inside a one pixel cyan border
    void drawBorder(Graphics graphics) {
        graphics.setColor(56, 254, 250);
        graphics.fillRect(0, 0, 128, 128);
        graphics.setColor(96, 49, 139);
        graphics.fillRect(1, 1, 126, 126);
    }

    // draws one 16x8 tile from the tile sheet, which is 8 tiles wide
    void drawTile(Graphics graphics, int x, int y, int tile) {
        // Example: tile 11 is column 3 and row 1 of the sheet, so the source is at (48, 8).
        int tileX = (tile & 7) << 4;
        int tileY = tile >> 3 << 3;
        int srcX = x - tileX;
        int srcY = y - tileY;
        // The sheet is drawn offset so the chosen tile lands at x, y, and the clip hides the rest.
        // The clip is then reset to the full 128x128 screen.
        graphics.setClip(x, y, 16, 8);
        graphics.drawImage(background2, srcX, srcY, 20);
        graphics.setClip(0, 0, 128, 128);
    }

    // draws one 16x8 tile from the given image, laid out like the tile sheet
    void drawTileImage(Graphics graphics, Image image, int x, int y, int tile) {
        int tileX = (tile & 7) << 4;
        int tileY = tile >> 3 << 3;
        int srcX = x - tileX;
        int srcY = y - tileY;
        graphics.setClip(x, y, 16, 8);
        graphics.drawImage(image, srcX, srcY, 20);
        graphics.setClip(0, 0, 128, 128);
    }

    // only re-draws newly exposed tiles into the back buffer, then copies
    // the visible area out of it, wrapping around its edges
    void drawMapTiles(Graphics graphics) {
        // The camera's left edge is stats[0] minus stats[2], clamped to the map. The upper clamp
        // runs last, so it wins when the map is narrower than 128 pixels.
        int scrollX = stats[0] - stats[2];
        int scrollY = stats[1] - stats[3];
        if (scrollX < 0) {
            scrollX = 0;
        }
        if (scrollY < 0) {
            scrollY = 0;
        }
        if (scrollX > mapPixelW - 128) {
            scrollX = mapPixelW - 128;
        }
        if (scrollY > mapPixelH - 128) {
            scrollY = mapPixelH - 128;
        }
        int tileStartX = scrollX >> 4;
        int tileStartY = scrollY >> 3;
        // The end tile is inclusive, so up to 9 columns and 17 rows are visible. For example,
        // scrollX 8 covers columns 0 to 8.
        int tileEndX = scrollX + 128 >> 4;
        int tileEndY = scrollY + 128 >> 3;
        // Moving right redraws only the columns after stepSound, and moving left only those before
        // mapCursorX. Each spans the new visible rows. Only one side is drawn per frame.
        if (tileStartX != mapCursorX || tileEndX != stepSound) {
            if (tileEndX > stepSound) {
                drawTileRange(stepSound + 1, tileStartY, tileEndX, tileEndY);
            } else if (tileStartX < mapCursorX) {
                drawTileRange(tileStartX, tileStartY, mapCursorX - 1, tileEndY);
            }
            mapCursorX = tileStartX;
            stepSound = tileEndX;
        }
        if (tileStartY != mapCursorY || tileEndY != itemSlot) {
            if (tileEndY > itemSlot) {
                drawTileRange(tileStartX, itemSlot + 1, tileEndX, tileEndY);
            } else if (tileStartY < mapCursorY) {
                drawTileRange(tileStartX, tileStartY, tileEndX, mapCursorY - 1);
            }
            mapCursorY = tileStartY;
            itemSlot = tileEndY;
        }
        int width = backBuffer.getWidth();
        int height = backBuffer.getHeight();
        int offX = scrollX % width;
        int offY = scrollY % height;
        int endOffX = (scrollX + 128) % width;
        int endOffY = (scrollY + 128) % height;
        // The flag is 1 when the visible span does not cross the buffer's edge on that axis. Only
        // then can a single copy cover it.
        int wrapX = offX < endOffX ? 1 : 0;
        int wrapY = offY < endOffY ? 1 : 0;
        if (wrapX != 0 && wrapY != 0) {
            drawMapRegion(graphics, offX, offY, 128, 128, 0, 0);
        } else if (wrapY != 0) {
            // Example with buffer width 144 and scrollX 100: offX is 100 and endOffX is 84. That
            // gives a 44 pixel strip from the buffer's right end, then 84 pixels from its left.
            int splitX = width - offX;
            drawMapRegion(graphics, offX, offY, splitX, 128, 0, 0);
            drawMapRegion(graphics, 0, offY, endOffX, 128, splitX, 0);
        } else if (wrapX != 0) {
            int splitY = height - offY;
            drawMapRegion(graphics, offX, offY, 128, splitY, 0, 0);
            drawMapRegion(graphics, offX, 0, 128, endOffY, 0, splitY);
        } else {
            int splitX = width - offX;
            int splitY = height - offY;
            drawMapRegion(graphics, offX, offY, splitX, splitY, 0, 0);
            drawMapRegion(graphics, 0, offY, endOffX, splitY, splitX, 0);
            drawMapRegion(graphics, offX, 0, splitX, endOffY, 0, splitY);
            drawMapRegion(graphics, 0, 0, endOffX, endOffY, splitX, splitY);
        }
    }

    /**
     * This sets the cached tile range from the current camera and fills all of it. drawMapTiles
     * afterwards only adds tiles outside the range.
     */
    void updateCamera() {
        int scrollX = stats[0] - stats[2];
        int scrollY = stats[1] - stats[3];
        if (scrollX < 0) {
            scrollX = 0;
        }
        if (scrollY < 0) {
            scrollY = 0;
        }
        if (scrollX > mapPixelW - 128) {
            scrollX = mapPixelW - 128;
        }
        if (scrollY > mapPixelH - 128) {
            scrollY = mapPixelH - 128;
        }
        mapCursorX = scrollX >> 4;
        mapCursorY = scrollY >> 3;
        stepSound = scrollX + 128 >> 4;
        itemSlot = scrollY + 128 >> 3;
        drawTileRange(mapCursorX, mapCursorY, stepSound, itemSlot);
    }

    void drawMapRegion(Graphics graphics, int mapX, int mapY, int w, int h, int destX, int destY) {
        graphics.setClip(destX, destY, w, h);
        graphics.drawImage(backBuffer, destX - mapX, destY - mapY, 20);
    }

    /**
     * The shifts below fix tiles at 16x8 whatever tileWidth and tileHeight hold. Buffer slots
     * repeat modulo cols and rows, so the buffer needs at least 9 columns and 17 rows to keep
     * visible tiles apart.
     */
    void drawTileRange(int startX, int startY, int endX, int endY) {
        int cols = backBuffer.getWidth() / tileWidth;
        int rows = backBuffer.getHeight() / tileHeight;
        int srcCols = background2.getWidth() / tileWidth;
        try {
            for (int ty = startY; ty <= endY; ty++) {
                for (int tx = startX; tx <= endX; tx++) {
                    // Map values are 1-based, and indices wrap around the map's size.
                    int tile = mapTiles[ty % mapRows][tx % mapCols] - 1;
                    int destX = tx % cols << 4;
                    int destY = ty % rows << 3;
                    int tileIndex = tile;
                    int srcX = tileIndex % srcCols << 4;
                    int srcY = tileIndex / srcCols << 3;
                    backGraphics.setClip(destX, destY, tileWidth, tileHeight);
                    backGraphics
                            .drawImage(background2, destX - srcX, destY - srcY, 20);
                }
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
    }

    // draws the map objects that lie in the visible area
    void drawObjects(Graphics graphics) {
        for (int i = 0; i < eventCount; i++) {
            int objX = GameUtil.toScreenX(collisionData[i][0] << 4);
            int objY = GameUtil.toScreenY(collisionData[i][1] << 3);
            // Object tiles are stored 1-based, like map tiles.
            int kind = collisionData[i][2] - 1;
            if (GameUtil.rectsOverlap(objX, objY, 16, 8, stats[2], stats[3], cellWidth,
                    battleTurn)) {
                drawTile(graphics, objX, objY, kind);
            }
        }
    }

    // status panel; the missing part of each bar is blacked out from the right
    void drawStatusBars(Graphics graphics, int x, int y) {
        graphics.drawImage(panelImage, x, y, 20);
        int barMax = 39;
        int barX = 58;
        // The bars span x+19 to x+58. Example: stats[18] 50 of stats[16] 100 blacks out 39 - 19 =
        // 20 pixels, from x+38. A zero divisor throws and ends the frame in drawWorld.
        int hpWidth = barMax - stats[18] * barMax / stats[16];
        int hpX = x + barX - hpWidth;
        int hpY = y + 2;
        int mpWidth = barMax - stats[17] * barMax / stats[19];
        int mpX = x + barX - mpWidth;
        int mpY = y + 6;
        graphics.setColor(0);
        graphics.fillRect(hpX, hpY, hpWidth, 3);
        graphics.fillRect(mpX, mpY, mpWidth, 3);
        // When stats[17] equals stats[19], the lower bar flashes white every fourth tick.
        if (stats[17] == stats[19] && animTick2 % 4 == 0) {
            graphics.setColor(0xffffff);
            graphics.fillRect(x + 19, mpY, barMax, 3);
        }
    }

    // draw a label in a box with a dark red border
    void drawLabel(Graphics graphics, int x, int y, String text, int textColor,
            int bgColor) {
        // Width assumes 11 pixels per character. Anchor 17 centres the text horizontally at textX.
        int textWidth = text.length() * 11;
        int fontHeight = currentFont.getHeight();
        int boxW = textWidth + 6;
        int boxH = fontHeight + 8;
        int textX = x + boxW / 2 + 1;
        int textY = y + 4;
        graphics.setColor(0x990000);
        graphics.drawRect(x, y, boxW, boxH);
        graphics.setColor(bgColor);
        graphics.fillRect(x + 1, y + 1, boxW - 1, boxH - 1);
        graphics.setColor(textColor);
        graphics.setFont(currentFont);
        graphics.drawString(text, textX, textY, 17);
    }

    // draw a white rectangle with a red outline
    void drawPanel(Graphics graphics, int x, int y, int w, int h) {
        graphics.setColor(0xffffff);
        graphics.fillRect(x, y, w, h);
        graphics.setColor(0x990000);
        // drawRect covers w+1 by h+1 pixels, so the outline lies one pixel outside the filled
        // area.
        graphics.drawRect(x - 1, y - 1, w + 1, h + 1);
        graphics.setClip(0, 0, 128, 128);
    }

    // reads an image stored at the given offset of a resource, preceded by
    // its length as a big-endian int
    public Image loadImageAt(String path, long offset) {
        byte[] data;
        try {
            // A missing resource, or any read failure, is caught and gives null.
            InputStream resourceAsStream = ((Object) this).getClass().getResourceAsStream(
                    path);
            resourceAsStream.skip(offset);
            // Four bytes, most significant first.
            int length = (resourceAsStream.read() & 0xff) << 24
                    | (resourceAsStream.read() & 0xff) << 16
                    | (resourceAsStream.read() & 0xff) << 8
                    | resourceAsStream.read() & 0xff;
            Object none = null;
            data = new byte[length];
            resourceAsStream.read(data, 0, data.length);
            resourceAsStream.close();
            Object none2 = null;
            System.gc();
        } catch (Exception ex) {
            Object none = null;
            ex.printStackTrace();
            return null;
        }
        // Decoding errors are outside the try block and are thrown to the caller.
        return Image.createImage(data, 0, data.length);
    }
}
