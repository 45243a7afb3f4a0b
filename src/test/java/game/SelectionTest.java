package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 6: driver, car class and track, with back steps. */
public class SelectionTest {

    @Test
    public void chooseDriverCarAndTrack() {
        GameScreen screen = Phone.title(false);
        Phone.toDrivers();
        // back from the driver screen: the title menu
        Phone.key(Phone.SOFT1);
        Phone.waitFor("the title menu", 5000, () -> screen.screenState == 1 && screen.entryState == 5);
        Phone.toDrivers();
        // the up arrow scrolls to the second driver, a touch on the card chooses it
        Phone.touch(180, 90);
        Phone.waitFor("driver 2", 5000, () -> Phone.shows("/selectItem/card2.png", 130, 320));
        // A touch on the card chooses it, as fire would.
        Phone.touch(130, 320);
        Phone.waitFor("the car screen", 5000, () -> Phone.shows("/selectItem/car1.png", 180, 320));
        // Drivers count from 0: the second is 1.
        assertEquals(1, screen.driver);
        // car class 2 is locked
        Phone.key(Phone.DOWN);
        Phone.waitFor("car class 2", 5000, () -> Phone.shows("/selectItem/lockCar2.png", 180, 320));
        Phone.key(Phone.FIRE);
        // Give fire on the locked class a second to act before checking the screen hasn't moved
        // on.
        Phone.pause(1000);
        Phone.waitFor("car class 2 still", 5000, () -> Phone.shows("/selectItem/lockCar2.png", 180, 320));
        Phone.key(Phone.UP);
        Phone.key(Phone.FIRE);
        Phone.waitFor("the track screen", 5000, () -> Phone.shows("/map/map_01.png", 180, 200));
        // back a step, and forward again
        Phone.key(Phone.SOFT1);
        Phone.waitFor("the car screen", 5000, () -> Phone.shows("/selectItem/car1.png", 180, 320));
        Phone.key(Phone.FIRE);
        Phone.waitFor("the track screen", 5000, () -> Phone.shows("/map/map_01.png", 180, 200));
        Phone.key(Phone.DOWN);
        Phone.waitFor("track 2", 5000, () -> Phone.shows("/map/map_02.png", 180, 200));
        // A touch at the centre starts the chosen track.
        Phone.touch(180, 320);
        Phone.waitFor("the race", 5000, () -> screen.screenState == 3);
        assertEquals(1, screen.driver);
        assertEquals(0, screen.carClass);
        // Track 2, counted from 0.
        assertEquals(1, screen.track);
    }
}
