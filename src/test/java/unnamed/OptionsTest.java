/*
 * Walks every row under Option: the sound toggle, change language through the language menu (first
 * leaving it with the back key, then picking Spanish), scrolling the instructions, and About. It
 * then returns to the lesson menu and checks the cursor is still on Option. With sound off it
 * plays lesson 1 and checks that cues fire while the player never starts, up to STATE_FINISHED.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.media.Player;

import org.junit.jupiter.api.Test;

/** Job 8: options: sound, change language, instruction, about; right key back. */
class OptionsTest {
    @Test
    void optionsRowsWorkAndSoundOffPlaysWithoutMusic() {
        Phone.startToLessonMenu();
        for (int i = 0; i < 4; i++) Phone.key(Phone.DOWN);
        Phone.key(Phone.SELECT);
        Phone.awaitState(8);

        // Row 0 toggles sound; sound starts on, so one SELECT turns it off.
        Phone.key(Phone.SELECT);
        assertFalse(Phone.menu.musicEnabled);

        Phone.key(Phone.DOWN);
        Phone.key(Phone.SELECT);
        Phone.awaitState(1);
        // Unlike the first-start menu in LanguageTest, this language menu goes back to options on
        // RIGHT.
        Phone.key(Phone.RIGHT);
        Phone.awaitState(8);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.SELECT);
        Phone.awaitState(1);
        // One DOWN from English picks row 1, Spanish; the lesson names and texts reload in that
        // language.
        Phone.key(Phone.DOWN);
        Phone.key(Phone.SELECT);
        Phone.awaitState(8);
        assertEquals(1, Phone.menu.language);
        assertEquals("Lección 1", Resources.lessonNames[Phone.menu.language][0]);
        assertEquals("Paso a la derecha", ((java.util.Vector) Phone.get(Phone.lesson, "text")).elementAt(0));

        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.SELECT);
        Phone.awaitState(9);
        // Two DOWN presses set the instruction scroll position to -15; the three UP presses that
        // follow set it to 15.
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        assertEquals(-15, Phone.getInt(Phone.menu, "position"));
        Phone.key(Phone.UP);
        Phone.key(Phone.UP);
        Phone.key(Phone.UP);
        assertEquals(15, Phone.getInt(Phone.menu, "position"));
        Phone.key(Phone.RIGHT);
        Phone.awaitState(8);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.SELECT);
        // Row 3 is About (state 10); RIGHT returns from it to options.
        Phone.awaitState(10);
        Phone.key(Phone.RIGHT);
        Phone.awaitState(8);
        Phone.key(Phone.RIGHT);
        Phone.awaitState(4);
        assertEquals(4, Phone.getInt(Phone.menu, "selection"), "back on the Option row");

        // Four UP presses move the cursor back to row 0, so that playLesson(0) opens lesson 1.
        for (int i = 0; i < 4; i++) Phone.key(Phone.UP);
        Phone.playLesson(0);
        // Two cues firing shows the lesson runs its clock without music.
        Phone.await("two cues", () -> Phone.getInt(Phone.lesson, "eventCount") > 1);
        Player player = (Player) Phone.get(Phone.get(Phone.lesson, "player"), "myPlayer");
        assertTrue(player.getState() != Player.STARTED, "no music with sound off");
        Phone.awaitLessonState(DanceCanvas.STATE_FINISHED);
    }
}
