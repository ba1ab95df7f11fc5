import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends FullCanvas implements Runnable {
    int cellRow;
    int frameCounter;
    PlayerMover menu;
    MapManager audioPlayer;
    boolean running = true;
    /**
     * RGB value with 0x33 (51) in each of red, green and blue.
     */
    int fadeColor = 0x333333;
    Random random = new Random();
    int frame;
    /**
     * Static state is shared by every GameCanvas and outlives any one instance.
     */
    public static byte gameState;
    public static byte menuMode;
    public static int keyAction;
    public Image backBuffer;
    public Graphics backGraphics;
    public Font smallFont;
    public Font font;
    public static SpriteAnimation[] sprites;
    public static short[][] mapTiles2;
    public static short[][] tileTable;
    public static int[] tileFlags;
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
    public static int frameTick;
    public static int mapPixelH;
    /**
     * Each mask keeps one byte of a packed 32-bit colour int. For 0x12345678, (c & greenMask) >> 8
     * gives 0x56 and (c & redMask) >> 16 gives 0x34.
     */
    public static int alphaMask = 0xFF;
    public static int greenMask = 0xFF00;
    public static int redMask = 0xFF0000;
    public static int alphaFull = 0xFF000000;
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
    public int countA;
    public int countB;
    public int countC;
    public int countD;
    public int countE;
    public int dialogMode;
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
     * The first string of each page is its act heading and the rest are body lines. Pages differ
     * in length (6 to 8 strings), so loops must use each page's own length.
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
     * Static, so a change made through one canvas is seen by all.
     */
    public static int gridCols = 40;
    public static int gridRows = 20;
    public static byte[][] exitPoints;
    public int exitCount;
    public static int fadeLevel;
    public static int chapter;
    public static String mapPath;
    public String playerName;
    public Image[] images;
    public static byte[][] flagData;
    public byte[][] buttonPositions;
    /**
     * The same label appears at two indices, so entries are told apart by position, not by text.
     */
    public String[] locationNames = new String[] {
            "兵营",
            "商店", "民宅", "民宅",
            "家", "出口"
    };
    public static int mapIndex2;
    public byte[][] eventData;
    public String[] areaNames = new String[] { "黄帝部落", "冀州之野",
            "遁甲奇阵", "昆仑雪山", "流波山洞" };
    public byte[][][] battleTableA;
    public byte[][][] battleData;
    public boolean isPaused;
    public boolean canResume;
    public static int deathTimer;
    public static boolean cheatMode;
    public static boolean eventFound;
    public static boolean dataLoaded;
    public static boolean equipFound;
    public static int saveCount;
    public static int bonusTurns;
    public static String lastMessage;
    public int chapterStage;
    public static int counter;
    public static int bgMusicPos;
    public static byte[][] dirTable = new byte[][] {
            { 0, 1, 4, 5, 3 },
            { 1, 2, 5, 6, 7 },
            { 2, 6, 10, 11, 9 },
            { 2, 6, 12, 13, 14 }
    };
    public static byte[][] moveTable = new byte[][] {
            { 1, 2, 4 },
            { 2, 3, 5 },
            { 3, 4, 6 },
            { 4, 5, 7 }
    };
    public int[] hpBars;
    public int[] imageIdx;
    int holdCount;
    int dialogIndex;
    String dialogText;
    String[] dialogLines2;
    int cursorCol;
    byte nextScene;
    int fadeTimer;
    int pendingAction;
    boolean dirty = false;
    byte[][] encounterTable = { { 3, 4 }, { 3, 4 }, { 2, 27 }, { 3, 4 } };
    int mapIndex;
    int animFrame;
    int cursorMax = 5;
    int blinkTimer;
    int cursorLimit;
    int rowCount;
    boolean busyFlag;
    int cursor;
    int actionIndex;
    int subCursor;
    int selectedIndex;
    int cameraX;
    int cameraY;
    int listSize;
    int heroFacing;
    int heroAnimFrame;
    int[][] sellList;
    byte[][][] currentScript;
    String[] battleTexts;
    short[] hpRecovery;
    String[] currentNames;
    String[] currentDescriptions;
    int battleCount;
    int[][] currentList;
    int currentCount;
    int eventIndex;
    int eventTimer;
    int category;
    int pageIndex;
    int damageDealt;
    boolean confirmChoice = false;
    int itemIndex;
    int hoverIndex;
    boolean isShopOpen = false;
    boolean active = false;
    /**
     * Seven rows of eight. Each row reads the same from both ends, so mirroring the column index
     * (7 - col) returns the same value.
     */
    byte[][] tileCostTable = {
            { 0, 0, 4, 4, 4, 4, 0, 0 },
            { 0, 4, 6, 6, 6, 6, 4, 0 },
            { 4, 6, 7, 7, 7, 7, 6, 4 },
            { 6, 7, 7, 7, 7, 7, 7, 6 },
            { 7, 7, 1, 1, 1, 1, 7, 7 },
            { 7, 1, 1, 1, 1, 1, 1, 7 },
            { 1, 1, 1, 1, 1, 1, 1, 1 },
    };
    int skipCount = 0;
    long frameCount2;
    int animTick2;
    byte inputMode;
    boolean fading;
    boolean isTitleShown;
    Font currentFont;
    int listIndex;
    int frameCount;
    Image background;
    Image backgroundImage;
    Image mapImage;
    Image buttonSheet;
    Image iconImage;
    Image bgImage;
    int mapCursorX;
    int dropCounter;
    int stepSound;
    int itemSlot;
    int listCursor;
    int equipSlot;
    String[] aboutLines = { "关于", "", "星河-中国地区发行商",
            "www.publisher.example", "010-55550123",
            "supportcn@publisher.example" };
    /**
     * Each inner array is one page. The split string in the second page joins into a single line,
     * not two.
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
     * Each page is a heading, a separator line, then body lines. Pages differ in length.
     */
    String[][] menuTexts = new String[][] {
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
     * Indices here do not match labels. This list starts with an extra entry and swaps the last
     * two, so an index chosen in one menu must not be used on the other.
     */
    String[] mainMenu = {
            " 休息 ",
            "人物状态",
            "物品装备",
            "保存进度",
            "回主菜单",
            "返回村子",
    };
    /**
     * The first entry is the hero's name rather than a label. Most labels end in a space, so a
     * value appended straight after stays apart from the text.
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
     * Trailing spaces keep a label apart from a value appended after it.
     */
    String[] columnLabels = {
            "名称",
            "价格 ",
            "数量", "金:", "当前拥有 ",
            "X ",
    };
    String[] shopActions = {
            "买入",
            "卖出",
            "离开",
    };
    String[] dialogLines = {
            "你好啊，轩辕，今天想买点儿什么？",
            "再见！",
    };
    String[] endLines = {
            "啊...，被你发现了。",
            "......",
    };
    /**
     * Holds the same five labels, in the same order, as categoryNames. Edits to one belong in
     * both.
     */
    String[] categoryNames2 = {
            "物品",
            "武器",
            "头盔",
            "盔甲",
            "护腿",
    };
    String[] menuOptions = {
            " 新的游戏 ",
            " 读取进度 ",
            " 帮助关于 ",
            "  退出  ",
    };
    /**
     * Same entries as mainMenu, minus its first one and with the last two in the other order.
     */
    String[] labels = {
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

    GameCanvas() {
        // A failed load is only printed. background then stays null, and the rest of the
        // constructor still runs.
        try {
            // The offset literal is tied to the contents of /pic.bin, so the two must change
            // together.
            background = loadImageAt("/pic.bin", 2159L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        fading = true;
        isTitleShown = false;
        menu = new PlayerMover();
        audioPlayer = new MapManager();
        // gameState is static, so this reset is seen by every reader of GameCanvas.gameState.
        // menuMode and keyAction are not reset and keep whatever values they held before.
        gameState = 0;
    }

}
