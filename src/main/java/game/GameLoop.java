/*
 * Drives the game on its own thread: each pass reads GameScreen.screenState, builds the matching
 * scene and blocks in its runLoop until that returns, then calls System.gc and sleeps 0 ms. The
 * constructor forces state 0, so the first scene is always LogoScene, and values outside 0–4 match
 * no case.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class GameLoop implements Runnable
{
    private boolean running;
    private GameScreen screen;
    private Graphics graphics;

    public GameLoop(GameScreen screen, Graphics graphics)
    {
        this.screen = screen;
        this.graphics = graphics;
        screen.screenState = 0;
    }

    public final void start()
    {
        this.running = false;
        new Thread(this).start();
    }

    public final void run() {
        while (true) {
            try {
                // Only state 3 enables input; in the other states GameScreen records a tap at
                // pointer release instead of at press.
                switch (this.screen.screenState)
                {
                case 0:
                    GameScreen.inputEnabled = false;
                    new LogoScene(this.screen, this.graphics).runLoop();
                    break;
                case 1:
                    GameScreen.inputEnabled = false;
                    new TitleMenu(this.screen).runLoop();
                    break;
                case 2:
                    GameScreen.inputEnabled = false;
                    new MenuScreen(this.screen).runLoop();
                    break;
                case 3:
                    GameScreen.inputEnabled = true;
                    new RaceScene(this.screen).runLoop();
                    break;
                case 4:
                    GameScreen.inputEnabled = false;
                    new ResultScene(this.screen).runLoop();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            System.gc();
            try
            {
                Thread.sleep(0L);
            } catch (InterruptedException ex) {
                System.out.println("main: " + ex);
            }
        }
    }
}
