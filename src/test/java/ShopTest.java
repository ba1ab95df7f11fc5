/*
 * Covers the village shops: buying in each of the five categories, the cap of 99, selling for half
 * the price rounded down, and the night shop that a star opens at the first house. counts and
 * price pick a category's owned counts and its data table in one order: items, weapons, helmets,
 * armour, legs. firstOnSale reads the open shop's stock for the current chapter. shopState shows
 * which screen is open: 4 the buy list, 3 the sell categories, 5 the sell list, 6 the leave
 * prompt.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ShopTest extends GameHarness {

    static short[] counts(int category) {
        return new short[][] { GameCanvas.itemCounts, GameCanvas.weaponCounts, GameCanvas.helmetCounts,
                GameCanvas.armorCounts, GameCanvas.legCounts }[category];
    }

    static int price(int category, int row) {
        // Column 0 of a data row is its price.
        return new short[][][] { canvas.itemData, GameCanvas.weaponData, GameCanvas.helmetData,
                GameCanvas.armorData, GameCanvas.legData }[category][row][0];
    }

    /** The first row the open shop offers in a category. */
    static int firstOnSale(int category) {
        return canvas.currentStock[GameCanvas.chapter][category][1];
    }

    /** From the village's first site: the shop, past its greeting, into the list of one category. */
    static void openBuyList(int category) {
        // Right from the first site moves to the shop, which fire opens in menu mode 3.
        press(RIGHT);
        press(FIRE);
        assertEquals(3, GameCanvas.menuMode);
        assertSame(canvas.shopStock, canvas.currentStock);
        // Two fires pass the greeting and choose buying; the downs then pick the category.
        press(FIRE);
        press(FIRE);
        press(DOWN, category);
        press(FIRE);
        assertEquals(4, canvas.shopState);
    }

    @Test
    public void buyInEachCategorySellForHalfAndLeave() throws Exception {
        startNewGameInCheatMode();
        openBuyList(0);
        for (int c = 0; c < 5; c++) {
            int row = firstOnSale(c), had = counts(c)[row], gold = GameCanvas.stats[33];
            // Each fire in the buy list buys one of the row under the cursor, paid at its price.
            press(FIRE);
            assertEquals(had + 1, counts(c)[row]);
            assertEquals(gold - price(c, row), GameCanvas.stats[33]);
            // Back to the categories, then down to the next one.
            press(RIGHT_SOFT);
            press(DOWN);
            press(FIRE);
        }
        // Sell the first item owned.
        press(RIGHT_SOFT, 2);
        press(DOWN);
        press(FIRE);
        assertEquals(3, canvas.shopState);
        press(FIRE);
        assertEquals(5, canvas.shopState);
        // sellList[0][0] is the item row of the first entry offered for sale.
        int row = canvas.sellList[0][0], had = GameCanvas.itemCounts[row], gold = GameCanvas.stats[33];
        press(FIRE);
        assertEquals(had - 1, GameCanvas.itemCounts[row]);
        // Half the price, by integer division.
        assertEquals(gold + price(0, row) / 2, GameCanvas.stats[33]);
        // Back out and leave.
        press(RIGHT_SOFT, 3);
        assertEquals(6, canvas.shopState);
        press(FIRE);
        assertEquals(8, GameCanvas.menuMode);
    }

    @Test
    public void buyStopsAt99AndSellPaysHalfThePriceRoundedDown() throws Exception {
        // A fresh launch starts at area 0; an earlier test in this JVM may have left another.
        GameCanvas.chapter = 0;
        startNewGameInCheatMode();
        openBuyList(4);
        int row = firstOnSale(4), p = price(4, row);
        assertEquals(75, p);
        // The 100th press is refused because 99 are already owned.
        press(FIRE, 100);
        assertEquals(99, GameCanvas.legCounts[row]);
        // 999999 − 99 × 75 = 999999 − 7425 = 992574.
        assertEquals(999999 - 99 * p, GameCanvas.stats[33]);
        press(RIGHT_SOFT, 2);
        press(DOWN);
        press(FIRE);
        // Down four picks the legs category on the selling side.
        press(DOWN, 4);
        press(FIRE);
        assertEquals(5, canvas.shopState);
        press(FIRE);
        assertEquals(98, GameCanvas.legCounts[row]);
        // 75 / 2 = 37 by integer division, so the gold becomes 992574 + 37 = 992611.
        assertEquals(999999 - 99 * 75 + 37, GameCanvas.stats[33]);
    }

    @Test
    public void nightShopOpensWithStarAtTheFirstHouseAndSellsOnlyWhileGoldLasts() throws Exception {
        startNewGame();
        press(RIGHT, 2);
        // By day the star at site 2, the first house, opens nothing.
        press(key('*'));
        assertEquals(8, GameCanvas.menuMode); // by day, nothing

        VillageTest.villageByNight();
        press(UP, 3);
        assertEquals(2, canvas.villageCursor);
        press(key('*'));
        assertEquals(3, GameCanvas.menuMode);
        // By night the shop uses the night stock and the night lines.
        assertSame(canvas.nightShopStock, canvas.currentStock);
        assertSame(canvas.nightShopLines, canvas.shopLines);
        // Three fires pass the greeting and reach the first category's buy list.
        press(FIRE, 3);
        assertEquals(4, canvas.shopState);
        int row = firstOnSale(0), p = price(0, row), had = GameCanvas.itemCounts[row];
        int gold = GameCanvas.stats[33], affordable = gold / p;
        // One press more than the gold covers, and that last press is refused; for example, 200
        // gold at a price of 30 buys six and leaves 20.
        press(FIRE, affordable + 1);
        assertEquals(had + affordable, GameCanvas.itemCounts[row]);
        assertEquals(gold % p, GameCanvas.stats[33]);
    }
}
