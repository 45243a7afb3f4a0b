/*
 * Keeps one racer's state and the per-call rules that move it around RaceScene.stage. position
 * walks the track's slots and counts a lap on each wrap, while drift is pushed by bends in
 * applyCurrent and pulled back by steering, where stance (0–4) steps one unit per call toward
 * targetStance. Speed falls with hard steering, drift limits and hits. The driver sets toughness
 * and steerBonus, which scale item timers, speed loss and steering. refreshState hands out items
 * and spins a roulette, and useItem fires them, with attacks landing on the rival
 * RaceScene.standing.pickTarget chooses.
 */
package game;

public final class Player2
{
    int index;
    int driver;
    int carClass;
    int item;
    int laps;
    int speed;
    int offset;
    int position;
    int screenX;
    int drift;
    /**
     * -1, 0 or 1; steering the opposite way is refused until relaxStance brings stance to 0 and
     * clears this.
     */
    int side;
    int stance;
    int shieldTimer;
    int boostTimer;
    int bucketTimer;
    int dashTimer;
    int missileTimer;
    int frameClock = 200;
    int effectFrame = 0;
    int targetStance = 0;
    int itemTimer;
    int acceleration;
    private int toughness;
    private int steerBonus;
    int faceTimer;
    int faceBob;

    public Player2(int index, int driver, int carClass)
    {
        this.index = 0;
        this.driver = driver;
        this.carClass = carClass;
        this.offset = 0;
        this.position = 0;
        this.drift = 0;
        resetCounters();
        applyDriver(driver);
    }

    /**
     * refreshState reads RaceScene.actors[0] and RaceScene.stage, so both must exist first;
     * resetCounters then clears the item and laps it may have set, keeping position and screenX.
     */
    public Player2(int index, int driver, int carClass, int offset, int drift)
    {
        this.index = index;
        this.driver = driver;
        this.carClass = carClass;
        this.offset = offset;
        this.drift = drift;
        refreshState();
        resetCounters();
        applyDriver(driver);
    }

    private void resetCounters()
    {
        this.stance = 0;
        this.laps = 0;
        this.item = 0;
        this.speed = 0;
        this.side = 0;
    }

    public final void clearTimers()
    {
        this.shieldTimer = 0;
        this.boostTimer = 0;
        this.bucketTimer = 0;
        this.dashTimer = 0;
        this.missileTimer = 0;
    }

    /**
     * With toughness 2, a dash (1) lasts 85, a shield (2) 150 and a boost (5) 100, each clearing
     * the other timers; items 3 and 4 hit the nearest racer with a higher offset and leave own
     * timers alone.
     */
    public final void useItem()
    {
        this.frameClock = 180;
        this.effectFrame = 0;
        switch (this.item)
        {
        case 1:
            this.dashTimer = (75 + this.toughness * 5);
            this.bucketTimer = 0;
            this.missileTimer = 0;
            this.boostTimer = 0;
            this.shieldTimer = 0;
            break;
        case 2:
            this.shieldTimer = (140 + this.toughness * 5);
            this.dashTimer = 0;
            this.boostTimer = 0;
            this.missileTimer = 0;
            this.bucketTimer = 0;
            break;
        case 3:
            this.faceTimer = 10;
            RaceScene.actors[RaceScene.standing.pickTarget(this.index)].takeHit(3);
            break;
        case 4:
            this.faceTimer = 10;
            RaceScene.actors[RaceScene.standing.pickTarget(this.index)].takeHit(4);
            break;
        case 5:
            this.boostTimer = (90 + this.toughness * 5);
            this.bucketTimer = 0;
            this.missileTimer = 0;
            this.dashTimer = 0;
            this.shieldTimer = 0;
            if (this.speed <= 160) this.speed += 15;
        }
        this.item = 0;
    }

    /**
     * An item 3 hit sets missileTimer unless bucketTimer is 5 or more; item 4 is the mirror.
     * Either cancels dash and boost, and a shield only spares the face reaction.
     */
    private void takeHit(int item)
    {
        switch (item)
        {
        case 3:
            if (this.bucketTimer < 5)
            {
                this.missileTimer = 25;
                this.dashTimer = 0;
                this.boostTimer = 0;
                if (this.shieldTimer == 0) this.faceTimer = -15;
            }
            break;
        case 4:
            if (this.missileTimer < 5)
            {
                this.bucketTimer = 25;
                this.dashTimer = 0;
                this.boostTimer = 0;
                if (this.shieldTimer == 0) this.faceTimer = -15;
            }
            break;
        }
    }

    public final void nextEffectFrame(int lastFrame, int period)
    {
        if (this.frameClock < 0)
        {
            this.frameClock += 180;
            this.effectFrame += 1;
            if (this.effectFrame > lastFrame) this.effectFrame = 0;
        }
    }

