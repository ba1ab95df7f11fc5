/*
 * Plays the village screen through GameHarness and checks the canvas's cursor, menuMode, dialogue
 * fields and screen pixels. The helpers check a dialogue page's style by where its dark red frame
 * lies, close a dialogue back to menuMode 8, and reach the village by night through the field
 * menu. One test walks the six sites and pages through the barracks and house dialogues. The other
 * checks that the '#' dice game does nothing by day and, by night, pays gold only for three
 * matching dice.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

public class VillageTest extends GameHarness {

    /** The dialogue's current page painted: its "#n" style and where the box's dark red frame lies. */
    static void assertPageStyle(int style) {
        // Style 0 puts the frame at y 77 on the left edge, and any other style puts it at y 22.
        int[] rgb = { pixel(screen(), 0, 77), pixel(screen(), 0, 22) };
        assertEquals(style, canvas.dialogStyle);
        assertEquals(0x990000, style == 0 ? rgb[0] : rgb[1]);
    }

    /** Closes the dialogue with the right soft key and returns to the village. */
    static void closeDialogue() {
        press(RIGHT_SOFT);
        // One tick is needed, because menuMode stays 2 until the next tick, as the barracks test
        // shows.
        tick(1);
        assertEquals(8, GameCanvas.menuMode);
    }

    /** New game, the first area's field, then back to the village by the field menu: night. */
    static void villageByNight() throws Exception {
        startField();
        // Holding LEFT_SOFT opens the field menu, menuMode 1, and its fourth entry (three DOWNs)
        // leads back to the village.
        hold(LEFT_SOFT, 2);
        assertEquals(1, GameCanvas.menuMode);
        press(DOWN, 3);
        press(FIRE);
        tick(1);
        assertEquals(8, GameCanvas.menuMode);
        assertEquals(1, canvas.night);
        // Night is checked both by the flag and by a dark blue pixel at 120, 40.
        assertEquals(0x000537, pixel(screen(), 120, 40));
    }

    @Test
    public void sitesWrapAndBarracksAndHousesTalk() throws Exception {
        startNewGame();
        assertEquals(0, canvas.villageCursor);
        press(UP);
        // Sites run 0 to 5: UP and LEFT from 0 wrap to 5, and DOWN and RIGHT from 5 wrap to 0.
        assertEquals(5, canvas.villageCursor);
        press(DOWN);
        assertEquals(0, canvas.villageCursor);
        press(LEFT);
        assertEquals(5, canvas.villageCursor);
        press(RIGHT);
        assertEquals(0, canvas.villageCursor);

        // The barracks: this chapter's script, page by page, each with its speaker's box.
        press(FIRE);
        assertEquals(2, GameCanvas.menuMode);
        // The barracks show the script indexed by unlockedChapter.
        assertEquals(canvas.dialogScripts[GameCanvas.unlockedChapter], canvas.dialogText);
        tick(1);
        String[] pages = canvas.dialogTextLines;
        int style = -1;
        for (int i = 0; i < pages.length; i++) {
            // A page cut at 30 characters keeps the style of the "#n" page before it.
            if (pages[i].charAt(0) == '#') style = pages[i].charAt(1) - '0';
            assertEquals(i, canvas.dialogLine);
            assertPageStyle(style);
            // FIRE and LEFT_SOFT alternate, so both are shown to turn a page.
            press(i % 2 == 0 ? FIRE : LEFT_SOFT);
        }
        // After the last page the mode is still 2, and only the next tick returns it to 8.
        assertEquals(2, GameCanvas.menuMode);
        tick(1);
        assertEquals(8, GameCanvas.menuMode);

        // The two houses: nobody home; the second page is the silent style 5.
        press(RIGHT, 2);
        press(FIRE);
        tick(1);
        // "*_*" marks the first house's text and "#_#" the second's.
        assertTrue(canvas.dialogText.contains("*_*"));
        assertPageStyle(0);
        press(FIRE);
        assertPageStyle(5);
        closeDialogue();
        press(RIGHT);
        press(FIRE);
        tick(1);
        assertTrue(canvas.dialogText.contains("#_#"));
        closeDialogue();
    }

    @Test
    public void diceRollOnlyByNightAndPayOnlyForThreeAlike() throws Exception {
        startNewGame();
        press(DOWN, 3);
        // By day '#' at site 3 opens nothing.
        press(key('#'));
        assertEquals(8, GameCanvas.menuMode); // by day, nothing

        villageByNight();
        press(UP, 2);
        // Back from the field the cursor sits at 5, so two UPs reach the dice site 3.
        assertEquals(3, canvas.villageCursor);
        // Takes the three dice from text such as "#5 4.4.4 |".
        Pattern dice = Pattern.compile("^#5 ([1-6])\\.([1-6])\\.([1-6]) \\|");
        for (int roll = 0; roll < 20; roll++) {
            int gold = GameCanvas.stats[33];
            press(key('#'));
            assertEquals(2, GameCanvas.menuMode);
            Matcher m = dice.matcher(canvas.dialogText);
            assertTrue(canvas.dialogText, m.find());
            int pip = m.group(1).charAt(0) - '0';
            boolean alike = m.group(1).equals(m.group(2)) && m.group(2).equals(m.group(3));
            // Three alike pay 10000 times the pip, so 4.4.4 adds 40000, and anything else leaves
            // stats[33] unchanged.
            assertEquals(alike ? gold + 10000 * pip : gold, GameCanvas.stats[33]);
            tick(1);
            closeDialogue();
        }
    }
}
