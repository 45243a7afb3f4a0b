package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import unnamed.SoundPlayer;

public final class MenuScreen
{
    private GameScreen canvas;
    private Graphics graphics;
    private boolean exitRequested = false;
    private int phase = 0;
    private byte mode = 0;
    private short offsetX;
    private short offsetY;
    private short bottomY;
    private short width;
    private short height;
    private byte nextScreen = 0;
    private byte cursorDir = 1;
    private Sprite titleBar;
    private Sprite header;
    private Sprite backButton;
    private Sprite topArrow;
    private Sprite bottomArrow;
    private Sprite[] labels;
    private Sprite[] items;
    private Sprite[] sideIcons;
    private Sprite[] carSprites;
    private Sprite[] bodySprites;
    private Sprite[] tickSprites;
    private Sprite[] digitSprites;
    private Sprite[] lockSprites;
    private Sprite[] badges;
    private Image shadowImage;
    private short scrollY = 0;
    private byte[] levelStars;
    private byte[] tickCounts;
    private short[] scores = { 123, 456, 789 };
    private short selectedIndex;
    private boolean busy;
    private short wipeColumn;
    private boolean scrolling;
    private Sprite coinIcon;
    private short itemY;
    private GameAssets factory;
    private Image background;
    private Sprite[] rankSprites;
    private Sprite loadingNote;
    private int idleTicks;
    private TouchHit collision;
    private Sprite carSprite;
    private short[] rankData;
    private byte unlockedCount;
    private int[] upBounds = new int[4];
    private int[] downBounds = new int[4];
    private int[] okBounds = new int[4];
    private int[] backBounds = new int[4];
    private boolean ready;
    private byte scrollSpeed;

    public MenuScreen(GameScreen canvasRef)
    {
        canvas = canvasRef;
        graphics = canvasRef.graphics;
        collision = new TouchHit(canvasRef, graphics);
        width = (short)canvasRef.getWidth();
        height = (short)canvasRef.getHeight();
        offsetX = (short)((canvasRef.getWidth() - width) / 2);
        offsetY = (short)((canvasRef.getHeight() - height) / 2);
        bottomY = (short)(offsetY + height);
        wipeColumn = 20;

        try
        {
            loadingNote = SpriteLoader.createSprite("/loading/note_continue.png", 1, 1);
            carSprite = new Sprite(Image.createImage("/selectItem/car1.png"));
        }
        catch (Exception ex) {}

        System.gc();
        resetGlobals();
        mode = canvasRef.entryState;

        GameScreen.music = new SoundPlayer("/sound/selectMusic.mid", "audio/midi");
        GameScreen.music.setVolume(canvasRef.volume);
        GameScreen.music.setLoopCount(-1);
        GameScreen.music.play();

        levelStars = new byte[3];
        setupMenu();
        loadingNote.setPosition(offsetX + width / 2 - loadingNote.getWidth() / 2, offsetY + height / 2 - loadingNote.getHeight() / 2);
    }

