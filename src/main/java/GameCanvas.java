/*
 * Runs a tile-based action role-playing game on a 128x128 full-screen canvas. The thread started
 * on run calls tick once per frame, taking at least 75 ms each time; tick dispatches on gameState,
 * and while playing, updatePlay dispatches again on menuMode. paint mirrors both switches through
 * drawPlay, so every update handler has a matching draw method reached by repaint and
 * serviceRepaints. Key presses are ORed into the static keyAction bitmask, which most handlers
 * compare as a whole value and then zero. The player lives in the 39-slot stats array and each
 * enemy in a 27-column row of enemies, filled from AllData.bin by loadGameData and from a map file
 * by loadMap. Images are cut out of pic.bin by byte offset, and one RMS record holds the saved
 * game, with a map tail present only outside the village.
 */
import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen canvas holding the game's data tables, which are mostly static and so shared by
 * every instance. It also saves to and loads from the RMS store "savegame".
 *
 * Runs the map. It loads a map file, keeps the player in the stats array and each enemy as a row
 * of the enemies table, and steps both once per update.
 *
 * Full-screen canvas that runs the game loop and draws everything inside a fixed 128x128 clip.
 * Input arrives as bits in keyAction, and each update clears the bits it has consumed.
 *
 * Full-screen canvas whose methods shown here paint and drive the shop screens and the dialogue
 * box; layouts assume a 128x128 screen.
 */
class GameCanvas extends FullCanvas implements Runnable {

    /**
     * Frames counted after an enemy whose column 26 is 1 has been removed; checkChapterEnd turns
     * it into the chapter-complete screen.
     */
    int chapterEndDelay;
    /**
     * Idle frames counted in player state 4; every 21st frame restores a hundredth of maximum
     * health and energy, then it starts again at 0.
     */
    int regenTicks;
    /**
     * Runs player state 2. updatePlayer calls update(0) when the move starts and update(1) on each
     * later frame, and drawPlayer hands the painting to its render.
     */
    PlayerMover playerMover;
    /**
     * Each free-movement frame it is asked for the tile under the player, and that value divided
     * by 10 is passed back to its onEvent.
     */
    MapManager mapManager;
    /**
     * The special move on key 32 starts only while this is true and energy (stats[17]) equals its
     * maximum (stats[19]).
     */
    boolean running = true;
    /**
     * Grey fill for the oval shadows that drawPlayer and drawEnemy paint under each figure.
     */
    int shadowColor = 0x333333;
    /**
     * Shared generator for damage spread, drops and level-up gains; nextInt can be negative, so
     * callers wrap the remainder in Math.abs where they need a non-negative range.
     */
    Random random = new Random();
    /**
     * Frame counter of the level-up state (stats[8] == 6); drawPlayer also uses it to raise the
     * label and shift its colours.
     */
    int levelUpFrame;
    /**
     * Top-level screen read by tick and paint: 0 splash, 1 title, 2 help, 4 quit confirm, 5
     * loading data, 7 pause, 8 play, 9 intro, 10 continue, 11 new game.
     */
    public static byte gameState;
    /**
     * Screen shown while gameState is 8, read by updatePlay and drawPlay: 0 field, 1 field menu, 2
     * dialogue, 3 shop, 4 items, 5 status, 6 map loading, 7 saving, 8 village, 9 area map, 10
     * ending, 11 chapter complete, 12 rest.
     */
    public static byte menuMode;
    /**
     * Pressed keys as bits: 1 up, 2 down, 4 left, 8 right, 0x10 fire or 5, 0x20 key 1, 0x40 key 3,
     * and 0x80 and 0x100 the two soft keys. Handlers switch on the whole value, so a combination
     * such as 0x84 acts only where a case lists it.
     */
    public static int keyAction;
    // tile cache the visible map area is copied from
    public Image backBuffer;
    /**
     * Graphics of backBuffer; drawTileRange sets a one-tile clip on it before copying each tile
     * in.
     */
    public Graphics backGraphics;
    /**
     * Set by loadGameData; openMainMenu makes this the current font. The large font is only used
     * for the game-over text in drawEnding.
     */
    public Font smallFont;
    public Font font;
    /**
     * Animations loaded from AllData.bin and addressed by number. Here 28 to 31 are walking down,
     * left, right and up, 32 to 39 the strike and its effect, and 41 plays for dying enemies and
     * at the end.
     */
    public static SpriteAnimation[] sprites;
    /**
     * Six shorts per row, read as the second section of AllData.bin.
     */
    public static short[][] frameTable;
    /**
     * Nine shorts per row, read as the third section of AllData.bin.
     */
    public static short[][] tileTable;
    /**
     * A single element set to 2 by initStats and loadGame; it is separate from the tileFlags
     * method despite the shared name.
     */
    public static int[] tileFlags;
    // tile sheet, 8 tiles of 16x8 per row
    public Image tileSheet;
    /**
     * Status panel that drawStatusBars paints at the panel's origin before blacking out the
     * missing part of each bar.
     */
    public Image panelImage;
    /**
     * Picture on the status screen; its width and height place the name and the first stat line.
     */
    public Image portraitImage;
    // map tile indices, [row][column]
    public byte[][] mapTiles;
    // map objects: column, row, tile
    public byte[][] mapObjects;
    /**
     * Per-tile values, [row][column], masked by tileFlags. The player is blocked only by a value
     * of exactly 1, while enemies are blocked by any nonzero value. loadMap overwrites exit
     * rectangles with 30 plus the exit index.
     */
    public static byte[][] collision;
    /**
     * Rows of mapObjects; drawObjects loops over this many.
     */
    public int objectCount;
    // map width in tiles
    public int mapCols;
    // map height in tiles
    public int mapRows;
    /**
     * Both are set in loadGameData to 16 and 8; every pixel-to-tile conversion divides by them,
     * and drawMapTiles hard-codes the same sizes as shifts by 4 and 3.
     */
    public static int tileWidth;
    public static int tileHeight;
    /**
     * Map size in pixels, set by loadMap; it bounds player movement, enemy push-back and the
     * camera clamp.
     */
    public static int mapPixelW;
    public static int mapPixelH;
    public static int blueMask = 0xFF;
    public static int greenMask = 0xFF00;
    public static int redMask = 0xFF0000;
    public static int alphaFull = 0xFF000000;
    public static int[] stats;
    /**
     * The player's box, 14 wide and 20 tall, used for overlap tests. Its bottom centre, x + 7 and
     * y + 20, is the point tested against collision.
     */
    public static int cellWidth;
    public static int cellHeight;
    /**
     * Sides of the strike box; a strike facing up or down is 18 wide and 6 tall, and one facing
     * left or right swaps them.
     */
    public static int attackBoxLong;
    public static int attackBoxShort;
    /**
     * 255 means no hit is active. 0 marks the single damaging frame of a strike, and 2 doubles
     * damage and makes drawWorld flash the screen. Enemies react only while it is not 255.
     */
    public static int attackMode;
    /**
     * Frames left in the current action: 4 for a strike (state 1), 24 for the special move (state
     * 2).
     */
    public static int actionFrames;
    /**
     * Frames the player stays in the hurt state 3. Each enemy attack sets it to 1, and the
     * post-decrement test keeps the state for two frames.
     */
    public static int countdown;
    /**
     * One row per map enemy, 27 columns: 0,1 world x,y; 2,3 and 4,5 the attack box position and
     * sides; 6 facing; 7 type; 8 state; 9 removed flag; 10,11 health and its maximum; 12,13 attack
     * and defence; 14 animation frame; 15 hit frames left; 16 attack cooldown; 17,18 body width
     * and height; 19,20 gold and experience; 23 drop percent; 24 dying countdown; 26 a flag copied
     * from the type.
     */
    short[][] enemies;
    /**
     * Rows in enemies, read from the map file; update, drawAll and saveGame all loop to this
     * count.
     */
    int enemyCount;
    /**
     * Image ids listed by the map file; loadMapImages loads each into images[id] from
     * spriteSheetOffsets[id].
     */
    int mapImageCount;
    byte[] mapImageIds;
    /**
     * Per enemy type, 17 shorts. loadMap copies most columns into each enemy row, and updateEnemy
     * uses column 6 as the step in pixels per frame.
     */
    public static short[][] enemyData;
    /**
     * Length of a hit on an enemy in frames; a strike sets it to 2 on its damaging frame.
     */
    public static int hitFrames;
    /**
     * Sort keys, one per entry in drawAll's draw list, sized by loadMap to drawCount.
     */
    public static short[] drawOrderY;
    /**
     * Reset to 0 by loadMap.
     */
    public static int itemCount;
    public static int drawCount;
    /**
     * Last value from mapManager.getTileAtPlayer, refreshed on each free-movement frame.
     */
    public static int playerTile;
    /**
     * Equipment tables share one column layout: 0 price, 2 added to attack, 3 added to defence, 4
     * added to one base attribute (weapons to strength, legs to agility, armour to constitution,
     * helmets to spirit).
     */
    public static short[][] weaponData;
    public static String[] weaponNames;
    public String[] weaponDescriptions;
    public static short[][] helmetData;
    public static String[] helmetNames;
    public static String[] helmetDescriptions;
    public static short[][] armorData;
    public static String[] armorNames;
    public static String[] armorDescriptions;
    public static short[][] legData;
    public static String[] legNames;
    public static String[] legDescriptions;
    /**
     * Items use column 0 as price, 2 and 3 as the amounts applied, and 4 as the kind of effect (0
     * to 5) that updateItems switches on.
     */
    public short[][] itemData;
    public static String[] itemNames;
    public String[] itemDescriptions;
    /**
     * Owned quantity per row of the matching data table, indexed the same way; shop purchases stop
     * at 99.
     */
    public static short[] itemCounts;
    public static short[] weaponCounts;
    public static short[] helmetCounts;
    public static short[] armorCounts;
    public static short[] legCounts;
    /**
     * Row counts of the five tables, copied by initStats and loadGame; saveGame writes exactly
     * this many counts per table.
     */
    public int itemRowCount;
    public int weaponRowCount;
    public int helmetRowCount;
    public int armorRowCount;
    public int legRowCount;
    /**
     * Dialogue phase: 0 splits dialogText into lines, 1 shows one line per key press, 2 hands
     * control back to the village.
     */
    public int dialogMode;
    /**
     * Box placement for the current line, taken from the digit after '#': 0 draws at the bottom,
     * anything else near the top. A wrapped continuation line has no '#' and keeps the previous
     * style.
     */
    public int dialogStyle;
    // Dialogue scripts: '|' ends each line, "#n" before the speaker's name.
    public String[] dialogScripts = new String[] {
            "",
            "#1九天玄女：自从打败炎帝之后，许多诸侯都想拥戴你来当天子，可是炎帝的子孙不甘心臣服，几次三番挑起战争，尤以蚩尤为甚。|"
                    + "#0公孙轩辕：蚩尤是炎帝的孙子吗？|"
                    + "#1九天玄女：对，现在蚩尤的手下千年树精在冀州之野捣乱，害得我们无法耕种！|"
                    + "#0公孙轩辕：我这就去消灭他！|"
                    + "#1九天玄女：冀州之野就在我们部落的东面，你要小心，我们的部族就靠你了！|",
            "#3风后：轩辕！不好了，蚩尤在南面布下了一座遁甲奇阵，并且向我们下了战书！|"
                    + "#0公孙轩辕：什么？我到要去看看这遁甲奇阵有什么厉害之处！|"
                    + "#3风后：你要当心蚩尤的诡计，不要上当了。|"
                    + "#0公孙轩辕：没问题，你放心！|",
            "#1九天玄女：经过了这么多场的战斗，你的实力已经大幅的提升了，不过要想击败蚩尤，你现在的功力还不够......|"
                    + "#0公孙轩辕：那我应该怎么办？|"
                    + "#1九天玄女：听说在遥远的西北边的昆仑雪山上生长着天山雪莲，它可以大幅度的提高你的功力，不过要想得到它，必须击败守卫大鹏鸟。|"
                    + "#0公孙轩辕：为了彻底击败蚩尤，我一定要去试试！|"
                    + "#1九天玄女：我祝你成功。|",
            "#1九天玄女：轩辕，经过你的努力，蚩尤部落已经退守到流波山洞里了，看来最终决战的时刻到了。|"
                    + "#2应龙：彻底消灭他吧，轩辕，华夏的命运就掌握在你的手中！|"
                    + "#0公孙轩辕：好，我这就出发！|"
                    + "#3风后：等等，轩辕，千万不要轻敌，往往是没有退路的人反击越厉害！|"
                    + "#0公孙轩辕：谢谢你的提醒，我会做好万全的准备的。|",
            "#1九天玄女：蚩尤被消灭了！|"
                    + "#2应龙：好样的，轩辕！|"
                    + "#3风后：以后我们就不用担心了！|"
                    + "#1九天玄女：以后你就是我们部族的首领了，轩辕黄帝！|"
                    + "#0公孙轩辕：这都是靠大家的努力才有今天，我会大家继续努力，让我们的部族成为最强大的部族！|"
                    + "#3风后：万岁！轩辕黄帝！|"
                    + "#2应龙：轩辕黄帝！万岁！|" };
    /**
     * One page per chapter, read at chapter - 1 by drawChapterComplete; the first string is drawn
     * in red as the title and the rest 15 px apart.
     */
    public String[][] storyPages = new String[][] {
            {
                    "第一幕 完",
                    "在消灭了千年树精后，",
                    "削弱了蚩尤的实力，",
                    "蚩尤因此大为恼怒，",
                    "他在中原聚集人马要",
                    "和轩辕大战一场。",
            },
            {
                    "第二幕 完",
                    "遁甲奇阵被破，但是",
                    "蚩尤却逃走了。", "一场恶战后，",
                    "双方都疲惫不堪，", "需要休养生息",
                    "为决战做好准备。",
            },
            {
                    "第三幕 完",
                    "天山雪莲大大增强了",
                    "轩辕的功力，", "但是蚩尤部落的实力",
                    "也得到了恢复，", "最终决战的时刻",
                    "就要来临了！",
            }, {
                    "第四幕 完", "蚩尤死了！", "轩辕部落胜利了！", "多年征战后的大地",
                    "满目疮痍，但是和平",
                    "终于来临，人们在英勇", "仁厚的轩辕黄帝带领下",
                    "华夏文明将走向辉煌！",
            }, };
    /**
     * Spawn point in world pixels. loadMap, initStats and loadGame copy it into stats 0 and 1 and
     * derive the screen position from it; handleMapSelect and loadGame overwrite it.
     */
    public static int defaultX = 40;
    public static int defaultY = 20;
    // exit points of the current map: column, row
    public static byte[][] exitPoints;
    /**
     * Rows of exitPoints. Bytes 2 and 3 of each row are a width and height in tiles that loadMap
     * stamps into collision, and bytes 4 to 6 are carried along.
     */
    public int exitCount;
    /**
     * Both read from the map file; chapter (1 to 4) picks the tile sheet, scales enemy stats,
     * multiplies rewards and selects the shop stock row.
     */
    public static int subMap;
    public static int chapter;
    /**
     * Map resource built by loadMapPaths and stored in the save; loadMap opens it.
     */
    public static String mapPath;
    /**
     * Built by loadMapPaths and carried through save and load.
     */
    public String picturePath;
    /**
     * Thirteen slots: slot 8 is loaded once by loadBaseImages, and slots 1 to 7 and 9 to 12 are
     * replaced for each map by loadMapImages.
     */
    public Image[] images;
    /**
     * Sprite numbers per enemy type; drawEnemy uses columns 3, 0, 1 and 2 for facings 2, 4, 6 and
     * 8.
     */
    public static byte[][] enemySprites;
    /* 地图上各地点的坐标 */
    public byte[][] sitePositions;
    /**
     * Names of the six village spots, indexed like sitePositions and like the cases
     * handleVillageMenu runs for villageCursor 0 to 5.
     */
    public String[] locationNames = new String[] {
            "兵营",
            "商店", "民宅", "民宅",
            "家", "出口"
    };
    /**
     * Highest chapter the area map offers; starts at 1, grows in handleChapterComplete up to
     * maxUnlockedChapter, and picks the loot row and the barracks dialogue.
     */
    public static int unlockedChapter;
    /* 区域选择画面上各区域的坐标 */
    public byte[][] areaPositions;
    /**
     * Index 0 leads back to the village and 1 to 4 to the chapter maps; mapIndex selects one.
     */
    public String[] areaNames = new String[] { "黄帝部落", "冀州之野",
            "遁甲奇阵", "昆仑雪山", "流波山洞" };
    /**
     * Indexed [chapter][category][slot]. The day shop uses shopStock, and the night shop opened
     * from spot 2 uses nightShopStock.
     */
    public byte[][][] shopStock;
    public byte[][][] nightShopStock;
    public boolean isPaused;
    /**
     * True while the player is in the village; saveGame writes the map tail only when it is false.
     */
    public boolean inVillage;
    public static int endingStage;
    /**
     * Set by the title screen; keeps health and energy full in the field and gold at 999999 in the
     * village, and opens all four maps.
     */
    public static boolean cheatMode;
    /**
     * Drop results for drawGainPopup; rollDrop sets them and resets gainTimer to restart the
     * popup.
     */
    public static boolean gainShown;
    public static boolean itemDropped;
    public static boolean equipDropped;
    public static int dropSlot;
    public static int gainTimer;
    public static String gainName;
    /**
     * 0 shows the completion box and 1 the story page; each key press advances it.
     */
    public int chapterStage;
    public static int lastDamageTaken;
    public static int lastHitDamage;
    /**
     * Item drops: row is the area (unlocked chapter 1 to 4, less one), columns 0 to 3 are for
     * ordinary enemies and column 4 for enemies whose column 26 is 1.
     */
    public static byte[][] itemLoot = new byte[][] {
            { 0, 1, 4, 5, 3 },
            { 1, 2, 5, 6, 7 },
            { 2, 6, 10, 11, 9 },
            { 2, 6, 12, 13, 14 }
    };
    /**
     * Equipment drops by area: columns 0 and 1 for ordinary enemies, column 2 for enemies whose
     * column 26 is 1; the slot is chosen separately.
     */
    public static byte[][] equipLoot = new byte[][] {
            { 1, 2, 4 },
            { 2, 3, 5 },
            { 3, 4, 6 },
            { 4, 5, 7 }
    };
    /**
     * Byte offsets into pic.bin for the map image slots, indexed by image id.
     */
    public int[] spriteSheetOffsets;
    /**
     * Byte offsets into pic.bin for the tile sheet of chapters 1 to 4.
     */
    public int[] tileSheetOffsets;
    /**
     * Consecutive title-screen presses of star; any other key resets it.
     */
    int starPresses;
    int introPage;
    /**
     * Text of the running dialogue, split by splitLines into dialogTextLines; dialogLine is the
     * line on screen.
     */
    String dialogText;
    String[] dialogTextLines;
    int dialogLine;
    /**
     * menuMode that the status and item screens return to on cancel: 1 for the field menu, 12 for
     * the rest menu.
     */
    byte returnMenuMode;
    int statusPage;
    /**
     * Selected village spot, 0 to 5; wraps in both directions.
     */
    int villageCursor;
    boolean areaMapLoaded = false;
    // spawn tile per chapter: {x, y}
    byte[][] spawnTiles = { { 3, 4 }, { 3, 4 }, { 2, 27 }, { 3, 4 } };
    /**
     * Cursor on the area map: 0 returns to the village, 1 up to the number of open maps enters
     * that chapter, and spawnTiles is read at mapIndex - 1.
     */
    int mapIndex;
    /**
     * Ticks of the ending animation; after more than 80 updateEnding returns to the title.
     */
    int endingFrame;
    int maxUnlockedChapter = 5;
    /**
     * Rest menu state: restCursor is the highlighted row, restState is 255 while choosing or the
     * chosen row, and restCountdown times the resting screen.
     */
    int restCursor;
    int restCountdown;
    int restState;
    boolean restMapShown;
    /**
     * Shop screen state, 0 to 6 as listed on updateShop; shopAction is the highlighted
     * buy/sell/leave row and shopCategory the highlighted table.
     */
    int shopState;
    int shopAction;
    int shopCategory;
    /**
     * While buying, buyRow is the highlighted stock entry and buyCount the number of entries;
     * while selling, sellRow is the highlighted owned entry and sellCount the number of rows in
     * sellList.
     */
    int buyRow;
    int buyCount;
    int sellRow;
    int sellCount;
    int sellWindowRow;
    int sellScrollTop;
    /**
     * Owned entries of the chosen category as {table row, count}, rebuilt on each entry into the
     * sell list.
     */
    int[][] sellList;
    /**
     * Stock table for the open shop: shopStock by day, nightShopStock at night.
     */
    byte[][][] currentStock;
    /**
     * Two lines for the open shop: index 0 greets, index 1 says goodbye.
     */
    String[] shopLines;
    /**
     * Count, name and description arrays for the item screen's category, chosen by refreshList.
     */
    short[] currentCounts;
    String[] currentNames;
    String[] currentDescriptions;
    /**
     * Item screen list position: itemRow is the selected entry, itemScrollTop the first visible
     * one, itemWindowRow its row inside the four-row window.
     */
    int itemRow;
    /**
     * Owned entries of the current category as {table row, count}; currentCount is its length.
     */
    int[][] currentList;
    int currentCount;
    int itemScrollTop;
    int itemWindowRow;
    /**
     * Item screen table: 0 items, 1 weapons, 2 helmets, 3 armour, 4 legs.
     */
    int category;
    int pageIndex;
    /* 物品界面状态：0 刷新列表，1 选择物品，3 确认使用/装备 */
    int itemScreenState;
    /**
     * True when "yes" is highlighted in the confirm box; left and right toggle it.
     */
    boolean confirmChoice = false;
    /**
     * Table row of the entry being confirmed, copied from currentList when fire is pressed.
     */
    int itemIndex;
    int previousEquip;
    /**
     * Becomes true after the first item update; drawItems waits for it so it never draws before
     * refreshList has run.
     */
    boolean itemScreenReady = false;
    /**
     * True while the village sheets and the pre-drawn village image are held; releaseAssets clears
     * it so loadAssets rebuilds them.
     */
    boolean villageLoaded = false;
    /**
     * Village backdrop, 7 rows of 8 tile numbers in 16x8 cells; 0 is skipped, and at night tile 1
     * is drawn as tile 3.
     */
    byte[][] villageTiles = {
            { 0, 0, 4, 4, 4, 4, 0, 0 },
            { 0, 4, 6, 6, 6, 6, 4, 0 },
            { 4, 6, 7, 7, 7, 7, 6, 4 },
            { 6, 7, 7, 7, 7, 7, 7, 6 },
            { 7, 7, 1, 1, 1, 1, 7, 7 },
            { 7, 1, 1, 1, 1, 1, 1, 7 },
            { 1, 1, 1, 1, 1, 1, 1, 1 },
    };
    int skipCount = 0;
    /**
     * Frames since the start; the splash ends once it passes 20.
     */
    long tickCount;
    /**
     * Runs 0 to 11 and then wraps; arrows, exit labels and the full-energy flash use it modulo 3
     * or 4.
     */
    int blinkTick;
    /**
     * gameState to return to when the pause screen is left.
     */
    byte pausedState;
    /**
     * Run's loop condition; clearing it ends the thread and the app.
     */
    boolean loopRunning;
    /**
     * While true, run skips tick but keeps its timing loop going.
     */
    boolean hidden;
    // paint sets this font before smallFont is loaded; MicroEmulator's Graphics.setFont does
    // not take null as the default font, as MIDP allows, so it starts as the default font.
    Font currentFont = Font.getDefaultFont();
    /**
     * Highlighted title entry, clamped at both ends rather than wrapping; fieldMenuCursor does the
     * same for the field menu.
     */
    int titleCursor;
    int fieldMenuCursor;
    /**
     * Splash art, freed as soon as the splash ends.
     */
    Image splashImage;
    /**
     * Title art; updateTitleMenu loads it on its first tick and frees it once an entry is chosen.
     */
    Image titleImage;
    /**
     * The village scene drawn once by drawScene into a 128x80 image, then blitted at y 48 by
     * drawVillage.
     */
    Image villageImage;
    /**
     * siteSheet holds the pictures of the six village spots side by side; villageTileSheet holds
     * the village ground tiles.
     */
    Image siteSheet;
    Image villageTileSheet;
    /**
     * Area map background, loaded on every tick of the area map screen and freed on leaving it.
     */
    Image areaMapImage;
    // range of map tiles currently held in the back buffer
    int mapCursorX;
    int mapCursorY;
    /**
     * mapCursorEndX and mapCursorEndY hold the last tile column and row kept in the back buffer.
     * They pair with mapCursorX and mapCursorY.
     */
    int mapCursorEndX;
    int mapCursorEndY;
    /**
     * Help page shown, 0 to helpPages.length - 1.
     */
    int helpPage;
    /**
     * 1 from choosing a map until the next rest, else 0; it switches the sky and ground colours
     * and enables the night shop and the dice game.
     */
    int night;
    String[] aboutLines = { "关于", "", "星河-中国地区发行商",
            "www.publisher.example", "010-55550123",
            "supportcn@publisher.example" };
    /**
     * Intro pages shown one per key press by updateIntro before the first visit to the village.
     */
    String[][] storyLines = new String[][] {
            { "黄帝打败炎帝之后，", "许多诸侯都想",
                    "拥戴他当天子。", "可是炎帝的子孙",
                    "不甘心向黄帝臣服，", "几次三番挑起战争，",
                    "尤以蚩尤为甚。", },
            { "黄帝生性爱民，", "不想战伐，",
                    "可是蚩尤不听劝告，",
                    "屡犯边界。", "不得已，黄帝只好",
                    "出征，" + "与蚩尤对阵。" },
            { "蚩尤发动自己",
                    "的弟兄和南方部",
                    "族以及山林水泽",
                    "间的怪神，杀向黄帝", "所在地涿鹿；", },
            { "黄帝调协四方鬼神、",
                    "野地兽及中原",
                    "一些部族迎战。",
                    "黄帝和蚩尤之间",
                    "的一场大战爆发了。",
            }, };
    /**
     * Help pages; the first string of each page is drawn as a red title.
     */
    String[][] helpPages = new String[][] {
            { "菜单操作",
                    "------------------------",
                    "方向键：移动选项", "5,左软键：确定",
                    "右软键：返回", },
            {
                    "游戏操作",
                    "------------------------",
                    "2,8,4,6键：四方向移动", "5键：普通攻击",
                    "1键：必杀技", "3键：聚气",
                    "左软键：游戏菜单",
            },
            {
                    "关于",
                    "------------------------",
                    "星河-中国地区发行商", "www.publisher.example",
                    "010-55550123", "supportcn@publisher.example",
                    "星火工作室",
            } };
    /**
     * Rows drawn 16 px apart in the rest panel; handleRest runs the case whose number equals the
     * row.
     */
    String[] restMenuLabels = {
            " 休息 ",
            "人物状态",
            "物品装备",
            "保存进度",
            "回主菜单",
            "返回村子",
    };
    /**
     * Labels in the order drawStatus reads them by index: name, health, energy, level, experience,
     * four attributes, attack, defence, the four equipment slots and gold.
     */
    String[] statLabels = {
            "公孙轩辕",
            "生命 ",
            "气力 ",
            "等级 ",
            "经验 ",
            "力量 ",
            "敏捷 ",
            "体质 ",
            "精神 ",
            "攻击 ",
            "防御 ",
            "武器 ",
            "头部 ",
            "胸部 ",
            "脚部 ",
            "金钱 ",
    };
    /**
     * Prefix of the confirm box title: 0 for items, 1 for equipment.
     */
    String[] actionLabels = {
            "使用 ",
            "装备 ",
    };
    String[] yesNoLabels = {
            "是",
            "否",
    };
    String[] categoryNames = {
            "物品",
            "武器",
            "头盔",
            "盔甲",
            "护腿",
    };
    /**
     * Column labels used by the shop: 0 name, 1 price, 2 quantity, 3 gold prefix, 4 owned prefix,
     * 5 count prefix.
     */
    String[] columnLabels = {
            "名称",
            "价格 ",
            "数量", "金:", "当前拥有 ",
            "X ",
    };
    /**
     * Order matches the shopAction cases in updateShop: 0 buy, 1 sell, 2 leave.
     */
    String[] shopActions = {
            "买入",
            "卖出",
            "离开",
    };
    String[] shopDialogLines = {
            "你好啊，轩辕，今天想买点儿什么？",
            "再见！",
    };
    String[] nightShopLines = {
            "啊...，被你发现了。",
            "......",
    };
    /**
     * Order matches the shopCategory cases, which pair each row with its count and data tables.
     */
    String[] shopCategoryNames = {
            "物品",
            "武器",
            "头盔",
            "盔甲",
            "护腿",
    };
    /**
     * Order matches the titleCursor cases in updateTitleMenu: new game, load, help, quit.
     */
    String[] menuOptions = {
            " 新的游戏 ",
            " 读取进度 ",
            " 帮助关于 ",
            "  退出  ",
    };
    /**
     * Same entries as restMenuLabels, minus its first one and with the last two in the other order.
     */
    String[] fieldMenuLabels = {
            "人物状态",
            "物品装备",
            "保存进度",
            "返回村子",
            "回主菜单",
    };
    String[] itemActions = {
            "使用",
            "丢弃",
            "返回",
    };

