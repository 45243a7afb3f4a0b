package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 11: best places kept in one run of the MIDlet are read back by the next. */
public class PersistenceTest {

    /** The first run, in a JVM of its own: keeps places in the record store, on file, and ends. */
    public static void main(String[] args) throws Exception {
        // The record store is kept on file. The parent passes its user.home, so the next run finds
        // it.
        Phone.start("--rms", "file");
        Phone.keep(3, 1, 2);
        // Exit code 0 tells the parent that the places were kept.
        System.exit(0);
    }

    @Test
    public void placesPersistAcrossRuns() throws Exception {
        // Same java, class path and user.home as this JVM, so both runs share one record store.
        Process first = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "-Duser.home=" + System.getProperty("user.home"), PersistenceTest.class.getName()).inheritIO().start();
        assertEquals(0, first.waitFor());
        Phone.start("--rms", "file");
        // Only the three kept places come back. The other six entries stay 0.
        assertArrayEquals(new short[] {3, 1, 2, 0, 0, 0, 0, 0, 0}, GameScreen.ranking.load());
    }
}
