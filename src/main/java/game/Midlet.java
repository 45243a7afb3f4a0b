/*
 * MIDlet entry point: it publishes itself in the static ml so GameScreen can read app properties,
 * and builds the single GameScreen on the first startApp.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet
{
    private GameScreen screen;
    public static Midlet ml;

    public Midlet()
    {
        ml = this;
    }

    protected void destroyApp(boolean unconditional)
    {
    }

    protected void pauseApp()
    {
    }

    protected void startApp()
    {
        // Later startApp calls, after a pause, keep the existing screen and its loop thread.
        if (this.screen == null)
            this.screen = new GameScreen(Display.getDisplay(this));
        System.gc();
    }

    public void exit()
    {
        try {
            destroyApp(true);
        }
        catch (Exception ex) {
        }
        notifyDestroyed();
    }
}
