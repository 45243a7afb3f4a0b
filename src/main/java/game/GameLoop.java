package game;

import javax.microedition.lcdui.Graphics;

public final class GameLoop implements Runnable
{
    private boolean running;
    private GameScreen screen;
    private Graphics graphics;

    public GameLoop(GameScreen paramGameCanvas, Graphics paramGraphics)
    {
        this.screen = paramGameCanvas;
        this.graphics = paramGraphics;
        paramGameCanvas.screenState = 0;
    }

    public final void start()
    {
        this.running = false;
        Thread localThread = new Thread(this);
        localThread.start();
    }

    public final void run() {
        while (true) {
            try {
                switch (this.screen.screenState)
                {
                case 0:
                    GameScreen.inputEnabled = false;
                    LogoScene localBeginGameMenu = new LogoScene(this.screen, this.graphics);
                    localBeginGameMenu.runLoop();
                    break;
                case 1:
                    GameScreen.inputEnabled = false;
                    TitleMenu localModelSelectScreen = new TitleMenu(this.screen);
                    localModelSelectScreen.runLoop();
                    break;
                case 2:
                    GameScreen.inputEnabled = false;
                    MenuScreen localCharacterSelectMenu = new MenuScreen(this.screen);
                    localCharacterSelectMenu.runLoop();
                    break;
                case 3:
                    GameScreen.inputEnabled = true;
                    RaceScene localScene = new RaceScene(this.screen);
                    localScene.runLoop();
                    break;
                case 4:
                    GameScreen.inputEnabled = false;
                    ResultScene localResultScene = new ResultScene(this.screen);
                    localResultScene.runLoop();
                }
            } catch (Exception localException) {
                localException.printStackTrace();
            }

            System.gc();
            try
            {
                Thread.sleep(0L);
            } catch (InterruptedException localInterruptedException) {
                System.out.println("main: " + localInterruptedException);
            }
        }
    }
}
