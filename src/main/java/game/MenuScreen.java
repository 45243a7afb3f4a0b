/*
 * Runs the select menus of a racing game as three chained carousels: mode 0 picks one of six
 * drivers, mode 1 one of three car classes, and mode 2 one of three tracks for the chosen class.
 * The constructor starts the looping select music and calls setupMenu, which loads saved ranks,
 * builds the sprites for the current mode, then calls loadFrames and layoutSprites. runLoop then
 * draws one frame per pass and reads touch regions and key codes, which change selectedIndex or
 * start a transition. A transition sets mode 99 and nextScreen: the screen is wiped to black, then
 * setupMenu rebuilds for the next mode or runLoop ends after writing the next state into the
 * shared GameScreen. GameScreen's static fields (music, visibility, touch position) are shared
 * state that this class both reads and resets.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import unnamed.SoundPlayer;

/**
 * Owns one GameScreen canvas and draws into its Graphics; runLoop blocks the calling thread until
 * exitRequested becomes true.
 */
public final class MenuScreen
{
    private GameScreen canvas;
    private Graphics graphics;
    /**
     * Set only when a transition targets screen 3 or 4; it ends runLoop after releaseAll has
     * dropped every sprite and stopped the music.
     */
    private boolean exitRequested = false;
    private int phase = 0;
    /**
     * Values 0, 1 and 2 choose the driver, car-class and track carousels built by setupMenu, 99
     * runs the wipe in runLoop, and 13 only paints the continue note.
     */
    private byte mode = 0;
    /**
     * Origin of a width by height area centred on the canvas; width and height are copied from the
     * canvas itself, so both offsets come out as 0 and bottomY equals the canvas height.
     */
    private short offsetX;
    private short offsetY;
    private short bottomY;
    private short width;
    private short height;
    /**
     * Read by the mode-99 branch once the wipe has covered the screen: 0, 1 and 2 rebuild this
     * menu in that mode, while 3 and 4 leave it.
     */
    private byte nextScreen = 0;
    /**
     * Direction of the arrow bob, +1 or -1; bobCursor flips its sign at the band edges.
     */
    private byte cursorDir = 1;
    private Sprite backgroundBar;
    private Sprite leftRightBar;
    private Sprite backButton;
    private Sprite topArrow;
    private Sprite bottomArrow;
    private Sprite[] pageNumbers;
    private Sprite[] items;
    private Sprite[] ccNumbers;
    private Sprite[] mapItems;
    private Sprite[] rankNumbers;
    private Sprite[] hardMarks;
    private Sprite[] lengthDigits;
    private Sprite[] lockSprites;
    private Sprite[] farviews;
    private Image keyImage;
    /**
     * Vertical offset of the scrolling background, running from 0 down to minus the canvas height
     * before it wraps.
     */
    private short scrollY = 0;
    /**
     * Ranks of the three tracks for the current car class, copied out of ranks; loadFrames uses
     * them as rank sprite frames.
     */
    private byte[] trackRanks;
    private byte[] levels;
    /**
     * Per-track three-digit values, split into hundreds, tens and units by drawItem; setupMenu
     * replaces the defaults with the factory's values in mode 2.
     */
    private short[] lengths = { 123, 456, 789 };
    /**
     * Index of the entry shown in the centre slot, items[1]; it wraps within 0..5 in mode 0 and
     * within 0..2 in modes 1 and 2.
     */
    private short selectedIndex;
    /**
     * True while the carousel scrolls or a wipe runs; while it is set, the menu branches skip
     * touch and key handling for that frame.
     */
    private boolean busy;
    /**
     * Pixel width of each black strip in a wipe: the mode-99 branch raises it from 0 to 20 to
     * cover the screen, and slideTransition lowers it from 20 to reveal the next menu.
     */
    private short wipeColumn;
    private boolean scrolling;
    private Sprite modeTitle;
    /**
     * Resting y of the centre entry; loadFrames sets it to the vertical centre for modes 0 and 1
     * and to a quarter of the height for mode 2.
     */
    private short itemY;
    private GameAssets factory;
    private Image background;
    private Sprite[] mapNames;
    private Sprite continueNote;
    private int musicTicks;
    private TouchHit input;
    private Sprite carSprite;
    /**
     * Nine stored shorts, three per car class in class order, so class c's tracks sit at indices
     * 3c, 3c+1 and 3c+2.
     */
    private short[] ranks;
    /**
     * Count of leading stored ranks that are between 1 and 3 (floored at 2 and capped at 8), which
     * gates car classes and tracks.
     */
    private byte unlockedCount;
    /**
     * Each bounds array holds four ints from TouchHit, and hitRegion returning 1 is treated as a
     * touch inside them; the arrays are computed at layout time, so the bobbing arrows keep the
     * bounds of their start position.
     */
    private int[] upBounds = new int[4];
    private int[] downBounds = new int[4];
    private int[] okBounds = new int[4];
    private int[] backBounds = new int[4];
    /**
     * Cleared while setupMenu rebuilds sprites; the non-transition branch of runLoop draws and
     * handles input only when it is true.
     */
    private boolean ready;
    /**
     * Signed scroll step in pixels per frame: negative moves the carousel up and positive moves it
     * down, and drawMenu grows its size by 3 each frame.
     */
    private byte scrollSpeed;

    /**
     * Builds the menu on the given canvas, starting in the mode stored in canvasRef.entryState.
     */
    public MenuScreen(GameScreen canvasRef)
    {
        canvas = canvasRef;
        graphics = canvasRef.graphics;
        input = new TouchHit(canvasRef, graphics);
        width = (short)canvasRef.getWidth();
        height = (short)canvasRef.getHeight();
        // Centres the menu area; because width and height were just taken from the same canvas,
        // both offsets are 0 here.
        offsetX = (short)((canvasRef.getWidth() - width) / 2);
        offsetY = (short)((canvasRef.getHeight() - height) / 2);
        bottomY = (short)(offsetY + height);
        // Starts at 20 so the first frames run slideTransition's reveal from full-width strips.
        wipeColumn = 20;

        try
        {
            // A failure to load either image is swallowed, leaving that field null for the code
            // below.
            continueNote = SpriteLoader.createSprite("/loading/note_continue.png", 1, 1);
            carSprite = new Sprite(Image.createImage("/selectItem/car1.png"));
        }
        catch (Exception ex) {}

        // Requests a collection before the menu's images are loaded, to give them room.
        System.gc();
        clearTouch();
        mode = canvasRef.entryState;

        // Replaces any previous music player in the shared GameScreen field and starts the looping
        // select-screen track at the canvas volume.
        GameScreen.music = new SoundPlayer("/sound/selectMusic.mid", "audio/midi");
        GameScreen.music.setVolume(canvasRef.volume);
        GameScreen.music.setLoopCount(-1);
        GameScreen.music.play();

        // Must exist before setupMenu, which writes the current class's three ranks into it when
        // the mode is not 0.
        trackRanks = new byte[3];
        setupMenu();
        // Centres the note after setupMenu so it is in place for the paused screen and mode 13.
        continueNote.setPosition(offsetX + width / 2 - continueNote.getWidth() / 2, offsetY + height / 2 - continueNote.getHeight() / 2);
    }

