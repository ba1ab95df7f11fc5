import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Runs the map. It loads a map file, keeps the player in the stats array and each enemy as a row
 * of bitmapFrames, and steps both once per update.
 */
class GameCanvas extends FullCanvas implements Runnable {
    int cellRow;
    int frameCounter;
    PlayerMover menu;
    MapManager audioPlayer;
    boolean running = true;
    Random random = new Random();
    int frame;
    public static byte menuMode;

    public static int key;// 临时存储 用户输入的动作

    public Font font;
    public static SpriteAnimation[] sprites;
    public static short[][] tileTable;
    public Image background2;
    public Image panelImage;
    public Image cursorImage;
    public byte[][] mapTiles;
    public byte[][] collisionData;
    public static byte[][] collision;
    public int eventCount;
    public int mapCols;
    public int mapRows;
    public static int tileWidth;
    public static int tileHeight;
    public static int mapPixelW;
    public static int mapPixelH;
    public static int greenMask = 0x00ff00;
    public static int[] stats;
    public static int cellWidth;
    public static int battleTurn;
    public static int keyState;
    public static int damage;
    public static int attackMode;
    public static int experience;
    public static int countdown;
    short[][] bitmapFrames;
    int frameIndex;
    int animTick;
    byte[] mapIds;
    public static short[][] enemyData;
    public static int attackRange;
    public static short[] itemIds;
    public static int itemCount;
    public static int drawCount;
    public static int encounterCount;
    public static short[][] equipRows;


    public String[] labels2;

    public static short[][] armorData2;
    public static short[][] armorData;
    public static String[] armorDescriptions;
    public static short[][] itemData;
    public static short[] itemCounts;

    public static int defaultX = 40;// 初始坐标
    public static int defaultY = 20;

    public static byte[][] exitPoints;
    public int exitCount;
    public static int mapId;
    public static int chapter;// 章节
    public static String mapPath;
    public Image[] images;
    public byte[][] eventData;
    public String[] areaNames = {"黄帝部落", "冀州之野", "遁甲奇阵", "昆仑雪山", "流波山洞"};

    public boolean isPaused;
    public static int deathTimer;
    public static boolean cheatMode;
    public static boolean dataLoaded;
    public static int counter;
    public static int battleCount;
    public int[] tileImageIdx;

    public int[] imageIdx;

    boolean inDialog = false;
    String[] dialogLines;
    int selectedIndex;
    boolean inMenu = false;
    String[] menuItems = {"人物状态", "物品装备", "保存进度",
            "返回村子", "回主菜单"};




