/*
 * Runs the title screen and main menu as a frame loop: runLoop draws one frame per pass into the
 * screen's Graphics and flushes it, and the state field picks the phase (opening reveal, intro
 * slide-in, title waiting for input, menu, volume bar, credits, continue note). State 99 is a
 * shared closing wipe: a branch sets nextAction and resets wipeProgress, the wipe grows black
 * strips until the screen is covered, and then the pending action is dispatched. wipeProgress,
 * inputLocked and the slide flags are shared across these phases, so each transition sets them
 * before changing state. The constructor must run first, because it loads the assets, starts the
 * menu music and reads the entry state. runLoop then blocks until action 8 sets screen.screenState
 * to 2, frees the assets and ends the loop.
 */
package game;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import unnamed.SoundPlayer;

public final class TitleMenu {

    private GameScreen screen;
    private Graphics graphics;
    private boolean finished = false;
    private int tickCounter = 0;
    /**
     * Phase read by runLoop: 0 opening reveal, 1 intro slide-in, 2 title waiting for input, 5 main
     * menu, 6 volume bar, 7 static scene, 9 credits, 13 continue note, 99 closing wipe.
     */
    private int state = 0;
    /**
     * Panel offsets inside the screen. Because panelWidth and panelHeight are set to the full
     * screen size, originX and originY both work out to 0, and rightEdge and bottomEdge equal the
     * screen width and height.
     */
    private short originX;
    private short originY;
    private short rightEdge;
    private short bottomEdge;
    private int panelWidth;
    private int panelHeight;
    /**
     * Pending target dispatched when the state 99 wipe has covered the screen: 0 replays the
     * intro, 5 opens the menu, 8 leaves this menu and 9 starts the credits.
     */
    private byte nextAction = 0;
    private Sprite logo;
    private Sprite people;
    private Sprite backgroundBar;
    private Sprite e7Play;
    private Sprite backButton;
    private Sprite selector;
    private Sprite topArrow;
    private Sprite bottomArrow;
    private Sprite menuPanel;
    private Sprite creditsFirst;
    private Sprite creditsSecond;
    private Sprite cloud;
    private Sprite[] cars;
    private Image roadLine;
    private Random random;
    /**
     * Per-car step of the single shared cloud sprite, cycling 0 to 3; step 3 means no cloud is
     * drawn for that car.
     */
    private int[] cloudFrames = new int[]{0, 0, 0};
    /**
     * Menu slot 0 to 3, also used as the selector sprite frame and as the horizontal slot offset
     * in updateSelector.
     */
    private short selectedIndex;
    /**
     * While true, touch and key handling is skipped for the frame and only the key states are
     * polled, with the result discarded.
     */
    private boolean inputLocked;
    /**
     * Width in pixels of each black wipe strip. It counts up to 20 in state 99 to cover the screen
     * and counts down in state 0 and drawWipe to reveal it, and a reveal ends once it passes -1.
     */
    private short wipeProgress;
    /**
     * Slide-phase flags shared by states 1 and 5: rightSlideDone marks the logo's first leftward
     * overshoot, and leftSlideDone marks that the people sprite has finished its current slide.
     */
    private boolean leftSlideDone = false;
    private boolean rightSlideDone = false;
    private Sprite volumeBar;
    private Sprite volumeItem;
    private Image background;
    private Sprite continueNote;
    /**
     * Frame counter that spaces out the music error check in runLoop.
     */
    private int musicTicks;
    private TouchHit input;
    /**
     * Touch rectangle of the back button, tested with TouchHit.hitRegion in the menu.
     */
    private int[] backButtonBounds = new int[4];
    private Sprite lightIndicator;
    private GameAssets spriteFactory;
    /**
     * Frames left during which updateInputDelay keeps input locked after a transition.
     */
    private short inputDelay = 0;
    /**
     * Counter from 0 to 3 that only updateCars advances; anything that tests for 3 steps once
     * every four car updates.
     */
    private int animFrame = 0;
    /**
     * Direction (+1 or -1) and current size of the selector arrows' bounce, updated in
     * updateSelector.
     */
    private byte bounceDirection = 1;
    private byte bounceOffset;
    private boolean ready;
    /**
     * Upward speed of each car in pixels per frame, rolled as 15 to 24 by spawnCar.
     */
    private byte[] carSpeeds = new byte[3];
    /**
     * Volume in steps of 20 shown by the volume bar, kept between 0 and 6.
     */
    private byte volumeLevel;
    /**
     * Touch rectangle of the menu panel; it is measured again on every menu frame while its first
     * entry is still 0.
     */
    private int[] menuBounds = new int[4];
    /**
     * Two-touch confirmation: the first touch on a slot stores it in lastSelected, and a later
     * touch on the same slot sets selectionConfirmed.
     */
    private boolean selectionConfirmed;
    private int lastSelected;
    private Sprite deepIndicator;

