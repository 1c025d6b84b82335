/*
 * Checks that the lesson menu's cursor stays between row 0 and row 4 and that the right soft key
 * ends the MIDlet from this menu.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

import TeldaNix.TeldaNix_2;

/** Job 3: four lessons and an Option row, up/down, the right soft key exits. */
class LessonMenuTest {
    @Test
    void upDownStayWithinTheFiveRowsAndRightKeyExits() {
        Phone.startToLessonMenu();
        // UP on the top row stays at 0 and does not wrap.
        Phone.key(Phone.UP);
        assertEquals(0, Phone.getInt(Phone.menu, "selection"));
        // Six DOWN presses from row 0 would pass row 4, so the cursor must stop there.
        for (int i = 0; i < 6; i++) Phone.key(Phone.DOWN);
        assertEquals(4, Phone.getInt(Phone.menu, "selection"));
        Phone.key(Phone.UP);
        assertEquals(3, Phone.getInt(Phone.menu, "selection"));
        Phone.key(Phone.RIGHT);
        Phone.await("the MIDlet to exit", () -> !(MIDletBridge.getCurrentMIDlet() instanceof TeldaNix_2));
    }
}
