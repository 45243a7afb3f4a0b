/*
 * Runs one race as a self-timed loop. A phase counter carries it from staged asset loading,
 * through an intro sweep and a start-light countdown, into racing, then an outro sweep and a
 * staged unload that picks the next GameScreen state. While racing, updateRace advances six
 * Player2 cars whose offsets are kept relative to the player's car at index 0, and drawScene then
 * renders a pseudo-3D road that recedes along the x axis toward x = 120, with cars painted in rank
 * order and the HUD on top. Track slots are read at construction into the static stage, and the
 * static actors, stage and standing are shared with other classes. The sleep between frames
 * follows the player's speed, and music is swapped as phases change or when GameScreen reports an
 * error.
 */
package game;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import unnamed.SoundPlayer;

/**
 * Per-frame drawing state lives in instance fields, while cars, track and ranking live in static
 * fields; runLoop does not return until done is set.
 */
public final class RaceScene {

    private GameScreen canvas;

    private Graphics gc;

    /**
     * Set only at the end of the phase 5 unload; runLoop exits on the next loop check.
     */
    private boolean done = false;

    /**
     * Milliseconds slept after each loop pass. Loading steps raise it and it then drops by 40 per
     * pass; racing derives it from the player's speed; other phases use 30.
     */
    private int frameDelay;

    /**
     * Opened on the track's .data resource by loadTrackData and read to its end there.
     */
    private DataInputStream stream;

    public static Random rnd = new Random();

    /**
     * Left road border as three points: [0] is the far end at x = roadLength, [1] is the near end
     * at x = 0, and [2] is the control point of the quadratic curve between them, which
     * interpolatePoint samples for each column.
     */
    private Point[] borderL;

    /**
     * Right border, laid out like borderL; its near end starts roadWidth below the left one and
     * its far end 80 px below.
     */
    private Point[] borderR;

    /**
     * Horizontal extent of the road and the span used for curve sampling; road column i is drawn
     * at x = roadLength - i, so column 0 is the far end.
     */
    private int roadLength = 120;

    /**
     * Gap in pixels between the near ends of the two borders; loadCars also derives driftScale
     * from it.
     */
    private int roadWidth = 440;

    private int sway = 0;

    /**
     * Advanced by 2 per tick while the player moves, taking the values -6, -4, -2, 0, 2, 4.
     * drawScene turns it into a stripe offset, and updateRace advances the player one slot on each
     * wrap to -6 and on each arrival at 0.
     */
    private int stripePhase = 0;

    /**
     * Selects which of two colour pairs the current road column uses; drawScene seeds it from the
     * sign of stripePhase and drawRoad flips it at a stripe boundary.
     */
    private boolean altStripe = false;

    /**
     * Countdown of columns until the next stripe boundary inside drawRoad; drawScene sets it
     * afresh for each section.
     */
    private int stripeRows;

    /**
     * Pixels the near border ends shift per unit of the player's drift; loadCars sets it to (440 -
     * 100) / 100 + 2 = 5 for the default road width.
     */
    private int driftScale;

    /**
     * One turn sign and one item box image per road section, indexed section - 1.
     */
    private Sprite[] turnSigns;

    private Sprite[] itemBoxes;

    /**
     * Y position that borderL[2] eases toward; recomputed every race tick from the border ends and
     * the bend ahead.
     */
    private int borderLTarget;

    private int borderRTarget;

    /**
     * Slot data for the current track; filled by loadTrackData and set to null during the phase 5
     * unload.
     */
    public static Track stage;

    /**
     * Ranking helper built per race. updateRace copies each car's offset into its scores, and its
     * countHigher value is used as the rank index when drawing and for the final place.
     */
    public static RankTable standing;

    /**
     * Car sheets at six sizes, index 0 for the farthest distance band and 5 for the nearest. One
     * Sprite per size is repositioned and painted for every car in that band, so its position
     * afterwards belongs to the last car drawn.
     */
    private Sprite[] carSprites = new Sprite[6];

    private Sprite speedPlus;

    /**
     * Driver head sheets at the same six sizes, with one frame per driver value.
     */
    private Sprite[] heads = new Sprite[6];

    private Sprite itemHud;

    private Sprite heldItem;

    private Sprite miniMap;

    private Sprite mapMarker;

    private Sprite ground;

    private Sprite farview;

    /**
     * Vertical scroll of the far-view image. Steering and bends change it, and updateRace wraps it
     * by 640 so that two copies 640 apart always cover the gap.
     */
    private int farviewScroll = 0;

    private Sprite facial;

    /**
     * The effect arrays below hold three sizes each, chosen in drawScene as the car's size index
     * divided by 2.
     */
    private Sprite[] shields;

    private Sprite[] autoDirs;

    private Sprite autoText;

    private Sprite[] buckets;

    private Sprite[] speedUps;

    private Sprite[] missiles;

    private Sprite[] booms;

    private Sprite[] carBooms;

    private Sprite placeDigit;

    private Sprite lapDigits;

    private Sprite lapLabels;

    private Sprite panel;

    private Sprite bar;

    /**
     * Scene phase: 0 loading, 1 intro sweep, 2 start lights, 3 racing and results, 4 outro sweep,
     * 5 unloading. runLoop dispatches on it.
     */
    private int phase;

    /**
     * Tick counter within the current phase. Each phase change resets it to 0, and updateRace
     * reuses it to time the start of the race music.
     */
    private int phaseTicks;

    /**
     * Finishing place 1..6 once the player has done two laps, or -1 while the race is running;
     * several checks read -1 as still racing.
     */
    private int place;

    /**
     * Result badge loaded when the race ends; while it is non-null, drawScene paints it instead of
     * the lap and place readout.
     */
    private Sprite rankBadge;

    private Sprite exitIcon;

    private Sprite continueNote;

    /**
     * Frames counted since the last music health check in the running case of runLoop.
     */
    private int musicTicks;

    /**
     * Six cars shared with other classes. Index 0 is the player and 1..5 are computer cars; every
     * car's offset is stored relative to car 0.
     */
    public static Player2[] actors = new Player2[6];

    /**
     * Scratch points holding the left and right border position for the column or car being drawn;
     * each use overwrites them.
     */
    private Point lEdge;

    private Point rEdge;

    private TouchHit input;

    /**
     * Touch rectangles taken from TouchHit.spriteBounds once loadHud has created the HUD sprites.
     */
    private int[] itemButton = new int[4];

    private int[] exitButton = new int[4];

    /**
     * Extra pixels by which the road's bands reach above the left border; it enters the rect
     * heights, the turn sign offsets and the item box rows.
     */
    private int shoulder = 100;

    /**
     * Prepares what the loading phase needs: the continue note, the loading panel and bar, the
     * border geometry, the track data and the six cars. Heavier images are loaded later in phase 0
     * so that the bar can be redrawn between steps.
     */
    public RaceScene(GameScreen screen) {
        this.canvas = screen;
        this.gc = screen.graphics;
        this.phase = 0;
        this.phaseTicks = 0;
        this.frameDelay = 0;
        this.input = new TouchHit(this.canvas, this.gc);
        // Music left over from the previous screen is stopped, so phase 1 can start its own tune.
        if (GameScreen.music != null) {
            GameScreen.music.stop();
            GameScreen.music = null;
        }
        try {
            this.continueNote = SpriteLoader.createSprite("/loading/note_continue.png", 1, 1);
        } catch (Exception ex) {
        }
        // Centres the note on the point (180, 320) by subtracting half its width and height.
        this.continueNote.setPosition(180 - this.continueNote.getWidth() / 2, 320 - this.continueNote.getHeight() / 2);
        try {
            this.panel = new Sprite(Image.createImage("/loading/loading.png"));
            this.bar = new Sprite(Image.createImage("/loading/loadbar.png"));
            // The panel's left edge sits at half the canvas width; the bar sits 5 px to its left
            // and 15 px above vertical centre.
            this.panel.setPosition(this.canvas.getWidth() / 2, (this.canvas.getHeight() - this.panel.getHeight()) / 2);
            this.bar.setPosition(this.panel.getX() - this.bar.getWidth() - 5, (this.canvas.getHeight() - this.bar.getHeight()) / 2 - 15);
        } catch (Exception ex) {
        }
        this.borderL = new Point[3];
        this.borderL[0] = new Point();
        this.borderL[1] = new Point();
        this.borderL[2] = new Point();
        this.borderR = new Point[3];
        this.borderR[0] = new Point();
        this.borderR[1] = new Point();
        this.borderR[2] = new Point();
        this.turnSigns = new Sprite[6];
        this.itemBoxes = new Sprite[6];
        this.shields = new Sprite[3];
        this.autoDirs = new Sprite[3];
        this.buckets = new Sprite[3];
        this.speedUps = new Sprite[3];
        this.missiles = new Sprite[3];
        this.booms = new Sprite[3];
        this.carBooms = new Sprite[3];
        // Far ends of the borders sit at x = roadLength, 40 px either side of vertical centre, so
        // the road narrows to 80 px there. The near ends at x = 0 are roadWidth (440) apart.
        this.borderL[0].setPosition(this.roadLength, this.canvas.getHeight() / 2 - 40);
        this.borderL[1].setPosition(0, (this.canvas.getHeight() - this.roadWidth) / 2);
        // The control point starts 20 px outside the straight line between the ends at x = 105.
        // For a 640 px tall canvas the left ends are (120, 280) and (0, 100); interpolateX gives
        // 180 * 105 / 120 + 100 = 257, so borderL[2] starts at y = 237.
        this.borderL[2].setPosition(105, RaceScene.interpolateX(this.borderL[0], this.borderL[1], 105) - 20);
        // Starting the target at the current value means updateRace moves nothing until a
        // recomputed target differs.
        this.borderLTarget = this.borderL[2].posY;
        this.borderR[0].setPosition(this.roadLength, this.canvas.getHeight() / 2 + 40);
        this.borderR[1].setPosition(0, (this.roadWidth + this.canvas.getHeight()) / 2);
        this.borderR[2].setPosition(105, RaceScene.interpolateX(this.borderR[0], this.borderR[1], 105) + 20);
        this.borderRTarget = this.borderR[2].posY;
        // The track must exist before the first racing frame, because drawScene reads stage
        // colours and slots.
        this.loadTrackData();
        // Car 0 is the player, built with the chosen driver. Cars 1..5 get their own index as
        // driver, staggered arguments 100 to 500, and alternating -17 and 17.
        RaceScene.actors[0] = new Player2(0, this.canvas.driver, this.canvas.carClass);
        RaceScene.actors[1] = new Player2(1, 1, this.canvas.carClass, 100, -17);
        RaceScene.actors[2] = new Player2(2, 2, this.canvas.carClass, 200, 17);
        RaceScene.actors[3] = new Player2(3, 3, this.canvas.carClass, 300, -17);
        RaceScene.actors[4] = new Player2(4, 4, this.canvas.carClass, 400, 17);
        RaceScene.actors[5] = new Player2(5, 5, this.canvas.carClass, 500, -17);
        // The computer car whose default driver matches the player's choice takes driver 0
        // instead, so no driver appears twice.
        if (this.canvas.driver != 0) {
            RaceScene.actors[this.canvas.driver].driver = 0;
        }
        standing = new RankTable();
        // -1 marks the race as unfinished for updateRace.
        this.place = -1;
    }

