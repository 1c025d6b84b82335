/*
 * Plays lesson 1 and opens the in-game menu (state 7) with the right soft key; the menu canvas
 * draws it. RIGHT in this menu resumes without resetting the cue count, and Replay restarts from
 * cue 0. Change Language passes through the language menu, and the last row ends the MIDlet.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

import TeldaNix.TeldaNix_2;

/** Job 7: the right soft key stops a lesson into Replay / Lesson / Change Language / Exit. */
class StopMenuTest {
    @Test
    void rightKeyOpensTheInGameMenuWhoseRightKeyResumesAndReplayRestarts() {
        Phone.startToLessonMenu();
        Phone.playLesson(0);
        Phone.await("two cues", () -> Phone.getInt(Phone.lesson, "eventCount") > 1);
        Phone.key(Phone.RIGHT);
        Phone.awaitState(7);
        Phone.await("the in-game menu", () -> Phone.current() == Phone.menu);
        int cues = Phone.getInt(Phone.lesson, "eventCount");

        Phone.key(Phone.RIGHT);
        Phone.awaitLessonState(DanceCanvas.STATE_DRAW);
        Phone.await("the lesson again", () -> Phone.current() == Phone.lesson);
        // At least as many cues as before, because cues keep firing after the resume.
        assertTrue(Phone.getInt(Phone.lesson, "eventCount") >= cues, "resumed, not restarted");

        Phone.key(Phone.RIGHT);
        Phone.awaitState(7);
        Phone.key(Phone.SELECT);
        Phone.awaitLessonState(DanceCanvas.STATE_DRAW);
        Phone.sleep(300);
        // 300 ms is shorter than lesson 1's first cue at 500 ms, so a lesson that restarted still
        // shows 0 cues.
        assertEquals(0, Phone.getInt(Phone.lesson, "eventCount"), "replay starts from the first cue");

        Phone.key(Phone.RIGHT);
        Phone.awaitState(7);
        // Two DOWN presses reach row 2, Change Language; SELECT then keeps English on the language
        // menu.
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.SELECT);
        Phone.awaitState(1);
        Phone.key(Phone.SELECT);
        Phone.awaitState(4);
        Phone.playLesson(0);
        Phone.key(Phone.RIGHT);
        Phone.awaitState(7);
        // Five DOWN presses must stop on the last row, Exit.
        for (int i = 0; i < 5; i++) Phone.key(Phone.DOWN);
        Phone.key(Phone.SELECT);
        Phone.await("the MIDlet to exit", () -> !(MIDletBridge.getCurrentMIDlet() instanceof TeldaNix_2));
    }
}
