/*
 * Holds one track as a ring of slot records carrying a bend, an item-box flag and a map point,
 * plus five colour triples chosen by theme. bendAt and compareSlots wrap their index, so callers
 * can look ahead past the end, while mapX and mapY index directly and need 0 to size - 1.
 */
package game;

public final class Track
{
    public RecordData[] slots;
    int loaded = 0;
    int size;
    /**
     * Each palette array holds red, green and blue; a theme outside 1–7 leaves all five at 0, 0,
     * 0.
     */
    int[] primary;
    int[] secondary;
    int[] accent;
    int[] background;
    int[] shadow;

    public Track(int size, int theme)
    {
        this.slots = new RecordData[size];
        for (int i = 0; i < size; i++) {
            this.slots[i] = new RecordData();
        }

        this.primary = new int[3];
        this.secondary = new int[3];
        this.accent = new int[3];
        this.background = new int[3];
        this.shadow = new int[3];

        switch (theme)
        {
        case 1:
            setPrimary(62, 132, 255);
            setSecondary(237, 6, 0);
            setAccent(255, 255, 255);
            setBackground(80, 80, 80);
            setShadow(98, 98, 98);
            break;
        case 2:
            setPrimary(62, 132, 255);
            setSecondary(50, 90, 204);
            setAccent(118, 163, 224);
            setBackground(169, 170, 191);
            setShadow(184, 197, 213);
            break;
        case 3:
            setPrimary(62, 132, 255);
            setSecondary(237, 154, 0);
            setAccent(255, 255, 255);
            setBackground(202, 176, 149);
            setShadow(222, 199, 165);
            break;
        case 4:
            setPrimary(61, 132, 255);
            setSecondary(47, 98, 190);
            setAccent(255, 255, 255);
            setBackground(180, 180, 180);
            setShadow(200, 200, 200);
            break;
        case 5:
            setPrimary(62, 132, 255);
            setSecondary(202, 49, 51);
            setAccent(235, 156, 3);
            setBackground(90, 90, 90);
            setShadow(100, 100, 100);
            break;
        case 6:
            setPrimary(62, 132, 255);
            setSecondary(237, 154, 0);
            setAccent(255, 255, 255);
            setBackground(80, 80, 80);
            setShadow(98, 98, 98);
            break;
        case 7:
            setPrimary(76, 25, 56);
            setSecondary(173, 57, 154);
            setAccent(232, 115, 38);
            setBackground(143, 122, 153);
            setShadow(178, 152, 179);
        }

        this.size = size;
    }

    /**
     * offset may be negative or beyond size; applyCurrent reads 5 ahead and reactToTerrain reads 6
     * and 7 ahead.
     */
    public final int bendAt(int index, int offset)
    {
        index = wrapIndex(index, offset);
        return this.slots[index].bend;
    }

    /**
     * Looks 5 slots ahead and compares that bend with the next slot's: -1 when the bend falls, 1
     * when it rises, 0 when equal.
     */
    public final int compareSlots(int index, int offset)
    {
        int delta = 0;
        index = wrapIndex(index, 5);
        if (this.slots[index].bend > bendAt(index, 1)) delta = -1;
        if (this.slots[index].bend < bendAt(index, 1)) delta = 1;

        return delta;
    }

    /**
     * Handles offsets of any size by repeated adding or subtracting: with size 100, index 98 and
     * offset 5 give 3, and index 2 with offset -5 gives 97. size must be above 0 or the loops
     * never end.
     */
    public final int wrapIndex(int index, int offset)
    {
        index += offset;
        while (index >= this.size) index -= this.size;
        while (index < 0) index += this.size;
        return index;
    }

    public final int mapX(int index)
    {
        return this.slots[index].mapPoint.posX;
    }

    public final int mapY(int index)
    {
        return this.slots[index].mapPoint.posY;
    }

    private void setPrimary(int red, int green, int blue)
    {
        this.primary[0] = red;
        this.primary[1] = green;
        this.primary[2] = blue;
    }

    private void setSecondary(int red, int green, int blue)
    {
        this.secondary[0] = red;
        this.secondary[1] = green;
        this.secondary[2] = blue;
    }

    private void setAccent(int red, int green, int blue)
    {
        this.accent[0] = red;
        this.accent[1] = green;
        this.accent[2] = blue;
    }

    private void setBackground(int red, int green, int blue)
    {
        this.background[0] = red;
        this.background[1] = green;
        this.background[2] = blue;
    }

    private void setShadow(int red, int green, int blue)
    {
        this.shadow[0] = red;
        this.shadow[1] = green;
        this.shadow[2] = blue;
    }
}