    public final void advanceSlot()
    {
        this.position += 1;
        if (this.position >= RaceScene.stage.size)
        {
            this.position = 0;
            this.laps += 1;
        }
    }

    /**
     * Step size for the screenX walk: 1 below 5, then 2, 3, 4, 5 from 5, 15, 30 and 50, and 6 from
     * 75 up; negative values get 1.
     */
    private static int speedTier(int x)
    {
        int i = 1;
        if ((x >= 5) && (x < 15)) i = 2;
        else if ((x >= 15) && (x < 30)) i = 3;
        else if ((x >= 30) && (x < 50)) i = 4;
        else if ((x >= 50) && (x < 75)) i = 5;
        else if (x >= 75) i = 6;
        return i;
    }

    /**
     * The slot is copied from RaceScene.actors[0], and while that slot has an item box every call
     * restarts the roulette with a new random item.
     */
    public final void refreshState()
    {
        this.position = RaceScene.actors[0].position;
        if (RaceScene.stage.slots[this.position].itemBox == 1)
        {
            if (this.index == 1) System.gc();
            // Index 0 spins for 20 calls; others spin (roll % 15) * 20 + 40 - carClass * 10, so
            // roll 3 with carClass 1 gives 90.
            if (this.index == 0)
                this.itemTimer = 20;
            else
                this.itemTimer = (Math.abs(RaceScene.rnd.nextInt()) % 15 * 20 + 40 - this.carClass * 10);
            this.item = (Math.abs(RaceScene.rnd.nextInt()) % 5 + 1);
        }
        if (this.itemTimer > 0)
        {
            this.item += 1;
            if (this.item > 5) this.item = 1;
            this.itemTimer -= 1;
        }
        // offset / 30 truncates toward zero, so offsets from -29 to 29 give screenX 5; offset 60
        // walks 115, 109, 103 for screenX 17, and offset -30 walks to 121 for screenX -1.
        int i = this.offset / 30;
        this.screenX = 115;
        for (; i > 0; i--) this.screenX -= speedTier(this.screenX);
        for (; i < 0; i++) this.screenX += speedTier(this.screenX);
        this.screenX = (120 - this.screenX);
        if (this.position >= RaceScene.stage.size)
        {
            this.position -= RaceScene.stage.size;
            this.laps += 1;
        }
        if (this.position < 0) this.position += RaceScene.stage.size;
    }

    /**
     * The bend five slots ahead pushes drift against its own sign by its size plus speed / 30:
     * bend 3 at speed 90 lowers drift by 6, and bend -3 raises it by 6.
     */
    public final void applyCurrent()
    {
        if (RaceScene.stage.bendAt(this.position, 5) != 0)
        {
            if (RaceScene.stage.bendAt(this.position, 5) < 0)
                this.drift -= RaceScene.stage.bendAt(this.position, 5) - this.speed / 30;
            else {
                this.drift -= RaceScene.stage.bendAt(this.position, 5) + this.speed / 30;
            }
        }

        // Past ±45 the racer loses 1 speed per call; at ±50 it takes a speed cut and is set back
        // to ±30.
        if ((this.drift < -45) || (this.drift > 45)) this.speed -= 1;
        if (this.drift <= -50)
        {
            reduceSpeed();
            this.drift = -30;
        }
        if (this.drift >= 50)
        {
            reduceSpeed();
            this.drift = 30;
        }
    }

    /**
     * applySteer runs before side is updated, so the first call out of neutral moves stance but
     * adds no drift.
     */
    public final void steer(int direction)
    {
        if ((direction == -1) && (this.side != 1))
        {
            this.targetStance = 4;
            applySteer();
            this.side = -1;
        }
        else if ((direction == 1) && (this.side != -1))
        {
            this.targetStance = 4;
            applySteer();
            this.side = 1;
        } else {
            relaxStance();
        }

        if (this.boostTimer != 0)
        {
            if (this.drift + 10 < 0)
                this.drift += 15;
            else if (this.drift - 10 > 0)
                this.drift -= 15;
            else
                this.drift = 0;
        }
    }

    /**
     * Ahead of a bend it aims drift at 25 or -25 on the bend's sign, and on straights it aims
     * drift beyond ±15 at ±15; a bend 7 slots ahead with none at 6 changes nothing.
     */
    public final void reactToTerrain()
    {
        if (RaceScene.stage.bendAt(this.position, 7) != 0)
        {
            if (RaceScene.stage.bendAt(this.position, 6) > 0)
            {
                if ((this.drift < 25) && (this.side != -1))
                {
                    setStanceByDistance(25);
                    applySteer();
                    this.side = 1;
                } else {
                    relaxStance();
                }
            }
            else if (RaceScene.stage.bendAt(this.position, 6) < 0)
            {
                if ((this.drift > -25) && (this.side != 1))
                {
                    setStanceByDistance(-25);
                    applySteer();
                    this.side = -1;
                } else {
                    relaxStance();
                }
            }

        }
        else if ((this.drift > 15) && (this.side != 1))
        {
            setStanceByDistance(15);
            applySteer();
            this.side = -1;
        }
        else if ((this.drift < -15) && (this.side != -1))
        {
            setStanceByDistance(-15);
            applySteer();
            this.side = 1;
        } else {
            relaxStance();
        }
    }

