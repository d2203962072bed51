/*
 * Drives the running game through Game's key presses and checks the screens, pet stats, bags and
 * record store that each job leaves behind, then calls PetState and PetCanvas methods directly on
 * a paused game. The one shared game is started in @BeforeClass. Each test begins with
 * Game.newGame or mainMenu, which first goes home, so it starts from a known screen. The tests
 * that call tick themselves first pause the game with Game.pause, so the game thread does not tick
 * the same pet at once.
 */
package selritia;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static selritia.Game.*;

/**
 * Jobs 3, 4 and 7-17 through the game's own keys and screens, then the rules they rest on.
 */
public class PetGameTest {

    @BeforeClass
    public static void startGame() throws Exception {
        start();
        // Waits past the splashes to the start screen, state 2 subState 1, so the first test's
        // mainMenu presses begin from there.
        assertTrue(waitFor(() -> canvas.state == 2 && canvas.subState == 1));
    }

    @After
    public void noErrors() throws Exception {
        assertNoErrors();
        // Runs only if the error check passed, and brings a test left on any screen back to home
        // or the start menu for the next test.
        home();
    }

    /** Buys shop row i by moving the cursor there from the top. */
    static void buy(int row) throws InterruptedException {
        // The cursor moves one row per press from wherever the last purchase left it, and the left
        // soft key buys the row it lands on.
        while (PetCanvas.selectedIndex < row) {
            press(DOWN);
        }
        while (PetCanvas.selectedIndex > row) {
            press(UP);
        }
        press(LEFT_SOFT);
    }

    @Test
    public void job03NewGameTakesANameOfOneToTenCharacters() throws Exception {
        mainMenu();
        press(FIRE);
        // FIRE on the first main-menu row opens the new-game screen, subState 3.
        assertEquals(3, canvas.subState);
        press(RIGHT_SOFT);
        Display display = Display.getDisplay(midlet);
        assertTrue(waitFor(() -> display.getCurrent() == canvas.nameBox));
        // An empty name is refused: after OK the TextBox is still the current screen.
        canvas.nameBox.setString("");
        canvas.commandAction(canvas.okCommand, canvas.nameBox);
        // A plain sleep rather than waitFor, since the check is that nothing changes.
        Thread.sleep(200);
        assertSame(canvas.nameBox, display.getCurrent());
        canvas.nameBox.setString("Mimi");
        canvas.commandAction(canvas.okCommand, canvas.nameBox);
        assertTrue(waitFor(() -> display.getCurrent() == canvas));
        assertEquals(3, canvas.subState);
        assertEquals("Mimi", canvas.petName);
        press(RIGHT_SOFT);
        assertTrue(waitFor(() -> display.getCurrent() == canvas.nameBox));
        canvas.nameBox.setString("Tom");
        // Back drops the typed name, so petName keeps Mimi.
        canvas.commandAction(canvas.backCommand, canvas.nameBox);
        assertTrue(waitFor(() -> display.getCurrent() == canvas));
        assertEquals("Mimi", canvas.petName);
        // The left soft key starts the game with the kept name; the values below are a new pet's
        // starting stats.
        press(LEFT_SOFT);
        assertTrue(waitFor(() -> canvas.state == 3));
        PetState pet = canvas.pet;
        assertEquals("Mimi", pet.name);
        assertTrue(pet.started);
        assertEquals(1000, pet.coins);
        assertEquals(1, pet.level);
        assertEquals(1, pet.status);
        assertEquals(1800, pet.hunger);
        assertEquals(3000, pet.cleanliness);
        assertEquals(599, pet.health);
        assertEquals(599, pet.mood);
    }

    @Test
    public void job04LoadRestoresThePetAndBagsOrSaysThereIsNoSave() throws Exception {
        try {
            // Removes any save so that the load below finds none; the exception for a missing
            // store is ignored.
            RecordStore.deleteRecordStore("data");
        } catch (RecordStoreException none) {
        }
        mainMenu();
        // The second row is load; with no save it shows subState 8, and the right soft key goes
        // back to the main menu.
        press(DOWN);
        press(FIRE);
        assertEquals(8, canvas.subState);
        press(RIGHT_SOFT);
        assertEquals(2, canvas.subState);

        PetState pet = newGame();
        pet.coins = 777;
        pet.age = 12;
        canvas.foodBag[3][0] = 2;
        canvas.foodBag[3][1] = 4;
        canvas.washBag[1][0] = 9;
        canvas.washBag[1][1] = 10;
        // Saves directly, then changes coins and bags, so the load must bring the saved values
        // back.
        assertTrue(canvas.saveGame());
        pet.coins = 5;
        canvas.foodBag[3][1] = 0;
        canvas.washBag[1][0] = 0;
        mainMenu();
        press(DOWN);
        press(FIRE);
        assertTrue(waitFor(() -> canvas.state == 3));
        assertEquals(777, pet.coins);
        // Only a lower bound, since the game keeps ticking after the load and may add hours.
        assertTrue(pet.age >= 12);
        assertArrayEquals(new byte[]{2, 4}, canvas.foodBag[3]);
        assertArrayEquals(new byte[]{9, 10}, canvas.washBag[1]);
    }

