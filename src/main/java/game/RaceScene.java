package game;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import unnamed.SoundPlayer;

public final class RaceScene {

    private GameScreen canvas;

    private Graphics gc;

    private boolean done = false;

    private int timer;

    private DataInputStream stream;

    public static Random rnd = new Random();

    private Point[] borderL;

    private Point[] borderR;

    private int roadWidth = 120;

    private int roadRows = 440;

    private int sway = 0;

    private int laneIdx = 0;

    private boolean altRow = false;

    private int slotTimer;

    private int bandH;

    private Sprite[] signLabel;

    private Sprite[] slotIcon;

    private int horizon;

    private int ceiling;

    public static Track stage;

    public static RankTable standing;

    private Sprite[] sideView = new Sprite[6];

    private Sprite burstSheet;

    private Sprite[] faceSheet = new Sprite[6];

    private Sprite slotSheet;

    private Sprite overlaySheet;

    private Sprite trailMark;

    private Sprite slotFrame;

    private Sprite bgImage;

    private Sprite bgStreaks;

    private int streakScroll = 0;

    private Sprite faceExpr;

    private Sprite[] guardSheet;

    private Sprite[] arrowSheet;

    private Sprite autoLabel;

    private Sprite[] crateSheet;

    private Sprite[] nitroSheet;

    private Sprite[] rocketSheet;

    private Sprite[] blastSheet;

    private Sprite[] bangSheet;

    private Sprite rowDigit;

    private Sprite tallyDigit;

    private Sprite posSuffix;

    private Sprite curtainSheet;

    private Sprite barSheet;

    private int stepIdx;

    private int stepTimer;

    private int placeShown;

    private Sprite posLabel;

    private Sprite exitIcon;

    private Sprite nextBtn;

    private int pulse;

    public static Player2[] actors = new Player2[6];

    private Point lEdge;

    private Point rEdge;

    private TouchHit touchQuad;

    private int[] rowButton = new int[4];

    private int[] exitButton = new int[4];

    private int bandGap = 100;