    /**
     * Rebuilds all state for the current mode; the order matters, because loadFrames reads
     * selectedIndex and the freshly created arrays, and layoutSprites reads the sprites that
     * loadFrames picks.
     */
    private void setupMenu()
    {
        int idx;

        // Ranks and unlockedCount are reloaded only for the car and track menus; in mode 0
        // unlockedCount keeps its last value, which is 0 on first entry.
        if (mode != 0)
        {
            // Reopens the nine-entry store on each rebuild, so ranks saved by earlier play are
            // read fresh.
            GameScreen.ranking = new ShortArrayStore(9, "rank");
            ranks = GameScreen.ranking.load();

            // Picks the class's slice of ranks: class 0 uses entries 0-2, class 1 uses 3-5, and
            // any other value uses 6-8.
            if (canvas.carClass == 0)
            {
                trackRanks[0] = (byte)ranks[0];
                trackRanks[1] = (byte)ranks[1];
                trackRanks[2] = (byte)ranks[2];
            }
            else if (canvas.carClass == 1)
            {
                trackRanks[0] = (byte)ranks[3];
                trackRanks[1] = (byte)ranks[4];
                trackRanks[2] = (byte)ranks[5];
            }
            else
            {
                trackRanks[0] = (byte)ranks[6];
                trackRanks[1] = (byte)ranks[7];
                trackRanks[2] = (byte)ranks[8];
            }

            // The first entry that is unplayed (0) or unranked (> 3) marks how far the player got
            for (idx = 0; idx < 9; ++idx)
            {
                if (ranks[idx] == 0)
                {
                    unlockedCount = (byte)idx;
                    break;
                }

                if (ranks[idx] > 3)
                {
                    unlockedCount = (byte)idx;
                    break;
                }

                // Reached only when entries 0 to 7 all hold ranks 1 to 3; entry 8 then gives 8
                // whether or not it is itself ranked. For example, ranks {1,3,2,1,0,...} stop at
                // index 4.
                if (idx == 8)
                    unlockedCount = 8;
            }

            // Floors the count at 2, so on a fresh save the first class's three tracks stay
            // reachable by the loadFrames lock test (0*3 + 2 > 2 is false).
            if (unlockedCount <= 2)
                unlockedCount = 2;
        }

        // Keeps runLoop from drawing half-built sprites until the end of this method.
        ready = false;
        phase = 0;

        if (factory == null)
            factory = new GameAssets();

        // Drops item images from the previous mode before loading the new mode's set.
        factory.clearItemImages();

        // Maps progress to a factory unlock level: 6 or more gives 2, 3 to 5 gives 1, and anything
        // less gives 0. The same thresholds gate car classes in runLoop.
        if (unlockedCount >= 6)
            factory.setUnlockedCount((byte)2);
        else if (unlockedCount >= 3)
            factory.setUnlockedCount((byte)1);
        else
            factory.setUnlockedCount((byte)0);

        factory.loadItems(mode, canvas.carClass);

        // Starts the carousel on the choice already stored on the canvas, so returning to a menu
        // shows the earlier pick.
        switch (mode)
        {
            case 0:
                selectedIndex = (short)canvas.driver;
                break;
            case 1:
                selectedIndex = (short)canvas.carClass;
                break;
            case 2:
                clearTouch();
                selectedIndex = (short)canvas.track;
                farviews = new Sprite[3];
                break;
        }

        if (items != null)
            items = null;

        // Three slots for the previous, centre and next entries, filled by loadFrames.
        items = new Sprite[3];

        // Page-number sprites are made once and reused in every mode; loadFrames only changes
        // their frames.
        if (pageNumbers == null)
        {
            pageNumbers = new Sprite[] { factory.pageNumberSprite(), factory.pageNumberSprite(), factory.pageNumberSprite() };
        }

        // Creates only the per-slot sprites that the current mode draws; drawItem touches
        // ccNumbers only in mode 1 and the map arrays only in mode 2.
        if (mode == 1)
        {
            ccNumbers = new Sprite[] { factory.ccNumberSprite(), factory.ccNumberSprite(), factory.ccNumberSprite() };
        }
        else if (mode == 2)
        {
            mapItems = new Sprite[] { factory.mapItemSprite(), factory.mapItemSprite(), factory.mapItemSprite() };
            lockSprites = new Sprite[] { GameAssets.lockSprite(), GameAssets.lockSprite(), GameAssets.lockSprite() };
            rankNumbers = new Sprite[] { factory.rankNumberSprite(), factory.rankNumberSprite(), factory.rankNumberSprite() };
            hardMarks = new Sprite[] { factory.hardSprite(), factory.hardSprite(), factory.hardSprite() };
            lengthDigits = new Sprite[] { factory.lengthNumberSprite(), factory.lengthNumberSprite(), factory.lengthNumberSprite() };
            mapNames = new Sprite[] { GameAssets.mapNameSprite(), GameAssets.mapNameSprite(), GameAssets.mapNameSprite() };
            // Per-track difficulty counts and length values, indexed by track number (page frame
            // minus 1) in drawItem.
            levels = factory.getLevels();
            lengths = factory.getLengths();
        }
        else if (mode == 0)
        {
            // Key image drawn above each driver entry, only in mode 0.
            keyImage = GameAssets.keyImage();
        }

        loadFrames(mode);
        layoutSprites();

        if (background == null)
            background = GameAssets.selectBgImage();

        // The title is created and placed once at the top right, 20 px from the edge; its frame is
        // switched per mode below.
        if (modeTitle == null)
        {
            modeTitle = GameAssets.selectModeTitleSprite();
            modeTitle.setPosition(canvas.getWidth() - modeTitle.getWidth() - 20, 0);
        }

        // Frame index equals the mode, so modes 0, 1 and 2 each show their own title frame.
        modeTitle.setFrame(mode);

        // The bar is shifted 25 px left on creation, but runLoop resets it to (0,0) before every
        // paint.
        if (backgroundBar == null)
        {
            backgroundBar = SpriteLoader.createSprite("/GameTitle/backgorundbar.png", 1, 1);
            backgroundBar.move(-25, 0);
        }

        if (leftRightBar == null)
        {
            leftRightBar = GameAssets.leftRightBarSprite();
        }

        // Takes a fresh left/right bar sprite on every rebuild.
        leftRightBar = GameAssets.leftRightBarSprite();

        if (backButton == null)
            backButton = SpriteLoader.createSprite("/menu/back.png", 1, 1);

        // Back button sits at the bottom-left corner of the menu area, and its touch bounds use
        // TouchHit's wider variant.
        backButton.setPosition(offsetX, bottomY - backButton.getHeight());
        backBounds = TouchHit.spriteBoundsWide(backButton);

        if (topArrow == null)
            topArrow = factory.chosePointSprite();

        if (bottomArrow == null)
            bottomArrow = factory.chosePointFlippedSprite();

        // Top arrow is centred at one eighth of the height, and the bottom arrow lines up so its
        // lower edge sits at seven eighths. With a height of 320, the top arrow starts at y 40 and
        // the bottom arrow ends at y 280.
        topArrow.setPosition((canvas.getWidth() - topArrow.getWidth()) / 2, canvas.getHeight() / 8);
        bottomArrow.setPosition(topArrow.getX(), 7 * canvas.getHeight() / 8 - bottomArrow.getHeight());
        // Touching the top arrow's bounds advances selectedIndex and touching the bottom one moves
        // it back (see runLoop).
        upBounds = TouchHit.spriteBounds(topArrow);
        downBounds = TouchHit.spriteBounds(bottomArrow);
        ready = true;
        System.gc();
    }

