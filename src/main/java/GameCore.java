/*
 * Holds the game's shared state in static fields and fills it from bundled resources and the
 * device record store. initialize loads fonts and images, reads the tables in AllData.bin in a
 * fixed order, then builds hard-coded position, animation and skill tables. initGameState indexes
 * those tables to set up a new player, so it must run after initialize. loadMapData reads the file
 * named by dataPath into the tile, block, monster, script and trigger arrays and then places the
 * player at startX and startY. saveGame and loadGame write and read one record in the same field
 * order, and loadGame calls loadMapData when the saved game is not in story mode.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Every field is static, so all GameCore instances share one state, and the instance methods only
 * read and assign these static fields.
 */
public class GameCore {
	public static int sceneTimer;
	public static int tileCount;
	public static int pendingEvent;
	public static Image mapBuffer;
	public static Graphics mapBufferGraphics;
	public static Font smallFont;
	public static Font defaultFont;
	public static Font largeFont;
	/**
	 * One Animation per record at the start of AllData.bin, built by initialize with pingPong
	 * cleared and frameCount taken from the record's short.
	 */
	public static Animation[] unitDefs;
	/**
	 * One row of six shorts per skill record, in file order.
	 */
	public static int[][] skillTable;
	/**
	 * Nine shorts per item, and itemNames and itemDescs use the same row index.
	 */
	public static int[][] itemTable;
	public static String[] itemNames;
	public static String[] itemDescs;
	public static int[] layerIds;
	public static Image mapImage;
	public static Image statusIcons;
	public static Image frameImage;
	public static Image npcImage;
	public static Image headImage;
	/**
	 * Tile bytes indexed [row][column], mapRows by mapCols, replaced on each loadMapData.
	 */
	public static byte[][] mapTiles;
	/**
	 * objectCount rows of exactly three bytes each, in the order the map file lists them.
	 */
	public static byte[][] mapObjects;
	/**
	 * Block values per tile, same shape as mapTiles. File bytes are in -128..127, so trigger tiles
	 * stamped with 300 plus a zone index can never collide with a value read from the file.
	 */
	public static int[][] mapBlocks;
	public static int objectCount;
	public static int mapCols;
	public static int mapRows;
	public static int tileWidth;
	public static int tileHeight;
	public static int mapPixelWidth;
	public static int mapPixelHeight;
	/**
	 * RGB constants: 255 is 0x0000FF, 65280 is 0x00FF00 and 16711680 is 0xFF0000.
	 */
	public static int colorBlue = 255;
	public static int colorGreen = 65280;
	public static int colorRed = 16711680;
	/**
	 * -16777216 is 0xFF000000, the alpha byte alone with all colour bits clear.
	 */
	public static int colorOpaque = -16777216;
	/**
	 * 39 slots allocated by initPlayerStats. Slots 0 and 1 start from startX and startY, and 2 and
	 * 3 are derived from them. Slots 27 to 30 hold row indices into weaponTable, armorTable,
	 * hatTable and bootsTable, and slots 16 to 21 and 35 to 38 are computed from those rows.
	 */
	public static int[] playerStats;
	public static int cellSize;
	public static int hitboxWidth;
	public static int lineHeight;
	public static int hitboxHeight;
	public static int stageCounter;
	public static int eventCounter;
	public static int menuIndex;
	/**
	 * monsterCount rows of 27 ints built by loadMapData. Slots 0 and 1 are pixel coordinates, slot
	 * 7 is the monsterTemplates row and slots 10 to 13 are difficulty-scaled template values. Slot
	 * 9 is the only slot that goes into a save.
	 */
	public static int[][] monsters;
	public static int monsterCount;
	public static int scriptLength;
	public static byte[] scriptData;
	/**
	 * 17 shorts per template. loadMapData copies or scales these values into monsters, choosing
	 * the row by the id stored in monsters[n][7].
	 */
	public static int[][] monsterTemplates;
	public static int killCount;
	/**
	 * Holds 1 + monsterCount slots and is reallocated on every loadMapData, which also puts
	 * stateCursor back to 0.
	 */
	public static int[] monsterState;
	public static int stateCursor;
	public static int stateCount;
	public static int defaultTileWidth = 16;
	public static int defaultTileHeight = 32;
	public static int trapCount;
	public static int[][] weaponTable;
	public static String[] weaponNames;
	public static String[] weaponDescs;
	public static int[][] armorTable;
	public static String[] armorNames;
	public static String[] armorDescs;
	public static int[][] hatTable;
	public static String[] hatNames;
	public static String[] hatDescs;
	public static int[][] bootsTable;
	public static String[] bootsNames;
	public static String[] bootsDescs;
	public static int[][] relicTable;
	public static String[] relicNames;
	public static String[] relicDescs;
	/**
	 * unitLevels, weaponOwned, armorOwned, hatOwned and bootsOwned are sized from the lengths of
	 * relicTable, weaponTable, armorTable, hatTable and bootsTable, and they are saved in that
	 * order.
	 */
	public static int[] unitLevels;
	public static int[] weaponOwned;
	public static int[] armorOwned;
	public static int[] hatOwned;
	public static int[] bootsOwned;
	/**
	 * These counts hold the table lengths, and the save and load loops run on them, so
	 * initGameState or loadGame must set them before any saveGame.
	 */
	public static int unitDefCount;
	public static int weaponCount;
	public static int armorCount;
	public static int hatCount;
	public static int bootsCount;
	public static int rewardCounter;
	public static int rewardIndex;
	/**
	 * Index 0 is empty. Every other entry is a run of segments, each starting with '#' and a digit
	 * and ending with '|', so splitting on '|' leaves one empty piece after the last segment.
	 */
	public static String[] dialogueScripts = { "",
			"#1\u4e5d\u5929\u7384\u5973\uff1a\u81ea\u4ece\u6211\u4eec\u6253\u8d25\u708e\u5e1d\u4e4b\u540e\uff0c\u8bb8\u591a\u8bf8\u4faf\u90fd\u60f3\u62e5\u6234\u4f60\u6765\u5f53\u5929\u5b50\uff0c\u53ef\u662f\u708e\u5e1d\u7684\u5b50\u5b59\u4e0d\u7518\u5fc3\u81e3\u670d\uff0c\u51e0\u6b21\u4e09\u756a\u6311\u8d77\u6218\u4e89\uff0c\u5c24\u4ee5\u86a9\u5c24\u4e3a\u751a\u3002|#0\u516c\u5b59\u8f69\u8f95\uff1a\u86a9\u5c24\u662f\u708e\u5e1d\u7684\u5b59\u5b50\u5417\uff1f|#1\u4e5d\u5929\u7384\u5973\uff1a\u5bf9\uff0c\u73b0\u5728\u86a9\u5c24\u5728\u5180\u5dde\u4e4b\u91ce\u6363\u4e71\uff0c\u5bb3\u5f97\u6211\u4eec\u65e0\u6cd5\u8015\u79cd\uff01|#0\u516c\u5b59\u8f69\u8f95\uff1a\u6211\u8fd9\u5c31\u53bb\u6d88\u706d\u4ed6\uff01|#1\u4e5d\u5929\u7384\u5973\uff1a\u5180\u5dde\u4e4b\u91ce\u5c31\u5728\u6211\u4eec\u90e8\u843d\u7684\u4e1c\u9762\uff0c\u4f60\u8981\u5c0f\u5fc3\uff0c\u6211\u4eec\u7684\u90e8\u65cf\u5c31\u9760\u4f60\u4e86\uff01|",
			"#2\u5e94\u9f99\uff1a\u6700\u8fd1\u9707\u96f7\u6c34\u6cfd\u91cc\u9762\u7684\u5f88\u591a\u6811\u7cbe\u7a81\u7136\u5f00\u59cb\u653b\u51fb\u6211\u4eec\u7684\u90e8\u65cf\u6210\u5458\uff0c\u770b\u6765\u662f\u90a3\u91cc\u7684\u5343\u5e74\u6811\u7cbe\u52a0\u5165\u4e86\u86a9\u5c24\u9635\u8425\uff01|#0\u516c\u5b59\u8f69\u8f95\uff1a\u5982\u679c\u771f\u662f\u8fd9\u6837\u5c31\u4e0d\u597d\u529e\u4e86\uff0c\u9707\u96f7\u6c34\u6cfd\u5728\u54ea\u91cc\uff1f|#2\u5e94\u9f99\uff1a\u5728\u5357\u65b9\u3002|#0\u516c\u5b59\u8f69\u8f95\uff1a\u597d\uff0c\u6211\u770b\u770b\u3002|#2\u5e94\u9f99\uff1a\u4f60\u8981\u5c0f\u5fc3\u554a\uff01|",
			"#3\u98ce\u540e\uff1a\u8f69\u8f95\uff01\u4e0d\u597d\u4e86\uff0c\u86a9\u5c24\u5728\u5357\u9762\u5e03\u4e0b\u4e86\u4e00\u5ea7\u9041\u7532\u5947\u9635\uff0c\u5e76\u4e14\u5411\u6211\u4eec\u4e0b\u4e86\u6218\u4e66\uff01|#0\u516c\u5b59\u8f69\u8f95\uff1a\u4ec0\u4e48\uff1f\u6211\u5230\u8981\u53bb\u770b\u770b\u8fd9\u9041\u7532\u5947\u9635\u6709\u4ec0\u4e48\u5389\u5bb3\u4e4b\u5904\uff01|#3\u98ce\u540e\uff1a\u4f60\u8981\u5f53\u5fc3\u86a9\u5c24\u7684\u8be1\u8ba1\uff0c\u4e0d\u8981\u4e0a\u5f53\u4e86\u3002|#0\u516c\u5b59\u8f69\u8f95\uff1a\u6ca1\u95ee\u9898\uff0c\u4f60\u653e\u5fc3\uff01|",
			"#1\u4e5d\u5929\u7384\u5973\uff1a\u7ecf\u8fc7\u4e86\u8fd9\u4e48\u591a\u573a\u7684\u6218\u6597\uff0c\u4f60\u7684\u5b9e\u529b\u5df2\u7ecf\u5927\u5e45\u7684\u63d0\u5347\u4e86\uff0c\u4e0d\u8fc7\u8981\u60f3\u51fb\u8d25\u86a9\u5c24\uff0c\u4f60\u73b0\u5728\u7684\u529f\u529b\u8fd8\u4e0d\u591f......|#0\u516c\u5b59\u8f69\u8f95\uff1a\u90a3\u6211\u5e94\u8be5\u600e\u4e48\u529e\uff1f|#1\u4e5d\u5929\u7384\u5973\uff1a\u542c\u8bf4\u5728\u9065\u8fdc\u7684\u897f\u5317\u8fb9\u7684\u6606\u4ed1\u96ea\u5c71\u4e0a\u751f\u957f\u7740\u5929\u5c71\u96ea\u83b2\uff0c\u5b83\u53ef\u4ee5\u5927\u5e45\u5ea6\u7684\u63d0\u9ad8\u4f60\u7684\u529f\u529b\uff0c\u4e0d\u8fc7\u8981\u60f3\u5f97\u5230\u5b83\uff0c\u5fc5\u987b\u51fb\u8d25\u5b88\u536b\u5927\u9e4f\u9e1f\u3002|#0\u516c\u5b59\u8f69\u8f95\uff1a\u4e3a\u4e86\u5f7b\u5e95\u51fb\u8d25\u86a9\u5c24\uff0c\u6211\u4e00\u5b9a\u8981\u53bb\u8bd5\u8bd5\uff01|#1\u4e5d\u5929\u7384\u5973\uff1a\u6211\u795d\u4f60\u6210\u529f\u3002|",
			"#1\u4e5d\u5929\u7384\u5973\uff1a\u8f69\u8f95\uff0c\u7ecf\u8fc7\u4f60\u7684\u52aa\u529b\uff0c\u86a9\u5c24\u90e8\u843d\u5df2\u7ecf\u9000\u5b88\u5230\u6d41\u6ce2\u5c71\u6d1e\u91cc\u4e86\uff0c\u770b\u6765\u6700\u7ec8\u51b3\u6218\u7684\u65f6\u523b\u5230\u4e86\u3002|#2\u5e94\u9f99\uff1a\u5f7b\u5e95\u6d88\u706d\u4ed6\u5427\uff0c\u8f69\u8f95\uff0c\u534e\u590f\u7684\u547d\u8fd0\u5c31\u638c\u63e1\u5728\u4f60\u7684\u624b\u4e2d\uff01|#0\u516c\u5b59\u8f69\u8f95\uff1a\u597d\uff0c\u6211\u8fd9\u5c31\u51fa\u53d1\uff01|#3\u98ce\u540e\uff1a\u7b49\u7b49\uff0c\u8f69\u8f95\uff0c\u5343\u4e07\u4e0d\u8981\u8f7b\u654c\uff0c\u5f80\u5f80\u662f\u6ca1\u6709\u9000\u8def\u7684\u4eba\u53cd\u51fb\u8d8a\u5389\u5bb3\uff01|#0\u516c\u5b59\u8f69\u8f95\uff1a\u8c22\u8c22\u4f60\u7684\u63d0\u9192\uff0c\u6211\u4f1a\u505a\u597d\u4e07\u5168\u7684\u51c6\u5907\u7684\u3002|",
			"#1\u4e5d\u5929\u7384\u5973\uff1a\u86a9\u5c24\u88ab\u6d88\u706d\u4e86\uff01|#2\u5e94\u9f99\uff1a\u597d\u6837\u7684\uff0c\u8f69\u8f95\uff01|#3\u98ce\u540e\uff1a\u4ee5\u540e\u6211\u4eec\u5c31\u4e0d\u7528\u62c5\u5fc3\u4e86\uff01|#1\u4e5d\u5929\u7384\u5973\uff1a\u4ee5\u540e\u4f60\u5c31\u662f\u6211\u4eec\u90e8\u65cf\u7684\u9996\u9886\u4e86\uff0c\u8f69\u8f95\u9ec4\u5e1d\uff01|#0\u516c\u5b59\u8f69\u8f95\uff1a\u8fd9\u90fd\u662f\u9760\u5927\u5bb6\u7684\u52aa\u529b\u624d\u6709\u4eca\u5929\uff0c\u6211\u4f1a\u5927\u5bb6\u7ee7\u7eed\u52aa\u529b\uff0c\u8ba9\u6211\u4eec\u7684\u90e8\u65cf\u6210\u4e3a\u6700\u5f3a\u5927\u7684\u90e8\u65cf\uff01|#3\u98ce\u540e\uff1a\u4e07\u5c81\uff01\u8f69\u8f95\u9ec4\u5e1d\uff01|#2\u5e94\u9f99\uff1a\u8f69\u8f95\u9ec4\u5e1d\uff01\u4e07\u5c81\uff01|" };
	/**
	 * Five rows of 6, 6, 9, 8 and 12 strings. The rows are ragged, so code that walks a row must
	 * use that row's own length.
	 */
	public static String[][] storyPages = { { "\u7b2c\u4e00\u5e55 \u5b8c",
			"\u86a9\u5c24\u88ab\u8d76\u8dd1\u4e86\uff0c\u8f69\u8f95",
			"\u90e8\u843d\u6062\u590d\u4e86\u5728\u5180\u5dde\u4e4b\u91ce\u7684",
			"\u8015\u79cd\uff0c\u6709\u4e86\u5145\u8db3\u7684\u7cae\u98df\u540e\uff0c",
			"\u90e8\u843d\u4e5f\u4e00\u5929\u4e00\u5929\u7684\u5f3a\u5927\u4e86\u8d77\u6765\uff0c",
			"\u7136\u800c\u86a9\u5c24\u51b3\u4e0d\u4f1a\u5c31\u6b64\u7f62\u624b\u7684......" },
			{ "\u7b2c\u4e8c\u5e55 \u5b8c", "\u5728\u6d88\u706d\u4e86\u5343\u5e74\u6811\u7cbe\u540e\uff0c",
			"\u524a\u5f31\u4e86\u86a9\u5c24\u90e8\u843d\u7684\u5b9e\u529b\uff0c",
			"\u86a9\u5c24\u56e0\u6b64\u5927\u4e3a\u607c\u6012\uff0c",
			"\u4ed6\u5728\u4e2d\u539f\u96c6\u5408\u4e86\u5f88\u591a\u4eba\u9a6c",
			"\u8981\u548c\u8f69\u8f95\u5927\u6218\u4e00\u573a\u3002" },
			{ "\u7b2c\u4e09\u5e55 \u5b8c", "\u9041\u7532\u5947\u9635\u88ab\u7834\uff0c\u4f46\u662f",
			"\u86a9\u5c24\u5374\u9003\u8d70\u4e86\u3002", "\u7ecf\u8fc7\u4e00\u573a\u6076\u6218\u540e\uff0c",
			"\u53cc\u65b9\u7684\u5b9e\u529b\u90fd\u906d\u53d7\u4e86", "\u5f88\u5927\u7684\u635f\u5931\uff0c",
			"\u5728\u7ecf\u8fc7\u4e00\u6bb5\u65f6\u95f4\u7684", "\u4f11\u517b\u751f\u606f\u540e\uff0c",
			"\u4e3a\u6700\u540e\u7684\u51b3\u6218\u505a\u597d\u51c6\u5907\u3002" },
			{ "\u7b2c\u56db\u5e55 \u5b8c", "\u5929\u5c71\u96ea\u83b2\u5927\u5927\u63d0\u9ad8\u4e86",
			"\u8f69\u8f95\u7684\u529f\u529b\uff0c", "\u540c\u65f6\u5728\u7ecf\u8fc7\u4e00\u6bb5\u65f6\u95f4",
			"\u7684\u4f11\u517b\u751f\u606f\u540e",
			"\u53cc\u65b9\u7684\u6218\u6597\u529b\u5f97\u5230\u4e86\u6062\u590d\uff0c",
			"\u6700\u7ec8\u51b3\u6218\u7684\u65f6\u523b", "\u5c31\u8981\u6765\u4e34\u4e86\uff01" },
			{ "\u7b2c\u4e94\u5e55 \u5b8c", "\u86a9\u5c24\u88ab\u6d88\u706d\u4e86\uff0c\u8f69\u8f95\u90e8\u843d",
			"\u5f97\u5230\u4e86\u6700\u540e\u7684\u80dc\u5229\uff0c",
			"\u867d\u7136\u5728\u7ecf\u8fc7\u591a\u5e74\u5f81\u6218",
			"\u540e\u7684\u534e\u590f\u5927\u5730\u5df2\u7ecf", "\u53d8\u5f97\u6ee1\u76ee\u75ae\u75cd\uff0c",
			"\u4f46\u662f\u9ece\u660e\u7684\u66d9\u5149\u5df2\u7ecf",
			"\u964d\u4e34\u4e86\u7740\u8fd9\u7247\u53e4\u8001\u7684\u5927\u5730\uff0c",
			"\u5728\u8fd9\u7247\u5927\u5730\u4e0a\u7684\u4eba\u4eec\u90fd\u76f8\u4fe1\uff0c",
			"\u5728\u82f1\u52c7\u3001\u4ec1\u539a\u7684\u90e8\u65cf\u9996\u9886",
			"--\u516c\u5b59\u8f69\u8f95--\u7684\u5e26\u9886\u4e0b\uff0c",
			"\u534e\u590f\u6587\u660e\u5c06\u8d70\u5411\u8f89\u714c\uff01" } };
	/**
	 * Spawn point in map pixels, used by the next initGameState, loadGame or loadMapData. Outside
	 * story mode, loadGame overwrites both values from the save.
	 */
	public static int startX = 40;
	public static int startY = 20;
	/**
	 * triggerCount rows of seven bytes. Bytes 0 to 3 are the left column, top row, width and
	 * height in tiles, and loadMapData uses them to stamp mapBlocks.
	 */
	public static byte[][] triggerZones;
	public static int triggerCount;
	public static int mapFlag;
	public static int difficulty;
	public static String dataPath;
	public static String mapImagePath;
	public static Image[] sprites;
	/**
	 * initAnimTable fills rows 1 to 7 only, so row 0 and any row past 7 stay all zero.
	 */
	public static int[][] animTable;
	/**
	 * Six fixed x,y pairs set by initCampPositions.
	 */
	public static int[][] exitPositions;
	public static String[] locationNames = { "\u5175\u8425", "\u5546\u5e97", "\u6c11\u5b85", "\u6c11\u5b85", "\u51fa\u53e3", "\u5bb6" };
	public static int chapter;
	/**
	 * Six fixed x,y pairs set by initStartPositions.
	 */
	public static int[][] npcPositions;
	public static String[] regionNames = { "\u9ec4\u5e1d\u90e8\u843d", "\u5180\u5dde\u4e4b\u91ce", "\u9707\u96f7\u6c34\u6cfd", "\u9041\u7532\u5947\u9635", "\u6606\u4ed1\u96ea\u5c71",
			"\u6d41\u6ce2\u5c71\u6d1e" };
	/**
	 * Six groups of five rows each, filled only by initSkillTables.
	 */
	public static int[][][] skillLevels;
	public static int[][][] skillRequirements;
	public static boolean needsRedraw;
	public static boolean isStoryMode;
	public static int sceneState;
	public static boolean paused;
	public static boolean isBattle;
	public static boolean isMenuOpen;
	public static boolean isTalking;
	public static int battleTurn;
	public static int messageIndex;
	public static String currentText;
	public static int shakeOffset;
	public static int frameTimer2;
	public static int scoreCounter;
	/**
	 * Five rows of five ints each.
	 */
	public static int[][] chapterMonsterIds = { { 0, 1, 4, 5, 3 }, { 1, 2, 5, 6, 7 }, { 1, 2, 5, 6, 8 }, { 2, 6, 10, 11, 9 },
			{ 2, 6, 12, 13, 14 } };
	/**
	 * Five rows of three ints each.
	 */
	public static int[][] chapterLevels = { { 1, 2, 3 }, { 2, 3, 4 }, { 3, 4, 6 }, { 4, 5, 8 }, { 5, 6, 10 } };

