package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 2: the title and the main menu. */
public class TitleMenuTest {

    @Test
    public void touchOrKeyOpensTheMenuAndStartOpensTheSelection() {
        GameScreen screen = Phone.title(false);
        Phone.menu();
        // the back button returns to the title
        Phone.touch(40, 610);
        Phone.waitFor("the title", 5000, () -> Phone.shows("/GameTitle/people.png", 100, 300));
        // a held fire opens the menu and stops there
        Phone.key(Phone.FIRE);
        Phone.waitFor("the menu", 5000, () -> Phone.shows("/menu/menu.png", 120, 300));
        // Still the title scene (state 1): fire opens the menu and confirms no item.
        assertEquals(1, screen.screenState);
        // a held left soft key returns to the title, and it stays
        Phone.key(Phone.SOFT1);
        Phone.waitFor("the title", 5000, () -> Phone.shows("/GameTitle/people.png", 100, 300));
        // A second on, to catch the menu reopening from the held key.
        Phone.pause(1000);
        assertTrue(Phone.shows("/GameTitle/people.png", 100, 300));
        Phone.menu();
        Phone.item(3);
        // The first touch on item 3 selects it. The second confirms it.
        assertEquals(1, screen.screenState);
        Phone.item(3);
        Phone.waitFor("the selection", 5000, () -> screen.screenState == 2);
        assertEquals(0, screen.entryState);
    }
}
