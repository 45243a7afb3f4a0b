/*
 * Plays a looping results tune and steps through nine result cards, one for each pair of carClass
 * (0 to 2) and track (0 to 2), each showing a background, a car image and a rank badge taken from
 * the loaded ranking array. runLoop sleeps 30 ms per tick and branches on the shared
 * GameScreen.visibility: 0 animates the current card, 1 stops the music, 2 shows a continue prompt
 * until a press. Finishing the cards, or a press during the animation, stops the music and hands
 * back with screenState 1 and entryState 9.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.SoundPlayer;

public final class ResultScene {
    private GameScreen canvas;
    private Graphics graphics;
   private Sprite continueSprite;
   /**
    * Indexed as carClass * 3 + track, giving nine entries for the cards shown.
    */
   private short[] ranks;
   private Sprite background;
   private Sprite rankBadge;
   private Sprite carSprite;
   private int carClass;
   private int track;
   /**
    * Ticks spent holding a fully placed card; the card advances once this exceeds 50.
    */
   private int waitCounter;
   private int sleepMillis;
     private TouchHit input;
     private int tickCounter;
     private boolean finished;

     public ResultScene(GameScreen screenRef) {
        this.sleepMillis = 30;
        this.carClass = 0;
        this.track = 0;
        this.canvas = screenRef;
        this.graphics = screenRef.graphics;
         this.input = new TouchHit(screenRef, this.graphics);
        this.continueSprite = SpriteLoader.createSprite("/loading/note_continue.png", 1, 1);
         this.ranks = GameScreen.ranking.load();
        // Any tune left by an earlier scene is stopped and replaced.
        if (GameScreen.music != null) {
            GameScreen.music.stop();
            GameScreen.music = null;
        }
        GameScreen.music = new SoundPlayer("/sound/allpass.mid", "audio/midi");
        GameScreen.music.setVolume(screenRef.volume);
         // A negative count makes play switch the player to endless looping, so it has to be set
         // before play.
         GameScreen.music.setLoopCount(-1);
        GameScreen.music.play();
    }
    public final void runLoop() {
    while (!this.finished) {
        switch (GameScreen.visibility) {
        case 0: {
            // restart the music if the player reported an error
            if (this.tickCounter++ > 10) {
                if (GameScreen.music != null && GameScreen.message.equals("error")) {
                    if (GameScreen.music != null) {
                         GameScreen.music.stop();
                        GameScreen.music = null;
                    }
                    GameScreen.music = new SoundPlayer("/sound/allpass.mid", "audio/midi");
                    GameScreen.music.setVolume(this.canvas.volume);
                   GameScreen.music.setLoopCount(-1);
                    GameScreen.music.play();
                }
                this.tickCounter = 0;
            }
            this.graphics.setColor(0, 0, 0);
            this.graphics.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
            if (this.background != null) {
                this.background.paint(this.graphics);
                this.carSprite.paint(this.graphics);
                this.rankBadge.paint(this.graphics);
            }
            // Flushed before loading, so a new card's first tick shows only black and its images
            // appear from the next tick.
            this.canvas.flushGraphics();
            if (this.background == null) {
                try {
                    // The file number is carClass * 2 + track + 1; for example carClass 1 and
                    // track 2 load farview_05.jpg. If this load fails, background stays null and
                    // loading is tried again next tick.
                    this.background = new Sprite(Image.createImage("/bg/farview_0" + ((this.carClass << 1) + this.track + 1) + ".jpg"));
                    this.background.setPosition((this.canvas.getWidth() - this.background.getWidth()) / 2, 400);
                    this.carSprite = new Sprite(Image.createImage("/GameTitle/car" + (this.carClass + 1) + ".png"));
                    
                    // Rank 0 uses the same badge as rank 1; any other rank, say 3, loads 3th.png.
                    if (this.ranks[this.carClass * 3 + this.track] == 0) {
                        this.rankBadge = new Sprite(Image.createImage("/rank/1th.png"));
                    } else {
                        this.rankBadge = new Sprite(Image.createImage("/rank/" + this.ranks[this.carClass * 3 + this.track] + "th.png"));
                    }
                    
                    // Car and badge start 280 pixels right of where they come to rest.
                    this.carSprite.setPosition(this.background.getX() + 280, (this.canvas.getHeight() - this.carSprite.getHeight() - this.rankBadge.getHeight() + 10) / 2);
                    this.rankBadge.setPosition((this.canvas.getWidth() - this.rankBadge.getWidth()) / 2 + 280, this.carSprite.getY() + this.carSprite.getHeight() + 10);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            else if (this.background.getY() > 0) {
                this.background.move(0, -20);
            }
            else if (this.carSprite.getX() > this.background.getX()) {
                this.carSprite.move(-20, 0);
                this.rankBadge.move(-20, 0);
            }
            else if (this.waitCounter > 50) {
                this.background = null;
                this.carSprite = null;
                this.rankBadge = null;
                System.gc();
                ++this.track;
                if (this.track > 2) {
                    ++this.carClass;
                    this.track = 0;
                }
                this.waitCounter = 0;
                if (this.carClass > 2) {
                    if (GameScreen.music != null) {
                        GameScreen.music.stop();
                        GameScreen.music = null;
                    }
                    this.finished = true;
                    this.canvas.screenState = 1;
                    this.canvas.entryState = 9;
                }
            }
            else {
                ++this.waitCounter;
            }
            // During visibility 0 a press at any point skips the remaining cards.
            if (TouchHit.isPressed()) {
                if (GameScreen.music != null) {
                    GameScreen.music.stop();
                    GameScreen.music = null;
                }
                this.finished = true;
                this.canvas.screenState = 1;
                this.canvas.entryState = 9;
                break;
            }
            break;
        }
        // Only stops the music; nothing is drawn until visibility changes.
        case 1: {
            if (GameScreen.music != null) {
                GameScreen.music.stop();
                GameScreen.music = null;
                break;
            }
            break;
        }
        case 2: {
            this.graphics.setColor(0, 0, 0);
            this.graphics.fillRect(0, 0, GameScreen.screenHeight, GameScreen.screenWidth);
            this.continueSprite.paint(this.graphics);
            this.canvas.flushGraphics();
            // A press resumes: the tune is recreated only if it was removed, and visibility
            // returns to 0.
            if (TouchHit.isPressed()) {
                if (GameScreen.music == null) {
                    GameScreen.music = new SoundPlayer("/sound/allpass.mid", "audio/midi");
                   GameScreen.music.setLoopCount(-1);
                    GameScreen.music.setVolume(this.canvas.volume);
                    GameScreen.music.play();
                }
                GameScreen.visibility = 0;
                GameScreen.updateTouchHold();
            }
            break;
        }
        }
        try {
            Thread.sleep(this.sleepMillis);
        }
        catch (InterruptedException ex2) {}
    }
}
}
