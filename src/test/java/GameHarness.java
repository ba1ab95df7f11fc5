/*
 * Launches the game through MicroEmulator's headless launcher and drives GameCanvas by hand. Every
 * test subclass calls one of the start methods, each building on the one before, from the splash
 * to the field, then sends keys and ticks and reads pixels from screen(). The canvas's own loop
 * skips its ticks while hidden is set, so every tick here runs on the test's thread in order with
 * the key events. A press therefore lasts exactly the ticks between keyPressed and keyReleased.
 * GameCanvas keeps its state in static fields, which carry over from one launch to the next within
 * the JVM.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet YH under MicroEmulator, headless and in this JVM, then drives its canvas the
 * way the canvas's own game loop does: key events, tick() and paint().
 */
abstract class GameHarness {
    /**
     * The negative key codes the canvas receives for the arrows, fire and the two soft keys.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

    static GameCanvas canvas;

    /** Starts a fresh MIDlet with an empty record store; the splash is then on screen. */
    static void startGame() throws Exception {
        System.setProperty("java.awt.headless", "true");
        // Clearing the previous launch's canvas means the wait below can only see the new one.
        YH.canvas = null;
        Headless.main(new String[] { "--appclassloader", "system", "YH" });
        // Waits up to 500 × 10 ms, five seconds, for the canvas to be shown.
        for (int i = 0; i < 500 && (YH.canvas == null || !YH.canvas.isShown()); i++) {
            Thread.sleep(10);
        }
        canvas = YH.canvas;
        // The test runs the ticks itself: the game loop skips them while the game is hidden.
        canvas.hidden = true;
        Thread.sleep(200);
    }

    /** Splash, loading, then the title menu with its picture loaded. */
    static void startToTitle() throws Exception {
        startGame();
        // tickWhile(0) runs the splash until it gives way; two more ticks pass the loading state
        // and load the title picture.
        tickWhile(0);
        tick(2);
    }

    /** From the title menu: a new game, through the intro pages, into the village, drawn. */
    static void startNewGame() throws Exception {
        startToTitle();
        // Fire on the title starts a new game; after a tick, four fires turn the intro pages.
        press(FIRE);
        tick(1);
        for (int i = 0; i < 4; i++) {
            press(FIRE);
        }
        tick(1);
    }

    /** Title, seven stars, a new game: the village keeps the gold at 999999. */
    static void startNewGameInCheatMode() throws Exception {
        startToTitle();
        // Seven star presses on the title turn on cheat mode before the new game starts.
        press(key('*'), 7);
        press(FIRE);
        tick(1);
        press(FIRE, 4);
        tick(1);
    }

    /** From a new game: the village's exit, the area map, then the first area's field. */
    static void startField() throws Exception {
        startNewGame();
        // Up then fire opens the area map from the village exit; down then fire picks area 1.
        press(UP);
        press(FIRE);
        tick(1);
        press(DOWN);
        press(FIRE);
        tick(1);
    }

    static void tick(int n) {
        for (int i = 0; i < n; i++) {
            canvas.tick();
        }
    }

    /** Ticks while the game stays in gameState, at most 30 ticks; returns how many it took. */
    static int tickWhile(int gameState) {
        int n = 0;
        // Stops after 30 ticks even if the state never changes.
        while (GameCanvas.gameState == gameState && n < 30) {
            canvas.tick();
            n++;
        }
        return n;
    }

    /** One key press held for one tick, as the game loop sees it. */
    static void press(int keyCode) {
        canvas.keyPressed(keyCode);
        canvas.tick();
        canvas.keyReleased(keyCode);
    }

    /** A key held down for n ticks; in the field a key needs two, as the hero rests on the first. */
    static void hold(int keyCode, int n) {
        canvas.keyPressed(keyCode);
        tick(n);
        canvas.keyReleased(keyCode);
    }

    static void press(int keyCode, int times) {
        for (int i = 0; i < times; i++) {
            press(keyCode);
        }
    }

    /** Paints the canvas into a 128x128 image, as the display does. */
    static Image screen() {
        Image image = Image.createImage(128, 128);
        // paint draws into the image's graphics, so the image holds what the display would show.
        canvas.paint(image.getGraphics());
        return image;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte, so colours compare as 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    /** Whether any pixel of the given colour lies in the rectangle. */
    static boolean colourIn(Image image, int rgb, int x0, int y0, int w, int h) {
        for (int y = y0; y < y0 + h; y++) {
            for (int x = x0; x < x0 + w; x++) {
                if (pixel(image, x, y) == rgb) {
                    return true;
                }
            }
        }
        return false;
    }

    static int key(char c) {
        // Star and pound map to their MIDP codes. Digits keep their character code, which MIDP
        // uses for KEY_NUM0 to KEY_NUM9.
        return c == '*' ? Canvas.KEY_STAR : c == '#' ? Canvas.KEY_POUND : c;
    }
}
