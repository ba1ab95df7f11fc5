/*
 * Drives the hero over the first area's field: wall collision and scrolling, an exit into a
 * sub-map, the sword swing's hit, knockback, kill, reward, drop and level-up, the skill and its
 * charge key, and an enemy's chase. walkTo and moveEnemy set up positions. The tests read stats,
 * where indexes 0 and 1 hold the hero's world position and 2 and 3 his screen position, together
 * with the enemy rows of canvas.enemies.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FieldTest extends GameHarness {
    /**
     * The hero's colour, sampled a few pixels into his sprite at his screen position.
     */
    static final int HERO_BLUE = 0x3050C0;
    static int[] st;

    /**
     * Holds arrows toward world (x, y), down/up first, until within 4 pixels (a hold moves 3 or 6)
     * or the map changes.
     */
    static void walkTo(int x, int y) {
        // The loop ends after 300 holds, or when the menu mode leaves 0 because an exit has
        // started a load.
        for (int n = 0; n < 300 && GameCanvas.menuMode == 0; n++) {
            int[] s = GameCanvas.stats;
            // Vertical first, then horizontal. The key is 0 once both axes are within 4 pixels, a
            // tolerance the 3- or 6-pixel steps need because they can overshoot the exact spot.
            int key = s[1] < y - 4 ? DOWN : s[1] > y + 4 ? UP : s[0] < x - 4 ? RIGHT : s[0] > x + 4 ? LEFT : 0;
            if (key == 0) {
                return;
            }
            hold(key, 2);
        }
    }

    /** Puts enemy row i at world (x, y); the setup the brief allows in place of a long walk. */
    static short[] moveEnemy(int i, int x, int y) {
        // The row array itself is returned, so callers can change its other columns in place.
        short[] e = canvas.enemies[i];
        e[0] = (short) x;
        e[1] = (short) y;
        return e;
    }

    @Test
    public void wallsStopTheHeroTheViewScrollsAndAnExitLoadsItsSubMap() throws Exception {
        startField();
        st = GameCanvas.stats;
        assertEquals("/m_1_0.map", GameCanvas.mapPath);
        assertEquals(48, st[0]);
        hold(LEFT, 30);
        // Column 0 is wall: the hero's feet (x + 7) stop at its edge.
        assertEquals(9, st[0]);
        assertEquals(HERO_BLUE, pixel(screen(), st[2] + 6, st[3] + 5));
        walkTo(9, 200);
        // The hero stays 63 pixels down the screen while the map scrolls under him.
        assertEquals(63, st[3]);
        assertTrue(st[1] > 190);
        assertEquals(HERO_BLUE, pixel(screen(), st[2] + 6, st[3] + 5));
        // The exit at tiles (16, 35) 2x2 leads to sub-map 1 at tile (3, 4).
        walkTo(9, 266);
        walkTo(270, 266);
        // Reaching the exit sets load mode 6; the next tick loads the sub-map and returns the mode
        // to 0.
        assertEquals(6, GameCanvas.menuMode);
        tick(1);
        assertEquals(0, GameCanvas.menuMode);
        assertEquals("/m_1_1.map", GameCanvas.mapPath);
        assertEquals(1, GameCanvas.subMap);
        // At 16 by 8 pixels a tile, tile (3, 4) is 3 × 16 = 48 and 4 × 8 = 32.
        assertEquals(48, st[0]);
        assertEquals(32, st[1]);
        assertEquals(3, canvas.enemies.length);
    }

    @Test
    public void anAttackKnocksBackAndAKillGivesExperienceGoldADropAndALevelUpAtTheThreshold() throws Exception {
        startField();
        st = GameCanvas.stats;
        short[] e = moveEnemy(0, st[0], st[1] + 20);  // just below the hero, who faces down
        // keyPressed without a release keeps fire held across the ticks that play the swing.
        canvas.keyPressed(FIRE);
        tick(2);
        // The swing starts at its first frame: the tick's own paint showed the small white slash,
        // so the next paint shows the second, yellow one.
        assertEquals(0xFFE000, pixel(screen(), st[4] - st[0] + st[2] + 9, st[5] - st[1] + st[3] + 3));
        tick(1);
        canvas.keyReleased(FIRE);
        int y = e[1];
        tick(1);
        // The swing lands on its 4th frame: damage, and a push away from the hero.
        assertEquals(4, e[8]);
        assertTrue(e[10] < 80);
        // The push moves the enemy 2 pixels down, away from the hero above it.
        assertEquals(y + 2, e[1]);
        e[10] = 1;      // the swing's second frame kills
        e[23] = 100;    // and this row's drop percent makes it drop
        // Type 1 at chapter 1 gives 30 + 3 = 33, exactly enough to reach 400.
        st[34] = 367;   // 33 short of level 2's 400
        int gold = st[33];
        int owned = owned();
        tick(1);
        // State 6 follows the fatal hit; the reward waits nine more ticks, and column 9 turns 1 on
        // the last of them.
        assertEquals(6, e[8]);
        tick(8);
        assertEquals(0, e[9]);
        tick(1);
        assertEquals(1, e[9]);
        // Type 1 gives 30 experience plus a tenth per chapter, and 10 gold.
        assertEquals(400, st[34]);
        assertTrue(st[33] > gold);
        assertEquals(owned + 1, owned());
        // The popup rises from the bottom: white behind "获得" and the item's name.
        assertEquals(0xFFFFFF, pixel(screen(), 28, 118));
        // st[22] is the level and st[8] the hero's state, 6 while the level-up plays and 4 once it
        // ends.
        assertEquals(2, st[22]);
        assertEquals(6, st[8]);
        tick(11);
        assertEquals(4, st[8]);
        // The level-up also refills life to its maximum in st[16].
        assertEquals(st[16], st[18]);
    }

    @Test
    public void aLevelUpKeepsTheEquipmentAndOneCutShortLeavesTheNextWhole() throws Exception {
        startField();
        st = GameCanvas.stats;
        GameCanvas.weaponCounts[5] = 1;  // weapon row 5: attack 80, strength +5
        // Menu row 1 opens the items screen, where useFirst(1) equips row 5, the only other weapon
        // owned.
        FieldMenuTest.menuRow(1);
        tick(1);
        FieldMenuTest.useFirst(1);
        // Two right soft presses back out to the field.
        press(RIGHT_SOFT, 2);
        int attack = st[20], defence = st[21];
        st[34] = 399;  // one short of level 2
        ChapterEndTest.killBelow(0);
        assertEquals(6, st[8]);
        tick(6);  // past the level-up's 5th frame
        // The level-up recomputes attack and defence without losing the weapon's bonus.
        assertTrue(st[20] >= attack && st[21] >= defence);
        // Column 8 at 3 makes the row strike; the hero, 10 pixels away, goes to his hit state 3.
        moveEnemy(1, st[0] + 10, st[1])[8] = 3;  // an enemy's strike
        tick(1);
        assertEquals(3, st[8]);
        tick(3);
        // The energy is emptied so that the second level-up's refill can be seen.
        st[17] = 0;  // the energy spent
        st[34] = 1279;  // one short of level 3
        ChapterEndTest.killBelow(1);
        // The level reaches 3 even though the strike cut the first level-up short.
        assertEquals(3, st[22]);
        tick(11);
        assertEquals(4, st[8]);
        assertEquals(st[19], st[17]);  // its 5th frame refilled the energy
    }

    /**
     * Totals every count in all five categories, so a drop shows up as one more.
     */
    static int owned() {
        int n = 0;
        for (short[] counts : new short[][] { GameCanvas.itemCounts, GameCanvas.weaponCounts,
                GameCanvas.helmetCounts, GameCanvas.armorCounts, GameCanvas.legCounts }) {
            for (short c : counts) {
                n += c;
            }
        }
        return n;
    }

    @Test
    public void theSkillNeedsFullEnergyAndKey3ChargesIt() throws Exception {
        startField();
        st = GameCanvas.stats;
        // 16 pixels to the right lies inside the 40 by 40 box around the hero.
        short[] e = moveEnemy(0, st[0] + 16, st[1]);  // inside the skill's 40x40 box
        assertEquals(st[19], st[17]);
        int y = st[1];
        hold(key('1'), 2);
        // The skill puts the hero in state 2 and spends all the energy.
        assertEquals(2, st[8]);
        assertEquals(0, st[17]);
        tick(1);
        assertTrue(e[10] < 80);
        int shown = pixel(screen(), 120, 120);  // the field flashes white and black
        assertTrue(shown == 0xFFFFFF || shown == 0x000000);
        // 30 ticks let the skill run to its end.
        tick(30);
        assertTrue(st[8] != 2);
        assertTrue(st[1] > y);  // the hero moves on as he faces, down
        // Not full: key 1 does nothing; key 3 charges a twentieth of spirit (40) a frame.
        hold(key('1'), 2);
        assertTrue(st[8] != 2);
        int energy = st[17];
        assertTrue(energy < st[19]);
        hold(key('3'), 10);
        // 40 / 20 = 2 a frame, so the 10-tick hold adds 20.
        assertEquals(energy + 20, st[17]);
        // 60 more ticks reach the cap in st[19] and stop there.
        hold(key('3'), 60);
        assertEquals(st[19], st[17]);
        hold(key('1'), 2);
        assertEquals(2, st[8]);
        tick(30);  // the skill's attack mode is static: let it end before the next test
        // 255 is the attack mode when no attack is running.
        assertEquals(255, GameCanvas.attackMode);
    }

    @Test
    public void anEnemyChasesTheHeroAndStrikes() throws Exception {
        startField();
        st = GameCanvas.stats;
        // 40 pixels to the right is far enough that the enemy must chase before it can strike.
        short[] e = moveEnemy(0, st[0] + 40, st[1]);
        int life = st[18];
        tick(1);
        // State 2 on an enemy row is the chase.
        assertEquals(2, e[8]);
        tick(19);
        // After 19 ticks it has closed to within 25 pixels without striking yet.
        assertTrue(e[0] < st[0] + 25);
        assertEquals(life, st[18]);
        int n = 0;
        // The loop stops at the first life lost, or after 40 ticks.
        while (st[18] == life && n++ < 40) {
            tick(1);
        }
        assertTrue(st[18] < life);
        // The strike leaves the hero in hit state 3.
        assertEquals(3, st[8]);
    }
}