	/**
	 * Does nothing, because all state is static and is set up by initialize.
	 */
	GameCore() {
	}

	/**
	 * Must run before initGameState, loadGame or loadMapData, since those index the tables built
	 * here. Each section of AllData.bin is a signed big-endian short count followed by that many
	 * records, and the section order here must match the file exactly.
	 */
	void initialize() {
		GameCore.paused = false;
		GameCore.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		GameCore.defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		GameCore.largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		// Images load first inside their own try, so a missing image is printed and does not stop
		// the data load below.
		this.loadImages();
		try {
			// If the resource is missing, getResourceAsStream gives null and the first read
			// throws. The catch below prints it, and every table stays null.
			final DataInputStream dataStream = new DataInputStream(this.getClass().getResourceAsStream("AllData.bin"));
			// A negative count makes the array allocation throw NegativeArraySizeException, which
			// ends the load at this section.
			final short count = dataStream.readShort();
			GameCore.unitDefs = new Animation[count];
			for (int i = 0; i < count; ++i) {
				final String indices = dataStream.readUTF();
				final short frameCount = dataStream.readShort();
				GameCore.unitDefs[i] = new Animation();
				// The record's UTF string is passed to GameUtil.parseIntFields with ',' as the
				// separator.
				GameCore.unitDefs[i].frameIndices = GameUtil.parseIntFields(indices, ',');
				GameCore.unitDefs[i].frameCount = frameCount;
				GameCore.unitDefs[i].pingPong = false;
			}
			// Skill records are six shorts each, with no strings.
			final short skillCount = dataStream.readShort();
			GameCore.skillTable = new int[skillCount][6];
			for (int j = 0; j < skillCount; ++j) {
				for (int k = 0; k < 6; ++k) {
					GameCore.skillTable[j][k] = dataStream.readShort();
				}
			}
			// Item records are nine shorts followed by a name and a description.
			final short itemCount = dataStream.readShort();
			GameCore.itemTable = new int[itemCount][9];
			GameCore.itemNames = new String[itemCount];
			GameCore.itemDescs = new String[itemCount];
			for (int l = 0; l < itemCount; ++l) {
				for (int m = 0; m < 9; ++m) {
					GameCore.itemTable[l][m] = dataStream.readShort();
				}
				// readUTF reads a two-byte length followed by that many modified UTF-8 bytes.
				GameCore.itemNames[l] = dataStream.readUTF();
				GameCore.itemDescs[l] = dataStream.readUTF();
			}
			// Template records are 17 shorts each. This count also sizes animTable further down.
			final short monsterCount = dataStream.readShort();
			GameCore.monsterTemplates = new int[monsterCount][17];
			for (int n = 0; n < monsterCount; ++n) {
				for (int n2 = 0; n2 < 17; ++n2) {
					GameCore.monsterTemplates[n][n2] = dataStream.readShort();
				}
			}
			// Relic, weapon, armor, hat and boots records share one shape: five shorts, then a
			// name, then a description.
			final short relicCount = dataStream.readShort();
			GameCore.relicTable = new int[relicCount][5];
			GameCore.relicNames = new String[relicCount];
			GameCore.relicDescs = new String[relicCount];
			for (int n3 = 0; n3 < relicCount; ++n3) {
				for (int n4 = 0; n4 < 5; ++n4) {
					GameCore.relicTable[n3][n4] = dataStream.readShort();
				}
				GameCore.relicNames[n3] = dataStream.readUTF();
				GameCore.relicDescs[n3] = dataStream.readUTF();
			}
			final short weaponCount = dataStream.readShort();
			GameCore.weaponTable = new int[weaponCount][5];
			GameCore.weaponNames = new String[weaponCount];
			GameCore.weaponDescs = new String[weaponCount];
			for (int n5 = 0; n5 < weaponCount; ++n5) {
				for (int n6 = 0; n6 < 5; ++n6) {
					GameCore.weaponTable[n5][n6] = dataStream.readShort();
				}
				GameCore.weaponNames[n5] = dataStream.readUTF();
				GameCore.weaponDescs[n5] = dataStream.readUTF();
			}
			final short armorCount = dataStream.readShort();
			GameCore.armorTable = new int[armorCount][5];
			GameCore.armorNames = new String[armorCount];
			GameCore.armorDescs = new String[armorCount];
			for (int n7 = 0; n7 < armorCount; ++n7) {
				for (int n8 = 0; n8 < 5; ++n8) {
					GameCore.armorTable[n7][n8] = dataStream.readShort();
				}
				GameCore.armorNames[n7] = dataStream.readUTF();
				GameCore.armorDescs[n7] = dataStream.readUTF();
			}
			final short hatCount = dataStream.readShort();
			GameCore.hatTable = new int[hatCount][5];
			GameCore.hatNames = new String[hatCount];
			GameCore.hatDescs = new String[hatCount];
			for (int n9 = 0; n9 < hatCount; ++n9) {
				for (int n10 = 0; n10 < 5; ++n10) {
					GameCore.hatTable[n9][n10] = dataStream.readShort();
				}
				GameCore.hatNames[n9] = dataStream.readUTF();
				GameCore.hatDescs[n9] = dataStream.readUTF();
			}
			final short bootsCount = dataStream.readShort();
			GameCore.bootsTable = new int[bootsCount][5];
			GameCore.bootsNames = new String[bootsCount];
			GameCore.bootsDescs = new String[bootsCount];
			for (int n11 = 0; n11 < bootsCount; ++n11) {
				for (int n12 = 0; n12 < 5; ++n12) {
					GameCore.bootsTable[n11][n12] = dataStream.readShort();
				}
				GameCore.bootsNames[n11] = dataStream.readUTF();
				GameCore.bootsDescs[n11] = dataStream.readUTF();
			}
			// These helpers only assign fixed values, except initAnimTable. It writes rows 1 to 7,
			// so it needs at least 8 templates or it throws.
			this.initPlayerStats();
			this.initCampPositions();
			this.initStartPositions();
			this.initAnimTable(monsterCount);
			this.initSkillTables();
			dataStream.close();
		}
		catch (Exception ex) {
			// A failed read is only printed. Tables read before the failure keep their new values,
			// later tables stay null, and the helper calls above are skipped.
			ex.printStackTrace();
		}
	}

