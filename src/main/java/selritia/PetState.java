package selritia;

import javax.microedition.lcdui.Graphics;

/**
 * The pet: its stats, the needs that time brings, the items used on it and its figure on the home
 * screen. Ranges: hunger and cleanliness 0-3000, health and mood 0-599, status 1 growing, 2
 * working, 3 sick. drawNumber cannot draw a negative number, so no stat goes below 0.
 */
public class PetState {

    /**
     * Frame sequences on the actor (43 x 43), happy (43 x 53) and dao (63 x 47) sheets. Screens
     * hand frameIndex on from an actor sequence to a happy one and back, so those two have the same
     * length.
     */
    static final int ACTOR_FRAMES[] = {0, 0, 1, 1, 2, 2, 1, 1};
    static final int HAPPY_FRAMES[] = {0, 0, 1, 1, 2, 2, 1, 1};
    static final int TOOL_FRAMES[] = {0, 1, 2, 3, 3, 2, 1, 0};
    static final int MAX_HUNGER = 3000, MAX_CLEANLINESS = 3000, MAX_HEALTH = 599;
    // The good ranges: hunger 720-1800, cleanliness 1080 and up; health below 500 is sick.
    static final int HUNGER_LOW = 720, HUNGER_HIGH = 1800, CLEAN_LOW = 1080, SICK_HEALTH = 500;
    // Ticks of about 60 ms in one game hour, so a game hour lasts some 6 seconds.
    static final int HOUR_TICKS = 100;
    // What falls each game hour; health falls only while hunger or cleanliness is outside its
    // good range.
    static final int HUNGER_LOSS = 30, CLEANLINESS_LOSS = 40, MOOD_LOSS = 10, HEALTH_LOSS = 20;
    // Growth gained each game hour by a pet that is not sick, and the growth that makes a level.
    static final int GROWTH_GAIN = 1, LEVEL_GROWTH = 24;
    // Game hours of one work shift.
    static final int SHIFT_HOURS = 8;

    PetCanvas canvas;
    boolean started;
    String name;
    /**
     * Where the pet stands on the home screen. A game loaded without a new one restores neither
     * the place nor the status, so the pet starts where a new pet stands, growing.
     */
    int x = 66, y = 82;
    int age, level, growth, skill, coins, hunger, cleanliness, health, mood, luck, score;
    int status = 1, workTime;
    // Ticks into the current game hour.
    int hourTick;

    PetState(PetCanvas petCanvas) {
        canvas = petCanvas;
    }

    /**
     * Starts every field afresh for a new game.
     */
    void create(int petX, int petY, String petName, int petLevel, int petGrowth, int petHealth,
            int petHunger, int petCleanliness, int petMood, int petCoins, int petStatus,
            boolean petStarted) {
        x = petX;
        y = petY;
        name = petName;
        level = petLevel;
        growth = petGrowth;
        health = petHealth;
        hunger = petHunger;
        cleanliness = petCleanliness;
        mood = petMood;
        coins = petCoins;
        status = petStatus;
        started = petStarted;
        age = 0;
        skill = 0;
        luck = 0;
        score = 0;
        workTime = 0;
        hourTick = 0;
    }

    /**
     * One game tick. Each game hour the pet ages, grows hungry, dirty and bored, loses health while
     * neglected, grows while not sick and counts its work shift. Sickness follows health on every
     * tick, so a cure ends it at once.
     */
    void tick() {
        if (++hourTick >= HOUR_TICKS) {
            hourTick = 0;
            age++;
            hunger = Math.max(hunger - HUNGER_LOSS, 0);
            cleanliness = Math.max(cleanliness - CLEANLINESS_LOSS, 0);
            mood = Math.max(mood - MOOD_LOSS, 0);
            if (hunger < HUNGER_LOW || hunger > HUNGER_HIGH || cleanliness < CLEAN_LOW) {
                health = Math.max(health - HEALTH_LOSS, 0);
            }
            if (status != 3) {
                growth += GROWTH_GAIN;
                if (growth >= LEVEL_GROWTH) {
                    growth = 0;
                    level++;
                }
            }
            if (status == 2 && ++workTime >= SHIFT_HOURS) {
                status = 1;
                workTime = 0;
            }
        }
        if (health < SICK_HEALTH) {
            status = 3;
        } else if (status == 3) {
            status = 1;
        }
    }

    /**
     * Uses the shop item with this id (PetCanvas.itemTable row id - 1); id 0, a cleared bag slot,
     * does nothing. Food (kind 1) adds column 6 to hunger, a bath item (kind 2) adds it to
     * cleanliness, and a medicine (kind 3) cures, as the hospital does, a pet whose health bucket
     * is the one in its column 7; health below 100 counts as bucket 1.
     */
    void useItem(byte id) {
        if (id == 0) {
            return;
        }
        int item[] = PetCanvas.itemTable[id - 1];
        switch (item[1]) {
            default:
                break;

            case 1:
                hunger = Math.min(hunger + item[6], MAX_HUNGER);
                break;

            case 2:
                cleanliness = Math.min(cleanliness + item[6], MAX_CLEANLINESS);
                break;

            case 3:
                if (Math.max(health / 100, 1) == item[7]) {
                    health = MAX_HEALTH;
                }
                break;
        }
    }

    /**
     * Draws the pet where it stands from the home screen's happy sheet (43 x 53 cells), one frame
     * of its sequence per paint.
     */
    void drawPet(Graphics g) {
        PetCanvas.drawSprite(g, x, y, 43, 53, HAPPY_FRAMES[canvas.frameIndex], canvas.images[1]);
        if (canvas.frameIndex >= HAPPY_FRAMES.length - 1) {
            canvas.frameIndex = 0;
        } else {
            canvas.frameIndex++;
        }
    }
}
