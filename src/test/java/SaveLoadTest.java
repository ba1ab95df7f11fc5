/*
 * Saves in the field and in the village's home, leaves to the title, and checks that the title's
 * load brings back the position, energy, gold, experience, killed enemies and the place saved.
 * loadFromTitle runs the load. A load with no save leaves the title in place.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SaveLoadTest extends GameHarness {

    /** The title's second row, 读取进度, then the load itself. */
    static void loadFromTitle() {
        assertEquals(1, GameCanvas.gameState);
        tick(1);
        // Three ups, then one down, land on the second row.
        press(UP, 3);
        press(DOWN);
        press(FIRE);
        // Game state 10 is the load, which the next tick performs.
        assertEquals(10, GameCanvas.gameState);
        tick(1);
    }

    @Test
    public void loadingWithNothingSavedStaysOnTheTitle() throws Exception {
        startToTitle();
        loadFromTitle();
        assertEquals(1, GameCanvas.gameState);
        tick(1);
        assertEquals(0x38FEFA, pixel(screen(), 0, 0));
    }

    @Test
    public void savedInTheFieldAndInTheVillageThenLoadedFromTheTitle() throws Exception {
        startField();
        int[] st = GameCanvas.stats;
        FieldTest.walkTo(48, 200);
        short[] foe = FieldTest.moveEnemy(2, st[0], st[1] + 20);
        foe[10] = 1;
        // Life 1 and a held swing kill enemy row 2; ten ticks pay its reward before the save.
        tick(1);
        hold(FIRE, 4);
        tick(10);
        assertEquals(1, foe[9]);
        FieldMenuTest.menuRow(2);
        tick(1);
        // The values at the time of the save, compared after the load.
        int x = st[0], y = st[1], gold = st[33], exp = st[34];
        // Then the hero moves on and spends his energy; the title's load brings the save back.
        press(RIGHT_SOFT);
        FieldTest.walkTo(48, 100);
        hold(key('1'), 2);
        tick(30);
        FieldMenuTest.menuRow(4);
        loadFromTitle();
        assertEquals(8, GameCanvas.gameState);
        assertEquals(0, GameCanvas.menuMode);
        assertEquals("/m_1_0.map", GameCanvas.mapPath);
        assertEquals(x, st[0]);
        assertEquals(y, st[1]);
        // Energy was full when saved, so the load undoes the skill spent after the save.
        assertEquals(st[19], st[17]);
        assertEquals(gold, st[33]);
        assertEquals(exp, st[34]);
        // Column 9 of the killed row stays 1, so the kill is saved too.
        assertEquals(1, canvas.enemies[2][9]);

        // In the village: home (up from the exit), 保存进度; then rest refills the energy.
        hold(key('1'), 2);
        tick(30);
        FieldMenuTest.menuRow(3);
        // Up from the village exit to the home, then down three to the save row.
        press(UP);
        press(FIRE);
        press(DOWN, 3);
        press(FIRE);
        tick(2);
        assertEquals(12, GameCanvas.menuMode);
        int energy = st[17];
        // Up three to rest, which refills the energy after the save.
        press(UP, 3);
        press(FIRE);
        tick(12);
        assertEquals(st[19], st[17]);
        // Down four from rest is the row back to the title.
        press(DOWN, 4);
        press(FIRE);
        tick(1);
        loadFromTitle();
        assertEquals(8, GameCanvas.gameState);
        assertEquals(8, GameCanvas.menuMode);
        // The load restores the energy as saved, not the refill from the rest.
        assertEquals(energy, st[17]);
    }
}