	/**
	 * 39 zeroed slots that initGameState or loadGame fills in.
	 */
	void initPlayerStats() {
		GameCore.playerStats = new int[39];
	}

	/**
	 * Six x,y pairs, at row indices 0 to 5.
	 */
	void initStartPositions() {
		(GameCore.npcPositions = new int[6][2])[0][0] = 75;
		GameCore.npcPositions[0][1] = 40;
		GameCore.npcPositions[1][0] = 120;
		GameCore.npcPositions[1][1] = 50;
		GameCore.npcPositions[2][0] = 45;
		GameCore.npcPositions[2][1] = 105;
		GameCore.npcPositions[3][0] = 80;
		GameCore.npcPositions[3][1] = 90;
		GameCore.npcPositions[4][0] = 30;
		GameCore.npcPositions[4][1] = 30;
		GameCore.npcPositions[5][0] = 135;
		GameCore.npcPositions[5][1] = 20;
	}

	/**
	 * Same layout as initStartPositions: six x,y pairs.
	 */
	void initCampPositions() {
		(GameCore.exitPositions = new int[6][2])[0][0] = 85;
		GameCore.exitPositions[0][1] = 140;
		GameCore.exitPositions[1][0] = 135;
		GameCore.exitPositions[1][1] = 160;
		GameCore.exitPositions[2][0] = 30;
		GameCore.exitPositions[2][1] = 95;
		GameCore.exitPositions[3][0] = 135;
		GameCore.exitPositions[3][1] = 100;
		GameCore.exitPositions[4][0] = 20;
		GameCore.exitPositions[4][1] = 180;
		GameCore.exitPositions[5][0] = 85;
		GameCore.exitPositions[5][1] = 70;
	}

