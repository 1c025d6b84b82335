/*
 * Plays lesson 1 to "end", sampling feet, sprites, sheet and lyric index every 10 ms, and checks
 * that "end" blinks. SELECT replays the lesson; RIGHT and the in-game menu then lead back to the
 * lesson menu, and lesson 4 is played to its end. watchToEnd fails on the error state or after 20
 * s.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** Job 5: the lesson plays its cues to "end"; select replays; another lesson plays after it. */
class PlaybackTest {
    /** Watches one lesson until "end" and returns what changed: feet, sprites, sheets, lyrics. */
    static Set<String> watchToEnd() {
        // Each sample is a string prefixed by its kind, so the set keeps only distinct values, and
        // count(kind) gives how many different values of that kind appeared.
        Set<String> seen = new HashSet<String>();
        long deadline = System.currentTimeMillis() + 20000;
        while (Phone.lessonState() != DanceCanvas.STATE_FINISHED) {
            // State 13 is the error screen; failing here reports errMsg at once instead of waiting
            // out the deadline.
            assertTrue(Phone.state() != 13, "error: " + Resources.errMsg);
            assertTrue(System.currentTimeMillis() < deadline, "timed out waiting for \"end\": " + seen);
            seen.add("feet " + Phone.getInt(Phone.lesson, "left_x") + "," + Phone.getInt(Phone.lesson, "left_y")
                    + " " + Phone.getInt(Phone.lesson, "right_x") + "," + Phone.getInt(Phone.lesson, "right_y"));
            seen.add("sprite " + Phone.getInt(Phone.lesson, "left_sprite") + "," + Phone.getInt(Phone.lesson, "right_sprite"));
            seen.add("sheet " + Phone.getInt(Phone.lesson, "sheet"));
            seen.add("lyric " + Phone.getInt(Phone.lesson, "lyricIndex"));
            Phone.sleep(10);
        }
        return seen;
    }

    static long count(Set<String> seen, String kind) {
        return seen.stream().filter(s -> s.startsWith(kind)).count();
    }

    @Test
    void lessonRunsToEndThenReplaysAndAnotherLessonPlays() {
        Phone.startToLessonMenu();
        Phone.playLesson(0);
        long started = System.currentTimeMillis();
        Set<String> seen = watchToEnd();
        // More than 5 s of play shows that "end" follows the music rather than arriving right
        // after the last cue.
        assertTrue(System.currentTimeMillis() - started > 5000, "ends with the music");
        // eventCount equal to the number of cues means each cue fired exactly once.
        assertEquals(((java.util.Vector) Phone.get(Phone.lesson, "eventList")).size(),
                Phone.getInt(Phone.lesson, "eventCount"), "each cue fires once");
        assertTrue(count(seen, "feet") > 3, seen.toString());
        assertTrue(count(seen, "sprite") > 3, seen.toString());
        assertTrue(seen.contains("sheet 1") && seen.contains("sheet 2"), seen.toString());
        for (int n = 1; n <= 6; n++) assertTrue(seen.contains("lyric " + n), seen.toString());
        Set<Object> blink = new HashSet<Object>();
        // add is true only for a value not yet in the set, so this waits until blink has shown two
        // different values, that is, until it toggles.
        Phone.await("\"end\" to blink", () -> blink.add(Phone.get(Phone.lesson, "blink")) && blink.size() == 2);

        Phone.key(Phone.SELECT);
        Phone.awaitLessonState(DanceCanvas.STATE_DRAW);
        Phone.sleep(300);
        // The menu state must be 6, not 13, the error screen.
        assertEquals(6, Phone.state(), "replays, no error: " + Resources.errMsg);

        // RIGHT opens the in-game menu (state 7); its second row, Lesson, returns to the lesson
        // menu.
        Phone.key(Phone.RIGHT);
        Phone.awaitState(7);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.SELECT);
        Phone.awaitState(4);
        // Lesson index 3 loads into the same canvas after a full play, and it too must reach sheet
        // 2 and lyric 6.
        Phone.playLesson(3);
        seen = watchToEnd();
        assertTrue(seen.contains("sheet 2") && seen.contains("lyric 6"), seen.toString());
        assertFalse(Resources.err);
    }
}
