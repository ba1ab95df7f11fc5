import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen canvas holding the game's data tables, which are mostly static and so shared by
 * every instance. It also saves to and loads from the RMS store "savegame".
 */
class GameCanvas extends FullCanvas implements Runnable {

    public Image backBuffer;
    public Graphics backGraphics;

    public Font smallFont;
    public Font font;

    public static SpriteAnimation[] sprites;

    public static short[][] mapTiles2;

    public static short[][] dialogList;

    public static int[] tileFlags;

    public static int jumpOffset;

    public static int bufferMarginY;

    public static int frameTick = 0;

    public static int mapPixelH;

    public static int[] messageLimits;

    public static int saveSlot;

    public static int battleTurn;

    public static int keyState;

    public static int frameTimer;

    public static int layoutParam;

    short[][] bitmapFrames;
    int frameIndex;

    public static short[][] enemyData;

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
    public int i_countA;
    public int i_countB;
    public int i_countC;
    public int i_countD;
    public int i_countE;

    public static int defaultX = 40;

    public static int defaultY = 20;

    public static String mapPath;
    public String playerName;

    public static byte[][] flagData;

    public byte[][] effectData2;
    public static int mapIndex2;

    public byte[][] offsetData;
    public byte[][][] battleTableA;
    public byte[][][] effectData;
    public boolean canResume;
    public static boolean cheatMode;

    public static boolean disableExtraRender;

    public static boolean visible;

    public static int checksum;

    public int[] dy_max;
    public int[] dx_max;

    boolean dirty = false;

    int eventIndex;
    boolean menuOpen;
    int menuCursor;
    int menuTop;
    int menuMode;

    boolean active = false;
    String[] labels = new String[]{"人物状态", "物品装备", "保存进度", "返回村子", "回主菜单"};

    /**
     * Reads AllData.bin in one pass. Each section is a short count followed by its rows, in this
     * order: sprites as UTF frame lists, mapTiles2 at 6 shorts, dialogList at 9, enemyData at 17.
     * Then come five tables of 5 shorts plus a name and a description string per row. Reordering
     * any read misaligns every later one.
     */
    public void loadGameData() {
        cheatMode = false;


        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);


        loadBaseImages();