	/**
	 * n is the template count from AllData.bin, so animTable has one 16-slot row per template.
	 * Slots 8 to 11 stay zero in every row.
	 */
	void initAnimTable(final int n) {
		GameCore.animTable = new int[n][16];
		// Rows 1, 2, 3, 5, 6 and 7 repeat slots 0 to 3 in slots 4 to 7 and put one value in all of
		// slots 12 to 15. Row 4 instead has eight distinct values, 42 to 49, in slots 0 to 7.
		GameCore.animTable[1][0] = 4;
		GameCore.animTable[1][1] = 7;
		GameCore.animTable[1][2] = 5;
		GameCore.animTable[1][3] = 6;
		GameCore.animTable[1][4] = 4;
		GameCore.animTable[1][5] = 7;
		GameCore.animTable[1][6] = 5;
		GameCore.animTable[1][7] = 6;
		GameCore.animTable[1][12] = 34;
		GameCore.animTable[1][13] = 34;
		GameCore.animTable[1][14] = 34;
		GameCore.animTable[1][15] = 34;
		GameCore.animTable[2][0] = 51;
		GameCore.animTable[2][1] = 52;
		GameCore.animTable[2][2] = 53;
		GameCore.animTable[2][3] = 54;
		GameCore.animTable[2][4] = 51;
		GameCore.animTable[2][5] = 52;
		GameCore.animTable[2][6] = 53;
		GameCore.animTable[2][7] = 54;
		GameCore.animTable[2][12] = 67;
		GameCore.animTable[2][13] = 67;
		GameCore.animTable[2][14] = 67;
		GameCore.animTable[2][15] = 67;
		GameCore.animTable[3][0] = 55;
		GameCore.animTable[3][1] = 56;
		GameCore.animTable[3][2] = 57;
		GameCore.animTable[3][3] = 58;
		GameCore.animTable[3][4] = 55;
		GameCore.animTable[3][5] = 56;
		GameCore.animTable[3][6] = 57;
		GameCore.animTable[3][7] = 58;
		GameCore.animTable[3][12] = 68;
		GameCore.animTable[3][13] = 68;
		GameCore.animTable[3][14] = 68;
		GameCore.animTable[3][15] = 68;
		GameCore.animTable[4][0] = 42;
		GameCore.animTable[4][1] = 43;
		GameCore.animTable[4][2] = 44;
		GameCore.animTable[4][3] = 45;
		GameCore.animTable[4][4] = 46;
		GameCore.animTable[4][5] = 47;
		GameCore.animTable[4][6] = 48;
		GameCore.animTable[4][7] = 49;
		GameCore.animTable[4][12] = 50;
		GameCore.animTable[4][13] = 50;
		GameCore.animTable[4][14] = 50;
		GameCore.animTable[4][15] = 50;
		GameCore.animTable[5][0] = 30;
		GameCore.animTable[5][1] = 31;
		GameCore.animTable[5][2] = 32;
		GameCore.animTable[5][3] = 33;
		GameCore.animTable[5][4] = 30;
		GameCore.animTable[5][5] = 31;
		GameCore.animTable[5][6] = 32;
		GameCore.animTable[5][7] = 33;
		GameCore.animTable[5][12] = 37;
		GameCore.animTable[5][13] = 37;
		GameCore.animTable[5][14] = 37;
		GameCore.animTable[5][15] = 37;
		GameCore.animTable[6][0] = 59;
		GameCore.animTable[6][1] = 60;
		GameCore.animTable[6][2] = 61;
		GameCore.animTable[6][3] = 62;
		GameCore.animTable[6][4] = 59;
		GameCore.animTable[6][5] = 60;
		GameCore.animTable[6][6] = 61;
		GameCore.animTable[6][7] = 62;
		GameCore.animTable[6][12] = 69;
		GameCore.animTable[6][13] = 69;
		GameCore.animTable[6][14] = 69;
		GameCore.animTable[6][15] = 69;
		GameCore.animTable[7][0] = 63;
		GameCore.animTable[7][1] = 64;
		GameCore.animTable[7][2] = 65;
		GameCore.animTable[7][3] = 66;
		GameCore.animTable[7][4] = 63;
		GameCore.animTable[7][5] = 64;
		GameCore.animTable[7][6] = 65;
		GameCore.animTable[7][7] = 66;
		GameCore.animTable[7][12] = 70;
		GameCore.animTable[7][13] = 70;
		GameCore.animTable[7][14] = 70;
		GameCore.animTable[7][15] = 70;
	}

