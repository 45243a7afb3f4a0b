/*
 * Opens the menu from the title, presses right then fire, and waits until MicroEmulator holds no
 * context for the MIDlet.
 */
package game;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 5: menu item 0 ends the MIDlet. */
public class ExitTest {

    @Test
    public void exitEndsTheMidlet() {
        Phone.title(false);
        Phone.menu();
        Phone.key(Phone.RIGHT);
        Phone.display().keyPressed(Phone.FIRE);
        Phone.waitFor("the MIDlet to end", 5000, () -> MIDletBridge.getMIDletContext(Midlet.ml) == null);
    }
}
