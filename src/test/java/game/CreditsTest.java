package game;

import org.junit.Test;

/** Job 4: the credits on menu item 1. */
public class CreditsTest {

    /**
     * Either credits image at the centre counts as the credits being up.
     */
    private static boolean credits() {
        return Phone.shows("/GameTitle/end1.png", 180, 320) || Phone.shows("/GameTitle/end2.png", 180, 320);
    }

    /** Confirms item 1 (selected) and watches the credits from that touch on: they run by quickly. */
    private static void runCredits() {
        // A bare press and release with no pauses, unlike Phone.touch: the credits run by quickly,
        // and 500 ms of waiting could let them scroll past unseen.
        Phone.display().pointerPressed(100, 320);
        Phone.display().pointerReleased(100, 320);
        Phone.waitFor("the credits", 5000, CreditsTest::credits);
    }

    @Test
    public void creditsScrollByAndATouchGoesBackToTheTitle() {
        Phone.title(false);
        Phone.menu();
        Phone.item(1);
        runCredits();
        // scrolled off: back to the menu
        Phone.waitFor("the menu after the credits", 5000, () -> !credits() && Phone.shows("/menu/menu.png", 120, 300));
        runCredits();
        // A touch while the credits run leaves them for the title, not the menu.
        Phone.display().pointerPressed(300, 600);
        Phone.display().pointerReleased(300, 600);
        Phone.waitFor("the title", 5000, () -> Phone.shows("/GameTitle/people.png", 100, 300));
    }
}