    private void setupMenu()
    {
        int idx;

        if (mode != 0)
        {
            GameScreen.ranking = new ShortArrayStore(9, "rank");
            rankData = GameScreen.ranking.load();

            if (canvas.carClass == 0)
            {
                levelStars[0] = (byte)rankData[0];
                levelStars[1] = (byte)rankData[1];
                levelStars[2] = (byte)rankData[2];
            }
            else if (canvas.carClass == 1)
            {
                levelStars[0] = (byte)rankData[3];
                levelStars[1] = (byte)rankData[4];
                levelStars[2] = (byte)rankData[5];
            }
            else
            {
                levelStars[0] = (byte)rankData[6];
                levelStars[1] = (byte)rankData[7];
                levelStars[2] = (byte)rankData[8];
            }

            // The first entry that is unplayed (0) or unranked (> 3) marks how far the player got
            for (idx = 0; idx < 9; ++idx)
            {
                if (rankData[idx] == 0)
                {
                    unlockedCount = (byte)idx;
                    break;
                }

                if (rankData[idx] > 3)
                {
                    unlockedCount = (byte)idx;
                    break;
                }

                if (idx == 8)
                    unlockedCount = 8;
            }

            if (unlockedCount <= 2)
                unlockedCount = 2;
        }

        ready = false;
        phase = 0;

        if (factory == null)
            factory = new GameAssets();

        factory.clearItemImages();

        if (unlockedCount >= 6)
            factory.setUnlockedCount((byte)2);
        else if (unlockedCount >= 3)
            factory.setUnlockedCount((byte)1);
        else
            factory.setUnlockedCount((byte)0);

        factory.loadItems(mode, canvas.carClass);

        switch (mode)
        {
            case 0:
                selectedIndex = (short)canvas.driver;
                break;
            case 1:
                selectedIndex = (short)canvas.carClass;
                break;
            case 2:
                resetGlobals();
                selectedIndex = (short)canvas.track;
                badges = new Sprite[3];
                break;
        }

        if (items != null)
            items = null;

        items = new Sprite[3];

        if (labels == null)
        {
            labels = new Sprite[] { factory.pageNumberSprite(), factory.pageNumberSprite(), factory.pageNumberSprite() };
        }

        if (mode == 1)
        {
            sideIcons = new Sprite[] { factory.ccNumberSprite(), factory.ccNumberSprite(), factory.ccNumberSprite() };
        }
        else if (mode == 2)
        {
            carSprites = new Sprite[] { factory.mapItemSprite(), factory.mapItemSprite(), factory.mapItemSprite() };
            lockSprites = new Sprite[] { GameAssets.lockSprite(), GameAssets.lockSprite(), GameAssets.lockSprite() };
            bodySprites = new Sprite[] { factory.rankNumberSprite(), factory.rankNumberSprite(), factory.rankNumberSprite() };
            tickSprites = new Sprite[] { factory.hardSprite(), factory.hardSprite(), factory.hardSprite() };
            digitSprites = new Sprite[] { factory.lengthNumberSprite(), factory.lengthNumberSprite(), factory.lengthNumberSprite() };
            rankSprites = new Sprite[] { GameAssets.mapNameSprite(), GameAssets.mapNameSprite(), GameAssets.mapNameSprite() };
            tickCounts = factory.getLevels();
            scores = factory.getLengths();
        }
        else if (mode == 0)
        {
            shadowImage = GameAssets.keyImage();
        }

        loadFrames(mode);
        layoutSprites();

        if (background == null)
            background = GameAssets.selectBgImage();

        if (coinIcon == null)
        {
            coinIcon = GameAssets.selectModeTitleSprite();
            coinIcon.setPosition(canvas.getWidth() - coinIcon.getWidth() - 20, 0);
        }

        coinIcon.setFrame(mode);

        if (titleBar == null)
        {
            titleBar = SpriteLoader.createSprite("/GameTitle/backgorundbar.png", 1, 1);
            titleBar.move(-25, 0);
        }

        if (header == null)
        {
            header = GameAssets.leftRightBarSprite();
        }

        header = GameAssets.leftRightBarSprite();

        if (backButton == null)
            backButton = SpriteLoader.createSprite("/menu/back.png", 1, 1);

        backButton.setPosition(offsetX, bottomY - backButton.getHeight());
        backBounds = TouchHit.spriteBoundsWide(backButton);

        if (topArrow == null)
            topArrow = factory.chosePointSprite();

        if (bottomArrow == null)
            bottomArrow = factory.chosePointFlippedSprite();

        topArrow.setPosition((canvas.getWidth() - topArrow.getWidth()) / 2, canvas.getHeight() / 8);
        bottomArrow.setPosition(topArrow.getX(), 7 * canvas.getHeight() / 8 - bottomArrow.getHeight());
        upBounds = TouchHit.spriteBounds(topArrow);
        downBounds = TouchHit.spriteBounds(bottomArrow);
        ready = true;
        System.gc();
    }