	void initSkillTables() {
		// Each innermost row has seven slots, so the count in slot 0 can be at most 6.
		GameCore.skillLevels = new int[6][5][7];
		GameCore.skillRequirements = new int[6][5][7];
		// entry 0 of each row holds how many values follow it
		GameCore.skillLevels[0][0][0] = 2;
		GameCore.skillLevels[0][0][1] = 0;
		GameCore.skillLevels[0][0][2] = 4;
		// In every group, rows 1 to 4 of each table hold identical values, and only row 0 differs.
		GameCore.skillLevels[0][1][0] = 2;
		GameCore.skillLevels[0][1][1] = 1;
		GameCore.skillLevels[0][1][2] = 2;
		GameCore.skillLevels[0][2][0] = 2;
		GameCore.skillLevels[0][2][1] = 1;
		GameCore.skillLevels[0][2][2] = 2;
		GameCore.skillLevels[0][3][0] = 2;
		GameCore.skillLevels[0][3][1] = 1;
		GameCore.skillLevels[0][3][2] = 2;
		GameCore.skillLevels[0][4][0] = 2;
		GameCore.skillLevels[0][4][1] = 1;
		GameCore.skillLevels[0][4][2] = 2;
		// Example of the count rule: group 0, row 0 has count 3 followed by 1, 5 and 8, and slots
		// 4 to 6 stay zero.
		GameCore.skillRequirements[0][0][0] = 3;
		GameCore.skillRequirements[0][0][1] = 1;
		GameCore.skillRequirements[0][0][2] = 5;
		GameCore.skillRequirements[0][0][3] = 8;
		GameCore.skillRequirements[0][1][0] = 1;
		GameCore.skillRequirements[0][1][1] = 3;
		GameCore.skillRequirements[0][2][0] = 1;
		GameCore.skillRequirements[0][2][1] = 3;
		GameCore.skillRequirements[0][3][0] = 1;
		GameCore.skillRequirements[0][3][1] = 3;
		GameCore.skillRequirements[0][4][0] = 1;
		GameCore.skillRequirements[0][4][1] = 3;
		GameCore.skillLevels[1][0][0] = 3;
		GameCore.skillLevels[1][0][1] = 0;
		GameCore.skillLevels[1][0][2] = 1;
		GameCore.skillLevels[1][0][3] = 4;
		GameCore.skillLevels[1][1][0] = 2;
		GameCore.skillLevels[1][1][1] = 1;
		GameCore.skillLevels[1][1][2] = 2;
		GameCore.skillLevels[1][2][0] = 2;
		GameCore.skillLevels[1][2][1] = 1;
		GameCore.skillLevels[1][2][2] = 2;
		GameCore.skillLevels[1][3][0] = 2;
		GameCore.skillLevels[1][3][1] = 1;
		GameCore.skillLevels[1][3][2] = 2;
		GameCore.skillLevels[1][4][0] = 2;
		GameCore.skillLevels[1][4][1] = 1;
		GameCore.skillLevels[1][4][2] = 2;
		GameCore.skillRequirements[1][0][0] = 3;
		GameCore.skillRequirements[1][0][1] = 2;
		GameCore.skillRequirements[1][0][2] = 6;
		GameCore.skillRequirements[1][0][3] = 8;
		GameCore.skillRequirements[1][1][0] = 1;
		GameCore.skillRequirements[1][1][1] = 4;
		GameCore.skillRequirements[1][2][0] = 1;
		GameCore.skillRequirements[1][2][1] = 4;
		GameCore.skillRequirements[1][3][0] = 1;
		GameCore.skillRequirements[1][3][1] = 4;
		GameCore.skillRequirements[1][4][0] = 1;
		GameCore.skillRequirements[1][4][1] = 4;
		GameCore.skillLevels[2][0][0] = 4;
		GameCore.skillLevels[2][0][1] = 0;
		GameCore.skillLevels[2][0][2] = 1;
		GameCore.skillLevels[2][0][3] = 4;
		GameCore.skillLevels[2][0][4] = 5;
		GameCore.skillLevels[2][1][0] = 3;
		GameCore.skillLevels[2][1][1] = 3;
		GameCore.skillLevels[2][1][2] = 4;
		GameCore.skillLevels[2][1][3] = 5;
		GameCore.skillLevels[2][2][0] = 3;
		GameCore.skillLevels[2][2][1] = 3;
		GameCore.skillLevels[2][2][2] = 4;
		GameCore.skillLevels[2][2][3] = 5;
		GameCore.skillLevels[2][3][0] = 3;
		GameCore.skillLevels[2][3][1] = 3;
		GameCore.skillLevels[2][3][2] = 4;
		GameCore.skillLevels[2][3][3] = 5;
		GameCore.skillLevels[2][4][0] = 3;
		GameCore.skillLevels[2][4][1] = 3;
		GameCore.skillLevels[2][4][2] = 4;
		GameCore.skillLevels[2][4][3] = 5;
		GameCore.skillRequirements[2][0][0] = 3;
		GameCore.skillRequirements[2][0][1] = 3;
		GameCore.skillRequirements[2][0][2] = 7;
		GameCore.skillRequirements[2][0][3] = 8;
		GameCore.skillRequirements[2][1][0] = 1;
		GameCore.skillRequirements[2][1][1] = 6;
		GameCore.skillRequirements[2][2][0] = 1;
		GameCore.skillRequirements[2][2][1] = 6;
		GameCore.skillRequirements[2][3][0] = 1;
		GameCore.skillRequirements[2][3][1] = 6;
		GameCore.skillRequirements[2][4][0] = 1;
		GameCore.skillRequirements[2][4][1] = 6;
		GameCore.skillLevels[3][0][0] = 5;
		GameCore.skillLevels[3][0][1] = 0;
		GameCore.skillLevels[3][0][2] = 1;
		GameCore.skillLevels[3][0][3] = 2;
		GameCore.skillLevels[3][0][4] = 4;
		GameCore.skillLevels[3][0][5] = 5;
		GameCore.skillLevels[3][1][0] = 3;
		GameCore.skillLevels[3][1][1] = 5;
		GameCore.skillLevels[3][1][2] = 6;
		GameCore.skillLevels[3][1][3] = 7;
		GameCore.skillLevels[3][2][0] = 3;
		GameCore.skillLevels[3][2][1] = 5;
		GameCore.skillLevels[3][2][2] = 6;
		GameCore.skillLevels[3][2][3] = 7;
		GameCore.skillLevels[3][3][0] = 3;
		GameCore.skillLevels[3][3][1] = 5;
		GameCore.skillLevels[3][3][2] = 6;
		GameCore.skillLevels[3][3][3] = 7;
		GameCore.skillLevels[3][4][0] = 3;
		GameCore.skillLevels[3][4][1] = 5;
		GameCore.skillLevels[3][4][2] = 6;
		GameCore.skillLevels[3][4][3] = 7;
		// Group 3, row 0 uses the whole row: count 6 followed by 3, 7, 8, 9, 10 and 11.
		GameCore.skillRequirements[3][0][0] = 6;
		GameCore.skillRequirements[3][0][1] = 3;
		GameCore.skillRequirements[3][0][2] = 7;
		GameCore.skillRequirements[3][0][3] = 8;
		GameCore.skillRequirements[3][0][4] = 9;
		GameCore.skillRequirements[3][0][5] = 10;
		GameCore.skillRequirements[3][0][6] = 11;
		GameCore.skillRequirements[3][1][0] = 1;
		GameCore.skillRequirements[3][1][1] = 8;
		GameCore.skillRequirements[3][2][0] = 1;
		GameCore.skillRequirements[3][2][1] = 8;
		GameCore.skillRequirements[3][3][0] = 1;
		GameCore.skillRequirements[3][3][1] = 8;
		GameCore.skillRequirements[3][4][0] = 1;
		GameCore.skillRequirements[3][4][1] = 8;
		GameCore.skillLevels[4][0][0] = 6;
		GameCore.skillLevels[4][0][1] = 0;
		GameCore.skillLevels[4][0][2] = 1;
		GameCore.skillLevels[4][0][3] = 2;
		GameCore.skillLevels[4][0][4] = 4;
		GameCore.skillLevels[4][0][5] = 5;
		GameCore.skillLevels[4][0][6] = 6;
		GameCore.skillLevels[4][1][0] = 3;
		GameCore.skillLevels[4][1][1] = 7;
		GameCore.skillLevels[4][1][2] = 8;
		GameCore.skillLevels[4][1][3] = 9;
		GameCore.skillLevels[4][2][0] = 3;
		GameCore.skillLevels[4][2][1] = 7;
		GameCore.skillLevels[4][2][2] = 8;
		GameCore.skillLevels[4][2][3] = 9;
		GameCore.skillLevels[4][3][0] = 3;
		GameCore.skillLevels[4][3][1] = 7;
		GameCore.skillLevels[4][3][2] = 8;
		GameCore.skillLevels[4][3][3] = 9;
		GameCore.skillLevels[4][4][0] = 3;
		GameCore.skillLevels[4][4][1] = 7;
		GameCore.skillLevels[4][4][2] = 8;
		GameCore.skillLevels[4][4][3] = 9;
		GameCore.skillRequirements[4][0][0] = 6;
		GameCore.skillRequirements[4][0][1] = 3;
		GameCore.skillRequirements[4][0][2] = 7;
		GameCore.skillRequirements[4][0][3] = 8;
		GameCore.skillRequirements[4][0][4] = 9;
		GameCore.skillRequirements[4][0][5] = 12;
		GameCore.skillRequirements[4][0][6] = 13;
		GameCore.skillRequirements[4][1][0] = 1;
		GameCore.skillRequirements[4][1][1] = 10;
		GameCore.skillRequirements[4][2][0] = 1;
		GameCore.skillRequirements[4][2][1] = 10;
		GameCore.skillRequirements[4][3][0] = 1;
		GameCore.skillRequirements[4][3][1] = 10;
		GameCore.skillRequirements[4][4][0] = 1;
		GameCore.skillRequirements[4][4][1] = 10;
		// Group 5 is the only group whose row-0 level values begin at 1 instead of 0.
		GameCore.skillLevels[5][0][0] = 6;
		GameCore.skillLevels[5][0][1] = 1;
		GameCore.skillLevels[5][0][2] = 2;
		GameCore.skillLevels[5][0][3] = 3;
		GameCore.skillLevels[5][0][4] = 5;
		GameCore.skillLevels[5][0][5] = 6;
		GameCore.skillLevels[5][0][6] = 7;
		GameCore.skillLevels[5][1][0] = 3;
		GameCore.skillLevels[5][1][1] = 8;
		GameCore.skillLevels[5][1][2] = 9;
		GameCore.skillLevels[5][1][3] = 10;
		GameCore.skillLevels[5][2][0] = 3;
		GameCore.skillLevels[5][2][1] = 8;
		GameCore.skillLevels[5][2][2] = 9;
		GameCore.skillLevels[5][2][3] = 10;
		GameCore.skillLevels[5][3][0] = 3;
		GameCore.skillLevels[5][3][1] = 8;
		GameCore.skillLevels[5][3][2] = 9;
		GameCore.skillLevels[5][3][3] = 10;
		GameCore.skillLevels[5][4][0] = 3;
		GameCore.skillLevels[5][4][1] = 8;
		GameCore.skillLevels[5][4][2] = 9;
		GameCore.skillLevels[5][4][3] = 10;
		GameCore.skillRequirements[5][0][0] = 6;
		GameCore.skillRequirements[5][0][1] = 9;
		GameCore.skillRequirements[5][0][2] = 10;
		GameCore.skillRequirements[5][0][3] = 11;
		GameCore.skillRequirements[5][0][4] = 12;
		GameCore.skillRequirements[5][0][5] = 13;
		GameCore.skillRequirements[5][0][6] = 14;
		GameCore.skillRequirements[5][1][0] = 1;
		GameCore.skillRequirements[5][1][1] = 11;
		GameCore.skillRequirements[5][2][0] = 1;
		GameCore.skillRequirements[5][2][1] = 11;
		GameCore.skillRequirements[5][3][0] = 1;
		GameCore.skillRequirements[5][3][1] = 11;
		GameCore.skillRequirements[5][4][0] = 1;
		GameCore.skillRequirements[5][4][1] = 11;
	}

