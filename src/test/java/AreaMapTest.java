/*
 * Checks the area map that the village's exit opens: which entries the cursor can reach for the
 * chapters unlocked, that fire on an entry loads its map, and that the last area stays reachable
 * and pays full boss rewards once every chapter is done. Each test starts a fresh game through the
 * harness and opens the map with openAreaMap. After each key it reads the canvas's static state
 * and its painted pixels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AreaMapTest extends GameHarness {

    /** From the village: its exit (up wraps to the last site), fire, the map picture loads. */
    static void openAreaMap() {
        // Up from the village's first site wraps to its last one, the exit, so fire then opens the
        // area map.
        press(UP);
        press(FIRE);
        tick(1);
        assertEquals(9, GameCanvas.menuMode);
    }

    @Test
    public void onlyUnlockedAreasAllFourInCheatModeAndAChosenAreaLoadsItsMap() throws Exception {
        startNewGame();
        openAreaMap();
        assertEquals(0x3060A0, pixel(screen(), 0, 0));
        // Entry 0 is the village; with area 1 unlocked the cursor wraps within 0..1.
        press(UP);
        assertEquals(1, canvas.mapIndex);
        press(DOWN);
        assertEquals(0, canvas.mapIndex);
        press(FIRE);
        // Fire on entry 0 goes back to the village, whose menu mode is 8.
        assertEquals(8, GameCanvas.menuMode);

        startNewGameInCheatMode();
        openAreaMap();
        press(UP);
        assertEquals(4, canvas.mapIndex);
        press(DOWN);
        assertEquals(0, canvas.mapIndex);
        // From entry 0, three downs land on area 3.
        press(DOWN, 3);
        press(FIRE);
        assertEquals(6, GameCanvas.menuMode);
        // Mode 6 is the load, which the next tick runs.
        assertEquals("/m_3_0.map", GameCanvas.mapPath);
        tick(1);
        assertEquals(0, GameCanvas.menuMode);
        assertEquals(3, GameCanvas.chapter);
        assertEquals(4, canvas.enemies.length);
        // Area 3 starts the hero at tile (2, 27).
        assertEquals(32, GameCanvas.stats[0]);
        assertEquals(216, GameCanvas.stats[1]);
    }

    @Test
    public void afterTheLastChapterTheCursorStopsAtTheLastAreaAndItsBossStillPays() throws Exception {
        startNewGame();
        GameCanvas.unlockedChapter = 4;  // chapters 1 to 3 done
        openAreaMap();
        press(UP);
        press(FIRE);
        tick(1);
        ChapterEndTest.killBoss(4);
        // Two fires turn the banner and the story page, leaving the hero in the village.
        press(FIRE, 2);
        assertEquals(5, GameCanvas.unlockedChapter);
        // Back on the area map, up from the village wraps to the fourth area and down to the village.
        press(FIRE);
        tick(1);
        press(UP);
        assertEquals(4, canvas.mapIndex);
        screen();  // the area map paints its last label
        press(DOWN);
        assertEquals(0, canvas.mapIndex);
        press(UP);
        press(FIRE);
        tick(1);
        assertEquals("/m_4_0.map", GameCanvas.mapPath);
        int[] st = GameCanvas.stats;
        int gold = st[33], exp = st[34];
        ChapterEndTest.killBoss(4);
        // The boss's 300 gold and 500 experience, each with a tenth more per chapter.
        assertEquals(gold + 420, st[33]);
        assertEquals(exp + 700, st[34]);
    }
}
