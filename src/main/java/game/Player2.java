package game;

public final class Player2
{
    int type;
    int profile;
    int difficulty;
    int action;
    int laps;
    int energy;
    int offset;
    int position;
    int angle;
    int drift;
    int side;
    int stance;
    int flapTimer;
    int boostTimer;
    int jumpTimer;
    int dashTimer;
    int spinTimer;
    int cooldown = 200;
    int repeats = 0;
    int targetStance = 0;
    int actionTimer;
    int variant;
    private int handicap;
    private int bonus;
    int recoil;
    int spare;

    public Player2(int kindCFG, int paramPlayerCFG, int paramInt3)
    {
        this.type = 0;
        this.profile = paramPlayerCFG;
        this.difficulty = paramInt3;
        this.offset = 0;
        this.position = 0;
        this.drift = 0;
        resetCounters();
        applyProfile(paramPlayerCFG);
    }

    public Player2(int type, int paramInt2, int paramInt3, int paramInt4, int paramInt5)
    {
        this.type = type;
        this.profile = paramInt2;
        this.difficulty = paramInt3;
        this.offset = paramInt4;
        this.drift = paramInt5;
        refreshState();
        resetCounters();
        applyProfile(paramInt2);
    }

    private void resetCounters()
    {
        this.stance = 0;
        this.laps = 0;
        this.action = 0;
        this.energy = 0;
        this.side = 0;
    }

    public final void clearTimers()
    {
        this.flapTimer = 0;
        this.boostTimer = 0;
        this.jumpTimer = 0;
        this.dashTimer = 0;
        this.spinTimer = 0;
    }

    public final void startAction()
    {
        this.cooldown = 180;
        this.repeats = 0;
        switch (this.action)
        {
        case 1:
            this.dashTimer = (75 + this.handicap * 5);
            this.jumpTimer = 0;
            this.spinTimer = 0;
            this.boostTimer = 0;
            this.flapTimer = 0;
            break;
        case 2:
            this.flapTimer = (140 + this.handicap * 5);
            this.dashTimer = 0;
            this.boostTimer = 0;
            this.spinTimer = 0;
            this.jumpTimer = 0;
            break;
        case 3:
            this.recoil = 10;
            RaceScene.actors[RaceScene.standing.pickTarget(this.type)].applyNudge(3);
            break;
        case 4:
            this.recoil = 10;
            RaceScene.actors[RaceScene.standing.pickTarget(this.type)].applyNudge(4);
            break;
        case 5:
            this.boostTimer = (90 + this.handicap * 5);
            this.jumpTimer = 0;
            this.spinTimer = 0;
            this.dashTimer = 0;
            this.flapTimer = 0;
            if (this.energy <= 160) this.energy += 15;
        }
        this.action = 0;
    }

    private void applyNudge(int actionCode)
    {
        switch (actionCode)
        {
        case 3:
            if (this.jumpTimer < 5)
            {
                this.spinTimer = 25;
                this.dashTimer = 0;
                this.boostTimer = 0;
                if (this.flapTimer == 0) this.recoil = -15;
            }
            break;
        case 4:
            if (this.spinTimer < 5)
            {
                this.jumpTimer = 25;
                this.dashTimer = 0;
                this.boostTimer = 0;
                if (this.flapTimer == 0) this.recoil = -15;
            }
            break;
        }
    }

    public final void tickRecovery(int paramInt, int paramInt2)
    {
        if (this.cooldown < 0)
        {
            this.cooldown += 180;
            this.repeats += 1;
            if (this.repeats > paramInt) this.repeats = 0;
        }
    }

    public final void advanceFrame()
    {
        this.position += 1;
        if (this.position >= RaceScene.stage.size)
        {
            this.position = 0;
            this.laps += 1;
        }
    }

    private static int speedTier(int paramInt)
    {
        int i = 1;
        if ((paramInt >= 5) && (paramInt < 15)) i = 2;
        else if ((paramInt >= 15) && (paramInt < 30)) i = 3;
        else if ((paramInt >= 30) && (paramInt < 50)) i = 4;
        else if ((paramInt >= 50) && (paramInt < 75)) i = 5;
        else if (paramInt >= 75) i = 6;
        return i;
    }

    public final void refreshState()
    {
        this.position = RaceScene.actors[0].position;
        if (RaceScene.stage.slots[this.position].itemBox == 1)
        {
            if (this.type == 1) System.gc();
            if (this.type == 0)
                this.actionTimer = 20;
            else
                this.actionTimer = (Math.abs(RaceScene.rnd.nextInt()) % 15 * 20 + 40 - this.difficulty * 10);
            this.action = (Math.abs(RaceScene.rnd.nextInt()) % 5 + 1);
        }
        if (this.actionTimer > 0)
        {
            this.action += 1;
            if (this.action > 5) this.action = 1;
            this.actionTimer -= 1;
        }
        int i = this.offset / 30;
        this.angle = 115;
        for (; i > 0; i--) this.angle -= speedTier(this.angle);
        for (; i < 0; i++) this.angle += speedTier(this.angle);
        this.angle = (120 - this.angle);
        if (this.position >= RaceScene.stage.size)
        {
            this.position -= RaceScene.stage.size;
            this.laps += 1;
        }
        if (this.position < 0) this.position += RaceScene.stage.size;
    }

