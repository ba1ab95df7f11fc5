/*
 * Walks the field menu opened by the left soft key: the three status pages, using and equipping
 * from the items screen, saving to the record store, and the rows to the village and the title.
 * Other tests share menuRow and useFirst. st aliases GameCanvas.stats, so the asserts see each
 * change the game makes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

public class FieldMenuTest extends GameHarness {
    static int[] st;

    /** Field menu row: a frame's rest, the left soft key (held two frames), down to the row, fire. */
    static void menuRow(int row) {
        // The hold lasts two ticks because a field key does nothing on its first held tick.
        tick(1);
        hold(LEFT_SOFT, 2);
        assertEquals(1, GameCanvas.menuMode);
        press(DOWN, row);
        press(FIRE);
    }

    /** On the items screen: the category's first entry, 是 (right), fire; then the list rebuilds. */
    static void useFirst(int rightPresses) {
        press(RIGHT, rightPresses);
        tick(1);
        press(FIRE);
        press(RIGHT);
        press(FIRE);
        tick(1);
    }

    @Test
    public void statusPagesItemsSaveVillageAndTitle() throws Exception {
        startField();
        st = GameCanvas.stats;
        // Emptying the energy first lets the item's +100 show up in st[17].
        hold(key('1'), 2);  // the skill empties the energy bar
        tick(30);
        menuRow(0);
        assertEquals(5, GameCanvas.menuMode);
        // Three pages; the red arrows point only toward pages that exist.
        Image page = screen();
        assertTrue(colourIn(page, 0xFF0000, 112, 112, 16, 16) && !colourIn(page, 0xFF0000, 0, 112, 16, 16));
        // Three rights from page 0 stop on page 2, the last.
        press(RIGHT, 3);
        assertEquals(2, canvas.statusPage);
        page = screen();
        assertTrue(!colourIn(page, 0xFF0000, 112, 112, 16, 16) && colourIn(page, 0xFF0000, 0, 112, 16, 16));
        press(LEFT);
        assertEquals(1, canvas.statusPage);
        press(RIGHT_SOFT);
        assertEquals(1, GameCanvas.menuMode);

        press(DOWN);
        press(FIRE);
        assertEquals(4, GameCanvas.menuMode);
        tick(1);
        // Item 5 (生命+300 气力+100) is the list's second entry.
        int energy = st[17];
        press(DOWN);
        press(FIRE);
        press(RIGHT);
        press(FIRE);
        assertEquals(4, GameCanvas.itemCounts[4]);
        // Energy gains 100 but never passes the maximum in st[19].
        assertEquals(Math.min(energy + 100, st[19]), st[17]);
        tick(1);
        // Equipping: weapon row 2 (attack 29, strength +2) and helmet row 1 (defence 9).
        GameCanvas.weaponCounts[2] = 1;
        GameCanvas.helmetCounts[1] = 1;
        // Before equipping, attack is 60 + 5 and the helmet's 3 is one of the defence terms.
        assertEquals(60 + 5, st[20]);
        assertEquals(80 + 3 + 5 + 2, st[21]);
        useFirst(1);
        // st[27] holds the equipped weapon row; the old row 0 goes back to the bag and row 2
        // leaves it.
        assertEquals(2, st[27]);
        assertEquals(1, GameCanvas.weaponCounts[0]);
        assertEquals(0, GameCanvas.weaponCounts[2]);
        // The new weapon's 29 and its +2 strength replace the old 5.
        assertEquals(60 + 2 + 29, st[20]);
        useFirst(1);
        assertEquals(1, st[28]);
        // The helmet's 9 replaces its 3 in the defence sum.
        assertEquals(80 + 9 + 5 + 2, st[21]);
        press(RIGHT_SOFT);
        assertEquals(1, GameCanvas.menuMode);
        press(RIGHT_SOFT);
        assertEquals(0, GameCanvas.menuMode);

        menuRow(2);
        // The tick after choosing the row writes the save and returns to the field menu.
        tick(1);
        assertEquals(1, GameCanvas.menuMode);
        RecordStore rs = RecordStore.openRecordStore("savegame", false);
        assertEquals(1, rs.getNumRecords());
        rs.closeRecordStore();
        // Row 3 of the field menu is the village.
        press(DOWN);
        press(FIRE);
        assertEquals(8, GameCanvas.menuMode);

        press(FIRE);  // the village's cursor is still on its exit
        tick(1);
        // Down from the village entry on the area map picks area 1, which the fire and the tick
        // load. Menu row 4 then ends at the title, game state 1.
        press(DOWN);
        press(FIRE);
        tick(1);
        menuRow(4);
        assertEquals(1, GameCanvas.gameState);
    }
}
