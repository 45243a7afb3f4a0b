/*
 * Wraps one MMAPI Player for a bundled resource: the constructor opens and prefetches it, play and
 * stop start and release it, and the volume methods go through a lazily fetched VolumeControl.
 * Each method checks that the player exists first, so a failed load leaves an object whose calls
 * do nothing. The instance listens to its own player and copies every event name into the static
 * GameScreen.message, which callers poll for the error event. The count stored by setLoopCount is
 * only read inside play.
 */
package unnamed;

import game.GameScreen;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener {
    private Player player;
    private InputStream mediaStream;
    private int loopCount;
    private VolumeControl volumeControl;
    public SoundPlayer(String resourcePath, String contentType) {
        try {
            this.mediaStream = this.getClass().getResourceAsStream(resourcePath);
            this.mediaStream.mark(0);
            this.player = Manager.createPlayer(this.mediaStream, contentType);
            this.player.addPlayerListener(this);
            // On an IO or media failure the error is printed, and if createPlayer itself failed
            // the player stays null.
            this.player.prefetch();
        }
        catch (IOException ex) {
            ex.printStackTrace();
            System.out.println("Loading Media files failed !");
        }
        catch (MediaException ex2) {
            ex2.printStackTrace();
            System.out.println("Loading Media files failed !");
        }
        if (this.player != null) {
            this.volumeControl = (VolumeControl)this.player.getControl("VolumeControl");
        }
    }
    public final boolean play() {
        try {
            if (this.player != null) {
                // Only a negative count is passed on; counts of 0 or more leave the player's loop
                // count unchanged.
                if (this.loopCount < 0) {
                    this.player.setLoopCount(-1);
                }
                if (this.player.getState() != Player.STARTED) {
                    this.player.start();
                }
            }
        }
        catch (MediaException ex) {
            System.out.println("Playing media files failed !");
        }
        return true;
    }
    public final boolean stop() {
        if (this.player != null) {
            if (this.player.getState() == Player.STARTED) {
                try {
                    this.player.stop();
                    this.player.close();
                }
                catch (MediaException ex) {}
                // a one-shot player closes itself at its end of media, and may be closing meanwhile
                catch (IllegalStateException ex) {}
            }
            // Covers players that were never started or had already stopped; after a successful
            // close above the state is CLOSED and this block is skipped.
            if (this.player.getState() != Player.CLOSED) {
                try {
                    this.player.stop();
                    this.player.close();
                }
                catch (MediaException ex2) {
                    System.out.println("Stopping media files failed !");
                }
                catch (IllegalStateException ex2) {}
            }
        }
        return true;
    }
    public final void playerUpdate(final Player player, final String message, final Object o) {
        // Every instance writes the same static field, so the latest event from any player
        // replaces the previous one.
        GameScreen.message = message;
    }
    public final void setLoopCount(final int loopCount) {
        this.loopCount = loopCount;
    }
    public final boolean setVolume(final int level) {
        // VolumeControl levels run from 0 to 100; a level outside that range, or a missing player,
        // returns false with nothing changed.
        if (this.player == null || level < 0 || level > 100) {
            return false;
        }
        if (this.volumeControl != null) {
            this.volumeControl.setLevel(level);
            return true;
        }
        this.volumeControl = (VolumeControl)this.player.getControl("VolumeControl");
        if (this.volumeControl == null) {
            return false;
        }
        this.volumeControl.setLevel(level);
        return true;
    }
    public final int getVolume() {
        if (this.player != null) {
            if (this.volumeControl != null) {
                return this.volumeControl.getLevel();
            }
            this.volumeControl = (VolumeControl)this.player.getControl("VolumeControl");
            // Reports 0 when the player offers no VolumeControl.
            return this.volumeControl == null ? 0 : this.volumeControl.getLevel();
        }
        else {
            return 0;
        }
    }
}
