/*
 * Hit tests against GameScreen.touchX and touchY using bounds arrays of x, y, width and height; a
 * touchX of 0 means no touch.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class TouchHit
{
    public TouchHit(GameScreen screen, Graphics graphics)
    {
    }

    public TouchHit()
    {
    }

    public static int[] spriteBounds(Sprite sprite)
    {
        int[] bounds = new int[4];
        bounds[0] = sprite.getX();
        bounds[1] = sprite.getY();
        bounds[2] = sprite.getWidth();
        bounds[3] = sprite.getHeight();
        return bounds;
    }

    /**
     * Extends the hit area 30 pixels to the right of the sprite.
     */
    public static int[] spriteBoundsWide(Sprite sprite)
    {
        int[] bounds = new int[4];
        bounds[0] = sprite.getX();
        bounds[1] = sprite.getY();
        bounds[2] = (sprite.getWidth() + 30);
        bounds[3] = sprite.getHeight();
        return bounds;
    }

    public static boolean isPressed()
    {
        if (GameScreen.touchX > 0) {
            return true;
        }
        return false;
    }

    /**
     * Edges are exclusive, so a touch exactly on x or x + width misses; returns 1 on a hit and -1
     * otherwise.
     */
    public static byte hitRegion(int[] bounds)
    {
        if ((GameScreen.touchX > bounds[0]) && (GameScreen.touchX < bounds[0] + bounds[2]) && (GameScreen.touchY > bounds[1]) && (GameScreen.touchY < bounds[1] + bounds[3]))
        {
            return 1;
        }
        return -1;
    }

    // The left edge is always taken as 0; x is not used.
    public static byte hitRect(int x, int y, int width, int height)
    {
        if ((GameScreen.touchX > 0) && (GameScreen.touchX < width) && (GameScreen.touchY > y) && (GameScreen.touchY < y + height))
        {
            return 1;
        }
        return -1;
    }

    /**
     * Splits the bounds into four columns of width / 4 and returns the column 0–3 or -1; width 100
     * gives 25-pixel columns, and touches on column borders miss.
     */
    public static byte hitSlot(int slots, int[] bounds)
    {
        for (byte slot = 0; slot < 4; slot = (byte)(slot + 1))
        {
            if ((GameScreen.touchX > bounds[0] + bounds[2] / 4 * slot) && (GameScreen.touchX < bounds[0] + bounds[2] / 4 * (slot + 1)) && (GameScreen.touchY > bounds[1]) && (GameScreen.touchY < bounds[1] + bounds[3]))
            {
                return slot;
            }
        }
        return -1;
    }
}