    /**
     * Drops the mode-specific sprite arrays before setupMenu rebuilds for another mode, keeping
     * shared sprites such as the arrows, background, page numbers and the factory.
     */
    private void releaseSprites()
    {
        if (lengthDigits != null)
            lengthDigits = null;

        if (hardMarks != null)
            hardMarks = null;

        if (rankNumbers != null)
            rankNumbers = null;

        if (mapItems != null)
            mapItems = null;

        if (ccNumbers != null)
            ccNumbers = null;

        if (items != null)
            items = null;

        if (keyImage != null)
            keyImage = null;

        if (farviews != null)
            farviews = null;

        System.gc();
    }

    /**
     * Drops every sprite and image and stops the music; it is called when this menu is being left
     * for another screen.
     */
    private void releaseAll()
    {
        factory = null;
        background = null;
        modeTitle = null;
        topArrow = null;
        bottomArrow = null;
        items = null;
        backgroundBar = null;
        leftRightBar = null;
        backButton = null;
        pageNumbers = null;
        items = null;
        ccNumbers = null;
        mapItems = null;
        rankNumbers = null;
        hardMarks = null;
        lengthDigits = null;
        farviews = null;
        GameScreen.music.stop();
        System.gc();
    }

    /**
     * Places the three carousel slots and their labels around itemY for the current mode; it is
     * called after each loadFrames, both in setupMenu and when a scroll ends.
     */
    private void layoutSprites()
    {
        int idx;

        if (mode == 2)
        {
            // Track slots are a full canvas height plus 10 px apart, so only the centre map and
            // its far view are on screen and each scroll travels height + 10 px.
            items[1].setPosition((canvas.getWidth() - items[0].getWidth()) / 2, itemY);
            farviews[1].setPosition((canvas.getWidth() - farviews[1].getWidth()) / 2, offsetY);
            items[2].setPosition((canvas.getWidth() - items[0].getWidth()) / 2, itemY + canvas.getHeight() + 10);
            farviews[2].setPosition((canvas.getWidth() - farviews[1].getWidth()) / 2, offsetY + canvas.getHeight() + 10);
            items[0].setPosition((canvas.getWidth() - items[0].getWidth()) / 2, itemY - canvas.getHeight() - 10);
            farviews[0].setPosition((canvas.getWidth() - farviews[1].getWidth()) / 2, offsetY - canvas.getHeight() - 10);
            // In mode 2 the OK target is the car sprite centred over the map, not the map itself.
            carSprite.setPosition((canvas.getWidth() - carSprite.getWidth()) / 2, itemY);
            okBounds = TouchHit.spriteBounds(carSprite);

            // Labels for each slot chain off one another: rank under the map item, difficulty
            // marks right of the rank, length digits right of those, and the name right of the
            // digits.
            for (idx = 0; idx < 3; ++idx)
            {
                mapItems[idx].setPosition((canvas.getWidth() - mapItems[idx].getWidth()) / 2, items[idx].getY() + items[1].getHeight());
                rankNumbers[idx].setPosition(mapItems[idx].getX(), mapItems[idx].getY() + (rankNumbers[idx].getHeight() << 1) - 3);
                pageNumbers[idx].setPosition(mapItems[idx].getX() - pageNumbers[idx].getWidth() - 10, mapItems[idx].getY() - pageNumbers[idx].getHeight() + 20);
                hardMarks[idx].setPosition(rankNumbers[idx].getX() + rankNumbers[idx].getWidth() + 6, rankNumbers[idx].getY());
                lengthDigits[idx].setPosition(hardMarks[idx].getX() + hardMarks[idx].getWidth() + 2 + 5, rankNumbers[idx].getY() - 4);
                lockSprites[idx].setPosition((canvas.getWidth() - lockSprites[idx].getWidth()) / 2, mapItems[idx].getY() - lockSprites[idx].getHeight() / 2);
                mapNames[idx].setPosition(lengthDigits[idx].getX() + lengthDigits[idx].getWidth() + 5, mapItems[idx].getY());
            }

            return;
        }

        // In the car-class menu the neighbour slots sit just outside the area, one above offsetY
        // and one at bottomY, so they scroll into view.
        if (mode == 1)
        {
            items[1].setPosition((canvas.getWidth() - items[0].getWidth()) / 2, itemY);
            items[0].setPosition((canvas.getWidth() - items[0].getWidth()) / 2, offsetY - items[0].getHeight());
            items[2].setPosition((canvas.getWidth() - items[0].getWidth()) / 2, bottomY);
            okBounds = TouchHit.spriteBounds(items[1]);

            for (idx = 0; idx < 3; ++idx)
            {
                // The label y is offset by the item's width minus one eighth of the canvas height;
                // drawMenu repeats the same expression while scrolling so labels track their car.
                pageNumbers[idx].setPosition(items[idx].getX() + pageNumbers[idx].getWidth(), items[idx].getY() + (items[idx].getWidth() - canvas.getHeight() / 8));
                ccNumbers[idx].setPosition(pageNumbers[idx].getX() + pageNumbers[idx].getWidth(), pageNumbers[idx].getY() - pageNumbers[idx].getHeight() + 50);
            }

            return;
        }

        // Driver slots are centred and then shifted 50 px left, leaving room for the page labels
        // placed to their left.
        items[1].setPosition((canvas.getWidth() - items[0].getWidth()) / 2 - 25 - 25, itemY);
        items[0].setPosition((canvas.getWidth() - items[0].getWidth()) / 2 - 25 - 25, offsetY - items[0].getHeight());
        items[2].setPosition((canvas.getWidth() - items[0].getWidth()) / 2 - 25 - 25, bottomY);
        okBounds = TouchHit.spriteBounds(items[1]);

        for (idx = 0; idx < 3; ++idx)
        {
            pageNumbers[idx].setPosition(items[idx].getX() - pageNumbers[idx].getWidth(), items[idx].getY() + (items[idx].getHeight() - pageNumbers[idx].getHeight() * 3) / 2 + 10);
        }
    }

