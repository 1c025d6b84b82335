/*
 * Unit checks of three parsers the loader uses. MidiTrack reads a hand-built track from a stream
 * that delivers one byte per read. DanceCanvas's private static parseEvent is reached by
 * reflection and fills a PlayPosition. StringSplitter splits a string on a delimiter.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

/** The parsing rules the loader rests on: MIDI track events, lesson cues, string splitting. */
class ParserRulesTest {
    /**
     * Builds an MTrk chunk: a 4-byte tag, then a 4-byte length with only its low two bytes set, so
     * a body can be at most 65535 bytes, then each body value cut to a byte.
     */
    static MidiTrack track(int... body) throws IOException {
        byte[] b = new byte[8 + body.length];
        System.arraycopy("MTrk".getBytes(), 0, b, 0, 4);
        b[6] = (byte) (body.length >> 8);
        b[7] = (byte) body.length;
        for (int i = 0; i < body.length; i++) b[8 + i] = (byte) body[i];
        // Hands the body on one byte a read, as a slow stream may.
        InputStream slow = new ByteArrayInputStream(b) {
            public synchronized int read(byte[] into, int off, int len) {
                // The 8 header bytes arrive together; after that each read returns a single byte,
                // so MidiTrack has to keep reading until it has all the bytes it asked for.
                return super.read(into, off, pos < 8 ? len : 1);
            }
        };
        return new MidiTrack(slow);
    }

    @Test
    void midiTrackReadsDeltasRunningStatusAndMetaEvents() throws IOException {
        // Deltas are variable-length: 0x81 0x00 is (1<<7)|0 = 128, 0x10 is 16, and 0x83 0x60 is
        // (3<<7)|0x60 = 480.
        MidiTrack t = track(0x81, 0x00, 0x90, 0x3C, 0x60,   // delta 128, note on
                0x10, 0x3C, 0x00,                            // running status
                0x00, 0xC5, 0x07,                            // program change, one data byte
                0x83, 0x60, 0xFF, 0x06, 0x03, '[', '1', ']', // delta 480, marker
                0x00, 0xFF, 0x2F, 0x00);
        MidiEvent e = t.readEvent();
        assertEquals(128, e.deltaTime);
        // eventData holds only the data bytes, not the status byte; the next event has no status
        // byte and reuses 0x90 (running status).
        assertArrayEquals(new byte[] {0x3C, 0x60}, e.eventData);
        e = t.readEvent();
        assertEquals(16, e.deltaTime);
        assertArrayEquals(new byte[] {0x3C, 0x00}, e.eventData);
        // A program change (0xC5) takes only one data byte.
        assertArrayEquals(new byte[] {0x07}, t.readEvent().eventData);
        e = t.readEvent();
        assertEquals(480, e.deltaTime);
        // For a meta event, eventData is the type byte (6) followed by the text; the length byte 3
        // is not kept.
        assertArrayEquals(new byte[] {6, '[', '1', ']'}, e.eventData);
        // The end-of-track meta event keeps only its type byte 0x2F; after it, readEvent returns
        // null.
        assertArrayEquals(new byte[] {0x2F}, t.readEvent().eventData);
        assertNull(t.readEvent());

        // An event with status 0xF4 must make readEvent throw.
        assertThrows(RuntimeException.class, () -> track(0x00, 0xF4).readEvent());
    }

    /**
     * The last three arguments are 500, 480 and the PlayPosition to fill. Time in ms is ticks ×
     * 500 / 480, so 960 ticks give 1000 ms.
     */
    static void parse(String cue, int ticks, PlayPosition into) throws Exception {
        Method m = DanceCanvas.class.getDeclaredMethod("parseEvent", String.class, int.class, int.class, int.class, PlayPosition.class);
        m.setAccessible(true);
        m.invoke(null, cue, ticks, 500, 480, into);
    }

    @Test
    void cuesMoveFeetPickSequencesAndLyricsAndTakeTheirTime() throws Exception {
        PlayPosition p = new PlayPosition();
        // Each bracket describes one foot: R fills first and L fills second. The (x,y) steps go
        // into index and row, and the number after the semicolon goes into column as the sprite.
        parse("[R(1,-2);5][L(-1,0);14]", 960, p);
        assertEquals(1000, p.index);
        assertEquals(1, p.first.index);
        assertEquals(-2, p.first.row);
        assertEquals(5, p.first.column);
        assertEquals(-1, p.second.index);
        assertEquals(14, p.second.column);
        // A second cue parsed into the same PlayPosition keeps its 1000 ms time. "[3,-]" picks
        // sequence 3, and "-" means no lyric, stored as -1.
        parse("[3,-]", 1440, p);
        assertEquals(1000, p.index, "a cue at the same tick keeps the first time");
        assertEquals(3, p.column);
        assertEquals(-1, p.row);

        PlayPosition lyricOnly = new PlayPosition();
        // "-" as the sequence gives column -1; a foot the cue does not name keeps sprite -1.
        parse("[-,2]", 480, lyricOnly);
        assertEquals(-1, lyricOnly.column);
        assertEquals(2, lyricOnly.row);
        assertEquals(-1, lyricOnly.first.column, "feet keep their sprites");
    }

    @Test
    void stringSplitterKeepsEmptyPieces() {
        // Two delimiters in a row, or one at the end, each give an empty token. Once the tokens
        // run out nextToken returns null, and a null source has no tokens at all.
        StringSplitter s = new StringSplitter("a,,b,", ",");
        assertEquals("a", s.nextToken());
        assertEquals("", s.nextToken());
        assertEquals("b", s.nextToken());
        assertEquals("", s.nextToken());
        assertFalse(s.hasMore());
        assertNull(s.nextToken());
        assertFalse(new StringSplitter(null, ",").hasMore());
    }
}
