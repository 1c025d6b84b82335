/*
 * Drives the MIDlet from the lesson menu into the second lesson's description. It checks the
 * word-wrapped subtitle, goes back to the menu and opens the description again, then starts the
 * lesson. Each key press is followed by a wait on a menu or lesson state, because the canvas takes
 * keys again only after a state's entry step and load are done.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.jupiter.api.Test;

/** Job 4: the lesson's subtitle, word-wrapped; right key back; select loads and starts it. */
class DescriptionTest {
    @Test
    void subtitleIsWrappedAndSelectStartsTheLesson() {
        Phone.startToLessonMenu();
        // One DOWN selects row 1, so the description, the selection check and the subtitle
        // compared below all belong to lesson index 1.
        Phone.key(Phone.DOWN);
        Phone.key(Phone.SELECT);
        Phone.awaitState(5);
        Vector lines = (Vector) Phone.get(Phone.menu, "messages");
        assertTrue(lines.size() > 1, "wrapped: " + lines);
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            // Each trimmed line must measure at most 203 pixels in the menu font.
            assertTrue(Resources.menuFont.stringWidth(line.trim()) <= 203, line);
            all.append(line);
        }
        // Joining the lines must rebuild the whole subtitle, so wrapping loses no words; the final
        // trim removes a space left after the last piece.
        assertEquals(Phone.lesson.getSubtitle(1), all.toString().trim());

        Phone.key(Phone.RIGHT);
        Phone.awaitState(4);
        // Going back keeps the cursor on the row that was opened.
        assertEquals(1, Phone.getInt(Phone.menu, "selection"));
        Phone.key(Phone.SELECT);
        Phone.awaitState(5);
        Phone.key(Phone.SELECT);
        Phone.awaitLessonState(DanceCanvas.STATE_DRAW);
        assertSame(Phone.lesson, Phone.current());
        // Lesson index 1 yields nine cues, the same count LoaderTest expects for it.
        assertEquals(9, ((Vector) Phone.get(Phone.lesson, "eventList")).size());
        Player player = (Player) Phone.get(Phone.get(Phone.lesson, "player"), "myPlayer");
        // The music can start after the lesson reaches STATE_DRAW, so this polls the player
        // instead of checking once.
        Phone.await("the music to start", () -> player.getState() == Player.STARTED);
    }
}
