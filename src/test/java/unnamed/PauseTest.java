/*
 * Starts lesson 1 and pauses it with the left soft key after the first cue. For 1.5 s, neither the
 * cue count nor the player's media time may move. The same key then resumes, and the lesson's
 * clock must continue within a second of where it stopped.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.media.Player;

import org.junit.jupiter.api.Test;

/** Job 6: the left soft key pauses a lesson, music and cues, and the same key resumes it in step. */
class PauseTest {
    @Test
    void leftKeyPausesAndResumesWhereItStopped() {
        Phone.startToLessonMenu();
        Phone.playLesson(0);
        Phone.await("the first cue", () -> Phone.getInt(Phone.lesson, "eventCount") > 0);
        Player player = (Player) Phone.get(Phone.get(Phone.lesson, "player"), "myPlayer");
        Phone.key(Phone.LEFT);
        Phone.awaitLessonState(DanceCanvas.STATE_PAUSE);
        assertTrue(player.getState() != Player.STARTED, "music stopped");
        // The lesson clock and the media time are saved at the pause so they can be compared
        // later.
        long pausedAt = ((Long) Phone.get(Phone.lesson, "timeDiff")).longValue();
        long mediaAt = player.getMediaTime();
        int cues = Phone.getInt(Phone.lesson, "eventCount");
        // During 1.5 s of pause, any clock still running would fire cues or move the media time.
        Phone.sleep(1500);
        assertEquals(cues, Phone.getInt(Phone.lesson, "eventCount"));
        assertEquals(mediaAt, player.getMediaTime());

        Phone.key(Phone.LEFT);
        Phone.awaitLessonState(DanceCanvas.STATE_DRAW);
        Phone.await("the music to resume", () -> player.getState() == Player.STARTED);
        Phone.sleep(200);
        long now = ((Long) Phone.get(Phone.lesson, "timeDiff")).longValue();
        // Had the clock counted the pause, the difference would be at least 1500 + 200 ms; under
        // 1000 shows it resumed in step.
        assertTrue(now - pausedAt < 1000, "the lesson clock resumed where it stopped: " + pausedAt + " -> " + now);
    }
}