    private void releaseSprites()
    {
        if (digitSprites != null)
            digitSprites = null;

        if (tickSprites != null)
            tickSprites = null;

        if (bodySprites != null)
            bodySprites = null;

        if (carSprites != null)
            carSprites = null;

        if (sideIcons != null)
            sideIcons = null;

        if (items != null)
            items = null;

        if (shadowImage != null)
            shadowImage = null;

        if (badges != null)
            badges = null;

        System.gc();
    }

    private void releaseAll()
    {
        factory = null;
        background = null;
        coinIcon = null;
        topArrow = null;
        bottomArrow = null;
        items = null;
        titleBar = null;
        header = null;
        backButton = null;
        labels = null;
        items = null;
        sideIcons = null;
        carSprites = null;
        bodySprites = null;
        tickSprites = null;
        digitSprites = null;
        badges = null;
        GameScreen.music.stop();
        System.gc();
    }

    private void layoutSprites()
    {
        int idx;

        if (mode == 2)
        {
            items[1].setPosition((canvas.getWidth() - items[0].getWidth()) / 2, itemY);
            badges[1].setPosition((canvas.getWidth() - badges[1].getWidth()) / 2, offsetY);
            items[2].setPosition((canvas.getWidth() - items[0].getWidth()) / 2, itemY + canvas.getHeight() + 10);
            badges[2].setPosition((canvas.getWidth() - badges[1].getWidth()) / 2, offsetY + canvas.getHeight() + 10);
            items[0].setPosition((canvas.getWidth() - items[0].getWidth()) / 2, itemY - canvas.getHeight() - 10);
            badges[0].setPosition((canvas.getWidth() - badges[1].getWidth()) / 2, offsetY - canvas.getHeight() - 10);
            carSprite.setPosition((canvas.getWidth() - carSprite.getWidth()) / 2, itemY);
            okBounds = TouchHit.spriteBounds(carSprite);

            for (idx = 0; idx < 3; ++idx)
            {
                carSprites[idx].setPosition((canvas.getWidth() - carSprites[idx].getWidth()) / 2, items[idx].getY() + items[1].getHeight());
                bodySprites[idx].setPosition(carSprites[idx].getX(), carSprites[idx].getY() + (bodySprites[idx].getHeight() << 1) - 3);
                labels[idx].setPosition(carSprites[idx].getX() - labels[idx].getWidth() - 10, carSprites[idx].getY() - labels[idx].getHeight() + 20);
                tickSprites[idx].setPosition(bodySprites[idx].getX() + bodySprites[idx].getWidth() + 6, bodySprites[idx].getY());
                digitSprites[idx].setPosition(tickSprites[idx].getX() + tickSprites[idx].getWidth() + 2 + 5, bodySprites[idx].getY() - 4);
                lockSprites[idx].setPosition((canvas.getWidth() - lockSprites[idx].getWidth()) / 2, carSprites[idx].getY() - lockSprites[idx].getHeight() / 2);
                rankSprites[idx].setPosition(digitSprites[idx].getX() + digitSprites[idx].getWidth() + 5, carSprites[idx].getY());
            }

            return;
        }

        if (mode == 1)
        {
            items[1].setPosition((canvas.getWidth() - items[0].getWidth()) / 2, itemY);
            items[0].setPosition((canvas.getWidth() - items[0].getWidth()) / 2, offsetY - items[0].getHeight());
            items[2].setPosition((canvas.getWidth() - items[0].getWidth()) / 2, bottomY);
            okBounds = TouchHit.spriteBounds(items[1]);

            for (idx = 0; idx < 3; ++idx)
            {
                labels[idx].setPosition(items[idx].getX() + labels[idx].getWidth(), items[idx].getY() + (items[idx].getWidth() - canvas.getHeight() / 8));
                sideIcons[idx].setPosition(labels[idx].getX() + labels[idx].getWidth(), labels[idx].getY() - labels[idx].getHeight() + 50);
            }

            return;
        }

        items[1].setPosition((canvas.getWidth() - items[0].getWidth()) / 2 - 25 - 25, itemY);
        items[0].setPosition((canvas.getWidth() - items[0].getWidth()) / 2 - 25 - 25, offsetY - items[0].getHeight());
        items[2].setPosition((canvas.getWidth() - items[0].getWidth()) / 2 - 25 - 25, bottomY);
        okBounds = TouchHit.spriteBounds(items[1]);

        for (idx = 0; idx < 3; ++idx)
        {
            labels[idx].setPosition(items[idx].getX() - labels[idx].getWidth(), items[idx].getY() + (items[idx].getHeight() - labels[idx].getHeight() * 3) / 2 + 10);
        }
    }