    void loadBaseImages() {
        try {
            images = new Image[13];
            images[0] = null;
            images[8] = loadImageAt("/pic.bin", 744L);
            panelImage = loadImageAt("/pic.bin", 12984L);
            cursorImage = loadImageAt("/pic.bin", 3549L);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }



    public void clearImages() {
        // Slots 7 and 8 are kept. Slot 8, the panel image and the cursor image are loaded only
        // once.
        for (int index = 0; index < 7; ++index) {
            images[index] = null;
        }
        images[9] = null;
        images[10] = null;
        images[11] = null;
        images[12] = null;
    }

    public void unloadAll() {
        clearImages();
        clearMap();
        System.gc();
    }


    void loadMapImages() {
        clearImages();
        try{
            images[1] = null;
            for (int i = 0; i < animTick; ++i) {
                byte id = mapIds[i];
                images[id] = loadImageAt("/pic.bin", tileImageIdx[id]);
            }
            System.out.println("ok");
            images[9] = loadImageAt("/pic.bin", 1528L);
            images[10] = loadImageAt("/pic.bin", 1387L);
            images[11] = loadImageAt("/pic.bin", 0L);
            images[12] = loadImageAt("/pic.bin", 7738L);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }



    void clearMap(){
        background2 = null;
        mapTiles = null;
        collisionData = null;
        collision = null;
        bitmapFrames = null;
        mapIds = null;
        exitPoints = null;
        itemIds = null;
        System.gc();
    }

    public void loadMap(){
        // Set before loading so the player begins the map in the rest state 4.
        stats[8] = 4;
        clearMap();
        try{
            // If the resource is missing, the stream wraps null and the first read throws, leaving
            // the map cleared.
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(mapPath));
            chapter = stream.readInt();//章节
            mapId = stream.readInt();//地图ID
            background2 = loadImageAt("/pic.bin", imageIdx[chapter]);
            mapCols = stream.readInt();
            mapRows = stream.readInt();

            System.out.println("actId="+chapter+"|mapId="+mapId);

            mapTiles = new byte[mapRows][mapCols];

            for (int row = 0; row < mapRows; ++row) {
                for (int col = 0; col < mapCols; ++col) {
                    mapTiles[row][col] = (byte)stream.readByte();
                }
            }
            mapPixelW = tileWidth * mapCols;
            mapPixelH = tileHeight * mapRows;

            eventCount = stream.readInt();

            collisionData = new byte[eventCount][3];

            for(int index = 0; index < eventCount; ++index) {
                for(int b = 0; b < collisionData[index].length; ++b) {
                    collisionData[index][b] = (byte)stream.readByte();
                }
            }

            collision = new byte[mapRows][mapCols];

            for (int row = 0; row < mapRows; ++row) {
                for (int col = 0; col < mapCols; ++col) {
                    collision[row][col] = (byte)stream.readByte();
                }
            }

            frameIndex = stream.readInt();
            // Each enemy has 27 shorts. Slots 0-1 hold the position, 2-3 the attack box, 6 the
            // facing, 8 the state, 9 the removed flag, 10 the hp, 13 the defence, 15 the hit
            // frames, 16 the cooldown and 24 the death delay. The rest are copied from enemyData.
            bitmapFrames = new short[frameIndex][27];

            for(int i = 0;i < frameIndex;++i){
                // Positions are stored in tiles and scaled to pixels, so tileWidth and tileHeight
                // must be set before loading.
                bitmapFrames[i][0] = (short) (stream.readByte() * tileWidth);
                bitmapFrames[i][1] = (short) (stream.readByte() * tileHeight);
                bitmapFrames[i][7] = (byte)stream.readByte();
            }

            // 按章节提升敌人属性
            for (int idx = 0; idx < frameIndex; ++idx) {
                int enemyId = bitmapFrames[idx][7];
                // Bonuses grow with the chapter and are zero in chapter 1. Example: chapter 3 with
                // base attack 100 gives 100*2/5 + 40*2 = 120, so slot 12 becomes 220. Integer
                // division truncates, and the short casts below wrap past 32767.
                int atk = (enemyData[enemyId][3] * (chapter - 1) / 5) + 40 * (chapter - 1);
                int hp = (enemyData[enemyId][1] * (chapter - 1) / 5) + 50 * (chapter - 1);
                int defense = (enemyData[enemyId][4] * (chapter - 1) / 5) + 50 * (chapter - 1);
                bitmapFrames[idx][10] = (short) (enemyData[enemyId][1] + hp);
                bitmapFrames[idx][11] = (short) (enemyData[enemyId][1] + hp);
                bitmapFrames[idx][12] = (short) (enemyData[enemyId][3] + atk);
                bitmapFrames[idx][13] = (short) (enemyData[enemyId][4] + defense);
                bitmapFrames[idx][4] = enemyData[enemyId][7];
                bitmapFrames[idx][5] = enemyData[enemyId][8];
                bitmapFrames[idx][17] = enemyData[enemyId][9];
                bitmapFrames[idx][18] = enemyData[enemyId][10];
                bitmapFrames[idx][20] = enemyData[enemyId][12];
                bitmapFrames[idx][19] = enemyData[enemyId][13];
                bitmapFrames[idx][21] = enemyData[enemyId][14];
                bitmapFrames[idx][22] = enemyData[enemyId][15];
                bitmapFrames[idx][23] = enemyData[enemyId][16];
                bitmapFrames[idx][25] = enemyData[enemyId][0];
                bitmapFrames[idx][26] = enemyData[enemyId][11];
                bitmapFrames[idx][6] = 2;
                bitmapFrames[idx][8] = 0;
                bitmapFrames[idx][14] = 0;
                bitmapFrames[idx][15] = 0;
                bitmapFrames[idx][16] = 20;
                bitmapFrames[idx][24] = 8;
                bitmapFrames[idx][9] = 0;
                bitmapFrames[idx][2] = 0;
                bitmapFrames[idx][3] = 0;
            }

            animTick = stream.readInt();
            mapIds = new byte[animTick];

            for(int i = 0;i < animTick;++i){
                mapIds[i] = (byte)stream.readByte();
            }

            // This must follow reading mapIds, since it loads one image per entry. Each id has to
            // be below 13, and ids 9 to 12 are overwritten afterwards.
            loadMapImages();

            exitCount = stream.readInt();
            exitPoints = new byte[exitCount][7];

            for(int i = 0;i < exitPoints.length;++i){
                exitPoints[i][0] = (byte)stream.readByte();
                exitPoints[i][1] = (byte)stream.readByte();
                exitPoints[i][2] = (byte)stream.readByte();
                exitPoints[i][3] = (byte)stream.readByte();
                exitPoints[i][4] = (byte)stream.readByte();
                exitPoints[i][5] = (byte)stream.readByte();
                exitPoints[i][6] = (byte)stream.readByte();
            }

            // 出口区域在碰撞表中标记为 30 + 出口序号
            for (int exitIdx = 0; exitIdx < exitCount; ++exitIdx) {
                byte startX = exitPoints[exitIdx][0];
                byte startY = exitPoints[exitIdx][1];
                byte spanW = exitPoints[exitIdx][2];
                byte spanH = exitPoints[exitIdx][3];
                for (int y = (int)startY; y < (int)startY + spanH; ++y) {
                    for (int x = (int)startX; x < (int)startX + spanW; ++x) {
                        // Exit rectangles overwrite the collision table read above and must lie
                        // inside the map. An out-of-range rectangle throws and leaves the rest of
                        // the file unread.
                        collision[y][x] = (byte)(30 + exitIdx);
                    }
                }
            }

            // itemIds holds one entry per enemy plus one.
            drawCount =  1 + frameIndex;
            itemIds = new short[drawCount];
            itemCount = 0;
            for(int i = 0;i < frameIndex;++i){
                itemIds[i] = 0;
            }

            stats[0] = defaultX;
            stats[1] = defaultY;
            stats[9] = 2; //初始方向

            // A start coordinate in 1..127 is used as the screen position; otherwise it becomes
            // 128 + x - map size. Example: x 300 on a 320-pixel map gives 108. A start of 0 takes
            // the second branch.
            if(defaultX > 0 && defaultX< 128){
                stats[2] = defaultX;
            }else{
                stats[2] = 128+defaultX - mapPixelW;
            }
            if(defaultY > 0 && defaultY< 128){
                stats[3] = defaultY;
            }else {
                stats[3] = 128+defaultY - mapPixelH;
            }

            isPaused = false;
            System.out.println("load map done");
            stream.close();
            stream = null;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    void checkIdleExit(int index) {
        if (bitmapFrames[index][26] == 1 && bitmapFrames[index][9] == 1) {
            // cellRow is compared before it increments, so menuMode becomes 11 on the 17th call
            // for an enemy with slot 26 set to 1 that is already removed. With several such
            // enemies, each adds a count per frame.
            if (cellRow++ > 15) {
                menuMode = 11;
                cellRow = 0;
            }
        }
    }


    /**
     * The player is updated before the enemies so they react to the attack box and state set in
     * the same frame.
     */
    public void update() {
        // 前端
        updateState(key);
        // 后端
        for (int index = 0; index < frameIndex; ++index) {
            updateObject(index);
            checkIdleExit(index);
        }
    }

    void applyDamage(int index) {
        int reduction = stats[21];
        // nextInt() can be negative, so the roll is -9..9. Example: attack 50, roll -4 and
        // reduction 20 give 26. Any result below 3 becomes 3.
        int dmg = bitmapFrames[index][12] + (random.nextInt() % 10) - reduction;
        if (dmg <= 3) {
            dmg = 3;
        }
        stats[18] = stats[18] - dmg;

        counter = dmg;


        int recover = dmg / 10;
        // The gain is added whenever stats[17] is below the cap and is not clamped in the same
        // call, so stats[17] can exceed stats[19] until a later call sets it back.
        if (stats[17] < stats[19]) {
            stats[17] += recover;
        } else {
            stats[17] = stats[19];
        }

        if (bitmapFrames[index][26] == 1) {
        }
    }

    public void updateObject(int index) {
        if (bitmapFrames[index][9] == 1) {
            return;
        }
        int playerX = stats[0];
        int playerY = stats[1];
        int cellW = cellWidth;
        int cellH = battleTurn;
        int win_x = stats[4];
        int win_y = stats[5];
        int win_w = stats[6];
        int win_h = stats[7];
        int tmp_x1 = 0;
        int tmp_y1 = 0;

        int centerX = playerX + cellW / 2;// 玩家中心坐标
        int centerY = playerY + cellH;
        int atkWidth = 20;
        int atkHeight = 10;
        int atkX = 0;
        int atkY = 0;
        int detectW = 80;
        int detectH = 80;
        if (bitmapFrames[index][26] == 1) {
            detectW = 130;
            detectH = 130;
        }

        short enemyType = enemyData[bitmapFrames[index][7]][6];

        int currentCollision = 0;
        int topLeftX = 0;
        int topLeftY = 0;
        short enemyRealW = bitmapFrames[index][17];// 真实宽高
        short enemyRealH = bitmapFrames[index][18];
        int dx = 0;
        int dy = 0;
        int j3 = 0;
        int j4 = 0;
        int j5 = 0;
        int j6 = 0;
        short bitmapW = 0;
        short bitmapH = 0;
        int j7 = 0;
        int j8 = 0;
        int j9 = 0;
        int j10 = 0;
        int j11 = 0;
        int tmpX;
        int tmpY;
        Random random = new Random();
        int enemyWorldX = bitmapFrames[index][0];
        // The detection box is centred on the enemy body. Example: real width 30 and detectW 80
        // put its left edge 25 pixels left of the enemy.
        int enemyFrameWidth = enemyWorldX + (enemyRealW - detectW) / 2;
        int enemyWorldY = bitmapFrames[index][1];
        int enemyFrameHeight = enemyWorldY + (enemyRealH - detectH) / 2;
        int enemyScreenX = toScreenX(enemyWorldX);
        int enemyScreenY = toScreenY(enemyWorldY);
        // Bottom centre of the enemy, the point tested against tile flags.
        int pivotX = bitmapFrames[index][0] + bitmapFrames[index][17] / 2;    // 用于碰撞检测
        int pivotY = bitmapFrames[index][1] + bitmapFrames[index][18];
        // A hit registers only while the player's attack box in stats[4..7] overlaps the enemy
        // body and attackMode is not 255. Every such frame restarts the hit counter in slot 15.
        if (rectOverlap(win_x, win_y, win_w, win_h, enemyWorldX, enemyWorldY, enemyRealW, enemyRealH)) {
            if (attackMode != 255){
                bitmapFrames[index][8] = 4;
                bitmapFrames[index][15] = (short) attackRange;
            }
        }
        switch (bitmapFrames[index][8]) {
            case 0: {                         // FACE_NOTHING 面对虚无
                if (rectOverlap(playerX, playerY, cellW, cellH, enemyFrameWidth, enemyFrameHeight, detectW, detectH)) {
                    bitmapFrames[index][8] = 2;
                    break;
                }
                break;
            }
            case 2: {                    // FACE_TO 朝向一个角色
                if (!rectOverlap(playerX, playerY, cellW, cellH, enemyFrameWidth, enemyFrameHeight, detectW, detectH)) {
                    bitmapFrames[index][8] = 0;
                }
                else {
                    // Only one axis moves per frame, x before y. A blocked step breaks out of the
                    // whole state, so that frame skips the attack box and the cooldown.
                    if (bitmapFrames[index][0] < stats[0] - (cellW / 2)) {
                        if (tileFlags(pivotX + enemyType, pivotY, 255) != 0) break;
                        bitmapFrames[index][0] += enemyType;
                        bitmapFrames[index][6] = 6;
                    } else if (bitmapFrames[index][0] > stats[0] + (cellW / 2)) {
                        if (tileFlags(pivotX - enemyType, pivotY, 255) != 0) break;
                        bitmapFrames[index][0] -= enemyType;
                        bitmapFrames[index][6] = 4;
                    } else if (bitmapFrames[index][1] < stats[1] - (cellH / 2)) {
                        if (tileFlags(pivotX, pivotY + enemyType, 255) != 0) break;
                        bitmapFrames[index][1] += enemyType;
                        bitmapFrames[index][6] = 2;
                    } else if (bitmapFrames[index][1] > stats[1] + (cellH / 2)) {
                        if (tileFlags(pivotX, pivotY - enemyType, 255) != 0) break;
                        bitmapFrames[index][1] -= enemyType;
                        bitmapFrames[index][6] = 8;
                    }

                    // Slots 4 and 5 give the attack box size for vertical facings and swap for
                    // horizontal ones.
                    if (bitmapFrames[index][6] == 8 || bitmapFrames[index][6] == 2) {
                        bitmapW = bitmapFrames[index][4];
                        bitmapH = bitmapFrames[index][5];
                    } else if (bitmapFrames[index][6] == 6 || bitmapFrames[index][6] == 4) {
                        bitmapW = bitmapFrames[index][5];
                        bitmapH = bitmapFrames[index][4];
                    }

                    // The attack box sits on the facing side. For 2 it starts at mid height, and
                    // for 8 it reaches half its height above the enemy.
                    switch (bitmapFrames[index][6]) {
                        case 2: {
                            bitmapFrames[index][2] = (short) (bitmapFrames[index][0] + (enemyRealW - bitmapW) / 2);
                            bitmapFrames[index][3] = (short) (bitmapFrames[index][1] + (enemyRealH / 2));
                            break;
                        }
                        case 8: {
                            bitmapFrames[index][2] = (short) (bitmapFrames[index][0] + (enemyRealW - bitmapW) / 2);
                            bitmapFrames[index][3] = (short) (bitmapFrames[index][1] - (bitmapH / 2));
                            break;
                        }
                        case 6: {
                            bitmapFrames[index][2] = (short) (bitmapFrames[index][0] + (enemyRealW / 2));
                            bitmapFrames[index][3] = (short) (bitmapFrames[index][1] + (enemyRealH - bitmapH) / 2);
                            break;
                        }
                        case 4: {
                            bitmapFrames[index][2] = (short) (bitmapFrames[index][0] - (bitmapW / 2));
                            bitmapFrames[index][3] = (short) (bitmapFrames[index][1] + (enemyRealH - bitmapH) / 2);
                            break;
                        }
                    }

                    short bodyX = bitmapFrames[index][2];
                    short bodyY = bitmapFrames[index][3];
                    int tickInterval = 25;
                    // Slot 16 is an attack cooldown that only ticks while chasing and not blocked.
                    // Starting at 20, the first check succeeds on the 21st frame and later ones
                    // every 26 frames.
                    if (bitmapFrames[index][16]-- <= 0) {
                        bitmapFrames[index][16] = (short) tickInterval;
                        if (rectOverlap(playerX, playerY, cellW, cellH, bodyX, bodyY, bitmapW, bitmapH)) {
                            // No attack starts while the enemy is being hit or the player is in
                            // state 2.
                            if (bitmapFrames[index][8] != 4 && stats[8] != 2) {
                                bitmapFrames[index][8] = 3;
                            }
                        }
                    }
                }
                break;
            }
            case 3: {                // ATTACK    攻击角色
                // The attack state lasts one frame.
                bitmapFrames[index][8] = 2;   // 攻击后返回
                countdown = 1;
                stats[8] = 3;
                applyDamage(index);
                break;
            }
            case 4: {                    // DAMAGE    已经受到伤害。
                int pushDist = 0;
                int damage = 0;

                // Post-decrement: with attackRange 2 the enemy takes damage on two frames and
                // returns to state 0 on the third.
                if (bitmapFrames[index][15]-- == 0) {
                    bitmapFrames[index][8] = 0;
                    break;
                }

                damage = stats[20];
                // The roll here is -19..19. Example: attack 60, roll 5 and enemy defence 30 give
                // 35. Any result below 5 becomes 5.
                damage += (random.nextInt() % 20) - bitmapFrames[index][13];

                if (damage < 5) {
                    damage = 5;
                }
                // Mode 0 also charges stats[17] by damage/30 + 2 and pushes 2 pixels. Mode 2
                // doubles the damage and pushes 1.
                switch (attackMode) {
                    case 0: {
                        pushDist = 2;
                        int tempDamage = damage / 30 + pushDist;
                        if (stats[17] < stats[19]) {
                            stats[17] += tempDamage;
                            break;
                        }
                        stats[17] = stats[19];
                        break;
                    }
                    case 2: {
                        pushDist = 1;
                        damage *= 2;
                        break;
                    }
                }

                bitmapFrames[index][10] = (short) (bitmapFrames[index][10] - damage);
                battleCount = damage;
                // The push below still runs on the frame the enemy reaches zero.
                if (bitmapFrames[index][10] <= 0) {
                    bitmapFrames[index][8] = 6;
                }

                // The push goes opposite the facing; an enemy facing 2, for example, moves up.
                switch (bitmapFrames[index][6]) {
                    case 2: {
                        if (tileFlags(pivotX, pivotY - pushDist, 255) == 0 &&
                                bitmapFrames[index][1] >= 0) {
                            bitmapFrames[index][1] -= pushDist;
                        }
                        break;
                    }
                    case 8: {
                        if (tileFlags(pivotX, pivotY + pushDist, 255) == 0 &&
                                bitmapFrames[index][1] <= mapPixelH - bitmapFrames[index][18]) {
                            bitmapFrames[index][1] += pushDist;
                        }
                        break;
                    }
                    case 6: {
                        if (tileFlags(pivotX - pushDist, bitmapFrames[index][1], 255) == 0 &&
                                bitmapFrames[index][0] >= 0) {
                            bitmapFrames[index][0] -= pushDist;
                        }
                        break;
                    }
                    case 4: {
                        if (tileFlags(pivotX + pushDist, pivotY, 255) == 0 &&
                                bitmapFrames[index][0] <= mapPixelW - bitmapFrames[index][17]) {
                            bitmapFrames[index][0] += pushDist;
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            case 6: {                     // DEAD      已经死亡
                // Slot 24 starts at 8, so the drop, experience and reward are granted on the 9th
                // frame of state 6. Setting slot 9 first stops further updates of this enemy.
                if (bitmapFrames[index][24]-- == 0) {
                    bitmapFrames[index][9] = 1;
                    rollDrop(index);
                    checkLevelUp(index);
                    addReward(index);
                }
                break;
            }
        }
    }

    void addReward(int index) {
        if (stats[33] < 999999) {
            int yenGain = bitmapFrames[index][19] + chapter * (bitmapFrames[index][19] / 10);
            stats[33] += bitmapFrames[index][19];
        } else {
            stats[33] = 999999;
        }
    }

    void checkLevelUp(int index) {
        if (stats[22] < 60) {
            // Example: base 50 in chapter 3 gives 50 + 3*5 = 65.
            int expGain = bitmapFrames[index][20] + chapter * (bitmapFrames[index][20] / 10);
            stats[34] += expGain;

            // The threshold is cumulative because stats[34] is never reduced here. Level 1 needs
            // 240 + 160 = 400 and level 5 needs 6000 + 800 = 6800. One kill raises at most one
            // level, and nothing is gained from level 60 on.
            int expNeeded = stats[22] * stats[22] * 240 + stats[22] * 160;
            if (stats[34] >= expNeeded) {
                stats[22]++;
                stats[8] = 6;
            }
        }
    }

    public void updateState(int key) {
        int playerX = stats[0];
        int playerY = stats[1];
        int cellW = cellWidth; 	// 精灵宽高
        int cellH = battleTurn;
        int cellSize = 0;
        int j4 = 0;
        int spriteState = stats[32];
        int j6 = 0;
        int j7 = 0;
        int centerX = stats[0] + (cellWidth / 2);// 玩家中心坐标
        int centerY = stats[1] + battleTurn;
        int boxW = 16;
        int boxH = 16;
        Camera.scrollCamera(stats[9], 0);
        // Refills both pools every frame.
        if (cheatMode) {
            stats[18] = stats[16];
            stats[17] = stats[19];
        }
        switch (stats[8]) {
            case 0: {
                attackMode = 255;

                // An idle frame switches to rest, where regeneration happens.
                if (key == 0) {
                    stats[8] = 4;// 啥也不干包括加血休息
                }
                if (key != 0) {
                    switch (key) {
                        case 1:{
                            // Key 1 faces 8 (up), 2 faces 2 (down), 4 faces 4 (left) and 8 faces 6
                            // (right). Sprites 28 to 31 are the walk animations for these facings.
                            stats[9] = 8;
                            // The player is stopped only by tile flag 1, while enemies are stopped
                            // by any nonzero flag. The probe point is the bottom centre shifted by
                            // the step size stats[31].
                            if (stats[1] > 5 && tileFlags(centerX, centerY-stats[31], 255) != 1) {
                                stats[1] = stats[1]-stats[31];
                                Camera.scrollCamera(stats[9], stats[31]);
                                sprites[31].looping = true;
                                sprites[31].play();
                            }
                            break;
                        }
                        case 2:{
                            stats[9] = 2;
                            if (stats[1] < (mapPixelH - cellH) && tileFlags(centerX, centerY+stats[31], 255) != 1){
                                stats[1] = stats[1]+stats[31];
                                Camera.scrollCamera(stats[9], stats[31]);
                                sprites[28].looping = true;
                                sprites[28].play();
                            }

                            break;
                        }
                        case 4:{
                            stats[9] = 4;
                            if(stats[0]>0 && tileFlags(centerX-stats[31], centerY, 255) != 1){
                                stats[0] = stats[0] - stats[31];
                                Camera.scrollCamera(stats[9], stats[31]);
                                sprites[29].looping = true;
                                sprites[29].play();
                            }
                            break;
                        }
                        case 8:{
                            stats[9] = 6;
                            if (stats[0] < (mapPixelW -cellW) && tileFlags(centerX+stats[31], centerY, 255) != 1) {
                                stats[0] = stats[0] + stats[31];
                                Camera.scrollCamera(stats[9], stats[31]);
                                sprites[30].looping = true;
                                sprites[30].play();
                            }
                            break;
                        }
                        // The long and short sides of the attack box come from keyState and damage
                        // and swap with the facing. The box is then placed against the side the
                        // player faces.
                        case 16: {
                            if (stats[9] == 8 || stats[9] == 2) {
                                stats[6] = keyState;
                                stats[7] = damage;
                            }
                            if (stats[9] == 6 || stats[9] == 4) {
                                stats[6] = damage;
                                stats[7] = keyState;
                            }
                            switch (stats[9]) {
                                case 2: {
                                    stats[4] = playerX + ((cellW - stats[6]) / 2);
                                    stats[5] = (playerY + cellH - 5);
                                    break;
                                }
                                case 4: {
                                    stats[4] = (playerX - stats[6]) + 2;
                                    stats[5] = playerY + ((cellH - stats[7]) / 2);
                                    break;
                                }
                                case 6: {
                                    stats[4] = playerX + cellW + 5;
                                    stats[5] = playerY + ((cellH - stats[7]) / 2);
                                    break;
                                }
                                case 8: {
                                    stats[4] = playerX + ((cellW - stats[6]) / 2);
                                    stats[5] = (playerY - stats[7]) + 2;
                                    break;
                                }
                            }
                            switch (stats[9]) {
                                case 2: {
                                    sprites[32].play();
                                    sprites[36].play();
                                    break;
                                }
                                case 4: {
                                    sprites[34].play();
                                    sprites[38].play();
                                    break;
                                }
                                case 6: {
                                    sprites[35].play();
                                    sprites[39].play();
                                    break;
                                }
                                case 8: {
                                    sprites[33].play();
                                    sprites[37].play();
                                    break;
                                }
                            }
                            experience = 4;
                            stats[8] = 1;
                            break;
                        }
                        case 32: {
                            // The skill needs stats[17] exactly at its cap stats[19] and empties
                            // it.
                            if (running && stats[17] == stats[19]) {
                                stats[17] = 0;
                                experience = 24;
                                menu.update(0);
                                stats[8] = 2;
                            }
                            break;
                        }
                        // Adds a twentieth of stats[26] to stats[17], capped at stats[19] once
                        // reached.
                        case 64: {
                            int j8 = stats[26] / 20;
                            if (stats[17] < stats[19]) {
                                stats[17] += j8;
                                break;
                            }
                            stats[17] = stats[19];
                            break;
                        }
                        case 0x80:
                        case 0x84: {
                            menuMode = 1;
                            j7 = 0;
                            break;
                        }
                    }
                }
                // The tile value is divided by 10 before it is passed on.
                encounterCount = audioPlayer.getTileAtPlayer();
                audioPlayer.onEvent(encounterCount / 10);
                break;

            }
            case 1: {
                if (experience-- == 0) {
                    stats[8] = 0;
                }
                // The attack key sets experience to 4 and it is decremented before this test. So
                // attackMode is 0 for exactly one of the five frames state 1 lasts. Enemies update
                // after the player, so they see that frame and start a hit of attackRange frames.
                if (experience == 2) {
                    attackMode = 0;
                    attackRange = 2;
                } else {
                    attackMode = 255;
                }
                break;
            }
            case 2: {
                menu.update(1);
                break;
            }
            case 3: {
                // countdown is 1 after an enemy attack, so this state lasts two frames and the
                // death check happens only on the first.
                if (countdown-- <= 0) {
                    stats[8] = 4;
                    break;
                }
                if (stats[18] <= 0) {
                    stats[8] = 5;
                }
                break;
            }
            case 4: {
                frameCounter++;
                // Regeneration runs every 21st frame in state 4 and adds 1% of each maximum. With
                // a maximum below 100 the gain is 0.
                if (frameCounter > 20) {
                    if (stats[18] < stats[16]) {
                        stats[18] += stats[16] / 100;
                    } else {
                        stats[18] = stats[16];
                    }
                    if (stats[17] < stats[19]) {
                        stats[17] += stats[19] / 100;
                    } else {
                        stats[17] = stats[19];
                    }
                    frameCounter = 0;
                }
                switch (stats[9]) {
                    case 2: {
                        sprites[28].reset();
                        break;
                    }
                    case 4: {
                        sprites[29].reset();
                        break;
                    }
                    case 6: {
                        sprites[30].reset();
                        break;
                    }
                    case 8: {
                        sprites[31].reset();
                        break;
                    }
                }
                if (key != 0) {
                    stats[8] = 0;
                }
                // State 0 only sees keys on the next frame, so the skill key is also handled here
                // to fire without that delay.
                if (key == 32 && running && stats[17] == stats[19]) {
                    stats[17] = 0;
                    experience = 24;
                    menu.update(0);
                    stats[8] = 2;
                }
                break;
            }
            case 5: {// 角色死亡
                menuMode = 10;
                deathTimer = 0;
                break;
            }
            case 6: {
                attackMode = 255;
                // The level-up state lasts 10 frames and recomputes stats on the 5th. The 11th
                // call returns to rest and resets frame.
                if (frame++ < 10) {
                    if (frame == 5) {
                        // Math.abs of nextInt() % 5 gives a gain of 0..4 per stat.
                        int abs = Math.abs(random.nextInt() % 5);
                        stats[23] += abs;
                        int abs1 = Math.abs(random.nextInt() % 5);
                        stats[24] += abs1;
                        int abs2 = Math.abs(random.nextInt() % 5);
                        stats[25] += abs2;
                        int abs3 = Math.abs(random.nextInt() % 5);
                        stats[26] += abs3;
                        // Example: stats[25] of 12 gives a maximum of 120. stats[27..30] must be
                        // valid row indices in their equipment tables.
                        stats[16] = stats[25] * 10;
                        stats[19] = 100;
                        int equipId = stats[27];
                        stats[20] = stats[23] + equipRows[equipId][2];
                        int helmetid = stats[28];
                        int armorId = stats[29];
                        int ringId = stats[30];
                        stats[21] = stats[24]
                                + armorData2[helmetid][3]
                                + armorData[armorId][3]
                                + itemData[ringId][3];
                        stats[18] = stats[16];
                        stats[17] = stats[19];
                    }
                } else {
                    stats[8] = 4;
                    frame = 0;
                }
                break;
            }
        }
    }


}
