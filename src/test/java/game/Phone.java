package game;

import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Hosts the game as the emulator runs it: game.Midlet in MicroEmulator, headless, and sends it the emulator's input. */
final class Phone {
    // the emulator's key codes
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6;

    /**
     * Set by start. Read by shows, pixel and the timeout message.
     */
    static GameScreen screen;
    /**
     * Image path to the colour of its top-left pixel, read once per path.
     */
    private static final Map<String, Integer> COLOURS = new HashMap<>();

    private Phone() {
    }

    /** Starts the MIDlet (one a test JVM) and returns its screen, on the sound choice. */
    static GameScreen start(String... options) {
        // A 360 x 640 screen: every coordinate the tests touch or read lies within it.
        String[] game = {"--resizableDevice", "360", "640", "--usesystemclassloader", "game.Midlet", "--propertiesjad", "src/main/resources/META-INF/MANIFEST.MF"};
        // Options go first, then the fixed arguments: with "--rms", "file" that is 2 + 7 = 9
        // arguments.
        String[] args = new String[options.length + game.length];
        System.arraycopy(options, 0, args, 0, options.length);
        System.arraycopy(game, 0, args, options.length, game.length);
        Headless.main(args);
        // Poll: the MIDlet and its GameScreen may not be current yet when Headless.main returns.
        waitFor("the game's screen", 10000, () -> Midlet.ml != null && Display.getDisplay(Midlet.ml).getCurrent() instanceof GameScreen);
        screen = (GameScreen) Display.getDisplay(Midlet.ml).getCurrent();
        pause(500);
        return screen;
    }

    /** Starts the MIDlet, takes the sound choice (music on or off) and touches through to the title. */
    static GameScreen title(boolean music) {
        start();
        // a touch the scene's loop clears as it lands is lost: touch again while the choice is up
        waitFor("the sound choice", 5000, () -> {
            // The left point (x 120) turns music on at volume 60. The right point (x 200) turns it
            // off at 0.
            touch(music ? 120 : 200, 350);
            return !shows("/logoimg/music_bg.png", 180, 320);
        });
        waitFor("the sound choice", 5000, () -> screen.volume == (music ? 60 : 0));
        waitFor("the title", 15000, () -> {
            // Keep touching off the menu's items until the title scene (state 1) is up.
            touch(300, 100);
            return screen.screenState == 1;
        });
        return screen;
    }

    /** From the title: a touch (off the menu's items) opens the menu once the intro is in. */
    static void menu() {
        waitFor("the menu", 15000, () -> {
            touch(300, 100);
            return shows("/menu/menu.png", 120, 300);
        });
    }

    /** From the title: the menu's start, up to the driver screen. */
    static void toDrivers() {
        menu();
        item(3);
        item(3);
        waitFor("the driver screen", 5000, () -> shows("/selectItem/card1.png", 130, 320));
    }

    /** From the title: fire on the driver and car class (counted down from the first) screens, up to the track screen. */
    static void toTracks(int carClass) {
        toDrivers();
        key(FIRE);
        waitFor("the car screen", 5000, () -> shows("/selectItem/car1.png", 180, 320));
        for (int i = 0; i < carClass; i++) {
            key(DOWN);
        }
        key(FIRE);
        waitFor("the track screen", 5000, () -> shows("/selectItem/mapItem.png", 180, 340));
    }

    /** Touches item i of the main menu. */
    static void item(int i) {
        // Items are 40 px apart from x 60: item 0 at 60, item 3 at 180, the screen's middle.
        touch(60 + 40 * i, 320);
    }

    /** Keeps best places (track by track, 1 to 9) in the record store, the way the race keeps them. */
    static void keep(int... places) throws Exception {
        // Read first, so tracks beyond the given places keep what they had.
        short[] ranks = GameScreen.ranking.load();
        for (int i = 0; i < places.length; i++) {
            ranks[i] = (short) places[i];
        }
        byte[] data = ShortArrayStore.toBytes(ranks);
        // setRecord replaces record 1, so that record must already exist.
        GameScreen.ranking.store.setRecord(1, data, 0, data.length);
    }

    /** Whether the screen at (x, y) shows the colour of a placeholder image within 100 ms (the scenes redraw all the time). */
    static boolean shows(String image, int x, int y) {
        int colour = COLOURS.computeIfAbsent(image, path -> {
            try {
                int[] rgb = new int[1];
                Image.createImage(path).getRGB(rgb, 0, 1, 0, 0, 1, 1);
                return rgb[0];
            } catch (java.io.IOException e) {
                // A missing image fails at once rather than after the whole timeout.
                throw new RuntimeException(e);
            }
        });
        long end = System.currentTimeMillis() + 100;
        // Repaints until the colour matches or 100 ms pass, catching a scene mid-redraw.
        while (pixel(x, y) != colour) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
        }
        return true;
    }

    static int pixel(int x, int y) {
        // The whole screen is painted into a 1 x 1 image shifted by (-x, -y), so only the point
        // (x, y) lands in it.
        Image shot = Image.createImage(1, 1);
        Graphics g = shot.getGraphics();
        g.translate(-x, -y);
        screen.paint(g);
        int[] rgb = new int[1];
        shot.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0];
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(Midlet.ml).getDisplayAccess();
    }

    /** A finger on the screen at (x, y), held a moment. */
    static void touch(int x, int y) {
        display().pointerPressed(x, y);
        // Held 250 ms, then 250 ms after release before the next input.
        pause(250);
        display().pointerReleased(x, y);
        pause(250);
    }

    /** A key pressed and held until the scene takes it, once the scene's opening wipe (which drops keys) is over. */
    static void key(int code) {
        pause(500);
        display().keyPressed(code);
        pause(500);
        display().keyReleased(code);
        pause(250);
    }

    /**
     * Polls every 2 ms. On timeout it fails with the screen state, entry state and centre pixel,
     * to show where the game stood.
     */
    static void waitFor(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // Before start has set a screen, there is nothing to paint, so the message carries
                // no state.
                fail("timed out waiting for " + what + (screen == null ? "" : " (screen " + screen.screenState + ", entry state "
                        + screen.entryState + ", pixel " + Integer.toHexString(pixel(180, 320)) + ")"));
            }
            pause(2);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt becomes an unchecked failure, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