    /**
     * Frame loop: each pass either advances a transition or, when ready, draws the current menu
     * and handles one frame of input, depending on GameScreen.visibility.
     */
    public final void runLoop()
    {
        while (!exitRequested)
        {
            // Mode 99 plays the wipe transition, then switches to the screen in nextScreen
            if (mode == 99)
            {
                short targetMode;
                clearTouch();
                targetMode = nextScreen;
                busy = true;
                graphics.setColor(0, 0, 0);
                // Column pitch is a twentieth of the width, and strips are drawn at 21 positions.
                // Once wipeColumn reaches that pitch, for example 12 on a 240 px canvas,
                // neighbouring strips touch and the area is solid black.
                int colWidth = canvas.getWidth() / 20;
                int fullH = canvas.getHeight();
                canvas.keyCode = 0;

                // Each frame widens every strip by 1 px, so covering the screen takes 20 frames
                // from wipeColumn 0.
                if (wipeColumn < 20)
                {
                    for (int col = 0; col <= 20; ++col)
                    {
                        graphics.fillRect(colWidth * col, offsetY, wipeColumn, fullH);
                    }

                    ++wipeColumn;
                }
                else
                {
                    // Targets 0, 1 and 2 rebuild this screen in that mode and set wipeColumn back
                    // to 20 so slideTransition reveals it; 3 and 4 write the next state into the
                    // canvas and end the loop.
                    if (targetMode == 0)
                    {
                        mode = (byte)targetMode;
                        releaseSprites();
                        setupMenu();
                        wipeColumn = 20;
                    }
                    else if (targetMode == 1)
                    {
                        mode = (byte)targetMode;
                        releaseSprites();
                        setupMenu();
                        wipeColumn = 20;
                    }
                    else if (targetMode == 4)
                    {
                        // Leaving from the driver menu sets screenState 1 and stores entryState 5
                        // for the screen that takes over.
                        canvas.screenState = 1;
                        canvas.entryState = 5;
                        exitRequested = true;
                        releaseAll();
                    }
                    else if (targetMode == 2)
                    {
                        mode = (byte)targetMode;
                        releaseSprites();
                        setupMenu();
                        wipeColumn = 20;
                    }
                    else if (targetMode == 3)
                    {
                        canvas.screenState = 3;
                        exitRequested = true;
                        releaseAll();
                    }

                    // Clears busy after the switch so the new menu can take input once its own
                    // reveal and scroll state allow it.
                    busy = false;
                }

                canvas.flushGraphics(0, 0, canvas.getWidth(), canvas.getHeight());
            }
            else
            {
                try
                {
                    // Nothing is drawn while setupMenu is rebuilding, because ready is false until
                    // it finishes.
                    if (ready)
                    {
                        // Visibility 0 runs the menu, 1 stops and drops the music, and 2 shows the
                        // continue note until a press resumes the menu.
                        switch (GameScreen.visibility)
                        {
                            case 0:
                                // Every 11 or so frames, if GameScreen.message reads "error" while
                                // a player exists, the select music is rebuilt and restarted at
                                // the canvas volume.
                                if (musicTicks++ > 10)
                                {
                                    if (GameScreen.music != null && GameScreen.message.equals("error"))
                                    {
                                    	if(GameScreen.music != null)
                                    	{
	                                        GameScreen.music.stop();
	                                        GameScreen.music = null;	
                                    	}

                                        GameScreen.music = new SoundPlayer("/sound/selectMusic.mid", "audio/midi");
                                        GameScreen.music.setVolume(canvas.volume);
                                        GameScreen.music.setLoopCount(-1);
                                        GameScreen.music.play();
                                    }

                                    musicTicks = 0;
                                }

                                // Clears the frame using whatever colour the Graphics context
                                // currently holds.
                                graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

                                switch (mode)
                                {
                                    case 0:
                                        // Background drawn twice, stacked vertically, so the
                                        // scroll offset never leaves a gap; anchor 20 is TOP|LEFT.
                                        graphics.drawImage(background, 0, scrollY, 20);
                                        graphics.drawImage(background, 0, scrollY + background.getHeight(), 20);
                                        modeTitle.paint(graphics);
                                        // The three menu branches share this draw order: arrows
                                        // bobbed, carousel drawn, bars and back button painted on
                                        // top.
                                        bobCursor();
                                        drawMenu(mode);
                                        backgroundBar.setPosition(0, 0);
                                        backgroundBar.paint(graphics);
                                        leftRightBar.paint(graphics);
                                        backButton.paint(graphics);

                                        // While busy, key states are still polled but no touch or
                                        // key acts, so input cannot change selectedIndex
                                        // mid-scroll.
                                        if (busy)
                                        {
                                            canvas.getKeyStates();
                                        }
                                        else
                                        {
                                            // Top arrow moves forward through the six drivers,
                                            // wrapping 5 to 0, and starts an upward scroll at 10
                                            // px per frame.
                                            if (TouchHit.hitRegion(upBounds) == 1)
                                            {
                                                scrollSpeed = -10;
                                                scrolling = true;
                                                canvas.keyCode = 0;
                                                ++selectedIndex;

                                                if (selectedIndex > 5)
                                                    selectedIndex = 0;

                                                clearTouch();
                                            }

                                            // Bottom arrow moves back, wrapping 0 to 5, and
                                            // scrolls the carousel down.
                                            if (TouchHit.hitRegion(downBounds) == 1)
                                            {
                                                scrollSpeed = 10;
                                                scrolling = true;
                                                canvas.keyCode = 0;
                                                --selectedIndex;

                                                if (selectedIndex < 0)
                                                    selectedIndex = 5;

                                                clearTouch();
                                            }

                                            // Confirming stores the driver on the canvas and wipes
                                            // to the car-class menu; setupMenu then reloads
                                            // selectedIndex from canvas.carClass.
                                            if (TouchHit.hitRegion(okBounds) == 1)
                                            {
                                                mode = 99;
                                                canvas.driver = selectedIndex;
                                                nextScreen = 1;
                                                wipeColumn = 0;
                                                canvas.keyCode = 0;
                                                canvas.driver = selectedIndex;
                                                selectedIndex = 0;
                                                clearTouch();
                                            }

                                            // Back from the driver menu wipes to target 4, which
                                            // leaves this screen.
                                            if (TouchHit.hitRegion(backBounds) == 1)
                                            {
                                                mode = 99;
                                                nextScreen = 4;
                                                wipeColumn = 0;
                                                clearTouch();
                                            }

                                            GameScreen.updateTouchHold();

                                            // Key codes mirror the touch targets: -6 acts as back,
                                            // -5 as OK, -4 as the top arrow and -3 as the bottom
                                            // arrow.
                                            switch (canvas.keyCode)
                                            {
                                                case -6:
                                                    mode = 99;
                                                    nextScreen = 4;
                                                    canvas.keyCode = 0;
                                                    wipeColumn = 0;
                                                    break;
                                                case -5:
                                                    mode = 99;
                                                    canvas.driver = selectedIndex;
                                                    nextScreen = 1;
                                                    wipeColumn = 0;
                                                    canvas.keyCode = 0;
                                                    canvas.driver = selectedIndex;
                                                    selectedIndex = 0;
                                                    break;
                                                case -4:
                                                    scrollSpeed = -10;
                                                    scrolling = true;
                                                    canvas.keyCode = 0;
                                                    ++selectedIndex;

                                                    if (selectedIndex > 5)
                                                        selectedIndex = 0;
                                                    break;
                                                case -3:
                                                    scrollSpeed = 10;
                                                    scrolling = true;
                                                    canvas.keyCode = 0;
                                                    --selectedIndex;

                                                    if (selectedIndex < 0)
                                                        selectedIndex = 5;
                                                    break;
                                            }
                                        }

                                        // Runs after input so any reveal strips are painted over
                                        // the finished frame.
                                        slideTransition();
                                        break;
                                    // Car-class menu: same layout and controls as the driver menu,
                                    // but with three entries and unlock checks on OK.
                                    case 1:
                                        graphics.drawImage(background, 0, scrollY, 20);
                                        graphics.drawImage(background, 0, scrollY + background.getHeight(), 20);
                                        modeTitle.paint(graphics);
                                        bobCursor();
                                        drawMenu(mode);
                                        backgroundBar.setPosition(0, 0);
                                        backgroundBar.paint(graphics);
                                        leftRightBar.paint(graphics);
                                        backButton.paint(graphics);

                                        if (busy)
                                        {
                                            canvas.getKeyStates();
                                        }
                                        else
                                        {
                                            if (TouchHit.hitRegion(upBounds) == 1)
                                            {
                                                scrollSpeed = -10;
                                                scrolling = true;
                                                canvas.keyCode = 0;
                                                ++selectedIndex;

                                                // Wraps within the three car classes.
                                                if (selectedIndex > 2)
                                                    selectedIndex = 0;

                                                clearTouch();
                                            }

                                            if (TouchHit.hitRegion(downBounds) == 1)
                                            {
                                                scrollSpeed = 10;
                                                scrolling = true;
                                                canvas.keyCode = 0;
                                                --selectedIndex;

                                                if (selectedIndex < 0)
                                                    selectedIndex = 2;

                                                clearTouch();
                                            }

                                            // OK is gated by progress: with 6 or more unlocked any
                                            // class can be picked, with 3 to 5 only classes 0 and
                                            // 1 (and the track is reset to 0), and below 3 only
                                            // class 0. A rejected pick only clears the touch.
                                            if (TouchHit.hitRegion(okBounds) == 1)
                                            {
                                                if (unlockedCount >= 6)
                                                {
                                                    mode = 99;
                                                    nextScreen = 2;
                                                    wipeColumn = 0;
                                                    canvas.keyCode = 0;
                                                    canvas.carClass = selectedIndex;
                                                }
                                                else if (unlockedCount >= 3)
                                                {
                                                    if (selectedIndex <= 1)
                                                    {
                                                        mode = 99;
                                                        nextScreen = 2;
                                                        wipeColumn = 0;
                                                        canvas.keyCode = 0;
                                                        canvas.carClass = selectedIndex;
                                                        canvas.track = 0;
                                                    }
                                                }
                                                else if (selectedIndex == 0)
                                                {
                                                    mode = 99;
                                                    nextScreen = 2;
                                                    wipeColumn = 0;
                                                    canvas.keyCode = 0;
                                                    canvas.carClass = selectedIndex;
                                                }

                                                clearTouch();
                                            }

                                            // Back from the car-class menu returns to the driver
                                            // carousel.
                                            if (TouchHit.hitRegion(backBounds) == 1)
                                            {
                                                mode = 99;
                                                nextScreen = 0;
                                                wipeColumn = 0;
                                                clearTouch();
                                            }

                                            GameScreen.updateTouchHold();

                                            switch (canvas.keyCode)
                                            {
                                                case -6:
                                                    mode = 99;
                                                    nextScreen = 0;
                                                    wipeColumn = 0;
                                                    canvas.keyCode = 0;
                                                    break;
                                                case -5:
                                                    // Applies the same unlock thresholds as the touch OK
                                                    // above.
                                                    if (unlockedCount >= 6)
                                                    {
                                                        mode = 99;
                                                        nextScreen = 2;
                                                        wipeColumn = 0;
                                                        canvas.keyCode = 0;
                                                        canvas.carClass = selectedIndex;
                                                    }
                                                    else if (unlockedCount >= 3)
                                                    {
                                                        if (selectedIndex <= 1)
                                                        {
                                                            mode = 99;
                                                            nextScreen = 2;
                                                            wipeColumn = 0;
                                                            canvas.keyCode = 0;
                                                            canvas.carClass = selectedIndex;
                                                            canvas.track = 0;
                                                        }
                                                    }
                                                    else if (selectedIndex == 0)
                                                    {
                                                        mode = 99;
                                                        nextScreen = 2;
                                                        wipeColumn = 0;
                                                        canvas.keyCode = 0;
                                                        canvas.carClass = selectedIndex;
                                                    }
                                                    break;
                                                case -4:
                                                    scrollSpeed = -10;
                                                    scrolling = true;
                                                    canvas.keyCode = 0;
                                                    ++selectedIndex;

                                                    if (selectedIndex > 2)
                                                        selectedIndex = 0;
                                                    break;
                                                case -3:
                                                    scrollSpeed = 10;
                                                    scrolling = true;
                                                    canvas.keyCode = 0;
                                                    --selectedIndex;

                                                    if (selectedIndex < 0)
                                                        selectedIndex = 2;
                                                    break;
                                            }
                                        }

                                        slideTransition();
                                        break;
                                    // Track menu: the same controls, but OK is allowed only for
                                    // tracks that loadFrames shows unlocked.
                                    case 2:
                                        graphics.drawImage(background, 0, scrollY, 20);
                                        graphics.drawImage(background, 0, scrollY + background.getHeight(), 20);
                                        modeTitle.paint(graphics);
                                        bobCursor();
                                        drawMenu(mode);
                                        backgroundBar.setPosition(0, 0);
                                        backgroundBar.paint(graphics);
                                        leftRightBar.paint(graphics);
                                        backButton.paint(graphics);

                                        if (busy)
                                        {
                                            canvas.getKeyStates();
                                        }
                                        else
                                        {
                                            if (TouchHit.hitRegion(upBounds) == 1)
                                            {
                                                scrollSpeed = -10;
                                                scrolling = true;
                                                canvas.keyCode = 0;
                                                ++selectedIndex;

                                                if (selectedIndex > 2)
                                                    selectedIndex = 0;

                                                clearTouch();
                                            }

                                            if (TouchHit.hitRegion(downBounds) == 1)
                                            {
                                                scrollSpeed = 10;
                                                scrolling = true;
                                                canvas.keyCode = 0;
                                                --selectedIndex;

                                                if (selectedIndex < 0)
                                                    selectedIndex = 2;

                                                clearTouch();
                                            }

                                            if (TouchHit.hitRegion(okBounds) == 1)
                                            {
                                                // The test carClass*3 + track - 1 < unlockedCount
                                                // matches loadFrames' lock test carClass*3 + track >
                                                // unlockedCount. For example, class 1, track 2 gives
                                                // 4, which needs unlockedCount of at least 5.
                                                if (canvas.carClass * 3 + selectedIndex - 1 < unlockedCount)
                                                {
                                                    mode = 99;
                                                    nextScreen = 3;
                                                    canvas.track = selectedIndex;
                                                    // releaseAll runs at once, stopping the music, and
                                                    // the loop ends in the mode-99 branch with target 3.
                                                    releaseAll();
                                                }

                                                clearTouch();
                                            }

                                            if (TouchHit.hitRegion(backBounds) == 1)
                                            {
                                                mode = 99;
                                                nextScreen = 1;
                                                wipeColumn = 0;
                                                clearTouch();
                                            }

                                            GameScreen.updateTouchHold();

                                            switch (canvas.keyCode)
                                            {
                                                // Back key returns to the car-class menu; the
                                                // mode-99 branch clears keyCode on its next pass.
                                                case -6:
                                                    mode = 99;
                                                    nextScreen = 1;
                                                    wipeColumn = 0;
                                                    break;
                                                case -5:
                                                    canvas.keyCode = 0;

                                                    if (canvas.carClass * 3 + selectedIndex - 1 < unlockedCount)
                                                    {
                                                        mode = 99;
                                                        nextScreen = 3;
                                                        canvas.track = selectedIndex;
                                                        releaseAll();
                                                    }
                                                    break;
                                                case -4:
                                                    scrollSpeed = -10;
                                                    scrolling = true;
                                                    canvas.keyCode = 0;
                                                    ++selectedIndex;

                                                    if (selectedIndex > 2)
                                                        selectedIndex = 0;
                                                    break;
                                                case -3:
                                                    scrollSpeed = 10;
                                                    scrolling = true;
                                                    canvas.keyCode = 0;
                                                    --selectedIndex;

                                                    if (selectedIndex < 0)
                                                        selectedIndex = 2;
                                                    break;
                                            }
                                        }

                                        slideTransition();
                                        break;
                                    // Paints only the centred continue note on black.
                                    case 13:
                                        graphics.setColor(0, 0, 0);
                                        graphics.fillRect(0, 0, width, height);
                                        continueNote.paint(graphics);
                                        break;
                                }

                                // Moves the background 20 px up each frame and wraps it to 0 once
                                // it has moved a full canvas height, for example 0, -20, ... -320,
                                // then 0 on a 320 px screen.
                                if (scrollY <= -canvas.getHeight())
                                    scrollY = 0;
                                else
                                    scrollY -= 20;

                                canvas.flushGraphics(0, 0, canvas.getWidth(), canvas.getHeight());
                                break;
                            // Releases the player while hidden; visibility 2 recreates it on the
                            // next press.
                            case 1:
                                if (GameScreen.music != null)
                                {
                                    GameScreen.music.stop();
                                    GameScreen.music = null;
                                    break;
                                }
                                break;
                            // Shows the continue note each pass, and the first press restarts
                            // music if needed and returns to normal drawing.
                            case 2:
                                graphics.setColor(0, 0, 0);
                                graphics.fillRect(0, 0, width, height);
                                continueNote.paint(graphics);
                                canvas.flushGraphics();

                                if (TouchHit.isPressed())
                                {
                                    if (GameScreen.music == null)
                                    {
                                        GameScreen.music = new SoundPlayer("/sound/selectMusic.mid", "audio/midi");
                                        GameScreen.music.setLoopCount(-1);
                                        GameScreen.music.setVolume(canvas.volume);
                                        GameScreen.music.play();
                                    }

                                    GameScreen.visibility = 0;
                                    GameScreen.updateTouchHold();
                                }
                        }
                    }
                }
                catch (Exception ex)
                {
                    // Any exception during a frame is printed and the loop goes on with the next
                    // pass.
                    ex.printStackTrace();
                }
            }

            try
            {
                // A zero sleep sets no frame delay, so the speed of every per-frame step (scroll,
                // wipe, bob, background) depends on how fast frames render.
                Thread.sleep(0L);
            }
            catch (InterruptedException ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reveal half of a wipe: each call paints 21 black strips of width wipeColumn at a pitch of
     * (width + 20) / 20 and narrows them by 1 px.
     */
    private void slideTransition()
    {
        busy = true;

        // Strips are drawn for wipeColumn 20 down to -1, which is 22 frames after a rebuild; at -2
        // it stops painting and only clears busy.
        if (wipeColumn >= -1)
        {
            int colWidth = (canvas.getWidth() + 20) / 20;
            int totalH = height;
            graphics.setColor(0, 0, 0);

            for (int col = 0; col <= 20; ++col)
            {
                graphics.fillRect(colWidth * col, offsetY, wipeColumn, totalH);
            }

            --wipeColumn;
            // Zeroes the pending key on every reveal frame, so key presses during the reveal are
            // dropped.
            canvas.keyCode = 0;
        }
        else
        {
            busy = false;
        }
    }

    /**
     * Moves the top arrow up and down between one eighth and one seventh of the canvas height,
     * with the bottom arrow mirroring it. For a 320 px canvas the band is y 40 to 45.
     */
    private void bobCursor()
    {
        // Moving up (cursorDir > 0, since move uses -cursorDir) past the top edge reverses the
        // arrow; the next test reverses it at the lower edge.
        if (topArrow.getY() < canvas.getHeight() / 8 && cursorDir > 0)
            cursorDir = (byte)(-cursorDir);

        if (topArrow.getY() > canvas.getHeight() / 7 && cursorDir < 0)
            cursorDir = (byte)(-cursorDir);

        topArrow.move(0, -cursorDir);
        bottomArrow.move(0, cursorDir);
    }

    /**
     * Fills the three slots with the previous, current and next entries around selectedIndex,
     * wrapping at the mode's count, and sets each slot's label frames to match.
     */
    private void loadFrames(int menuMode)
    {
        if (menuMode == 0)
        {
            // Slot idx shows entry selectedIndex - 1 + idx. With selectedIndex 0 in mode 0, slot 0
            // wraps to driver 5 (page frame 6) and slots 1 and 2 show drivers 0 and 1.
            int base = selectedIndex - 1;

            for (int idx = 0; idx < items.length; ++idx)
            {
                int pos = idx + base;

                if (pos < 0)
                {
                    items[idx] = factory.itemSprite(pos + 6);
                    pageNumbers[idx].setFrame(pos + 6 + 1);
                }
                else if (pos > 5)
                {
                    items[idx] = factory.itemSprite(pos - 6);
                    pageNumbers[idx].setFrame(pos - 6 + 1);
                }
                else
                {
                    items[idx] = factory.itemSprite(pos);
                    pageNumbers[idx].setFrame(pos + 1);
                }
            }

            // Centres the middle driver vertically; layoutSprites places the other slots relative
            // to itemY.
            itemY = (short)((canvas.getHeight() - items[1].getHeight()) / 2);
        }
        else if (menuMode == 1)
        {
            // Same wrap scheme over three cars; each ccNumbers frame is the car index, while page
            // frames are the index + 1.
            int base = selectedIndex - 1;

            for (int idx = 0; idx < items.length; ++idx)
            {
                int pos = idx + base;

                if (pos < 0)
                {
                    items[idx] = factory.carSprite(pos + 3);
                    pageNumbers[idx].setFrame(pos + 3 + 1);
                    ccNumbers[idx].setFrame(pos + 3);
                }
                else if (pos > 2)
                {
                    items[idx] = factory.carSprite(pos - 3);
                    pageNumbers[idx].setFrame(pos - 3 + 1);
                    ccNumbers[idx].setFrame(pos - 3);
                }
                else
                {
                    items[idx] = factory.carSprite(pos);
                    pageNumbers[idx].setFrame(pos + 1);
                    ccNumbers[idx].setFrame(pos);
                }
            }

            itemY = (short)((canvas.getHeight() - items[1].getHeight()) / 2);
        }
        else if (menuMode == 2)
        {
            // Track slots also choose a rank frame, a name frame, a lock overlay and a far-view
            // background.
            int base = selectedIndex - 1;

            for (int idx = 0; idx < items.length; ++idx)
            {
                int pos = idx + base;

                if (pos < 0)
                {
                    items[idx] = factory.mapSprite(pos + 3);
                    pageNumbers[idx].setFrame(pos + 3 + 1);
                    // The track's stored rank is used directly as the rank sprite's frame.
                    rankNumbers[idx].setFrame(trackRanks[pos + 3]);
                    // Name frame is carClass * 2 + track, so class 1, track 2 gives frame 4.
                    mapNames[idx].setFrame((canvas.carClass << 1) + pos + 3);

                    // Track t of class c is locked when 3c + t > unlockedCount; a locked slot
                    // shows the lock and a generic map background instead of its far view.
                    if (canvas.carClass * 3 + pos + 3 > unlockedCount)
                    {
                        lockSprites[idx].setVisible(true);
                        farviews[idx] = GameAssets.mapBgSprite();
                    }
                    else
                    {
                        farviews[idx] = factory.farviewSprite(pos + 3);
                        lockSprites[idx].setVisible(false);
                    }
                }
                else if (pos > 2)
                {
                    items[idx] = factory.mapSprite(pos - 3);
                    pageNumbers[idx].setFrame(pos - 3 + 1);
                    rankNumbers[idx].setFrame(trackRanks[pos - 3]);
                    mapNames[idx].setFrame((canvas.carClass << 1) + pos - 3);

                    if (canvas.carClass * 3 + pos - 3 > unlockedCount)
                    {
                        lockSprites[idx].setVisible(true);
                        farviews[idx] = GameAssets.mapBgSprite();
                    }
                    else
                    {
                        lockSprites[idx].setVisible(false);
                        farviews[idx] = factory.farviewSprite(pos - 3);
                    }
                }
                else
                {
                    items[idx] = factory.mapSprite(pos);
                    pageNumbers[idx].setFrame(pos + 1);
                    rankNumbers[idx].setFrame(trackRanks[pos]);
                    mapNames[idx].setFrame((canvas.carClass << 1) + pos);

                    if (canvas.carClass * 3 + pos > unlockedCount)
                    {
                        lockSprites[idx].setVisible(true);
                        farviews[idx] = GameAssets.mapBgSprite();
                    }
                    else
                    {
                        lockSprites[idx].setVisible(false);
                        farviews[idx] = factory.farviewSprite(pos);
                    }
                }
            }

            // Track maps rest at a quarter of the height, leaving room for the labels below them.
            itemY = (short)(canvas.getHeight() / 4);
        }
    }

    /**
     * Draws the carousel: while scrolling it moves and paints all three slots and ends the scroll
     * at the next slot; otherwise it paints only the centre entry and the arrows.
     */
    private void drawMenu(int menuMode)
    {
        if (scrolling)
        {
            for (int idx = 0; idx < 3; ++idx)
            {
                // All three slots move together, so the neighbour that was off screen slides into
                // the centre.
                items[idx].move(0, scrollSpeed);

                if (mode == 2)
                {
                    // Far views scroll with their map, and page labels are pinned to the bottom of
                    // their item during the move.
                    farviews[idx].move(0, scrollSpeed);
                    pageNumbers[idx].setPosition(pageNumbers[idx].getX(), items[idx].getY() + items[idx].getHeight() - pageNumbers[idx].getHeight());
                    farviews[idx].paint(graphics);
                }
                else if (mode == 1)
                {
                    pageNumbers[idx].setPosition(pageNumbers[idx].getX(), items[idx].getY() + (items[idx].getWidth() - canvas.getHeight() / 8));
                }
                else
                {
                    pageNumbers[idx].setPosition(pageNumbers[idx].getX(), items[idx].getY() + (items[idx].getHeight() - pageNumbers[idx].getHeight() * 3) / 2 + 10);
                    // Key image is drawn 12 px above each driver as it scrolls.
                    graphics.drawImage(keyImage, (canvas.getWidth() - keyImage.getWidth()) / 2, items[idx].getY() - 12, 20);
                }

                items[idx].paint(graphics);
                drawItem(idx);
            }

            // Moving down ends when the previous slot, items[0], reaches the rest line; moving up
            // ends when the next slot, items[2], does. Until then the speed grows by 3 px per
            // frame: 10, 13, 16 and so on.
            if (scrollSpeed > 0)
            {
                // On arrival, loadFrames refills the slots for the already-updated selectedIndex
                // and layoutSprites snaps them back to their rest layout.
                if (items[0].getY() >= itemY)
                {
                    loadFrames(menuMode);
                    items[0].setPosition(items[1].getX(), itemY);
                    layoutSprites();
                    scrolling = false;
                }
                else
                {
                    scrollSpeed += 3;
                }
            }
            else if (scrollSpeed <= 0)
            {
                if (items[2].getY() <= itemY)
                {
                    loadFrames(menuMode);
                    items[2].setPosition(items[1].getX(), itemY);
                    layoutSprites();
                    scrolling = false;
                }
                else
                {
                    scrollSpeed -= 3;
                }
            }

            // Keeps input blocked for every scrolling frame, including the one where the scroll
            // finishes.
            busy = true;
        }
        else
        {
            // Clearing busy here lets runLoop's menu branch take input this frame; slideTransition
            // may set it again while a reveal is still running.
            busy = false;

            if (mode == 0)
            {
                graphics.drawImage(keyImage, (canvas.getWidth() - keyImage.getWidth()) / 2, items[1].getY() - 12, 20);
            }
            else if (2 == mode)
            {
                // Far views are painted before the centre map so the map and its labels draw over
                // them.
                farviews[0].paint(graphics);
                farviews[2].paint(graphics);
                farviews[1].paint(graphics);
            }

            items[1].paint(graphics);
            topArrow.paint(graphics);
            bottomArrow.paint(graphics);
            drawItem(1);
        }
    }

    /**
     * Paints the labels of one slot, using the page sprite's current frame, minus 1, as the entry
     * index into levels and lengths.
     */
    private void drawItem(int idx)
    {
        pageNumbers[idx].paint(graphics);
        // The page sprite is reused to draw three rows (its own frame, then frame 10, then 6 in
        // mode 0 or 3 otherwise, the same as the entry count), and its frame and position are
        // restored afterwards.
        byte savedFrame = (byte)pageNumbers[idx].getFrame();
        pageNumbers[idx].setFrame(10);
        pageNumbers[idx].move(0, pageNumbers[idx].getHeight());
        pageNumbers[idx].paint(graphics);

        if (mode == 0)
            pageNumbers[idx].setFrame(6);
        else
            pageNumbers[idx].setFrame(3);

        pageNumbers[idx].move(0, pageNumbers[idx].getHeight());
        pageNumbers[idx].paint(graphics);
        // Unary minus binds before the shift, so this moves back up by two heights, exactly
        // undoing the two downward moves.
        pageNumbers[idx].move(0, -pageNumbers[idx].getHeight() << 1);
        pageNumbers[idx].setFrame(savedFrame);

        // The cc label is repositioned from the page sprite on each draw, so it follows the car
        // while scrolling.
        if (mode == 1)
        {
            ccNumbers[idx].setPosition(pageNumbers[idx].getX() + pageNumbers[idx].getWidth(), pageNumbers[idx].getY() - pageNumbers[idx].getHeight() + 50);
            ccNumbers[idx].paint(graphics);
        }
        else if (mode == 2)
        {
            // Map details are re-anchored to the current item position on each draw so they scroll
            // with it.
            mapItems[idx].setPosition(mapItems[idx].getX(), items[idx].getY() + items[idx].getHeight());
            mapItems[idx].paint(graphics);
            rankNumbers[idx].setPosition(mapItems[idx].getX(), mapItems[idx].getY() + (rankNumbers[idx].getHeight() << 1) - 3);
            rankNumbers[idx].paint(graphics);

            // Stacks one difficulty mark per level for this track, each one mark-height below the
            // last, starting at the rank's y.
            for (int t = 0; t < levels[pageNumbers[idx].getFrame() - 1]; ++t)
            {
                hardMarks[idx].setPosition(hardMarks[idx].getX(), rankNumbers[idx].getY() + t * hardMarks[idx].getHeight());
                hardMarks[idx].paint(graphics);
            }

            // Three-digit value drawn as hundreds, tens and units
            lengthDigits[idx].setFrame(lengths[pageNumbers[idx].getFrame() - 1] / 100);
            lengthDigits[idx].setPosition(lengthDigits[idx].getX(), rankNumbers[idx].getY() - 14);
            lengthDigits[idx].paint(graphics);
            lengthDigits[idx].setFrame(lengths[pageNumbers[idx].getFrame() - 1] % 100 / 10);
            // Tens digit goes half a rank height lower. The units digit uses 2 * (h / 2), which
            // drops a pixel for odd heights: h = 15 gives offsets 7 and 14. For a length of 456
            // the digits are 4, 5 and 6.
            lengthDigits[idx].setPosition(lengthDigits[idx].getX(), rankNumbers[idx].getY() + rankNumbers[idx].getHeight() / 2 - 14);
            lengthDigits[idx].paint(graphics);
            lengthDigits[idx].setFrame(lengths[pageNumbers[idx].getFrame() - 1] % 10);
            lengthDigits[idx].setPosition(lengthDigits[idx].getX(), rankNumbers[idx].getY() + 2 * (rankNumbers[idx].getHeight() / 2) - 14);
            lengthDigits[idx].paint(graphics);
            // The lock overlay is centred over the map item; loadFrames' setVisible decides
            // whether it actually shows.
            lockSprites[idx].setPosition((canvas.getWidth() - lockSprites[idx].getWidth()) / 2, mapItems[idx].getY() - lockSprites[idx].getHeight() / 2);
            lockSprites[idx].paint(graphics);
            mapNames[idx].setPosition(lengthDigits[idx].getX() + lengthDigits[idx].getWidth() + 5, mapItems[idx].getY());
            mapNames[idx].paint(graphics);
        }
    }

    /**
     * Zeroes the shared touch coordinates on GameScreen; it is called after each handled tap and
     * on mode changes so a stored position is not acted on again.
     */
    private void clearTouch()
    {
        GameScreen.touchX = 0;
        GameScreen.touchY = 0;
    }
}
