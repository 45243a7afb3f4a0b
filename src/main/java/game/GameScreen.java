/*
 * Full-screen canvas that holds game-wide state in public and static fields, starts the GameLoop
 * thread and turns raw input into values the scenes read. Key presses go through a table chosen by
 * keyMode into keyCode, which stays set until any release. Pointer events fill touchX and touchY,
 * captured at press or at release depending on inputEnabled. visibility reports hide and show
 * events.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import unnamed.SoundPlayer;

public final class GameScreen extends GameCanvas
{
    private static Display display;
    public Graphics graphics;
    public int keyCode;
    /**
     * Chooses the table in keyPressed; it is set once in the constructor from the app's version
     * property.
     */
    private static byte keyMode = 0;
    public static SoundPlayer music;
    public int volume = 60;
    public int carClass = 0;
    public int driver = 0;
    public int track = 0;
    /**
     * GameLoop's constructor overwrites this with 0 before its thread starts.
     */
    public int screenState = 2;
    public byte entryState;
    public static ShortArrayStore ranking;
    public static int screenWidth;
    public static int screenHeight;
    public static int touchX;
    public static int touchY;
    /**
     * 0 until the first hide or show event, then 1 after hideNotify and 2 after showNotify.
     */
    public static byte visibility;
    public static String message = "";
    private static boolean touchReleased;
    private static int holdFrames;
    public static boolean inputEnabled = true;

    public GameScreen(Display display)
    {
        super(false);
        setFullScreenMode(true);
        GameScreen.display = display;
        display.setCurrent(this);
        this.graphics = getGraphics();
        this.volume = 0;
        screenHeight = 360;
        screenWidth = 640;
        visibility = 0;
        ranking = new ShortArrayStore(9, "rank");
        try {
            new GameLoop(this, this.graphics).start();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // The fourth character of MIDlet-Version must be a digit, or substring or parseInt throws
        // out of this constructor; digits other than 0–3 leave key codes unmapped.
        keyMode = (byte)Integer.parseInt(Midlet.ml.getAppProperty("MIDlet-Version").substring(3, 4));
    }

    protected final void keyPressed(int code)
    {
        // The cast keeps only the low byte, so a code no table lists passes through that way;
        // KEY_NUM1 (49) stays 49.
        byte key = (byte)code;
        // Every table gives the same keypad results: 4 gives -1, 6 gives -2, 2 gives -3, 8 or 0
        // gives -4, 5 gives -5; tables differ only in which raw navigation and soft-key codes feed
        // them.
        switch (keyMode)
        {
        case 0:
            switch (code)
            {
            case -2:
            case KEY_NUM0:
            case KEY_NUM8:
                key = -4;
                break;
            case -1:
            case KEY_NUM2:
                key = -3;
                break;
            case -3:
            case KEY_NUM4:
                key = -1;
                break;
            case -4:
            case KEY_NUM6:
                key = -2;
                break;
            case -5:
            case KEY_NUM5:
                key = -5;
                break;
            case -7:
                key = -7;
                break;
            case -6:
                key = -6;
            }
            break;
        // Same as table 0 except that soft-key codes -6 and -7 swap results.
        case 3:
            switch (code)
            {
            case -2:
            case KEY_NUM0:
            case KEY_NUM8:
                key = -4;
                break;
            case -1:
            case KEY_NUM2:
                key = -3;
                break;
            case -3:
            case KEY_NUM4:
                key = -1;
                break;
            case -4:
            case KEY_NUM6:
                key = -2;
                break;
            case -5:
            case KEY_NUM5:
                key = -5;
                break;
            case -7:
                key = -6;
                break;
            case -6:
                key = -7;
            }
            break;
        case 1:
            switch (code)
            {
            case -1:
            case KEY_NUM2:
                key = -3;
                break;
            case -6:
            case KEY_NUM0:
            case KEY_NUM8:
                key = -4;
                break;
            case -5:
            case KEY_NUM6:
                key = -2;
                break;
            case -2:
            case KEY_NUM4:
                key = -1;
                break;
            case -20:
            case KEY_NUM5:
                key = -5;
                break;
            case -22:
                key = -7;
                break;
            case -21:
                key = -6;
            }
            break;
        case 2:
            switch (code)
            {
            case -1:
            case KEY_NUM2:
                key = -3;
                break;
            case -2:
            case KEY_NUM0:
            case KEY_NUM8:
                key = -4;
                break;
            case -3:
            case KEY_NUM4:
                key = -1;
                break;
            case -4:
            case KEY_NUM6:
                key = -2;
                break;
            case -5:
            case KEY_NUM5:
                key = -5;
                break;
            case -22:
                key = -7;
                break;
            case -21:
                key = -6;
            }
        }

        this.keyCode = key;
    }

    protected final void keyReleased(int code)
    {
        // Any release clears keyCode, even while another key is still held.
        this.keyCode = 0;
    }

    private static void setTouch(boolean pressed, int x, int y)
    {
        if (pressed)
        {
            touchX = x;
            touchY = y;
        }
        else
        {
            touchX = 0;
            touchY = 0;
        }
    }

    protected final void pointerPressed(int x, int y)
    {
        touchReleased = false;
        if (inputEnabled)
            setTouch(true, x, y);
    }

    /**
     * With input disabled and a release having left coordinates set, the first call clears them:
     * holdFrames goes from 0 to 1, passes the check and is reset, so the tap lasts until exactly
     * one call after release.
     */
    public static void updateTouchHold()
    {
        if ((inputEnabled) || (!touchReleased) || (touchX == 0) || (touchY == 0))
            return;
        holdFrames += 1;
        if (holdFrames > 0)
        {
            touchX = 0;
            touchY = 0;
            holdFrames = 0;
        }
    }

    protected final void pointerReleased(int x, int y)
    {
        touchReleased = true;
        // With input disabled the tap is registered here and kept until updateTouchHold clears it;
        // with input enabled release clears the press-time coordinates.
        if (!inputEnabled)
        {
            touchX = x;
            touchY = y;
        } else {
            setTouch(false, x, y);
        }
    }

    protected final void hideNotify()
    {
        visibility = 1;
    }

    protected final void showNotify()
    {
        visibility = 2;
    }
}