    public final void applyCurrent()
    {
        if (RaceScene.stage.bendAt(this.position, 5) != 0)
        {
            if (RaceScene.stage.bendAt(this.position, 5) < 0)
                this.drift -= RaceScene.stage.bendAt(this.position, 5) - this.energy / 30;
            else {
                this.drift -= RaceScene.stage.bendAt(this.position, 5) + this.energy / 30;
            }
        }

        if ((this.drift < -45) || (this.drift > 45)) this.energy -= 1;
        if (this.drift <= -50)
        {
            reduceEnergy();
            this.drift = -30;
        }
        if (this.drift >= 50)
        {
            reduceEnergy();
            this.drift = 30;
        }
    }

    public final void steer(int direction)
    {
        if ((direction == -1) && (this.side != 1))
        {
            this.targetStance = 4;
            applyStroke();
            this.side = -1;
        }
        else if ((direction == 1) && (this.side != -1))
        {
            this.targetStance = 4;
            applyStroke();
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

    public final void reactToTerrain()
    {
        if (RaceScene.stage.bendAt(this.position, 7) != 0)
        {
            if (RaceScene.stage.bendAt(this.position, 6) > 0)
            {
                if ((this.drift < 25) && (this.side != -1))
                {
                    setStanceByDistance(25);
                    applyStroke();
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
                    applyStroke();
                    this.side = -1;
                } else {
                    relaxStance();
                }
            }

        }
        else if ((this.drift > 15) && (this.side != 1))
        {
            setStanceByDistance(15);
            applyStroke();
            this.side = -1;
        }
        else if ((this.drift < -15) && (this.side != -1))
        {
            setStanceByDistance(-15);
            applyStroke();
            this.side = 1;
        } else {
            relaxStance();
        }
    }

    public final void dampenTowards(int paramInt)
    {
        if (paramInt > this.drift)
            this.drift -= 6 - this.handicap;
        else if (paramInt < this.drift)
            this.drift += 6 - this.handicap;
    }

    private void reduceEnergy()
    {
        if (this.flapTimer > 0) return;
        if (this.energy >= 150)
            this.energy -= 40 - (this.handicap << 1);
        else if (this.energy >= 100)
            this.energy -= 35 - (this.handicap << 1);
        else if (this.energy >= 60)
            this.energy -= 20 - (this.handicap << 1);
        else
            this.energy = 10;
    }

    private void applyStroke()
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
            if (this.energy < 175) this.energy += 10;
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
                this.drift += (2 + this.bonus) * this.side;
            }
            else if (this.stance == 2)
            {
                this.drift += (3 + this.bonus) * this.side;
                this.energy -= 1;
            }
            else if (this.stance == 3)
            {
                this.drift += (5 + this.bonus) * this.side;
                this.energy -= 3 - this.bonus;
            }
            else if (this.stance == 4)
            {
                this.drift += (6 + this.bonus) * this.side;
                this.energy -= 5 - this.bonus;
            }
        }
    }

    private void setStanceByDistance(int paramInt)
    {
        if (paramInt > this.drift)
        {
            if (paramInt - this.drift < 5)
                this.targetStance = 1;
            else if (paramInt - this.drift < 15)
                this.targetStance = 2;
            else if (paramInt - this.drift < 30)
                this.targetStance = 3;
            else if (paramInt - this.drift < 60) {
                this.targetStance = 4;
            }
        }
        else if (this.drift - paramInt < 5)
            this.targetStance = 1;
        else if (this.drift - paramInt < 15)
            this.targetStance = 2;
        else if (this.drift - paramInt < 30)
            this.targetStance = 3;
        else if (this.drift - paramInt < 60)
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

    private void applyProfile(int paramInt)
    {
        switch (paramInt)
        {
        case 0:
            this.variant = 1;
            this.handicap = 2;
            this.bonus = 0;
            break;
        case 1:
            this.variant = 1;
            this.handicap = 0;
            this.bonus = 2;
            break;
        case 2:
            this.variant = 2;
            this.handicap = 1;
            this.bonus = 0;
            break;
        case 3:
            this.variant = 2;
            this.handicap = 0;
            this.bonus = 1;
            break;
        case 4:
            this.variant = 1;
            this.handicap = 1;
            this.bonus = 1;
            break;
        case 5:
            this.variant = 0;
            this.handicap = 2;
            this.bonus = 1;
        }
    }
}