    /**
     * Each pass handles one frame according to GameScreen.visibility and phase, then sleeps
     * frameDelay ms. Only visibility 0 advances the scene; 1 silences the music and 2 shows the
     * continue prompt until a touch.
     */
    public final void runLoop() {
        while (!this.done) {
            switch (GameScreen.visibility) {
                case 1:
                    if (GameScreen.music != null) {
                        GameScreen.music.stop();
                        GameScreen.music = null;
                    }
                    break;
                case 2:
                    // Paused screen: a black fill plus the continue note, shown until a press
                    // restores the race music and sets visibility back to 0.
                    this.gc.setColor(0, 0, 0);
                    this.gc.fillRect(0, 0, GameScreen.screenHeight, GameScreen.screenWidth);
                    this.continueNote.paint(this.gc);
                    this.canvas.flushGraphics();
                    if (TouchHit.isPressed()) {
                        if (GameScreen.music == null) {
                            // Track number n = carClass * 2 + track + 1 selects the tune: 5 or 7
                            // plays game_01, 1, 4 or 6 plays game_02, and any other value plays
                            // game_03. For carClass 1 and track 1, n = 4, so game_02. The same
                            // mapping is repeated wherever race music restarts.
                            if ((this.canvas.carClass << 1) + this.canvas.track + 1 == 5 || (this.canvas.carClass << 1) + this.canvas.track + 1 == 7) {
                                GameScreen.music = new SoundPlayer("/sound/game_01.mid", "audio/midi");
                            } else if ((this.canvas.carClass << 1) + this.canvas.track + 1 == 1 || (this.canvas.carClass << 1) + this.canvas.track + 1 == 4 || (this.canvas.carClass << 1) + this.canvas.track + 1 == 6) {
                                GameScreen.music = new SoundPlayer("/sound/game_02.mid", "audio/midi");
                            } else {
                                GameScreen.music = new SoundPlayer("/sound/game_03.mid", "audio/midi");
                            }
                            // A loop count of -1 repeats the tune indefinitely.
                            GameScreen.music.setLoopCount(-1);
                            GameScreen.music.setVolume(this.canvas.volume);
                            GameScreen.music.play();
                        }
                        GameScreen.visibility = 0;
                        GameScreen.updateTouchHold();
                    }
                    break;
                case 0:
                    // periodically restart the music if the player reported an error
                    if (this.musicTicks++ > 10) {
                        if (GameScreen.music != null) {
                            // The check runs once every 12 frames, because the counter is compared
                            // before it increments and is reset afterwards. Only a non-null player
                            // while the message reads error is rebuilt.
                            if (GameScreen.message.equals("error")) {
                                if (GameScreen.music != null) {
                                    GameScreen.music.stop();
                                    GameScreen.music = null;
                                }
                                if ((this.canvas.carClass << 1) + this.canvas.track + 1 == 5 || (this.canvas.carClass << 1) + this.canvas.track + 1 == 7) {
                                    GameScreen.music = new SoundPlayer("/sound/game_01.mid", "audio/midi");
                                } else if ((this.canvas.carClass << 1) + this.canvas.track + 1 == 1 || (this.canvas.carClass << 1) + this.canvas.track + 1 == 4 || (this.canvas.carClass << 1) + this.canvas.track + 1 == 6) {
                                    GameScreen.music = new SoundPlayer("/sound/game_02.mid", "audio/midi");
                                } else {
                                    GameScreen.music = new SoundPlayer("/sound/game_03.mid", "audio/midi");
                                }
                                GameScreen.music.setLoopCount(-1);
                                GameScreen.music.setVolume(this.canvas.volume);
                                GameScreen.music.play();
                            }
                        }
                        this.musicTicks = 0;
                    }
                    // Phase 0: a black rect drawn over the bar, starting phaseTicks px below its
                    // top, uncovers it from the top down. The three loaders run at 1/8, 1/4 and
                    // 1/2 of the bar height.
                    if (this.phase == 0) {
                        this.gc.setColor(0, 0, 0);
                        this.gc.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
                        if (this.panel != null) {
                            this.panel.paint(this.gc);
                            this.bar.paint(this.gc);
                        }
                        this.gc.fillRect(this.bar.getX(), this.bar.getY() + this.phaseTicks, this.bar.getWidth(), this.bar.getHeight());
                        // Each pass lowers a raised delay by 40 until it is 40 or less, so after a
                        // load step the bar speeds up again: 200, 160, 120, 80, 40.
                        if (this.frameDelay > 40) {
                            this.frameDelay -= 40;
                        }
                        if (this.phaseTicks == this.bar.getHeight() / 8) {
                            this.loadHud();
                            this.frameDelay = 200;
                            // On a load tick the counter advances by 2 in total, counting the
                            // increment at the end of this branch.
                            this.phaseTicks++;
                        } else if (this.phaseTicks == this.bar.getHeight() / 4) {
                            this.loadCars();
                            this.phaseTicks++;
                            this.frameDelay = 160;
                        } else if (this.phaseTicks == this.bar.getHeight() / 2) {
                            this.loadItems();
                            this.phaseTicks++;
                            this.frameDelay = 120;
                        } else if (this.phaseTicks >= this.bar.getHeight()) {
                            this.bar = null;
                            this.panel = null;
                            System.gc();
                            try {
                                this.panel = new Sprite(Image.createImage("/bg/lightbg.png"));
                                Image img = Image.createImage("/bg/light.png");
                                this.bar = new Sprite(img, img.getWidth() / 4, img.getHeight());
                                this.panel.setPosition(this.canvas.getWidth() + 4, (this.canvas.getHeight() - this.panel.getHeight()) / 2);
                                System.gc();
                            } catch (Exception ex) {
                            }
                            this.phase = 1;
                            this.phaseTicks = 0;
                            this.frameDelay = 30;
                        }
                        this.phaseTicks++;
                        this.canvas.flushGraphics();
                    } else if (this.phase == 1) {
                        this.drawScene();
                        this.playIntro();
                    } else if (this.phase == 2) {
                        this.drawScene();
                        // start lights countdown
                        if (this.phaseTicks == 1) {
                            GameScreen.music.stop();
                            GameScreen.music = new SoundPlayer("/sound/light_01.mid", "audio/midi");
                            GameScreen.music.setVolume(this.canvas.volume);
                            GameScreen.music.setLoopCount(1);
                            GameScreen.music.play();
                        } else if (this.phaseTicks == 8) {
                            this.bar.prevFrame();
                            GameScreen.music.stop();
                            GameScreen.music = new SoundPlayer("/sound/light_01.mid", "audio/midi");
                            GameScreen.music.setVolume(this.canvas.volume);
                            GameScreen.music.setLoopCount(1);
                            GameScreen.music.play();
                        } else if (this.phaseTicks == 16) {
                            this.bar.prevFrame();
                            GameScreen.music.stop();
                            GameScreen.music = new SoundPlayer("/sound/light_01.mid", "audio/midi");
                            GameScreen.music.setVolume(this.canvas.volume);
                            GameScreen.music.play();
                        } else if (this.phaseTicks == 24) {
                            this.bar.prevFrame();
                            GameScreen.music.stop();
                            GameScreen.music = new SoundPlayer("/sound/light_02.mid", "audio/midi");
                            GameScreen.music.setVolume(this.canvas.volume);
                            GameScreen.music.play();
                        } else if (this.phaseTicks > 30) {
                            this.phase = 3;
                            this.bar = null;
                            this.panel = null;
                        }
                        this.phaseTicks++;
                        if (this.panel != null) {
                            this.panel.paint(this.gc);
                            this.bar.paint(this.gc);
                        } else {
                            this.phaseTicks = 0;
                        }
                        this.canvas.flushGraphics();
                    } else if (this.phase == 4) {
                        this.drawScene();
                        this.playOutro();
                    } else if (this.phase == 5) {
                        this.gc.setColor(0, 0, 0);
                        this.gc.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
                        if (this.panel != null) {
                            this.panel.paint(this.gc);
                            this.bar.paint(this.gc);
                        }
                        this.gc.fillRect(this.bar.getX(), this.bar.getY() + this.phaseTicks, this.bar.getWidth(), this.bar.getHeight());
                        if (this.phaseTicks > this.bar.getHeight()) {
                            this.shields = null;
                            this.autoDirs = null;
                            this.buckets = null;
                            this.speedUps = null;
                            this.missiles = null;
                            this.booms = null;
                            this.facial = null;
                            System.gc();
                            this.borderL = null;
                            this.borderR = null;
                            this.turnSigns = null;
                            this.itemBoxes = null;
                            RaceScene.stage = null;
                            RaceScene.standing = null;
                            this.carSprites = null;
                            this.speedPlus = null;
                            this.heads = null;
                            this.itemHud = null;
                            this.heldItem = null;
                            this.miniMap = null;
                            this.mapMarker = null;
                            this.ground = null;
                            this.farview = null;
                            this.placeDigit = null;
                            this.lapDigits = null;
                            this.lapLabels = null;
                            this.rankBadge = null;
                            this.autoText = null;
                            this.carBooms = null;
                            System.gc();
                            if (GameScreen.music != null) {
                                GameScreen.music.stop();
                                GameScreen.music = null;
                            }
                            // Places 1 to 3 with carClass 2 on track 2 go to screenState 4; any
                            // other result goes to screenState 2 with entryState 2.
                            if (this.canvas.carClass == 2 && this.canvas.track == 2 && this.place <= 3 && this.place > 0) {
                                this.canvas.screenState = 4;
                            } else {
                                this.canvas.screenState = 2;
                                this.canvas.entryState = 2;
                            }
                            this.done = true;
                        }
                        this.phaseTicks++;
                        this.canvas.flushGraphics();
                    } else if (this.phase <= 3) {
                        this.updateRace();
                        this.drawScene();
                        this.canvas.flushGraphics();
                    }
                    GameScreen.updateTouchHold();
                    break;
            }
            // The sleep happens after every pass, paused ones included, so frameDelay also paces
            // the pause screen.
            try {
                Thread.sleep(this.frameDelay);
            } catch (InterruptedException ex) {
            }
        }
    }

