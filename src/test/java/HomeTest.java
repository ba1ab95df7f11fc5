/*
 * Follows the home in the village: the hero leaves the field hurt and short of energy, enters the
 * village from the field menu, and tries each home menu row in turn. choose moves a cursor that
 * keeps its place between choices, so each row count is relative to the last choice.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import org.junit.Test;

public class HomeTest extends GameHarness {

    /** Moves the home menu's cursor by n rows (negative: up), confirms, and runs the chosen row. */
    static void choose(int n) {
        press(n < 0 ? UP : DOWN, Math.abs(n));
        press(FIRE);
        tick(1);
    }

    @Test
    public void restRefillsThenTheMenuOpensStatusItemsSaveVillageAndTitle() throws Exception {
        startField();
        hold(key('1'), 2); // the skill spends all the energy
        tick(30);
        // Heads down and right toward enemies that come and strike.
        hold(DOWN, 20);
        hold(RIGHT, 20);
        // At most 300 ticks for a hit to push life below its maximum.
        for (int i = 0; i < 300 && GameCanvas.stats[18] == GameCanvas.stats[16]; i++) {
            tick(1); // an enemy comes and hits
        }
        int[] s = GameCanvas.stats;
        assertTrue(s[18] < s[16] && s[17] < s[19]);
        tick(2); // the hero recovers from the hit
        hold(LEFT_SOFT, 2);
        assertEquals(1, GameCanvas.menuMode);
        // Field menu row 3 goes to the village.
        press(DOWN, 3);
        press(FIRE);
        tick(1);
        press(UP);
        // Up from the exit puts the cursor on site 4, the home.
        assertEquals(4, canvas.villageCursor);
        press(FIRE);
        assertEquals(12, GameCanvas.menuMode);

        choose(0); // 休息
        // Rest fills life and energy at once, ends the night and starts the black rest screen,
        // which is over after 11 ticks.
        assertEquals(s[16], s[18]);
        assertEquals(s[19], s[17]);
        assertEquals(0, canvas.night); // the night is over
        assertEquals(0x000000, pixel(screen(), 0, 0));
        tick(11);
        assertEquals(255, canvas.restState);

        choose(1); // 人物状态
        assertEquals(5, GameCanvas.menuMode);
        press(RIGHT_SOFT);
        assertEquals(12, GameCanvas.menuMode);
        choose(1); // 物品装备
        assertEquals(4, GameCanvas.menuMode);
        tick(1); // the list is built
        press(RIGHT_SOFT);
        assertEquals(12, GameCanvas.menuMode);
        choose(1); // 保存进度
        // Mode 7 saves on the next tick and returns to the home menu, mode 12.
        assertEquals(7, GameCanvas.menuMode);
        tick(1);
        assertEquals(12, GameCanvas.menuMode);
        RecordStore store = RecordStore.openRecordStore("savegame", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
        // From row 3, two downs reach the row back to the village.
        choose(2); // 返回村子
        assertEquals(8, GameCanvas.menuMode);
        // The village cursor is still on the home, so fire reopens its menu.
        press(FIRE);
        choose(-2); // 回主菜单
        assertEquals(1, GameCanvas.gameState);
    }
}