    public final void runLoop()
    {
        while (!exitRequested)
        {
            // Mode 99 plays the wipe transition, then switches to the screen in nextScreen
            if (mode == 99)
            {
                short targetMode;
                resetGlobals();
                targetMode = (short)nextScreen;
                busy = true;
                graphics.setColor(0, 0, 0);
                int colWidth = canvas.getWidth() / 20;
                int fullH = canvas.getHeight();
                canvas.keyCode = 0;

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

                    busy = false;
                }

                canvas.flushGraphics(0, 0, canvas.getWidth(), canvas.getHeight());
            }
            else
            {
                try
                {
                    if (ready)
                    {
                        switch (GameScreen.visibility)
                        {
                            case 0:
                                if (idleTicks++ > 10)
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

                                    idleTicks = 0;
                                }

                                graphics.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

                                switch (mode)
                                {
                                    case 0:
                                        graphics.drawImage(background, 0, scrollY, 20);
                                        graphics.drawImage(background, 0, scrollY + background.getHeight(), 20);
                                        coinIcon.paint(graphics);
                                        bobCursor();
                                        drawMenu(mode);
                                        titleBar.setPosition(0, 0);
                                        titleBar.paint(graphics);
                                        header.paint(graphics);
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

                                                if (selectedIndex > 5)
                                                    selectedIndex = 0;

                                                resetGlobals();
                                            }

                                            if (TouchHit.hitRegion(downBounds) == 1)
                                            {
                                                scrollSpeed = 10;
                                                scrolling = true;
                                                canvas.keyCode = 0;
                                                --selectedIndex;

                                                if (selectedIndex < 0)
                                                    selectedIndex = 5;

                                                resetGlobals();
                                            }

                                            if (TouchHit.hitRegion(okBounds) == 1)
                                            {
                                                mode = 99;
                                                canvas.driver = selectedIndex;
                                                nextScreen = 1;
                                                wipeColumn = 0;
                                                canvas.keyCode = 0;
                                                canvas.driver = selectedIndex;
                                                selectedIndex = 0;
                                                resetGlobals();
                                            }

                                            if (TouchHit.hitRegion(backBounds) == 1)
                                            {
                                                mode = 99;
                                                nextScreen = 4;
                                                wipeColumn = 0;
                                                resetGlobals();
                                            }

                                            GameScreen.updateTouchHold();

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

                                        slideTransition();
                                        break;
                                    case 1:
                                        graphics.drawImage(background, 0, scrollY, 20);
                                        graphics.drawImage(background, 0, scrollY + background.getHeight(), 20);
                                        coinIcon.paint(graphics);
                                        bobCursor();
                                        drawMenu(mode);
                                        titleBar.setPosition(0, 0);
                                        titleBar.paint(graphics);
                                        header.paint(graphics);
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

                                                resetGlobals();
                                            }

                                            if (TouchHit.hitRegion(downBounds) == 1)
                                            {
                                                scrollSpeed = 10;
                                                scrolling = true;
                                                canvas.keyCode = 0;
                                                --selectedIndex;

                                                if (selectedIndex < 0)
                                                    selectedIndex = 2;

                                                resetGlobals();
                                            }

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

                                                resetGlobals();
                                            }

                                            if (TouchHit.hitRegion(backBounds) == 1)
                                            {
                                                mode = 99;
                                                nextScreen = 0;
                                                wipeColumn = 0;
                                                resetGlobals();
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
                                    case 2:
                                        graphics.drawImage(background, 0, scrollY, 20);
                                        graphics.drawImage(background, 0, scrollY + background.getHeight(), 20);
                                        coinIcon.paint(graphics);
                                        bobCursor();
                                        drawMenu(mode);
                                        titleBar.setPosition(0, 0);
                                        titleBar.paint(graphics);
                                        header.paint(graphics);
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

                                                resetGlobals();
                                            }

                                            if (TouchHit.hitRegion(downBounds) == 1)
                                            {
                                                scrollSpeed = 10;
                                                scrolling = true;
                                                canvas.keyCode = 0;
                                                --selectedIndex;

                                                if (selectedIndex < 0)
                                                    selectedIndex = 2;

                                                resetGlobals();
                                            }

                                            if (TouchHit.hitRegion(okBounds) == 1)
                                            {
                                                if (canvas.carClass * 3 + selectedIndex - 1 < unlockedCount)
                                                {
                                                    mode = 99;
                                                    nextScreen = 3;
                                                    canvas.track = selectedIndex;
                                                    releaseAll();
                                                }

                                                resetGlobals();
                                            }

                                            if (TouchHit.hitRegion(backBounds) == 1)
                                            {
                                                mode = 99;
                                                nextScreen = 1;
                                                wipeColumn = 0;
                                                resetGlobals();
                                            }

                                            GameScreen.updateTouchHold();

                                            switch (canvas.keyCode)
                                            {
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
                                    case 13:
                                        graphics.setColor(0, 0, 0);
                                        graphics.fillRect(0, 0, width, height);
                                        loadingNote.paint(graphics);
                                        break;
                                }

                                if (scrollY <= -canvas.getHeight())
                                    scrollY = 0;
                                else
                                    scrollY -= 20;

                                canvas.flushGraphics(0, 0, canvas.getWidth(), canvas.getHeight());
                                break;
                            case 1:
                                if (GameScreen.music != null)
                                {
                                    GameScreen.music.stop();
                                    GameScreen.music = null;
                                    break;
                                }
                                break;
                            case 2:
                                graphics.setColor(0, 0, 0);
                                graphics.fillRect(0, 0, width, height);
                                loadingNote.paint(graphics);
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
                    ex.printStackTrace();
                }
            }

