package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Before;
import org.junit.Test;

/** The race's rules, through the classes as RaceScene joins them. */
public class RaceRulesTest {

    @Before
    public void joinRace() {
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
        assertEquals(3, track.wrapIndex(18, 5));
        assertEquals(17, track.wrapIndex(2, -5));
        assertEquals(5, track.wrapIndex(5, 40));
        // however many laps off, as a rival far behind the finished player is
        assertEquals(10, track.wrapIndex(5, 65));
        assertEquals(0, track.wrapIndex(5, -65));
        track.slots[2].bend = 1;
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
        player.action = 1;
        player.startAction();
        assertEquals(85, player.dashTimer);
        assertEquals(0, player.action);
        player.action = 2;
        player.startAction();
        assertEquals(150, player.flapTimer);
        assertEquals(0, player.dashTimer);
        player.energy = 100;
        player.action = 5;
        player.startAction();
        assertEquals(100, player.boostTimer);
        assertEquals(115, player.energy);
        assertEquals(0, player.flapTimer);
    }

    @Test
    public void missileAndBucketHitTheRacerAhead() {
        Player2 player = RaceScene.actors[0];
        Player2 ahead = RaceScene.actors[1];
        player.action = 3;
        player.startAction();
        assertEquals(25, ahead.spinTimer);
        assertEquals(-15, ahead.recoil);
        assertEquals(10, player.recoil);
        // no bucket lands while the missile is on that racer
        player.action = 4;
        player.startAction();
        assertEquals(0, ahead.jumpTimer);
        ahead.spinTimer = 0;
        player.action = 4;
        player.startAction();
        assertEquals(25, ahead.jumpTimer);
        // nor a missile while the bucket is
        player.action = 3;
        player.startAction();
        assertEquals(0, ahead.spinTimer);
    }

    @Test
    public void bendsPushTheCarAndWallsCostEnergy() {
        Player2 player = RaceScene.actors[0];
        RaceScene.stage.slots[5].bend = 1;
        player.energy = 60;
        player.applyCurrent();
        assertEquals(-3, player.drift);
        player.drift = -48;
        player.energy = 160;
        player.applyCurrent();
        assertEquals(-30, player.drift);
        assertEquals(159 - 36, player.energy);
        player.drift = 55;
        player.energy = 120;
        RaceScene.stage.slots[5].bend = 0;
        player.applyCurrent();
        assertEquals(30, player.drift);
        assertEquals(119 - 31, player.energy);
        player.drift = 55;
        player.energy = 70;
        player.applyCurrent();
        assertEquals(69 - 16, player.energy);
        player.drift = 55;
        player.applyCurrent();
        assertEquals(10, player.energy);
        // a shield takes the hit
        player.flapTimer = 10;
        player.energy = 120;
        player.drift = 55;
        player.applyCurrent();
        assertEquals(119, player.energy);
    }

    @Test
    public void lapsAreCountedAtTheEndOfTheTrack() {
        Player2 player = RaceScene.actors[0];
        player.position = 18;
        player.advanceFrame();
        assertEquals(0, player.laps);
        player.advanceFrame();
        assertEquals(0, player.position);
        assertEquals(1, player.laps);
    }

    @Test
    public void placesAndTargets() {
        RankTable table = RaceScene.standing;
        assertEquals(5, table.countHigher(0));
        assertEquals(0, table.countHigher(5));
        RaceScene.actors[3].offset = 150;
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