        // Any exception is printed and swallowed, leaving every later field unset, backBuffer
        // among them. This covers a missing resource and a count too small for the fixed-index
        // tables.
        try {
            DataInputStream intputData = new DataInputStream(this.getClass().getResourceAsStream("AllData.bin"));

            short string = intputData.readShort();
            // A negative count throws NegativeArraySizeException, which ends the whole load.
            sprites = new SpriteAnimation[string];

            for (int i = 0; i < string; i++) {
                String f = intputData.readUTF();
                sprites[i] = new SpriteAnimation();
                sprites[i].setCanvas(this);
                sprites[i].frames = GameUtil.parseBytes(f, ',');
                sprites[i].looping = false;
            }


            short chang = intputData.readShort();

            mapTiles2 = new short[chang][6];

            for (int i = 0; i < chang; i++) {
                for (int j = 0; j < 6; j++) {
                    mapTiles2[i][j] = intputData.readShort();
                }
            }
            chang = intputData.readShort();

            dialogList = new short[chang][9];

            for (int i = 0; i < chang; i++) {
                for (int j = 0; j < 9; j++) {
                    dialogList[i][j] = intputData.readShort();
                }
            }

            short enemyCount = intputData.readShort();

            enemyData = new short[enemyCount][17];

            for (int i = 0; i < enemyCount; i++) {
                for (int j = 0; j < 17; j++) {
                    enemyData[i][j] = intputData.readShort();
                }
            }

            chang = intputData.readShort();

            itemPrices = new short[chang][5];
            itemNames = new String[chang];
            helpLines = new String[chang];

            for (int i = 0; i < chang; i++) {
                for (int j = 0; j < 5; j++) {
                    itemPrices[i][j] = intputData.readShort();
                }
                itemNames[i] = intputData.readUTF();
                helpLines[i] = intputData.readUTF();
            }

            chang = intputData.readShort();

            equipRows = new short[chang][5];
            weaponNames = new String[chang];
            labels2 = new String[chang];

            for (int i = 0; i < chang; i++) {
                for (int j = 0; j < 5; j++) {
                    equipRows[i][j] = intputData.readShort();
                }
                weaponNames[i] = intputData.readUTF();
                labels2[i] = intputData.readUTF();
            }

            chang = intputData.readShort();

            armorData2 = new short[chang][5];
            helmetNames = new String[chang];
            helmetDescriptions = new String[chang];


            for (int i = 0; i < chang; i++) {
                for (int j = 0; j < 5; j++) {
                    armorData2[i][j] = intputData.readShort();
                }
                helmetNames[i] = intputData.readUTF();
                helmetDescriptions[i] = intputData.readUTF();
            }

            chang = intputData.readShort();

            armorData = new short[chang][5];
            armorNames = new String[chang];
            armorDescriptions = new String[chang];

            for (int i = 0; i < chang; i++) {
                for (int j = 0; j < 5; j++) {
                    armorData[i][j] = intputData.readShort();
                }
                armorNames[i] = intputData.readUTF();
                armorDescriptions[i] = intputData.readUTF();
            }

            chang = intputData.readShort();

            itemData = new short[chang][5];
            legNames = new String[chang];
            legDescriptions = new String[chang];

            for (int i = 0; i < chang; i++) {
                for (int j = 0; j < 5; j++) {
                    itemData[i][j] = intputData.readShort();
                }
                legNames[i] = intputData.readUTF();
                legDescriptions[i] = intputData.readUTF();
            }

            allocState();
            initPairs();
            initRates();
            // The transition table gets one row per enemy record and writes rows 1 to 7 directly,
            // so AllData.bin must hold at least 8 enemies.
            initTransitionTable(enemyCount);
            initBattleTables();

            // These must be set before createImage, which sizes the buffer 144 by 136 from
            // jumpOffset and bufferMarginY.
            jumpOffset = 16;
            bufferMarginY = 8;
            saveSlot = 14;
            battleTurn = 20;
            keyState = 18;
            frameTimer = 6;

            // Off-screen buffer slightly larger than the 128x128 screen
            backBuffer = Image.createImage(128 + jumpOffset, 128 + bufferMarginY);
            backGraphics = backBuffer.getGraphics();

            dy_max = new int[8];
            // Index 0 of dy_max and dx_max stays 0; only indexes 1 to 7 and 1 to 4 are filled.
            dy_max[1] = 7430;
            dy_max[2] = 6914;
            dy_max[3] = 6085;
            dy_max[4] = 5231;
            dy_max[5] = 4465;
            dy_max[6] = 4143;
            dy_max[7] = 3747;

            dx_max = new int[5];
            dx_max[1] = 12102;
            dx_max[2] = 11548;
            dx_max[3] = 10675;
            dx_max[4] = 9799;

            System.out.println("load res done!");


            intputData.close();
            intputData = null;


        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    void allocState() {
        // 39 slots; initStats and loadGame each write every index from 0 to 38.
        messageLimits = new int[39];
    }

    void initRates() {
        offsetData = new byte[5][2];
        offsetData[0][0] = 52;
        offsetData[0][1] = 32;
        offsetData[1][0] = 80;
        offsetData[1][1] = 50;
        offsetData[2][0] = 55;
        offsetData[2][1] = 70;
        offsetData[3][0] = 25;
        offsetData[3][1] = 15;
        offsetData[4][0] = 95;
        offsetData[4][1] = 15;
    }

    void initPairs() {
        effectData2 = new byte[6][2];
        effectData2[0][0] = 60;
        effectData2[0][1] = 90;
        effectData2[1][0] = 100;
        effectData2[1][1] = 95;
        effectData2[2][0] = 15;
        effectData2[2][1] = 75;
        effectData2[3][0] = 90;
        effectData2[3][1] = 70;
        effectData2[4][0] = 50;
        effectData2[4][1] = 60;
        effectData2[5][0] = 15;
        effectData2[5][1] = 110;
    }

    /**
     * For row r from 2 to 7 the base is 4*(r-1). Column 3 holds the base and columns 0 to 2 hold
     * base+1 to base+3; columns 4 to 7 repeat this, and columns 12 to 15 hold base+1 to base+3
     * with base in 15. Row 3, for example, has 8 in column 3 and 9, 10, 11 in columns 0 to 2. Row
     * 1 follows the same rule with base 0, except that columns 12 to 15 hold 0 to 3 in order. Row
     * 0, columns 8 to 11 and all rows from 8 up stay 0.
     */
    void initTransitionTable(int stateCount) {

        flagData = new byte[stateCount][0x10];
        flagData[1][3] = 0;
        flagData[1][0] = 1;
        flagData[1][1] = 2;
        flagData[1][2] = 3;

        flagData[1][7] = 0;
        flagData[1][4] = 1;
        flagData[1][5] = 2;
        flagData[1][6] = 3;

        flagData[1][12] = 0;
        flagData[1][13] = 1;
        flagData[1][14] = 2;
        flagData[1][15] = 3;

        flagData[2][3] = 4;
        flagData[2][0] = 5;
        flagData[2][1] = 6;
        flagData[2][2] = 7;
        flagData[2][7] = 4;
        flagData[2][4] = 5;
        flagData[2][5] = 6;
        flagData[2][6] = 7;
        flagData[2][15] = 4;
        flagData[2][12] = 5;
        flagData[2][13] = 6;
        flagData[2][14] = 7;

        flagData[3][3] = 8;
        flagData[3][0] = 9;
        flagData[3][1] = 10;
        flagData[3][2] = 11;
        flagData[3][7] = 8;
        flagData[3][4] = 9;
        flagData[3][5] = 10;
        flagData[3][6] = 11;
        flagData[3][15] = 8;
        flagData[3][12] = 9;
        flagData[3][13] = 10;
        flagData[3][14] = 11;

        flagData[4][3] = 12;
        flagData[4][0] = 13;
        flagData[4][1] = 14;
        flagData[4][2] = 15;
        flagData[4][7] = 12;
        flagData[4][4] = 13;
        flagData[4][5] = 14;
        flagData[4][6] = 15;
        flagData[4][15] = 12;
        flagData[4][12] = 13;
        flagData[4][13] = 14;
        flagData[4][14] = 15;


        flagData[5][3] = 16;
        flagData[5][0] = 17;
        flagData[5][1] = 18;
        flagData[5][2] = 19;
        flagData[5][7] = 16;
        flagData[5][4] = 17;
        flagData[5][5] = 18;
        flagData[5][6] = 19;
        flagData[5][15] = 16;
        flagData[5][12] = 17;
        flagData[5][13] = 18;
        flagData[5][14] = 19;


        flagData[6][3] = 20;
        flagData[6][0] = 21;
        flagData[6][1] = 22;
        flagData[6][2] = 23;
        flagData[6][7] = 20;
        flagData[6][4] = 21;
        flagData[6][5] = 22;
        flagData[6][6] = 23;
        flagData[6][15] = 20;
        flagData[6][12] = 21;
        flagData[6][13] = 22;
        flagData[6][14] = 23;


        flagData[7][3] = 24;
        flagData[7][0] = 25;
        flagData[7][1] = 26;
        flagData[7][2] = 27;
        flagData[7][7] = 24;
        flagData[7][4] = 25;
        flagData[7][5] = 26;
        flagData[7][6] = 27;
        flagData[7][15] = 24;
        flagData[7][12] = 25;
        flagData[7][13] = 26;
        flagData[7][14] = 27;
    }

    /**
     * Both tables are [5][5][4]. In every cell set here, element 0 equals the number of values
     * after it, so a cell holds at most three. For example battleTableA[0][0] is {2, 0, 4, 0} and
     * effectData[4][0] is {2, 9, 14, 0}.
     */
    void initBattleTables() {

        battleTableA = new byte[5][5][4];
        effectData = new byte[5][5][4];

        battleTableA[0][0][0] = 2;
        battleTableA[0][0][1] = 0;
        battleTableA[0][0][2] = 4;
        battleTableA[0][1][0] = 2;
        battleTableA[0][1][1] = 1;
        battleTableA[0][1][2] = 2;

        battleTableA[0][2][0] = 2;
        battleTableA[0][2][1] = 1;
        battleTableA[0][2][2] = 2;

        battleTableA[0][3][0] = 2;
        battleTableA[0][3][1] = 1;
        battleTableA[0][3][2] = 2;

        battleTableA[0][4][0] = 2;
        battleTableA[0][4][1] = 1;
        battleTableA[0][4][2] = 2;

        effectData[0][0][0] = 3;
        effectData[0][0][1] = 1;
        effectData[0][0][2] = 5;
        effectData[0][0][3] = 8;

        effectData[0][1][0] = 1;
        effectData[0][1][1] = 3;

        effectData[0][2][0] = 1;
        effectData[0][2][1] = 3;

        effectData[0][3][0] = 1;
        effectData[0][3][1] = 3;

        effectData[0][4][0] = 1;
        effectData[0][4][1] = 3;


        battleTableA[1][0][0] = 3;
        battleTableA[1][0][1] = 0;
        battleTableA[1][0][2] = 1;
        battleTableA[1][0][3] = 4;

        battleTableA[1][1][0] = 2;
        battleTableA[1][1][1] = 3;
        battleTableA[1][1][2] = 4;

        battleTableA[1][2][0] = 2;
        battleTableA[1][2][1] = 3;
        battleTableA[1][2][2] = 4;

        battleTableA[1][3][0] = 2;
        battleTableA[1][3][1] = 3;
        battleTableA[1][3][2] = 4;

        battleTableA[1][4][0] = 2;
        battleTableA[1][4][1] = 3;
        battleTableA[1][4][2] = 4;

        effectData[1][0][0] = 3;
        effectData[1][0][1] = 2;
        effectData[1][0][2] = 6;
        effectData[1][0][3] = 8;

        effectData[1][1][0] = 1;
        effectData[1][1][1] = 5;

        effectData[1][2][0] = 1;
        effectData[1][2][1] = 5;

        effectData[1][3][0] = 1;
        effectData[1][3][1] = 5;

        effectData[1][4][0] = 1;
        effectData[1][4][1] = 5;

        battleTableA[2][0][0] = 3;
        battleTableA[2][0][1] = 1;
        battleTableA[2][0][2] = 2;
        battleTableA[2][0][3] = 4;

        battleTableA[2][1][0] = 2;
        battleTableA[2][1][1] = 5;
        battleTableA[2][1][2] = 6;

        battleTableA[2][2][0] = 2;
        battleTableA[2][2][1] = 5;
        battleTableA[2][2][2] = 6;

        battleTableA[2][3][0] = 2;
        battleTableA[2][3][1] = 5;
        battleTableA[2][3][2] = 6;

        battleTableA[2][4][0] = 2;
        battleTableA[2][4][1] = 5;
        battleTableA[2][4][2] = 6;

        effectData[2][0][0] = 3;
        effectData[2][0][1] = 3;
        effectData[2][0][2] = 7;
        effectData[2][0][3] = 8;

        effectData[2][1][0] = 1;
        effectData[2][1][1] = 6;

        effectData[2][2][0] = 1;
        effectData[2][2][1] = 6;

        effectData[2][3][0] = 1;
        effectData[2][3][1] = 6;

        effectData[2][4][0] = 1;
        effectData[2][4][1] = 6;

        battleTableA[3][0][0] = 3;
        battleTableA[3][0][1] = 1;
        battleTableA[3][0][2] = 2;
        battleTableA[3][0][3] = 5;

        battleTableA[3][1][0] = 2;
        battleTableA[3][1][1] = 7;
        battleTableA[3][1][2] = 8;

        battleTableA[3][2][0] = 2;
        battleTableA[3][2][1] = 7;
        battleTableA[3][2][2] = 8;

        battleTableA[3][3][0] = 2;
        battleTableA[3][3][1] = 7;
        battleTableA[3][3][2] = 8;

        battleTableA[3][4][0] = 2;
        battleTableA[3][4][1] = 7;
        battleTableA[3][4][2] = 8;

        effectData[3][0][0] = 3;
        effectData[3][0][1] = 12;
        effectData[3][0][2] = 13;
        effectData[3][0][3] = 9;

        effectData[3][1][0] = 1;
        effectData[3][1][1] = 9;

        effectData[3][2][0] = 1;
        effectData[3][2][1] = 9;

        effectData[3][3][0] = 1;
        effectData[3][3][1] = 9;

        effectData[3][4][0] = 1;
        effectData[3][4][1] = 9;

        battleTableA[4][0][0] = 3;
        battleTableA[4][0][1] = 2;
        battleTableA[4][0][2] = 3;
        battleTableA[4][0][3] = 6;

        battleTableA[4][1][0] = 2;
        battleTableA[4][1][1] = 9;
        battleTableA[4][1][2] = 10;

        battleTableA[4][2][0] = 2;
        battleTableA[4][2][1] = 9;
        battleTableA[4][2][2] = 10;

        battleTableA[4][3][0] = 2;
        battleTableA[4][3][1] = 9;
        battleTableA[4][3][2] = 10;

        battleTableA[4][4][0] = 2;
        battleTableA[4][4][1] = 9;
        battleTableA[4][4][2] = 10;

        effectData[4][0][0] = 2;
        effectData[4][0][1] = 9;
        effectData[4][0][2] = 14;

        effectData[4][1][0] = 1;
        effectData[4][1][1] = 11;

        effectData[4][2][0] = 1;
        effectData[4][2][1] = 11;

        effectData[4][3][0] = 1;
        effectData[4][3][1] = 11;

        effectData[4][4][0] = 1;
        effectData[4][4][1] = 11;
    }

    /**
     * Starts a new game by filling all 39 messageLimits slots and the five count arrays.
     * loadGameData must have run first, since this indexes equipRows, armorData2, armorData and
     * itemData.
     */
    public void initStats() {
        mapIndex2 = 1;
        messageLimits[0] = defaultX;
        messageLimits[1] = defaultY;

        messageLimits[9] = 2;

        // With the default 40, slot 2 is 40. Outside 1 to 127 the value is 128 + defaultX -
        // frameTick; for example, defaultX 200 with frameTick 0 gives 328. Slot 3 follows the same
        // rule with defaultY and mapPixelH.
        if (defaultX > 0 && defaultX < 0x80) {
            messageLimits[2] = defaultX;
        } else {

            messageLimits[2] = 0x80 + defaultX - frameTick;
        }

        if (defaultY > 0 && defaultY < 0x80) {
            messageLimits[3] = defaultY;
        } else {
            messageLimits[3] = 0x80 + defaultY - mapPixelH;
        }
        messageLimits[8] = 4;

        messageLimits[10] = 0;
        messageLimits[11] = 0;
        messageLimits[12] = 0;
        messageLimits[13] = 0;
        messageLimits[14] = 16;
        messageLimits[15] = 8;

        messageLimits[4] = 50;
        messageLimits[5] = 50;

        messageLimits[6] = keyState;
        messageLimits[7] = frameTimer;

        messageLimits[22] = 1;
        messageLimits[34] = 0;
        messageLimits[33] = 200;
        messageLimits[27] = 0;
        messageLimits[28] = 0;
        messageLimits[29] = 0;
        messageLimits[30] = 0;

        messageLimits[23] = 60;
        messageLimits[24] = 80;
        messageLimits[25] = 70;
        messageLimits[26] = 40;

        // Slots 27 to 30 are all 0 here, so these read column 4 of row 0 of each equipment table.
        // They must be set before slots 16, 18, 20 and 21, which use them.
        messageLimits[35] = equipRows[messageLimits[27]][4];
        messageLimits[36] = itemData[messageLimits[30]][4];
        messageLimits[37] = armorData[messageLimits[29]][4];
        messageLimits[38] = armorData2[messageLimits[28]][4];

        // Example: if armorData[0][4] is 5, slot 18 is (70 + 5) * 10 = 750, and slot 16 starts
        // equal to it.
        messageLimits[18] = (messageLimits[25] + messageLimits[37]) * 10;
        messageLimits[17] = 100;
        messageLimits[16] = (messageLimits[25] + messageLimits[37]) * 10;
        messageLimits[19] = 100;

        // Slot 20 adds slot 23, slot 35 and column 2 of all four equipped rows, so both column 4
        // and column 2 of the weapon row count. Slot 21 starts from slot 24 and adds slot 36 and
        // column 3 of the helmet, armor and leg rows only.
        messageLimits[20] = messageLimits[23] + messageLimits[35] + equipRows[messageLimits[27]][2]
                + armorData2[messageLimits[28]][2] + armorData[messageLimits[29]][2]
                + itemData[messageLimits[30]][2];
        messageLimits[21] = messageLimits[24] + messageLimits[36] + armorData2[messageLimits[28]][3]
                + armorData[messageLimits[29]][3] + itemData[messageLimits[30]][3];
        messageLimits[32] = 0;
        messageLimits[31] = 3;

        tileFlags = new int[1];
        tileFlags[0] = 2;

        i_countA = itemPrices.length;
        i_countB = equipRows.length;
        i_countC = armorData2.length;
        i_countD = armorData.length;
        i_countE = itemData.length;

        itemCounts = new short[i_countA];
        weaponCounts = new short[i_countB];
        helmetCounts = new short[i_countC];
        armorCounts = new short[i_countD];
        legCounts = new short[i_countE];

        // These fixed indexes need at least 5 item rows and at least 12 rows in each equipment
        // table; fewer throws ArrayIndexOutOfBoundsException. The zero writes leave values that
        // new short[] already set to zero.
        itemCounts[0] = 5;
        itemCounts[4] = 5;
        weaponCounts[11] = 0;
        helmetCounts[11] = 0;
        armorCounts[11] = 0;
        legCounts[11] = 0;

    }

    // Writes the current state into record 1 of the "savegame" store
    public void saveGame() {
        Object a = null;
        // Any exception abandons the save without a report, including a null mapPath or playerName
        // reaching writeUTF. A failure before addRecord or setRecord leaves the earlier record
        // unchanged.
        try {

            RecordStore rs = RecordStore.openRecordStore("savegame", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            // The fields written from here to the end must match the read order in loadGame
            // exactly. The record has no version or field count, so any change on one side
            // misreads every later field.
            dos.writeBoolean(canResume);

            dos.writeInt(mapIndex2);
            dos.writeInt(messageLimits[22]);
            dos.writeInt(messageLimits[34]);
            dos.writeInt(messageLimits[33]);

            dos.writeInt(messageLimits[23]);
            dos.writeInt(messageLimits[24]);
            dos.writeInt(messageLimits[25]);
            dos.writeInt(messageLimits[26]);

            dos.writeInt(messageLimits[27]);
            dos.writeInt(messageLimits[28]);
            dos.writeInt(messageLimits[29]);
            dos.writeInt(messageLimits[30]);

            dos.writeInt(messageLimits[18]);
            dos.writeInt(messageLimits[17]);

            // Each run holds as many shorts as the table had rows at save time. A save stays
            // readable only while AllData.bin keeps the same item, weapon, helmet, armor and leg
            // counts.
            for (int i = 0; i < i_countA; i++)
                dos.writeShort(itemCounts[i]);

            for (int i = 0; i < i_countB; i++)
                dos.writeShort(weaponCounts[i]);
            for (int i = 0; i < i_countC; i++)
                dos.writeShort(helmetCounts[i]);
            for (int i = 0; i < i_countD; i++)
                dos.writeShort(armorCounts[i]);
            for (int i = 0; i < i_countE; i++)
                dos.writeShort(legCounts[i]);

            // This tail is written only when canResume is false. loadGame reads canResume first
            // and uses it to decide whether to expect the tail.
            if (!canResume) {
                dos.writeUTF(mapPath);
                dos.writeUTF(playerName);

                dos.writeInt(messageLimits[0]);
                dos.writeInt(messageLimits[1]);

                // Stores column 9 of the first frameIndex rows of bitmapFrames. loadGame reads
                // back as many values as frameIndex holds after loadMap, so the two counts must
                // agree.
                for (int i = 0; i < frameIndex; ++i) {
                    dos.writeShort(bitmapFrames[i][9]);
                }
            }

            dos.close();

            byte[] rec = baos.toByteArray();

            // RMS gives the first record of a new store the ID 1, so later saves overwrite that
            // record in place.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(rec, 0, rec.length);
            } else {
                rs.setRecord(1, rec, 0, rec.length);
            }
            rs.closeRecordStore();
            a = null;
            System.gc();
        } catch (Exception e) {
        }
    }

    // Restores the state written by saveGame; returns false when nothing is saved
    public boolean loadGame() {
        Object a = null;
        try {
            RecordStore rs = RecordStore.openRecordStore("savegame", true);

            // openRecordStore is called with create set to true, so a missing store is created
            // empty and this returns false.
            if (rs.getNumRecords() == 0) {
                return false;
            }

            byte[] rec = rs.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(rec);
            DataInputStream dis = new DataInputStream(bais);

            // canResume is read first because it decides whether the map tail is present.
            canResume = dis.readBoolean();

            mapIndex2 = dis.readInt();

            messageLimits[0] = defaultX;
            messageLimits[1] = defaultY;

            messageLimits[9] = 2;
            if (defaultX > 0 && defaultX < 0x80) {
                messageLimits[2] = defaultX;
            } else {
                messageLimits[2] = 0x80 + defaultX - frameTick;
            }

            if (defaultY > 0 && defaultY < 0x80) {
                messageLimits[3] = defaultY;
            } else {
                messageLimits[3] = 0x80 + defaultY - mapPixelH;
            }
            messageLimits[8] = 4;

            messageLimits[10] = 0;
            messageLimits[11] = 0;

            messageLimits[12] = 0;
            messageLimits[13] = 0;
            messageLimits[14] = 16;
            messageLimits[15] = 8;
            messageLimits[4] = 50;
            messageLimits[5] = 50;

            messageLimits[6] = keyState;
            messageLimits[7] = frameTimer;


            messageLimits[22] = dis.readInt();
            messageLimits[34] = dis.readInt();
            messageLimits[33] = dis.readInt();

            messageLimits[23] = dis.readInt();
            messageLimits[24] = dis.readInt();
            messageLimits[25] = dis.readInt();
            messageLimits[26] = dis.readInt();

            messageLimits[27] = dis.readInt();
            messageLimits[28] = dis.readInt();
            messageLimits[29] = dis.readInt();
            messageLimits[30] = dis.readInt();

            messageLimits[18] = dis.readInt();
            messageLimits[17] = dis.readInt();

            // Slots 27 to 30 index the weapon, helmet, armor and leg tables. They must be read
            // before slots 35 to 38 are derived, and each must be below its table's length;
            // otherwise the exception is caught and loadGame returns false.
            messageLimits[35] = equipRows[messageLimits[27]][4];
            messageLimits[36] = itemData[messageLimits[30]][4];
            messageLimits[37] = armorData[messageLimits[29]][4];
            messageLimits[38] = armorData2[messageLimits[28]][4];

            // Slot 16 is recomputed from slots 25 and 37, while slots 17 and 18 come from the
            // record and slot 19 is reset to 100.
            messageLimits[16] = (messageLimits[25] + messageLimits[37]) * 10;
            messageLimits[19] = 100;

            messageLimits[20] = messageLimits[23] + messageLimits[35] + equipRows[messageLimits[27]][2] + armorData2[messageLimits[28]][2] + armorData[messageLimits[29]][2] + itemData[messageLimits[30]][2];
            messageLimits[21] = messageLimits[24] + messageLimits[36] + armorData2[messageLimits[28]][3] + armorData[messageLimits[29]][3] + itemData[messageLimits[30]][3];
            // Slot 32 is set to 1 here and to 0 by initStats.
            messageLimits[32] = 1;
            messageLimits[31] = 3;

            tileFlags = new int[1];
            tileFlags[0] = 2;

            i_countA = itemPrices.length;
            i_countB = equipRows.length;
            i_countC = armorData2.length;
            i_countD = armorData.length;
            i_countE = itemData.length;

            // The count arrays are reallocated from the current table lengths, so each run reads
            // exactly one short per table row.
            itemCounts = new short[i_countA];
            weaponCounts = new short[i_countB];
            helmetCounts = new short[i_countC];
            armorCounts = new short[i_countD];
            legCounts = new short[i_countE];

            for (int i = 0; i < i_countA; i++)
                itemCounts[i] = dis.readShort();

            for (int i = 0; i < i_countB; i++)
                weaponCounts[i] = dis.readShort();

            for (int i = 0; i < i_countC; i++)
                helmetCounts[i] = dis.readShort();
            for (int i = 0; i < i_countD; i++)
                armorCounts[i] = dis.readShort();
            for (int i = 0; i < i_countE; i++)
                legCounts[i] = dis.readShort();

            if (!canResume) {
                mapPath = dis.readUTF();
                playerName = dis.readUTF();
                // The position saved from slots 0 and 1 comes back into defaultX and defaultY, not
                // into messageLimits. Slots 0 to 3 were already filled from the previous defaults
                // earlier in this method.
                defaultX = dis.readInt();
                defaultY = dis.readInt();

                // Column 9 is restored only after loadMap, so these values are written into
                // bitmapFrames as loadMap leaves it.
                loadMap();
                for (int i = 0; i < frameIndex; ++i) {
                    bitmapFrames[i][9] = dis.readShort();
                }
            }

            dis.close();
            rs.closeRecordStore();
            a = null;
            System.gc();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
