/*
 * Checks the race rules without the emulator: each test sets RaceScene's static state directly,
 * calls Track, Player2 or RankTable, and asserts the numbers left behind. The state is rebuilt
 * before every test, so no test's changes reach the next.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Before;
import org.junit.Test;

/** The race's rules, through the classes as RaceScene joins them. */
public class RaceRulesTest {

    @Before
    public void joinRace() {
        // Builds a 20-slot track with its map points, then the player and five rivals, and the
        // RankTable last, once all the actors are in place.
        RaceScene.stage = new Track(20, 1);
        for (int i = 0; i < 20; i++) {
            RaceScene.stage.slots[i].mapPoint = new Point(i, i);
        }
        RaceScene.actors[0] = new Player2(0, 0, 0);
        for (int i = 1; i < 6; i++) {
            RaceScene.actors[i] = new Player2(i, i, 0, i * 100, 0);
        }
        RaceScene.standing = new RankTable();
    }

    @Test
    public void trackWrapsAndReadsBendsAhead() {
        Track track = RaceScene.stage;
        // Wraps by the 20 slots: 18 + 5 = 23 gives 3, 2 - 5 = -3 gives 17, and 5 + 40 gives 5.
        assertEquals(3, track.wrapIndex(18, 5));
        assertEquals(17, track.wrapIndex(2, -5));
        assertEquals(5, track.wrapIndex(5, 40));
        // however many laps off, as a rival far behind the finished player is
        assertEquals(10, track.wrapIndex(5, 65));
        // 5 - 65 = -60, three laps back, is slot 0.
        assertEquals(0, track.wrapIndex(5, -65));
        track.slots[2].bend = 1;
        // 18 + 4 wraps to slot 2, which was bent just above, while 18 + 5 is slot 3, still 0.
        assertEquals(1, track.bendAt(18, 4));
        assertEquals(0, track.bendAt(18, 5));
        // compareSlots looks 5 slots ahead and at the one after it
        assertEquals(1, track.compareSlots(16, 0));
        assertEquals(-1, track.compareSlots(17, 0));
        assertEquals(0, track.compareSlots(0, 0));
    }

    @Test
    public void itemsStartTheirTimers() {
        Player2 player = RaceScene.actors[0];
        player.item = 1;
        player.useItem();
        // Each item here sets its own timer and zeroes the previous one: dash 85, shield 150, and
        // boost 100, which also lifts speed from 100 to 115.
        assertEquals(85, player.dashTimer);
        assertEquals(0, player.item);
        player.item = 2;
        player.useItem();
        assertEquals(150, player.shieldTimer);
        assertEquals(0, player.dashTimer);
        player.speed = 100;
        player.item = 5;
        player.useItem();
        assertEquals(100, player.boostTimer);
        assertEquals(115, player.speed);
        assertEquals(0, player.shieldTimer);
    }

    @Test
    public void missileAndBucketHitTheRacerAhead() {
        Player2 player = RaceScene.actors[0];
        Player2 ahead = RaceScene.actors[1];
        player.item = 3;
        player.useItem();
        // A missile puts 25 on the rival's missile timer, -15 on its face timer and 10 on the
        // user's face timer.
        assertEquals(25, ahead.missileTimer);
        assertEquals(-15, ahead.faceTimer);
        assertEquals(10, player.faceTimer);
        // no bucket lands while the missile is on that racer
        player.item = 4;
        player.useItem();
        assertEquals(0, ahead.bucketTimer);
        ahead.missileTimer = 0;
        player.item = 4;
        player.useItem();
        assertEquals(25, ahead.bucketTimer);
        // nor a missile while the bucket is
        player.item = 3;
        player.useItem();
        assertEquals(0, ahead.missileTimer);
    }

    @Test
    public void bendsPushTheCarAndWallsCostEnergy() {
        Player2 player = RaceScene.actors[0];
        RaceScene.stage.slots[5].bend = 1;
        player.speed = 60;
        player.applyCurrent();
        assertEquals(-3, player.drift);
        // Past the wall, the drift is pulled back to -30 or 30 and speed loses 1 plus a cost that
        // rises with speed: 36 at 160, 31 at 120 and 16 at 70, and a further hit takes 53 down to
        // 10.
        player.drift = -48;
        player.speed = 160;
        player.applyCurrent();
        assertEquals(-30, player.drift);
        assertEquals(159 - 36, player.speed);
        player.drift = 55;
        player.speed = 120;
        RaceScene.stage.slots[5].bend = 0;
        player.applyCurrent();
        assertEquals(30, player.drift);
        assertEquals(119 - 31, player.speed);
        player.drift = 55;
        player.speed = 70;
        player.applyCurrent();
        assertEquals(69 - 16, player.speed);
        player.drift = 55;
        player.applyCurrent();
        assertEquals(10, player.speed);
        // a shield takes the hit
        player.shieldTimer = 10;
        player.speed = 120;
        player.drift = 55;
        player.applyCurrent();
        // Under a shield only the 1 is lost, so 120 ends at 119.
        assertEquals(119, player.speed);
    }

    @Test
    public void lapsAreCountedAtTheEndOfTheTrack() {
        Player2 player = RaceScene.actors[0];
        player.position = 18;
        player.advanceSlot();
        assertEquals(0, player.laps);
        // The second step from slot 18 wraps to slot 0 and counts lap 1.
        player.advanceSlot();
        assertEquals(0, player.position);
        assertEquals(1, player.laps);
    }

    @Test
    public void placesAndTargets() {
        RankTable table = RaceScene.standing;
        assertEquals(5, table.countHigher(0));
        assertEquals(0, table.countHigher(5));
        RaceScene.actors[3].offset = 150;
        // With rival 3 at offset 150, the targets picked from 0 and 3 are 1 and 2, and 3 counts 3
        // racers higher.
        assertEquals(1, table.pickTarget(0));
        assertEquals(2, table.pickTarget(3));
        assertEquals(3, table.countHigher(3));
        // nobody ahead: a random rival, never the player
        for (int i = 0; i < 50; i++) {
            int target = table.pickTarget(5);
            assertNotEquals(5, target);
            assertNotEquals(0, target);
        }
    }
}
