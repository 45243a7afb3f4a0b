package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** Job 1: the sound choice, the logo, the turn screen, then the title. */
public class StartTest {

    @Test
    public void musicOnThenLogoThenTitle() {
        GameScreen screen = Phone.start();
        Phone.touch(120, 350);
        assertEquals(60, screen.volume);
        // Wait for the logo sound's endOfMedia before timing the logo.
        Phone.waitFor("the logo music to play through", 5000, () -> "endOfMedia".equals(GameScreen.message));
        // the logo doesn't take a touch
        Phone.touch(180, 320);
        assertEquals(0, screen.screenState);
        // Six seconds for the logo and the turn screen to pass. Then a touch reaches the title.
        Phone.pause(6000);
        Phone.touch(180, 320);
        Phone.waitFor("the title", 5000, () -> screen.screenState == 1);
        // With music chosen, the title has a player.
        assertNotNull(GameScreen.music);
    }
}
