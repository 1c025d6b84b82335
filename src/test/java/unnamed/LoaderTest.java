/*
 * Calls the lesson canvas's load entry points directly, on one MIDlet that is started once for the
 * whole class. The tests run in a fixed order because each leaves the loader in the state the next
 * one starts from. The last test loads a broken MIDI and leaves the error screen showing. After
 * each load the tests wait for the lesson to return to STATE_INIT.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The loader's rules, called as the menu calls them: texts, lesson MIDIs, the store, a broken MIDI. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LoaderTest {
    /**
     * Static and run once, so every test shares one emulator session and the same lesson canvas.
     */
    @BeforeAll
    static void start() {
        Phone.startToLessonMenu();
    }

    /**
     * The lesson state returning to STATE_INIT is taken as the sign that a load has finished.
     */
    static void awaitLoaded() {
        Phone.awaitLessonState(DanceCanvas.STATE_INIT);
    }

    @Test
    @Order(1)
    void everyLanguageLoadsItsLyricsAndSubtitles() {
        // Expected values in Resources.textFiles order: English, Spanish, German, Italian, French.
        // The first list holds each language's first lyric; the second holds the start of subtitle
        // 3.
        String[] lyric = {"Step out to the right", "Paso a la derecha", "Schritt nach rechts", "Passo a destra", "Un pas à droite"};
        String[] lastSubtitle = {"The final dance", "El baile final", "Der Schlusstanz", "Il ballo finale", "La danse finale"};
        for (int k = 0; k < 5; k++) {
            Phone.lesson.setTextPath(Resources.textFiles[k]);
            awaitLoaded();
            assertEquals(lyric[k], ((Vector) Phone.get(Phone.lesson, "text")).elementAt(0));
            // Only the start is compared, since subtitle 3 continues past these words.
            assertTrue(Phone.lesson.getSubtitle(3).startsWith(lastSubtitle[k]), Phone.lesson.getSubtitle(3));
        }
    }

    @Test
    @Order(2)
    void everyLessonMidiParsesIntoCuesAndBeats() {
        // For each of the four lessons, the number of cues and the first cue's time in ms, which
        // is held in PlayPosition.index.
        int[] cues = {8, 9, 6, 8};
        int[] firstCueMs = {500, 500, 500, 250};
        for (int n = 0; n < 4; n++) {
            Phone.lesson.setSongIndex(n);
            awaitLoaded();
            // A failed parse sets Resources.err, and errMsg is shown as the failure message.
            assertFalse(Resources.err, Resources.errMsg);
            Vector events = (Vector) Phone.get(Phone.lesson, "eventList");
            assertEquals(cues[n], events.size(), "cues of lesson " + (n + 1));
            assertEquals(firstCueMs[n], ((PlayPosition) events.elementAt(0)).index);
        }

        Phone.lesson.setSongIndex(0);
        awaitLoaded();
        PlayPosition first = (PlayPosition) ((Vector) Phone.get(Phone.lesson, "eventList")).elementAt(0);
        // First cue of lesson 1: the right foot steps one x unit and shows sprite 5, the left foot
        // keeps its sprite, and the cue picks sequence 2 and lyric 1.
        assertEquals(1, first.first.index);
        assertEquals(5, first.first.column);
        assertEquals(-1, first.second.column, "the left foot keeps its sprite");
        assertEquals(2, first.column);
        assertEquals(1, first.row);
        Vector beats = (Vector) Phone.get(Phone.lesson, "eventBeats");
        // Each beat is a pair of a time in ms and a frame: starting at the 500 ms cue, beats come
        // 70 ms apart showing frames 2, 3, 4 and 3.
        int[][] sway = {{500, 2}, {570, 3}, {640, 4}, {710, 3}};
        for (int b = 0; b < sway.length; b++) {
            IntPair beat = (IntPair) beats.elementAt(b);
            assertEquals(sway[b][0], beat.first);
            assertEquals(sway[b][1], beat.second);
        }

        Phone.lesson.setSongIndex(2);
        awaitLoaded();
        // Cue index 3 of lesson index 2 picks no sequence (column -1); it must still add a beat at
        // its own time that shows frame 1.
        PlayPosition noSequence = (PlayPosition) ((Vector) Phone.get(Phone.lesson, "eventList")).elementAt(3);
        assertEquals(-1, noSequence.column);
        boolean frameOne = false;
        for (Object o : (Vector) Phone.get(Phone.lesson, "eventBeats")) {
            IntPair beat = (IntPair) o;
            frameOne |= beat.first == noSequence.index && beat.second == 1;
        }
        assertTrue(frameOne, "a cue with no sequence shows frame 1");
    }

    @Test
    @Order(3)
    void saveStoreKeepsTheSavedValueAndAnEmptyStoreHasNone() {
        // Writes "4" into record 2 of a test store and reads the same value back.
        assertTrue(SaveStore.saveRecord("TeldaNix_Test", "4", 2));
        assertEquals("4", new SaveStore().loadString("TeldaNix_Test", 2));
        // Reading a store that does not exist gives ""; the second read checks the same result
        // from the blank record the first read added.
        assertEquals("", new SaveStore().loadString("TeldaNix_Empty", 1));
        assertEquals("", new SaveStore().loadString("TeldaNix_Empty", 1), "the blank record it added");
    }

    @Test
    @Order(4)
    void aBrokenCueInALessonMidiShowsTheErrorScreen() {
        // Kept last because it leaves the loader on the error screen; the message must name the
        // NumberFormatException thrown while parsing a cue.
        Resources.musicFiles[0] = "/broken.mid";
        Phone.lesson.setSongIndex(0);
        Phone.awaitState(13);
        assertTrue(Resources.errMsg.startsWith("MIDI Parsing : java.lang.NumberFormatException"), Resources.errMsg);
    }
}