    @Test
    public void job07HomeIconsWrapAndOpenTheirScreens() throws Exception {
        newGame();
        while (PetCanvas.menuIndex != 0) {
            press(LEFT);
        }
        // Left from icon 0 wraps to icon 7, and right from 7 wraps back to 0.
        press(LEFT);
        assertEquals(7, PetCanvas.menuIndex);
        press(RIGHT);
        assertEquals(0, PetCanvas.menuIndex);
        // The pet's frame must move on its own, which shows the home screen is painting.
        int frame = canvas.frameIndex;
        assertTrue(waitFor(() -> canvas.frameIndex != frame));
        // The screen state each icon opens, in icon order 0 to 7.
        int[] screens = {4, 14, 6, 10, 8, 5, 7, 9};
        for (int icon = 0; icon < 8; icon++) {
            openHome(icon);
            assertEquals(screens[icon], canvas.state);
            ticks(2);
            press(RIGHT_SOFT);
            assertTrue(waitFor(() -> canvas.state == 3));
            // Leaving a screen keeps its icon selected.
            assertEquals(icon, PetCanvas.menuIndex);
        }
    }

    @Test
    public void job08ShopPutsEachItemInItsBagAndTakesThePrice() throws Exception {
        PetState pet = newGame();
        openHome(5);
        // Row 1 goes to food slot 0 as id 2 for 20 coins; row 6 goes to the wash bag as id 7 for
        // 10; row 17, id 18, costs 400 and lands in the food bag's second slot.
        buy(1);
        assertArrayEquals(new byte[]{2, 1}, canvas.foodBag[0]);
        assertEquals(980, pet.coins);
        buy(6);
        assertArrayEquals(new byte[]{7, 1}, canvas.washBag[0]);
        assertEquals(970, pet.coins);
        buy(17);
        assertArrayEquals(new byte[]{18, 1}, canvas.foodBag[1]);
        assertEquals(570, pet.coins);
        press(RIGHT_SOFT);
        assertTrue(waitFor(() -> canvas.state == 3));
    }

    @Test
    public void job09FeedRaisesHungerAndShowsTheGainForFiveTicks() throws Exception {
        PetState pet = newGame();
        canvas.foodBag[0][0] = 2;
        canvas.foodBag[0][1] = 1;
        canvas.foodBag[1][0] = 15;
        canvas.foodBag[1][1] = 1;
        openHome(0);
        // Set after the screen opens, with hourTick 0, so no game hour falls before the feed and
        // the gain is exact: 1000 plus 180 is 1180.
        pet.hunger = 1000;
        pet.hourTick = 0;
        press(FIRE);
        assertEquals(1180, pet.hunger);
        assertTrue(canvas.showGain);
        assertArrayEquals(new byte[]{2, 0}, canvas.foodBag[0]);
        assertTrue(waitFor(() -> !canvas.showGain));
        // A used-up slot is cleared by the next use, which feeds nothing.
        press(FIRE);
        assertArrayEquals(new byte[]{0, 0}, canvas.foodBag[0]);
        assertEquals(1180, pet.hunger);
        // 龙胆草 treats bucket 2.
        pet.health = 250;
        // Moves to food slot 1, which holds item 15; health 250 is bucket 2.
        press(RIGHT);
        press(FIRE);
        assertEquals(599, pet.health);
        // tick returns status to 1 once health is 500 or more.
        assertTrue(waitFor(() -> pet.status == 1));
    }

    @Test
    public void job10WashRaisesCleanliness() throws Exception {
        PetState pet = newGame();
        canvas.washBag[2][0] = 10;
        canvas.washBag[2][1] = 3;
        openHome(3);
        // Two presses right select wash slot 2.
        press(RIGHT, 2);
        pet.cleanliness = 1000;
        pet.hourTick = 0;
        // Item 10 adds 720, 1000 to 1720, and the count falls from 3 to 2.
        press(LEFT_SOFT);
        assertEquals(1720, pet.cleanliness);
        assertArrayEquals(new byte[]{10, 2}, canvas.washBag[2]);
    }

