package game;

import static org.junit.Assert.assertEquals;

import java.util.Random;

import org.junit.Test;

/** Job 9: the last track finished in the top 3 brings up the ending, then the title credits. */
public class EndingTest {

    @Test
    public void lastTrackInTheTopThreeShowsTheEnding() throws Exception {
        GameScreen screen = Phone.title(false);
        // Best places on tracks 1 to 8. Track 9's entry, index 8, stays 0 until this race keeps
        // one.
        Phone.keep(1, 2, 3, 1, 2, 3, 1, 2);
        // Car class 3 (two down from the first), then two steps down to its third track.
        Phone.toTracks(2);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.waitFor("track 3", 5000, () -> Phone.shows("/map/map_07.png", 180, 200));
        // rivals and items draw from RaceScene.rnd: this seed's race ends in the top 3
        RaceScene.rnd = new Random(4);
        Phone.key(Phone.FIRE);
        Phone.waitFor("the race", 5000, () -> screen.screenState == 3 && RaceScene.actors[0] != null);
        // Two laps end the race. The long timeout covers a whole race at its frame delay.
        Phone.waitFor("the finish", 300000, () -> RaceScene.actors[0].laps >= 2);
        // The place is kept a moment after the finish, so poll for a non-zero entry.
        Phone.waitFor("the place kept", 5000, () -> GameScreen.ranking.load()[8] != 0);
        assertEquals(1, GameScreen.ranking.load()[8]);
        Phone.key(Phone.FIRE);
        Phone.waitFor("the ending", 30000, () -> screen.screenState == 4);
        // track by track: its view, its car and its best place
        Phone.waitFor("track 1's place", 5000, () -> Phone.shows("/rank/1th.png", 180, 380));
        Phone.waitFor("track 2's place", 10000, () -> Phone.shows("/rank/2th.png", 180, 380));
        Phone.waitFor("the title credits", 60000, () -> screen.screenState == 1 && screen.entryState == 9);
    }
}