    /**
     * First loading step: backgrounds and minimap for track n = carClass * 2 + track + 1, the item
     * box and held-item sheet, the place and lap digits, the exit icon and the two touch
     * rectangles. A failure prints its stack trace and leaves the sprites after that point unset.
     */
    private void loadHud() {
        try {
            this.ground = new Sprite(Image.createImage("/bg/ground_0" + ((this.canvas.carClass << 1) + this.canvas.track + 1) + ".png"));
            this.farview = new Sprite(Image.createImage("/bg/farview_0" + ((this.canvas.carClass << 1) + this.canvas.track + 1) + ".jpg"));
            // The far view is aligned so that its right edge meets x = screenHeight.
            this.farview.setPosition(GameScreen.screenHeight - this.farview.getWidth(), 0);
            Image img = Image.createImage("/item/getitem.png");
            // Six stacked frames, selected in drawScene by the player's item value.
            this.heldItem = new Sprite(img, img.getWidth(), img.getHeight() / 6);
            this.itemHud = new Sprite(Image.createImage("/item/getitembox.png"));
            this.itemHud.setPosition(this.canvas.getWidth() - this.itemHud.getWidth() - 3, 3);
            this.itemButton = TouchHit.spriteBounds(this.itemHud);
            this.heldItem.setPosition(this.itemHud.getX() + (this.itemHud.getWidth() - this.heldItem.getWidth()) / 2, this.itemHud.getY() + (this.itemHud.getHeight() - this.heldItem.getHeight()) / 2);
            this.miniMap = new Sprite(Image.createImage("/map/map_0" + ((this.canvas.carClass << 1) + this.canvas.track + 1) + ".png"));
            this.miniMap.setPosition(this.canvas.getWidth() - this.miniMap.getWidth() - 10, this.canvas.getHeight() - this.miniMap.getHeight() - 5);
            Image img1 = Image.createImage("/map/point.png");
            this.mapMarker = new Sprite(img1, img1.getWidth(), img1.getHeight() / 6);
            Image img2 = Image.createImage("/bg/sqnum.png");
            this.placeDigit = new Sprite(img2, img2.getWidth(), img2.getHeight() / 6);
            Image img3 = Image.createImage("/bg/lapnum.png");
            this.lapDigits = new Sprite(img3, img3.getWidth(), img3.getHeight() / 11);
            Image img4 = Image.createImage("/bg/lapth.png");
            this.lapLabels = new Sprite(img4, img4.getWidth(), img4.getHeight() / 2);
            // The place digit sits left of the lap column, above the lap label row and the
            // minimap, so place and lap share the bottom-right corner.
            this.placeDigit.setPosition(this.canvas.getWidth() - this.lapDigits.getWidth() - this.placeDigit.getWidth() - 5, this.canvas.getHeight() - this.miniMap.getHeight() - this.lapLabels.getHeight() - this.placeDigit.getHeight());
            this.exitIcon = new Sprite(Image.createImage("/bg/exit.png"));
            this.exitIcon.setPosition(0, this.canvas.getHeight() - this.exitIcon.getHeight());
            this.exitButton = TouchHit.spriteBounds(this.exitIcon);
            System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Second loading step: for each of the six size bands, a five-frame car sheet for the chosen
     * class and a head sheet holding one frame per driver.
     */
    private void loadCars() {
        try {
            for (int i = 0; i < this.carSprites.length; i++) {
                Image img;
                img = Image.createImage("/car/car" + this.canvas.carClass + "_0" + i + ".png");
                this.carSprites[i] = new Sprite(img, img.getWidth(), img.getHeight() / 5);
                img = Image.createImage("/car/head_0" + i + ".png");
                // heads.length is 6, so each head sheet is cut into six frames, one per driver
                // value.
                this.heads[i] = new Sprite(img, img.getWidth(), img.getHeight() / this.heads.length);
                // The nearest-size sprite starts at (5, 100). drawScene later moves it to
                // whichever car it draws at that size, and animateSpeedPlus and the item-box
                // overlap test read its position.
                if (i == 5) {
                    this.carSprites[5].setPosition(5, 100);
                }
            }
            // With roadWidth 440 this is 340 / 100 + 2 = 5, using integer division.
            this.driftScale = (this.roadWidth - 100) / 100 + 2;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Third loading step: the face bubble, effect sprites in three sizes, per-section turn signs
     * and item boxes, and the speed-lines sheet. The divisions fix the frame counts: shields 5,
     * and direction arrows, speed flames, blasts and the face 2 each.
     */
    private void loadItems() {
        try {
            Image img = Image.createImage("/item/facial.png");
            this.facial = new Sprite(img, img.getWidth(), img.getHeight() / 2);
            this.buckets[0] = new Sprite(Image.createImage("/item/use/bucket_00.png"));
            this.buckets[1] = new Sprite(Image.createImage("/item/use/bucket_01.png"));
            this.buckets[2] = new Sprite(Image.createImage("/item/use/bucket_02.png"));
            img = Image.createImage("/item/use/defend_00.png");
            this.shields[0] = new Sprite(img, img.getWidth(), img.getHeight() / 5);
            img = Image.createImage("/item/use/defend_01.png");
            this.shields[1] = new Sprite(img, img.getWidth(), img.getHeight() / 5);
            img = Image.createImage("/item/use/defend_02.png");
            this.shields[2] = new Sprite(img, img.getWidth(), img.getHeight() / 5);
            for (int i = 0; i < this.autoDirs.length; i++) {
                img = Image.createImage("/item/use/autodir_0" + i + ".png");
                this.autoDirs[i] = new Sprite(img, img.getWidth(), img.getHeight() / 2);
                img = Image.createImage("/item/use/speedup_0" + i + ".png");
                this.speedUps[i] = new Sprite(img, img.getWidth(), img.getHeight() / 2);
                img = Image.createImage("/item/use/boom_0" + i + ".png");
                this.booms[i] = new Sprite(img, img.getWidth(), img.getHeight() / 2);
            }
            this.autoText = new Sprite(Image.createImage("/item/use/autotxt.png"));
            this.missiles[0] = new Sprite(Image.createImage("/item/use/missile_00.png"));
            this.missiles[1] = new Sprite(Image.createImage("/item/use/missile_01.png"));
            this.missiles[2] = new Sprite(Image.createImage("/item/use/missile_02.png"));
            // The car wreck images depend on the chosen car class.
            this.carBooms[0] = new Sprite(Image.createImage("/item/use/boom" + this.canvas.carClass + "_00.png"));
            this.carBooms[1] = new Sprite(Image.createImage("/item/use/boom" + this.canvas.carClass + "_01.png"));
            this.carBooms[2] = new Sprite(Image.createImage("/item/use/boom" + this.canvas.carClass + "_02.png"));
            for (int i = 0; i < 6; i++) {
                this.turnSigns[i] = new Sprite(Image.createImage("/direct/turn_sign_0" + i + ".png"));
                this.itemBoxes[i] = new Sprite(Image.createImage("/item/item_box_0" + i + ".png"));
            }
            // Frames are 240 by 240; animateSpeedPlus steps through them.
            this.speedPlus = new Sprite(Image.createImage("/bg/speedplus.png"), 240, 240);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Phase 1 intro: starts begin.mid once and sweeps ten black bands off the screen during ticks
     * 0..40. From tick 71 it slides the light panel left by 20 px per tick, and it enters phase 2
     * once the panel is in place and tick 90 has passed.
     */
    private void playIntro() {
        if (GameScreen.music == null) {
            GameScreen.music = new SoundPlayer("/sound/begin.mid", "audio/midi");
            GameScreen.music.setVolume(this.canvas.volume);
            GameScreen.music.setLoopCount(1);
            GameScreen.music.play();
        }
        if (this.phaseTicks <= 40) {
            for (int i = 0; i < 10; i++) {
                this.gc.setColor(0, 0, 0);
                // Band i starts at y = -500 + 50 i and moves 30 px per tick; at tick 0 band 0
                // covers -500..700, and at tick 40 its top is at 700.
                this.gc.fillRect(i * GameScreen.screenHeight / 10, -500 + i * 50 + this.phaseTicks * 30, GameScreen.screenHeight / 10, 1200);
            }
        } else {
            if (this.phaseTicks > 70) {
                // The panel stops once its x reaches screenHeight - width + 4.
                if (this.panel.getX() > GameScreen.screenHeight - this.panel.getWidth() + 4) {
                    this.panel.move(-20, 0);
                } else if (this.phaseTicks > 90) {
                    this.phase = 2;
                    this.phaseTicks = 0;
                    // The lights strip is laid 3 px into the panel and set to frame 3, the first
                    // frame of the countdown.
                    this.bar.setPosition(this.panel.getX() + 3, this.panel.getY());
                    this.bar.setFrame(3);
                    System.gc();
                }
            }
            if (this.panel != null) {
                this.panel.paint(this.gc);
            }
        }
        this.phaseTicks++;
        this.canvas.flushGraphics();
    }

    /**
     * Phase 4 outro: silences the music and sweeps ten black bands down from far above during
     * ticks 0..50. It then blanks the screen and reloads the loading panel and bar for the phase 5
     * unload.
     */
    private void playOutro() {
        if (GameScreen.music != null) {
            GameScreen.music.stop();
            GameScreen.music = null;
        }
        if (this.phaseTicks <= 50) {
            for (int i = 0; i < 10; i++) {
                this.gc.setColor(0, 0, 0);
                // Band i's top is at -2500 + 50 i + 40 * ticks; by tick 50 band 0 spans -500..700
                // and covers the view.
                this.gc.fillRect(i * GameScreen.screenHeight / 10, -2500 + i * 50 + this.phaseTicks * 40, GameScreen.screenHeight / 10, 1200);
            }
        } else {
            this.gc.setColor(0, 0, 0);
            this.gc.fillRect(0, 0, GameScreen.screenHeight, GameScreen.screenWidth);
            // Loading only while the panel is null means the images are loaded once; if loading
            // throws, phase stays 4 and the next frame tries again.
            if (this.panel == null) {
                try {
                    this.panel = new Sprite(Image.createImage("/loading/loading.png"));
                    this.bar = new Sprite(Image.createImage("/loading/loadbar.png"));
                    this.panel.setPosition(this.canvas.getWidth() / 2, (this.canvas.getHeight() - this.panel.getHeight()) / 2);
                    this.bar.setPosition(this.panel.getX() - this.bar.getWidth() - 5, (this.canvas.getHeight() - this.bar.getHeight()) / 2 - 15);
                    this.phase = 5;
                    this.phaseTicks = 0;
                } catch (Exception ex) {
                }
            }
        }
        this.phaseTicks++;
        this.canvas.flushGraphics();
    }

    /**
     * Renders one race frame: sky fill, tiled ground, the wrapping far view, six road sections
     * from far to near, the cars, then the HUD.
     */
    private void drawScene() {
        this.gc.setColor(RaceScene.stage.primary[0], RaceScene.stage.primary[1], RaceScene.stage.primary[2]);
        this.gc.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
        // Four ground tiles, starting one tile height above 0, are painted down the canvas.
        for (int i = -1; i < 3; i++) {
            this.ground.setPosition(0, this.ground.getHeight() * i);
            this.ground.paint(this.gc);
        }
        this.farview.setPosition(this.farview.getX(), this.farviewScroll);
        this.farview.paint(this.gc);
        // A second copy 640 px above or below fills whichever side the scroll has exposed.
        if (this.farviewScroll < 0) {
            this.farview.setPosition(this.farview.getX(), this.farviewScroll + 640);
        } else {
            this.farview.setPosition(this.farview.getX(), this.farviewScroll - 640);
        }
        this.farview.paint(this.gc);
        // Turns stripePhase into a stripe offset of 0, 2 or 4 and a starting colour. Negative
        // phases add 6, with -6 mapping to 0, and start with altStripe false; non-negative phases
        // start with it true, so the pattern shifts every tick.
        int step = this.stripePhase;
        if (step < 0) {
            if (step == -6) {
                step = 0;
            } else {
                step += 6;
            }
            this.altStripe = false;
        } else {
            this.altStripe = true;
        }
        // Section k spans 6k columns and gets a countdown of (step + 1) * k - 1, so stripes
        // stretch toward the viewer. For step 2 in section 2 (columns 6..17) the countdown is 5,
        // and the colour flips at column 11.
        this.stripeRows = step + 1 - 1;
        this.drawRoad(0, 6, 1);
        this.stripeRows = (step + 1 << 1) - 1;
        this.drawRoad(6, 18, 2);
        this.stripeRows = (step + 1) * 3 - 1;
        this.drawRoad(18, 36, 3);
        this.stripeRows = (step + 1 << 2) - 1;
        this.drawRoad(36, 60, 4);
        this.stripeRows = (step + 1) * 5 - 1;
        this.drawRoad(60, 90, 5);
        this.stripeRows = (step + 1) * 6 - 1;
        this.drawRoad(90, 126, 6);
        // draw cars from back to front by race rank
        for (int rank = 0; rank <= 5; rank++) {
            // Defaults to car 0 if no car's countHigher value equals this rank.
            int idx = 0;
            for (int i = 0; i < 6; i++) {
                if (rank == RaceScene.standing.countHigher(i)) {
                    idx = i;
                    break;
                }
            }
            // A car whose screenX lies past the far end at 120 is not drawn.
            if (RaceScene.actors[idx].screenX <= 120) {
                // The distance in from the far end picks the size band: under 10 gives 0, 10..19
                // gives 1, 20..35 gives 2, 36..59 gives 3, 60..84 gives 4, and 85 or more gives 5.
                int delta = 120 - RaceScene.actors[idx].screenX;
                step = 0;
                if (delta >= 10 && delta < 20) {
                    step = 1;
                } else if (delta >= 20 && delta < 36) {
                    step = 2;
                } else if (delta >= 36 && delta < 60) {
                    step = 3;
                } else if (delta >= 60 && delta < 85) {
                    step = 4;
                } else if (delta >= 85) {
                    step = 5;
                }
                this.lEdge = this.interpolatePoint(this.borderL[0], this.borderL[1], this.borderL[2], 120 - RaceScene.actors[idx].screenX, this.roadLength);
                this.rEdge = this.interpolatePoint(this.borderR[0], this.borderR[1], this.borderR[2], 120 - RaceScene.actors[idx].screenX, this.roadLength);
                // Places the car across the road by drift, at 50 + drift percent of the span from
                // one car height above the left edge to the right edge. With edges at 100 and 300,
                // a 40 px car and drift 0: y = 60 + 240 * 50 / 100 = 180.
                int carY = this.lEdge.posY - this.carSprites[step].getHeight() + (this.rEdge.posY - this.lEdge.posY + this.carSprites[step].getHeight()) * (50 + RaceScene.actors[idx].drift) / 100;
                // A side of zero keeps whatever transform the shared sprite last had.
                if (RaceScene.actors[idx].side < 0) {
                    this.carSprites[step].setTransform(Sprite.TRANS_NONE);
                } else if (RaceScene.actors[idx].side > 0) {
                    this.carSprites[step].setTransform(Sprite.TRANS_MIRROR_ROT180);
                }
                this.carSprites[step].setFrame(RaceScene.actors[idx].stance);
                this.carSprites[step].setPosition(RaceScene.actors[idx].screenX, carY);
                // The head is hidden for missile ticks 1..10; otherwise it sits three quarters of
                // the way along the car, shifted by the bob.
                if (RaceScene.actors[idx].missileTimer == 0 || RaceScene.actors[idx].missileTimer > 10) {
                    this.heads[step].setFrame(RaceScene.actors[idx].driver);
                    this.heads[step].setPosition(this.carSprites[step].getX() + this.carSprites[step].getWidth() * 3 / 4 + RaceScene.actors[idx].faceBob, this.carSprites[step].getY() + (this.carSprites[step].getHeight() - this.heads[step].getHeight()) / 2);
                    this.heads[step].paint(this.gc);
                    // Above speed 30 the bob toggles between 0 and 1 on each drawn frame, giving a
                    // one-pixel shake.
                    if (RaceScene.actors[idx].speed > 30) {
                        if (RaceScene.actors[idx].faceBob == 0) {
                            RaceScene.actors[idx].faceBob = 1;
                        } else {
                            RaceScene.actors[idx].faceBob = 0;
                        }
                    }
                }
                this.carSprites[step].paint(this.gc);
                // Three effect sizes: bands 0 and 1 use index 0, bands 2 and 3 use 1, and bands 4
                // and 5 use 2.
                int fxIdx = step / 2;
                if (RaceScene.actors[idx].shieldTimer > 0) {
                    this.shields[fxIdx].setPosition(this.carSprites[step].getX(), this.carSprites[step].getY() + (this.carSprites[step].getHeight() - this.shields[fxIdx].getHeight()) / 2);
                    this.shields[fxIdx].setFrame(RaceScene.actors[idx].effectFrame);
                    this.shields[fxIdx].paint(this.gc);
                }
                // Boost shows arrows above, and mirrored below, the car's middle; for the player
                // it also shows the label beside the item box and the speed lines. effectFrame is
                // reset to 0 past 1 because these sheets have two frames.
                if (RaceScene.actors[idx].boostTimer != 0) {
                    if (RaceScene.actors[idx].effectFrame > 1) {
                        RaceScene.actors[idx].effectFrame = 0;
                    }
                    this.autoDirs[fxIdx].setFrame(RaceScene.actors[idx].effectFrame);
                    this.autoDirs[fxIdx].setTransform(Sprite.TRANS_NONE);
                    this.autoDirs[fxIdx].setPosition(this.carSprites[step].getX() + 5, this.carSprites[step].getY() + this.carSprites[step].getHeight() / 2 - this.autoDirs[fxIdx].getHeight());
                    this.autoDirs[fxIdx].paint(this.gc);
                    this.autoDirs[fxIdx].setTransform(Sprite.TRANS_MIRROR_ROT180);
                    this.autoDirs[fxIdx].setPosition(this.carSprites[step].getX() + 5, this.carSprites[step].getY() + this.carSprites[step].getHeight() / 2);
                    this.autoDirs[fxIdx].paint(this.gc);
                    if (idx == 0) {
                        this.autoText.setPosition(this.itemHud.getX() - this.autoText.getWidth() - 2, this.itemHud.getY() + 5);
                        this.autoText.paint(this.gc);
                        this.animateSpeedPlus();
                    }
                }
                if (RaceScene.actors[idx].bucketTimer > 0) {
                    // While the bucket timer is above 20, the bucket sits (timer - 20) * 18 px
                    // ahead of the head and closes in each tick; from 20 down it stays on the
                    // head.
                    if (RaceScene.actors[idx].bucketTimer > 20) {
                        this.buckets[fxIdx].setPosition(this.heads[step].getX() + (RaceScene.actors[idx].bucketTimer - 20) * 18, this.heads[step].getY());
                    } else {
                        this.buckets[fxIdx].setPosition(this.heads[step].getX(), this.heads[step].getY());
                    }
                    this.buckets[fxIdx].paint(this.gc);
                }
                // Flames show only for stance 0 or 1, placed above and mirrored below the car's
                // midline.
                if (RaceScene.actors[idx].dashTimer > 0) {
                    if (RaceScene.actors[idx].stance <= 1) {
                        if (RaceScene.actors[idx].effectFrame > 1) {
                            RaceScene.actors[idx].effectFrame = 0;
                        }
                        this.speedUps[fxIdx].setFrame(RaceScene.actors[idx].effectFrame);
                        this.speedUps[fxIdx].setTransform(Sprite.TRANS_NONE);
                        this.speedUps[fxIdx].setPosition(this.carSprites[step].getX() + this.carSprites[step].getWidth() / 4, this.carSprites[step].getY() + this.carSprites[step].getHeight() / 2 - (this.speedUps[fxIdx].getHeight() << 2) / 5);
                        this.speedUps[fxIdx].paint(this.gc);
                        this.speedUps[fxIdx].setTransform(Sprite.TRANS_MIRROR_ROT180);
                        this.speedUps[fxIdx].setPosition(this.carSprites[step].getX() + this.carSprites[step].getWidth() / 4, this.carSprites[step].getY() + this.carSprites[step].getHeight() / 2 - this.speedUps[fxIdx].getHeight() / 5);
                        this.speedUps[fxIdx].paint(this.gc);
                    }
                    if (idx == 0) {
                        this.animateSpeedPlus();
                    }
                } else if (RaceScene.actors[idx].speed > 160) {
                    RaceScene.actors[idx].speed = 160;
                }
                // Missile timer stages: above 20 the missile is drawn 22 + (timer - 20) * 12 px
                // from the car's x and approaches it; 16..20 shows the two-frame blast; 15 and
                // below shows the wreck image 20 px up and left.
                if (RaceScene.actors[idx].missileTimer > 0) {
                    if (RaceScene.actors[idx].missileTimer > 20) {
                        this.missiles[fxIdx].setPosition(this.carSprites[step].getX() + 22 + (RaceScene.actors[idx].missileTimer - 20) * 12, this.carSprites[step].getY() + 25);
                        this.missiles[fxIdx].paint(this.gc);
                    } else if (RaceScene.actors[idx].missileTimer > 15) {
                        if (RaceScene.actors[idx].effectFrame > 1) {
                            RaceScene.actors[idx].effectFrame = 0;
                        }
                        this.booms[fxIdx].setFrame(RaceScene.actors[idx].effectFrame);
                        this.booms[fxIdx].setTransform(Sprite.TRANS_NONE);
                        this.booms[fxIdx].setPosition(this.carSprites[step].getX(), this.carSprites[step].getY() + this.carSprites[step].getHeight() / 2 - this.booms[fxIdx].getHeight());
                        this.booms[fxIdx].paint(this.gc);
                        this.booms[fxIdx].setTransform(Sprite.TRANS_MIRROR_ROT180);
                        this.booms[fxIdx].setPosition(this.carSprites[step].getX(), this.carSprites[step].getY() + this.carSprites[step].getHeight() / 2);
                        this.booms[fxIdx].paint(this.gc);
                    } else if (RaceScene.actors[idx].missileTimer <= 15) {
                        this.carBooms[fxIdx].setPosition(this.carSprites[step].getX() - 20, this.carSprites[step].getY() - 20);
                        this.carBooms[fxIdx].paint(this.gc);
                    }
                }
                // A positive faceTimer shows frame 1 and a negative one frame 0, placed past the
                // car's end beside the head.
                if (RaceScene.actors[idx].faceTimer != 0) {
                    if (RaceScene.actors[idx].faceTimer > 0) {
                        this.facial.setFrame(1);
                    } else {
                        this.facial.setFrame(0);
                    }
                    this.facial.setPosition(this.carSprites[step].getX() + this.carSprites[step].getWidth() + this.heads[step].getWidth() / 2, this.carSprites[step].getY() + (this.carSprites[step].getHeight() - this.facial.getHeight()) / 2);
                    this.facial.paint(this.gc);
                }
            }
        }
        // The held item is centred in its box, with its frame taken from the player's item value.
        this.itemHud.paint(this.gc);
        this.heldItem.setPosition(this.itemHud.getX() + (this.itemHud.getWidth() - this.heldItem.getWidth()) / 2, this.itemHud.getY() + (this.itemHud.getHeight() - this.heldItem.getHeight()) / 2);
        this.heldItem.setFrame(RaceScene.actors[0].item);
        this.heldItem.paint(this.gc);
        this.miniMap.paint(this.gc);
        // Computer cars are placed on the minimap by converting their offset to slots at 80 units
        // each from the player's slot; an offset of 400 marks a point 5 slots ahead. The player's
        // marker is drawn last, so it stays on top.
        for (int i = 1; i < 6; i++) {
            this.mapMarker.setFrame(RaceScene.actors[i].driver);
            this.mapMarker.setPosition(this.miniMap.getX() + RaceScene.stage.mapX(RaceScene.stage.wrapIndex(RaceScene.actors[0].position, RaceScene.actors[i].offset / 80)) - this.mapMarker.getWidth() / 2, this.miniMap.getY() + RaceScene.stage.mapY(RaceScene.stage.wrapIndex(RaceScene.actors[0].position, RaceScene.actors[i].offset / 80)) - this.mapMarker.getHeight() / 2);
            this.mapMarker.paint(this.gc);
        }
        this.mapMarker.setFrame(RaceScene.actors[0].driver);
        this.mapMarker.setPosition(this.miniMap.getX() + RaceScene.stage.mapX(RaceScene.actors[0].position) - this.mapMarker.getWidth() / 2, this.miniMap.getY() + RaceScene.stage.mapY(RaceScene.actors[0].position) - this.mapMarker.getHeight() / 2);
        this.mapMarker.paint(this.gc);
        // Before the badge exists, the readout shows lap frame laps + 1, then frame 10, then frame
        // 2 stacked downward, plus the place digit from countHigher(0).
        if (this.rankBadge != null) {
            this.rankBadge.paint(this.gc);
        } else {
            this.lapLabels.setPosition(this.placeDigit.getX() + this.placeDigit.getWidth(), this.placeDigit.getY());
            this.lapLabels.setFrame(0);
            this.lapLabels.paint(this.gc);
            this.lapDigits.setPosition(this.lapLabels.getX(), this.lapLabels.getY() + this.lapLabels.getHeight());
            // At 2 or more laps the first digit frame is not set here and keeps the value left
            // from the previous paint.
            if (RaceScene.actors[0].laps < 2) {
                this.lapDigits.setFrame(RaceScene.actors[0].laps + 1);
            }
            this.lapDigits.paint(this.gc);
            this.lapDigits.move(0, this.lapDigits.getHeight());
            this.lapDigits.setFrame(10);
            this.lapDigits.paint(this.gc);
            this.lapDigits.move(0, this.lapDigits.getHeight());
            this.lapDigits.setFrame(2);
            this.lapDigits.paint(this.gc);
            this.placeDigit.setFrame(RaceScene.standing.countHigher(0));
            this.placeDigit.paint(this.gc);
            this.lapLabels.setPosition(this.placeDigit.getX(), this.placeDigit.getY() + this.placeDigit.getHeight());
            this.lapLabels.setFrame(1);
            this.lapLabels.paint(this.gc);
        }
        // The exit icon is painted from phase 3 on.
        if (this.phase >= 3) {
            this.exitIcon.paint(this.gc);
        }
    }

    /**
     * One race tick: starts the race music, updates every car's speed and effect timers, resolves
     * bumps, handles the finish and player input, and moves offsets relative to the player. It
     * then advances the stripes, far view and border curves, and sets the next frame delay from
     * the player's speed.
     */
    private void updateRace() {
        // phaseTicks counts 0..5 after the countdown. At 5 the light tune gives way to the track
        // tune, and the counter jumps to 20 so that neither branch fires again.
        if (this.phaseTicks == 5) {
            GameScreen.music.stop();
            if ((this.canvas.carClass << 1) + this.canvas.track + 1 == 5 || (this.canvas.carClass << 1) + this.canvas.track + 1 == 7) {
                GameScreen.music = new SoundPlayer("/sound/game_01.mid", "audio/midi");
            } else if ((this.canvas.carClass << 1) + this.canvas.track + 1 == 1 || (this.canvas.carClass << 1) + this.canvas.track + 1 == 4 || (this.canvas.carClass << 1) + this.canvas.track + 1 == 6) {
                GameScreen.music = new SoundPlayer("/sound/game_02.mid", "audio/midi");
            } else {
                GameScreen.music = new SoundPlayer("/sound/game_03.mid", "audio/midi");
            }
            GameScreen.music.setLoopCount(-1);
            GameScreen.music.setVolume(this.canvas.volume);
            GameScreen.music.play();
            this.phaseTicks = 20;
        } else if (this.phaseTicks < 10) {
            this.phaseTicks++;
        }
        for (int i = 0; i <= 5; i++) {
            // Top speed: the player gets 150 + 5 * carClass. Computer cars get 135 + 10 *
            // carClass, less 10 for class 0 or 5 for class 1, plus 10 when more than 3500 behind.
            // So a class 0 computer car tops out at 125, or 135 when far behind, and a class 2 car
            // at 155.
            int topSpeed = 0;
            if (RaceScene.actors[i].index == 0) {
                topSpeed = 150 + RaceScene.actors[i].carClass * 5;
            } else {
                topSpeed = 135 + (RaceScene.actors[i].carClass * 5 << 1);
                if (RaceScene.actors[i].carClass == 0) {
                    topSpeed -= 10;
                } else if (RaceScene.actors[i].carClass == 1) {
                    topSpeed -= 5;
                }
                if (RaceScene.actors[i].offset < -3500) {
                    topSpeed += 10;
                }
            }
            // Acceleration shrinks with speed. Below 15 the speed snaps to 15; over the bands
            // 15-39, 40-69, 70-99, 100-129 and 130 up to top speed, it then gains 4, 5, 3, 2 and 1
            // plus the car's acceleration. A step can overshoot, so the cap below trims it unless
            // a dash or boost is running.
            if (RaceScene.actors[i].speed < 15) {
                RaceScene.actors[i].speed = 15;
            } else if (RaceScene.actors[i].speed < 40) {
                RaceScene.actors[i].speed += 4 + RaceScene.actors[i].acceleration;
            } else if (RaceScene.actors[i].speed < 70) {
                RaceScene.actors[i].speed += 5 + RaceScene.actors[i].acceleration;
            } else if (RaceScene.actors[i].speed < 100) {
                RaceScene.actors[i].speed += 3 + RaceScene.actors[i].acceleration;
            } else if (RaceScene.actors[i].speed < 130) {
                RaceScene.actors[i].speed += 2 + RaceScene.actors[i].acceleration;
            } else if (RaceScene.actors[i].speed < topSpeed) {
                RaceScene.actors[i].speed += 1 + RaceScene.actors[i].acceleration;
            }
            if (RaceScene.actors[i].index == 0) {
                if (RaceScene.actors[i].dashTimer + RaceScene.actors[i].boostTimer <= 0) {
                    if (RaceScene.actors[i].speed > 150 + RaceScene.actors[i].carClass * 5) {
                        RaceScene.actors[i].speed = 150 + RaceScene.actors[i].carClass * 5;
                    }
                }
            } else {
                if (RaceScene.actors[i].dashTimer + RaceScene.actors[i].boostTimer <= 0) {
                    if (RaceScene.actors[i].speed > topSpeed) {
                        RaceScene.actors[i].speed = topSpeed;
                    }
                }
            }
            RaceScene.actors[i].applyCurrent();
            // Active effects advance their animation by lowering frameClock by the speed and
            // calling nextEffectFrame. Shield, boost and dash each count down by one per tick;
            // boost also sets the target stance to 0, and dash pins the speed at 180.
            if (RaceScene.actors[i].shieldTimer != 0) {
                RaceScene.actors[i].frameClock -= RaceScene.actors[i].speed;
                RaceScene.actors[i].nextEffectFrame(4, 180);
                RaceScene.actors[i].shieldTimer--;
            }
            if (RaceScene.actors[i].boostTimer > 0) {
                RaceScene.actors[i].frameClock -= RaceScene.actors[i].speed;
                RaceScene.actors[i].nextEffectFrame(1, 180);
                RaceScene.actors[i].targetStance = 0;
                RaceScene.actors[i].boostTimer--;
            }
            if (RaceScene.actors[i].dashTimer > 0) {
                RaceScene.actors[i].frameClock -= RaceScene.actors[i].speed;
                RaceScene.actors[i].nextEffectFrame(1, 180);
                RaceScene.actors[i].speed = 180;
                RaceScene.actors[i].dashTimer--;
            }
            // Bucket: during timer values 1..19 the car is held at speed 50, unless a shield is
            // active, in which case the bucket is cancelled at once.
            if (RaceScene.actors[i].bucketTimer > 0) {
                if (RaceScene.actors[i].bucketTimer < 20 && RaceScene.actors[i].bucketTimer > 0 && RaceScene.actors[i].shieldTimer == 0) {
                    RaceScene.actors[i].speed = 50;
                } else if (RaceScene.actors[i].bucketTimer < 20 && RaceScene.actors[i].bucketTimer > 0 && RaceScene.actors[i].shieldTimer != 0) {
                    RaceScene.actors[i].bucketTimer = 0;
                }
                if (RaceScene.actors[i].bucketTimer > 0) {
                    RaceScene.actors[i].bucketTimer--;
                }
            }
            // Missile: above 20 the timer drops by 2 per tick while the missile flies, so from 30
            // it reaches 20 in 5 ticks. In 1..19 the car is stopped and the blast animates during
            // 16..19, unless a shield cancels it.
            if (RaceScene.actors[i].missileTimer > 0) {
                if (RaceScene.actors[i].missileTimer < 20 && RaceScene.actors[i].missileTimer > 0 && RaceScene.actors[i].shieldTimer == 0) {
                    if (RaceScene.actors[i].missileTimer > 15) {
                        RaceScene.actors[i].frameClock -= RaceScene.actors[i].speed;
                        RaceScene.actors[i].nextEffectFrame(1, 180);
                    }
                    RaceScene.actors[i].speed = 0;
                } else if (RaceScene.actors[i].missileTimer < 20 && RaceScene.actors[i].missileTimer > 0 && RaceScene.actors[i].shieldTimer != 0) {
                    RaceScene.actors[i].missileTimer = 0;
                } else if (RaceScene.actors[i].missileTimer > 20) {
                    RaceScene.actors[i].missileTimer--;
                }
                if (RaceScene.actors[i].missileTimer > 0) {
                    RaceScene.actors[i].missileTimer--;
                }
            }
            // faceTimer moves one step toward 0 from either side.
            if (RaceScene.actors[i].faceTimer > 0) {
                RaceScene.actors[i].faceTimer--;
            } else if (RaceScene.actors[i].faceTimer < 0) {
                RaceScene.actors[i].faceTimer++;
            }
            if (i != 0) {
                RaceScene.actors[i].reactToTerrain();
            }
            // A computer car uses its held item as soon as its item timer is 0, but only before
            // the player finishes.
            if (RaceScene.actors[i].item > 0 && i != 0 && this.place == -1) {
                if (RaceScene.actors[i].itemTimer == 0) {
                    RaceScene.actors[i].useItem();
                }
            }
        }
        // A computer car within 90 offset units of the player and less than 6 apart in drift is
        // bumped, and the player is bumped too, each given the other car's drift.
        for (int i = 1; i < 6; i++) {
            if (Math.abs(RaceScene.actors[i].offset) < 90 && Math.abs(RaceScene.actors[0].drift - RaceScene.actors[i].drift) < 6) {
                RaceScene.actors[0].bumpAway(RaceScene.actors[i].drift);
                RaceScene.actors[i].bumpAway(RaceScene.actors[0].drift);
            }
        }
        // Two laps end the race. The first tick after that sets place, saves the best place, plays
        // the result tune and loads the badge; later ticks wait for a touch or key before starting
        // the outro.
        if (RaceScene.actors[0].laps >= 2) {
            this.phase = 3;
            if (this.place == -1) {
                GameScreen.music.stop();
                GameScreen.music = null;
                this.place = RaceScene.standing.countHigher(0) + 1;
                // keep the best place reached on this track
                short[] ranks = GameScreen.ranking.load();
                // The entry index is carClass * 3 + track, so carClass 1 on track 2 uses entry 5.
                // A stored 0 counts as no place yet; otherwise only a lower place replaces it, and
                // the whole array is written back as record 1.
                if ((ranks[this.canvas.carClass * 3 + this.canvas.track] == 0) || (this.place < ranks[this.canvas.carClass * 3 + this.canvas.track])) {
                    ranks[this.canvas.carClass * 3 + this.canvas.track] = (short) this.place;
                    byte[] data = ShortArrayStore.toBytes(ranks);
                    try {
                        GameScreen.ranking.store.setRecord(1, data, 0, data.length);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // The top three places play pass.mid; the rest play fail.mid.
                if (this.place <= 3) {
                    GameScreen.music = new SoundPlayer("/sound/pass.mid", "audio/midi");
                } else {
                    GameScreen.music = new SoundPlayer("/sound/fail.mid", "audio/midi");
                }
                GameScreen.music.setVolume(this.canvas.volume);
                GameScreen.music.setLoopCount(1);
                GameScreen.music.play();
                try {
                    // The badge image is chosen by place, for example /rank/2th.png, and starts
                    // just past the right edge.
                    this.rankBadge = new Sprite(Image.createImage("/rank/" + this.place + "th.png"));
                    this.rankBadge.setPosition(this.canvas.getWidth(), (this.canvas.getHeight() - this.rankBadge.getHeight()) / 2);
                } catch (Exception ex) {
                }
            }
            if (TouchHit.isPressed()) {
                this.phase = 4;
                for (int i = 0; i < 6; i++) {
                    RaceScene.actors[i].clearTimers();
                }
                this.canvas.keyCode = 0;
            }
            // A key press also ends the results, but only if the touch check above has not already
            // moved to phase 4.
            if (this.canvas.keyCode != 0) {
                if (this.phase == 3) {
                    this.phase = 4;
                    for (int i = 0; i < 6; i++) {
                        RaceScene.actors[i].clearTimers();
                    }
                    this.canvas.keyCode = 0;
                }
            }
            // Slides the badge left 20 px per tick toward centre; an overshoot past centre - 1 is
            // corrected 2 px at a time.
            if (this.rankBadge != null) {
                if (this.rankBadge.getX() > (this.canvas.getWidth() - this.rankBadge.getWidth()) / 2) {
                    this.rankBadge.move(-20, 0);
                } else if (this.rankBadge.getX() < (this.canvas.getWidth() - this.rankBadge.getWidth()) / 2 - 1) {
                    this.rankBadge.move(2, 0);
                }
            }
        }
        // Player input is read only while racing; after the finish, the player's car reacts to
        // terrain like a computer car.
        if (this.place == -1) {
            switch (this.canvas.keyCode) {
                // Key -6 leaves the race at once, entering the outro phase with the player's speed
                // set to 155.
                case -6:
                    this.phase = 4;
                    this.frameDelay = 30;
                    RaceScene.actors[0].speed = 155;
                    this.canvas.keyCode = 0;
                    break;
                // Key -5 uses the held item when the item timer is 0, and otherwise clears the
                // timer.
                case -5:
                    if (RaceScene.actors[0].itemTimer == 0) {
                        RaceScene.actors[0].useItem();
                        this.canvas.keyCode = 0;
                    } else {
                        RaceScene.actors[0].itemTimer = 0;
                        this.canvas.keyCode = 0;
                    }
                    break;
                // Keys -4 and -3 steer by +1 and -1 and move the far-view scroll by -1 and +1
                // respectively.
                case -4:
                    RaceScene.actors[0].steer(1);
                    this.farviewScroll--;
                    break;
                case -3:
                    RaceScene.actors[0].steer(-1);
                    this.farviewScroll++;
                    break;
            }
            // The two touch regions are split at half of screenWidth; the first steers -1 and the
            // second +1.
            if (TouchHit.hitRect(0, 0, GameScreen.screenHeight, GameScreen.screenWidth / 2) == 1) {
                RaceScene.actors[0].steer(-1);
                this.farviewScroll++;
            }
            if (TouchHit.hitRect(0, GameScreen.screenWidth / 2, GameScreen.screenHeight, GameScreen.screenWidth) == 1) {
                RaceScene.actors[0].steer(1);
                this.farviewScroll--;
            }
            if (TouchHit.hitRegion(this.itemButton) == 1) {
                if (RaceScene.actors[0].itemTimer == 0) {
                    RaceScene.actors[0].useItem();
                } else {
                    RaceScene.actors[0].itemTimer = 0;
                }
                // Zeroing the touch point makes the check below treat it as no touch, so steering
                // is also reset to 0 this tick.
                GameScreen.touchX = 0;
                GameScreen.touchY = 0;
            }
            // The exit icon acts like key -6.
            if (TouchHit.hitRegion(this.exitButton) == 1) {
                this.phase = 4;
                this.frameDelay = 30;
                RaceScene.actors[0].speed = 155;
                GameScreen.touchX = 0;
                GameScreen.touchY = 0;
            }
            // With no touch held, steer(0) is called on every tick.
            if (GameScreen.touchX == 0 && GameScreen.touchY == 0) {
                RaceScene.actors[0].steer(0);
            }
        } else {
            RaceScene.actors[0].reactToTerrain();
        }
        for (int i = 0; i <= 5; i++) {
            // positions are kept relative to the player's car
            RaceScene.actors[i].offset += RaceScene.actors[i].speed - RaceScene.actors[0].speed;
            // Rubber band: a car more than 2700 ahead and above speed 130 loses 5, and a car more
            // than 5000 behind gains 5 while below 130 + 5 * carClass. Car 0's offset never
            // changes here, because its own speed is subtracted from itself.
            if (RaceScene.actors[i].offset > 2700) {
                if (RaceScene.actors[i].speed > 130) {
                    RaceScene.actors[i].speed -= 5;
                }
            } else if (RaceScene.actors[i].offset < -5000 && RaceScene.actors[i].speed < 130 + RaceScene.actors[i].carClass * 5) {
                RaceScene.actors[i].speed += 5;
            }
            RaceScene.actors[i].refreshState();
            // The ranking reads offsets, so rank is decided by how far each car is ahead of or
            // behind the player.
            RaceScene.standing.scores[i] = RaceScene.actors[i].offset;
        }
        // Only a moving player scrolls the road. stripePhase steps by 2, and the player advances a
        // slot each time it wraps from 6 to -6 or reaches 0, which is every third tick.
        if (RaceScene.actors[0].speed > 0) {
            this.stripePhase += 2;
            if (this.stripePhase > 5) {
                this.stripePhase = -6;
                RaceScene.actors[0].advanceSlot();
            } else if (this.stripePhase == 0) {
                RaceScene.actors[0].advanceSlot();
            }
            // A bend 4 slots ahead shifts the far view by 5 + speed / 30 px per tick, down for
            // positive bends and up for negative ones; at speed 150 that is 10 px.
            if (RaceScene.stage.bendAt(RaceScene.actors[0].position, 4) > 0) {
                this.farviewScroll -= 5 + RaceScene.actors[0].speed / 30;
            } else if (RaceScene.stage.bendAt(RaceScene.actors[0].position, 4) < 0) {
                this.farviewScroll += 5 + RaceScene.actors[0].speed / 30;
            }
            // compareSlots 5 slots ahead moves the far ends of both borders 15 px in the same
            // direction.
            if (RaceScene.stage.compareSlots(RaceScene.actors[0].position, 5) > 0) {
                this.borderL[0].moveVertical(15);
                this.borderR[0].moveVertical(15);
            } else if (RaceScene.stage.compareSlots(RaceScene.actors[0].position, 5) < 0) {
                this.borderL[0].moveVertical(-15);
                this.borderR[0].moveVertical(-15);
            }
            if (this.farviewScroll <= -640) {
                this.farviewScroll += 640;
            } else if (this.farviewScroll >= 640) {
                this.farviewScroll -= 640;
            }
        }
        // The near ends move against the player's drift by driftScale px per unit and stay
        // roadWidth apart; drift 10 shifts both by -50.
        this.borderL[1].posY = (this.canvas.getHeight() - this.roadWidth) / 2 - RaceScene.actors[0].drift * this.driftScale;
        this.borderR[1].posY = (this.canvas.getHeight() - this.roadWidth) / 2 + this.roadWidth - RaceScene.actors[0].drift * this.driftScale;
        // Control point targets lie 20 px outside the straight border line at x = 105, shifted by
        // 40 px per unit of the bend 5 slots ahead.
        this.borderLTarget = RaceScene.interpolateX(this.borderL[0], this.borderL[1], 105) - 20 - RaceScene.stage.bendAt(RaceScene.actors[0].position, 5) * 40;
        this.borderRTarget = RaceScene.interpolateX(this.borderR[0], this.borderR[1], 105) + 20 - RaceScene.stage.bendAt(RaceScene.actors[0].position, 5) * 40;
        // The left control point's distance to its target decides the movement for both sides: 4
        // px per tick, then a snap once within 4. The right side therefore reaches its own target
        // only on that snap.
        if (this.borderL[2].posY != this.borderLTarget) {
            if (this.borderL[2].posY - 4 > this.borderLTarget) {
                this.borderL[2].moveVertical(-4);
                this.borderR[2].moveVertical(-4);
            } else if (this.borderL[2].posY + 4 < this.borderLTarget) {
                this.borderL[2].moveVertical(4);
                this.borderR[2].moveVertical(4);
            } else {
                this.borderL[2].posY = this.borderLTarget;
                this.borderR[2].posY = this.borderRTarget;
            }
        }
        if (RaceScene.actors[0].speed != 0) {
            // The frame delay is 185 - speed, so 155 gives 30 ms and a dash at 180 gives 5 ms. A
            // stopped car uses 30 ms, as do phases 4 and up.
            this.frameDelay = 185 - RaceScene.actors[0].speed;
        } else {
            this.frameDelay = 30;
        }
        if (this.phase >= 4) {
            this.frameDelay = 30;
        }
    }

    // y of the road border at x = 105, taken from its two end points
    private static int interpolateX(Point a, Point b, int scope) {
        // With b.posX = 0 this reduces to b.posY + (a.posY - b.posY) * 105 / a.posX, a
        // straight-line reading between the two ends.
        return (a.posY - b.posY) * (105 - b.posX) / (a.posX + b.posX) + b.posY;
    }

    /**
     * Draws the columns from..to-1 of one section at x = roadLength - i. Even columns get a 20 px
     * wide outer band and an inner road rect. When stripeRows runs out, it flips the colour and
     * places that section's turn sign and item boxes.
     */
    private void drawRoad(int from, int to, int section) {
        int baseX = this.roadLength;
        for (int i = from; i < to; i++) {
            this.lEdge = this.interpolatePoint(this.borderL[0], this.borderL[1], this.borderL[2], i, this.roadLength);
            this.rEdge = this.interpolatePoint(this.borderR[0], this.borderR[1], this.borderR[2], i, this.roadLength);
            if (this.stripeRows <= 0) {
                // 100 exceeds any section's width of at most 36 columns, so each section flips
                // colour at most once.
                this.stripeRows = 100;
                this.altStripe = !this.altStripe;
                // Farther sections look further ahead: section 1 reads the bend 7 slots ahead and
                // section 6 reads 2. A positive bend puts a mirrored sign above the left edge; a
                // negative one puts an unmirrored sign below the right edge.
                if (RaceScene.stage.bendAt(RaceScene.actors[0].position, 6 - section + 2) > 0) {
                    this.turnSigns[section - 1].setTransform(Sprite.TRANS_MIRROR_ROT180);
                    this.turnSigns[section - 1].setPosition(baseX - i, this.lEdge.posY - 5 - i * 60 / this.roadLength - this.turnSigns[section - 1].getHeight() - this.shoulder);
                    this.turnSigns[section - 1].paint(this.gc);
                }
                this.turnSigns[5].setVisible(false);
                if (RaceScene.stage.bendAt(RaceScene.actors[0].position, 6 - section + 2) < 0) {
                    this.turnSigns[section - 1].setTransform(Sprite.TRANS_NONE);
                    this.turnSigns[section - 1].setPosition(baseX - i, this.rEdge.posY + (5 + i * 60 / this.roadLength) + this.shoulder);
                    this.turnSigns[section - 1].paint(this.gc);
                }
                // Item boxes come from the slot 6 - section ahead and are drawn in four rows
                // across the road, each row spaced 30 px further down.
                if (RaceScene.stage.slots[RaceScene.stage.wrapIndex(RaceScene.actors[0].position, 6 - section)].itemBox == 1) {
                    for (int row = 0; row < 4; row++) {
                        this.itemBoxes[section - 1].setPosition(baseX - i, this.lEdge.posY + (this.rEdge.posY - this.lEdge.posY) * row / 4 + 4 - this.shoulder + row * 30);
                        // bounding boxes: the emulator's pixel-level check misreads a frame's place in the sheet
                        if (!this.itemBoxes[section - 1].collidesWith(this.carSprites[5], false)) {
                            this.itemBoxes[section - 1].paint(this.gc);
                        }
                    }
                }
            } else {
                this.stripeRows--;
            }
            // The outer band colour is accent or secondary by altStripe. The band reaches 5 + i *
            // 60 / roadLength px beyond each edge and widens toward the viewer, e.g. 55 px at
            // column 100.
            if (this.altStripe) {
                this.gc.setColor(RaceScene.stage.accent[0], RaceScene.stage.accent[1], RaceScene.stage.accent[2]);
            } else {
                this.gc.setColor(RaceScene.stage.secondary[0], RaceScene.stage.secondary[1], RaceScene.stage.secondary[2]);
            }
            if (i % 2 == 0) {
                this.gc.fillRect(baseX - i, this.lEdge.posY - 5 - i * 60 / this.roadLength - this.shoulder, 20, this.rEdge.posY - this.lEdge.posY + (5 + i * 60 / this.roadLength << 1) + 50 + this.shoulder);
            }
            if (this.altStripe) {
                this.gc.setColor(RaceScene.stage.background[0], RaceScene.stage.background[1], RaceScene.stage.background[2]);
            } else {
                this.gc.setColor(RaceScene.stage.shadow[0], RaceScene.stage.shadow[1], RaceScene.stage.shadow[2]);
            }
            // The slots 0 and 3 positions override the inner colour with white.
            if (RaceScene.stage.wrapIndex(RaceScene.actors[0].position, 6 - section) == 0 || RaceScene.stage.wrapIndex(RaceScene.actors[0].position, 6 - section) == 3) {
                this.gc.setColor(255, 255, 255);
            }
            if (i % 2 == 0) {
                this.gc.fillRect(baseX - i, this.lEdge.posY - this.shoulder, 20, this.rEdge.posY - this.lEdge.posY + 50 + this.shoulder);
                this.gc.setColor(255, 0, 0);
            }
        }
    }

    // quadratic curve from a to b with control point c, sampled at step scope of span
    private Point interpolatePoint(Point a, Point b, Point c, int scope, int span) {
        // The weights are (span - scope)^2, scope^2 and 2 * scope * (span - scope), all over
        // span^2. Scope 0 returns a, scope equal to span returns b, and scope 60 of 120 gives (a +
        // b + 2c) / 4.
        Point point = new Point();
        point.posX = (a.posX * (span - scope) * (span - scope) + b.posX * scope * scope + (c.posX << 1) * scope * (span - scope)) / (span * span);
        point.posY = (a.posY * (span - scope) * (span - scope) + b.posY * scope * scope + (c.posY << 1) * scope * (span - scope)) / (span * span);
        return point;
    }

    /**
     * Advances the speed-lines animation one frame and paints it twice, mirrored above and plain
     * below the nearest-size car sprite, overlapping it by 30 px each time.
     */
    private void animateSpeedPlus() {
        this.speedPlus.nextFrame();
        this.speedPlus.setTransform(Sprite.TRANS_MIRROR_ROT180);
        this.speedPlus.setPosition(0, this.carSprites[5].getY() - this.speedPlus.getHeight() + 30);
        this.speedPlus.paint(this.gc);
        this.speedPlus.setTransform(Sprite.TRANS_NONE);
        this.speedPlus.setPosition(0, this.carSprites[5].getY() + this.carSprites[5].getHeight() - 30);
        this.speedPlus.paint(this.gc);
    }

    /**
     * Reads map_0n.data for track n = carClass * 2 + track + 1. The first int is skipped and the
     * next int is passed to Track along with n; 4-byte slot records follow until the stream is
     * empty.
     */
    private void loadTrackData() {
        try {
            InputStream in = getClass().getResourceAsStream("/map/map_0" + ((this.canvas.carClass << 1) + this.canvas.track + 1) + ".data");
            // A missing resource prints a note and leaves stream null; the read below then throws
            // and is caught, so stage is not replaced.
            if (in == null) {
                System.out.println("no data");
            } else {
                this.stream = new DataInputStream(in);
            }
        } catch (Exception ex) {
        }
        try {
            this.stream.readInt();
            RaceScene.stage = new Track(this.stream.readInt(), (this.canvas.carClass << 1) + this.canvas.track + 1);
            while (this.stream.available() != 0) {
                Track track = RaceScene.stage;
                // Each record holds the bend, the item-box flag, and minimap x and y as signed
                // bytes, stored into the next slot in order.
                byte bend = this.stream.readByte();
                byte itemBox = this.stream.readByte();
                byte x = this.stream.readByte();
                byte y = this.stream.readByte();
                Point point = new Point(x, y);
                RecordData slot = track.slots[track.loaded];
                slot.bend = bend;
                slot.mapPoint = point;
                slot.itemBox = itemBox;
                // loaded counts the filled slots and serves as the write index for the next
                // record.
                track.loaded++;
            }
            this.stream.close();
        } catch (Exception ex) {
        }
    }
}
