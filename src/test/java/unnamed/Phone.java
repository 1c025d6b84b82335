package unnamed;

import static org.junit.jupiter.api.Assertions.fail;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/** Runs the real MIDlet in MicroEmulator in this JVM and presses its keys as a user would. */
final class Phone {
    static final int SELECT = -5, LEFT = -6, RIGHT = -7, UP = -1, DOWN = -2;
    static DanceCanvas2 menu;
    static DanceCanvas lesson;

    static void start() {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--resizableDevice", "208", "208", "TeldaNix.TeldaNix_2"});
        await("the menu canvas", () -> current() instanceof DanceCanvas2);
        menu = (DanceCanvas2) current();
        lesson = (DanceCanvas) get(menu, "loader");
    }

    /** Starts, ends the splash, picks English on the first-start language menu: lesson menu. */
    static void startToLessonMenu() {
        start();
        key(SELECT);
        awaitState(1);
        key(SELECT);
        awaitState(4);
    }

    /** From the lesson menu: opens lesson n (0-3), starts it and waits for its playback. */
    static void playLesson(int n) {
        for (int i = 0; i < n; i++) key(DOWN);
        key(SELECT);
        awaitState(5);
        key(SELECT);
        awaitLessonState(DanceCanvas.STATE_DRAW);
    }

    /** The emulator hands keys to the canvas on its own thread: this gives it time to. */
    static void key(int code) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        sleep(100);
    }

    static Displayable current() {
        return MIDletBridge.getMIDletAccess() == null ? null
                : MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    static int state() {
        return (Integer) get(menu, "state");
    }

    static int lessonState() {
        return (Byte) get(lesson, "state");
    }

    /** Waits for menu state s with its entry step and load done, so that keys are taken again. */
    static void awaitState(int s) {
        await("menu state " + s, () -> state() == s && !(Boolean) get(menu, "stateEntered")
                && !(Boolean) get(menu, "loading"));
    }

    static void awaitLessonState(int s) {
        await("lesson state " + s, () -> lessonState() == s);
    }

    static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            sleep(20);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The emulator's screen, as 0xAARRGGBB pixels. */
    static int[] screen() {
        J2SEDeviceDisplay d = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        return d.getDisplayImage().getData();
    }

    static Object get(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static int getInt(Object o, String name) {
        return ((Number) get(o, name)).intValue();
    }
}
