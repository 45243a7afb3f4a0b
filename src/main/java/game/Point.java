/*
 * Mutable x/y pair; setPosition replaces both coordinates and moveVertical shifts only y by the
 * given amount.
 */
package game;

public final class Point
{
    int posX;
    int posY;

    public Point()
    {
        this.posX = 0;
        this.posY = 0;
    }

    public Point(int x, int y)
    {
        this.posX = x;
        this.posY = y;
    }

    public final void setPosition(int x, int y)
    {
        this.posX = x;
        this.posY = y;
    }

    public final void moveVertical(int dy)
    {
        this.posY += dy;
    }
}
