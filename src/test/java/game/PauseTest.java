/*
 * Hides the game behind an empty Canvas, as a call would, and checks three things: the music
 * stops, showing the game again brings up the continue note with the music still off, and a touch
 * restarts the music with visibility back at 0.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/** Job 10: the phone hides the game and shows it again. */
public class PauseTest {

    @Test
    public void hiddenGameStopsItsMusicAndContinuesOnATouch() {
        GameScreen screen = Phone.title(true);
        assertNotNull(GameScreen.music);
        Display display = Display.getDisplay(Midlet.ml);
        // another screen comes up, say a call
        display.setCurrent(new Canvas() {
            protected void paint(Graphics g) {
            }
        });
        Phone.waitFor("the music to stop", 5000, () -> GameScreen.music == null);
        display.setCurrent(screen);
        Phone.waitFor("the continue note", 5000, () -> Phone.shows("/loading/note_continue.png", 180, 320));
        // Showing the game again is not enough to restart the music.
        assertNull(GameScreen.music);
        Phone.touch(180, 320);
        Phone.waitFor("the music", 5000, () -> GameScreen.music != null);
        assertEquals(0, GameScreen.visibility);
    }
}
