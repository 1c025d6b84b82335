/*
 * Points the first lesson at a MIDI file that is not there, then opens and starts it. The error
 * screen (state 13) must appear, painted by the menu canvas, with enough non-white rows to hold
 * the error text and the notice, and a key press must end the MIDlet.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

import TeldaNix.TeldaNix_2;

/** Job 9: a failed load shows the error text and the notice line; any key exits. */
class ErrorScreenTest {
    @Test
    void missingLessonMidiShowsTheErrorScreenAndAnyKeyExits() {
        Phone.startToLessonMenu();
        // The path is set before SELECT, so the lesson reads it when it loads; the array is
        // static, so the change stays for later tests in the same JVM.
        Resources.musicFiles[0] = "/missing.mid";
        Phone.key(Phone.SELECT);
        Phone.awaitState(5);
        Phone.key(Phone.SELECT);
        Phone.awaitState(13);
        Phone.await("the error screen", () -> Phone.current() == Phone.menu);

        // Painting into a 208x208 off-screen image, the device size Phone sets, captures exactly
        // what the menu draws.
        Image shot = Image.createImage(208, 208);
        Phone.menu.paint(shot.getGraphics());
        int[] pixels = new int[208 * 208];
        shot.getRGB(pixels, 0, 208, 0, 0, 208, 208);
        // Counts pixel rows with at least one non-white pixel; the mask drops alpha so that only
        // colour is compared.
        int textRows = 0;
        for (int y = 0; y < 208; y++) {
            for (int x = 0; x < 208; x++) {
                if ((pixels[y * 208 + x] & 0xFFFFFF) != 0xFFFFFF) {
                    textRows++;
                    break;
                }
            }
        }
        assertTrue(textRows > 30, "error text and notice readable on the white screen: " + textRows + " rows");

        // Any key should exit; UP is just one of them.
        Phone.key(Phone.UP);
        Phone.await("the MIDlet to exit", () -> !(MIDletBridge.getCurrentMIDlet() instanceof TeldaNix_2));
    }
}
