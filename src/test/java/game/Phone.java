package game;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Hosts the game as the emulator runs it: game.Midlet in MicroEmulator, headless, and sends it the emulator's input. */
final class Phone {
    // the emulator's key codes
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6;

    static GameScreen screen;

    private Phone() {
    }

    /** Starts the MIDlet (one a test JVM) and returns its screen, on the sound choice. */
    static GameScreen start(String... options) {
        String[] args = new String[options.length + 4];
        System.arraycopy(options, 0, args, 0, options.length);
        args[options.length] = "--usesystemclassloader";
        args[options.length + 1] = "game.Midlet";
        args[options.length + 2] = "--propertiesjad";
        args[options.length + 3] = "src/main/resources/META-INF/MANIFEST.MF";
        Headless.main(args);
        waitFor("the game's screen", 10000, () -> Midlet.ml != null && Display.getDisplay(Midlet.ml).getCurrent() instanceof GameScreen);
        screen = (GameScreen) Display.getDisplay(Midlet.ml).getCurrent();
        pause(500);
        return screen;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(Midlet.ml).getDisplayAccess();
    }

    /** A finger on the screen at (x, y), held a moment. */
    static void touch(int x, int y) {
        display().pointerPressed(x, y);
        pause(250);
        display().pointerReleased(x, y);
        pause(250);
    }

    /** A key pressed and held a moment. */
    static void key(int code) {
        display().keyPressed(code);
        pause(250);
        display().keyReleased(code);
        pause(250);
    }

    static void waitFor(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            pause(20);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
