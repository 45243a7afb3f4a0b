package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class TouchHit
{
    public TouchHit(GameScreen paramGameCanvas, Graphics paramGraphics)
    {
    }

    public TouchHit()
    {
    }

    public static int[] spriteBounds(Sprite paramSprite)
    {
        int[] arrayOfInt = new int[4];
        arrayOfInt[0] = paramSprite.getX();
        arrayOfInt[1] = paramSprite.getY();
        arrayOfInt[2] = paramSprite.getWidth();
        arrayOfInt[3] = paramSprite.getHeight();
        return arrayOfInt;
    }

    public static int[] spriteBoundsWide(Sprite paramSprite)
    {
        int[] arrayOfInt = new int[4];
        arrayOfInt[0] = paramSprite.getX();
        arrayOfInt[1] = paramSprite.getY();
        arrayOfInt[2] = (paramSprite.getWidth() + 30);
        arrayOfInt[3] = paramSprite.getHeight();
        return arrayOfInt;
    }

    public static boolean isPressed()
    {
        if (GameScreen.touchX > 0) {
            return true;
        }
        return false;
    }

    public static byte hitRegion(int[] paramArrayOfInt)
    {
        if ((GameScreen.touchX > paramArrayOfInt[0]) && (GameScreen.touchX < paramArrayOfInt[0] + paramArrayOfInt[2]) && (GameScreen.touchY > paramArrayOfInt[1]) && (GameScreen.touchY < paramArrayOfInt[1] + paramArrayOfInt[3]))
        {
            return 1;
        }
        return -1;
    }

    // The left edge is always taken as 0; paramInt1 is not used.
    public static byte hitRect(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
    {
        if ((GameScreen.touchX > 0) && (GameScreen.touchX < paramInt3 + 0) && (GameScreen.touchY > paramInt2) && (GameScreen.touchY < paramInt2 + paramInt4))
        {
            return 1;
        }
        return -1;
    }

    public static byte hitSlot(int paramInt, int[] paramArrayOfInt)
    {
        for (byte b = 0; b < 4; b = (byte)(b + 1))
        {
            if ((GameScreen.touchX > paramArrayOfInt[0] + paramArrayOfInt[2] / 4 * b) && (GameScreen.touchX < paramArrayOfInt[0] + paramArrayOfInt[2] / 4 * (b + 1)) && (GameScreen.touchY > paramArrayOfInt[1]) && (GameScreen.touchY < paramArrayOfInt[1] + paramArrayOfInt[3]))
            {
                return b;
            }
        }
        return -1;
    }
}