    public RaceScene(GameScreen screen) {
        this.canvas = screen;
        this.gc = screen.graphics;
        this.stepIdx = 0;
        this.stepTimer = 0;
        this.timer = 0;
        this.touchQuad = new TouchHit(this.canvas, this.gc);
        if (GameScreen.music != null) {
            GameScreen.music.stop();
            GameScreen.music = null;
        }
        try {
            this.nextBtn = SpriteLoader.createSprite("/loading/note_continue.png", 1, 1);
        } catch (Exception ex) {
        }
        this.nextBtn.setPosition(180 - this.nextBtn.getWidth() / 2, 320 - this.nextBtn.getHeight() / 2);
        try {
            this.curtainSheet = new Sprite(Image.createImage("/loading/loading.png"));
            this.barSheet = new Sprite(Image.createImage("/loading/loadbar.png"));
            this.curtainSheet.setPosition(this.canvas.getWidth() / 2, (this.canvas.getHeight() - this.curtainSheet.getHeight()) / 2);
            this.barSheet.setPosition(this.curtainSheet.getX() - this.barSheet.getWidth() - 5, (this.canvas.getHeight() - this.barSheet.getHeight()) / 2 - 15);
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
        this.signLabel = new Sprite[6];
        this.slotIcon = new Sprite[6];
        this.guardSheet = new Sprite[3];
        this.arrowSheet = new Sprite[3];
        this.crateSheet = new Sprite[3];
        this.nitroSheet = new Sprite[3];
        this.rocketSheet = new Sprite[3];
        this.blastSheet = new Sprite[3];
        this.bangSheet = new Sprite[3];
        this.borderL[0].setPosition(this.roadWidth, this.canvas.getHeight() / 2 - 40);
        this.borderL[1].setPosition(0, (this.canvas.getHeight() - this.roadRows) / 2);
        this.borderL[2].setPosition(105, RaceScene.interpolateX(this.borderL[0], this.borderL[1], 105) - 20);
        this.horizon = this.borderL[2].posY;
        this.borderR[0].setPosition(this.roadWidth, this.canvas.getHeight() / 2 + 40);
        this.borderR[1].setPosition(0, (this.roadRows + this.canvas.getHeight()) / 2);
        this.borderR[2].setPosition(105, RaceScene.interpolateX(this.borderR[0], this.borderR[1], 105) + 20);
        this.ceiling = this.borderR[2].posY;
        this.loadTrackData();
        RaceScene.actors[0] = new Player2(0, this.canvas.driver, this.canvas.carClass);
        RaceScene.actors[1] = new Player2(1, 1, this.canvas.carClass, 100, -17);
        RaceScene.actors[2] = new Player2(2, 2, this.canvas.carClass, 200, 17);
        RaceScene.actors[3] = new Player2(3, 3, this.canvas.carClass, 300, -17);
        RaceScene.actors[4] = new Player2(4, 4, this.canvas.carClass, 400, 17);
        RaceScene.actors[5] = new Player2(5, 5, this.canvas.carClass, 500, -17);
        if (this.canvas.driver != 0) {
            RaceScene.actors[this.canvas.driver].driver = 0;
        }
        standing = new RankTable();
        this.placeShown = -1;
    }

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
                    this.gc.setColor(0, 0, 0);
                    this.gc.fillRect(0, 0, GameScreen.screenHeight, GameScreen.screenWidth);
                    this.nextBtn.paint(this.gc);
                    this.canvas.flushGraphics();
                    if (TouchHit.isPressed()) {
                        if (GameScreen.music == null) {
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
                        GameScreen.visibility = 0;
                        GameScreen.updateTouchHold();
                    }
                    break;
                case 0:
                    // periodically restart the music if the player reported an error
                    if (this.pulse++ > 10) {
                        if (GameScreen.music != null) {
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
                        this.pulse = 0;
                    }
                    if (this.stepIdx == 0) {
                        this.gc.setColor(0, 0, 0);
                        this.gc.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
                        if (this.curtainSheet != null) {
                            this.curtainSheet.paint(this.gc);
                            this.barSheet.paint(this.gc);
                        }
                        this.gc.fillRect(this.barSheet.getX(), this.barSheet.getY() + this.stepTimer, this.barSheet.getWidth(), this.barSheet.getHeight());
                        if (this.timer > 40) {
                            this.timer -= 40;
                        }
                        if (this.stepTimer == this.barSheet.getHeight() / 8) {
                            this.loadHud();
                            this.timer = 200;
                            this.stepTimer++;
                        } else if (this.stepTimer == this.barSheet.getHeight() / 4) {
                            this.loadCars();
                            this.stepTimer++;
                            this.timer = 160;
                        } else if (this.stepTimer == this.barSheet.getHeight() / 2) {
                            this.loadItems();
                            this.stepTimer++;
                            this.timer = 120;
                        } else if (this.stepTimer >= this.barSheet.getHeight()) {
                            this.barSheet = null;
                            this.curtainSheet = null;
                            System.gc();
                            try {
                                this.curtainSheet = new Sprite(Image.createImage("/bg/lightbg.png"));
                                Image img = Image.createImage("/bg/light.png");
                                this.barSheet = new Sprite(img, img.getWidth() / 4, img.getHeight());
                                this.curtainSheet.setPosition(this.canvas.getWidth() + 4, (this.canvas.getHeight() - this.curtainSheet.getHeight()) / 2);
                                System.gc();
                            } catch (Exception ex) {
                            }
                            this.stepIdx = 1;
                            this.stepTimer = 0;
                            this.timer = 30;
                        }
                        this.stepTimer++;
                        this.canvas.flushGraphics();
                    } else if (this.stepIdx == 1) {
                        this.drawScene();
                        this.playIntro();
                    } else if (this.stepIdx == 2) {
                        this.drawScene();
                        // start lights countdown
                        if (this.stepTimer == 1) {
                            GameScreen.music.stop();
                            GameScreen.music = new SoundPlayer("/sound/light_01.mid", "audio/midi");
                            GameScreen.music.setVolume(this.canvas.volume);
                            GameScreen.music.setLoopCount(1);
                            GameScreen.music.play();
                        } else if (this.stepTimer == 8) {
                            this.barSheet.prevFrame();
                            GameScreen.music.stop();
                            GameScreen.music = new SoundPlayer("/sound/light_01.mid", "audio/midi");
                            GameScreen.music.setVolume(this.canvas.volume);
                            GameScreen.music.setLoopCount(1);
                            GameScreen.music.play();
                        } else if (this.stepTimer == 16) {
                            this.barSheet.prevFrame();
                            GameScreen.music.stop();
                            GameScreen.music = new SoundPlayer("/sound/light_01.mid", "audio/midi");
                            GameScreen.music.setVolume(this.canvas.volume);
                            GameScreen.music.play();
                        } else if (this.stepTimer == 24) {
                            this.barSheet.prevFrame();
                            GameScreen.music.stop();
                            GameScreen.music = new SoundPlayer("/sound/light_02.mid", "audio/midi");
                            GameScreen.music.setVolume(this.canvas.volume);
                            GameScreen.music.play();
                        } else if (this.stepTimer > 30) {
                            this.stepIdx = 3;
                            this.barSheet = null;
                            this.curtainSheet = null;
                        }
                        this.stepTimer++;
                        if (this.curtainSheet != null) {
                            this.curtainSheet.paint(this.gc);
                            this.barSheet.paint(this.gc);
                        } else {
                            this.stepTimer = 0;
                        }
                        this.canvas.flushGraphics();
                    } else if (this.stepIdx == 4) {
                        this.drawScene();
                        this.playOutro();
                    } else if (this.stepIdx == 5) {
                        this.gc.setColor(0, 0, 0);
                        this.gc.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
                        if (this.curtainSheet != null) {
                            this.curtainSheet.paint(this.gc);
                            this.barSheet.paint(this.gc);
                        }
                        this.gc.fillRect(this.barSheet.getX(), this.barSheet.getY() + this.stepTimer, this.barSheet.getWidth(), this.barSheet.getHeight());
                        if (this.stepTimer > this.barSheet.getHeight()) {
                            this.guardSheet = null;
                            this.arrowSheet = null;
                            this.crateSheet = null;
                            this.nitroSheet = null;
                            this.rocketSheet = null;
                            this.blastSheet = null;
                            this.faceExpr = null;
                            System.gc();
                            this.borderL = null;
                            this.borderR = null;
                            this.signLabel = null;
                            this.slotIcon = null;
                            RaceScene.stage = null;
                            RaceScene.standing = null;
                            this.sideView = null;
                            this.burstSheet = null;
                            this.faceSheet = null;
                            this.slotSheet = null;
                            this.overlaySheet = null;
                            this.trailMark = null;
                            this.slotFrame = null;
                            this.bgImage = null;
                            this.bgStreaks = null;
                            this.rowDigit = null;
                            this.tallyDigit = null;
                            this.posSuffix = null;
                            this.posLabel = null;
                            this.autoLabel = null;
                            this.bangSheet = null;
                            System.gc();
                            if (GameScreen.music != null) {
                                GameScreen.music.stop();
                                GameScreen.music = null;
                            }
                            if (this.canvas.carClass == 2 && this.canvas.track == 2 && this.placeShown <= 3 && this.placeShown > 0) {
                                this.canvas.screenState = 4;
                            } else {
                                this.canvas.screenState = 2;
                                this.canvas.entryState = 2;
                            }
                            this.done = true;
                        }
                        this.stepTimer++;
                        this.canvas.flushGraphics();
                    } else if (this.stepIdx <= 3) {
                        this.updateRace();
                        this.drawScene();
                        this.canvas.flushGraphics();
                    }
                    GameScreen.updateTouchHold();
                    break;
            }
            try {
                Thread.sleep(this.timer);
            } catch (InterruptedException ex) {
            }
        }
    }

