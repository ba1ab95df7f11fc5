/*
 * Covers the two ways play stops: death, which plays the game-over screen and then returns to the
 * title, and a hide notification, which pauses until the right soft key. Ticks are driven by hand,
 * so shown() sets hidden again after each showNotify to stop the real loop from ticking too.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameOverAndPauseTest extends GameHarness {

    @Test
    public void atNoLifeTheGameOverScreenPlaysThenTheTitle() throws Exception {
        startField();
        int[] st = GameCanvas.stats;
        // 10 pixels right of the hero is close enough for the enemy to strike.
        FieldTest.moveEnemy(0, st[0] + 10, st[1]);
        st[18] = 1;  // the enemy's next strike is fatal
        // Key 3 held keeps the hero charging, so he does not rest and heal in the meantime.
        canvas.keyPressed(key('3'));
        int n = 0;
        while (GameCanvas.menuMode == 0 && n++ < 60) {
            tick(1);
        }
        canvas.keyReleased(key('3'));
        // Menu mode 10 is the game-over screen, drawn on black.
        assertEquals(10, GameCanvas.menuMode);
        assertTrue(st[18] <= 0);
        assertEquals(0x000000, pixel(screen(), 0, 0));
        n = 0;
        // The red text shows by frame 60; n carries over, so 200 ticks caps both waits together.
        while (canvas.endingFrame < 60 && n++ < 200) {
            tick(1);
        }
        assertTrue(colourIn(screen(), 0xFF0000, 40, 60, 48, 16));  // 游戏结束！
        // Game state 8 lasts until the ending is done, then the title, state 1, follows.
        while (GameCanvas.gameState == 8 && n++ < 200) {
            tick(1);
        }
        assertEquals(1, GameCanvas.gameState);
    }

    /** The display's showNotify clears hidden, which would let the real game loop tick
     *  alongside the test; setting it back keeps the test the only one driving the game. */
    static void shown() {
        canvas.showNotify();
        canvas.hidden = true;
    }

    @Test
    public void hiddenTheGamePausesStandsStillAndTheRightSoftKeyResumes() throws Exception {
        startField();
        short[] foe = FieldTest.moveEnemy(0, GameCanvas.stats[0] + 40, GameCanvas.stats[1]);
        canvas.hideNotify();
        // Hiding switches to pause state 7, with its black screen and text.
        assertEquals(7, GameCanvas.gameState);
        assertEquals(0x000000, pixel(screen(), 0, 0));
        assertTrue(colourIn(screen(), 0xFFFFFF, 30, 50, 68, 14));  // 暂停......
        // Fire, the left soft key and twenty ticks all leave the pause in place.
        press(FIRE);
        press(LEFT_SOFT);
        tick(20);
        shown();
        canvas.hideNotify();  // a second interruption before the resume
        shown();
        assertEquals(7, GameCanvas.gameState);
        // The enemy neither chased nor moved while paused.
        assertEquals(0, foe[8]);
        assertEquals(GameCanvas.stats[0] + 40, foe[0]);
        press(RIGHT_SOFT);
        // The right soft key resumes play in state 8 with no menu open.
        assertEquals(8, GameCanvas.gameState);
        assertEquals(0, GameCanvas.menuMode);
        tick(3);
        assertEquals(2, foe[8]);  // the chase goes on
    }
}
