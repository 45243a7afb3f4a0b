/*
 * Loads an image resource and cuts it into a Sprite whose frames span the full width and height /
 * rows, so 4 rows on a 64-pixel image gives 16-pixel frames.
 */
package game;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteLoader
{
    private static Image loadImage(String path)
    {
        try
        {
            return Image.createImage(path);
        }
        catch (IOException ex)
        {
            System.out.println("\u5716\u7247" + path + "error");
            ex.printStackTrace();
        }return null;
    }

    public static Sprite createSprite(String path, int columns, int rows)
    {
        Image image = loadImage(path);
        return new Sprite(image, image.getWidth(), image.getHeight() / rows);
    }
}
