package selritia;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The game as the phone runs it: started once per test JVM in MicroEmulator without a display,
 * with keys pressed on its canvas and the game's own ticks awaited.
 */
final class Game {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6,
            RIGHT_SOFT = -7, KEY_5 = 53;
    static SelriTiaMidlet midlet;
    static PetCanvas canvas;
    /** What the game and the emulator print to System.err: exceptions from update and paint. */
    static final ByteArrayOutputStream errors = new ByteArrayOutputStream();

    static synchronized PetCanvas start() throws Exception {
        if (canvas == null) {
            final PrintStream err = System.err;
            System.setErr(new PrintStream(errors, true) {
                public void write(byte[] b, int off, int len) {
                    super.write(b, off, len);
                    err.write(b, off, len);
                }
            });
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system",
                "selritia.SelriTiaMidlet"});
            midlet = (SelriTiaMidlet) MIDletBridge.getCurrentMIDlet();
            assertTrue(waitFor(() -> Display.getDisplay(midlet).getCurrent() != null));
            canvas = (PetCanvas) Display.getDisplay(midlet).getCurrent();
        }
        return canvas;
    }

    /** Fails on any exception the game or its painting printed since the last check. */
    static void assertNoErrors() {
        String printed = errors.toString();
        errors.reset();
        assertEquals("", printed.contains("Exception") || printed.contains("err") ? printed : "");
    }

    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    static void ticks(int n) throws InterruptedException {
        Thread.sleep(n * 70L);
    }

    /** Presses and releases a key, waits for the tick that takes it, then two more ticks. */
    static void press(int key) throws InterruptedException {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
        assertTrue(waitFor(() -> canvas.keyState[2] == 0));
        ticks(2);
    }

    static void press(int key, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    /** Back to the home screen, or to the start menu if the game is there. */
    static void home() throws InterruptedException {
        if (!canvas.isRunning) {
            press(KEY_5);
        }
        for (int i = 0; i < 6 && canvas.state != 3 && canvas.state != 2; i++) {
            press(canvas.state == 8 && canvas.subState > 1 ? FIRE : RIGHT_SOFT);
        }
        assertTrue(waitFor(() -> canvas.state == 3 || canvas.state == 2));
    }

    /** Home, the system screen's 返回主菜单, then the main menu with its first row selected. */
    static void mainMenu() throws InterruptedException {
        home();
        if (canvas.state == 3) {
            openHome(7);
            press(DOWN);
            press(FIRE);
        }
        if (canvas.subState != 2) {
            press(canvas.subState == 1 ? FIRE : RIGHT_SOFT);
        }
        while (PetCanvas.selectedIndex > 0) {
            press(UP);
        }
        assertEquals(2, canvas.state);
        assertEquals(2, canvas.subState);
    }

    /** A new game with the default name and empty bags, at home. */
    static PetState newGame() throws InterruptedException {
        mainMenu();
        press(FIRE);
        press(FIRE);
        assertTrue(waitFor(() -> canvas.state == 3));
        for (int i = 0; i < 8; i++) {
            canvas.foodBag[i][0] = canvas.foodBag[i][1] = 0;
            canvas.washBag[i / 2][0] = canvas.washBag[i / 2][1] = 0;
        }
        return canvas.pet;
    }

    /** From home, moves to the icon and opens its screen. */
    static void openHome(int icon) throws InterruptedException {
        while (PetCanvas.menuIndex != icon) {
            press(RIGHT);
        }
        press(FIRE);
        assertTrue(waitFor(() -> canvas.state != 3 && canvas.state != 13));
    }

    /** Pauses the game as the platform does by hiding the canvas, so the test may tick the pet. */
    static PetState pause() throws InterruptedException {
        canvas.hideNotify();
        assertTrue(!canvas.isRunning);
        ticks(2);
        return canvas.pet;
    }
}
