/*
 * Walks the car screen before and after keeping places 1, 2 and 3 for the first three tracks, then
 * tries the second track of car class 2.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 8: top places on tracks 1 to 3 unlock car class 2 and its first track. */
public class ProgressTest {

    @Test
    public void placesUnlockTheNextCarClass() throws Exception {
        GameScreen screen = Phone.title(false);
        Phone.toDrivers();
        Phone.key(Phone.FIRE);
        Phone.waitFor("the car screen", 5000, () -> Phone.shows("/selectItem/car1.png", 180, 320));
        Phone.key(Phone.DOWN);
        Phone.waitFor("car class 2, locked", 5000, () -> Phone.shows("/selectItem/lockCar2.png", 180, 320));
        // The places are written while the car screen is up, and that screen is left and entered
        // again before class 2 is checked.
        Phone.keep(1, 2, 3);
        Phone.key(Phone.SOFT1);
        Phone.waitFor("the driver screen", 5000, () -> Phone.shows("/selectItem/card1.png", 130, 320));
        Phone.key(Phone.FIRE);
        Phone.waitFor("the car screen", 5000, () -> Phone.shows("/selectItem/car1.png", 180, 320));
        Phone.key(Phone.DOWN);
        Phone.waitFor("car class 2, open", 5000, () -> Phone.shows("/selectItem/car2.png", 180, 320));
        Phone.key(Phone.FIRE);
        Phone.waitFor("its track screen", 5000, () -> Phone.shows("/map/map_03.png", 180, 200));
        assertEquals(1, screen.carClass);
        // only its first track is open
        Phone.key(Phone.DOWN);
        Phone.waitFor("track 2", 5000, () -> Phone.shows("/map/map_04.png", 180, 200));
        Phone.key(Phone.FIRE);
        // Fire on the locked second track still leaves screenState at 2 a second later, and the
        // race that follows starts on track index 0.
        Phone.pause(1000);
        assertEquals(2, screen.screenState);
        Phone.key(Phone.UP);
        Phone.key(Phone.FIRE);
        Phone.waitFor("the race", 5000, () -> screen.screenState == 3);
        assertEquals(0, screen.track);
    }
}
