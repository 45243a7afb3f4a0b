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
    private static byte keyMode = 0;
    public static SoundPlayer music;
    public int volume = 60;
    public int carClass = 0;
    public int driver = 0;
    public int track = 0;
    public int screenState = 2;
    public byte entryState;
    public static ShortArrayStore ranking;
    public static int screenWidth;
    public static int screenHeight;
    public static int touchX;
    public static int touchY;
    public static byte visibility;
    public static String message = "";
    private static boolean pointerHeld;
    private static int holdFrames;
    public static boolean inputEnabled = true;

    public GameScreen(Display paramDisplay)
    {
        super(false);
        setFullScreenMode(true);
        display = paramDisplay;
        paramDisplay.setCurrent(this);
        this.graphics = getGraphics();
        this.volume = 0;
        screenHeight = 360;
        screenWidth = 640;
        visibility = 0;
        ranking = new ShortArrayStore(9, "rank");
        try {
            GameLoop localGameLoop = new GameLoop(this, this.graphics);
            localGameLoop.start();
        }
        catch (Exception localException) {
            localException.printStackTrace();
        }
        keyMode = (byte)Integer.parseInt(Midlet.ml.getAppProperty("MIDlet-Version").substring(3, 4));
    }

    protected final void keyPressed(int paramInt)
    {
        byte b = (byte)paramInt;
        switch (keyMode)
        {
        case 0:
            switch (paramInt)
            {
            case -2:
            case 48:
            case 56:
                b = -4;
                break;
            case -1:
            case 50:
                b = -3;
                break;
            case -3:
            case 52:
                b = -1;
                break;
            case -4:
            case 54:
                b = -2;
                break;
            case -5:
            case 53:
                b = -5;
                break;
            case -7:
                b = -7;
                break;
            case -6:
                b = -6;
            }
            break;
        case 3:
            switch (paramInt)
            {
            case -2:
            case 48:
            case 56:
                b = -4;
                break;
            case -1:
            case 50:
                b = -3;
                break;
            case -3:
            case 52:
                b = -1;
                break;
            case -4:
            case 54:
                b = -2;
                break;
            case -5:
            case 53:
                b = -5;
                break;
            case -7:
                b = -6;
                break;
            case -6:
                b = -7;
            }
            break;
        case 1:
            switch (paramInt)
            {
            case -1:
            case 50:
                b = -3;
                break;
            case -6:
            case 48:
            case 56:
                b = -4;
                break;
            case -5:
            case 54:
                b = -2;
                break;
            case -2:
            case 52:
                b = -1;
                break;
            case -20:
            case 53:
                b = -5;
                break;
            case -22:
                b = -7;
                break;
            case -21:
                b = -6;
            }
            break;
        case 2:
            switch (paramInt)
            {
            case -1:
            case 50:
                b = -3;
                break;
            case -2:
            case 48:
            case 56:
                b = -4;
                break;
            case -3:
            case 52:
                b = -1;
                break;
            case -4:
            case 54:
                b = -2;
                break;
            case -5:
            case 53:
                b = -5;
                break;
            case -22:
                b = -7;
                break;
            case -21:
                b = -6;
            }
        }

        this.keyCode = b;
    }

    protected final void keyReleased(int paramInt)
    {
        this.keyCode = 0;
    }

    private static void setTouch(boolean paramBoolean, int paramInt1, int paramInt2)
    {
        if (paramBoolean)
        {
            touchX = paramInt1;
            touchY = paramInt2;
        }
        else
        {
            touchX = 0;
            touchY = 0;
        }
    }

    protected final void pointerPressed(int paramInt1, int paramInt2)
    {
        pointerHeld = false;
        if (inputEnabled)
            setTouch(true, paramInt1, paramInt2);
    }

    public static void updateTouchHold()
    {
        if ((inputEnabled) || (!pointerHeld) || (touchX == 0) || (touchY == 0))
            return;
        holdFrames += 1;
        if (holdFrames > 0)
        {
            touchX = 0;
            touchY = 0;
            holdFrames = 0;
        }
    }

    protected final void pointerReleased(int paramInt1, int paramInt2)
    {
        pointerHeld = true;
        if (!inputEnabled)
        {
            touchX = paramInt1;
            touchY = paramInt2;
        } else {
            setTouch(false, paramInt1, paramInt2);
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