    private void loadHud() {
        try {
            this.bgImage = new Sprite(Image.createImage("/bg/ground_0" + ((this.canvas.carClass << 1) + this.canvas.track + 1) + ".png"));
            this.bgStreaks = new Sprite(Image.createImage("/bg/farview_0" + ((this.canvas.carClass << 1) + this.canvas.track + 1) + ".jpg"));
            this.bgStreaks.setPosition(GameScreen.screenHeight - this.bgStreaks.getWidth(), 0);
            Image img = Image.createImage("/item/getitem.png");
            this.overlaySheet = new Sprite(img, img.getWidth(), img.getHeight() / 6);
            this.slotSheet = new Sprite(Image.createImage("/item/getitembox.png"));
            this.slotSheet.setPosition(this.canvas.getWidth() - this.slotSheet.getWidth() - 3, 3);
            this.rowButton = TouchHit.spriteBounds(this.slotSheet);
            this.overlaySheet.setPosition(this.slotSheet.getX() + (this.slotSheet.getWidth() - this.overlaySheet.getWidth()) / 2, this.slotSheet.getY() + (this.slotSheet.getHeight() - this.overlaySheet.getHeight()) / 2);
            this.trailMark = new Sprite(Image.createImage("/map/map_0" + ((this.canvas.carClass << 1) + this.canvas.track + 1) + ".png"));
            this.trailMark.setPosition(this.canvas.getWidth() - this.trailMark.getWidth() - 10, this.canvas.getHeight() - this.trailMark.getHeight() - 5);
            Image img1 = Image.createImage("/map/point.png");
            this.slotFrame = new Sprite(img1, img1.getWidth(), img1.getHeight() / 6);
            Image img2 = Image.createImage("/bg/sqnum.png");
            this.rowDigit = new Sprite(img2, img2.getWidth(), img2.getHeight() / 6);
            Image img3 = Image.createImage("/bg/lapnum.png");
            this.tallyDigit = new Sprite(img3, img3.getWidth(), img3.getHeight() / 11);
            Image img4 = Image.createImage("/bg/lapth.png");
            this.posSuffix = new Sprite(img4, img4.getWidth(), img4.getHeight() / 2);
            this.rowDigit.setPosition(this.canvas.getWidth() - this.tallyDigit.getWidth() - this.rowDigit.getWidth() - 5, this.canvas.getHeight() - this.trailMark.getHeight() - this.posSuffix.getHeight() - this.rowDigit.getHeight());
            this.exitIcon = new Sprite(Image.createImage("/bg/exit.png"));
            this.exitIcon.setPosition(0, this.canvas.getHeight() - this.exitIcon.getHeight());
            this.exitButton = TouchHit.spriteBounds(this.exitIcon);
            System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadCars() {
        try {
            for (int i = 0; i < this.sideView.length; i++) {
                Image img;
                img = Image.createImage("/car/car" + this.canvas.carClass + "_0" + i + ".png");
                this.sideView[i] = new Sprite(img, img.getWidth(), img.getHeight() / 5);
                img = Image.createImage("/car/head_0" + i + ".png");
                this.faceSheet[i] = new Sprite(img, img.getWidth(), img.getHeight() / this.faceSheet.length);
                if (i == 5) {
                    this.sideView[5].setPosition(5, 100);
                }
            }
            this.bandH = (this.roadRows - 100) / 100 + 2;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadItems() {
        try {
            Image img = Image.createImage("/item/facial.png");
            this.faceExpr = new Sprite(img, img.getWidth(), img.getHeight() / 2);
            this.crateSheet[0] = new Sprite(Image.createImage("/item/use/bucket_00.png"));
            this.crateSheet[1] = new Sprite(Image.createImage("/item/use/bucket_01.png"));
            this.crateSheet[2] = new Sprite(Image.createImage("/item/use/bucket_02.png"));
            img = Image.createImage("/item/use/defend_00.png");
            this.guardSheet[0] = new Sprite(img, img.getWidth(), img.getHeight() / 5);
            img = Image.createImage("/item/use/defend_01.png");
            this.guardSheet[1] = new Sprite(img, img.getWidth(), img.getHeight() / 5);
            img = Image.createImage("/item/use/defend_02.png");
            this.guardSheet[2] = new Sprite(img, img.getWidth(), img.getHeight() / 5);
            for (int i = 0; i < this.arrowSheet.length; i++) {
                img = Image.createImage("/item/use/autodir_0" + i + ".png");
                this.arrowSheet[i] = new Sprite(img, img.getWidth(), img.getHeight() / 2);
                img = Image.createImage("/item/use/speedup_0" + i + ".png");
                this.nitroSheet[i] = new Sprite(img, img.getWidth(), img.getHeight() / 2);
                img = Image.createImage("/item/use/boom_0" + i + ".png");
                this.blastSheet[i] = new Sprite(img, img.getWidth(), img.getHeight() / 2);
            }
            this.autoLabel = new Sprite(Image.createImage("/item/use/autotxt.png"));
            this.rocketSheet[0] = new Sprite(Image.createImage("/item/use/missile_00.png"));
            this.rocketSheet[1] = new Sprite(Image.createImage("/item/use/missile_01.png"));
            this.rocketSheet[2] = new Sprite(Image.createImage("/item/use/missile_02.png"));
            this.bangSheet[0] = new Sprite(Image.createImage("/item/use/boom" + this.canvas.carClass + "_00.png"));
            this.bangSheet[1] = new Sprite(Image.createImage("/item/use/boom" + this.canvas.carClass + "_01.png"));
            this.bangSheet[2] = new Sprite(Image.createImage("/item/use/boom" + this.canvas.carClass + "_02.png"));
            for (int i = 0; i < 6; i++) {
                this.signLabel[i] = new Sprite(Image.createImage("/direct/turn_sign_0" + i + ".png"));
                this.slotIcon[i] = new Sprite(Image.createImage("/item/item_box_0" + i + ".png"));
            }
            this.burstSheet = new Sprite(Image.createImage("/bg/speedplus.png"), 240, 240);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void playIntro() {
        if (GameScreen.music == null) {
            GameScreen.music = new SoundPlayer("/sound/begin.mid", "audio/midi");
            GameScreen.music.setVolume(this.canvas.volume);
            GameScreen.music.setLoopCount(1);
            GameScreen.music.play();
        }
        if (this.stepTimer <= 40) {
            for (int i = 0; i < 10; i++) {
                this.gc.setColor(0, 0, 0);
                this.gc.fillRect(i * GameScreen.screenHeight / 10, -500 + i * 50 + this.stepTimer * 30, GameScreen.screenHeight / 10, 1200);
            }
        } else {
            if (this.stepTimer > 70) {
                if (this.curtainSheet.getX() > GameScreen.screenHeight - this.curtainSheet.getWidth() + 4) {
                    this.curtainSheet.move(-20, 0);
                } else if (this.stepTimer > 90) {
                    this.stepIdx = 2;
                    this.stepTimer = 0;
                    this.barSheet.setPosition(this.curtainSheet.getX() + 3, this.curtainSheet.getY());
                    this.barSheet.setFrame(3);
                    System.gc();
                }
            }
            if (this.curtainSheet != null) {
                this.curtainSheet.paint(this.gc);
            }
        }
        this.stepTimer++;
        this.canvas.flushGraphics();
    }

    private void playOutro() {
        if (GameScreen.music != null) {
            GameScreen.music.stop();
            GameScreen.music = null;
        }
        if (this.stepTimer <= 50) {
            for (int i = 0; i < 10; i++) {
                this.gc.setColor(0, 0, 0);
                this.gc.fillRect(i * GameScreen.screenHeight / 10, -2500 + i * 50 + this.stepTimer * 40, GameScreen.screenHeight / 10, 1200);
            }
        } else {
            this.gc.setColor(0, 0, 0);
            this.gc.fillRect(0, 0, GameScreen.screenHeight, GameScreen.screenWidth);
            if (this.curtainSheet == null) {
                try {
                    this.curtainSheet = new Sprite(Image.createImage("/loading/loading.png"));
                    this.barSheet = new Sprite(Image.createImage("/loading/loadbar.png"));
                    this.curtainSheet.setPosition(this.canvas.getWidth() / 2, (this.canvas.getHeight() - this.curtainSheet.getHeight()) / 2);
                    this.barSheet.setPosition(this.curtainSheet.getX() - this.barSheet.getWidth() - 5, (this.canvas.getHeight() - this.barSheet.getHeight()) / 2 - 15);
                    this.stepIdx = 5;
                    this.stepTimer = 0;
                } catch (Exception ex) {
                }
            }
        }
        this.stepTimer++;
        this.canvas.flushGraphics();
    }

    private void drawScene() {
        this.gc.setColor(RaceScene.stage.primary[0], RaceScene.stage.primary[1], RaceScene.stage.primary[2]);
        this.gc.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
        for (int i = -1; i < 3; i++) {
            this.bgImage.setPosition(0, this.bgImage.getHeight() * i);
            this.bgImage.paint(this.gc);
        }
        this.bgStreaks.setPosition(this.bgStreaks.getX(), this.streakScroll);
        this.bgStreaks.paint(this.gc);
        if (this.streakScroll < 0) {
            this.bgStreaks.setPosition(this.bgStreaks.getX(), this.streakScroll + 640);
        } else {
            this.bgStreaks.setPosition(this.bgStreaks.getX(), this.streakScroll - 640);
        }
        this.bgStreaks.paint(this.gc);
        int step = this.laneIdx;
        if (step < 0) {
            if (step == -6) {
                step = 0;
            } else {
                step += 6;
            }
            this.altRow = false;
        } else {
            this.altRow = true;
        }
        this.slotTimer = step + 1 - 1;
        this.drawRoad(0, 6, 1);
        this.slotTimer = (step + 1 << 1) - 1;
        this.drawRoad(6, 18, 2);
        this.slotTimer = (step + 1) * 3 - 1;
        this.drawRoad(18, 36, 3);
        this.slotTimer = (step + 1 << 2) - 1;
        this.drawRoad(36, 60, 4);
        this.slotTimer = (step + 1) * 5 - 1;
        this.drawRoad(60, 90, 5);
        this.slotTimer = (step + 1) * 6 - 1;
        this.drawRoad(90, 126, 6);
        // draw cars from back to front by race rank
        for (int rank = 0; rank <= 5; rank++) {
            int idx = 0;
            for (int i = 0; i < 6; i++) {
                if (rank == RaceScene.standing.countHigher(i)) {
                    idx = i;
                    break;
                }
            }
            if (RaceScene.actors[idx].screenX <= 120) {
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
                this.lEdge = this.interpolatePoint(this.borderL[0], this.borderL[1], this.borderL[2], 120 - RaceScene.actors[idx].screenX, this.roadWidth);
                this.rEdge = this.interpolatePoint(this.borderR[0], this.borderR[1], this.borderR[2], 120 - RaceScene.actors[idx].screenX, this.roadWidth);
                int carY = this.lEdge.posY - this.sideView[step].getHeight() + (this.rEdge.posY - this.lEdge.posY + this.sideView[step].getHeight()) * (50 + RaceScene.actors[idx].drift) / 100;
                if (RaceScene.actors[idx].side < 0) {
                    this.sideView[step].setTransform(Sprite.TRANS_NONE);
                } else if (RaceScene.actors[idx].side > 0) {
                    this.sideView[step].setTransform(Sprite.TRANS_MIRROR_ROT180);
                }
                this.sideView[step].setFrame(RaceScene.actors[idx].stance);
                this.sideView[step].setPosition(RaceScene.actors[idx].screenX, carY);
                if (RaceScene.actors[idx].missileTimer == 0 || RaceScene.actors[idx].missileTimer > 10) {
                    this.faceSheet[step].setFrame(RaceScene.actors[idx].driver);
                    this.faceSheet[step].setPosition(this.sideView[step].getX() + this.sideView[step].getWidth() * 3 / 4 + RaceScene.actors[idx].faceBob, this.sideView[step].getY() + (this.sideView[step].getHeight() - this.faceSheet[step].getHeight()) / 2);
                    this.faceSheet[step].paint(this.gc);
                    if (RaceScene.actors[idx].speed > 30) {
                        if (RaceScene.actors[idx].faceBob == 0) {
                            RaceScene.actors[idx].faceBob = 1;
                        } else {
                            RaceScene.actors[idx].faceBob = 0;
                        }
                    }
                }
                this.sideView[step].paint(this.gc);
                int fxIdx = step / 2;
                if (RaceScene.actors[idx].shieldTimer > 0) {
                    this.guardSheet[fxIdx].setPosition(this.sideView[step].getX(), this.sideView[step].getY() + (this.sideView[step].getHeight() - this.guardSheet[fxIdx].getHeight()) / 2);
                    this.guardSheet[fxIdx].setFrame(RaceScene.actors[idx].effectFrame);
                    this.guardSheet[fxIdx].paint(this.gc);
                }
                if (RaceScene.actors[idx].boostTimer != 0) {
                    if (RaceScene.actors[idx].effectFrame > 1) {
                        RaceScene.actors[idx].effectFrame = 0;
                    }
                    this.arrowSheet[fxIdx].setFrame(RaceScene.actors[idx].effectFrame);
                    this.arrowSheet[fxIdx].setTransform(Sprite.TRANS_NONE);
                    this.arrowSheet[fxIdx].setPosition(this.sideView[step].getX() + 5, this.sideView[step].getY() + this.sideView[step].getHeight() / 2 - this.arrowSheet[fxIdx].getHeight());
                    this.arrowSheet[fxIdx].paint(this.gc);
                    this.arrowSheet[fxIdx].setTransform(Sprite.TRANS_MIRROR_ROT180);
                    this.arrowSheet[fxIdx].setPosition(this.sideView[step].getX() + 5, this.sideView[step].getY() + this.sideView[step].getHeight() / 2);
                    this.arrowSheet[fxIdx].paint(this.gc);
                    if (idx == 0) {
                        this.autoLabel.setPosition(this.slotSheet.getX() - this.autoLabel.getWidth() - 2, this.slotSheet.getY() + 5);
                        this.autoLabel.paint(this.gc);
                        this.animateSpeedPlus();
                    }
                }
                if (RaceScene.actors[idx].bucketTimer > 0) {
                    if (RaceScene.actors[idx].bucketTimer > 20) {
                        this.crateSheet[fxIdx].setPosition(this.faceSheet[step].getX() + (RaceScene.actors[idx].bucketTimer - 20) * 18, this.faceSheet[step].getY());
                    } else {
                        this.crateSheet[fxIdx].setPosition(this.faceSheet[step].getX(), this.faceSheet[step].getY());
                    }
                    this.crateSheet[fxIdx].paint(this.gc);
                }
                if (RaceScene.actors[idx].dashTimer > 0) {
                    if (RaceScene.actors[idx].stance <= 1) {
                        if (RaceScene.actors[idx].effectFrame > 1) {
                            RaceScene.actors[idx].effectFrame = 0;
                        }
                        this.nitroSheet[fxIdx].setFrame(RaceScene.actors[idx].effectFrame);
                        this.nitroSheet[fxIdx].setTransform(Sprite.TRANS_NONE);
                        this.nitroSheet[fxIdx].setPosition(this.sideView[step].getX() + this.sideView[step].getWidth() / 4, this.sideView[step].getY() + this.sideView[step].getHeight() / 2 - (this.nitroSheet[fxIdx].getHeight() << 2) / 5);
                        this.nitroSheet[fxIdx].paint(this.gc);
                        this.nitroSheet[fxIdx].setTransform(Sprite.TRANS_MIRROR_ROT180);
                        this.nitroSheet[fxIdx].setPosition(this.sideView[step].getX() + this.sideView[step].getWidth() / 4, this.sideView[step].getY() + this.sideView[step].getHeight() / 2 - this.nitroSheet[fxIdx].getHeight() / 5);
                        this.nitroSheet[fxIdx].paint(this.gc);
                    }
                    if (idx == 0) {
                        this.animateSpeedPlus();
                    }
                } else if (RaceScene.actors[idx].speed > 160) {
                    RaceScene.actors[idx].speed = 160;
                }
                if (RaceScene.actors[idx].missileTimer > 0) {
                    if (RaceScene.actors[idx].missileTimer > 20) {
                        this.rocketSheet[fxIdx].setPosition(this.sideView[step].getX() + 22 + (RaceScene.actors[idx].missileTimer - 20) * 12, this.sideView[step].getY() + 25);
                        this.rocketSheet[fxIdx].paint(this.gc);
                    } else if (RaceScene.actors[idx].missileTimer > 15) {
                        if (RaceScene.actors[idx].effectFrame > 1) {
                            RaceScene.actors[idx].effectFrame = 0;
                        }
                        this.blastSheet[fxIdx].setFrame(RaceScene.actors[idx].effectFrame);
                        this.blastSheet[fxIdx].setTransform(Sprite.TRANS_NONE);
                        this.blastSheet[fxIdx].setPosition(this.sideView[step].getX(), this.sideView[step].getY() + this.sideView[step].getHeight() / 2 - this.blastSheet[fxIdx].getHeight());
                        this.blastSheet[fxIdx].paint(this.gc);
                        this.blastSheet[fxIdx].setTransform(Sprite.TRANS_MIRROR_ROT180);
                        this.blastSheet[fxIdx].setPosition(this.sideView[step].getX(), this.sideView[step].getY() + this.sideView[step].getHeight() / 2);
                        this.blastSheet[fxIdx].paint(this.gc);
                    } else if (RaceScene.actors[idx].missileTimer <= 15) {
                        this.bangSheet[fxIdx].setPosition(this.sideView[step].getX() - 20, this.sideView[step].getY() - 20);
                        this.bangSheet[fxIdx].paint(this.gc);
                    }
                }
                if (RaceScene.actors[idx].faceTimer != 0) {
                    if (RaceScene.actors[idx].faceTimer > 0) {
                        this.faceExpr.setFrame(1);
                    } else {
                        this.faceExpr.setFrame(0);
                    }
                    this.faceExpr.setPosition(this.sideView[step].getX() + this.sideView[step].getWidth() + this.faceSheet[step].getWidth() / 2, this.sideView[step].getY() + (this.sideView[step].getHeight() - this.faceExpr.getHeight()) / 2);
                    this.faceExpr.paint(this.gc);
                }
            }
        }
        this.slotSheet.paint(this.gc);
        this.overlaySheet.setPosition(this.slotSheet.getX() + (this.slotSheet.getWidth() - this.overlaySheet.getWidth()) / 2, this.slotSheet.getY() + (this.slotSheet.getHeight() - this.overlaySheet.getHeight()) / 2);
        this.overlaySheet.setFrame(RaceScene.actors[0].item);
        this.overlaySheet.paint(this.gc);
        this.trailMark.paint(this.gc);
        for (int i = 1; i < 6; i++) {
            this.slotFrame.setFrame(RaceScene.actors[i].driver);
            this.slotFrame.setPosition(this.trailMark.getX() + RaceScene.stage.mapX(RaceScene.stage.wrapIndex(RaceScene.actors[0].position, RaceScene.actors[i].offset / 80)) - this.slotFrame.getWidth() / 2, this.trailMark.getY() + RaceScene.stage.mapY(RaceScene.stage.wrapIndex(RaceScene.actors[0].position, RaceScene.actors[i].offset / 80)) - this.slotFrame.getHeight() / 2);
            this.slotFrame.paint(this.gc);
        }
        this.slotFrame.setFrame(RaceScene.actors[0].driver);
        this.slotFrame.setPosition(this.trailMark.getX() + RaceScene.stage.mapX(RaceScene.actors[0].position) - this.slotFrame.getWidth() / 2, this.trailMark.getY() + RaceScene.stage.mapY(RaceScene.actors[0].position) - this.slotFrame.getHeight() / 2);
        this.slotFrame.paint(this.gc);
        if (this.posLabel != null) {
            this.posLabel.paint(this.gc);
        } else {
            this.posSuffix.setPosition(this.rowDigit.getX() + this.rowDigit.getWidth(), this.rowDigit.getY());
            this.posSuffix.setFrame(0);
            this.posSuffix.paint(this.gc);
            this.tallyDigit.setPosition(this.posSuffix.getX(), this.posSuffix.getY() + this.posSuffix.getHeight());
            if (RaceScene.actors[0].laps < 2) {
                this.tallyDigit.setFrame(RaceScene.actors[0].laps + 1);
            }
            this.tallyDigit.paint(this.gc);
            this.tallyDigit.move(0, this.tallyDigit.getHeight());
            this.tallyDigit.setFrame(10);
            this.tallyDigit.paint(this.gc);
            this.tallyDigit.move(0, this.tallyDigit.getHeight());
            this.tallyDigit.setFrame(2);
            this.tallyDigit.paint(this.gc);
            this.rowDigit.setFrame(RaceScene.standing.countHigher(0));
            this.rowDigit.paint(this.gc);
            this.posSuffix.setPosition(this.rowDigit.getX(), this.rowDigit.getY() + this.rowDigit.getHeight());
            this.posSuffix.setFrame(1);
            this.posSuffix.paint(this.gc);
        }
        if (this.stepIdx >= 3) {
            this.exitIcon.paint(this.gc);
        }
    }

    private void updateRace() {
        if (this.stepTimer == 5) {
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
            this.stepTimer = 20;
        } else if (this.stepTimer < 10) {
            this.stepTimer++;
        }
        for (int i = 0; i <= 5; i++) {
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
            if (RaceScene.actors[i].faceTimer > 0) {
                RaceScene.actors[i].faceTimer--;
            } else if (RaceScene.actors[i].faceTimer < 0) {
                RaceScene.actors[i].faceTimer++;
            }
            if (i != 0) {
                RaceScene.actors[i].reactToTerrain();
            }
            if (RaceScene.actors[i].item > 0 && i != 0 && this.placeShown == -1) {
                if (RaceScene.actors[i].itemTimer == 0) {
                    RaceScene.actors[i].useItem();
                }
            }
        }
        for (int i = 1; i < 6; i++) {
            if (Math.abs(RaceScene.actors[i].offset) < 90 && Math.abs(RaceScene.actors[0].drift - RaceScene.actors[i].drift) < 6) {
                RaceScene.actors[0].bumpAway(RaceScene.actors[i].drift);
                RaceScene.actors[i].bumpAway(RaceScene.actors[0].drift);
            }
        }
        if (RaceScene.actors[0].laps >= 2) {
            this.stepIdx = 3;
            if (this.placeShown == -1) {
                GameScreen.music.stop();
                GameScreen.music = null;
                this.placeShown = RaceScene.standing.countHigher(0) + 1;
                // keep the best place reached on this track
                short[] ranks = GameScreen.ranking.load();
                if ((ranks[this.canvas.carClass * 3 + this.canvas.track] == 0) || (this.placeShown < ranks[this.canvas.carClass * 3 + this.canvas.track])) {
                    ranks[this.canvas.carClass * 3 + this.canvas.track] = (short) this.placeShown;
                    byte[] data = ShortArrayStore.toBytes(ranks);
                    try {
                        GameScreen.ranking.store.setRecord(1, data, 0, data.length);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (this.placeShown <= 3) {
                    GameScreen.music = new SoundPlayer("/sound/pass.mid", "audio/midi");
                } else {
                    GameScreen.music = new SoundPlayer("/sound/fail.mid", "audio/midi");
                }
                GameScreen.music.setVolume(this.canvas.volume);
                GameScreen.music.setLoopCount(1);
                GameScreen.music.play();
                try {
                    this.posLabel = new Sprite(Image.createImage("/rank/" + this.placeShown + "th.png"));
                    this.posLabel.setPosition(this.canvas.getWidth(), (this.canvas.getHeight() - this.posLabel.getHeight()) / 2);
                } catch (Exception ex) {
                }
            }
            if (TouchHit.isPressed()) {
                this.stepIdx = 4;
                for (int i = 0; i < 6; i++) {
                    RaceScene.actors[i].clearTimers();
                }
                this.canvas.keyCode = 0;
            }
            if (this.canvas.keyCode != 0) {
                if (this.stepIdx == 3) {
                    this.stepIdx = 4;
                    for (int i = 0; i < 6; i++) {
                        RaceScene.actors[i].clearTimers();
                    }
                    this.canvas.keyCode = 0;
                }
            }
            if (this.posLabel != null) {
                if (this.posLabel.getX() > (this.canvas.getWidth() - this.posLabel.getWidth()) / 2) {
                    this.posLabel.move(-20, 0);
                } else if (this.posLabel.getX() < (this.canvas.getWidth() - this.posLabel.getWidth()) / 2 - 1) {
                    this.posLabel.move(2, 0);
                }
            }
        }
        if (this.placeShown == -1) {
            switch (this.canvas.keyCode) {
                case -6:
                    this.stepIdx = 4;
                    this.timer = 30;
                    RaceScene.actors[0].speed = 155;
                    this.canvas.keyCode = 0;
                    break;
                case -5:
                    if (RaceScene.actors[0].itemTimer == 0) {
                        RaceScene.actors[0].useItem();
                        this.canvas.keyCode = 0;
                    } else {
                        RaceScene.actors[0].itemTimer = 0;
                        this.canvas.keyCode = 0;
                    }
                    break;
                case -4:
                    RaceScene.actors[0].steer(1);
                    this.streakScroll--;
                    break;
                case -3:
                    RaceScene.actors[0].steer(-1);
                    this.streakScroll++;
                    break;
            }
            if (TouchHit.hitRect(0, 0, GameScreen.screenHeight, GameScreen.screenWidth / 2) == 1) {
                RaceScene.actors[0].steer(-1);
                this.streakScroll++;
            }
            if (TouchHit.hitRect(0, GameScreen.screenWidth / 2, GameScreen.screenHeight, GameScreen.screenWidth) == 1) {
                RaceScene.actors[0].steer(1);
                this.streakScroll--;
            }
            if (TouchHit.hitRegion(this.rowButton) == 1) {
                if (RaceScene.actors[0].itemTimer == 0) {
                    RaceScene.actors[0].useItem();
                } else {
                    RaceScene.actors[0].itemTimer = 0;
                }
                GameScreen.touchX = 0;
                GameScreen.touchY = 0;
            }
            if (TouchHit.hitRegion(this.exitButton) == 1) {
                this.stepIdx = 4;
                this.timer = 30;
                RaceScene.actors[0].speed = 155;
                GameScreen.touchX = 0;
                GameScreen.touchY = 0;
            }
            if (GameScreen.touchX == 0 && GameScreen.touchY == 0) {
                RaceScene.actors[0].steer(0);
            }
        } else {
            RaceScene.actors[0].reactToTerrain();
        }
        for (int i = 0; i <= 5; i++) {
            // positions are kept relative to the player's car
            RaceScene.actors[i].offset += RaceScene.actors[i].speed - RaceScene.actors[0].speed;
            if (RaceScene.actors[i].offset > 2700) {
                if (RaceScene.actors[i].speed > 130) {
                    RaceScene.actors[i].speed -= 5;
                }
            } else if (RaceScene.actors[i].offset < -5000 && RaceScene.actors[i].speed < 130 + RaceScene.actors[i].carClass * 5) {
                RaceScene.actors[i].speed += 5;
            }
            RaceScene.actors[i].refreshState();
            RaceScene.standing.scores[i] = RaceScene.actors[i].offset;
        }
        if (RaceScene.actors[0].speed > 0) {
            this.laneIdx += 2;
            if (this.laneIdx > 5) {
                this.laneIdx = -6;
                RaceScene.actors[0].advanceSlot();
            } else if (this.laneIdx == 0) {
                RaceScene.actors[0].advanceSlot();
            }
            if (RaceScene.stage.bendAt(RaceScene.actors[0].position, 4) > 0) {
                this.streakScroll -= 5 + RaceScene.actors[0].speed / 30;
            } else if (RaceScene.stage.bendAt(RaceScene.actors[0].position, 4) < 0) {
                this.streakScroll += 5 + RaceScene.actors[0].speed / 30;
            }
            if (RaceScene.stage.compareSlots(RaceScene.actors[0].position, 5) > 0) {
                this.borderL[0].moveVertical(15);
                this.borderR[0].moveVertical(15);
            } else if (RaceScene.stage.compareSlots(RaceScene.actors[0].position, 5) < 0) {
                this.borderL[0].moveVertical(-15);
                this.borderR[0].moveVertical(-15);
            }
            if (this.streakScroll <= -640) {
                this.streakScroll += 640;
            } else if (this.streakScroll >= 640) {
                this.streakScroll -= 640;
            }
        }
        this.borderL[1].posY = (this.canvas.getHeight() - this.roadRows) / 2 - RaceScene.actors[0].drift * this.bandH;
        this.borderR[1].posY = (this.canvas.getHeight() - this.roadRows) / 2 + this.roadRows - RaceScene.actors[0].drift * this.bandH;
        this.horizon = RaceScene.interpolateX(this.borderL[0], this.borderL[1], 105) - 20 - RaceScene.stage.bendAt(RaceScene.actors[0].position, 5) * 40;
        this.ceiling = RaceScene.interpolateX(this.borderR[0], this.borderR[1], 105) + 20 - RaceScene.stage.bendAt(RaceScene.actors[0].position, 5) * 40;
        if (this.borderL[2].posY != this.horizon) {
            if (this.borderL[2].posY - 4 > this.horizon) {
                this.borderL[2].moveVertical(-4);
                this.borderR[2].moveVertical(-4);
            } else if (this.borderL[2].posY + 4 < this.horizon) {
                this.borderL[2].moveVertical(4);
                this.borderR[2].moveVertical(4);
            } else {
                this.borderL[2].posY = this.horizon;
                this.borderR[2].posY = this.ceiling;
            }
        }
        if (RaceScene.actors[0].speed != 0) {
            this.timer = 185 - RaceScene.actors[0].speed;
        } else {
            this.timer = 30;
        }
        if (this.stepIdx >= 4) {
            this.timer = 30;
        }
    }

    // y of the road border at x = 105, taken from its two end points
    private static int interpolateX(Point a, Point b, int scope) {
        return (a.posY - b.posY) * (105 - b.posX) / (a.posX + b.posX) + b.posY;
    }

    private void drawRoad(int from, int to, int riding) {
        int baseX = this.roadWidth;
        for (int i = from; i < to; i++) {
            this.lEdge = this.interpolatePoint(this.borderL[0], this.borderL[1], this.borderL[2], i, this.roadWidth);
            this.rEdge = this.interpolatePoint(this.borderR[0], this.borderR[1], this.borderR[2], i, this.roadWidth);
            if (this.slotTimer <= 0) {
                this.slotTimer = 100;
                this.altRow = !this.altRow;
                if (RaceScene.stage.bendAt(RaceScene.actors[0].position, 6 - riding + 2) > 0) {
                    this.signLabel[riding - 1].setTransform(Sprite.TRANS_MIRROR_ROT180);
                    this.signLabel[riding - 1].setPosition(baseX - i, this.lEdge.posY - 5 - i * 60 / this.roadWidth - this.signLabel[riding - 1].getHeight() - this.bandGap);
                    this.signLabel[riding - 1].paint(this.gc);
                }
                this.signLabel[5].setVisible(false);
                if (RaceScene.stage.bendAt(RaceScene.actors[0].position, 6 - riding + 2) < 0) {
                    this.signLabel[riding - 1].setTransform(Sprite.TRANS_NONE);
                    this.signLabel[riding - 1].setPosition(baseX - i, this.rEdge.posY + (5 + i * 60 / this.roadWidth) + this.bandGap);
                    this.signLabel[riding - 1].paint(this.gc);
                }
                if (RaceScene.stage.slots[RaceScene.stage.wrapIndex(RaceScene.actors[0].position, 6 - riding)].itemBox == 1) {
                    for (int row = 0; row < 4; row++) {
                        this.slotIcon[riding - 1].setPosition(baseX - i, this.lEdge.posY + (this.rEdge.posY - this.lEdge.posY) * row / 4 + 4 - this.bandGap + row * 30);
                        // bounding boxes: the emulator's pixel-level check misreads a frame's place in the sheet
                        if (!this.slotIcon[riding - 1].collidesWith(this.sideView[5], false)) {
                            this.slotIcon[riding - 1].paint(this.gc);
                        }
                    }
                }
            } else {
                this.slotTimer--;
            }
            if (this.altRow) {
                this.gc.setColor(RaceScene.stage.accent[0], RaceScene.stage.accent[1], RaceScene.stage.accent[2]);
            } else {
                this.gc.setColor(RaceScene.stage.secondary[0], RaceScene.stage.secondary[1], RaceScene.stage.secondary[2]);
            }
            if (i % 2 == 0) {
                this.gc.fillRect(baseX - i, this.lEdge.posY - 5 - i * 60 / this.roadWidth - this.bandGap, 20, this.rEdge.posY - this.lEdge.posY + (5 + i * 60 / this.roadWidth << 1) + 50 + this.bandGap);
            }
            if (this.altRow) {
                this.gc.setColor(RaceScene.stage.background[0], RaceScene.stage.background[1], RaceScene.stage.background[2]);
            } else {
                this.gc.setColor(RaceScene.stage.shadow[0], RaceScene.stage.shadow[1], RaceScene.stage.shadow[2]);
            }
            if (RaceScene.stage.wrapIndex(RaceScene.actors[0].position, 6 - riding) == 0 || RaceScene.stage.wrapIndex(RaceScene.actors[0].position, 6 - riding) == 3) {
                this.gc.setColor(255, 255, 255);
            }
            if (i % 2 == 0) {
                this.gc.fillRect(baseX - i, this.lEdge.posY - this.bandGap, 20, this.rEdge.posY - this.lEdge.posY + 50 + this.bandGap);
                this.gc.setColor(255, 0, 0);
            }
        }
    }

    // quadratic curve from a to b with control point c, sampled at step scope of span
    private Point interpolatePoint(Point a, Point b, Point c, int scope, int span) {
        Point point = new Point();
        point.posX = (a.posX * (span - scope) * (span - scope) + b.posX * scope * scope + (c.posX << 1) * scope * (span - scope)) / (span * span);
        point.posY = (a.posY * (span - scope) * (span - scope) + b.posY * scope * scope + (c.posY << 1) * scope * (span - scope)) / (span * span);
        return point;
    }

    private void animateSpeedPlus() {
        this.burstSheet.nextFrame();
        this.burstSheet.setTransform(Sprite.TRANS_MIRROR_ROT180);
        this.burstSheet.setPosition(0, this.sideView[5].getY() - this.burstSheet.getHeight() + 30);
        this.burstSheet.paint(this.gc);
        this.burstSheet.setTransform(Sprite.TRANS_NONE);
        this.burstSheet.setPosition(0, this.sideView[5].getY() + this.sideView[5].getHeight() - 30);
        this.burstSheet.paint(this.gc);
    }

    private void loadTrackData() {
        try {
            InputStream in = getClass().getResourceAsStream("/map/map_0" + ((this.canvas.carClass << 1) + this.canvas.track + 1) + ".data");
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
                byte bend = this.stream.readByte();
                byte itemBox = this.stream.readByte();
                byte x = this.stream.readByte();
                byte y = this.stream.readByte();
                Point point = new Point(x, y);
                RecordData slot = track.slots[track.loaded];
                slot.bend = bend;
                slot.mapPoint = point;
                slot.itemBox = itemBox;
                track.loaded++;
            }
            this.stream.close();
        } catch (Exception ex) {
        }
    }
}