	/**
	 * Starts a new game. It must run after initialize because it reads the equipment tables.
	 * mapPixelWidth and mapPixelHeight matter only when startX or startY fall outside the ranges
	 * tested below.
	 */
	public void initGameState() {
		GameCore.chapter = 1;
		GameCore.lineHeight = 20;
		GameCore.hitboxHeight = 15;
		GameCore.cellSize = 16;
		GameCore.hitboxWidth = 32;
		// Slots 0 and 1 take the spawn point unchanged, and slots 2 and 3 are derived from it
		// below.
		GameCore.playerStats[0] = GameCore.startX;
		GameCore.playerStats[1] = GameCore.startY;
		GameCore.playerStats[9] = 2;
		// Inside 1..175 the x value is kept. Otherwise it is measured back from the map's far
		// edge: with mapPixelWidth 320 and startX 300, the result is 176 + 300 - 320 = 156. A
		// startX of 0 also takes this branch.
		if (GameCore.startX > 0 && GameCore.startX < 176) {
			GameCore.playerStats[2] = GameCore.startX;
		}
		else {
			GameCore.playerStats[2] = 176 + GameCore.startX - GameCore.mapPixelWidth;
		}
		// Same rule for y with 208: startY 100 stays 100, while startY 250 on a map 400 pixels
		// high gives 208 + 250 - 400 = 58.
		if (GameCore.startY > 0 && GameCore.startY < 208) {
			GameCore.playerStats[3] = GameCore.startY;
		}
		else {
			GameCore.playerStats[3] = 208 + GameCore.startY - GameCore.mapPixelHeight;
		}
		GameCore.playerStats[8] = 4;
		GameCore.playerStats[10] = 0;
		GameCore.playerStats[11] = 0;
		GameCore.playerStats[12] = 0;
		GameCore.playerStats[13] = 0;
		GameCore.playerStats[14] = 16;
		GameCore.playerStats[15] = 8;
		GameCore.playerStats[4] = 50;
		GameCore.playerStats[5] = 50;
		GameCore.playerStats[6] = GameCore.lineHeight;
		GameCore.playerStats[7] = GameCore.hitboxHeight;
		GameCore.playerStats[22] = 1;
		GameCore.playerStats[34] = 0;
		GameCore.playerStats[33] = 200;
		GameCore.playerStats[27] = 0;
		GameCore.playerStats[28] = 0;
		GameCore.playerStats[29] = 0;
		GameCore.playerStats[30] = 0;
		GameCore.playerStats[23] = 60;
		GameCore.playerStats[24] = 80;
		GameCore.playerStats[25] = 70;
		GameCore.playerStats[26] = 40;
		// Slots 27 to 30 were just set to 0, so row 0 of each equipment table supplies the
		// column-4 values read here. Every one of these tables therefore needs at least one row.
		GameCore.playerStats[35] = GameCore.weaponTable[GameCore.playerStats[27]][4];
		GameCore.playerStats[36] = GameCore.bootsTable[GameCore.playerStats[30]][4];
		GameCore.playerStats[37] = GameCore.hatTable[GameCore.playerStats[29]][4];
		GameCore.playerStats[38] = GameCore.armorTable[GameCore.playerStats[28]][4];
		// Slots 18 and 16 get the same value, and so do 17 and 19. If every column-4 value is 0,
		// slots 16 and 18 become 70 * 10 = 700 and slots 17 and 19 become 40 * 10 = 400.
		GameCore.playerStats[18] = (GameCore.playerStats[25] + GameCore.playerStats[37]) * 10;
		GameCore.playerStats[17] = (GameCore.playerStats[26] + GameCore.playerStats[38]) * 10;
		GameCore.playerStats[16] = (GameCore.playerStats[25] + GameCore.playerStats[37]) * 10;
		GameCore.playerStats[19] = (GameCore.playerStats[26] + GameCore.playerStats[38]) * 10;
		// Sum of slot 23, the weapon value in slot 35 and column 2 of all four equipped rows. When
		// those table values are all 0, the result is just 60.
		GameCore.playerStats[20] = GameCore.playerStats[23] + GameCore.playerStats[35] + GameCore.weaponTable[GameCore.playerStats[27]][2] + GameCore.armorTable[GameCore.playerStats[28]][2] + GameCore.hatTable[GameCore.playerStats[29]][2] + GameCore.bootsTable[GameCore.playerStats[30]][2];
		// Built like slot 20 but from slot 24, the boots value in slot 36 and column 3 of armor,
		// hat and boots only. The weapon's column 3 is not added.
		GameCore.playerStats[21] = GameCore.playerStats[24] + GameCore.playerStats[36] + GameCore.armorTable[GameCore.playerStats[28]][3] + GameCore.hatTable[GameCore.playerStats[29]][3]
				+ GameCore.bootsTable[GameCore.playerStats[30]][3];
		GameCore.playerStats[32] = 1;
		GameCore.playerStats[31] = 4;
		GameCore.layerIds = new int[] { 1, 2 };
		// unitDefCount is taken from relicTable, not from unitDefs, so unitLevels gets one slot
		// per relic record.
		GameCore.unitDefCount = GameCore.relicTable.length;
		GameCore.weaponCount = GameCore.weaponTable.length;
		GameCore.armorCount = GameCore.armorTable.length;
		GameCore.hatCount = GameCore.hatTable.length;
		GameCore.bootsCount = GameCore.bootsTable.length;
		GameCore.unitLevels = new int[GameCore.unitDefCount];
		GameCore.weaponOwned = new int[GameCore.weaponCount];
		GameCore.armorOwned = new int[GameCore.armorCount];
		GameCore.hatOwned = new int[GameCore.hatCount];
		GameCore.bootsOwned = new int[GameCore.bootsCount];
		// Index 4 here needs relicTable to have at least five rows, and index 11 below needs
		// twelve rows in each equipment table, or the method throws.
		GameCore.unitLevels[0] = 5;
		GameCore.unitLevels[4] = 5;
		GameCore.weaponOwned[11] = 0;
		GameCore.armorOwned[11] = 0;
		GameCore.hatOwned[11] = 0;
		GameCore.bootsOwned[11] = 0;
	}

	/**
	 * Writes a single record whose field order must match loadGame exactly. Table sizes are not
	 * stored, and the loops use the current table lengths. A save made when AllData.bin had tables
	 * of other sizes is read out of step. Any exception drops the save, prints its trace and
	 * closes the store.
	 */
	public void saveGame() {
		RecordStore recordStore = null;
		try {
			// Passing true creates the store on the first save.
			recordStore = RecordStore.openRecordStore("savegame", true);
			final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			// The flag is written first because loadGame reads it before deciding whether the map
			// section at the end of the record exists.
			dataOutputStream.writeBoolean(GameCore.isStoryMode);
			dataOutputStream.writeInt(GameCore.chapter);
			dataOutputStream.writeInt(GameCore.playerStats[22]);
			dataOutputStream.writeInt(GameCore.playerStats[34]);
			dataOutputStream.writeInt(GameCore.playerStats[33]);
			dataOutputStream.writeInt(GameCore.playerStats[23]);
			dataOutputStream.writeInt(GameCore.playerStats[24]);
			dataOutputStream.writeInt(GameCore.playerStats[25]);
			dataOutputStream.writeInt(GameCore.playerStats[26]);
			dataOutputStream.writeInt(GameCore.playerStats[27]);
			dataOutputStream.writeInt(GameCore.playerStats[28]);
			dataOutputStream.writeInt(GameCore.playerStats[29]);
			dataOutputStream.writeInt(GameCore.playerStats[30]);
			// Slots 18 and 17 are stored as they are. loadGame restores them directly but
			// recomputes slots 16 and 19 from the base values.
			dataOutputStream.writeInt(GameCore.playerStats[18]);
			dataOutputStream.writeInt(GameCore.playerStats[17]);
			for (int i = 0; i < GameCore.unitDefCount; ++i) {
				dataOutputStream.writeInt(GameCore.unitLevels[i]);
			}
			for (int j = 0; j < GameCore.weaponCount; ++j) {
				dataOutputStream.writeInt(GameCore.weaponOwned[j]);
			}
			for (int k = 0; k < GameCore.armorCount; ++k) {
				dataOutputStream.writeInt(GameCore.armorOwned[k]);
			}
			for (int l = 0; l < GameCore.hatCount; ++l) {
				dataOutputStream.writeInt(GameCore.hatOwned[l]);
			}
			for (int n = 0; n < GameCore.bootsCount; ++n) {
				dataOutputStream.writeInt(GameCore.bootsOwned[n]);
			}
			// Outside story mode, the map file path, map image path, current position and slot 9
			// of every monster are appended. The monster count is not written, so loading depends
			// on the map file yielding the same monsterCount.
			if (!GameCore.isStoryMode) {
				dataOutputStream.writeUTF(GameCore.dataPath);
				dataOutputStream.writeUTF(GameCore.mapImagePath);
				// The position is saved from slots 0 and 1 and comes back as startX and startY.
				dataOutputStream.writeInt(GameCore.playerStats[0]);
				dataOutputStream.writeInt(GameCore.playerStats[1]);
				for (int n2 = 0; n2 < GameCore.monsterCount; ++n2) {
					dataOutputStream.writeInt(GameCore.monsters[n2][9]);
				}
			}
			dataOutputStream.close();
			final byte[] byteArray = byteArrayOutputStream.toByteArray();
			// The save always lives in a single record. The first save adds it, and later saves
			// overwrite record ID 1, the ID a record store gives the first record added.
			if (recordStore.getNumRecords() == 0) {
				recordStore.addRecord(byteArray, 0, byteArray.length);
			}
			else {
				recordStore.setRecord(1, byteArray, 0, byteArray.length);
			}
			recordStore.closeRecordStore();
			// Only a hint asking the VM to reclaim the byte buffers.
			System.gc();
		}
		catch (Exception ex) {
			ex.printStackTrace();
			GameUtil.closeStore(recordStore);
		}
	}

