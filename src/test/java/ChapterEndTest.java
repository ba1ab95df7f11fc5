/*
 * Kills an area's boss and follows the chapter end: the banner, the story page, the return to the
 * village and the next area opening on the map. Other tests also use killBelow as the quick way to
 * kill one enemy and wait for its reward.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChapterEndTest extends GameHarness {

    /** Puts boss row i below the hero (who faces down) at 1 life, swings, waits for the banner. */
    static void killBoss(int i) {
        // Column 26 is 1 on the boss row, and this assertion stops killBoss on any other row.
        assertEquals(1, canvas.enemies[i][26]);
        killBelow(i);
        // A boss kill moves the menu mode off 0 to the banner's; the wait allows at most 40 ticks.
        for (int n = 0; n < 40 && GameCanvas.menuMode == 0; n++) {
            tick(1);
        }
    }

    /** Puts enemy row i below the hero (who faces down) at 1 life, swings, waits for its reward. */
    static void killBelow(int i) {
        int[] st = GameCanvas.stats;
        short[] foe = FieldTest.moveEnemy(i, st[0], st[1] + 20);
        // Life 1 makes the first hit of the swing fatal.
        foe[10] = 1;
        tick(1);
        hold(FIRE, 4);
        // Column 8 at 6 is the state a fatal hit leaves. Column 9 turns 1 once the reward is paid,
        // and the loop below waits for that.
        assertEquals(6, foe[8]);
        for (int n = 0; n < 40 && GameCanvas.menuMode == 0 && foe[9] == 0; n++) {
            tick(1);
        }
        assertEquals(1, foe[9]);
    }

    @Test
    public void theBossFallsThenBannerStoryPageVillageAndTheNextAreaOpens() throws Exception {
        startField();
        FieldTest.walkTo(48, 266);
        FieldTest.walkTo(270, 266);
        tick(1);
        assertEquals("/m_1_1.map", GameCanvas.mapPath);
        killBoss(2);
        assertEquals(11, GameCanvas.menuMode);
        assertEquals(0x990000, pixel(screen(), 14, 79));  // the banner's frame
        press(FIRE);
        assertEquals(1, canvas.chapterStage);
        assertEquals(0x38FEFA, pixel(screen(), 0, 0));  // the story page's border
        assertEquals(1, GameCanvas.unlockedChapter);
        press(FIRE);
        assertEquals(8, GameCanvas.menuMode);
        assertEquals(2, GameCanvas.unlockedChapter);
        press(FIRE);  // the village's cursor is still on its exit
        tick(1);
        press(UP);
        assertEquals(2, canvas.mapIndex);
    }
}
