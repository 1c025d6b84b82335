/*
 * Covers the first start. The language menu opens with no language set, ignores the right key and
 * keeps its cursor within its rows, and saves the pick in record 1 of TeldaNix_Lang. A second
 * startApp then builds a new menu canvas that skips the language menu and loads the Italian texts
 * and instructions.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

/** Job 2: the language menu on first start; the choice is saved and the next start skips it. */
class LanguageTest {
    @Test
    void firstStartAsksTheLanguageAndTheNextStartUsesTheSavedOne() throws Exception {
        Phone.start();
        Phone.key(Phone.SELECT);
        Phone.awaitState(1);
        // -1 means no language has been picked yet.
        assertEquals(-1, Phone.menu.language);
        Phone.key(Phone.RIGHT);
        Phone.sleep(300);
        assertEquals(1, Phone.state(), "no way back from the first-start menu");
        // Six DOWN presses must stop at row 4, the last row.
        for (int i = 0; i < 6; i++) Phone.key(Phone.DOWN);
        assertEquals(4, Phone.getInt(Phone.menu, "selection"));
        Phone.key(Phone.UP);
        Phone.key(Phone.SELECT);
        Phone.awaitState(4);
        // One UP from row 4 picks row 3, and the store holds that index as the text "3".
        assertEquals(3, Phone.menu.language);
        assertEquals("3", new SaveStore().loadString("TeldaNix_Lang", 1));

        DanceCanvas2 first = Phone.menu;
        // Because startApp makes a new menu canvas, Phone's menu and lesson references are
        // replaced with the new ones before more keys are sent.
        MIDletBridge.getMIDletAccess().startApp();
        Phone.await("a new start", () -> Phone.current() instanceof DanceCanvas2 && Phone.current() != first);
        Phone.menu = (DanceCanvas2) Phone.current();
        Phone.lesson = (DanceCanvas) Phone.get(Phone.menu, "loader");
        assertNotSame(first, Phone.menu);
        assertEquals(3, Phone.menu.language);
        Phone.key(Phone.SELECT);
        Phone.awaitState(4);
        // The first lyric in Italian shows that the saved language, not the default, was loaded.
        assertEquals("Passo a destra", ((Vector) Phone.get(Phone.lesson, "text")).elementAt(0));

        // Row 4 is Option; inside it, two DOWN presses reach the instruction row.
        for (int i = 0; i < 4; i++) Phone.key(Phone.DOWN);
        Phone.key(Phone.SELECT);
        Phone.awaitState(8);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.SELECT);
        Phone.awaitState(9);
        // Waits until the instruction screen's current text is its last word, trailing space
        // included, which means the whole Italian text has been shown.
        Phone.await("the Italian instructions, to the last word", () -> "divertiti! ".equals(Phone.get(Phone.menu, "currentText")));
    }
}
