package game;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteLoader
{
    static
    {
        new Random();
    }

    private static Image loadImage(String paramString)
    {
        try
        {
            return Image.createImage(paramString);
        }
        catch (IOException localIOException)
        {
            System.out.println("\u5716\u7247" + paramString + "error");
            localIOException.printStackTrace();
        }return null;
    }

    public static Sprite createSprite(String paramString, int paramInt1, int paramInt2)
    {
        Image localImage = loadImage(paramString);
        return new Sprite(localImage, localImage.getWidth(), localImage.getHeight() / paramInt2);
    }
}