    @Test
    public void job11PlayRaisesMoodOnAWinOrDrawOnly() throws Exception {
        PetState pet = newGame();
        openHome(1);
        boolean won = false;
        // The computer's choice is random, so up to 12 rounds are played until one is won or
        // drawn.
        for (int round = 0; round < 12 && !won; round++) {
            pet.mood = 590;
            pet.hourTick = 0;
            press(FIRE);
            assertEquals(1, canvas.subState);
            press(RIGHT, 2);
            press(LEFT);
            int pick = PetCanvas.selectedIndex;
            assertEquals(1, pick);
            assertTrue(waitFor(() -> canvas.subState > 2));
            int outcome = canvas.subState;
            int other = canvas.randomResult;
            if (other == pick) {
                assertEquals(5, outcome);
            } else {
                // The same choice is 5, a draw; the other choice equal to (pick + 2) % 3 is 3, a
                // win; any other is 4, a loss. With pick 1 the win is against choice 0.
                assertEquals(other == (pick + 2) % 3 ? 3 : 4, outcome);
            }
            assertTrue(waitFor(() -> canvas.subState == 0));
            won = outcome != 4;
            // Mood starts each round at 590, so a win or draw shows as 599 and a loss leaves 590.
            assertEquals(won ? 599 : 590, pet.mood);
        }
        assertTrue(won);
    }

    @Test
    public void job12ProfileShowsThePetAndReturns() throws Exception {
        newGame();
        openHome(2);
        assertEquals(6, canvas.state);
        ticks(3);
        press(RIGHT_SOFT);
        assertTrue(waitFor(() -> canvas.state == 3));
    }

    @Test
    public void job13HospitalTreatsASickPet() throws Exception {
        PetState pet = newGame();
        pet.health = 250;
        openHome(4);
        // The first left soft key pays the 50-coin consultation, 1000 to 950; the second pays 160
        // for bucket 2 and restores health.
        press(LEFT_SOFT);
        assertEquals(1, canvas.subState);
        assertEquals(950, pet.coins);
        press(LEFT_SOFT);
        assertEquals(2, canvas.subState);
        assertEquals(790, pet.coins);
        assertEquals(599, pet.health);
        press(FIRE);
        assertTrue(waitFor(() -> canvas.state == 3));
        assertEquals(1, pet.status);
        // Health below 100 pays and is treated as bucket 1.
        pet.health = 50;
        openHome(4);
        press(LEFT_SOFT);
        press(LEFT_SOFT);
        // 790 less the 50 consultation and a 300 treatment for bucket 1 leaves 440.
        assertEquals(440, pet.coins);
        assertEquals(599, pet.health);
    }

    @Test
    public void hospitalHealthyPetAndTooFewCoins() throws Exception {
        PetState pet = newGame();
        openHome(4);
        // FIRE on a healthy pet still takes the consultation, then shows subState 3.
        press(FIRE);
        assertEquals(3, canvas.subState);
        assertEquals(950, pet.coins);
        press(FIRE);
        openHome(4);
        // With 40 coins the consultation is refused with subState 4 and nothing is taken.
        pet.coins = 40;
        press(FIRE);
        assertEquals(4, canvas.subState);
        assertEquals(40, pet.coins);
        press(FIRE);
        assertEquals(0, canvas.subState);
        // Enough for the consultation, not for the treatment: coins and health stay.
        pet.coins = 100;
        pet.health = 150;
        press(FIRE);
        assertEquals(1, canvas.subState);
        press(FIRE);
        assertEquals(4, canvas.subState);
        // Health 150 is bucket 1, whose treatment costs more than the 50 coins left after the
        // consultation.
        assertEquals(50, pet.coins);
        assertEquals(150, pet.health);
        press(FIRE);
        press(RIGHT_SOFT);
        assertTrue(waitFor(() -> canvas.state == 3));
        ticks(3);
    }