	/**
	 * Returns false when no save record exists or any read fails, and true once the whole record
	 * has been read. initialize must have run, since this indexes playerStats and the equipment
	 * tables. On failure, any fields assigned before the exception keep their new values.
	 */
	public boolean loadGame() {
		RecordStore recordStore = null;
		try {
			// Opening with true creates an empty store if none exists, and the record-count check
			// then reports that as no save.
			recordStore = RecordStore.openRecordStore("savegame", true);
			if (recordStore.getNumRecords() == 0) {
				recordStore.closeRecordStore();
				return false;
			}
			// Record ID 1 is the record that saveGame writes.
			final byte[] record = recordStore.getRecord(1);
			final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(record));
			GameCore.isStoryMode = dataInputStream.readBoolean();
			GameCore.chapter = dataInputStream.readInt();
			// These resets repeat the fixed values that initGameState assigns.
			GameCore.lineHeight = 20;
			GameCore.hitboxHeight = 15;
			GameCore.cellSize = 16;
			GameCore.hitboxWidth = 32;
			// startX and startY still hold their values from before the load at this point.
			// Outside story mode, loadMapData repeats this placement later using the saved spawn
			// point.
			GameCore.playerStats[0] = GameCore.startX;
			GameCore.playerStats[1] = GameCore.startY;
			GameCore.playerStats[9] = 2;
			if (GameCore.startX > 0 && GameCore.startX < 176) {
				GameCore.playerStats[2] = GameCore.startX;
			}
			else {
				GameCore.playerStats[2] = 176 + GameCore.startX - GameCore.mapPixelWidth;
			}
			if (GameCore.startY > 0 && GameCore.startY < 208) {
				GameCore.playerStats[3] = GameCore.startY;
			}
			else {
				GameCore.playerStats[3] = 208 + GameCore.startY - GameCore.mapPixelHeight;
			}
			GameCore.playerStats[8] = 4;
			GameCore.playerStats[10] = 0;
			GameCore.playerStats[11] = 0;
			GameCore.playerStats[12] = 0;
			GameCore.playerStats[13] = 0;
			GameCore.playerStats[14] = 16;
			GameCore.playerStats[15] = 8;
			GameCore.playerStats[4] = 50;
			GameCore.playerStats[5] = 50;
			GameCore.playerStats[6] = GameCore.lineHeight;
			GameCore.playerStats[7] = GameCore.hitboxHeight;
			// The read order must match saveGame's write order field by field. Swapping two lines
			// would silently swap the stats they fill.
			GameCore.playerStats[22] = dataInputStream.readInt();
			GameCore.playerStats[34] = dataInputStream.readInt();
			GameCore.playerStats[33] = dataInputStream.readInt();
			GameCore.playerStats[23] = dataInputStream.readInt();
			GameCore.playerStats[24] = dataInputStream.readInt();
			GameCore.playerStats[25] = dataInputStream.readInt();
			GameCore.playerStats[26] = dataInputStream.readInt();
			GameCore.playerStats[27] = dataInputStream.readInt();
			GameCore.playerStats[28] = dataInputStream.readInt();
			GameCore.playerStats[29] = dataInputStream.readInt();
			GameCore.playerStats[30] = dataInputStream.readInt();
			GameCore.playerStats[18] = dataInputStream.readInt();
			GameCore.playerStats[17] = dataInputStream.readInt();
			// The derived slots are rebuilt from the loaded equipment indices with the same
			// formulas as initGameState. A saved index beyond a table's length throws, and the
			// load returns false.
			GameCore.playerStats[35] = GameCore.weaponTable[GameCore.playerStats[27]][4];
			GameCore.playerStats[36] = GameCore.bootsTable[GameCore.playerStats[30]][4];
			GameCore.playerStats[37] = GameCore.hatTable[GameCore.playerStats[29]][4];
			GameCore.playerStats[38] = GameCore.armorTable[GameCore.playerStats[28]][4];
			// Only slots 16 and 19 are recomputed, while slots 18 and 17 keep the values read from
			// the save.
			GameCore.playerStats[16] = (GameCore.playerStats[25] + GameCore.playerStats[37]) * 10;
			GameCore.playerStats[19] = (GameCore.playerStats[26] + GameCore.playerStats[38]) * 10;
			GameCore.playerStats[20] = GameCore.playerStats[23] + GameCore.playerStats[35] + GameCore.weaponTable[GameCore.playerStats[27]][2] + GameCore.armorTable[GameCore.playerStats[28]][2] + GameCore.hatTable[GameCore.playerStats[29]][2] + GameCore.bootsTable[GameCore.playerStats[30]][2];
			GameCore.playerStats[21] = GameCore.playerStats[24] + GameCore.playerStats[36] + GameCore.armorTable[GameCore.playerStats[28]][3] + GameCore.hatTable[GameCore.playerStats[29]][3]
					+ GameCore.bootsTable[GameCore.playerStats[30]][3];
			GameCore.playerStats[32] = 1;
			GameCore.playerStats[31] = 4;
			GameCore.layerIds = new int[] { 1, 2 };
			// The arrays are sized from the current tables, not from the save, so the loops below
			// read exactly as many ints as the current tables have rows.
			GameCore.unitDefCount = GameCore.relicTable.length;
			GameCore.weaponCount = GameCore.weaponTable.length;
			GameCore.armorCount = GameCore.armorTable.length;
			GameCore.hatCount = GameCore.hatTable.length;
			GameCore.bootsCount = GameCore.bootsTable.length;
			GameCore.unitLevels = new int[GameCore.unitDefCount];
			GameCore.weaponOwned = new int[GameCore.weaponCount];
			GameCore.armorOwned = new int[GameCore.armorCount];
			GameCore.hatOwned = new int[GameCore.hatCount];
			GameCore.bootsOwned = new int[GameCore.bootsCount];
			for (int i = 0; i < GameCore.unitDefCount; ++i) {
				GameCore.unitLevels[i] = dataInputStream.readInt();
			}
			for (int j = 0; j < GameCore.weaponCount; ++j) {
				GameCore.weaponOwned[j] = dataInputStream.readInt();
			}
			for (int k = 0; k < GameCore.armorCount; ++k) {
				GameCore.armorOwned[k] = dataInputStream.readInt();
			}
			for (int l = 0; l < GameCore.hatCount; ++l) {
				GameCore.hatOwned[l] = dataInputStream.readInt();
			}
			for (int n = 0; n < GameCore.bootsCount; ++n) {
				GameCore.bootsOwned[n] = dataInputStream.readInt();
			}
			// isStoryMode was just read from the record, so this branch matches the one saveGame
			// took when writing.
			if (!GameCore.isStoryMode) {
				GameCore.dataPath = dataInputStream.readUTF();
				GameCore.mapImagePath = dataInputStream.readUTF();
				// The saved position becomes the spawn point that loadMapData uses for slots 0 to
				// 3.
				GameCore.startX = dataInputStream.readInt();
				GameCore.startY = dataInputStream.readInt();
				// loadMapData must run before the monster loop, because it rebuilds monsters and
				// sets each slot 9 to 0; the saved values are then applied on top. Its own
				// exceptions are printed inside it and never reach the catch below.
				this.loadMapData();
				for (int n2 = 0; n2 < GameCore.monsterCount; ++n2) {
					GameCore.monsters[n2][9] = dataInputStream.readInt();
				}
			}
			dataInputStream.close();
			recordStore.closeRecordStore();
			System.gc();
			return true;
		}
		catch (Exception ex) {
			// recordStore is still null here if openRecordStore itself threw.
			ex.printStackTrace();
			GameUtil.closeStore(recordStore);
			return false;
		}
	}

	/**
	 * Fills the 27 sprite slots by fixed index. Slots 0, 6, 7, 11, 15 and 17 are left null.
	 */
	void loadImages() {
		try {
			(GameCore.sprites = new Image[27])[0] = null;
			// The paths start with '/', so Image.createImage resolves them from the root of the
			// application's resources.
			GameCore.sprites[1] = Image.createImage("/player_move.png");
			GameCore.sprites[2] = Image.createImage("/enemy1_move.png");
			GameCore.sprites[3] = Image.createImage("/player_attack1.png");
			GameCore.sprites[4] = Image.createImage("/player_attack2.png");
			GameCore.sprites[5] = Image.createImage("/skill2.png");
			GameCore.sprites[8] = Image.createImage("/skill1.png");
			GameCore.sprites[9] = Image.createImage("/enemy5_move.png");
			GameCore.sprites[10] = Image.createImage("/enemy1_hurt.png");
			GameCore.sprites[12] = Image.createImage("/player_hurt.png");
			GameCore.sprites[13] = Image.createImage("/blast.png");
			GameCore.sprites[14] = Image.createImage("/enemy5_hurt.png");
			GameCore.sprites[16] = Image.createImage("/enemy4_move.png");
			GameCore.sprites[18] = Image.createImage("/enemy4_hurt.png");
			GameCore.sprites[19] = Image.createImage("/enemy2_move.png");
			GameCore.sprites[20] = Image.createImage("/enemy3_move.png");
			GameCore.sprites[21] = Image.createImage("/enemy6_move.png");
			GameCore.sprites[22] = Image.createImage("/enemy7_move.png");
			GameCore.sprites[23] = Image.createImage("/enemy2_hurt.png");
			GameCore.sprites[24] = Image.createImage("/enemy3_hurt.png");
			GameCore.sprites[25] = Image.createImage("/enemy6_hurt.png");
			GameCore.sprites[26] = Image.createImage("/enemy7_hurt.png");
			GameCore.statusIcons = Image.createImage("/state.png");
			GameCore.frameImage = Image.createImage("/frame.png");
			GameCore.npcImage = Image.createImage("/npc.png");
			GameCore.headImage = Image.createImage("/head.png");
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Requires dataPath, mapImagePath, startX, startY and monsterTemplates to be set. It reads
	 * big-endian ints and signed bytes in this order: difficulty, a flag, columns, rows, tiles,
	 * objects, block values, monsters, script bytes, then trigger zones. It then places the
	 * player.
	 */
	public void loadMapData() {
		GameCore.playerStats[8] = 4;
		// The tile size is fixed here at 16 by 8 pixels, regardless of the default fields. All
		// pixel sizes and monster coordinates below use these two values.
		GameCore.tileWidth = 16;
		GameCore.tileHeight = 8;
		try {
			// A bad image path throws before the data file is opened, which leaves every map array
			// as it was.
			GameCore.mapImage = Image.createImage(GameCore.mapImagePath);
			final DataInputStream dataStream = new DataInputStream(this.getClass().getResourceAsStream(GameCore.dataPath));
			GameCore.difficulty = dataStream.readInt();
			GameCore.mapFlag = dataStream.readInt();
			GameCore.mapCols = dataStream.readInt();
			GameCore.mapRows = dataStream.readInt();
			// Tiles are stored row by row, with mapCols bytes per row.
			GameCore.mapTiles = new byte[GameCore.mapRows][GameCore.mapCols];
			for (int i = 0; i < GameCore.mapRows; ++i) {
				for (int j = 0; j < GameCore.mapCols; ++j) {
					GameCore.mapTiles[i][j] = dataStream.readByte();
				}
			}
			// Example: 20 columns and 40 rows give a map 320 by 320 pixels.
			GameCore.mapPixelWidth = GameCore.tileWidth * GameCore.mapCols;
			GameCore.mapPixelHeight = GameCore.tileHeight * GameCore.mapRows;
			// The buffer is always one tile wider and taller than 176 by 208, whatever the map
			// size.
			GameCore.mapBuffer = Image.createImage(176 + GameCore.tileWidth, 208 + GameCore.tileHeight);
			GameCore.mapBufferGraphics = GameCore.mapBuffer.getGraphics();
			GameCore.objectCount = dataStream.readInt();
			GameCore.mapObjects = new byte[GameCore.objectCount][3];
			for (int n = 0; n < GameCore.objectCount; ++n) {
				for (int k = 0; k < GameCore.mapObjects[n].length; ++k) {
					GameCore.mapObjects[n][k] = dataStream.readByte();
				}
			}
			GameCore.mapBlocks = new int[GameCore.mapRows][GameCore.mapCols];
			for (int n2 = 0; n2 < GameCore.mapRows; ++n2) {
				for (int l = 0; l < GameCore.mapCols; ++l) {
					GameCore.mapBlocks[n2][l] = dataStream.readByte();
				}
			}
			// Each monster entry is three bytes: tile column, tile row and template id. A template
			// id outside monsterTemplates throws in the next loop.
			GameCore.monsterCount = dataStream.readInt();
			GameCore.monsters = new int[GameCore.monsterCount][27];
			for (int n3 = 0; n3 < GameCore.monsterCount; ++n3) {
				// Example: column 5 and row 10 become x 80 and y 80. A negative byte gives a
				// negative coordinate.
				GameCore.monsters[n3][0] = dataStream.readByte() * GameCore.tileWidth;
				GameCore.monsters[n3][1] = dataStream.readByte() * GameCore.tileHeight;
				GameCore.monsters[n3][7] = dataStream.readByte();
			}
			// monster stats grow with the map's difficulty
			for (int n4 = 0; n4 < GameCore.monsterCount; ++n4) {
				final int n5 = GameCore.monsters[n4][7];
				// Example with difficulty 3 and a value of 100 in column 1: 100 * 2 / 5 + 50 * 2 =
				// 140, so slots 10 and 11 become 240. Difficulty 1 adds nothing, and the division
				// truncates toward zero.
				final int n6 = GameCore.monsterTemplates[n5][1] * (GameCore.difficulty - 1) / 5 + 50 * (GameCore.difficulty - 1);
				final int n7 = GameCore.monsterTemplates[n5][3] * (GameCore.difficulty - 1) / 5 + 40 * (GameCore.difficulty - 1);
				final int n8 = GameCore.monsterTemplates[n5][4] * (GameCore.difficulty - 1) / 5 + 50 * (GameCore.difficulty - 1);
				// Slots 10 and 11 start equal, both from column 1, while slots 12 and 13 come from
				// columns 3 and 4.
				GameCore.monsters[n4][10] = GameCore.monsterTemplates[n5][1] + n6;
				GameCore.monsters[n4][11] = GameCore.monsterTemplates[n5][1] + n6;
				GameCore.monsters[n4][12] = GameCore.monsterTemplates[n5][3] + n7;
				GameCore.monsters[n4][13] = GameCore.monsterTemplates[n5][4] + n8;
				// The remaining template columns are copied unscaled. Slots 19 and 20 take columns
				// 13 and 12, in swapped order.
				GameCore.monsters[n4][4] = GameCore.monsterTemplates[n5][7];
				GameCore.monsters[n4][5] = GameCore.monsterTemplates[n5][8];
				GameCore.monsters[n4][17] = GameCore.monsterTemplates[n5][9];
				GameCore.monsters[n4][18] = GameCore.monsterTemplates[n5][10];
				GameCore.monsters[n4][20] = GameCore.monsterTemplates[n5][12];
				GameCore.monsters[n4][19] = GameCore.monsterTemplates[n5][13];
				GameCore.monsters[n4][21] = GameCore.monsterTemplates[n5][14];
				GameCore.monsters[n4][22] = GameCore.monsterTemplates[n5][15];
				GameCore.monsters[n4][23] = GameCore.monsterTemplates[n5][16];
				GameCore.monsters[n4][25] = GameCore.monsterTemplates[n5][0];
				GameCore.monsters[n4][26] = GameCore.monsterTemplates[n5][11];
				// The runtime slots start from fixed values, and slot 9, the slot saveGame stores,
				// starts at 0.
				GameCore.monsters[n4][6] = 2;
				GameCore.monsters[n4][8] = 0;
				GameCore.monsters[n4][14] = 0;
				GameCore.monsters[n4][15] = 0;
				GameCore.monsters[n4][16] = 20;
				GameCore.monsters[n4][24] = 8;
				GameCore.monsters[n4][9] = 0;
				GameCore.monsters[n4][2] = 0;
				GameCore.monsters[n4][3] = 0;
			}
			// The script bytes are kept raw, and scriptLength is their count.
			GameCore.scriptLength = dataStream.readInt();
			GameCore.scriptData = new byte[GameCore.scriptLength];
			for (int n9 = 0; n9 < GameCore.scriptLength; ++n9) {
				GameCore.scriptData[n9] = dataStream.readByte();
			}
			GameCore.triggerCount = dataStream.readInt();
			// Zone bytes are signed, so each coordinate and size is in -128..127. A zone that
			// reaches past mapRows or mapCols throws in the stamping loop and ends the load.
			GameCore.triggerZones = new byte[GameCore.triggerCount][7];
			for (int n10 = 0; n10 < GameCore.triggerZones.length; ++n10) {
				GameCore.triggerZones[n10][0] = dataStream.readByte();
				GameCore.triggerZones[n10][1] = dataStream.readByte();
				GameCore.triggerZones[n10][2] = dataStream.readByte();
				GameCore.triggerZones[n10][3] = dataStream.readByte();
				GameCore.triggerZones[n10][4] = dataStream.readByte();
				GameCore.triggerZones[n10][5] = dataStream.readByte();
				GameCore.triggerZones[n10][6] = dataStream.readByte();
			}
			// mark each trigger zone's tiles on the block map as 300 + zone index
			for (int n11 = 0; n11 < GameCore.triggerCount; ++n11) {
				final byte left = GameCore.triggerZones[n11][0];
				final byte top = GameCore.triggerZones[n11][1];
				final byte width = GameCore.triggerZones[n11][2];
				final byte height = GameCore.triggerZones[n11][3];
				// Example: zone 2 with left 3, top 4, width 2 and height 1 sets mapBlocks[4][3]
				// and mapBlocks[4][4] to 302. Where zones overlap, the later zone overwrites the
				// earlier one.
				for (int n12 = top; n12 < top + height; ++n12) {
					for (int n13 = left; n13 < left + width; ++n13) {
						GameCore.mapBlocks[n12][n13] = 300 + n11;
					}
				}
			}
			// Sized one larger than monsterCount, and stateCursor restarts at 0 for the new map.
			GameCore.stateCount = 1 + GameCore.monsterCount;
			GameCore.monsterState = new int[GameCore.stateCount];
			GameCore.stateCursor = 0;
			for (int n14 = 0; n14 < GameCore.monsterCount; ++n14) {
				GameCore.monsterState[n14] = 0;
			}
			// Same placement rule as initGameState, now using the mapPixelWidth and mapPixelHeight
			// just computed for this map.
			GameCore.playerStats[0] = GameCore.startX;
			GameCore.playerStats[1] = GameCore.startY;
			GameCore.playerStats[9] = 2;
			if (GameCore.startX > 0 && GameCore.startX < 176) {
				GameCore.playerStats[2] = GameCore.startX;
			}
			else {
				GameCore.playerStats[2] = 176 + GameCore.startX - GameCore.mapPixelWidth;
			}
			if (GameCore.startY > 0 && GameCore.startY < 208) {
				GameCore.playerStats[3] = GameCore.startY;
			}
			else {
				GameCore.playerStats[3] = 208 + GameCore.startY - GameCore.mapPixelHeight;
			}
			// Reached only when the whole file was read without an exception.
			GameCore.needsRedraw = false;
			dataStream.close();
		}
		catch (Exception ex) {
			// A failure partway through the file leaves the arrays read so far replaced and the
			// rest still holding the previous map's data.
			ex.printStackTrace();
		}
	}
}
