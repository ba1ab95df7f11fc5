/*
 * Plays the title menu through GameHarness key presses and checks the canvas fields and screen
 * pixels after each step. The tests cover three things: the cursor stopping at both ends and the
 * seven-star cheat code, turning help pages and going back, and the quit prompt's two answers. The
 * quit test ends the game, so it also waits for YH.instance to clear before it returns.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TitleMenuTest extends GameHarness {

    @Test
    public void cursorStopsAtBothEndsAndSevenStarsShowCheatMode() throws Exception {
        startToTitle();
        assertEquals(0, canvas.titleCursor);
        press(UP);
        assertEquals(0, canvas.titleCursor);
        // Five DOWNs from 0 end on 3, and UP at 0 stayed 0, so the four entries clamp rather than
        // wrap.
        press(DOWN, 5);
        assertEquals(3, canvas.titleCursor);
        press(UP);
        assertEquals(2, canvas.titleCursor);

        // Six stars, another key, six stars: the count starts again, no cheat mode yet.
        press(key('*'), 6);
        press(DOWN);
        press(key('*'), 6);
        assertFalse(GameCanvas.cheatMode);
        // The white pixel looked for in this top-left band is the painted label, and it must be
        // absent until the seventh star in a row.
        assertFalse(colourIn(screen(), 0xFFFFFF, 2, 2, 58, 12));
        press(key('*'));
        assertTrue(GameCanvas.cheatMode);
        assertTrue(colourIn(screen(), 0xFFFFFF, 2, 2, 58, 12));  // "cheat mode"
    }

    @Test
    public void helpPagesTurnWithUpAndDownAndRightSoftKeyGoesBack() throws Exception {
        startToTitle();
        press(DOWN, 2);
        press(FIRE);
        // Entry 2 opens help, gameState 2, checked also by the exact colour of the corner pixel.
        assertEquals(2, GameCanvas.gameState);
        assertEquals(0x38FEFA, pixel(screen(), 0, 0));
        press(UP);
        assertEquals(0, canvas.helpPage);
        // UP at page 0 stays 0, and three DOWNs from 0 stop at 2, so help pages clamp at 0 and 2.
        press(DOWN, 3);
        assertEquals(2, canvas.helpPage);
        press(UP);
        assertEquals(1, canvas.helpPage);
        // Back leaves help in state 1 and resets helpPage to 0, so the next visit starts on the
        // first page.
        press(RIGHT_SOFT);
        assertEquals(1, GameCanvas.gameState);
        assertEquals(0, canvas.helpPage);
    }

    @Test
    public void quitAsksThenNoGoesBackAndYesEndsTheGame() throws Exception {
        startToTitle();
        press(DOWN, 3);
        // Entry 3, the last, opens the quit prompt, state 4, with a black corner pixel.
        press(FIRE);
        assertEquals(4, GameCanvas.gameState);
        assertEquals(0x000000, pixel(screen(), 0, 0));
        // RIGHT_SOFT answers no: state 1 again, and loopRunning stays true.
        press(RIGHT_SOFT);
        assertEquals(1, GameCanvas.gameState);
        assertTrue(canvas.loopRunning);

        tick(1); // the title reloads its picture
        press(FIRE);
        assertEquals(4, GameCanvas.gameState);
        // LEFT_SOFT answers yes and clears loopRunning.
        press(LEFT_SOFT);
        assertFalse(canvas.loopRunning);
        // The game loop leaves and destroys the MIDlet; wait for it before the next test starts.
        for (int i = 0; i < 100 && YH.instance != null; i++) {
            Thread.sleep(10);
        }
        assertNull(YH.instance);
        Thread.sleep(100);
    }
}
