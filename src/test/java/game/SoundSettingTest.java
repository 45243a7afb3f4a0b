package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 3: the volume bar on menu item 2. */
public class SoundSettingTest {

    @Test
    public void volumeBarSetsTheVolume() {
        // the sound choice's right point turns the sound off
        GameScreen screen = Phone.title(false);
        assertEquals(0, screen.volume);
        Phone.menu();
        Phone.key(Phone.LEFT);
        Phone.key(Phone.FIRE);
        Phone.waitFor("the volume bar", 5000, () -> Phone.shows("/menu/volBar.png", 100, 300));
        Phone.key(Phone.DOWN);
        // Each DOWN adds 20 and UP takes it off: 0 + 20 = 20, then 20 + 20 + 20 - 20 = 40.
        assertEquals(20, screen.volume);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.UP);
        assertEquals(40, screen.volume);
        Phone.key(Phone.FIRE);
        // Fire closes the bar and keeps the volume.
        Phone.waitFor("the bar to close", 5000, () -> Phone.shows("/menu/menu.png", 100, 300));
        // touching item 2 twice: MicroEmulator's players always report volume 0, so the sound goes to 100
        Phone.item(2);
        Phone.item(2);
        assertEquals(100, screen.volume);
    }
}
