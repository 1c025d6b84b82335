/*
 * Starts the MIDlet and times the splash, which must end without any key press. It then checks the
 * loaded values: image size and position, a 3x2 dance grid, two frames and five frame-time
 * sequences. Finally it picks English and checks the first subtitle and lyric.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Vector;

import org.junit.jupiter.api.Test;

/** Job 1: splash, then config, step timing and the language's texts load. */
class StartTest {
    @Test
    void splashEndsByItselfThenConfigTimingAndTextsLoad() {
        Phone.start();
        long shown = System.currentTimeMillis();
        assertEquals(0, Phone.state());
        // The splash (state 0) must last over 1.5 s and end by itself.
        Phone.await("the splash to end", () -> Phone.state() != 0);
        assertTrue(System.currentTimeMillis() - shown > 1500, "splash lasts about 2 s");
        Phone.awaitState(1);

        assertEquals(60, Resources.MOVING_IMAGE_WIDTH);
        assertEquals(60, Resources.MOVING_IMAGE_HEIGHT);
        assertEquals(25, Resources.MOVING_IMAGE_X);
        assertEquals(126, Resources.MOVING_IMAGE_Y);
        assertEquals(3, Resources.danceColumns);
        assertEquals(2, Resources.danceRows);
        assertEquals(2, ((Vector) Phone.get(Phone.lesson, "frameList")).size());
        Vector frameTime = (Vector) Phone.get(Phone.lesson, "frameTime");
        assertEquals(5, frameTime.size());
        // Sequence index 1 has four frames and ends on frame 3, which matches the 2, 3, 4, 3 beats
        // in LoaderTest.
        EventList sway = (EventList) frameTime.elementAt(1);
        assertEquals(4, sway.count);
        assertEquals(3, ((Integer) sway.items.elementAt(3)).intValue());

        Phone.key(Phone.SELECT);
        Phone.awaitState(4);
        assertEquals("The basic step: move each foot out to the side and back, in time with the beat.",
                Phone.lesson.getSubtitle(0));
        assertEquals("Step out to the right", ((Vector) Phone.get(Phone.lesson, "text")).elementAt(0));
    }
}
