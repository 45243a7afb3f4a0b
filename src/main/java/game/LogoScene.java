/*
 * Runs the startup sequence in a blocking loop: a sound on or off choice, a logo reveal, a logo
 * hide, and a title panel that waits for a press. Each pass first updates the current phase (0 to
 * 3), then clears to white, paints that phase and flushes, so a phase change is painted in the
 * same frame. Only phase 3 ends the loop, setting the canvas screenState to 1, and music is shared
 * through the static GameScreen.music.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import unnamed.SoundPlayer;

public final class LogoScene {
    private GameScreen canvas;
    private Graphics graphics;
    private Sprite musicBg;
    private Sprite musicPoint;
    private Sprite logoSprite;
    private Sprite turnSprite;
    private Sprite nextSprite;
    private int[] musicOnBounds;
    /**
     * Frame counter for phases 1 and 2, reset to 0 when each of those phases ends.
     */
    private int slideOffset;
    private boolean finished;
    private int[] musicOffBounds;
    /**
     * 0 is the sound choice, 1 the logo reveal, 2 the logo hide and 3 the title panel; both
     * switches in runLoop read it.
     */
    private int phase;
    private TouchHit input;

    public LogoScene(GameScreen screenRef, Graphics graphicsRef) {
        this.musicOnBounds = new int[4];
        this.musicOffBounds = new int[4];
        this.canvas = screenRef;
        this.graphics = graphicsRef;
        graphicsRef.setClip(0, 0, GameScreen.screenHeight, GameScreen.screenWidth);
        this.input = new TouchHit(this.canvas, this.graphics);
        this.musicBg = SpriteLoader.createSprite("/logoimg/music_bg.png", 1, 1);
        this.musicBg.setPosition((GameScreen.screenHeight - this.musicBg.getWidth()) / 2, (GameScreen.screenWidth - this.musicBg.getHeight()) / 2);
        this.logoSprite = SpriteLoader.createSprite("/logoimg/logo640360.png", 1, 1);
        this.logoSprite.setPosition((GameScreen.screenHeight - this.logoSprite.getWidth()) / 2, (GameScreen.screenWidth - this.logoSprite.getHeight()) / 2);
        this.turnSprite = SpriteLoader.createSprite("/logoimg/turn.png", 1, 1);
        // Starts beyond the right edge so that phase 3 can slide it in.
        this.turnSprite.setPosition(GameScreen.screenHeight + this.turnSprite.getWidth(), (GameScreen.screenWidth - this.turnSprite.getHeight()) / 2);
        this.nextSprite = SpriteLoader.createSprite("/logoimg/next.png", 1, 1);
        this.nextSprite.setPosition(0, GameScreen.screenWidth - this.nextSprite.getHeight());
        this.musicPoint = SpriteLoader.createSprite("/logoimg/music_point.png", 1, 2);
        this.musicPoint.setFrame(0);
        this.musicPoint.setPosition(this.musicBg.getX() + 14, this.musicBg.getY() + this.musicBg.getHeight() - 47);
        this.musicOnBounds = TouchHit.spriteBounds(this.musicPoint);
        // second touch area lies right next to the first one
        this.musicOffBounds[0] = this.musicOnBounds[0] + this.musicOnBounds[2];
        // Only x differs, which matches the point sprite moving right by its width when sound is
        // switched off.
        this.musicOffBounds[1] = this.musicOnBounds[1];
        this.musicOffBounds[2] = this.musicOnBounds[2];
        this.musicOffBounds[3] = this.musicOnBounds[3];
    }
    /**
     * Blocks the caller until phase 3 gets a press; an exception inside a frame is printed and the
     * next frame runs.
     */
    public final void runLoop() {
        while (!this.finished) {
            try {
                switch (this.phase) {
                case 0: {
                    // A result of 1 counts as a press on the sound on area: the point goes to
                    // frame 0, volume becomes 60, the logo tune starts if no music exists, and the
                    // scene moves straight to phase 1.
                    if (TouchHit.hitRegion(this.musicOnBounds) == 1) {
                        this.musicPoint.setFrame(0);
                        this.musicPoint.setPosition(this.musicBg.getX() + 14, this.musicBg.getY() + this.musicBg.getHeight() - 47);
                        this.canvas.volume = 60;
                        if (GameScreen.music == null) {
                            GameScreen.music = new SoundPlayer("/sound/logo.mid", "audio/midi");
                            GameScreen.music.setVolume(this.canvas.volume);
                            // With a count of 1, play leaves the player's own loop count as it is.
                            GameScreen.music.setLoopCount(1);
                            GameScreen.music.play();
                        }
                       
                        phase = 1;
                    }
                    // Switching off keeps phase 0; painting then sees frame 1, pauses a second and
                    // moves on to phase 1.
                    if (TouchHit.hitRegion(this.musicOffBounds) == 1) {
                        this.musicPoint.setFrame(1);
                        this.musicPoint.setPosition(this.musicBg.getX() + 14 + this.musicPoint.getWidth(), this.musicBg.getY() + this.musicBg.getHeight() - 47);
                        this.canvas.volume = 0;
                        break;
                    }
                    break;
                }
                case 1: {
                    // The old value is compared, so with a 200 pixel high logo the reveal runs 102
                    // frames, until the old value is 101, before the 2 second hold.
                    if (slideOffset++ > this.logoSprite.getHeight() / 2) {
                        slideOffset = 0;
                        try {
                            // If interrupted, phase stays 1 with slideOffset already 0, so the
                            // reveal starts over.
                            Thread.sleep(2000L);
                            
                            this.phase = 2;
                        }
                        catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }
                    break;
                }
                case 2: {
                    if (slideOffset++ > this.logoSprite.getHeight() / 2) {
                        slideOffset = 0;
                        
                       this.phase = 3;
                    }
                    break;
                }
                case 3: {
                    // Slides left 15 pixels per frame while at or right of centre, so it stops up
                    // to 15 pixels left of centre; presses are only checked after that.
                    if (this.turnSprite.getX() >= (GameScreen.screenHeight - this.turnSprite.getWidth()) / 2) {
                        this.turnSprite.move(-15, 0);
                        break;
                    }
                    if (TouchHit.isPressed()) {
                       
                        this.finished = true;
                        this.canvas.screenState = 1;
                        break;
                    }
                    break;
                }
                }
                GameScreen.updateTouchHold();
                // Color -1 sets every RGB bit, giving white, which the fills drawn over the logo
                // below also use.
                this.graphics.setColor(-1);
                this.graphics.fillRect(0, 0, GameScreen.screenHeight, GameScreen.screenWidth);
                switch (phase) {
                case 0: {
                    this.musicBg.paint(this.graphics);
                    this.musicPoint.paint(this.graphics);
                    if (this.musicPoint.getFrame() == 1) {
                        this.canvas.flushGraphics();
                        try {
                            // Flushed first so the off choice stays visible during the pause; if
                            // the sleep is interrupted, frame 1 remains and the next frame pauses
                            // again.
                            Thread.sleep(1000L);
                            phase = 1;
                            
                        }
                        catch (Exception ex2) {
                            ex2.printStackTrace();
                        }
                        
                    }
                    break;
                }
                case 1: {
                    this.logoSprite.paint(this.graphics);
                    // The first white fill starts over the upper half and rises with slideOffset,
                    // uncovering it from the middle; the second is a band slideOffset high placed
                    // slideOffset below the middle.
                    this.graphics.fillRect(this.logoSprite.getX(), this.logoSprite.getY() - slideOffset, this.logoSprite.getWidth(), this.logoSprite.getHeight() / 2);
                    this.graphics.fillRect(this.logoSprite.getX(), this.logoSprite.getY() + this.logoSprite.getHeight() / 2 + slideOffset, this.logoSprite.getWidth(), slideOffset);
                    break;
                }
                case 2: {
                    this.logoSprite.paint(this.graphics);
                    // The first fill's lower edge starts 10 pixels into the logo and the second's
                    // top edge at its bottom; both move inward by slideOffset, covering the logo
                    // again.
                    this.graphics.fillRect(this.logoSprite.getX(), this.logoSprite.getY() - this.logoSprite.getHeight() / 2 + slideOffset - 5, this.logoSprite.getWidth(), this.logoSprite.getHeight() / 2 + 15);
                    this.graphics.fillRect(this.logoSprite.getX(), this.logoSprite.getY() + this.logoSprite.getHeight() - slideOffset, this.logoSprite.getWidth(), this.logoSprite.getHeight() / 2 + 10);
                    break;
                }
                case 3: {
                    this.turnSprite.paint(this.graphics);
                    this.nextSprite.paint(this.graphics);
                    this.graphics.setColor(153, 153, 153);
                    // Grey label built from the MIDlet-Version application property, drawn at the
                    // top-left corner.
                    this.graphics.drawString(new StringBuffer().append("版本:").append(Midlet.ml.getAppProperty("MIDlet-Version")).toString(), 0, 0, 0);
                    break;
                }
                }
                Thread.sleep(0L);
                this.canvas.flushGraphics();
            }
            catch (Exception ex3) {
                ex3.printStackTrace();
            }
        }
    }
}