    @Test
    public void job14WorkPaysTheJobOfThePetsTierOnly() throws Exception {
        PetState pet = newGame();
        openHome(6);
        // Level 1 gives tierLimit 10, and the first row lists jobs 1 to 4.
        assertEquals(10, canvas.tierLimit);
        press(FIRE);
        assertEquals(1, canvas.subState);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, canvas.availableJobIds);
        // The second job row is refused: the list stays and no coins are paid; the first row then
        // pays 6 and sets the pet working.
        press(DOWN);
        press(FIRE);
        assertEquals(1, canvas.subState);
        assertEquals(1000, pet.coins);
        press(UP);
        press(FIRE);
        assertTrue(waitFor(() -> canvas.state == 3));
        assertEquals(1006, pet.coins);
        assertEquals(2, pet.status);
        // A working pet gets the notice, and any key goes home.
        openHome(6);
        press(DOWN);
        assertTrue(waitFor(() -> canvas.state == 3));
        assertEquals(1006, pet.coins);
    }

    @Test
    public void workTierFollowsTheLevelAndASickPetCannotWork() throws Exception {
        PetState pet = newGame();
        pet.level = 12;
        openHome(6);
        // Level 12 gives tierLimit 20, and the third row lists jobs 9 to 12.
        assertEquals(20, canvas.tierLimit);
        press(DOWN, 2);
        press(FIRE);
        assertArrayEquals(new byte[]{9, 10, 11, 12}, canvas.availableJobIds);
        // FIRE on the first job here is refused and the list stays; the second job pays.
        press(FIRE);
        assertEquals(1, canvas.subState);
        press(DOWN);
        press(FIRE);
        assertTrue(waitFor(() -> canvas.state == 3));
        assertEquals(1000 + 9 + 12, pet.coins);
        pet.level = 31;
        pet.health = 100;
        // Health 100 makes the pet sick on the next tick; with level 31 the tier is 40, and FIRE
        // then goes home without pay.
        assertTrue(waitFor(() -> pet.status == 3));
        openHome(6);
        assertEquals(40, canvas.tierLimit);
        press(FIRE);
        assertTrue(waitFor(() -> canvas.state == 3));
        assertEquals(1021, pet.coins);
    }

    @Test
    public void job15SystemSavesAndReturnsToTheStartMenu() throws Exception {
        PetState pet = newGame();
        pet.coins = 4321;
        openHome(7);
        // FIRE on the system screen's first row saves and sets savedMessage.
        press(FIRE);
        assertTrue(canvas.savedMessage);
        RecordStore store = RecordStore.openRecordStore("data", false);
        DataInputStream record = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        assertTrue(record.readBoolean());
        assertEquals(pet.name, record.readUTF());
        // After the started flag and the name, skips the 16 bytes before coins, which are written
        // as an int.
        record.skipBytes(16);
        assertEquals(4321, record.readInt());
        // Any key clears the message; the second row then returns to the start menu.
        press(UP);
        assertFalse(canvas.savedMessage);
        press(DOWN);
        press(FIRE);
        assertEquals(2, canvas.state);
        assertEquals(2, canvas.subState);
    }

    @Test
    public void job16HiddenCanvasPausesUntilTheFiveKey() throws Exception {
        newGame();
        PetState pet = pause();
        int tick = pet.hourTick;
        int menu = PetCanvas.menuIndex;
        // While paused, keys are ignored and the pet does not tick.
        press(RIGHT);
        ticks(3);
        assertEquals(tick, pet.hourTick);
        assertEquals(menu, PetCanvas.menuIndex);
        // Key 5 resumes the loop, and hourTick moves again.
        press(KEY_5);
        assertTrue(canvas.isRunning);
        assertTrue(waitFor(() -> pet.hourTick != tick));
        // The start menu does not pause, as the name TextBox hides the canvas there.
        mainMenu();
        canvas.hideNotify();
        assertTrue(canvas.isRunning);
    }

    @Test
    public void job17ThePetAgesHungryDirtyAndBored() throws Exception {
        PetState pet = newGame();
        // Three ticks before the hour ends, so the first game hour passes within the wait. Health
        // stays 599 because hunger 1770 and cleanliness 2960 stay in their good ranges.
        pet.hourTick = PetState.HOUR_TICKS - 3;
        assertTrue(waitFor(() -> pet.age == 1));
        assertEquals(1800 - PetState.HUNGER_LOSS, pet.hunger);
        assertEquals(3000 - PetState.CLEANLINESS_LOSS, pet.cleanliness);
        assertEquals(599 - PetState.MOOD_LOSS, pet.mood);
        assertEquals(599, pet.health);
        assertEquals(PetState.GROWTH_GAIN, pet.growth);
    }

    @Test
    public void bagsStackToTenThenRefuseWhenFull() throws Exception {
        PetState pet = newGame();
        canvas.foodBag[0][0] = 1;
        canvas.foodBag[0][1] = 9;
        // Slot 0 holds 9 of id 1 and takes one more to 10; the next add of the same item opens
        // slot 1.
        assertTrue(canvas.addToBag(0));
        assertArrayEquals(new byte[]{1, 10}, canvas.foodBag[0]);
        assertTrue(canvas.addToBag(0));
        assertArrayEquals(new byte[]{1, 1}, canvas.foodBag[1]);
        for (int i = 0; i < 4; i++) {
            canvas.washBag[i][0] = (byte) (7 + i);
            canvas.washBag[i][1] = 10;
        }
        openHome(5);
        // All four wash slots are full, so buying row 6 shows subState 3 and takes no coins.
        buy(6);
        assertEquals(3, canvas.subState);
        assertEquals(1000, pet.coins);
        // Any key leaves the full-bag notice.
        press(DOWN);
        assertEquals(0, canvas.subState);
        pet.coins = 5;
        // With 5 coins row 0 is refused with subState 2, and neither coins nor the bag change.
        buy(0);
        assertEquals(2, canvas.subState);
        assertEquals(5, pet.coins);
        assertArrayEquals(new byte[]{1, 1}, canvas.foodBag[1]);
    }

    @Test
    public void useItemIgnoresIdZeroAndMedicineForAnotherIllness() throws Exception {
        newGame();
        PetState pet = pause();
        pet.health = 250;
        pet.hunger = 2950;
        pet.useItem((byte) 0);
        // Neither id 0 nor item 11 changes health at bucket 2.
        pet.useItem((byte) 11);
        assertEquals(250, pet.health);
        pet.health = 50;
        // Item 18 cures bucket 1, and health 50 counts as bucket 1 through Math.max(health / 100,
        // 1).
        pet.useItem((byte) 18);
        assertEquals(599, pet.health);
        // Food caps hunger at 3000 whatever the gain: 2950 plus item 6's gain.
        pet.useItem((byte) 6);
        assertEquals(3000, pet.hunger);
        pet.cleanliness = 2900;
        pet.useItem((byte) 10);
        assertEquals(3000, pet.cleanliness);
    }

    /** Runs game hours on the paused game's pet. */
    static void hours(PetState pet, int n) {
        // HOUR_TICKS ticks from hourTick 0 make exactly one game hour.
        for (int i = 0; i < n * PetState.HOUR_TICKS; i++) {
            pet.tick();
        }
    }

    @Test
    public void tickKeepsStatsInRangeAndANeglectedPetFallsSick() throws Exception {
        newGame();
        PetState pet = pause();
        pet.hourTick = 0;
        pet.hunger = 10;
        pet.cleanliness = 20;
        pet.mood = 5;
        pet.status = 2;
        // One neglected hour clamps hunger, cleanliness and mood at 0 instead of going negative,
        // and costs 20 health.
        hours(pet, 1);
        assertEquals(0, pet.hunger);
        assertEquals(0, pet.cleanliness);
        assertEquals(0, pet.mood);
        assertEquals(599 - PetState.HEALTH_LOSS, pet.health);
        // Health 579 falls to 519 over three hours while the pet still works; the fifth hour makes
        // 499, below 500, so it falls sick.
        hours(pet, 3);
        assertEquals(2, pet.status);
        hours(pet, 1);
        assertEquals(3, pet.status);
        int growth = pet.growth;
        // Thirty hours take health down to 0 and hold it there, and a sick pet gains no growth.
        hours(pet, 30);
        assertEquals(0, pet.health);
        assertEquals(growth, pet.growth);
        assertEquals(3, pet.status);
        // Restoring health ends sickness within a single tick.
        pet.health = 599;
        pet.tick();
        assertEquals(1, pet.status);
    }

    @Test
    public void tickLevelsUpOnGrowthAndEndsAWorkShift() throws Exception {
        newGame();
        PetState pet = pause();
        pet.hourTick = 0;
        pet.growth = PetState.LEVEL_GROWTH - 1;
        pet.status = 2;
        pet.workTime = 0;
        // Growth 23 plus 1 reaches 24, so the level rises from 1 to 2 and growth restarts at 0.
        hours(pet, 1);
        assertEquals(2, pet.level);
        assertEquals(0, pet.growth);
        // The first hour counted workTime 1; six more make 7, still working, and the eighth ends
        // the shift.
        hours(pet, PetState.SHIFT_HOURS - 2);
        assertEquals(2, pet.status);
        hours(pet, 1);
        assertEquals(1, pet.status);
        assertEquals(0, pet.workTime);
    }
}
