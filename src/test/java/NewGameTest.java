/*
 * Starts a new game from the title and checks the hero's opening stats, the four intro pages and
 * the arrival in the village by day. The game passes through state 11 for one tick, which sets the
 * stats, then state 9 for the pages, then state 8 for the village.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewGameTest extends GameHarness {

    @Test
    public void newGameSetsTheHeroThenShowsTheIntroPagesThenTheVillage() throws Exception {
        startToTitle();
        press(FIRE);
        assertEquals(11, GameCanvas.gameState);
        tick(1);
        assertEquals(9, GameCanvas.gameState);
        int[] s = GameCanvas.stats;
        // Index 16 is the maximum life and 18 the current life; 17 and 19 are current and maximum
        // energy, 33 the gold and 22 the level.
        assertEquals(700, s[16]);
        assertEquals(s[16], s[18]);
        assertEquals(100, s[17]);
        assertEquals(100, s[19]);
        assertEquals(200, s[33]);
        assertEquals(1, s[22]);
        assertEquals(1, GameCanvas.unlockedChapter);
        assertEquals(5, GameCanvas.itemCounts[0]);
        assertEquals(5, GameCanvas.itemCounts[4]);

        // Four intro pages, turned by fire or the left soft key; the last one leads to the village.
        assertEquals(0, canvas.introPage);
        assertEquals(0x38FEFA, pixel(screen(), 0, 0));
        press(FIRE);
        press(LEFT_SOFT);
        // Up does not turn a page, so the count stays at 2.
        press(UP);
        assertEquals(2, canvas.introPage);
        press(FIRE);
        assertEquals(3, canvas.introPage);
        assertEquals(9, GameCanvas.gameState);
        press(FIRE);
        // The last fire resets the page to 0 for the next new game.
        assertEquals(0, canvas.introPage);
        assertEquals(8, GameCanvas.gameState);
        assertEquals(8, GameCanvas.menuMode);
        tick(1);
        // The village by day: a light blue sky.
        assertEquals(0xC4C8FF, pixel(screen(), 120, 40));
    }
}
