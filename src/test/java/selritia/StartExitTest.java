/*
 * Walks the first start and the start menu with tests run in name order, each one beginning where
 * the one before left the game, so they cannot run alone or reordered. Only the first calls
 * Game.start, and the exit test ends the MIDlet, so it has to come last.
 */
package selritia;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static selritia.Game.*;

/**
 * Jobs 1, 2, 5 and 6 in the order a player meets them: the start, the main menu, help and about,
 * and the exit that ends the MIDlet. Runs in a JVM of its own, so the start is seen from the host's
 * first call.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartExitTest {

    @After
    public void noErrors() {
        assertNoErrors();
    }

    @Test
    public void job01StartShowsBothSplashesThenTheStartScreen() throws Exception {
        start();
        assertTrue(canvas.gameThread.isAlive());
        List<String> seen = new ArrayList<String>();
        // Polls every 10 ms and records each new state-1 screen, so both splashes must show, in
        // order, before the start screen.
        for (int i = 0; i < 100 && !(canvas.state == 2 && canvas.subState == 1); i++) {
            String now = canvas.state + "/" + canvas.subState;
            if (canvas.state == 1 && (seen.isEmpty() || !seen.get(seen.size() - 1).equals(now))) {
                seen.add(now);
            }
            Thread.sleep(10);
        }
        assertEquals("[1/1, 1/2]", seen.toString());
        assertTrue(waitFor(() -> canvas.state == 2 && canvas.subState == 1));
        assertNotNull(canvas.images[0]);
        // The prompt blinks: each paint steps blinkPhase.
        int blink = canvas.blinkPhase;
        assertTrue(waitFor(() -> canvas.blinkPhase != blink));
        // RIGHT leaves the blinking prompt for the main menu.
        press(RIGHT);
        assertEquals(2, canvas.subState);
    }

    @Test
    public void job02MainMenuMovesAndStopsAtTheEnds() throws Exception {
        assertEquals(0, PetCanvas.selectedIndex);
        press(UP);
        assertEquals(0, PetCanvas.selectedIndex);
        press(DOWN, 6);
        assertEquals(4, PetCanvas.selectedIndex);
        press(UP);
        assertEquals(3, PetCanvas.selectedIndex);
        // Back to row 0 for the next test.
        press(UP, 3);
    }

    @Test
    public void job05HelpAndAboutPageAndReturn() throws Exception {
        press(DOWN, 2);
        press(FIRE);
        assertEquals(4, canvas.subState);
        // Pages are the helpText lines divided by linesPerPage, rounded up; paging stops at the
        // first and the last page.
        int pages = (canvas.helpText.length + canvas.linesPerPage - 1) / canvas.linesPerPage;
        assertTrue(pages > 1);
        press(UP);
        assertEquals(1, canvas.page);
        press(DOWN, pages + 1);
        assertEquals(pages, canvas.page);
        press(UP);
        assertEquals(pages - 1, canvas.page);
        press(RIGHT_SOFT);
        assertEquals(2, canvas.subState);
        assertEquals(1, canvas.page);
        press(DOWN, 3);
        press(LEFT_SOFT);
        assertEquals(5, canvas.subState);
        press(RIGHT_SOFT);
        assertEquals(2, canvas.subState);
    }

    @Test
    public void job06ExitEndsTheMidlet() throws Exception {
        // Row 4 is exit; after FIRE the emulator drops the MIDlet's context.
        press(DOWN, 4);
        assertNotNull(MIDletBridge.getMIDletContext(midlet));
        press(FIRE);
        assertTrue(waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null));
    }
}
