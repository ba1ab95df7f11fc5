/*
 * Launches the game and follows its opening states: the white splash (0), the black loading screen
 * (5) and the title menu (1), whose picture appears one tick later.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends GameHarness {

    @Test
    public void splashThenLoadingThenTitleMenu() throws Exception {
        startGame();
        assertEquals(0, GameCanvas.gameState);
        assertEquals(0xFFFFFF, pixel(screen(), 0, 0));
        // The splash gives way after 20 frames without a key.
        assertTrue(tickWhile(0) <= 21);
        assertEquals(5, GameCanvas.gameState);
        assertEquals(0x000000, pixel(screen(), 0, 0));
        tick(1);
        assertEquals(1, GameCanvas.gameState);
        tick(1);
        // The title menu draws its cyan frame once the title picture is loaded.
        assertEquals(0x38FEFA, pixel(screen(), 0, 0));
    }
}