    /**
     * Moves drift 6 - toughness away from the other racer's drift, 4 with toughness 2; equal
     * drifts leave it alone.
     */
    public final void bumpAway(int otherDrift)
    {
        if (otherDrift > this.drift)
            this.drift -= 6 - this.toughness;
        else if (otherDrift < this.drift)
            this.drift += 6 - this.toughness;
    }

    /**
     * With toughness 2, speed 160 drops by 36 to 124; below 60 speed is set to 10 whatever its
     * value.
     */
    private void reduceSpeed()
    {
        if (this.shieldTimer > 0) return;
        if (this.speed >= 150)
            this.speed -= 40 - (this.toughness << 1);
        else if (this.speed >= 100)
            this.speed -= 35 - (this.toughness << 1);
        else if (this.speed >= 60)
            this.speed -= 20 - (this.toughness << 1);
        else
            this.speed = 10;
    }

    /**
     * Without boost, stances 1–4 add 2, 3, 5 or 6 plus steerBonus to drift times side and cost 0,
     * 1, 3 - steerBonus or 5 - steerBonus speed; steerBonus 2 at stance 4 gives +8 drift for 3
     * speed.
     */
    private void applySteer()
    {
        if (this.stance != this.targetStance)
        {
            if (this.stance > this.targetStance)
                this.stance -= 1;
            else if (this.stance < this.targetStance) {
                this.stance += 1;
            }
        }
        if (this.boostTimer > 0)
        {
            if (this.speed < 175) this.speed += 10;
            if (this.drift + 10 < 0)
                this.drift += 15;
            else if (this.drift - 10 > 0)
                this.drift -= 15;
            else
                this.drift = 0;
        }
        else
        {
            if (this.stance == 1)
            {
                this.drift += (2 + this.steerBonus) * this.side;
            }
            else if (this.stance == 2)
            {
                this.drift += (3 + this.steerBonus) * this.side;
                this.speed -= 1;
            }
            else if (this.stance == 3)
            {
                this.drift += (5 + this.steerBonus) * this.side;
                this.speed -= 3 - this.steerBonus;
            }
            else if (this.stance == 4)
            {
                this.drift += (6 + this.steerBonus) * this.side;
                this.speed -= 5 - this.steerBonus;
            }
        }
    }

    /**
     * Gap under 5 gives stance 1, under 15 gives 2, under 30 gives 3, under 60 gives 4; a gap of
     * 60 or more leaves targetStance unchanged.
     */
    private void setStanceByDistance(int targetDrift)
    {
        if (targetDrift > this.drift)
        {
            if (targetDrift - this.drift < 5)
                this.targetStance = 1;
            else if (targetDrift - this.drift < 15)
                this.targetStance = 2;
            else if (targetDrift - this.drift < 30)
                this.targetStance = 3;
            else if (targetDrift - this.drift < 60) {
                this.targetStance = 4;
            }
        }
        else if (this.drift - targetDrift < 5)
            this.targetStance = 1;
        else if (this.drift - targetDrift < 15)
            this.targetStance = 2;
        else if (this.drift - targetDrift < 30)
            this.targetStance = 3;
        else if (this.drift - targetDrift < 60)
            this.targetStance = 4;
    }

    private void relaxStance()
    {
        if (this.stance == 4)
        {
            this.stance = 3;
        }
        else if (this.stance == 3)
        {
            this.stance = 2;
        }
        else if (this.stance == 2)
        {
            this.stance = 1;
        }
        else if (this.stance == 1)
        {
            this.stance = 0;
            this.side = 0;
        }
    }

    /**
     * Unlisted drivers keep all three stats at 0.
     */
    private void applyDriver(int driver)
    {
        switch (driver)
        {
        case 0:
            this.acceleration = 1;
            this.toughness = 2;
            this.steerBonus = 0;
            break;
        case 1:
            this.acceleration = 1;
            this.toughness = 0;
            this.steerBonus = 2;
            break;
        case 2:
            this.acceleration = 2;
            this.toughness = 1;
            this.steerBonus = 0;
            break;
        case 3:
            this.acceleration = 2;
            this.toughness = 0;
            this.steerBonus = 1;
            break;
        case 4:
            this.acceleration = 1;
            this.toughness = 1;
            this.steerBonus = 1;
            break;
        case 5:
            this.acceleration = 0;
            this.toughness = 2;
            this.steerBonus = 1;
        }
    }
}