    /**
     * Loads every asset, starts the menu music at the screen's volume and lays out the scene for
     * screen.entryState: 5 opens directly on the menu, 9 on the credits, and any other value
     * starts with the intro layout from layoutMenu.
     */
    public TitleMenu(GameScreen screen) {
        this.screen = screen;
        this.graphics = screen.graphics;
        this.input = new TouchHit(screen, this.graphics);
        this.panelWidth = screen.getWidth();
        this.panelHeight = screen.getHeight();
        this.originX = (short) ((screen.getWidth() - this.panelWidth) / 2);
        this.originY = (short) ((screen.getHeight() - this.panelHeight) / 2);
        this.rightEdge = (short) (this.originX + this.panelWidth);
        this.bottomEdge = (short) (this.originY + this.panelHeight);
        this.state = screen.entryState;

        GameScreen.music = new SoundPlayer("/sound/menuMusic.mid", "audio/midi");
        GameScreen.music.setVolume(this.screen.volume);
        GameScreen.music.setLoopCount(-1);
        GameScreen.music.play();

        this.deepIndicator = SpriteLoader.createSprite("/menu/deep.png", 1, 2);
        this.lightIndicator = SpriteLoader.createSprite("/menu/light.png", 1, 2);

        // ready stays false until layoutMenu has placed the sprites; runLoop draws phases only
        // while it is true.
        this.ready = false;
        // A load failure is only printed, so that sprite stays null and the layoutMenu call below
        // would then throw from the constructor.
        try {
            this.spriteFactory = new GameAssets();
            this.logo = SpriteLoader.createSprite("/GameTitle/logo.png", 1, 1);
            this.people = GameAssets.peopleSprite();
            this.background = GameAssets.loadBackground();
            this.cloud = GameAssets.cloudSprite();
            this.backgroundBar = SpriteLoader.createSprite("/GameTitle/backgorundbar.png", 1, 1);
            this.e7Play = SpriteLoader.createSprite("/GameTitle/e7play.png", 1, 1);

            // The state-5 choice here is replaced by layoutMenu, which always installs the start
            // sprite, so the state-5 setup below loads back.png again.
            if (this.state == 5) {
                this.backButton = SpriteLoader.createSprite("/menu/back.png", 1, 1);
            } else {
                this.backButton = this.spriteFactory.getStartSprite();
            }

            this.selector = this.spriteFactory.menuAnimSprite();
            this.topArrow = this.spriteFactory.chosePointSprite();
            this.bottomArrow = this.spriteFactory.chosePointFlippedSprite();
            this.menuPanel = this.spriteFactory.menuSprite();
            this.roadLine = GameAssets.lineImage();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.random = new Random();
        this.cars = new Sprite[3];
        this.layoutMenu();
        this.ready = true;
        // System.gc is requested after bulk loading here and after every sprite swap in this
        // class, so freed images are reclaimed before new ones are allocated.
        System.gc();

        try {
            this.continueNote = SpriteLoader.createSprite("/loading/note_continue.png", 1, 1);
        } catch (Exception e) {
        }

        // Centres the continue note; for a 240 by 320 screen and a 100 by 40 note it lands at (70,
        // 140).
        this.continueNote.setPosition(this.originX + this.panelWidth / 2 - this.continueNote.getWidth() / 2,
                this.originY + this.panelHeight / 2 - this.continueNote.getHeight() / 2);

        // Entering straight into the menu repeats the layout that state 2 applies on input.
        // wipeProgress 20 lets drawWipe reveal the menu over 22 frames (20 down to -1), and
        // leftSlideDone stays false, so the people sprite slides out before the panel is drawn.
        if (this.state == 5) {
            this.wipeProgress = 20;
            this.logo.setPosition(this.screen.getWidth() - this.logo.getWidth(), this.logo.getY());
            this.menuPanel.setPosition(this.screen.getWidth() / 2 - this.menuPanel.getWidth() + 20, this.menuPanel.getY());
            this.backgroundBar.setPosition(0, 0);
            this.e7Play.setPosition(0, 0);

            this.backButton = SpriteLoader.createSprite("/menu/back.png", 1, 1);
            this.backButton.setPosition(0, this.bottomEdge - this.backButton.getHeight());
            this.backButtonBounds = TouchHit.spriteBoundsWide(this.backButton);
        } else if (this.state == 9) {
            this.initEndCredits();
        }

    }

    /**
     * Drops the references to the large menu assets and stops the music. It runs only for action 8
     * just before the loop ends, because any later frame would dereference these now-null fields.
     */
    private void releaseResources() {
        try {
            this.logo = null;
            this.people = null;
            this.background = null;
            this.cloud = null;
            this.selector = null;
            this.menuPanel = null;
            this.cars = null;
            this.spriteFactory = null;
            this.roadLine = null;
            if (GameScreen.music != null) {
                GameScreen.music.stop();
            }

            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Places the volume bar just left of the selector and vertically centred, with the item sprite
     * centred inside it. For example, selector x 150, bar width 30 and item width 20 give bar x
     * 120 and item x 125, and the item starts at mid-height.
     */
    private void layoutVolumeBar() {
        try {
            this.volumeBar = GameAssets.volBarSprite();
            this.volumeItem = GameAssets.volItemSprite();
        } catch (Exception e) {
            e.printStackTrace();
        }

        int x = this.selector.getX() - this.volumeBar.getWidth();
        this.volumeBar.setPosition(x, (this.screen.getHeight() - this.volumeBar.getHeight()) / 2);
        x += (this.volumeBar.getWidth() - this.volumeItem.getWidth()) / 2;
        this.volumeItem.setPosition(x, this.screen.getHeight() / 2);
    }

    /**
     * Releases the volume sprites when leaving state 6; state 6 must not run again without
     * layoutVolumeBar.
     */
    private void clearVolumeBar() {
        this.volumeBar = null;
        this.volumeItem = null;
        System.gc();
    }

    /**
     * Resets the scene for the intro: it rolls fresh cars, puts the logo just past the right edge,
     * puts the people, bar, e7Play and panel just past the left edge with the button aligned under
     * the bar, and clears both slide flags so state 1 replays its slides.
     */
    private void layoutMenu() {
        for (int index = 0; index < this.cars.length; ++index) {
            this.spawnCar(index);
        }

        this.backButton = this.spriteFactory.getStartSprite();
        this.logo.setPosition(this.rightEdge, (this.screen.getHeight() - this.logo.getHeight()) / 2);
        this.people.setPosition(this.originX - this.people.getWidth(), (this.screen.getHeight() - this.people.getHeight()) / 2);
        this.backgroundBar.setPosition(this.originX - this.backgroundBar.getWidth(), this.originY);
        this.e7Play.setPosition(this.originX - this.e7Play.getWidth(), this.originY);
        this.backButton.setPosition(this.backgroundBar.getX(), this.screen.getHeight() - this.backButton.getHeight());
        this.menuPanel.setPosition(this.originX - this.menuPanel.getWidth() + 20, (this.screen.getHeight() - this.menuPanel.getHeight()) / 2);
        this.selector.setPosition(this.menuPanel.getX(), this.menuPanel.getY());
        this.topArrow.setPosition(this.selector.getX(), this.selector.getY() - this.topArrow.getHeight());
        this.bottomArrow.setPosition(this.selector.getX(), this.selector.getY() + this.selector.getHeight() + this.bottomArrow.getHeight());
        this.rightSlideDone = false;
        this.leftSlideDone = false;
        // The menu starts with slot 3 selected, so pressing -5 straight away triggers action 8.
        this.selectedIndex = 3;
        this.selector.setFrame(this.selectedIndex);
    }

    /**
     * Blocks until finished is set by action 8. Each pass either advances the state 99 wipe or,
     * once ready, handles the frame for the current visibility value, and exceptions from a frame
     * are printed without stopping the loop.
     */
    public final void runLoop() {
        while(!this.finished) {

            if (this.state == 99) {
                // Closing wipe; once covered, switch to the pending action
                int action = this.nextAction;
                this.inputLocked = true;
                this.graphics.setColor(0, 0, 0);
                // Strip spacing is a twentieth of the width, so for a 240-pixel screen the strips
                // are 12 apart and the 21 strips meet once wipeProgress reaches 12, well before
                // the dispatch at 20.
                int stripWidth = this.screen.getWidth() / 20;
                int stripHeight = this.screen.getHeight() + 20;
                // The screen is not cleared here, so each frame's wider strips are drawn over the
                // previous frame, and the growth is measured from whatever value the triggering
                // branch left in wipeProgress.
                if (this.wipeProgress < 20) {
                    for(int column = 0; column <= 20; ++column) {
                        this.graphics.fillRect(stripWidth * column, this.originY, this.wipeProgress, stripHeight);
                    }

                    ++this.wipeProgress;
                } else {
                    // Every action leaves wipeProgress at 20, so the next phase's countdown (state
                    // 0 or drawWipe) opens the screen again from fully covered.
                    if (action == 0) {
                        this.layoutMenu();
                        this.state = 0;
                        this.leftSlideDone = false;
                        this.rightSlideDone = false;
                    } else if (action == 8) {
                        // Hands control back through the screen by setting its screenState and
                        // clearing entryState, so a later menu starts with the intro.
                        this.screen.screenState = 2;
                        this.screen.entryState = 0;
                        this.releaseResources();
                        this.finished = true;
                    } else if (action == 9) {
                        this.initEndCredits();
                        this.state = 9;
                    } else if (action == 5) {
                        this.state = 5;
                        this.wipeProgress = 20;
                    }

                    this.inputLocked = false;
                }

                // State 99 flushes every pass and ignores visibility, so the wipe finishes even
                // while the menu is hidden.
                this.screen.flushGraphics();

            } else {
                try {

                    if (this.ready) {
                        // Visibility 0 draws the current phase, 1 stops the music and drops the
                        // player, and 2 shows the continue note until a touch restarts the music
                        // and sets visibility back to 0.
                        switch (GameScreen.visibility) {
                            case 0:
                                // musicTicks++ > 10 first holds on the twelfth frame (value 11),
                                // so the error check and the counter reset happen once every 12
                                // frames.
                                if (this.musicTicks++ > 10) {
                                    // Restart the menu music if the player reported an error
                                    if (GameScreen.music != null) {
                                        if (GameScreen.message.equals("error")) {
                                            if (GameScreen.music != null) {
                                                GameScreen.music.stop();
                                                GameScreen.music = null;
                                            }

                                            GameScreen.music = new SoundPlayer("/sound/menuMusic.mid", "audio/midi");
                                            GameScreen.music.setVolume(this.screen.volume);
                                            GameScreen.music.setLoopCount(-1);
                                            GameScreen.music.play();
                                        }
                                    }

                                    this.musicTicks = 0;
                                }

                                // The fill uses whatever colour the previous drawing left set.
                                this.graphics.fillRect(0, 0, this.screen.getWidth(), this.screen.getHeight());
                                switch (this.state) {
                                    // Opening reveal: with wipeProgress 20 after action 0 it runs
                                    // 22 frames. From the constructor's default 0 it runs only 2
                                    // frames before state 1 unlocks input.
                                    case 0 -> {
                                        this.graphics.drawImage(this.background, 0, 0, 20);
                                        this.inputLocked = true;
                                        if (this.wipeProgress >= -1) {
                                            // This reveal uses panelWidth / 20 for spacing, while
                                            // drawWipe uses (width + 20) / 20; for 240 pixels that
                                            // is 12 against 13.
                                            int stripWidth = this.panelWidth / 20;
                                            int stripHeight = this.panelHeight;
                                            this.graphics.setColor(0, 0, 0);

                                            for(int column = 0; column <= 20; ++column) {
                                                this.graphics.fillRect(stripWidth * column, this.originY, this.wipeProgress, stripHeight);
                                            }

                                            --this.wipeProgress;
                                        } else {
                                            this.state = 1;
                                            this.inputLocked = false;
                                        }
                                    }

                                    // Intro slide sequence in order: the logo overshoots left,
                                    // springs back to the right edge, the people sprite slides in
                                    // and then back out to x -50, and finally the bar, e7Play and
                                    // button slide in from the left, after which state 2 begins.
                                    // Each part waits for the one before it.
                                    case 1 -> {
                                        this.graphics.drawImage(this.background, 0, 0, 20);
                                        // The logo overshoots 20 pixels past its resting place.
                                        // With width 240 and logo width 100 it moves 240, 215,
                                        // 190, 165, 140, 115, then springs right by 30 to 145 and
                                        // is snapped to 140.
                                        int logoStopX = this.screen.getWidth() - this.logo.getWidth() - 20;
                                        if (this.rightSlideDone) {
                                            if (this.logo.getX() < this.screen.getWidth() - this.logo.getWidth()) {
                                                this.logo.move(30, 0);
                                            } else {
                                                this.logo.setPosition(this.screen.getWidth() - this.logo.getWidth(), this.logo.getY());
                                                if (this.leftSlideDone) {
                                                    // Cars begin moving only once the people sprite has
                                                    // gone back to -50, and the people sprite is painted
                                                    // only after the logo has settled.
                                                    if (this.people.getX() > -50) {
                                                        this.people.move(-20, 0);
                                                    } else {
                                                        this.people.setPosition(-50, this.people.getY());
                                                        this.updateCars();
                                                        // The bar and button move 5 pixels a frame but
                                                        // e7Play only 1, so e7Play trails behind until the
                                                        // snap to 0 lines them all up.
                                                        if (this.backgroundBar.getX() < 0) {
                                                            this.backgroundBar.move(5, 0);
                                                            this.e7Play.move(1, 0);
                                                            this.backButton.move(5, 0);
                                                        } else {
                                                            this.backgroundBar.setPosition(0, 0);
                                                            this.e7Play.setPosition(0, 0);
                                                            this.backButton.setPosition(0, this.backButton.getY());
                                                            this.state = 2;
                                                        }
                                                    }
                                                } else if (this.people.getX() < -5) {
                                                    this.people.move(25, 0);
                                                } else {
                                                    this.people.setPosition(-5, this.people.getY());
                                                    this.leftSlideDone = true;
                                                }

                                                this.people.paint(this.graphics);
                                            }
                                        } else if (this.logo.getX() > logoStopX) {
                                            this.logo.move(-25, 0);
                                        } else {
                                            this.rightSlideDone = true;
                                        }

                                        this.logo.paint(this.graphics);
                                        this.backgroundBar.paint(this.graphics);
                                        this.e7Play.paint(this.graphics);
                                        this.backButton.paint(this.graphics);
                                        // The button's frame steps only when animFrame is 3.
                                        // animFrame changes only inside updateCars, so before the
                                        // cars start it stays at its current value.
                                        if (this.animFrame == 3) {
                                            this.backButton.nextFrame();
                                        }

                                        if (this.inputLocked) {
                                            this.screen.getKeyStates();
                                        } else if (this.screen.keyCode == -6) {
                                            this.logo.setPosition(this.rightEdge - this.logo.getWidth(), (this.screen.getHeight() - this.logo.getHeight()) / 2);
                                            this.people.setPosition(this.originX, (this.screen.getHeight() - this.people.getHeight()) / 2);
                                            this.backgroundBar.setPosition(this.originX, this.originY);
                                            this.e7Play.setPosition(this.originX, this.originY);
                                            this.backButton.setPosition(this.backgroundBar.getX(), this.screen.getHeight() - this.backButton.getHeight());
                                            this.state = 2;
                                            this.inputDelay = 5;
                                        }
                                    }

                                    // Title screen waiting for input. Both the touch and the key
                                    // check below can fire in the same frame, and each applies the
                                    // same state-5 layout.
                                    case 2 -> {
                                        this.updateInputDelay();
                                        this.graphics.drawImage(this.background, 0, 0, 20);
                                        this.updateCars();
                                        this.people.paint(this.graphics);
                                        this.logo.paint(this.graphics);
                                        this.backgroundBar.paint(this.graphics);
                                        this.e7Play.paint(this.graphics);
                                        this.backButton.paint(this.graphics);
                                        if (this.animFrame == 3) {
                                            this.backButton.nextFrame();
                                        }

                                        if (this.inputLocked) {
                                            this.screen.getKeyStates();
                                        } else {
                                            // A touch swaps the start sprite for back.png at the
                                            // bottom-left, moves the logo to the right edge and
                                            // the panel to its menu position, and resets
                                            // wipeProgress to 20 so drawWipe reveals the menu. The
                                            // touch hold is then updated, while the key branch
                                            // instead clears keyCode.
                                            if (TouchHit.isPressed()) {
                                                this.state = 5;
                                                this.leftSlideDone = false;
                                                this.backButton = null;
                                                System.gc();
                                                this.wipeProgress = 20;
                                                this.logo.setPosition(this.screen.getWidth() - this.logo.getWidth(), this.logo.getY());
                                                this.menuPanel.setPosition(this.screen.getWidth() / 2 - this.menuPanel.getWidth() + 20, this.menuPanel.getY());
                                                this.backgroundBar.setPosition(0, 0);
                                                this.e7Play.setPosition(0, 0);
                                                this.backButton = SpriteLoader.createSprite("/menu/back.png", 1, 1);
                                                this.backButton.setPosition(0, this.bottomEdge - this.backButton.getHeight());
                                                this.backButtonBounds = TouchHit.spriteBounds(this.backButton);
                                                this.inputDelay = 5;
                                                GameScreen.updateTouchHold();
                                            }

                                            if (this.screen.keyCode != 0) {
                                                this.state = 5;
                                                this.leftSlideDone = false;
                                                this.backButton = null;
                                                System.gc();
                                                this.wipeProgress = 20;
                                                this.logo.setPosition(this.screen.getWidth() - this.logo.getWidth(), this.logo.getY());
                                                this.menuPanel.setPosition(this.screen.getWidth() / 2 - this.menuPanel.getWidth() + 20, this.menuPanel.getY());
                                                this.backgroundBar.setPosition(0, 0);
                                                this.e7Play.setPosition(0, 0);
                                                this.backButton = SpriteLoader.createSprite("/menu/back.png", 1, 1);
                                                this.backButton.setPosition(0, this.bottomEdge - this.backButton.getHeight());
                                                this.backButtonBounds = TouchHit.spriteBounds(this.backButton);
                                                this.inputDelay = 5;
                                                this.screen.keyCode = 0;
                                            }
                                        }
                                    }

                                    // Main menu. The people sprite first slides out left by 25 a
                                    // frame until it is fully off-screen. After that the panel is
                                    // drawn at its target and touch and key input are handled, and
                                    // drawWipe runs last over everything.
                                    case 5 -> {
                                        this.updateInputDelay();
                                        this.graphics.drawImage(this.background, 0, 0, 20);
                                        this.updateCars();
                                        int peopleHiddenX = -this.people.getWidth();
                                        if (this.leftSlideDone) {
                                            // The panel's target x is width / 2 - panelWidth + 20.
                                            // For a 240 screen and 150-wide panel that is -10; the
                                            // state-2 transition already places it there, so this
                                            // slide usually ends at once.
                                            if (this.menuPanel.getX() < this.screen.getWidth() / 2 - this.menuPanel.getWidth() + 20) {
                                                this.menuPanel.move(20, 0);
                                            } else {
                                                if (this.screen.volume <= 0) {
                                                    this.deepIndicator.setFrame(0);
                                                } else {
                                                    this.deepIndicator.setFrame(1);
                                                }

                                                this.menuPanel.setPosition(this.screen.getWidth() / 2 - this.menuPanel.getWidth() + 20, this.menuPanel.getY());
                                                // The indicator frame shows 0 when the volume is 0
                                                // or less and 1 otherwise. It sits two of its own
                                                // widths in from the panel's right edge, 105 pixels
                                                // below the panel top.
                                                this.deepIndicator.setPosition(this.menuPanel.getX() + this.menuPanel.getWidth() - (this.deepIndicator.getWidth() << 1), this.menuPanel.getY() + 105);
                                                this.deepIndicator.paint(this.graphics);
                                                if (this.menuBounds[0] == 0) {
                                                    this.menuBounds = TouchHit.spriteBounds(this.menuPanel);
                                                }

                                                if (this.inputLocked) {
                                                    this.screen.getKeyStates();
                                                } else {
                                                    // A second touch on the same item confirms it
                                                    if (TouchHit.hitSlot(4, this.menuBounds) != -1) {
                                                        // lastSelected starts at 0, so the first touch on
                                                        // slot 0 already counts as a repeat and confirms.
                                                        this.selectedIndex = TouchHit.hitSlot(4, this.menuBounds);
                                                        this.selector.setFrame(this.selectedIndex);
                                                        if (this.lastSelected == this.selectedIndex) {
                                                            this.selectionConfirmed = true;
                                                        } else {
                                                            this.lastSelected = this.selectedIndex;
                                                            this.selectionConfirmed = false;
                                                        }
                                                    }

                                                    // Confirmation stays set until a different slot is
                                                    // touched, so each further touch on the same slot
                                                    // acts again; a frame without a touch gets -1 and
                                                    // matches no case.
                                                    if (this.selectionConfirmed) {
                                                        switch (TouchHit.hitSlot(4, this.menuBounds)) {
                                                            case 0 -> Midlet.ml.exit();
                                                            case 1 -> {
                                                                this.state = 99;
                                                                this.nextAction = 9;
                                                                this.wipeProgress = 0;
                                                            }
                                                            case 2 -> {
                                                                // Touch toggles between silent and 100, while key -5
                                                                // on the same slot opens the volume bar instead.
                                                                if (GameScreen.music.getVolume() != 0) {
                                                                    this.screen.volume = 0;
                                                                    GameScreen.music.setVolume(this.screen.volume);
                                                                } else {
                                                                    this.screen.volume = 100;
                                                                    GameScreen.music.setVolume(this.screen.volume);
                                                                }
                                                            }
                                                            case 3 -> {
                                                                this.state = 99;
                                                                this.nextAction = 8;
                                                                this.wipeProgress = 0;
                                                            }
                                                        }
                                                    }

                                                    // The back button starts the closing wipe toward the
                                                    // intro without resetting wipeProgress, so that wipe
                                                    // grows from the value drawWipe left behind.
                                                    if (TouchHit.hitRegion(this.backButtonBounds) == 1) {
                                                        this.state = 99;
                                                        this.nextAction = 0;
                                                    }

                                                    GameScreen.updateTouchHold();
                                                    // Keys act only after the touch checks in the same
                                                    // frame. -6 goes back to the intro, -5 activates the
                                                    // selected slot, and -2 and -1 step the selection
                                                    // with wrap-around between 0 and 3.
                                                    switch (this.screen.keyCode) {
                                                        case -6 -> {
                                                            this.state = 99;
                                                            this.nextAction = 0;
                                                            this.screen.keyCode = 0;
                                                        }
                                                        case -5 -> {
                                                            switch (this.selectedIndex) {
                                                                case 0 -> Midlet.ml.exit();
                                                                case 1 -> {
                                                                    this.state = 99;
                                                                    this.nextAction = 9;
                                                                    this.wipeProgress = 0;
                                                                }
                                                                case 2 -> {
                                                                    this.state = 6;
                                                                    // The current volume is turned into bar steps by
                                                                    // integer division, for example 100 becomes 5 and 50
                                                                    // becomes 2.
                                                                    this.volumeLevel = (byte) (this.screen.volume / 20);
                                                                    this.layoutVolumeBar();
                                                                }
                                                                case 3 -> {
                                                                    this.state = 99;
                                                                    this.nextAction = 8;
                                                                    this.wipeProgress = 0;
                                                                }
                                                            }

                                                            this.screen.keyCode = 0;
                                                        }
                                                        case -2 -> {
                                                            ++this.selectedIndex;
                                                            if (this.selectedIndex > 3) {
                                                                this.selectedIndex = 0;
                                                            }

                                                            this.screen.keyCode = 0;
                                                            this.selector.setFrame(this.selectedIndex);
                                                        }
                                                        case -1 -> {
                                                            --this.selectedIndex;
                                                            if (this.selectedIndex < 0) {
                                                                this.selectedIndex = 3;
                                                            }

                                                            this.selector.setFrame(this.selectedIndex);
                                                            this.screen.keyCode = 0;
                                                        }
                                                    }
                                                }
                                            }

                                            this.menuPanel.paint(this.graphics);
                                            this.updateSelector();
                                        } else if (this.people.getX() > peopleHiddenX) {
                                            this.people.move(-25, 0);
                                            this.people.paint(this.graphics);
                                        } else {
                                            this.leftSlideDone = true;
                                        }

                                        this.logo.paint(this.graphics);
                                        this.backgroundBar.paint(this.graphics);
                                        this.e7Play.paint(this.graphics);
                                        this.backButton.paint(this.graphics);
                                        // updateInputDelay at the start of the next frame replaces
                                        // the lock drawWipe sets here, so in this state input is
                                        // gated by inputDelay rather than by the reveal.
                                        this.drawWipe();
                                    }

                                    // Volume bar over the menu. It has no input delay, so it reads
                                    // keys from its first frame, and it relies on layoutVolumeBar
                                    // having created the bar sprites.
                                    case 6 -> {
                                        this.graphics.drawImage(this.background, 0, 0, 20);
                                        this.updateCars();
                                        this.menuPanel.paint(this.graphics);
                                        this.updateSelector();
                                        this.logo.paint(this.graphics);
                                        this.backgroundBar.paint(this.graphics);
                                        this.e7Play.paint(this.graphics);
                                        this.backButton.paint(this.graphics);
                                        this.volumeBar.paint(this.graphics);

                                        // Each level paints the item one item-height lower with
                                        // frame equal to the level. For level 3 and item height 10
                                        // starting at y 160, items are drawn at 170, 180 and 190.
                                        for(int level = 0; level < this.volumeLevel; ++level) {
                                            this.volumeItem.setFrame(level);
                                            this.volumeItem.setPosition(this.volumeItem.getX(), this.volumeItem.getY() + this.volumeItem.getHeight());
                                            this.volumeItem.paint(this.graphics);
                                        }

                                        // The item goes back to mid-height so the next frame's
                                        // stack starts from the same place.
                                        this.volumeItem.setPosition(this.volumeItem.getX(), this.screen.getHeight() / 2);
                                        if (this.inputLocked) {
                                            this.screen.getKeyStates();
                                        } else {
                                            switch (this.screen.keyCode) {
                                                case -6 -> {
                                                    this.state = 5;
                                                    this.screen.keyCode = 0;
                                                    this.clearVolumeBar();
                                                }
                                                case -5 -> {
                                                    this.state = 5;
                                                    this.screen.keyCode = 0;
                                                    this.clearVolumeBar();
                                                }
                                                case -4 -> {
                                                    // Right and left keys (-4 and -3) step the level
                                                    // within 0 to 6, and the music volume is set to
                                                    // level * 20, from 0 up to 120.
                                                    if (this.volumeLevel < 6) {
                                                        ++this.volumeLevel;
                                                    }

                                                    this.screen.keyCode = 0;
                                                    this.screen.volume = this.volumeLevel * 20;
                                                    GameScreen.music.setVolume(this.screen.volume);
                                                }
                                                case -3 -> {
                                                    if (this.volumeLevel > 0) {
                                                        --this.volumeLevel;
                                                    }

                                                    this.screen.keyCode = 0;
                                                    this.screen.volume = this.volumeLevel * 20;
                                                    GameScreen.music.setVolume(this.screen.volume);
                                                }
                                            }
                                        }
                                    }

                                    // Static scene with moving cars and no input handling or exit
                                    // of its own.
                                    case 7 -> {
                                        this.graphics.drawImage(this.background, 0, 0, 20);
                                        this.updateCars();
                                        this.logo.paint(this.graphics);
                                        this.backgroundBar.paint(this.graphics);
                                        this.e7Play.paint(this.graphics);
                                        this.backButton.paint(this.graphics);
                                    }

                                    // Credits: the first image scrolls right 5 pixels a frame and
                                    // the second trails behind at first.x - first.width + 90. When
                                    // the second image's x passes the screen width, a wipe to the
                                    // menu (action 5) starts, and a touch or key -5 instead wipes
                                    // back to the intro.
                                    case 9 -> {
                                        this.graphics.drawImage(this.background, 0, 0, 20);
                                        this.updateCars();
                                        this.creditsFirst.move(5, 0);
                                        this.creditsFirst.paint(this.graphics);
                                        this.creditsSecond.setPosition(this.creditsFirst.getX() - this.creditsFirst.getWidth() + 90, (this.screen.getHeight() - this.creditsFirst.getHeight()) / 2);
                                        this.creditsSecond.paint(this.graphics);
                                        this.drawWipe();
                                        if (this.creditsSecond.getX() > this.screen.getWidth()) {
                                            this.state = 99;
                                            this.nextAction = 5;
                                            this.wipeProgress = 0;
                                        }

                                        // drawWipe runs before this check and holds inputLocked
                                        // until its reveal has finished, so input is ignored
                                        // during the opening reveal of the credits.
                                        if (this.inputLocked) {
                                            this.screen.getKeyStates();
                                        } else {
                                            if (TouchHit.isPressed()) {
                                                this.state = 99;
                                                this.nextAction = 0;
                                                this.wipeProgress = 0;
                                            }

                                            GameScreen.updateTouchHold();
                                            if (this.screen.keyCode == -5) {
                                                this.state = 99;
                                                this.nextAction = 0;
                                                this.wipeProgress = 0;
                                            }
                                        }
                                    }

                                    // Black screen showing only the continue note.
                                    case 13 -> {
                                        this.graphics.setColor(0, 0, 0);
                                        this.graphics.fillRect(0, 0, this.panelWidth, this.panelHeight);
                                        this.continueNote.paint(this.graphics);
                                    }

                                }

                                this.screen.flushGraphics();
                                break;
                            case 1:
                                if (GameScreen.music != null) {
                                    GameScreen.music.stop();
                                    GameScreen.music = null;
                                }
                                break;
                            // Paused view: it redraws the continue note each pass, and the first
                            // touch recreates the music if visibility 1 had dropped it.
                            case 2:
                                this.graphics.setColor(0, 0, 0);
                                this.graphics.fillRect(0, 0, this.panelWidth, this.panelHeight);
                                this.continueNote.paint(this.graphics);
                                this.screen.flushGraphics();
                                if (TouchHit.isPressed()) {
                                    if (GameScreen.music == null) {
                                        GameScreen.music = new SoundPlayer("/sound/menuMusic.mid", "audio/midi");
                                        GameScreen.music.setLoopCount(-1);
                                        GameScreen.music.setVolume(this.screen.volume);
                                        GameScreen.music.play();
                                    }

                                    GameScreen.visibility = 0;
                                    GameScreen.updateTouchHold();
                                }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A zero-length sleep adds no frame pacing, so the frame rate is set only by drawing
            // and flushGraphics.
            try {
                Thread.sleep(0L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Reveal step shared by states 5 and 9. Each call locks input, draws 21 strips of width
     * wipeProgress spaced (width + 20) / 20 apart (13 for a 240 screen, reaching x 260), and
     * shrinks them by one. Once wipeProgress falls below -1 it unlocks input instead.
     */
    private void drawWipe() {
        this.inputLocked = true;
        if (this.wipeProgress >= -1) {
            int stripWidth = (this.screen.getWidth() + 20) / 20;
            int stripHeight = this.panelHeight;
            this.graphics.setColor(0, 0, 0);

            for(int column = 0; column <= 20; ++column) {
                this.graphics.fillRect(stripWidth * column, this.originY, this.wipeProgress, stripHeight);
            }

            --this.wipeProgress;
        } else {
            this.inputLocked = false;
        }
    }

    /**
     * Places the selector over slot selectedIndex, one selector width per slot from the panel's
     * left edge, and draws the two arrows centred on it, spreading apart and closing in with the
     * bounce offset.
     */
    private void updateSelector() {
        this.selector.setPosition(this.menuPanel.getX() + this.selector.getWidth() * this.selectedIndex, this.menuPanel.getY());
        // The offset climbs to 11, the direction flips with no step that frame, and it then falls
        // to -1 before flipping again, so the bounce covers about 26 frames.
        if (this.bounceDirection > 0) {
            if (this.bounceOffset > 10) {
                this.bounceDirection = -1;
            } else {
                this.bounceOffset += this.bounceDirection;
            }
        } else if (this.bounceOffset < 0) {
            this.bounceDirection = 1;
        } else {
            this.bounceOffset += this.bounceDirection;
        }

        // The light indicator appears only while slot 2 is selected. It uses the same volume test
        // as the deep indicator and sits 3 pixels further left.
        if (this.selectedIndex == 2) {
            if (this.screen.volume <= 0) {
                this.lightIndicator.setFrame(0);
            } else {
                this.lightIndicator.setFrame(1);
            }

            this.lightIndicator.setPosition(this.menuPanel.getX() + this.menuPanel.getWidth() - (this.lightIndicator.getWidth() << 1) - 3, this.menuPanel.getY() + 105);
            this.lightIndicator.paint(this.graphics);
        }

        // The arrows are centred on the selector even when wider. For example, an arrow 30 wide
        // over a 20-wide selector at x 40 starts at x 35.
        this.topArrow.setPosition(this.selector.getX() - (this.topArrow.getWidth() - this.selector.getWidth()) / 2, this.selector.getY() - this.topArrow.getHeight() - this.bounceOffset);
        this.bottomArrow.setPosition(this.topArrow.getX(), this.selector.getY() + this.selector.getHeight() + this.bounceOffset);
        this.topArrow.paint(this.graphics);
        this.selector.paint(this.graphics);
        this.bottomArrow.paint(this.graphics);
    }

    /**
     * Counts down inputDelay, locking input while any remains. A delay of 5 locks the next 5 calls
     * and unlocks on the sixth.
     */
    private void updateInputDelay() {
        if (this.inputDelay > 0) {
            this.inputLocked = true;
            --this.inputDelay;
        } else {
            this.inputLocked = false;
        }
    }

    /**
     * Loads both credit images and places them fully off-screen to the left: the first one ends 60
     * pixels left of the origin and the second trails it, so the scroll in state 9 starts
     * off-screen.
     */
    private void initEndCredits() {
        this.creditsFirst = SpriteLoader.createSprite("/GameTitle/end1.png", 1, 1);
        this.creditsSecond = SpriteLoader.createSprite("/GameTitle/end2.png", 1, 1);
        this.creditsFirst.setPosition(this.originX - this.creditsFirst.getWidth() - 60, (this.screen.getHeight() - this.creditsFirst.getHeight()) / 2);
        this.creditsSecond.setPosition(this.creditsFirst.getX() - this.creditsFirst.getWidth() + 90, (this.screen.getHeight() - this.creditsFirst.getHeight()) / 2);
    }

    /**
     * Rolls a random car sprite (kind 0, 1 or 2 loads sprite 3, 2 or 1) and a speed of 15 to 24,
     * then parks the car below the bottom edge in its lane, which is 1, 2 or 3 car widths from the
     * left.
     */
    private void spawnCar(int index) {
        int kind = this.random.nextInt(3);
        this.carSpeeds[index] = (byte) (15 + this.random.nextInt(10));
        if (kind == 0) {
            this.cars[index] = GameAssets.loadCarSprite(3);
        } else if (kind == 1) {
            this.cars[index] = GameAssets.loadCarSprite(2);
        } else {
            this.cars[index] = GameAssets.loadCarSprite(1);
        }

        // Start heights are staggered so the cars do not appear together: with car height 40 and
        // bottom edge 320, car 1 starts at 320, car 0 at 360 and car 2 at 400.
        if (index == 0) {
            this.cars[index].setPosition(this.originX + this.spriteFactory.carWidth(), this.bottomEdge + this.cars[index].getHeight());
        } else if (index == 1) {
            this.cars[index].setPosition(this.originX + 2 * this.spriteFactory.carWidth(), this.bottomEdge);
        } else {
            this.cars[index].setPosition(this.originX + 3 * this.spriteFactory.carWidth(), this.bottomEdge + (this.cars[index].getHeight() << 1));
        }

    }

    /**
     * Moves each car up by its speed and draws its road line and cloud. A car is respawned once it
     * is fully above the screen, and animFrame is advanced after all cars so the cloud animation
     * steps every fourth call.
     */
    private void updateCars() {
        for(int index = 0; index < this.carSpeeds.length; ++index) {
            // The limit includes the road line's height so the trailing line has also left the
            // screen before the car is replaced.
            if (this.cars[index].getY() < -this.spriteFactory.carHeight() - this.roadLine.getHeight()) {
                this.spawnCar(index);
                System.gc();
            } else {
                this.cars[index].move(0, -this.carSpeeds[index]);
            }

            // The road line is drawn from 10 pixels above the car's bottom edge before the car, so
            // the car covers its top.
            this.graphics.drawImage(this.roadLine, this.cars[index].getX(), this.cars[index].getY() + this.cars[index].getHeight() - 10, 20);
            this.cars[index].paint(this.graphics);
            // The single cloud sprite is shared, so its frame is set and it is positioned and
            // painted again for each car in turn.
            if (this.animFrame == 3) {
                this.cloudFrames[index]++;
                if (this.cloudFrames[index] > 3) {
                    this.cloudFrames[index] = 0;
                }

                if (this.cloudFrames[index] != 3) {
                    this.cloud.setFrame(this.cloudFrames[index]);
                }
            }

            if (this.cloudFrames[index] != 3) {
                // The cloud hangs below the car and drops a third of its height per step. With
                // cloud height 30 and a car bottom at 200, steps 0, 1 and 2 place it at y 195, 205
                // and 215.
                this.cloud.setPosition(this.cars[index].getX() + this.cars[index].getWidth() / 2, this.cars[index].getY() + this.cars[index].getHeight() + this.cloud.getHeight() / 3 * this.cloudFrames[index] - 5);
                this.cloud.paint(this.graphics);
            }
        }

        if (this.animFrame == 3) {
            this.animFrame = 0;
        } else {
            ++this.animFrame;
        }

    }
}