    public static int layoutParam;

    public static boolean disableExtraRender;

    public static boolean visible;

    public static int checksum;
    boolean menuOpen;
    int menuTop;

    boolean inDialog = false;
    boolean inMenu = false;

	public int counter2;
  int maxMapIndex;
  boolean paused;
  int flashTimer;


	int stepCount;
	public int width;

    /**
     * Loads only the splash image and creates helpers; the game tables wait for loadGameData,
     * which openMainMenu runs once the splash is over.
     */
    GameCanvas() {
        // A failed load is only printed. splashImage then stays null, and the rest of the
        // constructor still runs.
        try {
            splashImage = loadImageAt("/pic.bin", 2159L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        loopRunning = true;
        hidden = false;
        playerMover = new PlayerMover();
        mapManager = new MapManager();
        // The first tick therefore runs updateSplash.
        gameState = 0;
    }

    /**
     * Reads AllData.bin in one pass. Each section is a short count followed by its rows, in this
     * order: sprites as UTF frame lists, frameTable at 6 shorts, tileTable at 9, enemyData at 17.
     * Then come five tables of 5 shorts plus a name and a description string per row. Reordering
     * any read misaligns every later one.
     */
    public void loadGameData() {
        // Each time data is loaded, cheat mode starts off again.
        cheatMode = false;


        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);


        // Loads slot 8, the panel and the portrait before the data file is read; they stay loaded
        // across maps.
        loadBaseImages();

        try {
            // A resource name without a leading slash resolves against the class's package.
            DataInputStream inputData = new DataInputStream(this.getClass().getResourceAsStream("AllData.bin"));

            short spriteCount = inputData.readShort();
            sprites = new SpriteAnimation[spriteCount];

            for (int i = 0; i < spriteCount; i++) {
                String frameList = inputData.readUTF();
                sprites[i] = new SpriteAnimation();
                sprites[i].setCanvas(this);
                // Frame numbers come from a comma-separated string.
                sprites[i].frames = GameUtil.parseBytes(frameList, ',');
                // Animations play once unless a caller sets looping, as the walking and death code
                // does.
                sprites[i].looping = false;
            }


            short count = inputData.readShort();

            frameTable = new short[count][6];

            for (int i = 0; i < count; i++) {
                for (int j = 0; j < 6; j++) {
                    frameTable[i][j] = inputData.readShort();
                }
            }
            count = inputData.readShort();

            tileTable = new short[count][9];

            for (int i = 0; i < count; i++) {
                for (int j = 0; j < 9; j++) {
                    tileTable[i][j] = inputData.readShort();
                }
            }

            short enemyTypeCount = inputData.readShort();

            enemyData = new short[enemyTypeCount][17];

            for (int i = 0; i < enemyTypeCount; i++) {
                for (int j = 0; j < 17; j++) {
                    enemyData[i][j] = inputData.readShort();
                }
            }

            count = inputData.readShort();

            itemData = new short[count][5];
            itemNames = new String[count];
            itemDescriptions = new String[count];

            for (int i = 0; i < count; i++) {
                for (int j = 0; j < 5; j++) {
                    itemData[i][j] = inputData.readShort();
                }
                itemNames[i] = inputData.readUTF();
                itemDescriptions[i] = inputData.readUTF();
            }

            count = inputData.readShort();

            weaponData = new short[count][5];
            weaponNames = new String[count];
            weaponDescriptions = new String[count];

            for (int i = 0; i < count; i++) {
                for (int j = 0; j < 5; j++) {
                    weaponData[i][j] = inputData.readShort();
                }
                weaponNames[i] = inputData.readUTF();
                weaponDescriptions[i] = inputData.readUTF();
            }

            count = inputData.readShort();

            helmetData = new short[count][5];
            helmetNames = new String[count];
            helmetDescriptions = new String[count];


            for (int i = 0; i < count; i++) {
                for (int j = 0; j < 5; j++) {
                    helmetData[i][j] = inputData.readShort();
                }
                helmetNames[i] = inputData.readUTF();
                helmetDescriptions[i] = inputData.readUTF();
            }

            count = inputData.readShort();

            armorData = new short[count][5];
            armorNames = new String[count];
            armorDescriptions = new String[count];

            for (int i = 0; i < count; i++) {
                for (int j = 0; j < 5; j++) {
                    armorData[i][j] = inputData.readShort();
                }
                armorNames[i] = inputData.readUTF();
                armorDescriptions[i] = inputData.readUTF();
            }

            count = inputData.readShort();

            legData = new short[count][5];
            legNames = new String[count];
            legDescriptions = new String[count];

            for (int i = 0; i < count; i++) {
                for (int j = 0; j < 5; j++) {
                    legData[i][j] = inputData.readShort();
                }
                legNames[i] = inputData.readUTF();
                legDescriptions[i] = inputData.readUTF();
            }

            // Creates a zeroed stats array, so any state from an earlier game is dropped.
            allocState();
            initSitePositions();
            initAreaPositions();
            // The enemy sprite table gets one row per enemy record and writes rows 1 to 7 directly,
            // so AllData.bin must hold at least 8 enemies.
            initEnemySprites(enemyTypeCount);
            initShopStock();

            // These must be set before createImage, which sizes the buffer 144 by 136 from
            // tileWidth and tileHeight.
            tileWidth = 16;
            tileHeight = 8;
            cellWidth = 14;
            cellHeight = 20;
            attackBoxLong = 18;
            attackBoxShort = 6;

            // Off-screen buffer slightly larger than the 128x128 screen
            backBuffer = Image.createImage(128 + tileWidth, 128 + tileHeight);
            backGraphics = backBuffer.getGraphics();

            // These offsets are only reached by loadMapImages, indexed by the image ids of a map.
            spriteSheetOffsets = new int[8];
            // Index 0 of spriteSheetOffsets and tileSheetOffsets stays 0; only indexes 1 to 7 and 1
            // to 4 are filled.
            spriteSheetOffsets[1] = 7430;
            spriteSheetOffsets[2] = 6914;
            spriteSheetOffsets[3] = 6085;
            spriteSheetOffsets[4] = 5231;
            spriteSheetOffsets[5] = 4465;
            spriteSheetOffsets[6] = 4143;
            spriteSheetOffsets[7] = 3747;

            // Indexed by the chapter read from a map file, so a map must name chapter 1 to 4.
            tileSheetOffsets = new int[5];
            tileSheetOffsets[1] = 12102;
            tileSheetOffsets[2] = 11548;
            tileSheetOffsets[3] = 10675;
            tileSheetOffsets[4] = 9799;

            System.out.println("load res done!");


            inputData.close();


        } catch (Exception e) {

            // Reading stops at the first failure, so every table after it stays unset.
            e.printStackTrace();
        }

    }

    void allocState() {
        stats = new int[39];
    }

    /**
     * Screen positions of the five area labels, in the order of areaNames; drawAreaMap also places
     * the player sprite from them.
     */
    void initAreaPositions() {
        areaPositions = new byte[5][2];
        areaPositions[0][0] = 52;
        areaPositions[0][1] = 32;
        areaPositions[1][0] = 80;
        areaPositions[1][1] = 50;
        areaPositions[2][0] = 55;
        areaPositions[2][1] = 70;
        areaPositions[3][0] = 25;
        areaPositions[3][1] = 15;
        areaPositions[4][0] = 95;
        areaPositions[4][1] = 15;
    }

    /**
     * Village spot anchors in screen pixels. drawScene draws each spot's picture 10 px left and 45
     * px above its anchor, and drawVillage draws the player sprite at the anchor.
     */
    void initSitePositions() {
        sitePositions = new byte[6][2];
        sitePositions[0][0] = 60;
        sitePositions[0][1] = 90;
        sitePositions[1][0] = 100;
        sitePositions[1][1] = 95;
        sitePositions[2][0] = 15;
        sitePositions[2][1] = 75;
        sitePositions[3][0] = 90;
        sitePositions[3][1] = 70;
        sitePositions[4][0] = 50;
        sitePositions[4][1] = 60;
        sitePositions[5][0] = 15;
        sitePositions[5][1] = 110;
    }

    /**
     * Type r from 1 to 7 uses sprites 4(r-1) to 4(r-1)+3; for example, type 3 faces down with
     * sprite 8, left with 9, right with 10 and up with 11. Columns 4 to 7 and 12 to 15 repeat the
     * four, and row 0 stays all zero.
     */
    void initEnemySprites(int stateCount) {

        enemySprites = new byte[stateCount][0x10];
        enemySprites[1][3] = 0;
        enemySprites[1][0] = 1;
        enemySprites[1][1] = 2;
        enemySprites[1][2] = 3;

        enemySprites[1][7] = 0;
        enemySprites[1][4] = 1;
        enemySprites[1][5] = 2;
        enemySprites[1][6] = 3;

        enemySprites[1][12] = 0;
        enemySprites[1][13] = 1;
        enemySprites[1][14] = 2;
        enemySprites[1][15] = 3;

        enemySprites[2][3] = 4;
        enemySprites[2][0] = 5;
        enemySprites[2][1] = 6;
        enemySprites[2][2] = 7;
        enemySprites[2][7] = 4;
        enemySprites[2][4] = 5;
        enemySprites[2][5] = 6;
        enemySprites[2][6] = 7;
        enemySprites[2][15] = 4;
        enemySprites[2][12] = 5;
        enemySprites[2][13] = 6;
        enemySprites[2][14] = 7;

        enemySprites[3][3] = 8;
        enemySprites[3][0] = 9;
        enemySprites[3][1] = 10;
        enemySprites[3][2] = 11;
        enemySprites[3][7] = 8;
        enemySprites[3][4] = 9;
        enemySprites[3][5] = 10;
        enemySprites[3][6] = 11;
        enemySprites[3][15] = 8;
        enemySprites[3][12] = 9;
        enemySprites[3][13] = 10;
        enemySprites[3][14] = 11;

        enemySprites[4][3] = 12;
        enemySprites[4][0] = 13;
        enemySprites[4][1] = 14;
        enemySprites[4][2] = 15;
        enemySprites[4][7] = 12;
        enemySprites[4][4] = 13;
        enemySprites[4][5] = 14;
        enemySprites[4][6] = 15;
        enemySprites[4][15] = 12;
        enemySprites[4][12] = 13;
        enemySprites[4][13] = 14;
        enemySprites[4][14] = 15;


        enemySprites[5][3] = 16;
        enemySprites[5][0] = 17;
        enemySprites[5][1] = 18;
        enemySprites[5][2] = 19;
        enemySprites[5][7] = 16;
        enemySprites[5][4] = 17;
        enemySprites[5][5] = 18;
        enemySprites[5][6] = 19;
        enemySprites[5][15] = 16;
        enemySprites[5][12] = 17;
        enemySprites[5][13] = 18;
        enemySprites[5][14] = 19;


        enemySprites[6][3] = 20;
        enemySprites[6][0] = 21;
        enemySprites[6][1] = 22;
        enemySprites[6][2] = 23;
        enemySprites[6][7] = 20;
        enemySprites[6][4] = 21;
        enemySprites[6][5] = 22;
        enemySprites[6][6] = 23;
        enemySprites[6][15] = 20;
        enemySprites[6][12] = 21;
        enemySprites[6][13] = 22;
        enemySprites[6][14] = 23;


        enemySprites[7][3] = 24;
        enemySprites[7][0] = 25;
        enemySprites[7][1] = 26;
        enemySprites[7][2] = 27;
        enemySprites[7][7] = 24;
        enemySprites[7][4] = 25;
        enemySprites[7][5] = 26;
        enemySprites[7][6] = 27;
        enemySprites[7][15] = 24;
        enemySprites[7][12] = 25;
        enemySprites[7][13] = 26;
        enemySprites[7][14] = 27;
    }

    /**
     * Both tables are [5][5][4]. In every cell set here, element 0 equals the number of values
     * after it, so a cell holds at most three. For example shopStock[0][0] is {2, 0, 4, 0} and
     * nightShopStock[4][0] is {2, 9, 14, 0}.
     */
    void initShopStock() {

        shopStock = new byte[5][5][4];
        nightShopStock = new byte[5][5][4];

        // The first index is chapter, which the shop reads directly, so row 0 is what sells before
        // any map has been entered. In each day row the four equipment categories list the same
        // rows of their tables; chapter 1, for example, sells rows 3 and 4.
        shopStock[0][0][0] = 2;
        shopStock[0][0][1] = 0;
        shopStock[0][0][2] = 4;
        shopStock[0][1][0] = 2;
        shopStock[0][1][1] = 1;
        shopStock[0][1][2] = 2;

        shopStock[0][2][0] = 2;
        shopStock[0][2][1] = 1;
        shopStock[0][2][2] = 2;

        shopStock[0][3][0] = 2;
        shopStock[0][3][1] = 1;
        shopStock[0][3][2] = 2;

        shopStock[0][4][0] = 2;
        shopStock[0][4][1] = 1;
        shopStock[0][4][2] = 2;

        // The night stock of every chapter offers one equipment row per category, one step above
        // the day stock.
        nightShopStock[0][0][0] = 3;
        nightShopStock[0][0][1] = 1;
        nightShopStock[0][0][2] = 5;
        nightShopStock[0][0][3] = 8;

        nightShopStock[0][1][0] = 1;
        nightShopStock[0][1][1] = 3;

        nightShopStock[0][2][0] = 1;
        nightShopStock[0][2][1] = 3;

        nightShopStock[0][3][0] = 1;
        nightShopStock[0][3][1] = 3;

        nightShopStock[0][4][0] = 1;
        nightShopStock[0][4][1] = 3;


        shopStock[1][0][0] = 3;
        shopStock[1][0][1] = 0;
        shopStock[1][0][2] = 1;
        shopStock[1][0][3] = 4;

        shopStock[1][1][0] = 2;
        shopStock[1][1][1] = 3;
        shopStock[1][1][2] = 4;

        shopStock[1][2][0] = 2;
        shopStock[1][2][1] = 3;
        shopStock[1][2][2] = 4;

        shopStock[1][3][0] = 2;
        shopStock[1][3][1] = 3;
        shopStock[1][3][2] = 4;

        shopStock[1][4][0] = 2;
        shopStock[1][4][1] = 3;
        shopStock[1][4][2] = 4;

        nightShopStock[1][0][0] = 3;
        nightShopStock[1][0][1] = 2;
        nightShopStock[1][0][2] = 6;
        nightShopStock[1][0][3] = 8;

        nightShopStock[1][1][0] = 1;
        nightShopStock[1][1][1] = 5;

        nightShopStock[1][2][0] = 1;
        nightShopStock[1][2][1] = 5;

        nightShopStock[1][3][0] = 1;
        nightShopStock[1][3][1] = 5;

        nightShopStock[1][4][0] = 1;
        nightShopStock[1][4][1] = 5;

        shopStock[2][0][0] = 3;
        shopStock[2][0][1] = 1;
        shopStock[2][0][2] = 2;
        shopStock[2][0][3] = 4;

        shopStock[2][1][0] = 2;
        shopStock[2][1][1] = 5;
        shopStock[2][1][2] = 6;

        shopStock[2][2][0] = 2;
        shopStock[2][2][1] = 5;
        shopStock[2][2][2] = 6;

        shopStock[2][3][0] = 2;
        shopStock[2][3][1] = 5;
        shopStock[2][3][2] = 6;

        shopStock[2][4][0] = 2;
        shopStock[2][4][1] = 5;
        shopStock[2][4][2] = 6;

        nightShopStock[2][0][0] = 3;
        nightShopStock[2][0][1] = 3;
        nightShopStock[2][0][2] = 7;
        nightShopStock[2][0][3] = 8;

        nightShopStock[2][1][0] = 1;
        nightShopStock[2][1][1] = 6;

        nightShopStock[2][2][0] = 1;
        nightShopStock[2][2][1] = 6;

        nightShopStock[2][3][0] = 1;
        nightShopStock[2][3][1] = 6;

        nightShopStock[2][4][0] = 1;
        nightShopStock[2][4][1] = 6;

        shopStock[3][0][0] = 3;
        shopStock[3][0][1] = 1;
        shopStock[3][0][2] = 2;
        shopStock[3][0][3] = 5;

        shopStock[3][1][0] = 2;
        shopStock[3][1][1] = 7;
        shopStock[3][1][2] = 8;

        shopStock[3][2][0] = 2;
        shopStock[3][2][1] = 7;
        shopStock[3][2][2] = 8;

        shopStock[3][3][0] = 2;
        shopStock[3][3][1] = 7;
        shopStock[3][3][2] = 8;

        shopStock[3][4][0] = 2;
        shopStock[3][4][1] = 7;
        shopStock[3][4][2] = 8;

        nightShopStock[3][0][0] = 3;
        nightShopStock[3][0][1] = 12;
        nightShopStock[3][0][2] = 13;
        nightShopStock[3][0][3] = 9;

        nightShopStock[3][1][0] = 1;
        nightShopStock[3][1][1] = 9;

        nightShopStock[3][2][0] = 1;
        nightShopStock[3][2][1] = 9;

        nightShopStock[3][3][0] = 1;
        nightShopStock[3][3][1] = 9;

        nightShopStock[3][4][0] = 1;
        nightShopStock[3][4][1] = 9;

        shopStock[4][0][0] = 3;
        shopStock[4][0][1] = 2;
        shopStock[4][0][2] = 3;
        shopStock[4][0][3] = 6;

        shopStock[4][1][0] = 2;
        shopStock[4][1][1] = 9;
        shopStock[4][1][2] = 10;

        shopStock[4][2][0] = 2;
        shopStock[4][2][1] = 9;
        shopStock[4][2][2] = 10;

        shopStock[4][3][0] = 2;
        shopStock[4][3][1] = 9;
        shopStock[4][3][2] = 10;

        shopStock[4][4][0] = 2;
        shopStock[4][4][1] = 9;
        shopStock[4][4][2] = 10;

        nightShopStock[4][0][0] = 2;
        nightShopStock[4][0][1] = 9;
        nightShopStock[4][0][2] = 14;

        nightShopStock[4][1][0] = 1;
        nightShopStock[4][1][1] = 11;

        nightShopStock[4][2][0] = 1;
        nightShopStock[4][2][1] = 11;

        nightShopStock[4][3][0] = 1;
        nightShopStock[4][3][1] = 11;

        nightShopStock[4][4][0] = 1;
        nightShopStock[4][4][1] = 11;
    }

    /**
     * Starts a new game by filling all 39 stats slots and the five count arrays.
     * loadGameData must have run first, since this indexes weaponData, helmetData, armorData and
     * legData.
     */
    public void initStats() {
        // Only chapter 1 is open on a new game.
        unlockedChapter = 1;
        stats[0] = defaultX;
        stats[1] = defaultY;

        // Facing 2 is down; facings follow the keypad: 2 down, 4 left, 6 right, 8 up.
        stats[9] = 2;

        // With the default 40, slot 2 is 40. Outside 1 to 127 the value is 128 + defaultX -
        // mapPixelW; for example, defaultX 200 with mapPixelW 0 gives 328. Slot 3 follows the same
        // rule with defaultY and mapPixelH.
        if (defaultX > 0 && defaultX < 0x80) {
            stats[2] = defaultX;
        } else {

            stats[2] = 0x80 + defaultX - mapPixelW;
        }

        if (defaultY > 0 && defaultY < 0x80) {
            stats[3] = defaultY;
        } else {
            stats[3] = 0x80 + defaultY - mapPixelH;
        }
        // State 4 is idle; the first key press moves the player to state 0.
        stats[8] = 4;

        stats[10] = 0;
        stats[11] = 0;
        stats[12] = 0;
        stats[13] = 0;
        stats[14] = 16;
        stats[15] = 8;

        // Initial strike box position; every strike moves it next to the player before it is used.
        stats[4] = 50;
        stats[5] = 50;

        stats[6] = attackBoxLong;
        stats[7] = attackBoxShort;

        // New game: level 1, no experience, 200 gold and row 0 of every equipment table.
        stats[22] = 1;
        stats[34] = 0;
        stats[33] = 200;
        stats[27] = 0;
        stats[28] = 0;
        stats[29] = 0;
        stats[30] = 0;

        // Base strength, agility, constitution and spirit.
        stats[23] = 60;
        stats[24] = 80;
        stats[25] = 70;
        stats[26] = 40;

        // Equipment bonuses from column 4: weapon to strength, legs to agility, armour to
        // constitution, helmet to spirit, in the order drawStatus pairs them.
        stats[35] = weaponData[stats[27]][4];
        stats[36] = legData[stats[30]][4];
        stats[37] = armorData[stats[29]][4];
        stats[38] = helmetData[stats[28]][4];

        // Maximum health is ten times constitution plus armour bonus; constitution 70 with an
        // armour bonus of 5 gives 750. Health starts full and energy at 100 of 100.
        stats[18] = (stats[25] + stats[37]) * 10;
        stats[17] = 100;
        stats[16] = (stats[25] + stats[37]) * 10;
        stats[19] = 100;

        // Attack adds the weapon's strength bonus and column 2 of all four equipped rows; defence
        // adds the legs' agility bonus and column 3 of helmet, armour and legs only.
        stats[20] = stats[23] + stats[35] + weaponData[stats[27]][2]
                + helmetData[stats[28]][2] + armorData[stats[29]][2]
                + legData[stats[30]][2];
        stats[21] = stats[24] + stats[36] + helmetData[stats[28]][3]
                + armorData[stats[29]][3] + legData[stats[30]][3];
        // 0 on a new game and 1 after loadGame.
        stats[32] = 0;
        // Pixels moved per frame.
        stats[31] = 3;

        tileFlags = new int[1];
        tileFlags[0] = 2;

        itemRowCount = itemData.length;
        weaponRowCount = weaponData.length;
        helmetRowCount = helmetData.length;
        armorRowCount = armorData.length;
        legRowCount = legData.length;

        itemCounts = new short[itemRowCount];
        weaponCounts = new short[weaponRowCount];
        helmetCounts = new short[helmetRowCount];
        armorCounts = new short[armorRowCount];
        legCounts = new short[legRowCount];

        // These writes need at least five item rows and twelve rows in each equipment table.
        itemCounts[0] = 5;
        itemCounts[4] = 5;
        weaponCounts[11] = 0;
        helmetCounts[11] = 0;
        armorCounts[11] = 0;
        legCounts[11] = 0;

    }

    // Writes the current state into record 1 of the "savegame" store
    public void saveGame() {
        RecordStore rs = null;
        // Any exception is printed and abandons the save, including a null mapPath or picturePath
        // reaching writeUTF. A failure before addRecord or setRecord leaves the earlier record
        // unchanged. The store is closed either way.
        try {

            rs = RecordStore.openRecordStore("savegame", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            // Record layout: inVillage; then as ints unlockedChapter, level, experience, gold, the
            // four base attributes, the four equipped rows, health and energy; then one short per
            // row of each count table. Changing this order requires the same change in loadGame.
            dos.writeBoolean(inVillage);

            dos.writeInt(unlockedChapter);
            dos.writeInt(stats[22]);
            dos.writeInt(stats[34]);
            dos.writeInt(stats[33]);

            dos.writeInt(stats[23]);
            dos.writeInt(stats[24]);
            dos.writeInt(stats[25]);
            dos.writeInt(stats[26]);

            dos.writeInt(stats[27]);
            dos.writeInt(stats[28]);
            dos.writeInt(stats[29]);
            dos.writeInt(stats[30]);

            dos.writeInt(stats[18]);
            dos.writeInt(stats[17]);

            // The number of count shorts follows the table sizes in AllData.bin, so a record only
            // reads back correctly against the same data file.
            for (int i = 0; i < itemRowCount; i++)
                dos.writeShort(itemCounts[i]);

            for (int i = 0; i < weaponRowCount; i++)
                dos.writeShort(weaponCounts[i]);
            for (int i = 0; i < helmetRowCount; i++)
                dos.writeShort(helmetCounts[i]);
            for (int i = 0; i < armorRowCount; i++)
                dos.writeShort(armorCounts[i]);
            for (int i = 0; i < legRowCount; i++)
                dos.writeShort(legCounts[i]);

            // This tail is written only when inVillage is false. loadGame reads inVillage first
            // and uses it to decide whether to expect the tail.
            if (!inVillage) {
                dos.writeUTF(mapPath);
                dos.writeUTF(picturePath);

                dos.writeInt(stats[0]);
                dos.writeInt(stats[1]);

                // Stores column 9 of the first enemyCount rows of enemies. loadGame reads
                // back as many values as enemyCount holds after loadMap, so the two counts must
                // agree.
                for (int i = 0; i < enemyCount; ++i) {
                    dos.writeShort(enemies[i][9]);
                }
            }

            dos.close();

            byte[] rec = baos.toByteArray();

            // A new store gives its first record id 1, the id that setRecord and loadGame use.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(rec, 0, rec.length);
            } else {
                rs.setRecord(1, rec, 0, rec.length);
            }
            rs.closeRecordStore();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
            GameUtil.closeStore(rs);
        }
    }

    // Restores the state written by saveGame; returns false when nothing is saved
    public boolean loadGame() {
        RecordStore rs = null;
        try {
            // Opening with create true makes a missing store appear with no records, which is
            // reported as nothing saved.
            rs = RecordStore.openRecordStore("savegame", true);

            if (rs.getNumRecords() == 0) {
                rs.closeRecordStore();
                return false;
            }

            byte[] rec = rs.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(rec);
            DataInputStream dis = new DataInputStream(bais);

            // inVillage is read first because it decides whether the map tail is present.
            inVillage = dis.readBoolean();

            unlockedChapter = dis.readInt();

            // The player is placed from the current defaults as in initStats; a field save
            // replaces these defaults further down.
            stats[0] = defaultX;
            stats[1] = defaultY;

            stats[9] = 2;
            if (defaultX > 0 && defaultX < 0x80) {
                stats[2] = defaultX;
            } else {
                stats[2] = 0x80 + defaultX - mapPixelW;
            }

            if (defaultY > 0 && defaultY < 0x80) {
                stats[3] = defaultY;
            } else {
                stats[3] = 0x80 + defaultY - mapPixelH;
            }
            stats[8] = 4;

            stats[10] = 0;
            stats[11] = 0;

            stats[12] = 0;
            stats[13] = 0;
            stats[14] = 16;
            stats[15] = 8;
            stats[4] = 50;
            stats[5] = 50;

            stats[6] = attackBoxLong;
            stats[7] = attackBoxShort;


            // Reads in exactly the order saveGame wrote.
            stats[22] = dis.readInt();
            stats[34] = dis.readInt();
            stats[33] = dis.readInt();

            stats[23] = dis.readInt();
            stats[24] = dis.readInt();
            stats[25] = dis.readInt();
            stats[26] = dis.readInt();

            stats[27] = dis.readInt();
            stats[28] = dis.readInt();
            stats[29] = dis.readInt();
            stats[30] = dis.readInt();

            // Saved health and energy come back, while maximum health, attack and defence are
            // recomputed from the restored attributes and equipment.
            stats[18] = dis.readInt();
            stats[17] = dis.readInt();

            stats[35] = weaponData[stats[27]][4];
            stats[36] = legData[stats[30]][4];
            stats[37] = armorData[stats[29]][4];
            stats[38] = helmetData[stats[28]][4];

            stats[16] = (stats[25] + stats[37]) * 10;
            stats[19] = 100;

            stats[20] = stats[23] + stats[35] + weaponData[stats[27]][2] + helmetData[stats[28]][2] + armorData[stats[29]][2] + legData[stats[30]][2];
            stats[21] = stats[24] + stats[36] + helmetData[stats[28]][3] + armorData[stats[29]][3] + legData[stats[30]][3];
            stats[32] = 1;
            stats[31] = 3;

            tileFlags = new int[1];
            tileFlags[0] = 2;

            itemRowCount = itemData.length;
            weaponRowCount = weaponData.length;
            helmetRowCount = helmetData.length;
            armorRowCount = armorData.length;
            legRowCount = legData.length;

            // Count arrays are sized from the loaded tables, the same sizes saveGame used to write
            // them.
            itemCounts = new short[itemRowCount];
            weaponCounts = new short[weaponRowCount];
            helmetCounts = new short[helmetRowCount];
            armorCounts = new short[armorRowCount];
            legCounts = new short[legRowCount];

            for (int i = 0; i < itemRowCount; i++)
                itemCounts[i] = dis.readShort();

            for (int i = 0; i < weaponRowCount; i++)
                weaponCounts[i] = dis.readShort();

            for (int i = 0; i < helmetRowCount; i++)
                helmetCounts[i] = dis.readShort();
            for (int i = 0; i < armorRowCount; i++)
                armorCounts[i] = dis.readShort();
            for (int i = 0; i < legRowCount; i++)
                legCounts[i] = dis.readShort();

            if (!inVillage) {
                mapPath = dis.readUTF();
                picturePath = dis.readUTF();
                // The position saved from slots 0 and 1 comes back into defaultX and defaultY, not
                // into stats. Slots 0 to 3 were already filled from the previous defaults
                // earlier in this method.
                defaultX = dis.readInt();
                defaultY = dis.readInt();

                // Column 9 is restored only after loadMap, so these values are written into
                // enemies as loadMap leaves it.
                loadMap();
                // A 1 in column 9 marks an enemy as removed, so enemies beaten before the save
                // stay gone while the others return at full health.
                for (int i = 0; i < enemyCount; ++i) {
                    enemies[i][9] = dis.readShort();
                }
            }

            dis.close();
            rs.closeRecordStore();
            System.gc();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            GameUtil.closeStore(rs);
            return false;
        }
    }




    /**
     * These images survive clearImages, so they are loaded once per data load. A failure skips the
     * remaining loads in the block.
     */
    void loadBaseImages() {
        try {
            images = new Image[13];
            // Slot 0 stays empty.
            images[0] = null;
            images[8] = loadImageAt("/pic.bin", 744L);
            panelImage = loadImageAt("/pic.bin", 12984L);
            portraitImage = loadImageAt("/pic.bin", 3549L);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }



    public void clearImages() {
        // Slots 7 and 8 are kept. Slot 8, the panel image and the portrait image are loaded only
        // once.
        for (int index = 0; index < 7; ++index) {
            images[index] = null;
        }
        images[9] = null;
        images[10] = null;
        images[11] = null;
        images[12] = null;
    }

    /**
     * Drops every per-map reference and per-map image and then asks for a collection; the title
     * screen and a new game call it to free memory.
     */
    public void unloadAll() {
        clearImages();
        clearMap();
        System.gc();
    }


    /**
     * Slots not listed by the map stay null after clearImages.
     */
    void loadMapImages() {
        clearImages();
        try{
            images[1] = null;
            for (int i = 0; i < mapImageCount; ++i) {
                byte id = mapImageIds[i];
                images[id] = loadImageAt("/pic.bin", spriteSheetOffsets[id]);
            }
            System.out.println("ok");
            // Slots 9 to 12 hold the same four images on every map.
            images[9] = loadImageAt("/pic.bin", 1528L);
            images[10] = loadImageAt("/pic.bin", 1387L);
            images[11] = loadImageAt("/pic.bin", 0L);
            images[12] = loadImageAt("/pic.bin", 7738L);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Dropping the references first lets the collector reclaim the old map before loadMap
     * allocates the new one.
     */
    void clearMap(){
        tileSheet = null;
        mapTiles = null;
        mapObjects = null;
        collision = null;
        enemies = null;
        mapImageIds = null;
        exitPoints = null;
        drawOrderY = null;
        System.gc();
    }

    public void loadMap(){
        // The player starts each map idle.
        stats[8] = 4;
        clearMap();
        try{
            // Map file, read with DataInputStream: chapter and sub-map ints, column and row ints,
            // one tile byte per cell by rows, an object count and 3 bytes each, one collision byte
            // per cell, an enemy count and 3 bytes each (tile column, tile row, type), an image
            // count and ids, then an exit count and 7 bytes each.
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(mapPath));
            chapter = stream.readInt();//章节
            subMap = stream.readInt();//地图ID
            tileSheet = loadImageAt("/pic.bin", tileSheetOffsets[chapter]);
            mapCols = stream.readInt();
            mapRows = stream.readInt();

            System.out.println("actId="+chapter+"|subMap="+subMap);

            mapTiles = new byte[mapRows][mapCols];

            for (int row = 0; row < mapRows; ++row) {
                for (int col = 0; col < mapCols; ++col) {
                    mapTiles[row][col] = stream.readByte();
                }
            }
            mapPixelW = tileWidth * mapCols;
            mapPixelH = tileHeight * mapRows;

            objectCount = stream.readInt();

            mapObjects = new byte[objectCount][3];

            for(int index = 0; index < objectCount; ++index) {
                for(int b = 0; b < mapObjects[index].length; ++b) {
                    mapObjects[index][b] = stream.readByte();
                }
            }

            collision = new byte[mapRows][mapCols];

            for (int row = 0; row < mapRows; ++row) {
                for (int col = 0; col < mapCols; ++col) {
                    collision[row][col] = stream.readByte();
                }
            }

            enemyCount = stream.readInt();
            enemies = new short[enemyCount][27];

            for(int i = 0;i < enemyCount;++i){
                // Enemy positions are stored in tiles and converted to world pixels, 16 per column
                // and 8 per row.
                enemies[i][0] = (short) (stream.readByte() * tileWidth);
                enemies[i][1] = (short) (stream.readByte() * tileHeight);
                enemies[i][7] = stream.readByte();
            }

            // 按章节提升敌人属性
            for (int idx = 0; idx < enemyCount; ++idx) {
                int enemyId = enemies[idx][7];
                // Each stat gains a fifth of its base per chapter after the first plus a fixed
                // amount; base attack 60 in chapter 3 gains 60 * 2 / 5 + 80 = 104 and becomes 164.
                // Chapter 1 adds nothing.
                int atk = (enemyData[enemyId][3] * (chapter - 1) / 5) + 40 * (chapter - 1);
                int hp = (enemyData[enemyId][1] * (chapter - 1) / 5) + 50 * (chapter - 1);
                int defense = (enemyData[enemyId][4] * (chapter - 1) / 5) + 50 * (chapter - 1);
                // Health and its maximum start equal, so the bar starts full.
                enemies[idx][10] = (short) (enemyData[enemyId][1] + hp);
                enemies[idx][11] = (short) (enemyData[enemyId][1] + hp);
                enemies[idx][12] = (short) (enemyData[enemyId][3] + atk);
                enemies[idx][13] = (short) (enemyData[enemyId][4] + defense);
                enemies[idx][4] = enemyData[enemyId][7];
                enemies[idx][5] = enemyData[enemyId][8];
                enemies[idx][17] = enemyData[enemyId][9];
                enemies[idx][18] = enemyData[enemyId][10];
                enemies[idx][20] = enemyData[enemyId][12];
                enemies[idx][19] = enemyData[enemyId][13];
                enemies[idx][21] = enemyData[enemyId][14];
                enemies[idx][22] = enemyData[enemyId][15];
                enemies[idx][23] = enemyData[enemyId][16];
                enemies[idx][25] = enemyData[enemyId][0];
                enemies[idx][26] = enemyData[enemyId][11];
                // Every enemy starts facing down, idle, on frame 0, with 20 frames before its
                // first attack check, a dying countdown of 8 and not removed.
                enemies[idx][6] = 2;
                enemies[idx][8] = 0;
                enemies[idx][14] = 0;
                enemies[idx][15] = 0;
                enemies[idx][16] = 20;
                enemies[idx][24] = 8;
                enemies[idx][9] = 0;
                enemies[idx][2] = 0;
                enemies[idx][3] = 0;
            }

            mapImageCount = stream.readInt();
            mapImageIds = new byte[mapImageCount];

            for(int i = 0;i < mapImageCount;++i){
                mapImageIds[i] = stream.readByte();
            }

            // This must follow reading mapImageIds, since it loads one image per entry. Each id has
            // to be below 13, and ids 9 to 12 are overwritten afterwards.
            loadMapImages();

            exitCount = stream.readInt();
            exitPoints = new byte[exitCount][7];

            for(int i = 0;i < exitPoints.length;++i){
                exitPoints[i][0] = stream.readByte();
                exitPoints[i][1] = stream.readByte();
                exitPoints[i][2] = stream.readByte();
                exitPoints[i][3] = stream.readByte();
                exitPoints[i][4] = stream.readByte();
                exitPoints[i][5] = stream.readByte();
                exitPoints[i][6] = stream.readByte();
            }

            // 出口区域在碰撞表中标记为 30 + 出口序号
            for (int exitIdx = 0; exitIdx < exitCount; ++exitIdx) {
                // The rectangle must lie inside the map. Values from 30 up block enemies, since
                // any nonzero value stops them, but not the player, who stops only on 1.
                byte startX = exitPoints[exitIdx][0];
                byte startY = exitPoints[exitIdx][1];
                byte spanW = exitPoints[exitIdx][2];
                byte spanH = exitPoints[exitIdx][3];
                for (int y = startY; y < startY + spanH; ++y) {
                    for (int x = startX; x < startX + spanW; ++x) {
                        collision[y][x] = (byte)(30 + exitIdx);
                    }
                }
            }

            // drawOrderY holds one entry per enemy plus one.
            drawCount =  1 + enemyCount;
            drawOrderY = new short[drawCount];
            itemCount = 0;
            for(int i = 0;i < enemyCount;++i){
                drawOrderY[i] = 0;
            }

            // Same placement as initStats: inside 1 to 127 the spawn coordinate is also the screen
            // position, otherwise it is measured back from the far map edge.
            stats[0] = defaultX;
            stats[1] = defaultY;
            stats[9] = 2; //初始方向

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
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Called after each enemy update; only an enemy whose column 26 is 1 can end the chapter.
     */
    void checkChapterEnd(int index) {
        if (enemies[index][26] == 1 && enemies[index][9] == 1) {
            // chapterEndDelay is compared before it increments, so menuMode becomes 11 on the 17th
            // call for an enemy with slot 26 set to 1 that is already removed. With several such
            // enemies, each adds a count per frame.
            if (chapterEndDelay++ > 15) {
                menuMode = 11;
                chapterEndDelay = 0;
            }
        }
    }


    /**
     * Runs once per field frame: the player first, so enemies see this frame's attackMode and
     * strike box, then each enemy followed by its chapter-end check.
     */
    public void update() {
        // 前端
        updatePlayer(keyAction);
        // 后端
        for (int index = 0; index < enemyCount; ++index) {
            updateEnemy(index);
            checkChapterEnd(index);
        }
    }

    /**
     * Damage is the enemy's attack plus a value from -9 to 9 minus the player's defence, at least
     * 3; attack 40, defence 30 and a roll of 5 deal 15.
     */
    void applyDamage(int index) {
        int reduction = stats[21];
        int dmg = enemies[index][12] + (random.nextInt() % 10) - reduction;
        if (dmg <= 3) {
            dmg = 3;
        }
        stats[18] = stats[18] - dmg;

        lastDamageTaken = dmg;


        // The player also gains a tenth of the damage as energy.
        int recover = dmg / 10;
        if (stats[17] < stats[19]) {
            stats[17] += recover;
        } else {
            stats[17] = stats[19];
        }

        if (enemies[index][26] == 1) {
        }
    }

    /**
     * Steps one enemy through its column 8 states: 0 idle, 2 chasing, 3 attacking, 4 being hit, 6
     * dying. Removed enemies are skipped.
     */
    public void updateEnemy(int index) {
        if (enemies[index][9] == 1) {
            return;
        }
        int playerX = stats[0];
        int playerY = stats[1];
        int cellW = cellWidth;
        int cellH = cellHeight;
        int heroBoxX = stats[4];
        int heroBoxY = stats[5];
        int heroBoxW = stats[6];
        int heroBoxH = stats[7];

        // The detection square is 80 px, or 130 px for an enemy whose column 26 is 1, centred on
        // the enemy's body.
        int detectW = 80;
        int detectH = 80;
        if (enemies[index][26] == 1) {
            detectW = 130;
            detectH = 130;
        }

        // Step in pixels per frame for this type.
        short enemyType = enemyData[enemies[index][7]][6];

        short enemyRealW = enemies[index][17];// 真实宽高
        short enemyRealH = enemies[index][18];
        short enemyBoxW = 0;
        short enemyBoxH = 0;
        Random random = new Random();
        int enemyWorldX = enemies[index][0];
        int detectX = enemyWorldX + (enemyRealW - detectW) / 2;
        int enemyWorldY = enemies[index][1];
        int detectY = enemyWorldY + (enemyRealH - detectH) / 2;
        // Bottom centre of the body; every tile test for this enemy moves this point.
        int pivotX = enemies[index][0] + enemies[index][17] / 2;    // 用于碰撞检测
        int pivotY = enemies[index][1] + enemies[index][18];
        // Each frame the strike box overlaps the body while attackMode is not 255, the hit count
        // restarts; this runs before the state switch, so a hit overrides any state.
        if (rectOverlap(heroBoxX, heroBoxY, heroBoxW, heroBoxH, enemyWorldX, enemyWorldY, enemyRealW, enemyRealH)) {
            if (attackMode != 255){
                enemies[index][8] = 4;
                enemies[index][15] = (short) hitFrames;
            }
        }
        switch (enemies[index][8]) {
            case 0: {                         // FACE_NOTHING 面对虚无
                // The enemy wakes when the player's box enters the detection square.
                if (rectOverlap(playerX, playerY, cellW, cellH, detectX, detectY, detectW, detectH)) {
                    enemies[index][8] = 2;
                    break;
                }
                break;
            }
            case 2: {                    // FACE_TO 朝向一个角色
                if (!rectOverlap(playerX, playerY, cellW, cellH, detectX, detectY, detectW, detectH)) {
                    enemies[index][8] = 0;
                }
                else {
                    // The enemy closes the horizontal gap first, until within half a cell width (7
                    // px), then the vertical one. An enemy at x 100 with the player at x 120 steps
                    // right, since 100 < 113. A blocked step leaves the case, skipping the attack
                    // check for that frame.
                    if (enemies[index][0] < stats[0] - (cellW / 2)) {
                        if (tileFlags(pivotX + enemyType, pivotY, 255) != 0) break;
                        enemies[index][0] += enemyType;
                        enemies[index][6] = 6;
                    } else if (enemies[index][0] > stats[0] + (cellW / 2)) {
                        if (tileFlags(pivotX - enemyType, pivotY, 255) != 0) break;
                        enemies[index][0] -= enemyType;
                        enemies[index][6] = 4;
                    } else if (enemies[index][1] < stats[1] - (cellH / 2)) {
                        if (tileFlags(pivotX, pivotY + enemyType, 255) != 0) break;
                        enemies[index][1] += enemyType;
                        enemies[index][6] = 2;
                    } else if (enemies[index][1] > stats[1] + (cellH / 2)) {
                        if (tileFlags(pivotX, pivotY - enemyType, 255) != 0) break;
                        enemies[index][1] -= enemyType;
                        enemies[index][6] = 8;
                    }

                    // Column 4 is the box width when facing up or down; left and right swap the
                    // two sides.
                    if (enemies[index][6] == 8 || enemies[index][6] == 2) {
                        enemyBoxW = enemies[index][4];
                        enemyBoxH = enemies[index][5];
                    } else if (enemies[index][6] == 6 || enemies[index][6] == 4) {
                        enemyBoxW = enemies[index][5];
                        enemyBoxH = enemies[index][4];
                    }

                    // Places the attack box against the side the enemy faces.
                    switch (enemies[index][6]) {
                        case 2: {
                            enemies[index][2] = (short) (enemies[index][0] + (enemyRealW - enemyBoxW) / 2);
                            enemies[index][3] = (short) (enemies[index][1] + (enemyRealH / 2));
                            break;
                        }
                        case 8: {
                            enemies[index][2] = (short) (enemies[index][0] + (enemyRealW - enemyBoxW) / 2);
                            enemies[index][3] = (short) (enemies[index][1] - (enemyBoxH / 2));
                            break;
                        }
                        case 6: {
                            enemies[index][2] = (short) (enemies[index][0] + (enemyRealW / 2));
                            enemies[index][3] = (short) (enemies[index][1] + (enemyRealH - enemyBoxH) / 2);
                            break;
                        }
                        case 4: {
                            enemies[index][2] = (short) (enemies[index][0] - (enemyBoxW / 2));
                            enemies[index][3] = (short) (enemies[index][1] + (enemyRealH - enemyBoxH) / 2);
                            break;
                        }
                    }

                    short bodyX = enemies[index][2];
                    short bodyY = enemies[index][3];
                    int tickInterval = 25;
                    // Set back to 25 after the check and tested before the decrement, so the
                    // attack check runs every 26th chasing frame; the first comes on the 21st.
                    if (enemies[index][16]-- <= 0) {
                        enemies[index][16] = (short) tickInterval;
                        if (rectOverlap(playerX, playerY, cellW, cellH, bodyX, bodyY, enemyBoxW, enemyBoxH)) {
                            // No attack starts while the enemy is being hit or while the player is
                            // in the special move.
                            if (enemies[index][8] != 4 && stats[8] != 2) {
                                enemies[index][8] = 3;
                            }
                        }
                    }
                }
                break;
            }
            case 3: {                // ATTACK    攻击角色
                // The attack lands at once and the enemy goes back to chasing; the player is put
                // into the hurt state for the countdown.
                enemies[index][8] = 2;   // 攻击后返回
                countdown = 1;
                stats[8] = 3;
                applyDamage(index);
                break;
            }
            case 4: {                    // DAMAGE    已经受到伤害。
                int pushDist = 0;
                int damage = 0;

                // Post-decrement: with hitFrames 2 the enemy takes damage on two frames and
                // returns to state 0 on the third.
                if (enemies[index][15]-- == 0) {
                    enemies[index][8] = 0;
                    break;
                }

                // Damage is the player's attack plus a value from -19 to 19 minus the enemy's
                // defence, at least 5; attack 120, a roll of 4 and defence 50 deal 74.
                damage = stats[20];
                damage += (random.nextInt() % 20) - enemies[index][13];

                if (damage < 5) {
                    damage = 5;
                }
                // A normal strike pushes 2 px and returns damage / 30 + 2 energy (74 gives 4);
                // mode 2 doubles damage and pushes 1 px; any other mode pushes nothing.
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

                enemies[index][10] = (short) (enemies[index][10] - damage);
                lastHitDamage = damage;
                // At zero health the enemy enters the dying state, but the push-back below still
                // runs for this frame.
                if (enemies[index][10] <= 0) {
                    enemies[index][8] = 6;
                }

                // The push moves the enemy away from the way it faces, only if the tile is free
                // and the enemy stays within the map.
                switch (enemies[index][6]) {
                    case 2: {
                        if (tileFlags(pivotX, pivotY - pushDist, 255) == 0 &&
                                enemies[index][1] >= 0) {
                            enemies[index][1] -= pushDist;
                        }
                        break;
                    }
                    case 8: {
                        if (tileFlags(pivotX, pivotY + pushDist, 255) == 0 &&
                                enemies[index][1] <= mapPixelH - enemies[index][18]) {
                            enemies[index][1] += pushDist;
                        }
                        break;
                    }
                    case 6: {
                        if (tileFlags(pivotX - pushDist, pivotY, 255) == 0 &&
                                enemies[index][0] >= 0) {
                            enemies[index][0] -= pushDist;
                        }
                        break;
                    }
                    case 4: {
                        if (tileFlags(pivotX + pushDist, pivotY, 255) == 0 &&
                                enemies[index][0] <= mapPixelW - enemies[index][17]) {
                            enemies[index][0] += pushDist;
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            case 6: {                     // DEAD      已经死亡
                // Post-decrement from 8, so removal comes on the ninth dying frame. Marking the
                // enemy removed first stops any further update of it before the drop and rewards
                // are granted.
                if (enemies[index][24]-- == 0) {
                    enemies[index][9] = 1;
                    rollDrop(index);
                    checkLevelUp(index);
                    addReward(index);
                }
                break;
            }
        }
    }

    /**
     * Gold is column 19 plus chapter times a tenth of it; 50 in chapter 3 gives 50 + 3 * 5 = 65.
     * The total is capped at 999999.
     */
    void addReward(int index) {
        if (stats[33] < 999999) {
            int yenGain = enemies[index][19] + chapter * (enemies[index][19] / 10);
            stats[33] = Math.min(stats[33] + yenGain, 999999);
        } else {
            stats[33] = 999999;
        }
    }

    /**
     * Experience gained uses the gold formula on column 20, and no more is gained from level 60
     * on.
     */
    void checkLevelUp(int index) {
        if (stats[22] < 60) {
            int expGain = enemies[index][20] + chapter * (enemies[index][20] / 10);
            stats[34] += expGain;

            // Experience is cumulative, and the threshold for the next level is 240 * level² + 160
            // * level: 400 at level 1, 1280 at level 2. A single kill raises at most one level.
            int expNeeded = stats[22] * stats[22] * 240 + stats[22] * 160;
            if (stats[34] >= expNeeded) {
                stats[22]++;
                stats[8] = 6;
                // A strike can end the last level-up early, so the count starts anew.
                levelUpFrame = 0;
            }
        }
    }

    /**
     * Runs the player's state in stats[8]: 0 free, 1 striking, 2 special move, 3 hurt, 4 idle, 5
     * dead, 6 level-up. key is the whole keyAction value, which the field does not clear, so a
     * held key acts every frame.
     */
    public void updatePlayer(int key) {
        int playerX = stats[0];
        int playerY = stats[1];
        int cellW = cellWidth; 	// 精灵宽高
        int cellH = cellHeight;
        int centerX = stats[0] + (cellWidth / 2);// 玩家中心坐标
        int centerY = stats[1] + cellHeight;
        GameUtil.scrollCamera(stats[9], 0);
        if (cheatMode) {
            stats[18] = stats[16];
            stats[17] = stats[19];
        }
        switch (stats[8]) {
            case 0: {
                attackMode = 255;

                // With no key the player drops to idle, where health and energy regenerate.
                if (key == 0) {
                    stats[8] = 4;// 啥也不干包括加血休息
                }
                if (key != 0) {
                    // Keys are matched as exact values, so two direction keys held together move
                    // nothing.
                    switch (key) {
                        case 1:{
                            stats[9] = 8;
                            // Up is allowed while y is above 5 and the foot point, moved by one
                            // step, is not on a collision value of 1.
                            if (stats[1] > 5 && tileFlags(centerX, centerY-stats[31], 255) != 1) {
                                stats[1] = stats[1]-stats[31];
                                GameUtil.scrollCamera(stats[9], stats[31]);
                                sprites[31].looping = true;
                                sprites[31].play();
                            }
                            break;
                        }
                        case 2:{
                            stats[9] = 2;
                            if (stats[1] < (mapPixelH - cellH) && tileFlags(centerX, centerY+stats[31], 255) != 1){
                                stats[1] = stats[1]+stats[31];
                                GameUtil.scrollCamera(stats[9], stats[31]);
                                sprites[28].looping = true;
                                sprites[28].play();
                            }

                            break;
                        }
                        case 4:{
                            stats[9] = 4;
                            if(stats[0]>0 && tileFlags(centerX-stats[31], centerY, 255) != 1){
                                stats[0] = stats[0] - stats[31];
                                GameUtil.scrollCamera(stats[9], stats[31]);
                                sprites[29].looping = true;
                                sprites[29].play();
                            }
                            break;
                        }
                        case 8:{
                            stats[9] = 6;
                            if (stats[0] < (mapPixelW -cellW) && tileFlags(centerX+stats[31], centerY, 255) != 1) {
                                stats[0] = stats[0] + stats[31];
                                GameUtil.scrollCamera(stats[9], stats[31]);
                                sprites[30].looping = true;
                                sprites[30].play();
                            }
                            break;
                        }
                        // The long and short sides of the attack box come from attackBoxLong and
                        // attackBoxShort and swap with the facing. The box is then placed against
                        // the side the player faces.
                        case 16: {
                            if (stats[9] == 8 || stats[9] == 2) {
                                stats[6] = attackBoxLong;
                                stats[7] = attackBoxShort;
                            }
                            if (stats[9] == 6 || stats[9] == 4) {
                                stats[6] = attackBoxShort;
                                stats[7] = attackBoxLong;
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
                            actionFrames = 4;
                            stats[8] = 1;
                            break;
                        }
                        // The special move needs full energy, spends all of it, and lasts 24
                        // frames.
                        case 32: {
                            if (running && stats[17] == stats[19]) {
                                stats[17] = 0;
                                actionFrames = 24;
                                playerMover.update(0);
                                stats[8] = 2;
                            }
                            break;
                        }
                        // Charging adds spirit / 20 energy on every frame the key is held; spirit
                        // 40 adds 2 a frame, stopping at the maximum.
                        case 64: {
                            int charge = stats[26] / 20;
                            if (stats[17] < stats[19]) {
                                stats[17] += charge;
                                break;
                            }
                            stats[17] = stats[19];
                            break;
                        }
                        // The soft key, alone or together with left, opens the field menu.
                        case 0x80:
                        case 0x84: {
                            menuMode = 1;
                            break;
                        }
                    }
                }
                // The tile under the player is checked on every free frame, whether or not a key
                // was handled.
                playerTile = mapManager.getTileAtPlayer();
                mapManager.onEvent(playerTile / 10);
                break;

            }
            case 1: {
                if (actionFrames-- == 0) {
                    stats[8] = 0;
                }
                // The attack key sets actionFrames to 4 and it is decremented before this test. So
                // attackMode is 0 for exactly one of the five frames state 1 lasts. Enemies update
                // after the player, so they see that frame and start a hit of hitFrames frames.
                if (actionFrames == 2) {
                    attackMode = 0;
                    hitFrames = 2;
                } else {
                    attackMode = 255;
                }
                break;
            }
            case 2: {
                playerMover.update(1);
                break;
            }
            // The hurt state lasts two frames; death is checked only while the countdown is still
            // running.
            case 3: {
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
                regenTicks++;
                // Every 21st idle frame restores a hundredth of each maximum; a maximum health of
                // 700 gives 7.
                if (regenTicks > 20) {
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
                    regenTicks = 0;
                }
                // Walking animations are reset so movement restarts from their first frame.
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
                // Key 32 starts the special move straight from idle, without passing through the
                // free state.
                if (key == 32 && running && stats[17] == stats[19]) {
                    stats[17] = 0;
                    actionFrames = 24;
                    playerMover.update(0);
                    stats[8] = 2;
                }
                break;
            }
            case 5: {// 角色死亡
                // Death always leads to the game-over screen.
                menuMode = 10;
                endingStage = 0;
                break;
            }
            case 6: {
                attackMode = 255;
                // The level-up state lasts 10 frames and recomputes stats on the 5th. The 11th
                // call returns to rest and resets levelUpFrame.
                if (levelUpFrame++ < 10) {
                    if (levelUpFrame == 5) {
                        stats[23] += Math.abs(random.nextInt() % 5);
                        stats[24] += Math.abs(random.nextInt() % 5);
                        stats[25] += Math.abs(random.nextInt() % 5);
                        stats[26] += Math.abs(random.nextInt() % 5);
                        // Example: stats[25] of 12 and stats[37] of 3 give 150. stats[27..30] must be
                        // valid row indices in their equipment tables.
                        stats[16] = (stats[25] + stats[37]) * 10;
                        stats[19] = 100;
                        stats[20] = stats[23] + stats[35] + weaponData[stats[27]][2]
                                + helmetData[stats[28]][2] + armorData[stats[29]][2]
                                + legData[stats[30]][2];
                        stats[21] = stats[24] + stats[36]
                                + helmetData[stats[28]][3]
                                + armorData[stats[29]][3]
                                + legData[stats[30]][3];
                        stats[18] = stats[16];
                        stats[17] = stats[19];
                    }
                } else {
                    stats[8] = 4;
                    levelUpFrame = 0;
                }
                break;
            }
        }
    }

	/**
	 * The player is drawn at its screen position stats[2], stats[3]; strike effects use the strike
	 * box converted from world to screen.
	 */
	void drawPlayer(Graphics g) {
		int mx = stats[2];
		int my = stats[3];
		int bx = toScreenX(stats[4]);
		int by = toScreenY(stats[5]);
		int mw = cellWidth;
		int mh = cellHeight;
		// Shadow under the feet, slightly right of centre.
		fillOval(g, mx + mw / 2 + 2, my + mh - 2, 8, 5, shadowColor);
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
				// Facing down or up, the body is nudged 2 px toward the strike.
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
			playerMover.render(g);
			break;
		// While hurt, the walking sprites are drawn.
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
			// The label rises one pixel per level-up frame while its colours shift by 1000 each
			// frame.
			GameUtil.drawOutlinedText(g, "升级!", mx + 8, my - levelUpFrame, 0xffff00 - levelUpFrame * 1000,
					0x990000 + levelUpFrame * 1000, 1);
			// Health is kept full for every frame the level-up is drawn.
			stats[18] = stats[16];
			break;

		}
		g.setClip(0, 0, 128, 128);
	}

	/**
	 * centerX and centerY are the centre, and radiusX and radiusY are the radii. The clip is left
	 * at the oval's box, which is why callers reset it to 128x128 afterwards.
	 */
	void fillOval(Graphics g, int centerX, int centerY, int radiusX, int radiusY, int color) {
		g.setClip(centerX - radiusX, centerY - radiusY, radiusX * 2, radiusY * 2);
		g.setColor(color);
		g.fillArc(centerX - radiusX, centerY - radiusY, radiusX * 2, radiusY * 2, 0, 360);
	}

	/**
	 * Draws one enemy relative to the camera: shadow by type, then a sprite picked by state and
	 * facing.
	 */
	void drawEnemy(Graphics g, int i) {
		if (enemies[i][9] == 1)
			return;

		int mw = enemies[i][17];
		int mh = enemies[i][18];
		int bx, by;
		bx = toScreenX(enemies[i][0]);
		by = toScreenY(enemies[i][1]);

		// The health bar is the body width scaled by health over maximum; width 20 at 30 of 60
		// gives 10.
		int hpWidth = mw * (enemies[i][10]) / enemies[i][11];
		int hpHeight = 2;
		int hpX = bx;
		int hpY = by - 3;// 血条坐标
		// skip units that are completely off screen
		if (bx < 0 - mw || bx > 128 || by < 0-mh || by > 128)
			return;
		// Types 1 and 6 shift the shadow 1 px right except when facing left.
		switch (enemies[i][7]) {
		case 1:
		case 6:

			if (enemies[i][6] == 4)
				fillOval(g, bx + mw / 2, by + mh - 2, mw / 2 + 2, (mw / 2 + 2) / 3 * 2, shadowColor);
			else
				fillOval(g, bx + mw / 2 + 1, by + mh - 2, mw / 2 + 2, (mw / 2 + 2) / 3 * 2, shadowColor);
			break;
		case 2:

			fillOval(g, bx + mw / 2, by + mh - 2, mw / 2 + 2, (mw / 2 + 2) / 3 * 2, shadowColor);
			break;
		case 3:
		case 4:
		case 5:
		case 7:
			fillOval(g, bx + mw / 2, by + mh - 2, mw / 2 + 2, (mw / 2 + 2) / 3 * 2, shadowColor);
			break;
		}

		// Column 8 selects how the unit is drawn. 0 holds the last frame, 2 loops frames, 3 loops
		// shifted 8 pixels toward the facing, 4 loops with a health bar, and 6 plays sprite 41.
		// Facings 2, 4, 6, 8 use enemySprites columns 3, 0, 1, 2.
		switch (enemies[i][8]) {
		case 0:
			switch (enemies[i][6]) {
			case 2:
				sprites[enemySprites[enemies[i][7]][3]].drawFrame(g, sprites[enemySprites[enemies[i][7]][3]].frames.length - 1, bx, by, 0);
				break;
			case 4:
				sprites[enemySprites[enemies[i][7]][0]].drawFrame(g, sprites[enemySprites[enemies[i][7]][0]].frames.length - 1, bx, by, 0);
				break;
			case 6:
				sprites[enemySprites[enemies[i][7]][1]].drawFrame(g, sprites[enemySprites[enemies[i][7]][1]].frames.length - 1, bx, by, 0);
				break;
			case 8:
				sprites[enemySprites[enemies[i][7]][2]].drawFrame(g, sprites[enemySprites[enemies[i][7]][2]].frames.length - 1, bx, by, 0);
				break;
			}
			break;
		case 2:
			switch (enemies[i][6]) {
			case 2:
				sprites[enemySprites[enemies[i][7]][3]].drawFrame(g, enemies[i][14], bx, by, 0);
				
				// Column 14 advances on every paint and wraps after the sprite's last frame, so
				// enemy animation runs at paint rate.
				if(enemies[i][14]<sprites[enemySprites[enemies[i][7]][3]].frames.length-1){ enemies[i][14]++; }
					else
					
					enemies[i][14]=0;
					 
				break;
			case 4:
				sprites[enemySprites[enemies[i][7]][0]].drawFrame(g, enemies[i][14], bx, by, 0);
				
				if(enemies[i][14]<sprites[enemySprites[enemies[i][7]][0]].frames.length-1){ enemies[i][14]++; }
				else
				enemies[i][14]=0;
				 
				break;
			case 6:
				sprites[enemySprites[enemies[i][7]][1]].drawFrame(g, enemies[i][14], bx, by, 0);
				
				if(enemies[i][14]<sprites[enemySprites[enemies[i][7]][1]].frames.length-1){ enemies[i][14]++; }
				else
				enemies[i][14]=0;
				 
				break;
			case 8:
				sprites[enemySprites[enemies[i][7]][2]].drawFrame(g, enemies[i][14], bx, by, 0);
				
				if(enemies[i][14]<sprites[enemySprites[enemies[i][7]][2]].frames.length-1){ enemies[i][14]++; }
				else
				enemies[i][14]=0;
				 
			
				break;
			}
			break;
		case 3:
			byte offset = 8;
			switch (enemies[i][6]) {
			case 2:
				sprites[enemySprites[enemies[i][7]][3]].drawFrame(g, enemies[i][14], bx, by + offset, 0);
				if (enemies[i][14] < sprites[enemySprites[enemies[i][7]][3]].frames.length - 1) {
					enemies[i][14]++;
				} else
					enemies[i][14] = 0;
				break;
			case 4:
				sprites[enemySprites[enemies[i][7]][0]].drawFrame(g, enemies[i][14], bx - offset, by, 0);
				if (enemies[i][14] < sprites[enemySprites[enemies[i][7]][0]].frames.length - 1) {
					enemies[i][14]++;
				} else
					enemies[i][14] = 0;
				break;
			case 6:
				sprites[enemySprites[enemies[i][7]][1]].drawFrame(g, enemies[i][14], bx + offset, by, 0);
				if (enemies[i][14] < sprites[enemySprites[enemies[i][7]][1]].frames.length - 1) {
					enemies[i][14]++;
				} else
					enemies[i][14] = 0;
				break;
			case 8:
				sprites[enemySprites[enemies[i][7]][2]].drawFrame(g, enemies[i][14], bx, by - offset, 0);
				if (enemies[i][14] < sprites[enemySprites[enemies[i][7]][2]].frames.length - 1) {
					enemies[i][14]++;
				} else
					enemies[i][14] = 0;
				break;
			}
			break;
		case 4:
			g.setClip(0, 0, 128, 128);
			g.setColor(0xffffff);
			g.fillRect(hpX - 1, hpY - 1, mw + 1, hpHeight + 1);

			g.setColor(0x000000);
			g.drawRect(hpX - 1, hpY - 1, mw + 1, hpHeight + 1);

			g.setColor(0xff0000);
			g.fillRect(hpX, hpY, hpWidth, hpHeight);
			switch (enemies[i][6]) {
			case 2:
				sprites[enemySprites[enemies[i][7]][3]].drawFrame(g, enemies[i][14], bx, by, 0);
				if (enemies[i][14] < sprites[enemySprites[enemies[i][7]][3]].frames.length - 1) {
					enemies[i][14]++;
				} else
					enemies[i][14] = 0;
				break;
			case 4:
				sprites[enemySprites[enemies[i][7]][0]].drawFrame(g, enemies[i][14], bx, by, 0);
				if (enemies[i][14] < sprites[enemySprites[enemies[i][7]][0]].frames.length - 1) {
					enemies[i][14]++;
				} else
					enemies[i][14] = 0;
				break;
			case 6:
				sprites[enemySprites[enemies[i][7]][1]].drawFrame(g, enemies[i][14], bx, by, 0);
				if (enemies[i][14] < sprites[enemySprites[enemies[i][7]][1]].frames.length - 1) {
					enemies[i][14]++;
				} else
					enemies[i][14] = 0;
				break;
			case 8:
				sprites[enemySprites[enemies[i][7]][2]].drawFrame(g, enemies[i][14], bx, by, 0);
				if (enemies[i][14] < sprites[enemySprites[enemies[i][7]][2]].frames.length - 1) {
					enemies[i][14]++;
				} else
					enemies[i][14] = 0;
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
	 * Drops are rolled against a percent chance in column 23. roll is always 0..99, so a rate of 0
	 * never drops and 100 always does. Both loot tables have four rows, so unlockedChapter 5 (every
	 * chapter done) reads the last. gainShown is set whether or not anything drops.
	 */
	void rollDrop(int i) {
		short rate = enemies[i][23];
		int roll = Math.abs(random.nextInt() % 100);
		// Area index 0 to 3 from unlockedChapter, capped at chapter 4.
		int area = (unlockedChapter > 4 ? 4 : unlockedChapter) - 1;
		if (roll < rate) {
			gainShown = true;
			gainTimer = 0;
			// kind is 0..2, so an item drops two times in three and equipment one time in three.
			int kind = Math.abs(random.nextInt() % 3);
			if (kind > 0) {
				itemDropped = true;
				byte loots;
				if (enemies[i][26] != 1) {
					// An ordinary enemy picks one of the first four item columns; in area 1 that
					// is item 1, 2, 5 or 6.
					int k = Math.abs(random.nextInt() % 4);
					loots = itemLoot[area][k];
				} else
					loots = itemLoot[area][4];
				itemCounts[loots]++;
				gainName = itemNames[loots];
			} else {
				equipDropped = true;
				byte loots;
				if (enemies[i][26] != 1) {
					// An ordinary enemy picks one of the first two equipment columns; the slot for
					// the dropped row is rolled after.
					int k = Math.abs(random.nextInt() % 2);
					loots = equipLoot[area][k];
				} else
					loots = equipLoot[area][2];
				// dropSlot picks the slot: 0 weapon, 1 helmet, 2 armor, 3 legs.
				dropSlot = Math.abs(random.nextInt() % 4);
				switch (dropSlot) {
				case 0:
					weaponCounts[loots]++;
					gainName = weaponNames[loots];

					break;
				case 1:
					helmetCounts[loots]++;
					gainName = helmetNames[loots];

					break;
				case 2:
					armorCounts[loots]++;
					gainName = armorNames[loots];

					break;
				case 3:
					legCounts[loots]++;
					gainName = legNames[loots];

					break;
				}

			}
		} else
			gainShown = true;

	}

	/**
	 * Draws the player and every enemy from back to front, ordered by y.
	 */
	public void drawAll(Graphics g) {
		// Draw list entries are tags: 1 means the player (drawPlayer) and 100+i means unit row i.
		// drawCount must equal enemyCount+1, and drawOrderY must be at least that long.
		short order[] = new short[drawCount];
		order[0] = 1;
		drawOrderY[0] = (short) stats[1];
		for (int i = 0; i < enemyCount; i++) {
			order[i + 1] = (short) (i + 100);
			drawOrderY[i + 1] = enemies[i][1];
		}
		// sort by y so that lower sprites are drawn on top
		for (int i = 0; i < drawCount - 1; i++) {
			// Bubble sort with drawCount - 1 passes over all adjacent pairs; only a strict
			// greater-than swaps, so equal y values keep their order and the player, listed first,
			// is drawn before an enemy at the same y.
			for (int j = 0; j < drawCount - 1; j++) {
				if (drawOrderY[j] > drawOrderY[j + 1]) {
					short temp = drawOrderY[j];
					short head = order[j];
					drawOrderY[j] = drawOrderY[j + 1];
					order[j] = order[j + 1];
					drawOrderY[j + 1] = temp;
					order[j + 1] = head;
				}
			}
		}
		for (int i = 0; i < drawCount; i++) {
			if (order[i] == 1)
				drawPlayer(g);
			else if (order[i] >= 100 && order[i] < 200) {
				drawEnemy(g, order[i] - 100);
			}

		}

	}

	/**
	 * World to screen: subtracts the camera offset, the player's world position minus its screen
	 * position. A player at world x 300 drawn at 64 gives offset 236, so world x 320 maps to 84.
	 */
	int toScreenX(int mx) {
		return mx - (stats[0] - stats[2]);
	}

	int toScreenY(int my) {
		return my - (stats[1] - stats[3]);
	}

	/**
	 * Edges that only touch do not overlap; a box at x 0 of width 10 and one at x 10 return false.
	 */
	boolean rectOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		if (x1 + w1 <= x2 || x1 >= x2 + w2 || y1 >= y2 + h2 || y1 + h1 <= y2) {
			return false;
		} else
			return true;
	}

	/**
	 * Integer division truncates toward zero, so any x from -15 to 15 falls in column 0. Points
	 * outside the map throw an ArrayIndexOutOfBoundsException, which run catches.
	 */
	int tileFlags(int worldX, int worldY, int order) {
		int tx = worldX / tileWidth;
		int ty = worldY / tileHeight;
		return collision[ty][tx] & order;
	}

	/**
	 * Both the game action and the raw key code are mapped, so a key that is both (for example
	 * fire and key 5) just sets the same bit twice.
	 */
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
			// Keys 7 and 9, star and pound set two bits at once; star gives 0x120, which the title
			// cheat, the night shop and the dice game compare against as whole values.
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
		// Any release clears all bits, including those of keys still held.
		keyAction =0;
	}

	public void run() {
		long start = 0;
		long end = 0;
		// The loop runs until loopRunning is cleared, then the app is destroyed. Exceptions from tick
		// are printed so one bad frame does not stop the loop.
		while (this.loopRunning) {
			start = System.currentTimeMillis();
			try {
				if (!(hidden))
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
	 * Remembers the current state so updatePause can restore it. showNotify only lifts the pause,
	 * and state 7 stays until a soft key is pressed.
	 */
	public void hideNotify() {
		// The pause screen takes over as soon as the canvas is hidden.
		hidden = true;
		// A second hide while paused keeps the state to resume.
		if (gameState != 7)
			pausedState = gameState;
		gameState = 7;
	}

	public void showNotify() {
		// Unhides the canvas so ticks resume; the pause screen stays until the player leaves it.
		hidden = false;
	}

	void updateSplash() {
		// Skips on any key, or once tickCount passes 20.
		if (keyAction != 0 || tickCount > 20) {
			gameState = 5;
			// The splash image is not needed again, so the reference is dropped.
			splashImage = null;
			repaint();
			serviceRepaints();
		}
		keyAction = 0;
	}

	void openMainMenu() {
		// State 5 is entered only from the splash, so the data file is read once per run.
		loadGameData();
		currentFont = smallFont;
		titleCursor = 0;
		gameState = 1;
		this.repaint();
		this.serviceRepaints();
	}

	void updatePause() {
		switch (keyAction) {
		// The soft key, alone or together with right, resumes the remembered state.
		case 0x100:
			gameState = pausedState;
			break;
		case 0x108:
			gameState = pausedState;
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

	/**
	 * Frees map and village data on every title tick. The first tick only loads the title art and
	 * returns without handling keys or repainting.
	 */
	void updateTitleMenu() {
		unloadAll();
		releaseAssets();
		if (titleImage == null) {
			try {
				titleImage = loadImageAt("/pic.bin", 8958L);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		} else {
			if (keyAction != 0) {

				// holding the star key unlocks cheat mode
				if (keyAction == 0x120) {
					// keyAction is cleared each tick, so each press counts once, and cheat mode
					// turns on at the seventh star press in a row.
					if (starPresses++ > 5)
						cheatMode = true;
				} else
					starPresses = 0;

				switch (keyAction) {
				case 1:
					// Up and down stop at the ends instead of wrapping.
					titleCursor = titleCursor == 0 ? 0 : titleCursor - 1;
					break;
				case 2:
					titleCursor = titleCursor == menuOptions.length - 1 ? titleCursor : titleCursor + 1;
					break;
				case 0x10:
				case 0x80:
				case 0x84:
					titleImage = null;
					System.gc();
					switch (titleCursor) {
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

	void updateHelp() {
		switch (keyAction) {
		case 1:
			if (helpPage > 0)
				helpPage--;
			break;
		case 2:
			if (helpPage < helpPages.length - 1) {
				helpPage++;
			}
			break;
		case 0x100:
		case 0x108:
			gameState = 1;
			helpPage = 0;
			break;
		}
		keyAction = 0;
		this.repaint();
		this.serviceRepaints();
	}

	void updateQuitConfirm() {

		if (keyAction != 0) {
			// end the game thread
			if ((keyAction & 0x80) == 0x80) {
				// Ending the loop makes run destroy the app after the current tick.
				loopRunning = false;
			}

			if ((keyAction & 0x100) == 0x100) {
				gameState = 1;
				keyAction = 0;

				this.repaint();
				this.serviceRepaints();
			}
		}
	}

	/**
	 * Each fire or soft-key press turns a page; after the last page the game moves to the village.
	 */
	void updateIntro() {
		switch (keyAction) {
		case 0x10:
		case 0x80:
			if (introPage < this.storyLines.length - 1) {
				introPage++;
			} else {
				introPage = 0;
				gameState = 8;
				menuMode = 8;
			}
			break;
		}
		keyAction = 0;
		this.repaint();
		this.serviceRepaints();
	}

	/**
	 * One field frame: update everything, then paint and wait for the paint to finish.
	 */
	void refreshScene() {
		update();
		this.repaint();
		this.serviceRepaints();
	}

  /**
   * Saves at once, then returns to the rest menu in the village or to the field menu elsewhere.
   */
  void updateSaving() {
    saveGame();
    if (inVillage)
      menuMode = 12;
    else
      menuMode = 1;
    repaint();
    serviceRepaints();
  }

  void drawSaving(Graphics graphics) {
    graphics.setColor(0);
    graphics.fillRect(0, 0, 128, 128);
    graphics.setColor(16777215);
    // The text is centred on x 64.
    graphics.drawString("\u4FDD\u5B58\u4E2D......", 64, 64, Graphics.TOP | Graphics.HCENTER);
  }

  void drawHelp(Graphics graphics) {
    drawBorder(graphics);

    // The first page shows only the down arrow, middle pages show both, and the last shows only
    // the up arrow. helpPage must stay within helpPages.
    if (helpPage == 0)
      drawArrow(graphics, 120, 120 + Math.abs(blinkTick % 4), 8, 2);
    else if (helpPage > 0 && helpPage < helpPages.length - 1) {
      drawArrow(graphics, 120, 5 - Math.abs(blinkTick % 4), 8, 8);
      drawArrow(graphics, 120, 120 + Math.abs(blinkTick % 4), 8, 2);
    }
    else {
      drawArrow(graphics, 120, 5 - Math.abs(blinkTick % 4), 8, 8);
    }

    // The first line of each page is a red title; lines are 16 px apart from y 10.
    for (int i = 0; i < helpPages[helpPage].length; i++) {
      if (i == 0) {
        graphics.setColor(16711680);
        graphics.drawString(helpPages[helpPage][i], 64, 10 + i * 16, Graphics.TOP | Graphics.HCENTER);
      }
      else {
        graphics.setColor(16777215);
        graphics.drawString(helpPages[helpPage][i], 64, 10 + i * 16, Graphics.TOP | Graphics.HCENTER);
      }
    }
  }

  /**
   * Field menu rows act in the order of fieldMenuLabels; the soft key closes the menu back to the
   * field.
   */
  void updateFieldMenu() {
      if (keyAction != 0) {
          switch (keyAction) {
          case 1:
              fieldMenuCursor = fieldMenuCursor == 0 ? 0 : fieldMenuCursor - 1;
              break;
          case 2:
              fieldMenuCursor = fieldMenuCursor == fieldMenuLabels.length - 1 ? fieldMenuCursor : fieldMenuCursor + 1;
              break;

          case 16:
          case 128:
          case 132:
              switch (fieldMenuCursor) {
              case 0:
                  // returnMenuMode 1 makes the opened screen come back to this menu on cancel.
                  this.returnMenuMode = 1;
                  menuMode = 5;
                  break;
              case 1:
                  this.returnMenuMode = 1;
                  menuMode = 4;
                  break;
              case 2:
                  // Saving is handled by updateSaving through menuMode 7.
                  menuMode = 7;
                  break;
              case 3:
                  menuMode = 8;
                  fieldMenuCursor = 0;
                  break;
              case 4:
                  gameState = 1;
                  fieldMenuCursor = 0;
                  break;
              }
              break;
          case 256:
          case 264:
              fieldMenuCursor = 0;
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
      char[] data = s.toCharArray();
      int i = 0;
      int tempLen = 0;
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

  /**
   * Mode 0 splits the text and falls through to showing it on the next tick; each confirm shows
   * the next line, and after the last one mode 2 returns to the village.
   */
  void advanceDialogue() {
      switch (dialogMode) {
      case 0:
          this.dialogMode = 1;
          // Each script line ends with '|', and a line longer than 30 characters is split further.
          this.dialogTextLines = splitLines(this.dialogText, 30,  '|');
          break;
      case 1:
          switch (keyAction) {
          case 16:
          case 128:
          case 320:
              if (dialogLine < dialogTextLines.length - 1) {
                  dialogLine++;
              } else {
                  dialogLine = 0;
                  dialogMode = 2;
              }
              break;
          // The other soft key skips the rest of the dialogue.
          case 256:
              dialogLine = 0;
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

  void updateStatusPages() {
    int maxIndex = 2;
    switch (keyAction) {
    case 4:
      if (statusPage > 0) {
        statusPage--;
      } else
        statusPage = 0;
      break;
    case 8:
      // The left and right keys keep statusPage within 0 to maxIndex (2).
      if (statusPage < maxIndex)
        statusPage++;
      else {
        statusPage = maxIndex;
      }
      break;
    case 256:
    case 264:
      // Cancel returns to whatever mode the caller stored in returnMenuMode, 1 or 12.
      menuMode = returnMenuMode;
      break;

    }
    keyAction = 0;
    repaint();
    serviceRepaints();
  }

  /**
   * Frees the area map and village images before loading, then fills the tile buffer for the spawn
   * position.
   */
  void enterMap() {
    releaseAreaMapImage();
    releaseAssets();
    loadMap();
    updateCamera();
    menuMode = 0;
  }

  void startNewGame() {
    // Frees every asset and starts a new game before switching to the intro pages (9).
    unloadAll();
    initStats();
    gameState = 9;
  }

  // Dispatches the in-game screen selected by menuMode.
  void updatePlay() {
    switch (menuMode) {
      case 0:
        refreshScene();
        break;
      case 1:
        updateFieldMenu();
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
        updateStatusPages();
        break;
      case 6:
        enterMap();
        break;
      case 7:
        updateSaving();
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
    // A failed load falls back to the main menu. Otherwise the saved inVillage picks either the
    // village menu or the field with the camera placed.
    if (!loadGame()) {
      gameState = 1;
      return;
    }
    if (inVillage) {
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
    // Advanced even during the pause screen, so the splash timer keeps counting while hidden.
    tickCount += 1L;
    // blinkTick cycles through 0 to 11. drawHelp takes it modulo 4 to bob the page arrows by 0
    // to 3 pixels.
    if (blinkTick++ > 10) {
      blinkTick = 0;
    }
    switch (gameState) {
      case 0:
        updateSplash();
        break;
      case 1:
        updateTitleMenu();
        break;
      case 2:
        updateHelp();
        break;
      case 4:
        updateQuitConfirm();
        break;
      case 5:
        openMainMenu();
        break;
      case 7:
        updatePause();
        break;
      case 8:
        updatePlay();
        break;
      case 9:
        updateIntro();
        break;
      case 10:
        continueSavedGame();
        break;
      case 11:
        startNewGame();
        break;
    }
  }

  void handleVillageMenu() {

    // With cheat mode gold is refilled on every village tick.
    if (cheatMode) {
      stats[33] = 999999;
    }
    // Assets are unloaded and reloaded on every tick of the village menu. inVillage marks the
    // village, so saving and continuing come back here.
    unloadAll();
    Random random = new Random();
    int[] numbers =  new int[3];
    loadAssets();
    inVillage = true;

    switch (keyAction) {
      // Up and left both step back, and down and right both step forward, wrapping around
      // sitePositions.
      case 1:
        if (villageCursor > 0) {
          villageCursor--;
        } else
          villageCursor = sitePositions.length - 1;
        break;
      case 2:
        if (villageCursor < sitePositions.length - 1) {
          villageCursor++;
        } else
          villageCursor = 0;
        break;
      case 4:
        if (villageCursor > 0) {
          villageCursor--;
        } else
          villageCursor = sitePositions.length - 1;
        break;
      case 8:
        if (villageCursor < sitePositions.length - 1) {
          villageCursor++;
        } else
          villageCursor = 0;
        break;

      case 16:
      case 128:
      case 132:
        switch (villageCursor) {
          case 0:
            // The barracks spot plays the script of the newest unlocked chapter.
            this.dialogText = dialogScripts[unlockedChapter];
            menuMode = 2;
            break;

          case 1:
            menuMode = 3;
            this.shopState = 0;
            // The day shop; the village images are freed while the shop runs and reloaded when the
            // village returns.
            currentStock = shopStock;
            this.shopLines = this.shopDialogLines;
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
            // 255 opens the rest menu's choosing state.
            menuMode = 12;
            restState = 255;
            break;

          case 5:
            menuMode = 9;
            // Leaving for the map screen clears inVillage, so a save made in the field resumes
            // there.
            this.inVillage = false;
            releaseAssets();
            System.out.println("free_VillageRes");
            break;
        }
        break;
    }
    // At spot 2, key code 288 while night is 1 opens the shop with nightShopStock and
    // nightShopLines in place of the usual tables. night is 1 after entering a map and is
    // cleared by resting.
    if (villageCursor == 2 && this.night == 1 && keyAction == 288) {
      menuMode = 3;
      shopState = 0;
      currentStock = nightShopStock;
      shopLines = this.nightShopLines;
    }

    // Dice game: three equal dice pay out 10000 per pip.
    if (villageCursor == 3 && this.night == 1 && keyAction == 320) {
      // Each die is 1 to 6. Only three equal dice pay, so three 4s add 40000 gold, capped at
      // 999999.
      numbers[0] = Math.abs(random.nextInt() % 6) + 1;
      numbers[1] = Math.abs(random.nextInt() % 6) + 1;
      numbers[2] = Math.abs(random.nextInt() % 6) + 1;
      String weapon = numbers[0] + "." + numbers[1] + "." + numbers[2];
      if (numbers[0] == numbers[1] && numbers[0] == numbers[2] && numbers[1] == numbers[2]) {
        stats[33] += numbers[0] * 10000;
        if (stats[33] > 999999) {
          stats[33] = 999999;
        }
      }
      dialogText = "#5 " + weapon + " |" + "#0\u516C\u5B59\u8F69\u8F95\uFF1A\u8FD9\u662F\u4EC0\u5417\uFF1F|";
      menuMode = 2;
    }

    // The player sprite loops while standing on the village map.
    sprites[28].looping = true;
    sprites[28].play();
    keyAction = 0;
    repaint();
    serviceRepaints();
  }

  void loadAreaMapImage() {
    try {
      areaMapImage = loadImageAt("/pic.bin", 13219L);
      areaMapLoaded = true;
    }
    catch (Exception e1) {
      e1.printStackTrace();
    }
  }

  void releaseAreaMapImage() {
    areaMapImage = null;
    areaMapLoaded = false;
    System.gc();
  }

  /**
   * Opens as many maps as unlockedChapter, at most 4, or all 4 in cheat mode. The cursor runs from
   * 0 to that number and wraps, so with unlockedChapter 2 it visits 0, 1 and 2.
   */
  void handleMapSelect() {
    loadAreaMapImage();
    int totalMaps = unlockedChapter;
    if (cheatMode || totalMaps > 4) {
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
          this.releaseAreaMapImage();
        }
        else {
          menuMode = 6;
          // Spawn tiles become pixels; {3, 4} gives x 48 and y 32.
          defaultX = spawnTiles[mapIndex - 1][0] * tileWidth;
          defaultY = spawnTiles[mapIndex - 1][1] * tileHeight;
          this.releaseAreaMapImage();
          loadMapPaths();
          mapIndex = 0;
          // Entering a map makes it night in the village until the next rest.
          night = 1;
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
    subMap = 0;
    if (chapter == 0) {
      menuMode = 8;
    }
    else {
      // For example, chapter 2 gives "/m_2_0.map" and "/t2.png". subMap always starts at 0
      // here.
      mapPath = "/m_" + chapter + "_" + subMap +
          ".map";

      picturePath = "/t" + chapter + ".png";
    }
  }

  /**
   * Counts 80 ticks of the game-over animation and then returns to the title.
   */
  void updateEnding() {
    switch (endingStage) {
      case 0:
        if (endingFrame++ >= 80) {
          gameState = 1;
          endingFrame = 0;
        }
        break;
    }
    repaint();
    serviceRepaints();
  }

  void drawEnding(Graphics graphics) {
    String endingText = "\u6E38\u620F\u7ED3\u675F\uFF01";
    int pace = 6;
    // Cycles through the four walking sprites, changing facing every frame.
    int spriteParameter = endingFrame % 4 + 28;
    switch (endingStage) {
      case 0:
        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 128);
        // The figure walks a loop of 6 px steps: down, right, up, left, down, right, up, then the
        // effect sprite plays and the text appears.
        if (endingFrame <= 5) {
          stats[3] += pace;
          sprites[spriteParameter].drawAnimated(graphics, stats[2],
                                                stats[3], 0);
        }
        else if (endingFrame > 5 && endingFrame <= 10) {
          stats[2] += pace;
          sprites[spriteParameter].drawAnimated(graphics, stats[2],
                                                stats[3], 0);
        }
        else if (endingFrame > 10 && endingFrame <= 20) {
          stats[3] -= pace;
          sprites[spriteParameter].drawAnimated(graphics, stats[2],
                                                stats[3], 0);
        }
        else if (endingFrame > 20 && endingFrame <= 30) {
          stats[2] -= pace;
          sprites[spriteParameter].drawAnimated(graphics, stats[2],
                                                stats[3], 0);
        }
        else if (endingFrame > 30 && endingFrame <= 40) {
          stats[3] += pace;
          sprites[spriteParameter].drawAnimated(graphics, stats[2],
                                                stats[3], 0);
        }
        else if (endingFrame > 40 && endingFrame <= 45) {
          stats[2] += pace;
          sprites[spriteParameter].drawAnimated(graphics, stats[2],
                                                stats[3], 0);
        }
        else if (endingFrame > 45 && endingFrame <= 50) {
          stats[3] -= pace;
          sprites[spriteParameter].drawAnimated(graphics, stats[2],
                                                stats[3], 0);
        }
        else if (endingFrame > 50 && endingFrame <= 58) {
          sprites[41].play();
          sprites[41].drawAnimated(graphics, stats[2],
                                                stats[3], 0);
        }
        else {
          graphics.setFont(font);
          GameUtil.drawOutlinedText(graphics, endingText, 64, 64,
                                 16776960, 16711680, 1);
          graphics.setFont(smallFont);
        }
        // endingFrame is advanced here as well as in updateEnding, so each tick that repaints moves
        // the animation two steps.
        if (endingFrame++ >= 80) {
        }
        break;
      case 1:
        graphics.setFont(font);
        GameUtil.drawOutlinedText(graphics, endingText, 64, 64,
                               16776960, 16711680, 1);
        graphics.setFont(smallFont);
        break;
    }
  }

  void handleChapterComplete() {
    stats[8] = 0;
    switch (chapterStage) {
      case 0:
        if (keyAction != 0) {
          chapterStage = 1;
        }
        break;
      case 1:
        if (keyAction != 0) {
          // Only finishing the newest unlocked chapter unlocks another. Replaying an earlier one
          // leaves unlockedChapter alone, and the count never exceeds maxUnlockedChapter (5).
          if (chapter >= unlockedChapter) {
            unlockedChapter++;
            if (unlockedChapter > maxUnlockedChapter) {
              unlockedChapter = maxUnlockedChapter;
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

  /**
   * Stage 0 shows the completion box over whatever was drawn; stage 1 shows the chapter's story
   * page, which needs chapter between 1 and 4.
   */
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
                            boxY + boxH / 2 - 5, Graphics.TOP | Graphics.HCENTER);
        break;
      case 1:
        drawBorder(graphics);
        int spacing = 15;
        graphics.setColor(16711680);
        graphics.drawString(storyPages[chapter - 1][0], 64, 7,
                            Graphics.TOP | Graphics.HCENTER);
        graphics.setColor(16777215);
        for (int i = 1; i < storyPages[chapter - 1].length; i++) {
          graphics.drawString(storyPages[chapter - 1][i], 64,
                              9 + i * spacing, Graphics.TOP | Graphics.HCENTER);
        }
        break;
    }
  }

  void handleRest() {
    switch (restState) {
      case 0:
        // Resting refills health and energy and turns it back to day; the village image is rebuilt
        // so it is drawn in day colours.
        stats[18] = stats[16];
        stats[17] = stats[19];
        night = 0;
        releaseAssets();
        loadAssets();
        // Post-decrement: with restCountdown set to 10 on confirm, the resting screen stays for 11
        // ticks (10 down to 0) before the menu returns. restCountdown ends at -1.
        if (restCountdown-- == 0) {
          restState = 255;
          restMapShown = true;
        }

        break;
      case 1:
        menuMode = 5;
        // returnMenuMode 12 makes the opened screen return to this rest menu on cancel.
        returnMenuMode = 12;
        restState = 255;
        restMapShown = true;
        break;
      case 2:
        menuMode = 4;
        returnMenuMode = 12;
        restState = 255;
        restMapShown = true;
        break;
      case 3:
        menuMode = 7;
        restState = 255;
        restMapShown = true;
        break;
      case 4:
        gameState = 1;
        restCursor = 0;
        restState = 255;
        restMapShown = true;
        break;

      case 5:
        menuMode = 8;
        restCursor = 0;
        restState = 255;
        restMapShown = true;
        break;

      case 0xff:
        restMapShown = true;
        // restMapShown is always false when this branch ends. drawRestMenu therefore draws the map
        // behind the panel only on the repaint right after an action sets it back to true.
        if (restMapShown) {
          restMapShown = false;
        }
        switch (keyAction) {
          case 1:
            if (restCursor > 0) {
              restCursor--;
            }
            else
              restCursor = restMenuLabels.length - 1;
            break;
          case 2:
            if (restCursor < restMenuLabels.length - 1) {
              restCursor++;
            }
            else
              restCursor = 0;
            break;

          case 16:
          case 128:
          case 132:
            // The chosen row becomes the next restState, so rows of restMenuLabels map one-to-one
            // onto cases 0 to 5 above. Reordering restMenuLabels changes which action runs.
            restState = restCursor;
            restCountdown = 10;
            break;
          case 256:
          case 264:
            menuMode = 8;
            restCursor = 0;
            break;
        }
        break;

    }
    keyAction = 0;
    repaint();
    serviceRepaints();
  }

  /**
   * Draws the resting screen in state 0 and the menu panel in state 255; other states are drawn as
   * nothing for their single tick.
   */
  void drawRestMenu(Graphics graphics) {
      switch (restState) {
        case 0:
          graphics.setColor(0);
          graphics.fillRect(0, 0, 128, 128);
          graphics.setColor(16777215);
          graphics.drawString("\u4F11\u606F\uFF0C\u4F11\u606F\u4E00\u4E0B......", 64, 64, Graphics.TOP | Graphics.HCENTER);
          break;
        case 0xff:
          if (restMapShown) {
            drawVillage(graphics);
          }
          int boxX = 60;
          int boxY = 18;
          drawPanel(graphics, boxX, boxY, 55,
                                  108);
          for (int i = 0; i < restMenuLabels.length; i++) {
            if (i == restCursor) {
              drawLabel(graphics, boxX + 1,
                                          boxY + 2, restMenuLabels[i],
                                          16711680, 16777215);
            }
            else {
              drawLabel(graphics, boxX + 2,
                                          boxY + 3, restMenuLabels[i],
                                          0, 16777215);
            }

            // Rows are 16 px apart; the highlighted row is drawn 1 px up and left.
            boxY += 16;
          }
          break;
      }
  }

    /**
     * The splash is centred on a white screen.
     */
    void drawSplash(Graphics graphics) {
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, 128, 128);
      graphics.drawImage(splashImage, 64, 64, Graphics.HCENTER | Graphics.VCENTER);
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
      if (titleImage == null) {
          return;
      }
      int offsetX = 64;
      // The menu is laid out under the title art, so its height moves everything below.
      int offsetY = titleImage.getHeight() + 1;
      drawBorder(graphics);

      graphics.drawImage(titleImage, 54, titleImage.getHeight() + 3, Graphics.BOTTOM | Graphics.HCENTER);
      GameUtil.drawOutlinedText(graphics, "\u8f69\u8f95\u9ec4"+"\u5e1d\u7bc7",
          offsetX, offsetY - 2, 0xffff00, 0x990000, 0);

      if (cheatMode) {
        graphics.setColor(0xffffff);
        graphics.drawString("cheat mode", 2, 2, Graphics.TOP | Graphics.LEFT);
      }

      offsetY += 12;
      int charHeight = currentFont.getHeight();
      for (int i = 0; i < menuOptions.length; i++) {
          if (i == titleCursor) {
              drawLabel(graphics, 30, offsetY - 1, menuOptions[i], 0xff0000, 0xffffff);
          } else {
              drawLabel(graphics, 31, offsetY, menuOptions[i], 0x000000, 0xffffff);
          }
          // Rows are spaced by the font height plus 6.
          offsetY += charHeight + 6;
      }
      graphics.setClip(0, 0, 128, 128);
  }

  void drawQuitConfirm(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, 128, 128);
      graphics.setColor(16711680);
      graphics.drawString("\u786E\u5B9A\u8981\u9000\u51FA\u6E38\u620F\uFF1F", 64, 64,
                          Graphics.BASELINE | Graphics.HCENTER);

      // The two characters label the soft keys in the bottom corners.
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

  void drawFieldMenu(Graphics graphics) {
    int panelWidth = 60;
    int panelHeight = 102;
    int panelX = 2;
    int panelY = 20;
    // The field stays drawn behind the menu panel.
    drawWorld(graphics);
    graphics.setColor(0xff0000);
    drawPanel(graphics, panelX, panelY, panelWidth, panelHeight);
    for (int i = 0; i < fieldMenuLabels.length; i++) {
      if (i == fieldMenuCursor) {
        drawLabel(graphics, panelX + 5 - 1, panelY + 5 - 1,
                  fieldMenuLabels[i], 0xff0000, 0xffffff);
      }
      else {
        drawLabel(graphics, panelX + 5, panelY + 5, fieldMenuLabels[i], 0x000000,
                  0xffffff);
      }
      // Rows are 18 px apart.
      panelY += 18;
    }
  }

  /**
   * The intro text is drawn 14 px apart from y 40 under a red heading.
   */
  void drawIntro(Graphics graphics) {
    drawBorder(graphics);
    graphics.setColor(16711680);
    graphics.drawString("引子", 64, 20, Graphics.TOP | Graphics.HCENTER);
    graphics.setColor(16777215);
    for (int i = 0; i < storyLines[introPage].length; i++)
      graphics.drawString(storyLines[introPage][i], 64, 40 + i * 14, Graphics.TOP | Graphics.HCENTER);
  }

  /**
   * Only mode 1 draws anything; the dialogue box covers the lower or upper part of the screen over
   * whatever the previous paint left there.
   */
  void drawDialog(Graphics graphics)
  {
    int boxW = 126;

    int boxH = 50;

    int bottomBoxX = 1;

    int bottomBoxY = 128 - boxH;

    int topBoxX = 1;

    int topBoxY = 128 - boxH * 2 - 5;

    switch (this.dialogMode)
    {
    case 1:
      String str = this.dialogTextLines[this.dialogLine];
      int row;
      // a leading "#n" selects the box style
      if (str.substring(0, 1).charAt(0) == '#') {
        this.dialogStyle = Integer.parseInt(str.substring(1, 2));
        // Two spaces take the place of the removed "#n".
        str = "  " + str.substring(2);
      }

      // Each box line holds 10 characters; rows are 15 px apart, so a 50 px box fits three.
      String[] lines = GameUtil.splitText(str, 10);

      if (this.dialogStyle == 0) {
        graphics.setColor(10027008);
        graphics.fillRect(bottomBoxX - 1, bottomBoxY - 1, boxW + 2, boxH + 2);
        graphics.setColor(16777215);

        graphics.fillRect(bottomBoxX, bottomBoxY, boxW, boxH);
        graphics.setColor(0);

        for (row = 0; row < lines.length; row++) {
          graphics.drawString(lines[row], bottomBoxX + 5, bottomBoxY + 5 + row * 15, Graphics.TOP | Graphics.LEFT);
        }
      }
      else {
        graphics.setColor(10027008);
        graphics.fillRect(topBoxX - 1, topBoxY - 1, boxW + 2, boxH + 2);
        graphics.setColor(16777215);

        graphics.fillRect(topBoxX, topBoxY, boxW, boxH);
        graphics.setColor(0);

        for (row = 0; row < lines.length; row++)
          graphics.drawString(lines[row], topBoxX + 5, topBoxY + 5 + row * 15, Graphics.TOP | Graphics.LEFT);
      }
      break;
    }
  }

  /**
   * Shop state machine on shopState: 0 intro text, 1 buy/sell/leave menu, 2 buy category, 3 sell
   * category, 4 buy list, 5 sell list, 6 closing text, after which any key sets menuMode 8. Keys
   * 256 and 264 step back a state, 1 and 2 move the selection back and forward with wrap-around,
   * and 16, 128 and 132 confirm.
   */
  void updateShop()
  {
    // Set only while choosing a sell category.
    short[] counts = null;

    switch (this.shopState) {
    case 0:
      if (keyAction != 0) {
        this.shopState = 1;
        this.shopAction = 0;
      }

      break;
    case 1:
      switch (keyAction) {
      case 256:
      case 264:
        this.shopState = 6;
        break;
      case 1:
        if (this.shopAction > 0)
          this.shopAction -= 1;
        else {
          this.shopAction = (this.shopActions.length - 1);
        }
        break;
      case 2:
        if (this.shopAction < this.shopActions.length - 1)
          this.shopAction += 1;
        else {
          this.shopAction = 0;
        }
        break;
      case 16:
      case 128:
      case 132:
        switch (this.shopAction) {
        case 0:
          this.shopState = 2;
          this.shopCategory = 0;
          break;
        case 1:
          this.shopState = 3;
          this.shopCategory = 0;
          break;
        case 2:
          this.shopState = 6;
          this.shopCategory = 0;
        }

      }

      break;
    case 2:
      switch (keyAction) {
      case 256:
      case 264:
        this.shopState = 1;
        break;
      case 1:
        if (this.shopCategory > 0)
          this.shopCategory -= 1;
        else {
          this.shopCategory = (this.shopCategoryNames.length - 1);
        }
        break;
      case 2:
        if (this.shopCategory < this.shopCategoryNames.length - 1)
          this.shopCategory += 1;
        else {
          this.shopCategory = 0;
        }
        break;
      case 16:
      case 128:
      case 132:
        this.shopState = 4;
        // Element 0 of the chapter's stock row is the entry count and elements 1..n are indices
        // into the category tables, so {3, 0, 2, 5} offers entries 0, 2 and 5. While buying,
        // buyCount keeps that count and buyRow the selected row.
        this.buyCount = this.currentStock[chapter][this.shopCategory][0];
        this.buyRow = 0;
        break;
      }
      break;
    case 3:
      switch (keyAction) {
      case 256:
      case 264:
        this.shopState = 1;
        break;
      case 1:
        if (this.shopCategory > 0)
          this.shopCategory -= 1;
        else {
          this.shopCategory = (this.shopCategoryNames.length - 1);
        }
        break;
      case 2:
        if (this.shopCategory < this.shopCategoryNames.length - 1)
          this.shopCategory += 1;
        else {
          this.shopCategory = 0;
        }
        break;
      case 16:
      case 128:
      case 132:
        switch (this.shopCategory) {
        case 0:
          counts = itemCounts;
          break;
        case 1:
          counts = weaponCounts;
          break;
        case 2:
          counts = helmetCounts;
          break;
        case 3:
          counts = armorCounts;
          break;
        case 4:
          counts = legCounts;
        }

        // Counting adds to sellCount without resetting it, so sellCount must be 0 on entry; leaving
        // the sell list clears it.
        for (int id = 0; id < counts.length; id++) {
          if (counts[id] != 0) this.sellCount += 1;
        }
        // With nothing owned in the category the screen stays on the category choice.
        if (this.sellCount > 0)
        {
          // list of owned entries: {index, count}
          this.sellList = new int[this.sellCount][2];
          int row = 0;
          for (int id = 0; id < counts.length; id++) {
            if (counts[id] != 0) {
              this.sellList[row][0] = id;
              this.sellList[row][1] = counts[id];
              row++;
            }
          }
          this.shopState = 5;
          this.sellRow = 0;
          this.sellScrollTop = 0;
          this.sellWindowRow = 0;
        }

        break;
      }
      break;
    case 4:
      switch (keyAction) {
      case 256:
      case 264:
        this.shopState = 2;
        break;
      case 1:
        if (this.buyRow > 0)
          this.buyRow -= 1;
        else {
          this.buyRow = (this.buyCount - 1);
        }
        break;
      case 2:
        if (this.buyRow < this.buyCount - 1)
          this.buyRow += 1;
        else {
          this.buyRow = 0;
        }
        break;
      case 16:
      case 128:
      case 132:
        // buy one piece if under 99 owned and the gold in stats[33] suffices
        byte chosen = this.currentStock[chapter][this.shopCategory][(1 + this.buyRow)];
        // Each shopCategory value pairs a count array with a table whose column 0 is the price: 0
        // itemCounts/itemData, 1 weaponCounts/weaponData, 2 helmetCounts/helmetData, 3
        // armorCounts/armorData, 4 legCounts/legData. Selling and drawing use the same pairing.
        switch (this.shopCategory) {
        case 0:
          if ((itemCounts[chosen] < 99) && (stats[33] >= this.itemData[chosen][0])) {
            itemCounts[chosen] = (short)(itemCounts[chosen] + 1); stats[33] -= this.itemData[chosen][0]; } break;
        case 1:
          if ((weaponCounts[chosen] < 99) && (stats[33] >= weaponData[chosen][0])) {
            weaponCounts[chosen] = (short)(weaponCounts[chosen] + 1); stats[33] -= weaponData[chosen][0]; } break;
        case 2:
          if ((helmetCounts[chosen] < 99) && (stats[33] >= helmetData[chosen][0])) {
            helmetCounts[chosen] = (short)(helmetCounts[chosen] + 1); stats[33] -= helmetData[chosen][0]; } break;
        case 3:
          if ((armorCounts[chosen] < 99) && (stats[33] >= armorData[chosen][0])) {
            armorCounts[chosen] = (short)(armorCounts[chosen] + 1); stats[33] -= armorData[chosen][0]; } break;
        case 4:
          if ((legCounts[chosen] < 99) && (stats[33] >= legData[chosen][0])) {
            legCounts[chosen] = (short)(legCounts[chosen] + 1); stats[33] -= legData[chosen][0];
          }

        }
        break;
      }
      break;
    case 5:
      switch (keyAction) {
      case 256:
      case 264:
        this.shopState = 3;
        this.sellWindowRow = 0;
        this.sellRow = 0;
        this.sellCount = 0;
        break;
      case 1:
        // Up mirrors the down logic: the highlight moves inside the window until row 0, then the
        // window scrolls.
        if (this.sellRow > 0) {
          this.sellRow -= 1;

          if (this.sellWindowRow > 0)
            this.sellWindowRow -= 1;
          else
            this.sellScrollTop -= 1; 
        }break;
      case 2:
        // The visible window holds four rows (64 px clip / 16 px rows). sellWindowRow is the
        // highlighted row inside it, 0..3, and sellScrollTop is the first visible row. Moving past
        // the window edge scrolls instead: with six entries, five presses forward give sellRow 5,
        // sellWindowRow 3, sellScrollTop 2.
        if (this.sellRow < this.sellCount - 1) {
          this.sellRow += 1;

          if (this.sellWindowRow < 3)
            this.sellWindowRow += 1;
          else
            this.sellScrollTop += 1; 
        }break;
      case 16:
      case 128:
      case 132:
        // sell one piece for half its price
        int id = this.sellList[this.sellRow][0];
        switch (this.shopCategory) {
        case 0:
          if (itemCounts[id] > 0) {
            itemCounts[id] = (short)(itemCounts[id] - 1); this.sellList[this.sellRow][1] -= 1;
            if (stats[33] < 999999)
              stats[33] += this.itemData[id][0] / 2;
            else
              stats[33] = 999999;
          } break;
        case 1:
          if (weaponCounts[id] > 0) {
            weaponCounts[id] = (short)(weaponCounts[id] - 1); this.sellList[this.sellRow][1] -= 1;
            if (stats[33] < 999999)
              stats[33] += weaponData[id][0] / 2;
            else
              stats[33] = 999999; 
          }break;
        case 2:
          if (helmetCounts[id] > 0) {
            helmetCounts[id] = (short)(helmetCounts[id] - 1); this.sellList[this.sellRow][1] -= 1;
            if (stats[33] < 999999)
              stats[33] += helmetData[id][0] / 2;
            else
              stats[33] = 999999;
          } break;
        case 3:
          if (armorCounts[id] > 0) {
            armorCounts[id] = (short)(armorCounts[id] - 1); this.sellList[this.sellRow][1] -= 1;
            if (stats[33] < 999999)
              stats[33] += armorData[id][0] / 2;
            else
              stats[33] = 999999; 
          }break;
        case 4:
          if (legCounts[id] > 0) {
            legCounts[id] = (short)(legCounts[id] - 1); this.sellList[this.sellRow][1] -= 1;
            if (stats[33] < 999999)
              stats[33] += legData[id][0] / 2;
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
    keyAction = 0;
    repaint();
    serviceRepaints();
  }

  /**
   * Shared header for the shop menus: the border, a title, and a cyan rule at y 25.
   */
  void drawShopHeader(Graphics graphics) {
    drawBorder(graphics);
    graphics.setColor(16711680);
    GameUtil.drawOutlinedText(graphics, "商店", 64, 6, 16776960, 10027008, 1);

    graphics.setColor(56, 254, 250);
    graphics.drawLine(0, 25, 128, 25);
  }

  void drawShop(Graphics graphics) {
    int panelX = 10;

    int panelY = 40;

    int panelW = 100;

    int panelH = 40;

    int menuTop = 30;

    int categoryTop = menuTop;

    int footerX = 2;

    int footerY = 94;

    int descriptionX = 2;

    int descriptionY = 110;

    switch (this.shopState)
    {
    case 0:
    {
      // Greeting in a box, wrapped at 8 characters per line.
      drawPanel(graphics, panelX, panelY, panelW, panelH);
      graphics.setColor(0);
      String[] lines = GameUtil.splitText(this.shopLines[0], 8);
      for (int row = 0; row < lines.length; row++) {
        graphics.drawString(lines[row], panelX + 2, panelY + 4 + row * 16, Graphics.TOP | Graphics.LEFT);
      }
      break;
    }
    case 6:
    {
      // The goodbye box is drawn over the village scene.
      drawVillage(graphics);
      drawPanel(graphics, panelX, panelY, panelW, panelH);

      graphics.setColor(0);

      String[] lines = GameUtil.splitText(this.shopLines[1], 10);

      for (int row = 0; row < lines.length; row++) {
        graphics.drawString(lines[row], panelX + 12, panelY + 12 + row * 16, Graphics.TOP | Graphics.LEFT);
      } break;
    }
    case 3:
      drawShopHeader(graphics);
      for (int row = 0; row < this.shopCategoryNames.length; row++)
        if (row == this.shopCategory)
          drawLabel(graphics, 49, categoryTop + 2 + row * 18, this.shopCategoryNames[row], 16711680, 16777215);
        else
          drawLabel(graphics, 50, categoryTop + 2 + 1 + row * 18, this.shopCategoryNames[row], 0, 16777215);
      break;
    case 2:
      drawShopHeader(graphics);
      for (int row = 0; row < this.shopCategoryNames.length; row++)
        if (row == this.shopCategory)
          drawLabel(graphics, 49, categoryTop + 2 + row * 18, this.shopCategoryNames[row], 16711680, 16777215);
        else
          drawLabel(graphics, 50, categoryTop + 2 + 1 + row * 18, this.shopCategoryNames[row], 0, 16777215);
      break;
    case 1:
      drawShopHeader(graphics);
      for (int row = 0; row < this.shopActions.length; row++)
        if (row == this.shopAction)
          drawLabel(graphics, 49, menuTop + 13 + row * 20, this.shopActions[row], 16711680, 16777215);
        else {
          drawLabel(graphics, 50, menuTop + 12 + 1 + row * 20, this.shopActions[row], 0, 16777215);
        }
      break;
    case 4:
    {
      drawShopHeader(graphics);
      int nameX = 5;

      int headerY = 30;

      int priceX = 80;

      int rowsTop = 45;

      graphics.setColor(16711680);
      graphics.drawString(this.columnLabels[0], nameX, headerY, Graphics.TOP | Graphics.LEFT);
      graphics.drawString(this.columnLabels[1], priceX, headerY, Graphics.TOP | Graphics.LEFT);

      graphics.setColor(16777215);
      // Rows are 16 px apart from y 45; the highlighted row gets a grey bar and red text.
      for (int row = 0; row < this.buyCount; row++) {
        byte entry = this.currentStock[chapter][this.shopCategory][(1 + row)];
        if (this.buyRow == row) {
          graphics.setColor(11184810);
          graphics.fillRect(2, rowsTop - 2 + row * 16, 123, 16);
          graphics.setColor(16711680);
        }
        else {
          graphics.setColor(16777215);
        }
        switch (this.shopCategory) {
        case 0:
          graphics.drawString(itemNames[entry], nameX, rowsTop + row * 16, Graphics.TOP | Graphics.LEFT);
          graphics.drawString("" + this.itemData[entry][0], priceX, rowsTop + row * 16, Graphics.TOP | Graphics.LEFT);

          break;
        case 1:
          graphics.drawString(weaponNames[entry], nameX, rowsTop + row * 16, Graphics.TOP | Graphics.LEFT);
          graphics.drawString("" + weaponData[entry][0], priceX, rowsTop + row * 16, Graphics.TOP | Graphics.LEFT);

          break;
        case 2:
          graphics.drawString(helmetNames[entry], nameX, rowsTop + row * 16, Graphics.TOP | Graphics.LEFT);
          graphics.drawString("" + helmetData[entry][0], priceX, rowsTop + row * 16, Graphics.TOP | Graphics.LEFT);

          break;
        case 3:
          graphics.drawString(armorNames[entry], nameX, rowsTop + row * 16, Graphics.TOP | Graphics.LEFT);
          graphics.drawString("" + armorData[entry][0], priceX, rowsTop + row * 16, Graphics.TOP | Graphics.LEFT);

          break;
        case 4:
          graphics.drawString(legNames[entry], nameX, rowsTop + row * 16, Graphics.TOP | Graphics.LEFT);
          graphics.drawString("" + legData[entry][0], priceX, rowsTop + row * 16, Graphics.TOP | Graphics.LEFT);
        }

      }

      // The footer shows gold, the owned count and the description of the highlighted entry.
      byte chosen = this.currentStock[chapter][this.shopCategory][(1 + this.buyRow)];

      graphics.setColor(56, 254, 250);
      graphics.drawLine(0, footerY - 2, 128, footerY - 2);
      graphics.setColor(56, 254, 250);
      graphics.drawLine(0, descriptionY - 2, 128, descriptionY - 2);
      graphics.setColor(16777215);
      graphics.drawString(this.columnLabels[3] + stats[33], footerX + 70, footerY, Graphics.TOP | Graphics.LEFT);
      switch (this.shopCategory) {
      case 0:
        graphics.drawString(this.itemDescriptions[chosen], descriptionX, descriptionY, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(this.columnLabels[4] + itemCounts[chosen], footerX, footerY, Graphics.TOP | Graphics.LEFT);

        break;
      case 1:
        graphics.drawString(this.weaponDescriptions[chosen], descriptionX, descriptionY, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(this.columnLabels[4] + weaponCounts[chosen], footerX, footerY, Graphics.TOP | Graphics.LEFT);

        break;
      case 2:
        graphics.drawString(helmetDescriptions[chosen], descriptionX, descriptionY, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(this.columnLabels[4] + helmetCounts[chosen], footerX, footerY, Graphics.TOP | Graphics.LEFT);

        break;
      case 3:
        graphics.drawString(armorDescriptions[chosen], descriptionX, descriptionY, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(this.columnLabels[4] + armorCounts[chosen], footerX, footerY, Graphics.TOP | Graphics.LEFT);

        break;
      case 4:
        graphics.drawString(legDescriptions[chosen], descriptionX, descriptionY, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(this.columnLabels[4] + legCounts[chosen], footerX, footerY, Graphics.TOP | Graphics.LEFT);

        break;
      }

      break;
    }
    case 5:
    {
      drawShopHeader(graphics);

      graphics.setColor(56, 254, 250);
      graphics.drawLine(0, 108, 128, 108);

      int rowHeight = 16;

      int listX = 2;

      int listY = 43;

      int listW = 124;

      int listH = 64;

      int rowOffset = 0;

      int textX = listX + footerX + 3;
      // scrolling list of owned entries
      graphics.setClip(listX, listY, listW, listH);
      for (int row = 0; row < this.sellCount; row++) {
        if (row == this.sellRow) {
          graphics.setColor(11184810);
          // Rows are shifted up by sellScrollTop rows; with sellScrollTop 2, row 3 lands one row
          // below listY.
          graphics.fillRect(listX + 2, listY - this.sellScrollTop * rowHeight + rowOffset, 120, rowHeight);
          graphics.setColor(16711680);
        }
        else {
          graphics.setColor(16777215);
        }
        int entry = this.sellList[row][0];
        int textY = 2 + listY - this.sellScrollTop * rowHeight + rowOffset;
        switch (this.shopCategory) {
        case 0:
          graphics.drawString(itemNames[entry], textX, textY, Graphics.TOP | Graphics.LEFT);
          graphics.drawString(this.columnLabels[5] + this.sellList[row][1], textX + 80, textY, Graphics.TOP | Graphics.LEFT);

          break;
        case 1:
          graphics.drawString(weaponNames[entry], textX, textY, Graphics.TOP | Graphics.LEFT);
          graphics.drawString(this.columnLabels[5] + this.sellList[row][1], textX + 80, textY, Graphics.TOP | Graphics.LEFT);

          break;
        case 2:
          graphics.drawString(helmetNames[entry], textX, textY, Graphics.TOP | Graphics.LEFT);
          graphics.drawString(this.columnLabels[5] + this.sellList[row][1], textX + 80, textY, Graphics.TOP | Graphics.LEFT);

          break;
        case 3:
          graphics.drawString(armorNames[entry], textX, textY, Graphics.TOP | Graphics.LEFT);
          graphics.drawString(this.columnLabels[5] + this.sellList[row][1], textX + 80, textY, Graphics.TOP | Graphics.LEFT);

          break;
        case 4:
          graphics.drawString(legNames[entry], textX, textY, Graphics.TOP | Graphics.LEFT);
          graphics.drawString(this.columnLabels[5] + this.sellList[row][1], textX + 80, textY, Graphics.TOP | Graphics.LEFT);
        }

        rowOffset += rowHeight;
      }

      // scroll bar
      int barX = listX + listW - 10;
      int barY = listY + 2;
      int knobOffset = 0;

      if (this.sellList.length > 0) {
        // The knob spreads the selection over 62 px: sellRow 3 of 6 entries gives 3 * 62 / 6 = 31.
        knobOffset = this.sellRow * (listH - 2) / this.sellList.length;
      }
      graphics.setColor(11184810);
      graphics.fillRect(barX - 3, barY - 3, 11, listH);
      graphics.setColor(10027008);
      graphics.fillRect(barX, barY + knobOffset, 5, 5);

      graphics.setClip(0, 0, 128, 128);

      graphics.setColor(16711680);
      graphics.drawString(this.columnLabels[0], textX, 30, Graphics.TOP | Graphics.LEFT);
      graphics.drawString(this.columnLabels[2], textX + 80, 30, Graphics.TOP | Graphics.LEFT);

      graphics.setColor(16777215);
      graphics.drawString(this.columnLabels[3] + stats[33], footerX, footerY + 20, Graphics.TOP | Graphics.LEFT);
      break;
    }
    }
  }

  /**
   * Picks the three arrays of the current category and rebuilds currentList like the shop's sell
   * list.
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
      this.currentDescriptions = this.itemDescriptions;

      break;
    case 1:
      this.currentCounts = weaponCounts;
      this.currentNames = weaponNames;
      this.currentDescriptions = this.weaponDescriptions;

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

    // With nothing owned, currentList is not rebuilt; drawItems checks currentCount and draws no
    // list.
    if (this.currentCount == 0) {
      return;
    }
    this.currentList = new int[this.currentCount][2];

    int j = 0;

    for (int i = 0; i < this.currentCounts.length; i++) {
      if (this.currentCounts[i] != 0) {
        this.currentList[j][0] = i;
        this.currentList[j][1] = this.currentCounts[i];
        j++;
      }

    }

    // Keeps itemRow at most the last row index once entries drop out.
    if (this.itemRow > this.currentList.length - 1)
      this.itemRow = (this.currentList.length - 1);
  }

	/**
	 * State 0 rebuilds the list and moves to choosing; confirm leads to state 3, and every exit
	 * from state 3 returns to 0, so the list is rebuilt after each use or equip.
	 */
	void updateItems() {
		switch (itemScreenState) {
		case 0: {
			refreshList();
			itemScreenState = 1;
			break;
		}
		case 1: {
			switch (keyAction) {
			case 1:
				if (itemRow > 0) {
					itemRow--;
					// itemRow is the selected entry, itemWindowRow its row in the four-row
					// window, itemScrollTop the first visible entry. The window scrolls only when the
					// cursor hits row 0 or row 3, keeping itemRow = itemScrollTop + itemWindowRow.
					if (itemWindowRow > 0) {
						itemWindowRow--;
					} else {
						itemScrollTop--;
					}
				}
				break;
			case 2:
				if (itemRow < currentList.length - 1) {
					itemRow++;
					if (itemWindowRow < 3) {
						itemWindowRow++;
					} else {
						itemScrollTop++;
					}
				}
				break;
			case 4:
				if (category > 0) {
					category--;
				} else {
					category = categoryNames.length - 1;
				}
				// Changing category resets the cursor and window and rebuilds the list on the next
				// tick.
				itemWindowRow = itemScrollTop = itemRow = itemScreenState = 0;
				break;
			case 8:
				if (category < categoryNames.length - 1) {
					category++;
				} else {
					category = 0;
				}
				itemWindowRow = itemScrollTop = itemRow = itemScreenState = 0;
				break;
			case 16:
			case 128:
			case 132:
				if (currentCount == 0) {
					itemWindowRow = itemScrollTop = itemRow = itemScreenState = 0;
					break;
				}
				// Opens the confirm box for the highlighted entry.
				itemScreenState = 3;
				itemIndex = currentList[itemRow][0];
				break;
			case 256:
			case 264:
				menuMode = returnMenuMode;
				itemWindowRow=category = pageIndex = itemScrollTop = itemRow = itemScreenState = 0;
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
					itemScreenState = 0;
					break;
				}
				itemScreenState = 0;
				switch (category) {
				case 0: {
					if (itemCounts[itemIndex] > 0) {
						itemCounts[itemIndex]--;
						short attributeModifier = itemData[itemIndex][2];
						short durabilityModifier = itemData[itemIndex][3];
						// Effect kind 0 restores health and energy up to their maxima; kinds 1 to
						// 4 raise one base attribute; kind 5 raises all four.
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
						// Base attributes are capped at 999.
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
					// Reached only when the count was already 0, since the break above leaves the
					// category switch.
					itemCounts[itemIndex] = 0;
					break;
				}
				case 1: {
					// Equipping swaps counts: the chosen row loses one and the previously equipped
					// row gains one.
					previousEquip = stats[27];
					weaponCounts[itemIndex]--;
					weaponCounts[previousEquip]++;
					stats[27] = itemIndex;
					break;
				}
				case 2: {
					previousEquip = stats[28];
					helmetCounts[itemIndex]--;
					helmetCounts[previousEquip]++;
					stats[28] = itemIndex;
					break;
				}
				case 3: {
					previousEquip = stats[29];
					armorCounts[itemIndex]--;
					armorCounts[previousEquip]++;
					stats[29] = itemIndex;
					break;
				}
				case 4: {
					previousEquip = stats[30];
					legCounts[itemIndex]--;
					legCounts[previousEquip]++;
					stats[30] = itemIndex;
					break;
				}
				}
				// Derived stats are recomputed after any use or equip, as in initStats, and health
				// is cut down to a lower maximum.
				stats[23 + 12] = weaponData[stats[27]][4];
				stats[24 + 12] = legData[stats[30]][4];
				stats[25 + 12] = armorData[stats[29]][4];
				stats[26 + 12] = helmetData[stats[28]][4];
				stats[16] = 10 * (stats[25] + stats[25 + 12]);
				if (stats[18] > stats[16])
					stats[18] = stats[16];
				stats[20] = stats[23] + stats[23 + 12] + weaponData[stats[27]][2]
						+ helmetData[stats[28]][2] + armorData[stats[29]][2]
						+ legData[stats[30]][2];
				stats[21] = stats[24] + stats[24 + 12] + helmetData[stats[28]][3]
						+ armorData[stats[29]][3] + legData[stats[30]][3];
				itemScreenState = 0;
				confirmChoice = false;
				break;
			case 256:
			case 264:
				itemScreenState = 0;
				confirmChoice = false;
				break;
			}
			break;
		}
		}
		// The key is cleared so one press acts once. serviceRepaints paints before returning, and
		// itemScreenReady lets drawItems draw from then on.
		keyAction = 0;
		repaint();
		serviceRepaints();
		itemScreenReady = true;
	}
	
// 绘制物品清单数量
	void drawEntryList(Graphics g, int listX, int listY) {
		int width = 125, height = 70;
		int textX = listX + 5, listTop = listY + 6, clipW = width - 4, clipH = height - 4;
		int rowY = listTop, rowHeight = 15, barX = textX + clipW - 15, barY = listTop, knobOffset = 0;
		if (currentList.length > 0) {
			// Slider offset scales the selection to the track, e.g. entry 4 of 8 with clipH = 66
			// gives 4 * 64 / 8 = 32.
			knobOffset = (itemRow * (clipH - 2)) / currentList.length;
		}
		g.setClip(textX - 2, listTop, clipW, clipH);
		for (int j = 0; j < currentList.length; j++) {
			if (j == itemRow) {
				g.setColor(0xaaaaaa);
				g.fillRect(textX - 2, rowY + (-itemScrollTop) * rowHeight - 2, width - 25, rowHeight);
				g.setColor(0xff0000);
			} else {
				g.setColor(0xffffff);
			}
			g.drawString(currentNames[currentList[j][0]], textX, rowY + (-itemScrollTop) * rowHeight, Graphics.TOP | Graphics.LEFT);
			// Counts are anchored at their right edge, so they line up.
			g.drawString((new StringBuffer()).append("X ").append(currentList[j][1]).toString(),
					textX + clipW - 30, rowY + (-itemScrollTop) * rowHeight, Graphics.TOP | Graphics.RIGHT);
			rowY += rowHeight;
		}

		g.setClip(0, 0, 128, 128);
		// draw scroll bar
		g.setColor(0xaaaaaa);
		g.fillRect(barX - 3, barY - 3, 11, clipH);
		// draw slider
		g.setColor(0x990000);
		g.fillRect(barX, barY + knobOffset, 5, 5);
	}
	
	//物品列表描述
	void drawEntryDescription(Graphics g, int x, int y) {
		g.setColor(0xffffff);
		g.drawString(currentDescriptions[currentList[itemRow][0]], x + 2, y + 5, Graphics.TOP | Graphics.LEFT);
	}
	
	//详细
	void drawItemDetail(Graphics g, int x, int y) {
		int width = 100;
		int height = 40;
		drawPanel(g, x, y, width, height);
		drawPanel(g, x, y + height, width, 20);
		g.setColor(0);
		int top = 3;
		switch (category) {
		case 0: // 物品
			g.drawString((new StringBuffer()).append(actionLabels[0])
					.append(itemNames[itemIndex]).toString(), x + width / 2, y + top, Graphics.TOP | Graphics.HCENTER);
			drawStatusBars(g, x + 2, y + height + 2);
			break;

		case 1: // 武器
			g.drawString((new StringBuffer()).append(actionLabels[1])
					.append(weaponNames[itemIndex]).toString(), x + width / 2, y + top, Graphics.TOP | Graphics.HCENTER);
			g.drawString(
					(new StringBuffer()).append("当前：").append(
							weaponNames[stats[27]]).toString(), x + 2, y
							+ height + 2, Graphics.TOP | Graphics.LEFT);
			break;

		case 2: // 头盔
			g.drawString((new StringBuffer()).append(actionLabels[1])
					.append(helmetNames[itemIndex]).toString(), x + width / 2, y + top, Graphics.TOP | Graphics.HCENTER);
			g.drawString(
					(new StringBuffer()).append("当前：").append(
							helmetNames[stats[28]]).toString(), x + 2, y
							+ height + 2, Graphics.TOP | Graphics.LEFT);
			break;

		case 3: // 盔甲
			g.drawString((new StringBuffer()).append(actionLabels[1])
					.append(armorNames[itemIndex]).toString(), x + width / 2, y + top, Graphics.TOP | Graphics.HCENTER);
			g.drawString(
					(new StringBuffer()).append("当前：").append(
							armorNames[stats[29]]).toString(), x + 2, y
							+ height + 2, Graphics.TOP | Graphics.LEFT);
			break;

		case 4: // 护腿
			g.drawString((new StringBuffer()).append(actionLabels[1])
					.append(legNames[itemIndex]).toString(), x + width / 2, y + top, Graphics.TOP | Graphics.HCENTER);
			g.drawString(
					(new StringBuffer()).append("当前：").append(
							legNames[stats[30]]).toString(), x + 2, y + height + 2, Graphics.TOP | Graphics.LEFT);
			break;
		}
		// Yes and no sit 30 px in and 20 px down, 20 px apart; the highlighted one is red.
		x += 30;
		y += 20;
		if (confirmChoice) {
			g.setColor(16711680);
			g.drawString(yesNoLabels[0], x, y, Graphics.TOP | Graphics.LEFT);
			g.setColor(0);
			g.drawString(yesNoLabels[1], x + 20, y, Graphics.TOP | Graphics.LEFT);
		} else {
			g.setColor(0);
			g.drawString(yesNoLabels[0], x, y, Graphics.TOP | Graphics.LEFT);
			g.setColor(16711680);
			g.drawString(yesNoLabels[1], x + 20, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	//左右下上四个箭头
	void drawArrow(Graphics g, int x, int y, int size, int direction) {
		g.setColor(0xff0000);
		switch (direction) {
		case 2: // 向下
			int down[] = { x, y, x - size / 2, y - (size * 4) / 5, x + size / 2,
					y - (size * 4) / 5 };
			g.drawLine(down[0], down[1], down[2], down[3]);
			g.drawLine(down[0], down[1], down[4], down[5]);
			g.drawLine(down[2], down[3], down[4], down[5]);
			break;

		case 4: // 向左
			int left[] = { x, y, x + (size * 4) / 5, y - size / 2, x + (size * 4) / 5,
					y + size / 2 };
			g.setColor(0xff0000);
			g.drawLine(left[0], left[1], left[2], left[3]);
			g.drawLine(left[0], left[1], left[4], left[5]);
			g.drawLine(left[2], left[3], left[4], left[5]);
			break;

		case 6: // 向右
			int right[] = { x, y, x - (size * 4) / 5, y - size / 2, x - (size * 4) / 5,
					y + size / 2 };
			g.drawLine(right[0], right[1], right[2], right[3]);
			g.drawLine(right[0], right[1], right[4], right[5]);
			g.drawLine(right[2], right[3], right[4], right[5]);
			break;

		case 8: // 向上
			int up[] = { x, y, x - size / 2, y + (size * 4) / 5, x + size / 2,
					y + (size * 4) / 5 };
			g.drawLine(up[0], up[1], up[2], up[3]);
			g.drawLine(up[0], up[1], up[4], up[5]);
			g.drawLine(up[2], up[3], up[4], up[5]);
			break;

		default:
			break;
		}
	}

	//绘制主面板
	void drawItems(Graphics g) {
		if (itemScreenReady && itemScreenState != 0) {
			// The arrows beside the category name point to the neighbouring categories that left
			// and right select.
			drawBorder(g);
			int titleX = 64;
			int titleY = 5;
			int headerLineY = titleY + 16; //21
			int footerLineY = 96;
			int listX = 5;
			int listY = headerLineY + 2; //21+2
			int descriptionX = listX; //5
			int descriptionY = footerLineY + 2; //96 + 2
			GameUtil.drawOutlinedText(g, categoryNames[category], titleX,
					titleY, 0xff0000, 0xeeffee, 1);
			// Math.abs keeps the wobble at 0 to 3 pixels even if blinkTick goes negative.
			drawArrow(g, -40 + titleX - Math.abs(blinkTick % 4),
					titleY + 6, 10, 4);
			drawArrow(g, 40 + titleX + Math.abs(blinkTick % 4),
					titleY + 6, 10, 6);
			g.setColor(56, 254, 250);
			g.drawLine(0, headerLineY, 128, headerLineY);
			g.setColor(56, 254, 250);
			g.drawLine(0, footerLineY, 128, footerLineY);
			if (currentCounts != null && currentCount > 0) {
				drawEntryList(g, listX, listY);
				drawEntryDescription(g, descriptionX, descriptionY);
				if (itemScreenState == 3) {
					drawItemDetail(g, 10, 40);
				}
			}
		}
	}

	//绘制人物状态
	void drawStatus(Graphics g) {
		int lineHeight = 13;
		// Same threshold formula as checkLevelUp, shown as the target after the current
		// experience.
		int expNeeded = stats[22] * stats[22] * 240 + stats[22] * 160;
		g.setClip(0, 0, 128, 128);
		drawBorder(g);
		int x = 5;
		int y = 5;
		int portraitW = 15;
		int portraitH = 20;
		g.setColor(252, 254, 4);
		g.drawRect(x - 1, y - 1, portraitW + 1, portraitH + 1);
		g.drawImage(portraitImage, x, y, Graphics.TOP | Graphics.LEFT);
		int nameX = x + portraitImage.getWidth() + 10;
		int nameY = y + 5;
		g.setColor(0xffffff);
		g.drawString(statLabels[0], nameX, nameY, Graphics.TOP | Graphics.LEFT);
		x = 5;
		y = y + portraitImage.getHeight() + 5;
		g.drawString(
				(new StringBuffer()).append(statLabels[1]).append(stats[18]).append("/")
						.append(stats[16]).toString(), x, y, Graphics.TOP | Graphics.LEFT);
		y += lineHeight;
		g.drawString(
				(new StringBuffer()).append(statLabels[2]).append(stats[17]).append("/")
						.append(stats[19]).toString(), x, y, Graphics.TOP | Graphics.LEFT);
		g.drawString((new StringBuffer()).append(statLabels[3]).append(stats[22]).toString(),
				nameX + 50, nameY, Graphics.TOP | Graphics.LEFT);
		y += lineHeight;
		g.drawString(
				(new StringBuffer()).append(statLabels[4]).append(stats[34]).append("/")
						.append(expNeeded).toString(), x, y, Graphics.TOP | Graphics.LEFT);
		y += lineHeight;
		g.setColor(56, 254, 250);
		g.drawLine(0, y, 128, y);
		y += 5;
		x += 10;
		g.setColor(0xffffff);
		// statusPage picks one of three pages; arrows appear only toward pages that exist.
		if (statusPage == 0) {
			// Each attribute is shown as its base plus the matching equipment bonus.
			int strength = stats[23] + stats[23 + 12];
			int agility = stats[24] + stats[24 + 12];
			int constitution = stats[25] + stats[25 + 12];
			int spirit = stats[26] + stats[26 + 12];
			g.drawString(
					(new StringBuffer()).append(statLabels[5]).append(strength).toString(),
					x, y, Graphics.TOP | Graphics.LEFT);
			g.drawString(
					(new StringBuffer()).append(statLabels[6]).append(agility).toString(),
					x + 50, y, Graphics.TOP | Graphics.LEFT);
			y += lineHeight;
			g.drawString(
					(new StringBuffer()).append(statLabels[7]).append(constitution).toString(),
					x, y, Graphics.TOP | Graphics.LEFT);
			g.drawString(
					(new StringBuffer()).append(statLabels[8]).append(spirit).toString(),
					x + 50, y, Graphics.TOP | Graphics.LEFT);
			y += lineHeight;
			g.drawString(
					(new StringBuffer()).append(statLabels[9]).append(stats[20]).toString(),
					x, y, Graphics.TOP | Graphics.LEFT);
			g.drawString(
					(new StringBuffer()).append(statLabels[10]).append(stats[21])
							.toString(), x + 50, y, Graphics.TOP | Graphics.LEFT);

			// Page 0 shows only a right arrow, page 2 only a left arrow, page 1 both.
			drawArrow(g, 128 - 5 + Math.abs(blinkTick % 4), 120, 10, 6);
		} else if (statusPage == 1) {
			g.drawString(
					(new StringBuffer()).append(statLabels[11]).append(
							weaponNames[stats[27]]).toString(), x, y, Graphics.TOP | Graphics.LEFT);
			y += lineHeight;
			g.drawString(
					(new StringBuffer()).append(statLabels[12]).append(
							helmetNames[stats[28]]).toString(), x, y, Graphics.TOP | Graphics.LEFT);
			y += lineHeight;
			g.drawString(
					(new StringBuffer()).append(statLabels[13]).append(
							armorNames[stats[29]]).toString(), x, y, Graphics.TOP | Graphics.LEFT);
			y += lineHeight;
			g.drawString(
					(new StringBuffer()).append(statLabels[14]).append(legNames[stats[30]])
							.toString(), x, y, Graphics.TOP | Graphics.LEFT);
			drawArrow(g, 0 + 5 - Math.abs(blinkTick % 4), 120, 10, 4);
			drawArrow(g, 128 - 5 + Math.abs(blinkTick % 4), 120, 10, 6);
		} else if (statusPage == 2) {
			g.drawString(
					(new StringBuffer()).append(statLabels[15]).append(stats[33])
							.toString(), x, y, Graphics.TOP | Graphics.LEFT);
			drawArrow(g, 0 + 5 - Math.abs(blinkTick % 4), 120, 10, 4);
		}
	}

	//获得物品提示框，从底部升起
	void drawGainPopup(Graphics g) {
		// The counter rises even when nothing is shown, so the popup lasts eleven frames after
		// gainTimer is set to 0. Its top moves from y 103 up to 93.
		if (gainTimer++ > 10) {
			return;
		}
		int boxW = 80;
		int boxH = 32;
		int x = (128 - boxW) / 2;
		// With gainTimer from 1 to 11 the box top moves from y 103 up to 93.
		int y = 128 - gainTimer - (boxH - 10) - 2;
		if (gainShown) {
			g.setColor(0x990000);
			g.fillRoundRect(x - 1, y - 1, boxW + 2, boxH + 2, 5, 5);
			g.setColor(0xffffff);
			g.fillRoundRect(x, y, boxW, boxH, 5, 5);
			g.setColor(0);
			g.drawString("获得 ", x + boxW / 2, y + 2, Graphics.TOP | Graphics.HCENTER);
			g.setColor(0xff0000);
			g.drawString(gainName, x + boxW / 2, y + 18, Graphics.TOP | Graphics.HCENTER);
		}
	}

	//加载资源
	void loadAssets() {
		try {
			// Both sheets must be loaded before drawScene renders the map into the offscreen
			// image. On an exception villageLoaded stays false and drawVillage draws nothing.
			if (!villageLoaded) {
				siteSheet = loadImageAt("/pic.bin", 8015L);
				villageTileSheet = loadImageAt("/pic.bin", 11548L);
				villageImage = Image.createImage(128, 80);
				drawScene(villageImage.getGraphics());
				villageLoaded = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//释放资源
	void releaseAssets() {
		siteSheet = null;
		villageTileSheet = null;
		villageImage = null;
		villageLoaded = false;
		// Clearing the references lets the collector reclaim the images; villageLoaded false forces a
		// reload.
		System.gc();
	}

	//绘制天空背景
	void drawBackground(Graphics g) {
		// By day a light sky with a sun. At night a dark sky and a crescent moon, made by covering
		// the disc with a sky-coloured one offset 5 px.
		if (night == 0) {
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
			g.fillArc(x + 5, y - 5, 20, 20, 0, 360);
		}
		
	}

	//绘制场景
	void drawScene(Graphics g) {
		// Draws the village into the 128x80 image: sky, backdrop tiles, ground rows, spot pictures
		// and their names.
		int top = 0;
		if (night == 1) {
			g.setColor(0, 5, 55);
		} else {
			g.setColor(196, 200, 255);
		}
		g.fillRect(0, 0, 128, 128);

		for (int i = 0; i < villageTiles.length; i++) {
			for (int k = 0; k < villageTiles[i].length; k++) {
				if (villageTiles[i][k] == 0) {
					continue;
				}
				byte tile = villageTiles[i][k];
				if (night == 1 && tile == 1) {
					drawTileImage(g, villageTileSheet, k * 16, top + i * 8, 3);
				} else {
					drawTileImage(g, villageTileSheet, k * 16, top + i * 8, tile);
				}
			}
		}
		// Fills the four tile rows from y 48 to 80, the bottom of the village image, with ground.
		for (int k = 0; k < 8; k++) {
			for (int l = 0; l < 4; l++) {
				if (night == 1) {
					drawTileImage(g, villageTileSheet, k * 16, top + 6 * 8 + l * 8, 3);
				} else {
					drawTileImage(g, villageTileSheet, k * 16, top + 6 * 8 + l * 8, 1);
				}
			}
		}

		// 各地点的图片
		for (int i = 0; i < 6; i++) {
			// siteSheet is a strip of 32-pixel cells; shifting it left by i * 32 under a 32 by
			// 28 clip shows cell i only.
			g.setClip(sitePositions[i][0] - 10, sitePositions[i][1] - 45, 32, 28);
			g.drawImage(siteSheet, sitePositions[i][0] - 10 - i * 32, sitePositions[i][1] - 45,
					Graphics.LEFT | Graphics.TOP);
		}

		// 恢复裁剪区
		g.setClip(0, 0, 128, 128);
		// 书写地点名称
		g.setColor(0xffffff);
		for (int i = 0; i < 6; i++) {
			// The selected spot's name swaps text and outline colours.
			if (villageCursor == i) {
				GameUtil.drawOutlinedText(g, locationNames[i], sitePositions[i][0], sitePositions[i][1] - 45,
						0x990000/*深红*/, 16776960/*浅黄*/, 1);
			} else {
				GameUtil.drawOutlinedText(g, locationNames[i], sitePositions[i][0], sitePositions[i][1] - 45,
						16776960/*浅黄*/, 0x990000/*深红 */, 1);
			}
		}

	}
	
	//地图页面
	void drawVillage(Graphics g) {
		// Draws nothing until loadAssets has built the village image.
		if (!villageLoaded) return;
		drawBackground(g);
		g.setClip(0, 0, 128, 128);
		// The 80 px village image fills the screen from y 48 down, under the sky.
		g.drawImage(villageImage, 0, 48, 0);
		byte siteX = sitePositions[villageCursor][0];
		byte siteY = sitePositions[villageCursor][1];
		// The player stands on the selected spot.
		sprites[28].drawAnimated(g, siteX, siteY, 0);
		drawStatusBars(g, 0, 0);
	}
	
	//菜单
	void drawAreaMap(Graphics g) {
		if (!areaMapLoaded) {
			return;
		}
		g.drawImage(areaMapImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		for (int i = 0; i < areaNames.length; i++) {
			if (mapIndex == i) { //选中 当前位置
				GameUtil.drawOutlinedText(g, areaNames[i], areaPositions[i][0], areaPositions[i][1],
						0xffffff/*白色*/, 39168/*浅绿*/, 1);
			} else {
				GameUtil.drawOutlinedText(g, areaNames[i], areaPositions[i][0], areaPositions[i][1],
						0x990000/*深红*/, 0xFFFF00/*浅黄*/, 1);
			}
		}
		// The player sprite sits 5 px left of and 5 px below the selected area's label.
		sprites[28].drawAnimated(g, areaPositions[mapIndex][0] - 5, areaPositions[mapIndex][1] + 5, 0);
	}

    /**
     * Mirrors updatePlay: one draw method per menuMode.
     */
    void drawPlay(Graphics graphics) {
        switch (menuMode) {
        case 0:
            drawBase(graphics);
            break;
        case 1:
            drawFieldMenu(graphics);
            break;
        case 2:
            drawDialog(graphics);
            break;
        case 3:
            drawShop(graphics);
            break;
        case 4:
            drawItems(graphics);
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
            drawVillage(graphics);
            break;
        case 9:
            drawAreaMap(graphics);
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
        // The font is set on every paint, since a draw method may have changed it.
        graphics.setFont(currentFont);
        switch (gameState) {
        case 0:
            drawSplash(graphics);
            break;
        case 1:
            drawTitleMenu(graphics);
            break;
        case 2:
            drawHelp(graphics);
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
            drawPlay(graphics);
            break;
        case 9:
            drawIntro(graphics);
            break;
        }
    }

    // draws the map view; in attack mode 2 the background flashes white and black
    void drawWorld(Graphics graphics) {
        try {
            if (attackMode == 2) {
                if (blinkTick % 3 == 0) {
                    graphics.setColor(0xffffff);
                    graphics.fillRect(0, 0, 128, 128);
                } else {
                    graphics.setColor(0x0);
                    graphics.fillRect(0, 0, 128, 128);
                }
                drawAll(graphics);
            } else {
                // Tiles first, exit labels, sprites in y order, and then objects, which are drawn
                // only where they cover the player.
                drawMapTiles(graphics);
                drawExits(graphics);
                drawAll(graphics);
                drawObjects(graphics);
            }
            drawStatusBars(graphics, 0, 0);
            drawGainPopup(graphics);
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
    }

    // draw a bobbing label at each exit point of the map
    void drawExits(Graphics graphics) {
        String label = "\u51fa\u53e3";
        graphics.setClip(0, 0, 128, 128);
        for (int i = 0; i < exitCount; i++) {
            GameUtil.drawOutlinedText(graphics, label,
                    GameUtil.toScreenX(exitPoints[i][0] * tileWidth), GameUtil.toScreenY(exitPoints[i][1] * tileHeight) + blinkTick % 4,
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
        // Source cell from the tile number: tile 11 is column 3, row 1, so the sheet is shifted by
        // 48 and 8.
        int tileX = (tile & 7) << 4;
        int tileY = tile >> 3 << 3;
        int srcX = x - tileX;
        int srcY = y - tileY;
        graphics.setClip(x, y, 16, 8);
        graphics.drawImage(tileSheet, srcX, srcY, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, 128, 128);
    }

    // draws one 16x8 tile from the given image, laid out like the tile sheet
    void drawTileImage(Graphics graphics, Image image, int x, int y, int tile) {
        int tileX = (tile & 7) << 4;
        int tileY = tile >> 3 << 3;
        int srcX = x - tileX;
        int srcY = y - tileY;
        graphics.setClip(x, y, 16, 8);
        graphics.drawImage(image, srcX, srcY, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, 128, 128);
    }

    // only re-draws newly exposed tiles into the back buffer, then copies
    // the visible area out of it, wrapping around its edges
    void drawMapTiles(Graphics graphics) {
        int scrollX = stats[0] - stats[2];
        int scrollY = stats[1] - stats[3];
        if (scrollX < 0) {
            scrollX = 0;
        }
        if (scrollY < 0) {
            scrollY = 0;
        }
        // The camera stays inside the map; a map 320 px wide allows scroll x from 0 to 192.
        if (scrollX > mapPixelW - 128) {
            scrollX = mapPixelW - 128;
        }
        if (scrollY > mapPixelH - 128) {
            scrollY = mapPixelH - 128;
        }
        // Tile ranges are inclusive; a 128 px view touches 9 columns of 16 px and 17 rows of 8 px,
        // matching the 144 by 136 back buffer.
        int tileStartX = scrollX >> 4;
        int tileStartY = scrollY >> 3;
        int tileEndX = scrollX + 128 >> 4;
        int tileEndY = scrollY + 128 >> 3;
        // Moving right redraws only the columns after mapCursorEndX, and moving left only those
        // before mapCursorX. Each spans the new visible rows. Only one side is drawn per frame.
        if (tileStartX != mapCursorX || tileEndX != mapCursorEndX) {
            if (tileEndX > mapCursorEndX) {
                drawTileRange(mapCursorEndX + 1, tileStartY, tileEndX, tileEndY);
            } else if (tileStartX < mapCursorX) {
                drawTileRange(tileStartX, tileStartY, mapCursorX - 1, tileEndY);
            }
            mapCursorX = tileStartX;
            mapCursorEndX = tileEndX;
        }
        if (tileStartY != mapCursorY || tileEndY != mapCursorEndY) {
            if (tileEndY > mapCursorEndY) {
                drawTileRange(tileStartX, mapCursorEndY + 1, tileEndX, tileEndY);
            } else if (tileStartY < mapCursorY) {
                drawTileRange(tileStartX, tileStartY, tileEndX, mapCursorY - 1);
            }
            mapCursorY = tileStartY;
            mapCursorEndY = tileEndY;
        }
        int width = backBuffer.getWidth();
        int height = backBuffer.getHeight();
        // The view's start and end are taken modulo the buffer size. The wrap flags are 1 when the
        // view does not cross the buffer edge. Scroll x 100 gives 100 and 228 % 144 = 84, so the
        // view crosses: buffer x 100 to 143 goes to screen 0 and buffer x 0 to 83 to screen 44.
        int offX = scrollX % width;
        int offY = scrollY % height;
        int endOffX = (scrollX + 128) % width;
        int endOffY = (scrollY + 128) % height;
        int wrapX = offX < endOffX ? 1 : 0;
        int wrapY = offY < endOffY ? 1 : 0;
        if (wrapX != 0 && wrapY != 0) {
            drawMapRegion(graphics, offX, offY, 128, 128, 0, 0);
        } else if (wrapY != 0) {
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
     * Redraws every tile of the current view into the back buffer and records the range, so the
     * next drawMapTiles only has to add new edges.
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
        mapCursorEndX = scrollX + 128 >> 4;
        mapCursorEndY = scrollY + 128 >> 3;
        drawTileRange(mapCursorX, mapCursorY, mapCursorEndX, mapCursorEndY);
    }

    /**
     * Copies one rectangle of the back buffer, mapX,mapY with size w,h, to screen position
     * destX,destY.
     */
    void drawMapRegion(Graphics graphics, int mapX, int mapY, int w, int h, int destX, int destY) {
        graphics.setClip(destX, destY, w, h);
        graphics.drawImage(backBuffer, destX - mapX, destY - mapY, Graphics.TOP | Graphics.LEFT);
    }

    void drawTileRange(int startX, int startY, int endX, int endY) {
        int cols = backBuffer.getWidth() / tileWidth;
        int rows = backBuffer.getHeight() / tileHeight;
        int srcCols = tileSheet.getWidth() / tileWidth;
        try {
            for (int ty = startY; ty <= endY; ty++) {
                for (int tx = startX; tx <= endX; tx++) {
                    // Map tiles are numbered from 1, so 0 selects no valid cell. Coordinates wrap
                    // modulo the map size and the buffer size, so map column 10 lands in buffer
                    // column 1 of 9.
                    int tile = mapTiles[ty % mapRows][tx % mapCols] - 1;
                    int destX = tx % cols << 4;
                    int destY = ty % rows << 3;
                    int srcX = tile % srcCols << 4;
                    int srcY = tile / srcCols << 3;
                    backGraphics.setClip(destX, destY, tileWidth, tileHeight);
                    backGraphics
                            .drawImage(tileSheet, destX - srcX, destY - srcY, Graphics.TOP | Graphics.LEFT);
                }
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
    }

    // draws the map objects that lie in the visible area
    void drawObjects(Graphics graphics) {
        for (int i = 0; i < objectCount; i++) {
            int objX = GameUtil.toScreenX(mapObjects[i][0] << 4);
            int objY = GameUtil.toScreenY(mapObjects[i][1] << 3);
            // Object tiles are numbered from 1, like map tiles.
            int kind = mapObjects[i][2] - 1;
            if (GameUtil.rectsOverlap(objX, objY, 16, 8, stats[2], stats[3], cellWidth,
                    cellHeight)) {
                drawTile(graphics, objX, objY, kind);
            }
        }
    }

    // status panel; the missing part of each bar is blacked out from the right
    void drawStatusBars(Graphics graphics, int x, int y) {
        graphics.drawImage(panelImage, x, y, Graphics.TOP | Graphics.LEFT);
        int barMax = 39;
        int barX = 58;
        // The black part grows from the right end of the bar at x 58; health 350 of 700 blacks out
        // 39 - 19 = 20 px. Both maxima must be nonzero.
        int hpWidth = barMax - stats[18] * barMax / stats[16];
        int hpX = x + barX - hpWidth;
        int hpY = y + 2;
        int mpWidth = barMax - stats[17] * barMax / stats[19];
        int mpX = x + barX - mpWidth;
        int mpY = y + 6;
        graphics.setColor(0);
        graphics.fillRect(hpX, hpY, hpWidth, 3);
        graphics.fillRect(mpX, mpY, mpWidth, 3);
        // Full energy makes the bar flash white every fourth tick.
        if (stats[17] == stats[19] && blinkTick % 4 == 0) {
            graphics.setColor(0xffffff);
            graphics.fillRect(x + 19, mpY, barMax, 3);
        }
    }

    // draw a label in a box with a dark red border
    void drawLabel(Graphics graphics, int x, int y, String text, int textColor,
            int bgColor) {
        // Width assumes 11 pixels per character. The text is centred horizontally at textX.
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
        graphics.drawString(text, textX, textY, Graphics.TOP | Graphics.HCENTER);
    }

    // draw a white rectangle with a red outline
    void drawPanel(Graphics graphics, int x, int y, int w, int h) {
        graphics.setColor(0xffffff);
        graphics.fillRect(x, y, w, h);
        graphics.setColor(0x990000);
        graphics.drawRect(x - 1, y - 1, w + 1, h + 1);
        graphics.setClip(0, 0, 128, 128);
    }

    // reads an image stored at the given offset of a resource, preceded by
    // its length as a big-endian int
    public Image loadImageAt(String path, long offset) {
        byte[] data;
        try {
            InputStream resourceAsStream = getClass().getResourceAsStream(
                    path);
            // skip and read may pass fewer bytes than asked, so skipBytes and readFully go on
            // until all are passed.
            DataInputStream in = new DataInputStream(resourceAsStream);
            in.skipBytes((int) offset);
            // A 4-byte big-endian length follows the skipped bytes, and that many image bytes come
            // next.
            int length = (resourceAsStream.read() & 0xff) << 24
                    | (resourceAsStream.read() & 0xff) << 16
                    | (resourceAsStream.read() & 0xff) << 8
                    | resourceAsStream.read() & 0xff;
            data = new byte[length];
            in.readFully(data, 0, data.length);
            resourceAsStream.close();
            System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        // createImage sits outside the try, so an undecodable image throws to the caller instead
        // of returning null.
        return Image.createImage(data, 0, data.length);
    }

}
