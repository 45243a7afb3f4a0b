package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 7: a race on track 1: an item, a dash, the finish, the place kept; then a race left by the exit key. */
public class RaceTest {

    @Test
    public void raceToTheFinishThenLeaveOne() {
        GameScreen screen = Phone.title(false);
        Phone.toTracks(0);
        Phone.key(Phone.FIRE);
        Phone.waitFor("the race", 5000, () -> screen.screenState == 3);
        long start = System.currentTimeMillis();
        // itemTimer must also reach 0: only then is the item in hand to use.
        Phone.waitFor("an item in hand", 60000, () -> RaceScene.actors[0] != null && RaceScene.actors[0].item != 0 && RaceScene.actors[0].itemTimer == 0);
        Player2 player = RaceScene.actors[0];
        int item = player.item;
        Phone.display().keyPressed(Phone.FIRE);
        Phone.waitFor("the item to be used", 2000, () -> player.item == 0);
        // Indexed by item number, 0 unused. Items 3 and 4 both read the user's faceTimer. Read
        // while fire is held, before the timers count down.
        int[] timers = {0, player.dashTimer, player.shieldTimer, player.faceTimer, player.faceTimer, player.boostTimer};
        Phone.display().keyReleased(Phone.FIRE);
        assertTrue("item " + item, timers[item] > 0);
        // a dash (item 1) shows the speed burst above or below the car
        player.item = 1;
        Phone.display().keyPressed(Phone.FIRE);
        Phone.waitFor("the speed burst", 2000, () -> Phone.shows("/bg/speedplus.png", 200, 100) || Phone.shows("/bg/speedplus.png", 200, 540));
        Phone.display().keyReleased(Phone.FIRE);
        Phone.waitFor("the finish", 300000, () -> player.laps >= 2);
        // the race keeps its frame delay: 2 laps of 360 slots at 3 frames a slot, 35 ms a frame or more at full speed
        assertTrue("the race ran too fast", System.currentTimeMillis() - start > 60000);
        // Index 0 holds track 1's place.
        Phone.waitFor("the place kept", 5000, () -> GameScreen.ranking.load()[0] != 0);
        int place = GameScreen.ranking.load()[0];
        Phone.waitFor("the place shown", 5000, () -> Phone.shows("/rank/" + place + "th.png", 180, 320));
        Phone.key(Phone.FIRE);
        Phone.waitFor("the track screen", 30000, () -> screen.screenState == 2 && screen.entryState == 2);
        // the exit key leaves a race
        Phone.waitFor("the track screen", 5000, () -> Phone.shows("/selectItem/mapItem.png", 180, 340));
        Phone.key(Phone.FIRE);
        // A new player object marks the new race. Speed above 0 means it is running and takes
        // keys.
        Phone.waitFor("the race", 20000, () -> RaceScene.actors[0] != player && RaceScene.actors[0].speed > 0);
        Phone.key(Phone.SOFT1);
        Phone.waitFor("the track screen", 30000, () -> screen.screenState == 2 && screen.entryState == 2);
        // A race left by the exit key keeps the earlier place.
        assertEquals(place, GameScreen.ranking.load()[0]);
    }
}