            try
            {
                Thread.sleep(0L);
            }
            catch (InterruptedException ex)
            {
                ex.printStackTrace();
            }
        }
    }

    private void slideTransition()
    {
        busy = true;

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
            canvas.keyCode = 0;
        }
        else
        {
            busy = false;
        }
    }

    private void bobCursor()
    {
        if (topArrow.getY() < canvas.getHeight() / 8 && cursorDir > 0)
            cursorDir = (byte)(-cursorDir);

        if (topArrow.getY() > canvas.getHeight() / 7 && cursorDir < 0)
            cursorDir = (byte)(-cursorDir);

        topArrow.move(0, -cursorDir);
        bottomArrow.move(0, cursorDir);
    }

    private void loadFrames(int menuMode)
    {
        if (menuMode == 0)
        {
            int base = selectedIndex - 1;

            for (int idx = 0; idx < items.length; ++idx)
            {
                int pos = idx + base;

                if (pos < 0)
                {
                    items[idx] = factory.itemSprite(pos + 6);
                    labels[idx].setFrame(pos + 6 + 1);
                }
                else if (pos > 5)
                {
                    items[idx] = factory.itemSprite(pos - 6);
                    labels[idx].setFrame(pos - 6 + 1);
                }
                else
                {
                    items[idx] = factory.itemSprite(pos);
                    labels[idx].setFrame(pos + 1);
                }
            }

            itemY = (short)((canvas.getHeight() - items[1].getHeight()) / 2);
        }
        else if (menuMode == 1)
        {
            int base = selectedIndex - 1;

            for (int idx = 0; idx < items.length; ++idx)
            {
                int pos = idx + base;

                if (pos < 0)
                {
                    items[idx] = factory.carSprite(pos + 3);
                    labels[idx].setFrame(pos + 3 + 1);
                    sideIcons[idx].setFrame(pos + 3);
                }
                else if (pos > 2)
                {
                    items[idx] = factory.carSprite(pos - 3);
                    labels[idx].setFrame(pos - 3 + 1);
                    sideIcons[idx].setFrame(pos - 3);
                }
                else
                {
                    items[idx] = factory.carSprite(pos);
                    labels[idx].setFrame(pos + 1);
                    sideIcons[idx].setFrame(pos);
                }
            }

            itemY = (short)((canvas.getHeight() - items[1].getHeight()) / 2);
        }
        else if (menuMode == 2)
        {
            int base = selectedIndex - 1;

            for (int idx = 0; idx < items.length; ++idx)
            {
                int pos = idx + base;

                if (pos < 0)
                {
                    items[idx] = factory.mapSprite(pos + 3);
                    labels[idx].setFrame(pos + 3 + 1);
                    bodySprites[idx].setFrame(levelStars[pos + 3]);
                    rankSprites[idx].setFrame((canvas.carClass << 1) + pos + 3);

                    if (canvas.carClass * 3 + pos + 3 > unlockedCount)
                    {
                        lockSprites[idx].setVisible(true);
                        badges[idx] = GameAssets.mapBgSprite();
                    }
                    else
                    {
                        badges[idx] = factory.farviewSprite(pos + 3);
                        lockSprites[idx].setVisible(false);
                    }
                }
                else if (pos > 2)
                {
                    items[idx] = factory.mapSprite(pos - 3);
                    labels[idx].setFrame(pos - 3 + 1);
                    bodySprites[idx].setFrame(levelStars[pos - 3]);
                    rankSprites[idx].setFrame((canvas.carClass << 1) + pos - 3);

                    if (canvas.carClass * 3 + pos - 3 > unlockedCount)
                    {
                        lockSprites[idx].setVisible(true);
                        badges[idx] = GameAssets.mapBgSprite();
                    }
                    else
                    {
                        lockSprites[idx].setVisible(false);
                        badges[idx] = factory.farviewSprite(pos - 3);
                    }
                }
                else
                {
                    items[idx] = factory.mapSprite(pos);
                    labels[idx].setFrame(pos + 1);
                    bodySprites[idx].setFrame(levelStars[pos]);
                    rankSprites[idx].setFrame((canvas.carClass << 1) + pos);

                    if (canvas.carClass * 3 + pos > unlockedCount)
                    {
                        lockSprites[idx].setVisible(true);
                        badges[idx] = GameAssets.mapBgSprite();
                    }
                    else
                    {
                        lockSprites[idx].setVisible(false);
                        badges[idx] = factory.farviewSprite(pos);
                    }
                }
            }

            itemY = (short)(canvas.getHeight() / 4);
        }
    }

    private void drawMenu(int menuMode)
    {
        if (scrolling)
        {
            for (int idx = 0; idx < 3; ++idx)
            {
                items[idx].move(0, scrollSpeed);

                if (mode == 2)
                {
                    badges[idx].move(0, scrollSpeed);
                    labels[idx].setPosition(labels[idx].getX(), items[idx].getY() + items[idx].getHeight() - labels[idx].getHeight());
                    badges[idx].paint(graphics);
                }
                else if (mode == 1)
                {
                    labels[idx].setPosition(labels[idx].getX(), items[idx].getY() + (items[idx].getWidth() - canvas.getHeight() / 8));
                }
                else
                {
                    labels[idx].setPosition(labels[idx].getX(), items[idx].getY() + (items[idx].getHeight() - labels[idx].getHeight() * 3) / 2 + 10);
                    graphics.drawImage(shadowImage, (canvas.getWidth() - shadowImage.getWidth()) / 2, items[idx].getY() - 12, 20);
                }

                items[idx].paint(graphics);
                drawItem(idx);
            }

            if (scrollSpeed > 0)
            {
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

            busy = true;
        }
        else
        {
            busy = false;

            if (mode == 0)
            {
                graphics.drawImage(shadowImage, (canvas.getWidth() - shadowImage.getWidth()) / 2, items[1].getY() - 12, 20);
            }
            else if (2 == mode)
            {
                badges[0].paint(graphics);
                badges[2].paint(graphics);
                badges[1].paint(graphics);
            }

            items[1].paint(graphics);
            topArrow.paint(graphics);
            bottomArrow.paint(graphics);
            drawItem(1);
        }
    }

    private void drawItem(int idx)
    {
        labels[idx].paint(graphics);
        byte savedFrame = (byte)labels[idx].getFrame();
        labels[idx].setFrame(10);
        labels[idx].move(0, labels[idx].getHeight());
        labels[idx].paint(graphics);

        if (mode == 0)
            labels[idx].setFrame(6);
        else
            labels[idx].setFrame(3);

        labels[idx].move(0, labels[idx].getHeight());
        labels[idx].paint(graphics);
        labels[idx].move(0, -labels[idx].getHeight() << 1);
        labels[idx].setFrame(savedFrame);

        if (mode == 1)
        {
            sideIcons[idx].setPosition(labels[idx].getX() + labels[idx].getWidth(), labels[idx].getY() - labels[idx].getHeight() + 50);
            sideIcons[idx].paint(graphics);
        }
        else if (mode == 2)
        {
            carSprites[idx].setPosition(carSprites[idx].getX(), items[idx].getY() + items[idx].getHeight());
            carSprites[idx].paint(graphics);
            bodySprites[idx].setPosition(carSprites[idx].getX(), carSprites[idx].getY() + (bodySprites[idx].getHeight() << 1) - 3);
            bodySprites[idx].paint(graphics);

            for (int t = 0; t < tickCounts[labels[idx].getFrame() - 1]; ++t)
            {
                tickSprites[idx].setPosition(tickSprites[idx].getX(), bodySprites[idx].getY() + t * tickSprites[idx].getHeight());
                tickSprites[idx].paint(graphics);
            }

            // Three-digit value drawn as hundreds, tens and units
            digitSprites[idx].setFrame(scores[labels[idx].getFrame() - 1] / 100);
            digitSprites[idx].setPosition(digitSprites[idx].getX(), bodySprites[idx].getY() - 14);
            digitSprites[idx].paint(graphics);
            digitSprites[idx].setFrame(scores[labels[idx].getFrame() - 1] % 100 / 10);
            digitSprites[idx].setPosition(digitSprites[idx].getX(), bodySprites[idx].getY() + bodySprites[idx].getHeight() / 2 - 14);
            digitSprites[idx].paint(graphics);
            digitSprites[idx].setFrame(scores[labels[idx].getFrame() - 1] % 10);
            digitSprites[idx].setPosition(digitSprites[idx].getX(), bodySprites[idx].getY() + 2 * (bodySprites[idx].getHeight() / 2) - 14);
            digitSprites[idx].paint(graphics);
            lockSprites[idx].setPosition((canvas.getWidth() - lockSprites[idx].getWidth()) / 2, carSprites[idx].getY() - lockSprites[idx].getHeight() / 2);
            lockSprites[idx].paint(graphics);
            rankSprites[idx].setPosition(digitSprites[idx].getX() + digitSprites[idx].getWidth() + 5, carSprites[idx].getY());
            rankSprites[idx].paint(graphics);
        }
    }

    private void resetGlobals()
    {
        GameScreen.touchX = 0;
        GameScreen.touchY = 0;
    }
}
