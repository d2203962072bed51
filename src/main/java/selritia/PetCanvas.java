/*
 * Runs a full-screen virtual pet game on a Nokia FullCanvas. One thread, started by startThread,
 * loops every 60 ms through pollKeys, updateState and a blocking repaint, while keyPressed and
 * keyReleased fill keyState from the event thread. The current screen is held in state; most
 * screens also keep their own step in subState and a cursor in selectedIndex. To leave a screen, a
 * handler sets state to STATE_TRANSITION and nextState to the target, and the next tick frees the
 * screen images and loads the new ones through setState. The pet's numbers live in a PetState that
 * is advanced each tick once started, and saveGame and loadGame keep the pet and both bags in one
 * record of the "data" record store.
 */
package selritia;

import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Implements Runnable for the game loop in run, and CommandListener for the OK and Back commands
 * of the pet-name TextBox.
 */
public class PetCanvas extends FullCanvas implements Runnable, CommandListener {

    /**
     * Created at most once: startThread tests it for null, so a second call cannot start a second
     * loop over the same fields.
     */
    Thread gameThread;
    /**
     * Used to switch the display to the name box and back (display, showCanvas) and to quit from
     * the start menu (exitGame).
     */
    SelriTiaMidlet midlet;
    Font font;
    /**
     * Only loadGame keeps its store in this field; saveGame opens and closes its own local handle.
     */
    RecordStore recordStore;
    Random random;
    /**
     * Built in showNameInput and matched by identity in commandAction, so they must be the same
     * objects that were added to nameBox.
     */
    Command okCommand, backCommand;
    TextBox nameBox;
    /**
     * Shared pet model: ticked in updateState, drawn on the home screen, changed by the shop, bag,
     * work, hospital and play handlers, and written field by field by saveGame and loadGame.
     */
    PetState pet;
    static final int ANIM_FRAME_COUNT = 5, MENU_VISIBLE_ROWS = 5;
    static final int SUB_IDLE = 1;
    static final int SUB_ACTIVE = 2;
    static final int SUB_WAIT = 1;
    static final int SUB_DONE = 2;
    static final int SUB_BUSY = 3;
    static final int SUB_RESULT = 4;
    static final int SUB_PAUSE = 5;
    static final int SUB_HOLD = 6;
    static final int SUB_FINISH = 7;
    static final int SUB_EXIT = 8;
    /**
     * Screen numbers, held in state and nextState.
     */
    static final int STATE_SPLASH = 1;
    static final int STATE_START_MENU = 2;
    static final int STATE_HOME = 3;
    static final int STATE_FOOD = 4;
    static final int STATE_SHOP = 5;
    static final int STATE_PROFILE = 6;
    static final int STATE_WORK = 7;
    static final int STATE_HOSPITAL = 8;
    static final int STATE_SYSTEM = 9;
    static final int STATE_WASH = 10;
    static final int STATE_LIVING = 11;
    static final int STATE_TOOLS = 12;
    /**
     * One-tick loading screen: while it is current, paint shows a loading message and updateState
     * swaps in nextState.
     */
    static final int STATE_TRANSITION = 13;
    static final int STATE_PLAY = 14;
    static final String MAIN_MENU_LABELS[];
    static final String HOME_MENU_LABELS[];
    /**
     * Indexed by itemTable column 3.
     */
    static final String ITEM_NAMES[];
    /**
     * Read in fixed bands: 0-1 name the stat a shop item raises; 2-7 are the health wording at
     * health / 100 + 2; 8-13 the mood wording at mood / 100 + 8; 14-16 the status line at status +
     * 13.
     */
    static final String STATUS_TEXTS[];
    static final String INFO_LABELS[];
    /**
     * Indexed by hospitalTable column 1 in the hospital price list.
     */
    static final String HEALTH_LABELS[];
    /**
     * Indexed by jobTable column 1, and by selectedIndex on the workplace list, so its eight
     * entries match workplaces 0-7 of jobTable.
     */
    static final String WORK_PLACES[];
    /**
     * Indexed by job id - 1, the same row as jobTable.
     */
    static final String JOB_TITLES[];
    /**
     * Job ids of the workplace the player opened, in table order. updateWork fills it, and
     * paintWork and the hire step read it by selectedIndex 0-3.
     */
    byte availableJobIds[];
    /**
     * Eight slots of {item id, count}. Id 0 marks a free slot, and counts stack to at most 10 (see
     * addToBag). Items of kinds 1 and 3 go here.
     */
    byte foodBag[][];
    /**
     * Four slots laid out like foodBag, for items of kind 2.
     */
    byte washBag[][];
    /**
     * [3] is the key currently held (cleared on release), [2] the last key pressed, latched until
     * the next poll; [0] and [1] are the copies pollKeys takes once per tick. Update code reads
     * only [0], so each press is seen on exactly one tick.
     */
    byte keyState[];
    /**
     * images[] holds per-screen pictures, loaded by setState and nulled by releaseImages; the
     * other fields are loaded once in loadImages or by setState and are not cleared by
     * releaseImages.
     */
    Image images[], foodImage, dialogImage, numberImage, menuIcon, selectImage,
            barEmptyImage, barFullImage, levelIcon, heartIcon, actorImage, headImage,
            happyActorImage;
    /**
     * Static so the static drawSprite helpers can reset the clip to the full screen. menuIndex is
     * the home-bar cursor, which wraps around; selectedIndex is the cursor of the current screen,
     * which is clamped. animTimer and frameCounter count ticks.
     */
    static int screenWidth, screenHeight, animTimer, selectedIndex, menuIndex, frameCounter;
    /**
     * frameIndex is the frame of the current animation; blinkPhase cycles 0-5 for blinking text;
     * currentWorkplace is the WORK_PLACES index shown on the job list; randomResult is the pick
     * made in the play screen; tierLimit is the job tier chosen on entering the work screen.
     */
    byte nextState, state, subState, frameIndex, blinkPhase, currentWorkplace,
            randomResult, tierLimit;
    /**
     * savedMessage keeps the save dialog up until the next key; isRunning false pauses the whole
     * game; showGain shows the "+N" figure after an item is used.
     */
    boolean savedMessage, isRunning, unusedFlag, showGain;
    /**
     * Paging for the help and about texts. page starts at 1, and linesPerPage is derived from the
     * font height in the constructor.
     */
    byte page, linesPerPage;
    /**
     * Name given to a new pet. It starts as the default and is replaced by the text from the name
     * box.
     */
    String petName;
    /**
     * Jobs, one row per job id. Columns: [0] the id 1-32, where id - 1 is both the JOB_TITLES
     * index and this row; [1] the WORK_PLACES index; [3] the base pay, to which pet.level is
     * added; [4] the tier that tierLimit must equal. Each workplace has exactly four rows, in tier
     * order 10, 20, 30, 40. updateWork fills the 4-byte availableJobIds from them, and paintWork
     * reads the tier from rows 0-3 whichever workplace is shown.
     */
    static final int jobTable[][] = {
        {1, 0, 0, 5, 10}, {2, 0, 1, 7, 20},
        {3, 0, 2, 10, 30}, {4, 0, 3, 15, 40},
        {5, 1, 4, 8, 10}, {6, 1, 5, 10, 20},
        {7, 1, 6, 13, 30}, {8, 1, 7, 15, 40},
        {9, 2, 8, 6, 10}, {10, 2, 9, 9, 20},
        {11, 2, 10, 12, 30}, {12, 2, 11, 15, 40},
        {13, 3, 12, 7, 10}, {14, 3, 13, 9, 20},
        {15, 3, 14, 11, 30}, {16, 3, 15, 14, 40},
        {17, 4, 16, 5, 10}, {18, 4, 17, 7, 20},
        {19, 4, 18, 10, 30}, {20, 4, 19, 15, 40},
        {21, 5, 20, 6, 10}, {22, 5, 21, 9, 20},
        {23, 5, 22, 12, 30}, {24, 5, 23, 15, 40},
        {25, 6, 24, 7, 10}, {26, 6, 25, 9, 20},
        {27, 6, 26, 11, 30}, {28, 6, 27, 14, 40},
        {29, 7, 28, 8, 10}, {30, 7, 29, 10, 20},
        {31, 7, 30, 13, 30}, {32, 7, 31, 15, 40}};
    /**
     * Shop items, where row = id - 1 (callers index itemTable[id - 1]). Columns: [0] the id 1-18;
     * [1] the bag kind, with 1 and 3 going into foodBag and 2 into washBag; [2] the frame in
     * the food sprite sheet; [3] the ITEM_NAMES index; [4] the STATUS_TEXTS index naming the stat
     * shown; [5] the price in coins; [6] the "+N" figure shown after use. Rows of kind 3 carry an
     * eighth value.
     */
    static final int itemTable[][] = {
        {1, 1, 0, 0, 0, 10, 90}, {2, 1, 1, 1, 0, 20, 180},
        {3, 1, 2, 2, 0, 30, 360}, {4, 1, 3, 3, 0, 40, 720},
        {5, 1, 4, 4, 0, 50, 900}, {6, 1, 5, 5, 0, 60, 1080},
        {7, 2, 6, 6, 1, 10, 90}, {8, 2, 7, 7, 1, 20, 180},
        {9, 2, 8, 8, 1, 25, 360}, {10, 2, 9, 9, 1, 35, 720},
        {11, 3, 10, 10, 6, 20, 0, 4}, {12, 3, 11, 11, 6, 20, 0, 4},
        {13, 3, 12, 12, 5, 60, 0, 3}, {14, 3, 13, 13, 5, 60, 0, 3},
        {15, 3, 14, 14, 4, 120, 0, 2}, {16, 3, 15, 15, 4, 120, 0, 2},
        {17, 3, 16, 16, 3, 200, 0, 1}, {18, 3, 17, 17, 3, 400, 0, 1}};
    /**
     * One row per health bucket 0-5. Columns: [0] the bucket, matched against max(health / 100,
     * 1); [1] the HEALTH_LABELS index; [2] the consultation fee; [3] the treatment fee; [4] the
     * hospitalText row with the diagnosis. Loops start at row 1. For example, health 250 falls in
     * bucket 2: a 50-coin consultation, then a 160-coin treatment.
     */
    static final int hospitalTable[][] = {
        {0, 0, 0, 0, 0}, {1, 1, 50, 300, 1}, {2, 2, 50, 160, 2},
        {3, 3, 50, 80, 3}, {4, 4, 50, 20, 4}, {5, 5, 50, 0, 5}};
    /**
     * Rows 1-4 hold the diagnosis for buckets 1-4. Row 5 is the intro shown at subStates 0 and 4,
     * row 6 the no-treatment-needed text (subState 3), and row 7 the cured text (subState 2).
     */
    static final String hospitalText[][];
    /**
     * Filled by the instance initializer below, which runs before the constructor body. They are
     * shown page by page in start-menu subStates 4 and 5.
     */
    String helpText[];
    String aboutText[];

    static {
        MAIN_MENU_LABELS = (new String[]{
            "\u65B0\u7684\u6E38\u620F", "\u52A0\u8F7D\u8FDB\u5EA6", "\u6E38\u620F\u5E2E\u52A9", "\u6E38\u620F\u5173\u4E8E", "\u9000\u51FA\u6E38\u620F"
        });
        HOME_MENU_LABELS = (new String[]{
            "\u5582\u98DF", "\u6E38\u620F", "\u72B6\u6001", "\u6D17\u6FA1", "\u770B\u75C5", "\u5546\u5E97", "\u6253\u5DE5", "\u7CFB\u7EDF"
        });
        ITEM_NAMES = (new String[]{
            "\u9EA6 \u5708", "\u82F9 \u679C", "\u9999 \u8549", "\u897F \u74DC", "\u7315\u7334\u6843",
            "\u8461 \u8404", "\u6D74 \u7403", "\u9999 \u7682", "\u6D74 \u5DFE", "\u6C90\u6D74\u9732",
            "\u677F\u84DD\u6839", "\u6D88\u98DF\u7247", "\u7518\u8349\u5242", "\u6B62\u75DB\u7247",
            "\u9F99\u80C6\u8349", "\u9000\u70E7\u836F", "\u4F55\u9996\u4E4C", "\u8FD8\u9B42\u4E39"
        });
        STATUS_TEXTS = (new String[]{
            "\u9965\u997F", "\u6E05\u6D01", "(\u6B7B\u4EA1)", "(\u7EDD\u75C7)", "(\u91CD\u75C5)",
            "(\u5C0F\u75C5)", "(\u4E0D\u8212\u670D)", "(\u5065\u5EB7)", "(\u53CA\u5DEE)", "(\u5F88\u5DEE)",
            "(\u90C1\u95F7)", "(\u4E00\u822C)", "(\u597D)", "(\u5F88\u597D)",
            "\u6210\u957F\u4E2D\u2026\u2026", "\u6253\u5DE5\u4E2D\u2026\u2026", "\u751F\u75C5\u4E86\u2026\u2026"
        });
        INFO_LABELS = (new String[]{
            "\u6635 \u79F0\uFF1A", "\u5E74 \u9F84\uFF1A", "\u7B49 \u7EA7\uFF1A",
            "\u6210 \u957F\uFF1A", "\u9965 \u997F\uFF1A", "\u6E05 \u6D01\uFF1A",
            "\u5065 \u5EB7\uFF1A", "\u5FC3 \u60C5\uFF1A", "\u72B6 \u6001\uFF1A"
        });
        HEALTH_LABELS = (new String[]{
            "\u6B7B  \u4EA1", "\u4E0D\u8212\u670D", "\u5C0F  \u75C5",
            "\u91CD  \u75C5", "\u7EDD  \u75C7", "\u5065  \u5EB7"
        });
        WORK_PLACES = (new String[]{
            "\u8857\u9053\u529E\u4E8B\u5904", "\u5EFA\u7B51\u5DE5\u5730",
            "\u9752\u79BE\u5927\u9152\u5E97", "\u827A\u672F\u5267\u9662",
            "\u5BA0\u7269\u7535\u89C6\u53F0", "\u6F6E\u6D41\u9020\u578B\u5C4B",
            "\u5BA0\u7269\u62A5\u793E", "\u516C\u76CA\u793E\u533A"
        });
        JOB_TITLES = (new String[]{
            "\u6E05\u6D01\u5DE5", "\u8857\u9053\u7BA1\u7406\u5458", "\u8857\u9053\u6C11\u8B66",
            "\u8857\u9053\u4E3B\u4EFB", "\u8FD0\u8F93\u53F8\u673A", "\u625B\u6C99\u888B",
            "\u6CB9\u6F06\u5DE5", "\u5EFA\u7B51\u5DE5\u7A0B\u5E08", "\u670D\u52A1\u751F",
            "\u6D17\u7897\u5DE5", "\u53A8\u5E08", "\u9910\u5385\u7ECF\u7406", "\u7535\u5F71\u6F14\u5458",
            "\u6B4C\u624B", "\u821E\u8E48\u5BB6", "\u6307\u6325\u5BB6", "\u4E3B\u6301\u4EBA",
            "\u7535\u53F0\u7B56\u5212", "\u6444\u50CF\u5E08", "\u706F\u5149\u5E08",
            "\u5C0F\u5DE5", "\u53D1\u578B\u5E08", "\u7F8E\u5BB9\u5E08", "\u670D\u88C5\u8BBE\u8BA1\u5E08",
            "\u6444\u5F71\u5E08", "\u65B0\u95FB\u8BB0\u8005", "\u64B0\u7A3F\u4EBA", "\u4E3B\u7F16",
            "\u73AF\u4FDD\u7814\u7A76\u5458", "\u73AF\u4FDD\u5FD7\u613F\u8005", "\u793E\u533A\u7BA1\u7406\u5458",
            "\u73AF\u536B\u5DE5\u4EBA"
        });
        hospitalText = (new String[][]{
            {""},
            {
                "\u54CE\u54DF\uFF01\u95EE\u9898\u5F88\u4E25\u91CD\uFF0C\u4E0D",
                "\u8FC7\u6211\u4E5F\u4E0D\u662F\u4E2A\u5EB8\u533B\uFF0C\u662F",
                "\u53EF\u4EE5\u6CBB\u597D\u7684\u3002"
            },
            {
                "\u600E\u4E48\u62D6\u4E86\u8FD9\u4E48\u4E45\u624D\u6765\u770B",
                "\u75C5\u5462\uFF0C\u8FD8\u662F\u597D\u597D\u6CBB\u7597\u4E00",
                "\u4E0B\u5427\uFF01"
            },
            {
                "\u662F\u5DE5\u4F5C\u7D2F\u7684\u5427\uFF01\u5403\u70B9\u836F",
                "\u5C31\u4F1A\u597D\u7684\u3002"
            },
            {
                "\u6CA1\u4E8B\u7684\uFF01\u662F\u4E2A\u5C0F\u611F\u5192\u4E86\uFF01"
            },
            {
                "\u4F60\u7684\u5BA0\u7269\u751F\u75C5\u4E86\u5417\uFF1F\u522B\u62C5",
                "\u5FC3\uFF0C\u8BA9\u6211\u7ED9\u5B83\u5F00\u4E2A\u5904\u65B9\uFF0C",
                "\u4F60\u5C31\u77E5\u9053\u600E\u4E48\u533B\u6CBB\u5B83\u4E86\uFF01"
            },
            {
                "\u4F60\u7684\u5BA0\u7269\u5F88\u5065\u5EB7\u4E0D\u9700\u8981",
                "\u6CBB\u7597\uFF0C\u8BF7\u56DE\u5427\uFF01"
            },
            {
                "\u60A8\u7684\u5BA0\u7269\u7684\u75C5\u597D\u4E86\uFF0C\u53EF",
                "\u4EE5\u5065\u5065\u5EB7\u5EB7\u7684\u6210\u957F\u4E86\uFF01"
            }
        });
    }

    {
        helpText = (new String[]{
            "                 \u5E2E  \u52A9",
            "\u4ECB\u7ECD\uFF1A",
            "\u867D\u7136\u5B83\u662F\u4E00\u53EA\u7CBE\u7075\uFF0C\u751F\u6D3B\u5728",
            "\u8DDF\u4EBA\u7C7B\u5B8C\u5168\u4E0D\u4E00\u6837\u7684\u7A7A\u95F4\u91CC\uFF0C",
            "\u7236\u4EB2\u7684\u91CE\u5FC3\u2026\u2026\u9F20\u7C7B\u7684\u4E16\u6001",
            "\u708E\u51C9\u6CA1\u6709\u4E00\u6837\u4E1C\u897F\u8BA9\u5B83\u611F\u53D7",
            "\u5230\u4E00\u4E1D\u6E29\u6696\u548C\u5E78\u798F\u3002\u7136\u800C\u5B83",
            "\u5374\u5411\u5F80\u5E73\u51E1\u7684\u4EBA\u95F4\u751F\u6D3B\u2026\u2026",
            "\u4EBA\u7C7B\u867D\u7136\u6709\u65F6\u53EF\u7231\uFF0C\u53EF\u6068\uFF0C",
            "\u53EF\u662F\u4ED6\u4EEC\u4E4B\u95F4\u7684\u611F\u60C5\u5374\u662F\u65E0",
            "\u6CD5\u53D6\u4EE3\u7684\uFF0C\u5B83\u5077\u5077\u7684\u8DD1\u5230\u4EBA",
            "\u95F4\uFF0C\u6765\u611F\u53D7\u75DB\u82E6\u3001\u5FEB\u4E50\u7684\u751F",
            "\u6D3B\u3002\u5B83\u53C8\u968F\u65F6\u9762\u4E34\u7740\u6B7B\u4EA1\u7684",
            "\u5371\u673A\u2026\u2026\u5B83\u7684\u4E00\u751F\u6CE8\u5B9A\u8981\u6709",
            "\u8BB8\u591A\u6CE2\u6298\uFF0C\u76F8\u53CD\u5B83\u7684\u4E00\u751F\u8FD8",
            "\u4F1A\u9047\u5230\u8BB8\u591A\u673A\u9047\uFF0C\u52AA\u529B\u7684\u5B66",
            "\u4E60\uFF0C\u62FC\u547D\u7684\u5DE5\u4F5C\uFF0C\u90FD\u5C06\u4E3A\u5B83",
            "\u8F89\u714C\u7684\u4EBA\u751F\u5199\u51FA\u7EDA\u70C2\u7684\u7BC7\u7AE0\u3002",
            "\u6E38\u620F\u89C4\u5219\uFF1A\u6E38\u620F\u5F00\u59CB\u540E\u73A9\u5BB6",
            "\u8981\u7ED9\u5BA0\u7269\u8D77\u4E00\u4E2A\u540D\u5B57\uFF0C\u7136\u540E",
            "\u8FDB\u5165\u6E38\u620F\uFF0C\u73A9\u5BB6\u8981\u5408\u7406\u7684\u5B89",
            "\u6392\u5DE5\u4F5C\u4F11\u606F\uFF0C\u8981\u5408\u7406\u7684\u996E\u98DF\uFF0C",
            "\u751F\u75C5\u7684\u65F6\u5019\u8981\u53CA\u65F6\u53BB\u533B\u9662\u3002",
            "\u6700\u7EC8\u76EE\u7684\u662F\u73A9\u5BB6\u5C06\u5B83\u57F9\u517B\u957F",
            "\u5927\u3002\u5C4F\u5E55\u4E0B\u65B9\u7684\u72B6\u6001\u4F9D\u6B21\u662F",
            "\u201C\u5582\u98DF\u201D\u3001\u201C\u6E38\u620F\u201D\u3001\u201C\u72B6",
            "\u6001\u201D\u3001\u201C\u6D17\u6FA1\u201D\u3001\u201C\u770B\u75C5\u201D\u3001",
            "\u201C\u5546\u5E97\u201D\u3001\u201C\u6253\u5DE5\u201D\u3001\u201C\u7CFB",
            "\u7EDF\u201D\uFF1B\u5C4F\u5E55\u4E0A\u65B9\u7684\u8FDB\u5EA6\u6761\u5206",
            "\u522B\u4EE3\u8868\u5BA0\u7269\u9965\u997F\u503C\u548C\u5FC3\u60C5\u503C\u3002",
            "\u6E38\u620F\u64CD\u4F5C\u65B9\u6CD5\uFF1A\u6E38\u620F\u8FC7\u7A0B\u4E2D",
            "\u65B9\u5411\u952E\u5206\u522B\u9009\u62E9\u4E0A\u4E0B\u5DE6\u53F3\u7684",
            "\u83DC\u5355\u9009\u9879\uFF0C\u5DE6\u8F6F\u952E\u786E\u5B9A\uFF0C\u53F3",
            "\u8F6F\u952E\u8FD4\u56DE\u3002",
            "\u5BA2\u670D\u7535\u8BDD:010-00000000",
            "\u5BA2\u670DEMAIL:support@staff",
            ".example"
        });
        aboutText = (new String[]{
            "               \u5173  \u4E8E",
            "\u84DD\u6E7E\uFF1A\u9177\u9F20\u5B9D\u8D1D",
            "\u53D1\u884C\uFF1A\u84DD\u6E7E\u4EE3\u7406\u53D1\u884C",
            "\u53D1\u884C\u5546\u7F51\u7AD9\uFF1A",
            "  http://www.publisher.example",
            "\u5236\u4F5C\uFF1A\u9752\u79BE\u8F6F\u4EF6 ",
            "  www.maker.example",
            "\u5BA2\u670D\u7535\u8BDD\uFF1A010-00000000",
            "\u76D1\u5236\uFF1A\u5F20\u4E09",
            "\u7B56\u5212\uFF1A\u674E\u56DB \u738B\u4E94",
            "\u7A0B\u5E8F\uFF1A\u738B\u4E94",
            "\u7F8E\u5DE5\uFF1A\u8D75\u516D",
            "\u68C0\u6D4B\uFF1A\u94B1\u4E03",
            "\u79FB\u690D\uFF1A\u5B59\u516B"
        });
    }

    /**
     * The order of the steps matters: font must be set before linesPerPage divides by its height,
     * and loadImages runs before setState so the shared images exist for the first paint. The loop
     * runs only once startThread has been called.
     */
    public PetCanvas(SelriTiaMidlet petgamemidlet) {
        random = new Random();
        availableJobIds = new byte[4];
        foodBag = new byte[8][2];
        washBag = new byte[4][2];
        keyState = new byte[4];
        petName = "\u9177\u9F20\u5B9D\u8D1D";
        images = new Image[7];
        isRunning = true;
        midlet = petgamemidlet;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // The layout is fixed at 208 by 208 rather than read from the canvas size; every position
        // and the clip reset in drawSprite use these two values.
        screenWidth = 208;
        screenHeight = 208;
        if (pet == null) {
            pet = new PetState(this);
        }
        page = 1;
        // Lines that fit the help and about screens after a 10-pixel margin; for example, a
        // 13-pixel font gives 198 / 13 = 15 lines per page.
        linesPerPage = (byte) ((screenHeight - 10) / font.getHeight());
        subState = 0;
        // Both start at the splash screen, so no transition runs first, and setState(state) loads
        // the two splash images.
        nextState = STATE_SPLASH;
        state = STATE_SPLASH;
        selectedIndex = 0;
        frameCounter = 0;
        loadImages();
        setState(state);
    }

    /**
     * Name prompt prefilled with the default name, at most 6 characters of any kind, with OK and
     * Back commands.
     */
    void showNameInput() {
        // The third argument caps the box at 6 characters.
        nameBox = new TextBox("\u8F93\u5165\u5BA0\u7269\u7684\u540D\u5B57\uFF1A",
                "\u9177\u9F20\u5B9D\u8D1D", 6, TextField.ANY);
        okCommand = new Command("\u786E\u5B9A", Command.OK, 1);
        backCommand = new Command("\u8FD4\u56DE", Command.BACK, 1);
        nameBox.addCommand(okCommand);
        nameBox.addCommand(backCommand);
        nameBox.setCommandListener(this);
        midlet.display.setCurrent(nameBox);
    }

    /**
     * Shared images for frames, digits, gauges, icons and the pet sprites. releaseImages never
     * clears them, so they last for the whole run. A missing file leaves null, which fails at draw
     * time and is logged by run each tick.
     */
    void loadImages() {
        dialogImage = loadImage("dia");
        numberImage = loadImage("num");
        barEmptyImage = loadImage("x1");
        barFullImage = loadImage("x2");
        levelIcon = loadImage("lv");
        heartIcon = loadImage("hh");
        headImage = loadImage("head");
        happyActorImage = loadImage("happy");
        actorImage = loadImage("actor");
    }

    void startThread() {
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    /**
     * Loads the pictures a screen needs and resets its step. updateState calls it right after
     * releaseImages. Screens with no case here (hospital, profile, system) draw only with images
     * from loadImages, and STATE_HOME leaves subState as its caller set it.
     */
    void setState(int i) {
        switch (i) {
            default:
                break;

            case STATE_SPLASH:
                images[0] = loadImage("l1");
                images[1] = loadImage("l2");
                subState = 1;
                animTimer = 0;
                break;

            // images[1] holds the pet sprite that the name-confirm step (subState 3) animates.
            case STATE_START_MENU:
                images[0] = loadImage("open");
                images[1] = loadImage("actor");
                subState = 1;
                frameIndex = 0;
                selectedIndex = 0;
                break;

            // menuIcon and selectImage are not cleared by releaseImages. The food and wash screens
            // draw selectImage without loading it, which works because they are entered only from
            // the home screen.
            case STATE_HOME:
                images[0] = loadImage("bg");
                images[1] = loadImage("happy");
                menuIcon = loadImage("menu");
                selectImage = loadImage("select");
                break;

            case STATE_FOOD:
                // foodImage is the item sprite sheet, drawn with the frame in itemTable column 2;
                // images[0] is the screen background.
                foodImage = loadImage("food");
                images[0] = loadImage("eat");
                subState = 0;
                break;

            case STATE_SHOP:
                foodImage = loadImage("food");
                subState = 0;
                break;

            case STATE_PROFILE:
                subState = 0;
                break;

            // The tier is fixed on entering the screen: levels up to 10 give 10, 11-20 give 20,
            // 21-30 give 30, and above 30 give 40. It must equal column 4 of a jobTable row for
            // that job to be taken.
            case STATE_WORK:
                if (pet.level <= 10) {
                    tierLimit = 10;
                } else if (pet.level > 10 && pet.level <= 20) {
                    tierLimit = 20;
                } else if (pet.level > 20 && pet.level <= 30) {
                    tierLimit = 30;
                } else if (pet.level > 30) {
                    tierLimit = 40;
                }
                subState = 0;
                break;

            case STATE_WASH:
                images[0] = loadImage("xi");
                subState = 0;
                break;

            // The seven slots match images.length 7, and paintPlay reads them by index: [0] the
            // three option icons, [1] the hand sheet, [2] the pet's hand sheet, [3] the pet, [4]
            // the background, [6] the tool animation.
            case STATE_PLAY:
                images[0] = loadImage("handmenu");
                images[1] = loadImage("hand");
                images[2] = loadImage("petHand");
                images[3] = loadImage("actor");
                images[4] = loadImage("play");
                images[5] = loadImage("happy");
                images[6] = loadImage("dao");
                subState = 0;
                break;
        }
    }

    /**
     * Uses one item from slot i of foodBag (j = 1) or washBag (j = 2). A positive count is
     * decremented and the id is kept, so a slot can sit at count 0 with its id. The paint methods
     * hide such a slot, and the next use of it clears both bytes instead of decrementing.
     */
    void decayBagSlot(int i, int j) {
        switch (j) {
            default:
                break;

            case 1:
                if (foodBag[i][1] > 0) {
                    foodBag[i][1]--;
                } else {
                    foodBag[i][0] = 0;
                    foodBag[i][1] = 0;
                }
                break;

            case 2:
                if (washBag[i][1] > 0) {
                    washBag[i][1]--;
                } else {
                    washBag[i][0] = 0;
                    washBag[i][1] = 0;
                }
                break;
        }
    }

    // Stacks the item into a matching slot (up to 10) or the first free one; false if the bag is full.
    boolean addToBag(int i) {
        // Kinds 1 and 3 share foodBag and kind 2 uses washBag. Slots are scanned in order: id
        // 0 is free, a stack of 10 is passed over, and a free slot met before a matching stack
        // takes the item as a new stack.
        switch (itemTable[i][1]) {
            default:
                break;

            case 1:
            case 3:
                // Example: foodBag holds {3,10}, {0,0}, {3,2} and item id 3 is bought. Slot 0 is a
                // full stack and is passed over, and slot 1 is free, so a new stack of 1 starts
                // there while slot 2 keeps its 2. When every slot holds another id or a full
                // stack, the method returns false and the shop shows its bag-full dialog.
                for (int j = 0; j < foodBag.length; j++) {
                    if (foodBag[j][0] == itemTable[i][0]) {
                        if (foodBag[j][1] < 10) {
                            foodBag[j][1]++;
                            return true;
                        }
                    } else if (foodBag[j][0] == 0) {
                        foodBag[j][0] = (byte) itemTable[i][0];
                        foodBag[j][1]++;
                        return true;
                    }
                }
                break;

            case 2:
                for (int k = 0; k < washBag.length; k++) {
                    if (washBag[k][0] == itemTable[i][0]) {
                        if (washBag[k][1] < 10) {
                            washBag[k][1]++;
                            return true;
                        }
                    } else if (washBag[k][0] == 0) {
                        washBag[k][0] = (byte) itemTable[i][0];
                        washBag[k][1]++;
                        return true;
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Synchronized with pollKeys so a press cannot slip in between its copy of [2] and the
     * clearing of [2]. The key codes used here, -1 to -7 and 53 for the 5 key, all fit the byte
     * cast.
     */
    public synchronized void keyPressed(int i) {
        keyState[3] = (byte) i;
        keyState[2] = (byte) i;
    }

    /**
     * Clears only the held copy, so a key pressed and released within one tick is still seen
     * through the latched [2].
     */
    public void keyReleased(int i) {
        keyState[3] = 0;
    }

    /**
     * Pauses when the canvas is hidden. The start menu is exempt because the name TextBox replaces
     * the canvas while state is STATE_START_MENU, and pausing there would need a 5 press to go on
     * after naming.
     */
    public void hideNotify() {
        if (state != STATE_START_MENU) {
            isRunning = false;
        }
    }

    /**
     * Key codes are the FullCanvas ones: -1 up, -2 down, -3 left, -4 right, -5 centre select, -6
     * left soft key, -7 right soft key. Clearing [2] after the copy makes a press count for one
     * tick only.
     */
    public synchronized void pollKeys() {
        keyState[0] = keyState[2];
        keyState[1] = keyState[3];
        keyState[2] = 0;
    }

    /**
     * While paused, neither the pet nor any screen is updated, so no stat changes until the 5 key
     * resumes the game.
     */
    void updateState() {
        if (isRunning) {
            // The pet is advanced before the screen handler, so the handler and the following
            // paint see this tick's values.
            if (pet.started) {
                pet.tick();
            }
            switch (state) {
                default:
                    break;

                case STATE_SPLASH:
                    updateSplash();
                    break;

                case STATE_START_MENU:
                    updateStartMenu();
                    break;

                // releaseImages runs before setState so the old screen's bitmaps can be collected
                // before new ones load. Because paint follows update in the same loop pass, the
                // loading text is drawn once, on the tick that set STATE_TRANSITION. Setting
                // nextState to 0 leaves nothing pending.
                case STATE_TRANSITION:
                    if (nextState != state) {
                        releaseImages();
                        setState(nextState);
                        state = nextState;
                        nextState = 0;
                    }
                    break;

                case STATE_HOME:
                    updateHomeMenu();
                    break;

                case STATE_FOOD:
                    updateFoodBag();
                    break;

                case STATE_SHOP:
                    updateShopPurchase();
                    break;

                case STATE_HOSPITAL:
                    updateHospital();
                    break;

                case STATE_PROFILE:
                    updateProfile();
                    break;

                case STATE_WORK:
                    updateWork();
                    break;

                case STATE_SYSTEM:
                    updateSave();
                    break;

                case STATE_WASH:
                    updateWash();
                    break;

                case STATE_PLAY:
                    updatePlay();
                    break;
            }
        } else if (keyState[0] == KEY_NUM5) {
            isRunning = true;
        }
    }

    /**
     * A three-way guessing round. In subState 0 the player starts the round or leaves; in 1 a
     * 20-tick countdown lets left and right pick option 0-2; in 2 a random pick is drawn and
     * compared; then 3 and 5 add mood after 10 ticks, while 4 plays the tool animation and adds
     * none.
     */
    void updatePlay() {
        switch (subState) {
            default:
                break;

            case 0:
                // Any of the three start keys resets the countdown and puts the cursor on option
                // 0.
                if (keyState[0] == -6 || keyState[0] == -5) {
                    subState = 1;
                    animTimer = 0;
                    selectedIndex = 0;
                } else if (keyState[0] == -7) {
                    state = STATE_TRANSITION;
                    nextState = STATE_HOME;
                    selectedIndex = 0;
                    subState = 0;
                }
                break;

            case 1:
                switch (keyState[0]) {
                    default:
                        break;

                    // Left and right move over the three options without wrapping, clamped to 0
                    // and 2.
                    case -3:
                        decrementSelection(0);
                        break;

                    case -4:
                        incrementSelection(2);
                        break;
                }
                // paintPlay shows 3 while animTimer is up to 10, 2 up to 15, and 1 after that. The
                // pick is fixed on the 21st tick, roughly 1.3 s at the 60 ms loop rate.
                if (animTimer >= 20) {
                    subState = 2;
                    animTimer = 0;
                    // randomInt(3) yields 0, 1 or 2, the same range as selectedIndex.
                    randomResult = (byte) randomInt(3);
                } else {
                    animTimer++;
                }
                break;

            case 2:
                try {
                    // Holds the game thread for 1.5 s, so the frame painted on the previous tick,
                    // with both hands shown, stays up. No tick or key poll runs meanwhile; a key
                    // pressed during the wait stays latched in keyState[2].
                    Thread.sleep(1500L);
                } catch (Exception _ex) {
                }
                // A draw (same index) goes to subState 5, which, like 3, adds mood.
                if (selectedIndex == randomResult) {
                    subState = 5;
                    frameIndex = 0;
                    break;
                }
                // The three cases keep one rule: with s the player's pick, r == (s + 1) % 3 gives
                // subState 4 (tool animation, no mood) and r == (s + 2) % 3 gives subState 3
                // (happy pet, +20 mood). For example, s 1 with r 2 gives 4, and s 1 with r 0 gives
                // 3.
                switch (selectedIndex) {
                    default:
                        break;

                    case 0:
                        if (randomResult == 1) {
                            subState = 4;
                        } else if (randomResult == 2) {
                            subState = 3;
                        }
                        break;

                    case 1:
                        if (randomResult == 2) {
                            subState = 4;
                        } else if (randomResult == 0) {
                            subState = 3;
                        }
                        break;

                    case 2:
                        if (randomResult == 0) {
                            subState = 4;
                        } else if (randomResult == 1) {
                            subState = 3;
                        }
                        break;
                }
                // Both counters restart so the result animation begins at its first frame and the
                // mood timer at zero.
                frameIndex = 0;
                frameCounter = 0;
                break;

            case 3:
            case 5:
                // The reward comes after 10 ticks, and mood is capped at 599; for example, 590 +
                // 20 = 610 is stored as 599.
                if (frameCounter == 10) {
                    subState = 0;
                    pet.mood += 20;
                    if (pet.mood > 599) {
                        pet.mood = 599;
                    }
                    frameCounter = 0;
                } else {
                    frameCounter++;
                }
                break;

            case 4:
                // Ends after the last TOOL_FRAMES frame, advanced here once per tick rather than
                // in paint.
                if (frameIndex >= PetState.TOOL_FRAMES.length - 1) {
                    frameIndex = 0;
                    subState = 0;
                } else {
                    frameIndex++;
                }
                break;
        }
    }

    /**
     * Shows each splash image for six ticks: animTimer counts 0 to 5, and the next tick switches.
     */
    void updateSplash() {
        if (subState == 1) {
            if (animTimer < 5) {
                animTimer++;
            } else {
                animTimer = 0;
                subState = 2;
            }
        } else if (subState == 2) {
            if (animTimer < 5) {
                animTimer++;
            } else {
                animTimer = 0;
                // Goes to the start menu directly, without the transition step; setState replaces
                // images[0] and images[1] in place.
                nextState = STATE_START_MENU;
                state = STATE_START_MENU;
                setState(nextState);
            }
        }
    }

    /**
     * Save dialog flow: while savedMessage is set, any key just closes the dialog. Otherwise the
     * cursor moves over two options, 0 save and 1 back to the title, clamped to 0-1.
     */
    void updateSave() {
        if (savedMessage) {
            if (keyState[0] != 0) {
                savedMessage = false;
            }
        } else {
            switch (keyState[0]) {
                default:
                    break;

                case -7:
                    state = STATE_TRANSITION;
                    nextState = STATE_HOME;
                    selectedIndex = 0;
                    break;

                case -6:
                case -5:
                    if (selectedIndex == 0) {
                        // The confirmation shows only when saveGame returns true; a failed save
                        // leaves the menu as it was.
                        if (saveGame()) {
                            savedMessage = true;
                        }
                    } else if (selectedIndex == 1) {
                        // Back to the title: setState sets subState 1, which the next line
                        // replaces with 2 so the menu list shows at once without the press-any-key
                        // step. The pet in memory is kept.
                        releaseImages();
                        state = STATE_START_MENU;
                        setState(state);
                        subState = 2;
                        selectedIndex = 0;
                    }
                    break;

                case -2:
                    incrementSelection(1);
                    break;

                case -1:
                    decrementSelection(0);
                    break;
            }
        }
    }

    /**
     * j is the health bucket, taken once per tick; health below 100 is treated as bucket 1, the
     * worst one the table lists. Flow: 0 pays the consultation; 1 pays the treatment, when the
     * coins cover it, and restores health to 599; 2 is cured; 3 needs no treatment; 4 lacks coins.
     * The 5 key (KEY_NUM5, code 53) confirms here along with -6 and -5.
     */
    void updateHospital() {
        // Example: health 250 gives bucket 2, health 40 gives 0 and is raised to 1, and health 599
        // gives 5.
        int j = Math.max(pet.health / 100, 1);
        switch (subState) {
            default:
                break;

            case 0:
                if (keyState[0] == -6 || keyState[0] == -5 || keyState[0] == KEY_NUM5) {
                    // Affordability is tested against row 1's fee, and every row from 1 to 5 lists
                    // the same 50. The loop then charges the one row whose bucket matches, since
                    // column 0 values are unique. Example: 120 coins at bucket 2 leaves 70 coins
                    // and moves to subState 1.
                    if (pet.coins >= hospitalTable[1][2]) {
                        for (int i = 1; i < hospitalTable.length; i++) {
                            if (hospitalTable[i][0] == j) {
                                pet.coins -= hospitalTable[i][2];
                            }
                        }

                        // Buckets 1-4 go on to treatment; bucket 5, health 500 and up, needs none.
                        subState = (byte) (j <= 4 ? 1 : 3);
                    } else {
                        subState = 4;
                    }
                } else if (keyState[0] == -7) {
                    state = STATE_TRANSITION;
                    nextState = STATE_HOME;
                    selectedIndex = 0;
                    subState = 0;
                }
                break;

            case 1:
                if (keyState[0] == -6 || keyState[0] == -5 || keyState[0] == KEY_NUM5) {
                    subState = 2;
                    // Charges column 3 and restores full health (599) when the coins cover the
                    // fee. Otherwise it moves to subState 4 with health unchanged; confirming from
                    // there goes back to subState 0, where the consultation is charged again.
                    // Example: bucket 2 with 70 coins is short of 160, so subState becomes 4.
                    for (int k = 1; k < hospitalTable.length; k++) {
                        if (hospitalTable[k][0] == j && pet.coins < hospitalTable[k][3]) {
                            subState = 4;
                        } else if (hospitalTable[k][0] == j) {
                            pet.coins -= hospitalTable[k][3];
                            pet.health = 599;
                        }
                    }
                } else if (keyState[0] == -7) {
                    state = STATE_TRANSITION;
                    nextState = STATE_HOME;
                    selectedIndex = 0;
                    subState = 0;
                }
                break;

            // Both result screens wait for a confirm key and then return home.
            case 2:
            case 3:
                if (keyState[0] == -6 || keyState[0] == -5 || keyState[0] == KEY_NUM5) {
                    state = STATE_TRANSITION;
                    nextState = STATE_HOME;
                    selectedIndex = 0;
                    subState = 0;
                }
                break;

            case 4:
                if (keyState[0] == -6 || keyState[0] == -5 || keyState[0] == KEY_NUM5) {
                    subState = 0;
                }
                break;
        }
    }

    /**
     * The profile is read-only; only the right soft key leaves it.
     */
    void updateProfile() {
        if (keyState[0] == -7) {
            state = STATE_TRANSITION;
            nextState = STATE_HOME;
            selectedIndex = 0;
            subState = 0;
        }
    }

    /**
     * Start-menu steps: 1 title with press-any-key, 2 main menu, 3 name confirm, 4 help, 5 about,
     * 8 no-save notice.
     */
    void updateStartMenu() {
        switch (subState) {
            default:
                break;

            case 1:
                if (keyState[0] != 0) {
                    subState = 2;
                }
                break;

            case 2:
                // Up and down move over the five entries, clamped to 0-4.
                if (keyState[0] == -1) {
                    decrementSelection(0);
                } else if (keyState[0] == -2) {
                    incrementSelection(MAIN_MENU_LABELS.length - 1);
                } else if (keyState[0] == -6 || keyState[0] == -5) {
                    if (selectedIndex == 0) {
                        subState = 3;
                    } else if (selectedIndex == 1) {
                        // Opening with createIfNecessary false, and closing again, only tests that
                        // a save exists. A missing store raises RecordStoreNotFoundException, a
                        // RecordStoreException, which leads to the no-save screen (subState 8).
                        try {
                            RecordStore.openRecordStore("data", false).closeRecordStore();
                        } catch (RecordStoreException _ex) {
                            subState = 8;
                            return;
                        }
                        // The store has just been shown to exist; loadGame fills pet and both bags
                        // before the switch to the home screen.
                        loadGame();
                        selectedIndex = 0;
                        state = STATE_TRANSITION;
                        nextState = STATE_HOME;
                    } else if (selectedIndex == 2) {
                        subState = 4;
                        selectedIndex = 0;
                    } else if (selectedIndex == 3) {
                        subState = 5;
                        selectedIndex = 0;
                    } else if (selectedIndex == 4) {
                        midlet.exitGame();
                    }
                }
                break;

            case 3:
                if (keyState[0] == -6 || keyState[0] == -5) {
                    // Starts a fresh pet with petName and fixed starting numbers. The meaning of
                    // each argument follows PetState.create's parameter order, and true is stored
                    // as the started flag that lets updateState tick the pet.
                    pet.create(66, 82, petName, 1, 0, 599, 1800, 3000, 599, 1000, 1, true);
                    state = STATE_TRANSITION;
                    nextState = STATE_HOME;
                    selectedIndex = 0;
                } else if (keyState[0] == -7) {
                    // Opens the name box; commandAction then brings the canvas back at this same
                    // step with the new name.
                    showNameInput();
                }
                break;

            case 4:
            case 5:
                String as[] = null;
                // Both texts share the paging code, and page carries over only until the right
                // soft key resets it to 1.
                if (subState == 4) {
                    as = helpText;
                } else if (subState == 5) {
                    as = aboutText;
                }
                if (keyState[0] == -1) {
                    if (page > 1) {
                        page--;
                    }
                } else if (keyState[0] == -2) {
                    // Page count, rounded up. For example, the 37 help lines at 15 per page give
                    // 37 % 15 = 7, not zero, so 2 + 1 = 3 pages.
                    int l = as.length % linesPerPage != 0 ? as.length / linesPerPage + 1 : as.length / linesPerPage;
                    if (page < l) {
                        page++;
                    }
                } else if (keyState[0] == -7) {
                    subState = 2;
                    page = 1;
                    selectedIndex = 0;
                }
                break;

            case 8:
                if (keyState[0] == -7) {
                    subState = 2;
                    selectedIndex = 0;
                }
                break;
        }
    }

    /**
     * Handler for state 10. It uses items from washBag and otherwise follows the same flow as
     * updateFoodBag.
     */
    void updateWash() {
        switch (keyState[0]) {
            default:
                break;

            case -6:
            case -5:
                // The id test lets a slot with count 0 through. decayBagSlot runs before the id is
                // read, so such a slot is cleared first and useItem then receives 0; a slot with a
                // positive count passes its id.
                if (washBag[selectedIndex][0] != 0) {
                    decayBagSlot(selectedIndex, 2);
                    pet.useItem(washBag[selectedIndex][0]);
                    frameCounter = 0;
                    showGain = true;
                }
                break;

            case -4:
                // Left and right move over the four slots, clamped to 0-3.
                incrementSelection(washBag.length - 1);
                break;

            case -3:
                decrementSelection(0);
                break;

            case -7:
                state = STATE_TRANSITION;
                nextState = STATE_HOME;
                selectedIndex = 0;
                subState = 0;
                break;
        }
        // Same five-tick timer for the "+N" figure that paintWash draws.
        if (frameCounter == 5) {
            showGain = false;
            frameCounter = 0;
        } else {
            frameCounter++;
        }
    }

    /**
     * Left and right move over the eight icons and wrap. A confirm key opens the screen at
     * menuIndex, in the same order as HOME_MENU_LABELS, and each case resets selectedIndex so the
     * next screen's cursor starts at 0.
     */
    void updateHomeMenu() {
        switch (keyState[0]) {
            default:
                break;

            case -6:
            case -5:
                switch (menuIndex) {
                    default:
                        break;

                    case 0:
                        state = STATE_TRANSITION;
                        nextState = STATE_FOOD;
                        selectedIndex = 0;
                        subState = 0;
                        break;

                    case 1:
                        state = STATE_TRANSITION;
                        nextState = STATE_PLAY;
                        // The play screen also needs animTimer cleared, because its countdown
                        // counts from it.
                        animTimer = 0;
                        selectedIndex = 0;
                        subState = 0;
                        break;

                    case 2:
                        state = STATE_TRANSITION;
                        nextState = STATE_PROFILE;
                        selectedIndex = 0;
                        subState = 0;
                        break;

                    case 3:
                        state = STATE_TRANSITION;
                        nextState = STATE_WASH;
                        selectedIndex = 0;
                        subState = 0;
                        break;

                    case 4:
                        state = STATE_TRANSITION;
                        nextState = STATE_HOSPITAL;
                        selectedIndex = 0;
                        subState = 0;
                        break;

                    case 5:
                        state = STATE_TRANSITION;
                        nextState = STATE_SHOP;
                        selectedIndex = 0;
                        subState = 0;
                        break;

                    case 6:
                        state = STATE_TRANSITION;
                        nextState = STATE_WORK;
                        selectedIndex = 0;
                        subState = 0;
                        break;

                    case 7:
                        state = STATE_TRANSITION;
                        nextState = STATE_SYSTEM;
                        selectedIndex = 0;
                        subState = 0;
                        break;
                }
                break;

            case -4:
                // Wraps: from the last icon (7) right goes to 0, and prevMenu below sends 0 left
                // to 7.
                nextMenu(HOME_MENU_LABELS.length - 1, 0);
                break;

            case -3:
                prevMenu(0, HOME_MENU_LABELS.length - 1);
                break;
        }
    }

    void updateFoodBag() {
        switch (keyState[0]) {
            default:
                break;

            case -7:
                state = STATE_TRANSITION;
                nextState = STATE_HOME;
                selectedIndex = 0;
                subState = 0;
                break;

            case -6:
            case -5:
                // Same order as updateWash: the slot is decayed before its id is passed to
                // useItem, so a hidden slot with count 0 is cleared and useItem receives 0.
                if (foodBag[selectedIndex][0] != 0) {
                    decayBagSlot(selectedIndex, 1);
                    pet.useItem(foodBag[selectedIndex][0]);
                    frameCounter = 0;
                    showGain = true;
                }
                break;

            case -4:
                incrementSelection(foodBag.length - 1);
                break;

            case -3:
                decrementSelection(0);
                break;
        }
        // Five-tick timer for the "+N" figure. paintFoodBag raises the figure by frameCounter
        // pixels, so it rises 1 px per tick until showGain turns off. The counter runs on every
        // tick, not only after a use.
        if (frameCounter == 5) {
            showGain = false;
            frameCounter = 0;
        } else {
            frameCounter++;
        }
    }

    /**
     * subState 0 (the default branch) lists workplaces; 1 lists the chosen workplace's four jobs;
     * 2 does nothing.
     */
    void updateWork() {
        switch (subState) {
            case 1:
                switch (keyState[0]) {
                    default:
                        break;

                    // From the job list, the right soft key returns to the workplace list, not
                    // home.
                    case -7:
                        selectedIndex = 0;
                        subState = 0;
                        break;

                    case -6:
                    case -5:
                        for (int j = 0; j < jobTable.length; j++) {
                            // Hires only when the chosen job's tier equals tierLimit. The pet
                            // becomes working (status 2), workTime restarts, and the pay, base
                            // plus level, is added at once. Example: level 12 gives tier 20, and
                            // at workplace 1 job 6 has base 10, so coins rise by 22. A job of
                            // another tier leaves everything as it was.
                            if (tierLimit == jobTable[j][4] && jobTable[j][0] == availableJobIds[selectedIndex]) {
                                pet.status = 2;
                                pet.workTime = 0;
                                pet.coins += jobTable[j][3] + pet.level;
                                state = STATE_TRANSITION;
                                nextState = STATE_HOME;
                                selectedIndex = 0;
                                subState = 0;
                            }
                        }
                        break;

                    case -2:
                        incrementSelection(availableJobIds.length - 1);
                        break;

                    case -1:
                        decrementSelection(0);
                        break;
                }
                break;

            case 2:
                break;

            default:
                // Working (2) or sick (3) pets cannot pick a job; any key returns home.
                if (pet.status != 2 && pet.status != 3) {
                    switch (keyState[0]) {
                        default:
                            break;

                        case -7:
                            state = STATE_TRANSITION;
                            nextState = STATE_HOME;
                            selectedIndex = 0;
                            subState = 0;
                            break;

                        case -6:
                        case -5:
                            byte i = 0;
                            // Collects the chosen workplace's job ids in table order. With four
                            // rows per workplace, i ends at exactly 4, the size of
                            // availableJobIds.
                            for (int k = 0; k < jobTable.length; k++) {
                                if (jobTable[k][1] == selectedIndex) {
                                    availableJobIds[i] = (byte) jobTable[k][0];
                                    i++;
                                }
                            }

                            // Kept so paintWork can title the job list after selectedIndex is
                            // reset below.
                            currentWorkplace = (byte) selectedIndex;
                            subState = 1;
                            selectedIndex = 0;
                            break;

                        case -2:
                            // Up and down move over the eight workplaces, clamped to 0-7.
                            incrementSelection(WORK_PLACES.length - 1);
                            break;

                        case -1:
                            decrementSelection(0);
                            break;
                    }
                } else if (keyState[0] != 0) {
                    state = STATE_TRANSITION;
                    nextState = STATE_HOME;
                    selectedIndex = 0;
                    subState = 0;
                }
                break;
        }
    }

    /**
     * subState 0 is the item list; 2 (too few coins) and 3 (bag full) are dialogs that any key
     * closes. selectedIndex is the itemTable row, clamped to 0-17.
     */
    void updateShopPurchase() {
        if (subState == 0) {
            switch (keyState[0]) {
                default:
                    break;

                case -7:
                    state = STATE_TRANSITION;
                    nextState = STATE_HOME;
                    selectedIndex = 0;
                    subState = 0;
                    break;

                case -6:
                case -5:
                    // Coins are taken only after addToBag succeeds, so a full bag costs nothing.
                    // Example: 25 coins against item 3's price of 30 gives the too-few-coins
                    // dialog.
                    if (pet.coins >= itemTable[selectedIndex][5]) {
                        if (addToBag(selectedIndex)) {
                            pet.coins -= itemTable[selectedIndex][5];
                        } else {
                            subState = 3;
                        }
                    } else {
                        subState = 2;
                    }
                    break;

                case -2:
                    incrementSelection(itemTable.length - 1);
                    break;

                case -1:
                    decrementSelection(0);
                    break;
            }
        } else if (subState == 2) {
            if (keyState[0] != 0) {
                subState = 0;
            }
        } else if (subState == 3 && keyState[0] != 0) {
            subState = 0;
        }
    }

    /**
     * Draws the screen for the current state; when paused, a pause notice is drawn instead. The
     * paint methods also advance frameIndex and blinkPhase, so those animations step once per
     * repaint.
     */
    protected void paint(Graphics g) {
        g.setFont(font);
        if (isRunning) {
            switch (state) {
                default:
                    break;

                case STATE_SPLASH:
                    paintSplash(g);
                    break;

                case STATE_START_MENU:
                    paintStartMenu(g);
                    break;

                case STATE_HOME:
                    paintHomeBar(g);
                    // The pet is drawn over the home bar only once it has been created or loaded.
                    if (pet.started) {
                        pet.drawPet(g);
                    }
                    break;

                case STATE_FOOD:
                    paintFoodBag(g);
                    break;

                case STATE_SHOP:
                    paintShop(g);
                    break;

                case STATE_PROFILE:
                    paintProfile(g);
                    break;

                case STATE_WORK:
                    paintWork(g);
                    break;

                case STATE_HOSPITAL:
                    paintHospital(g);
                    break;

                case STATE_SYSTEM:
                    paintSystemMenu(g);
                    break;

                case STATE_WASH:
                    paintWash(g);
                    break;

                case STATE_PLAY:
                    paintPlay(g);
                    break;

                case STATE_TRANSITION:
                    String s = "\u6E38\u620F\u52A0\u8F7D\u4E2D\u2026\u2026";
                    g.setColor(14217464);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    drawTextShadow(g, s, 20592, 13684944, screenWidth / 2, screenHeight / 2, 17, font);
                    break;
            }
        } else {
            g.setColor(14217464);
            g.fillRect(0, 0, screenWidth, screenHeight);
            String s1 = "\u6E38\u620F\u6682\u505C\u4E2D";
            // Two centred lines, 15 pixels apart, on a plain background.
            drawTextShadow(g, s1, 20592, 13684944, screenWidth / 2, screenHeight / 2 - 10, 17, font);
            s1 = "\u63095\u952E\u7EE7\u7EED";
            drawTextShadow(g, s1, 20592, 13684944, screenWidth / 2, screenHeight / 2 + 5, 17, font);
        }
    }

    /**
     * Layout per subState: 0 invites the player, 1 shows the countdown and option bar, 2 both
     * picks, 3 the happy pet, 4 the tool animation, 5 the draw.
     */
    void paintPlay(Graphics g) {
        g.setFont(font);
        g.drawImage(images[4], 0, 0, 20);
        paintStatusBar(g, pet.level);
        switch (subState) {
            default:
                break;

            case 0:
                drawTextShadow(g, "\u6211\u4EEC\u4E00\u8D77\u505A\u6E38\u620F\u5427\uFF01", 20592, 13684944, screenWidth / 2, (screenHeight - 43) / 2 - 20, 17, font);
                // The idle pet loops through ACTOR_FRAMES, one frame per repaint.
                drawSprite(g, (screenWidth - 43) / 2, screenHeight - 120, 43, 43, PetState.ACTOR_FRAMES[frameIndex], images[3]);
                if (frameIndex >= PetState.ACTOR_FRAMES.length - 1) {
                    frameIndex = 0;
                } else {
                    frameIndex++;
                }
                // Soft-key labels at the lower left and lower right, matching the -6 and -7 keys
                // that updatePlay reads.
                drawTextShadow(g, "\u5F00\u59CB", 20592, 13684944, 15, screenHeight - 20, 20, font);
                drawTextShadow(g, "\u8FD4\u56DE", 20592, 13684944, screenWidth - 40, screenHeight - 20, 20, font);
                break;

            case 1:
                drawSprite(g, (screenWidth / 2 - 54) / 2, (screenHeight - 50 - 56) / 2, 54, 56, 0, images[1]);
                drawSprite(g, (screenWidth / 2 - 43) / 2 + screenWidth / 2, (screenHeight - 50 - 43) / 2, 43, 43, 0, images[3]);
                if (animTimer <= 10) {
                    drawNumber(g, 3, (screenWidth - 7) / 2, (screenHeight - 10) / 2, 7, 10, numberImage);
                } else if (animTimer <= 15) {
                    drawNumber(g, 2, (screenWidth - 7) / 2, (screenHeight - 10) / 2, 7, 10, numberImage);
                } else {
                    drawNumber(g, 1, (screenWidth - 7) / 2, (screenHeight - 10) / 2, 7, 10, numberImage);
                }
                drawFrame(g, 0, screenHeight - 50, screenWidth, 50, 16, 16, dialogImage);
                g.setColor(6123415);
                // Highlight box one pixel larger on each side than the 31-pixel icon at i * 52 +
                // 21; for example, selectedIndex 1 puts it at x 72.
                g.fillRect(selectedIndex * 52 + 20, screenHeight - 50 + 9, 33, 33);
                for (int i = 0; i < 3; i++) {
                    drawSprite(g, i * 52 + 21, screenHeight - 50 + 10, 31, 31, i, images[0]);
                    drawNumber(g, i + 1, i * 52 + 21, screenHeight - 15, 7, 10, numberImage);
                }

                break;

            case 2:
                // Hand frame selectedIndex + 1 shows the player's pick, since frame 0 is the empty
                // hand of subState 1; the pet's hand uses frame randomResult.
                drawSprite(g, (screenWidth / 2 - 54) / 2, (screenHeight - 50 - 56) / 2, 54, 56, selectedIndex + 1, images[1]);
                drawFrame(g, 0, screenHeight - 50, screenWidth, 50, 16, 16, dialogImage);
                drawSprite(g, (screenWidth / 2 - 43) / 2 + screenWidth / 2 - 35, (screenHeight - 93) / 2, 34, 32, randomResult, images[2]);
                // The pet is drawn mirrored, with frame 3 of its sheet.
                drawSpriteMirrored(g, (screenWidth / 2 - 43) / 2 + screenWidth / 2, (screenHeight - 50 - 43) / 2, 43, 43, 3, images[3]);
                for (int j = 0; j < 3; j++) {
                    drawSprite(g, j * 52 + 21, screenHeight - 50 + 10, 31, 31, j, images[0]);
                    drawNumber(g, j + 1, j * 52 + 21, screenHeight - 15, 7, 10, numberImage);
                }
                break;

            case 3:
                drawSprite(g, (screenWidth / 2 - 54) / 2, (screenHeight - 50 - 56) / 2, 54, 56, 0, images[1]);
                drawSprite(g, (screenWidth / 2 - 43) / 2 + screenWidth / 2, (screenHeight - 50 - 43) / 2, 43, 53, PetState.HAPPY_FRAMES[frameIndex], happyActorImage);
                if (frameIndex >= PetState.HAPPY_FRAMES.length - 1) {
                    frameIndex = 0;
                } else {
                    frameIndex++;
                }
                break;

            case 4:
                drawSprite(g, (screenWidth / 2 - 54) / 2, (screenHeight - 106) / 2, 54, 56, 0, images[1]);
                // The frame is advanced in updatePlay, so this draws whichever TOOL_FRAMES entry
                // is current.
                drawSprite(g, (screenWidth / 2 - 63) / 2 + screenWidth / 2, (screenHeight - 97) / 2, 63, 47, PetState.TOOL_FRAMES[frameIndex], images[6]);
                break;

            case 5:
                drawSprite(g, (screenWidth / 2 - 54) / 2, (screenHeight - 106) / 2, 54, 56, 0, images[1]);
                drawSprite(g, (screenWidth / 2 - 43) / 2 + screenWidth / 2, (screenHeight - 50 - 56) / 2, 43, 43, 0, images[3]);
                break;
        }
    }

    /**
     * Same layout as paintFoodBag for four wash slots, with the pet drawn higher and the gain
     * figure 30 pixels above the food screen's.
     */
    void paintWash(Graphics g) {
        g.setFont(font);
        g.drawImage(images[0], 0, 0, 20);
        g.setColor(16767999);
        g.fillRect(0, screenHeight - 25, screenWidth, 25);
        g.setColor(16739754);
        g.drawLine(0, screenHeight - 25, screenWidth, screenHeight - 25);
        for (int i = 0; i < washBag.length; i++) {
            g.setColor(16739754);
            g.fillRect(i * 21 + 5, screenHeight - 20 - 1, 20, 20);
            // A slot whose count has reached 0 keeps its id (see decayBagSlot) but is hidden here.
            if (washBag[i][0] != 0 && washBag[i][1] != 0) {
                drawSprite(g, i * 21 + 7, screenHeight - 18, 15, 15, itemTable[washBag[i][0] - 1][2], foodImage);
                drawNumber(g, washBag[i][1], i * 21 + 7, screenHeight - 10, 7, 10, numberImage);
            }
            if (i == selectedIndex) {
                g.drawImage(selectImage, i * 21 + 5, screenHeight - 20 - 1, 20);
            }
        }

        paintStatusBar(g, pet.level);
        paintStatusBar(g, pet.level);
        drawSprite(g, (screenWidth - 43) / 2, (screenHeight - 53) / 2, 43, 53, PetState.HAPPY_FRAMES[frameIndex], happyActorImage);
        if (frameIndex >= PetState.HAPPY_FRAMES.length - 1) {
            frameIndex = 0;
        } else {
            frameIndex++;
        }
        // The figure is column 6 of the item whose id matches the selected slot. Because
        // decayBagSlot keeps the id when the count reaches 0, the figure is still found after the
        // last item is used.
        if (showGain) {
            for (int j = 0; j < itemTable.length; j++) {
                if (itemTable[j][0] == washBag[selectedIndex][0]) {
                    drawTextShadow(g, (new StringBuffer()).append("+").append(itemTable[j][6]).toString(), 20592, 13684944, screenWidth / 2, screenHeight / 2 - 30 - frameCounter, 17, font);
                }
            }

        }
    }

    void paintSystemMenu(Graphics g) {
        String s[] = {
            "\u5B58  \u6863", "\u8FD4\u56DE\u4E3B\u83DC\u5355"
        };
        drawFrame(g, 0, 0, screenWidth, screenHeight, 16, 16, dialogImage);
        g.setColor(20592);
        g.drawLine(10, 25, screenWidth - 10, 25);
        drawTextShadow(g, "\u7CFB\u7EDF\u4FE1\u606F", 20592, 13684944, screenWidth / 2, 5, 17, font);
        // Frame 2 of the frame sheet is the cursor, placed on the row of selectedIndex, 20 pixels
        // per row from y 80.
        drawSprite(g, 43, selectedIndex * 20 + 80, 16, 16, 2, dialogImage);
        for (byte i = 0; i < s.length; i++) {
            drawTextShadow(g, s[i], 20592, 13684944, screenWidth / 2, i * 20 + 80, 17, font);
        }

        if (savedMessage) {
            // Overlaid on the menu until updateSave clears savedMessage at the next key.
            drawFrame(g, screenWidth / 2 - 55, screenHeight / 2 - 30, 100, 40, 16, 16, dialogImage);
            drawTextShadow(g, "\u5B58\u6863\u6210\u529F\uFF01", 20592, 13684944, screenWidth / 2, screenHeight / 2 - font.getHeight(), 17, font);
        }
        drawTextShadow(g, "\u786E\u5B9A", 20592, 13684944, 15, screenHeight - 25, 20, font);
        drawTextShadow(g, "\u8FD4\u56DE", 20592, 13684944, screenWidth - 40, screenHeight - 25, 20, font);
    }

    /**
     * byte0 walks the entries shown, byte1 is the screen row, and byte2 the page size for the
     * workplace list. Both lists fit on one page: four jobs, and eight workplaces at eight per
     * page.
     */
    void paintWork(Graphics g) {
        byte byte0 = 0;
        byte byte1 = 0;
        byte byte2 = 8;
        switch (subState) {
            case 1:
                drawFrame(g, 0, 0, screenWidth, screenHeight, 16, 16, dialogImage);
                g.setColor(20592);
                for (int i1 = 0; i1 < 5; i1++) {
                    g.drawLine(10, i1 * 35 + 30, screenWidth - 10, i1 * 35 + 30);
                }
                drawTextShadow(g, WORK_PLACES[currentWorkplace], 20592, 13684944, screenWidth / 2, 8, 17, font);
                byte byte4 = 4;
                byte byte5 = (byte) selectedIndex;
                // With at most four jobs and selectedIndex 0-3, the page start is 0 and the cursor
                // row equals selectedIndex.
                byte byte7 = (byte) (selectedIndex / byte4 * byte4);
                if (byte5 >= byte7) {
                    byte5 -= byte7;
                    byte0 = byte7;
                    if ((byte4 += byte7) > availableJobIds.length) {
                        byte4 = (byte) availableJobIds.length;
                    }
                }
                drawSprite(g, 10, byte5 * 35 + 33, 16, 16, 2, dialogImage);
                while (byte0 < byte4) {
                    int k1;
                    // byte0 is 0-3 here, and rows 0-3 of jobTable carry tiers 10, 20, 30, 40 in
                    // the same order as every other workplace. So the allowed job gets the normal
                    // text colour and the rest a second colour.
                    if (tierLimit == jobTable[byte0][4]) {
                        k1 = 20592;
                    } else {
                        k1 = 9474192;
                    }
                    // Each line shows the job title, then the pay figure base + level, in the same
                    // sum that updateWork credits. Example: job 6 at level 12 shows 22.
                    drawTextShadow(g, (new StringBuffer()).append(JOB_TITLES[availableJobIds[byte1] - 1]).append("\uFF1A+").append(jobTable[availableJobIds[byte1] - 1][3] + pet.level).append("\u5143/\u5C0F\u65F6").toString(), k1, 13684944, 25, byte1 * 35 + 32, 20, font);
                    byte0++;
                    byte1++;
                }

                drawTextShadow(g, "\u6253\u5DE5", 20592, 13684944, 15, screenHeight - 25, 20, font);
                drawTextShadow(g, "\u8FD4\u56DE", 20592, 13684944, screenWidth - 40, screenHeight - 25, 20, font);
                break;

            case 2:
                break;

            default:
                byte byte3 = (byte) selectedIndex;
                // Eight per page: selectedIndex 0-7 gives start 0, so every workplace is listed
                // and the cursor row is selectedIndex.
                byte byte6 = (byte) (selectedIndex / byte2 * byte2);
                if (byte3 >= byte6) {
                    byte3 -= byte6;
                    byte0 = byte6;
                    if ((byte2 += byte6) > WORK_PLACES.length) {
                        byte2 = (byte) WORK_PLACES.length;
                    }
                }
                drawFrame(g, 0, 0, screenWidth, screenHeight, 16, 16, dialogImage);
                g.setColor(20592);
                for (int j1 = 0; j1 < 9; j1++) {
                    g.drawLine(10, j1 * 20 + 25, screenWidth - 10, j1 * 20 + 25);
                }
                drawTextShadow(g, "\u5BA0\u7269\u6253\u5DE5\u573A", 20592, 13684944, screenWidth / 2, 5, 17, font);
                drawSprite(g, 40, byte3 * 20 + 30, 16, 16, 2, dialogImage);
                while (byte0 < byte2) {
                    for (int l = 0; l < WORK_PLACES.length; l++) {
                        // The references are equal when l == byte0, so each workplace name is
                        // drawn once, on row byte1.
                        if (WORK_PLACES[byte0] == WORK_PLACES[l]) {
                            drawTextShadow(g, WORK_PLACES[l], 20592, 13684944, screenWidth / 2, byte1 * 20 + 25, 17, font);
                        }
                    }

                    byte0++;
                    byte1++;
                }
                drawTextShadow(g, "\u9009\u62E9", 20592, 13684944, 15, screenHeight - 25, 20, font);
                drawTextShadow(g, "\u8FD4\u56DE", 20592, 13684944, screenWidth - 40, screenHeight - 25, 20, font);
                // Overlays a notice on the list when the pet is working (2) or sick (3);
                // updateWork then sends any key home.
                if (pet.status == 2) {
                    drawFrame(g, (screenWidth - 160) / 2, (screenHeight - 50) / 2, 160, 50, 16, 16, dialogImage);
                    drawTextShadow(g, "\u5BA0\u7269\u5DF2\u7ECF\u5728\u6253\u5DE5\u4E2D\uFF01", 20592, 13684944, screenWidth / 2, (screenHeight - 50) / 2 + 20, 17, font);
                }
                if (pet.status == 3) {
                    drawFrame(g, (screenWidth - 160) / 2, (screenHeight - 50) / 2, 160, 50, 16, 16, dialogImage);
                    drawTextShadow(g, "\u751F\u75C5\u4E86\u4E0D\u80FD\u6253\u5DE5\u4E86\uFF01", 20592, 13684944, screenWidth / 2, (screenHeight - 50) / 2 + 20, 17, font);
                }
                break;
        }
    }

    void drawWrappedText(Graphics g, String s, int i, int j, int k) {
        int l = s.length() / i;
        for (int i1 = 0; i1 < l + 1; i1++) {
            if (l == 0) {
                g.drawString(s.substring(i1, s.length()), j, k, 17);
            } else {
                g.drawString(s.substring(i1 * i, i1 * i + i), j, i1 * 15 + k, 17);
            }
        }

        g.drawString(s.substring(l * i + 1, i - l * i), j, l * 15 + k, 17);
    }

    /**
     * Title frame, then the body for the hospital step in subState. subState 4 repeats the
     * subState 0 screen with a too-few-coins dialog on top.
     */
    void paintHospital(Graphics g) {
        drawFrame(g, 0, 0, screenWidth, screenHeight, 16, 16, dialogImage);
        g.setColor(20592);
        g.drawLine(10, 25, screenWidth - 10, 25);
        drawTextShadow(g, "\u5BA0\u7269\u533B\u9662", 20592, 13684944, screenWidth / 2, 5, 17, font);
        switch (subState) {
            default:
                break;

            case 0:
                for (int i = 0; i < hospitalText[5].length; i++) {
                    drawTextShadow(g, hospitalText[5][i], 16731648, 13684944, screenWidth / 2, i * 17 + 25, 17, font);
                }

                // Lists rows 1-4 with the consultation fee from column 2; row 5, the healthy
                // bucket, is left out.
                for (int l = 1; l < hospitalTable.length - 1; l++) {
                    drawTextShadow(g, (new StringBuffer()).append(HEALTH_LABELS[hospitalTable[l][1]]).append(" \u4EF7\u94B1\uFF1A").append(hospitalTable[l][2]).toString(), 20592, 13684944, screenWidth / 2, l * 20 + 75, 17, font);
                }

                drawTextShadow(g, "\u5F00\u5904\u65B9", 20592, 13684944, 15, screenHeight - 25, 20, font);
                drawTextShadow(g, "\u8FD4\u56DE", 20592, 13684944, screenWidth - 40, screenHeight - 25, 20, font);
                break;

            case 1:
                for (int j = 1; j < hospitalTable.length - 1; j++) {
                    // The same bucket rule as updateHospital, so only the diagnosis for the pet's
                    // current bucket is printed.
                    if (hospitalTable[j][0] != Math.max(pet.health / 100, 1)) {
                        continue;
                    }
                    for (int j1 = 0; j1 < hospitalText[j].length; j1++) {
                        // Column 4 equals the row number in rows 1-4, so the loop bound taken from
                        // hospitalText[j] fits the text printed from hospitalText[column 4].
                        drawTextShadow(g, hospitalText[hospitalTable[j][4]][j1], 16731648, 13684944, screenWidth / 2, j1 * 15 + 30, 17, font);
                    }

                    // The treatment fee from column 3, the sum updateHospital charges on confirm.
                    drawTextShadow(g, (new StringBuffer()).append("\u533B\u836F\u8D39\uFF1A").append(hospitalTable[j][3]).toString(), 20592, 13684944, screenWidth / 2, screenHeight / 2, 17, font);
                }

                drawTextShadow(g, "\u6CBB\u7597", 20592, 13684944, 15, screenHeight - 25, 20, font);
                drawTextShadow(g, "\u79BB\u5F00", 20592, 13684944, screenWidth - 40, screenHeight - 25, 20, font);
                break;

            case 3:
                for (int k = 0; k < hospitalText[6].length; k++) {
                    drawTextShadow(g, hospitalText[6][k], 16731648, 13684944, screenWidth / 2, k * 15 + 30, 17, font);
                }

                drawTextShadow(g, "\u786E\u5B9A", 20592, 13684944, 15, screenHeight - 25, 20, font);
                break;

            case 2:
                for (int i1 = 0; i1 < hospitalText[7].length; i1++) {
                    drawTextShadow(g, hospitalText[7][i1], 16731648, 13684944, screenWidth / 2, i1 * 17 + 30, 17, font);
                }

                drawTextShadow(g, "\u786E\u5B9A", 20592, 13684944, 15, screenHeight - 25, 20, font);
                break;

            case 4:
                for (int l1 = 0; l1 < hospitalText[5].length; l1++) {
                    drawTextShadow(g, hospitalText[5][l1], 16731648, 13684944, screenWidth / 2, l1 * 15 + 30, 17, font);
                }

                for (int i2 = 1; i2 < hospitalTable.length - 1; i2++) {
                    drawTextShadow(g, (new StringBuffer()).append(HEALTH_LABELS[hospitalTable[i2][1]]).append(" \u4EF7\u94B1\uFF1A").append(hospitalTable[i2][2]).toString(), 20592, 13684944, screenWidth / 2, i2 * 20 + 75, 17, font);
                }

                drawTextShadow(g, "\u5F00\u5904\u65B9", 20592, 13684944, 15, screenHeight - 25, 20, font);
                drawTextShadow(g, "\u8FD4\u56DE", 20592, 13684944, screenWidth - 40, screenHeight - 25, 20, font);
                drawFrame(g, screenWidth / 2 - 40, screenHeight / 2 - 15, 80, 40, 16, 16, dialogImage);
                drawTextShadow(g, "\u91D1\u5E01\u4E0D\u8DB3", 20592, 13684944, screenWidth / 2, screenHeight / 2, 17, font);
                break;
        }
    }

    /**
     * Labels go in a column 18 pixels apart from y 30; each value is drawn at x 60 on its row,
     * with gauges at x 115.
     */
    void paintProfile(Graphics g) {
        drawFrame(g, 0, 0, screenWidth, screenHeight, 16, 16, dialogImage);
        g.setColor(20592);
        g.drawLine(10, 25, screenWidth - 10, 25);
        drawTextShadow(g, "\u5BA0\u7269\u5C0F\u6863\u6848", 20592, 13684944, screenWidth / 2, 5, 17, font);
        for (int i = 0; i < INFO_LABELS.length; i++) {
            drawTextShadow(g, INFO_LABELS[i], 20592, 13684944, 10, i * 18 + 30, 20, font);
        }

        drawTextShadow(g, pet.name, 20592, 13684944, 60, 30, 20, font);
        drawNumber(g, pet.age, 60, 53, 7, 10, numberImage);
        // The unit text follows the digits, 9 pixels per digit: drawNumber uses 7-pixel digits
        // with a 1-pixel gap, plus spacing.
        drawTextShadow(g, "\u5C0F\u65F6", 20592, 13684944, 60 + String.valueOf(pet.age).length() * 9, 48, 20, font);
        drawNumber(g, pet.level, 60, 70, 7, 10, numberImage);
        drawNumber(g, pet.growth, 60, 88, 7, 10, numberImage);
        drawNumber(g, pet.hunger, 60, 106, 7, 10, numberImage);
        // Hunger runs on a 3000 scale, 50 gauge pixels at most. The bar uses the full-bar image
        // only between 720 and 1800, and the empty-bar image otherwise, including at exactly 3000.
        // Example: 1800 * 50 / 3000 = 30 pixels.
        if (pet.hunger == 3000) {
            g.drawImage(barEmptyImage, 115, 108, 20);
        } else if (pet.hunger >= 720 && pet.hunger <= 1800) {
            drawGauge(g, 115, 108, pet.hunger * 50 / 3000, barFullImage);
        } else {
            drawGauge(g, 115, 108, pet.hunger * 50 / 3000, barEmptyImage);
        }
        drawNumber(g, pet.cleanliness, 60, 124, 7, 10, numberImage);
        if (pet.cleanliness == 3000) {
            g.drawImage(barFullImage, 115, 126, 20);
        } else if (pet.cleanliness >= 1080) {
            drawGauge(g, 115, 126, pet.cleanliness * 50 / 3000, barFullImage);
        } else {
            drawGauge(g, 115, 126, pet.cleanliness * 50 / 3000, barEmptyImage);
        }
        // Health 0-599 gives a digit from 0 to 5 and wording STATUS_TEXTS[2-7]; for example, 599
        // gives 5, which is index 7.
        int j = pet.health / 100;
        drawNumber(g, j, 60, 145, 7, 10, numberImage);
        drawTextShadow(g, STATUS_TEXTS[j + 2], 20592, 13684944, 70, 140, 20, font);
        if (pet.health == 599) {
            g.drawImage(barFullImage, 115, 146, 20);
        } else if (pet.health <= 599 / 2) {
            drawGauge(g, 115, 146, pet.health * 50 / 599, barEmptyImage);
        } else {
            drawGauge(g, 115, 146, pet.health * 50 / 599, barFullImage);
        }
        // Mood uses the same 0-599 scale, with wording at STATUS_TEXTS[8-13].
        j = pet.mood / 100;
        drawNumber(g, j, 60, 162, 7, 10, numberImage);
        drawTextShadow(g, STATUS_TEXTS[j + 8], 20592, 13684944, 70, 157, 20, font);
        if (pet.mood == 599) {
            g.drawImage(barFullImage, 115, 164, 20);
        } else if (pet.mood <= 599 / 2) {
            drawGauge(g, 115, 164, pet.mood * 50 / 599, barEmptyImage);
        } else {
            drawGauge(g, 115, 164, pet.mood * 50 / 599, barFullImage);
        }
        // Status 1-3 selects STATUS_TEXTS 14-16; updateWork treats 2 as working and 3 as sick.
        drawTextShadow(g, STATUS_TEXTS[pet.status + 13], 20592, 13684944, 60, 174, 20, font);
    }

    void paintStartMenu(Graphics g) {
        g.setFont(font);
        switch (subState) {
            default:
                break;

            case 1:
                g.drawImage(images[0], (screenWidth - images[0].getWidth()) / 2, (screenHeight - images[0].getHeight()) / 2, 20);
                // blinkPhase cycles 0-5, and the prompt is skipped on the frame where it is 0, so
                // it blinks off once every six repaints.
                blinkPhase = (byte) (blinkPhase != 5 ? blinkPhase + 1 : 0);
                if (blinkPhase != 0) {
                    drawTextShadow(g, "\u8BF7\u6309\u4EFB\u610F\u952E", 0, 13684944, screenWidth / 2, screenHeight - 25, 17, font);
                    break;
                }
                break;

            case 2:
                g.drawImage(images[0], (screenWidth - images[0].getWidth()) / 2, (screenHeight - images[0].getHeight()) / 2, 20);
                drawFrame(g, (screenWidth - 100) / 2, 80, 100, 100, 16, 16, dialogImage);
                for (int i = 0; i < MAIN_MENU_LABELS.length; i++) {
                    if (i == selectedIndex) {
                        // The selected entry gets the cursor sprite and a different text colour.
                        drawSprite(g, (screenWidth - 100) / 2 + 5, i * 16 + 85, 16, 16, 2, dialogImage);
                        drawTextShadow(g, MAIN_MENU_LABELS[i], 248, 13684944, screenWidth / 2, i * 16 + 85, 17, font);
                    } else {
                        drawTextShadow(g, MAIN_MENU_LABELS[i], 20592, 13684944, screenWidth / 2, i * 16 + 85, 17, font);
                    }
                }

                break;

            case 3:
                String s[] = {
                    "\u8BF7\u7ED9\u60A8\u7684\u5BA0\u7269\u8D77\u4E2A\u540D\u5B57\uFF01", "\u5BA0\u7269\u5462\u79F0\uFF1A"
                };
                drawFrame(g, 0, 0, screenWidth, screenHeight, 16, 16, dialogImage);
                drawTextShadow(g, s[0], 20592, 13684944, screenWidth / 2, 25, 17, font);
                drawTextShadow(g, (new StringBuffer()).append(s[1]).append(petName).toString(), 20592, 13684944, screenWidth / 2, 55, 17, font);
                g.drawLine(10, screenHeight / 2, screenWidth - 10, screenHeight / 2);
                // Same idle animation as the play screen, using the pet sheet that setState loaded
                // into images[1].
                drawSprite(g, (screenWidth - 43) / 2, (screenHeight - 40) - 40, 43, 43, PetState.ACTOR_FRAMES[frameIndex], images[1]);
                if (frameIndex >= PetState.ACTOR_FRAMES.length - 1) {
                    frameIndex = 0;
                } else {
                    frameIndex++;
                }
                drawTextShadow(g, "\u786E\u5B9A", 20592, 13684944, 15, screenHeight - 20, 20, font);
                drawTextShadow(g, "\u66F4\u6539", 20592, 13684944, screenWidth - 40, screenHeight - 20, 20, font);
                break;

            case 4:
            case 5:
                String as[] = null;
                if (subState == 4) {
                    as = helpText;
                } else if (subState == 5) {
                    as = aboutText;
                }
                drawFrame(g, 0, 0, screenWidth, screenHeight, 16, 16, dialogImage);
                // Draws lines (page - 1) * linesPerPage up to page * linesPerPage, or the end of
                // the text if that comes first.
                for (int l = page * linesPerPage - linesPerPage; l < (page * linesPerPage > as.length ? as.length : page * linesPerPage); l++) {
                    drawTextShadow(g, as[l], 20592, 13684944, 10, (l >= linesPerPage ? l - linesPerPage * (l / linesPerPage) : l) * font.getHeight() + 6, 20, font);
                }

                int i1 = as.length % linesPerPage != 0 ? as.length / linesPerPage + 1 : as.length / linesPerPage;
                if (page < i1) {
                    // While more pages follow, a down arrow blinks; on the last page a back label
                    // shows instead. blinkPhase is the same counter the title prompt uses.
                    if (blinkPhase == 0) {
                        drawArrow(g, screenWidth / 2 - 5, screenHeight - 8);
                    }
                    blinkPhase = (byte) (blinkPhase != 5 ? blinkPhase + 1 : 0);
                } else {
                    drawTextShadow(g, "\u8FD4\u56DE", 20592, 13684944, screenWidth - 40, screenHeight - 20, 20, font);
                }
                break;

            case 8:
                String s1 = "\u6CA1\u6709\u5B58\u50A8\u8BB0\u5F55\uFF01";
                drawFrame(g, 0, 0, screenWidth, screenHeight, 16, 16, dialogImage);
                drawTextShadow(g, s1, 20592, 13684944, screenWidth / 2, screenHeight / 2, 17, font);
                drawTextShadow(g, "\u8FD4\u56DE", 20592, 13684944, screenWidth - 40, (screenHeight - font.getHeight()) - 5, 20, font);
                break;
        }
    }

    /**
     * White background with the current splash image centred: subState 1 shows images[0], subState
     * 2 shows images[1].
     */
    void paintSplash(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (subState == 1) {
            g.drawImage(images[0], (screenWidth - images[0].getWidth()) / 2, (screenHeight - images[0].getHeight()) / 2, 20);
        } else if (subState == 2) {
            g.drawImage(images[1], (screenWidth - images[1].getWidth()) / 2, (screenHeight - images[1].getHeight()) / 2, 20);
        }
    }

    void paintHomeBar(Graphics g) {
        g.setFont(font);
        g.drawImage(images[0], 0, 0, 20);
        g.setColor(16767999);
        g.fillRect(0, screenHeight - 22, screenWidth, 22);
        g.setColor(16739754);
        g.drawLine(0, screenHeight - 22, screenWidth, screenHeight - 22);
        // Eight icons 21 pixels apart along the bottom strip, with the selection frame over
        // menuIndex.
        for (int i = 0; i < HOME_MENU_LABELS.length; i++) {
            drawSprite(g, i * 21 + 7, screenHeight - 18, 15, 15, i, menuIcon);
            if (i == menuIndex) {
                g.drawImage(selectImage, i * 21 + 5, screenHeight - 20 - 1, 20);
            }
        }

        paintStatusBar(g, pet.level);
    }

    // Coins, level icons (16 per big, 4 per medium, 1 per small) and the hunger/mood gauges.
    void paintStatusBar(Graphics g, int i) {
        drawTextShadow(g, "\u91D1\u5E01\uFF1A", 20592, 13684944, 5, 1, 20, font);
        // The coin digits start after the label, allowing 12 pixels per label character.
        drawNumber(g, pet.coins, 5 + "\u91D1\u5E01\uFF1A".length() * 12, 4, 7, 10, numberImage);
        g.drawImage(headImage, 4, 17, 20);
        // Level icons are capped at level 64 and split into 16s, 4s and 1s. Example: level 23
        // gives 1 big, (23 - 16) / 4 = 1 medium and 7 % 4 = 3 small, drawn left to right 16 pixels
        // apart. Level 64 or more shows four big icons.
        if (i > 64) {
            i = 64;
        }
        int j = i / 16;
        int k = (i - j * 16) / 4;
        int l = (i - j * 16) % 4;
        int i1;
        if (j != 0) {
            for (i1 = 0; i1 < j; i1++) {
                drawSprite(g, 25 + i1 * 16, 17 + 3, 15, 15, 0, levelIcon);
            }

        }
        if (k != 0) {
            for (i1 = 0; i1 < k; i1++) {
                drawSprite(g, 25 + i1 * 16 + j * 16, 17 + 3, 15, 15, 1, levelIcon);
            }

        }
        if (l != 0) {
            for (i1 = 0; i1 < l; i1++) {
                drawSprite(g, 25 + i1 * 16 + j * 16 + k * 16, 17 + 3, 15, 15, 2, levelIcon);
            }

        }
        drawSprite(g, screenWidth - 78, 3, 16, 6, 0, heartIcon);
        // Same hunger and mood rules as paintProfile, drawn at the top right next to the two heart
        // icons.
        if (pet.hunger == 3000) {
            g.drawImage(barEmptyImage, screenWidth - 60, 3, 20);
        } else if (pet.hunger >= 720 && pet.hunger <= 1800) {
            drawGauge(g, screenWidth - 60, 3, pet.hunger * 50 / 3000, barFullImage);
        } else {
            drawGauge(g, screenWidth - 60, 3, pet.hunger * 50 / 3000, barEmptyImage);
        }
        drawSprite(g, screenWidth - 78, 15 - 3, 16, 6, 1, heartIcon);
        if (pet.mood == 599) {
            g.drawImage(barFullImage, screenWidth - 60, 15 - 3, 20);
        } else if (pet.mood <= 599 / 2) {
            drawGauge(g, screenWidth - 60, 15 - 3, pet.mood * 50 / 599, barEmptyImage);
        } else {
            drawGauge(g, screenWidth - 60, 15 - 3, pet.mood * 50 / 599, barFullImage);
        }
    }

    // Draws the gauge image and covers the part beyond the filled width k with grey lines.
    void drawGauge(Graphics g, int i, int j, int k, Image image) {
        // 56 is the width of the gauge images. Grey lines run from x + 52 back to x + k + 3,
        // covering the unfilled part; for example, k 25 greys x + 28 to x + 52. k is expected to
        // stay between 0 and 50.
        int l = 56;
        g.drawImage(image, i, j, 20);
        g.setColor(8092539);
        g.drawLine((i + l) - 4, j + 1, (i + k) - 1 + 4, j + 1);
        g.drawLine((i + l) - 4, j + 4, (i + k) - 1 + 4, j + 4);
        g.setColor(10263708);
        g.drawLine((i + l) - 4, j + 2, (i + k) - 1 + 4, j + 2);
        g.setColor(6974058);
        g.drawLine((i + l) - 4, j + 3, (i + k) - 1 + 4, j + 3);
    }

    /**
     * Background, an 8-slot bar along the bottom, the status bar, the happy pet animation, and the
     * "+N" figure while showGain is set.
     */
    void paintFoodBag(Graphics g) {
        g.setFont(font);
        g.drawImage(images[0], 0, 0, 20);
        g.setColor(16767999);
        g.fillRect(0, screenHeight - 25, screenWidth, 25);
        g.setColor(16739754);
        g.drawLine(0, screenHeight - 25, screenWidth, screenHeight - 25);
        for (int i = 0; i < foodBag.length; i++) {
            g.setColor(16739754);
            g.fillRect(i * 21 + 5, screenHeight - 20 - 1, 20, 20);
            if (foodBag[i][0] != 0 && foodBag[i][1] != 0) {
                // The item's frame comes from itemTable[id - 1][2], the row the shop bought it
                // from.
                drawSprite(g, i * 21 + 7, screenHeight - 20 + 2, 15, 15, itemTable[foodBag[i][0] - 1][2], foodImage);
                drawNumber(g, foodBag[i][1], i * 21 + 7, screenHeight - 10, 7, 10, numberImage);
            }
            if (i == selectedIndex) {
                g.drawImage(selectImage, i * 21 + 5, screenHeight - 20 - 1, 20);
            }
        }

        paintStatusBar(g, pet.level);
        drawSprite(g, (screenWidth - 43) / 2, (screenHeight - 53) / 2 + 30, 43, 53, PetState.HAPPY_FRAMES[frameIndex], happyActorImage);
        if (frameIndex >= PetState.HAPPY_FRAMES.length - 1) {
            frameIndex = 0;
        } else {
            frameIndex++;
        }
        if (showGain) {
            for (int j = 0; j < itemTable.length; j++) {
                if (itemTable[j][0] == foodBag[selectedIndex][0]) {
                    // Column 6 of the matching item, raised by frameCounter pixels as the
                    // five-tick timer in updateFoodBag runs.
                    drawTextShadow(g, (new StringBuffer()).append("+").append(itemTable[j][6]).toString(), 20592, 13684944, screenWidth / 2, screenHeight / 2 - frameCounter, 17, font);
                }
            }

        }
    }

    /**
     * item walks the rows shown, row is the screen row, and pageEnd starts as the page size, four
     * items.
     */
    void paintShop(Graphics g) {
        g.setFont(font);
        byte item = 0;
        byte row = 0;
        byte pageEnd = 4;
        switch (subState) {
            default:
                drawFrame(g, 0, 0, screenWidth, screenHeight, 16, 16, dialogImage);
                g.setColor(20592);
                for (int i = 0; i < 5; i++) {
                    g.drawLine(10, i * 40 + 25, screenWidth - 10, i * 40 + 25);
                }
                drawTextShadow(g, "\u5BA0\u7269\u5546\u5E97", 20592, 13684944, screenWidth / 2, 5, 17, font);
                drawTextShadow(g, "\u91D1\u5E01\uFF1A", 20592, 13684944, screenWidth - 100, screenHeight - 25, 20, font);
                drawNumber(g, pet.coins, screenWidth - 55, screenHeight - 18, 7, 10, numberImage);
                // Four items per page. pageStart is the first item of the selected page, cursorRow
                // the cursor row, and pageEnd the end, clamped to the table length. For example,
                // selectedIndex 9 shows items 8-11 with the cursor on row 1, and 17 shows only
                // items 16-17.
                byte cursorRow = (byte) selectedIndex;
                byte pageStart = (byte) (selectedIndex / pageEnd * pageEnd);
                if (cursorRow >= pageStart) {
                    cursorRow -= pageStart;
                    item = pageStart;
                    if ((pageEnd += pageStart) > itemTable.length) {
                        pageEnd = (byte) itemTable.length;
                    }
                }
                drawSprite(g, 10, cursorRow * 40 + 30, 16, 16, 2, dialogImage);
                while (item < pageEnd) {
                    for (int l = 0; l < itemTable.length; l++) {
                        // Ids are unique, so this matches once, at l == item, and draws that
                        // item's sprite, name, price, stat wording and gain figure in a 40-pixel
                        // row.
                        if (itemTable[item][0] == itemTable[l][0]) {
                            drawSprite(g, 35, row * 40 + 46, 15, 15, itemTable[l][2], foodImage);
                            drawTextShadow(g, ITEM_NAMES[itemTable[l][3]], 20592, 13684944, 30, row * 40 + 25, 20, font);
                            drawTextShadow(g, "\u4EF7\u683C\uFF1A", 20592, 13684944, 85, row * 40 + 25, 20, font);
                            drawNumber(g, itemTable[l][5], 130, row * 40 + 33, 7, 10, numberImage);
                            drawTextShadow(g, (new StringBuffer()).append(STATUS_TEXTS[itemTable[l][4]]).append(":+").toString(), 20592, 13684944, 65, row * 40 + 46, 20, font);
                            drawNumber(g, itemTable[l][6], 130, row * 40 + 50, 7, 10, numberImage);
                        }
                    }

                    item++;
                    row++;
                }

                break;

            case 2:
                drawFrame(g, screenWidth / 2 - 40, screenHeight / 2 - 15, 80, 40, 16, 16, dialogImage);
                drawTextShadow(g, "\u91D1\u5E01\u4E0D\u8DB3", 20592, 13684944, screenWidth / 2, screenHeight / 2, 17, font);
                break;

            case 3:
                drawFrame(g, screenWidth / 2 - 40, screenHeight / 2 - 15, 80, 40, 16, 16, dialogImage);
                drawTextShadow(g, "\u5305\u6EE1\u4E86", 20592, 13684944, screenWidth / 2, screenHeight / 2, 17, font);
                break;
        }
    }

    /**
     * i is the text colour, j the shadow colour, (k, l) the anchor point and i1 the MIDP anchor
     * (17 top-centre, 20 top-left). The shadow is drawn one pixel right and one pixel down before
     * the text is drawn on top.
     */
    void drawTextShadow(Graphics g, String s, int i, int j, int k, int l, int i1, Font font) {
        g.setFont(font);
        g.setColor(j);
        g.drawString(s, k + 1, l, i1);
        g.drawString(s, k, l + 1, i1);
        g.setColor(i);
        g.drawString(s, k, l, i1);
    }

    // Filled box with corner sprites from the sheet and a three-colour double border.
    void drawFrame(Graphics g, int i, int j, int k, int l, int i1, int j1, Image image) {
        // k1 and j2 are the left and right ends of the horizontal edges between the corners; l1
        // and i2 the top and bottom ends of the vertical edges.
        int k1 = i + i1;
        int l1 = j + j1;
        int i2 = (j + l - j1) - 1;
        int j2 = (i + k - i1) - 1;
        g.setColor(14217464);
        g.fillRect(i, j, k, l);
        // Sheet frame 0 holds the top corner and frame 1 the bottom corner; the right-hand corners
        // are the same frames mirrored.
        drawSprite(g, i, j, i1, j1, 0, image);
        drawSpriteMirrored(g, i + k - i1, j, i1, j1, 0, image);
        drawSprite(g, i, j + l - j1, i1, j1, 1, image);
        drawSpriteMirrored(g, i + k - i1, j + l - j1, i1, j1, 1, image);
        // Each side gets six lines at insets 0-5 in three colours, two lines per colour.
        g.setColor(12118264);
        g.drawLine(k1, j + 5, j2, j + 5);
        g.drawLine(k1, j + 2, j2, j + 2);
        g.drawLine(i + 5, l1, i + 5, i2);
        g.drawLine(i + 2, l1, i + 2, i2);
        g.drawLine((i + k) - 5 - 1, l1, (i + k) - 5 - 1, i2);
        g.drawLine((i + k) - 2 - 1, l1, (i + k) - 2 - 1, i2);
        g.drawLine(k1, (j + l) - 5 - 1, j2, (j + l) - 5 - 1);
        g.drawLine(k1, (j + l) - 2 - 1, j2, (j + l) - 2 - 1);
        g.setColor(6340832);
        g.drawLine(k1, j + 4, j2, j + 4);
        g.drawLine(k1, j + 1, j2, j + 1);
        g.drawLine(i + 4, l1, i + 4, i2);
        g.drawLine(i + 1, l1, i + 1, i2);
        g.drawLine((i + k) - 4 - 1, l1, (i + k) - 4 - 1, i2);
        g.drawLine((i + k) - 1 - 1, l1, (i + k) - 1 - 1, i2);
        g.drawLine(k1, (j + l) - 4 - 1, j2, (j + l) - 4 - 1);
        g.drawLine(k1, (j + l) - 1 - 1, j2, (j + l) - 1 - 1);
        g.setColor(20592);
        g.drawLine(k1, j + 3, j2, j + 3);
        g.drawLine(k1, j, j2, j);
        g.drawLine(i + 3, l1, i + 3, i2);
        g.drawLine(i, l1, i, i2);
        g.drawLine((i + k) - 3 - 1, l1, (i + k) - 3 - 1, i2);
        g.drawLine((i + k) - 1, l1, (i + k) - 1, i2);
        g.drawLine(k1, (j + l) - 3 - 1, j2, (j + l) - 3 - 1);
        g.drawLine(k1, (j + l) - 1, j2, (j + l) - 1);
    }

    // Draws each decimal digit of i as a frame of the digit sheet.
    void drawNumber(Graphics g, int i, int j, int k, int l, int i1, Image image) {
        // Each digit is a frame of the digit sheet, placed l + 1 pixels apart. A negative value
        // makes parseInt fail on the minus sign with a NumberFormatException, which run catches
        // and logs.
        int j1 = String.valueOf(i).length();
        String s = String.valueOf(i);
        String as[] = new String[j1];
        for (int k1 = 0; k1 < as.length; k1++) {
            as[k1] = s.substring(k1, k1 + 1);
            drawSprite(g, k1 * (l + 1) + j, k, l, i1, Integer.parseInt(as[k1]), image);
        }
    }

    // Draws frame i1 of a sprite sheet made of k-by-l cells.
    static void drawSprite(Graphics g, int i, int j, int k, int l, int i1, Image image) {
        // The sheet has j1 cells per row, so frame i1 sits at column i1 % j1, row i1 / j1. The
        // image is shifted so that cell lands at (i, j) under a clip. Example: a 48-pixel-wide
        // sheet of 16-pixel cells has 3 per row, so frame 4 is column 1, row 1.
        int j1 = image.getWidth() / k;
        int k1 = i - i1 % j1 * k;
        int l1 = j - i1 / j1 * l;
        g.setClip(i, j, k, l);
        g.drawImage(image, k1, l1, 20);
        // The clip is reset to the full screen, not to what the caller had set before.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    // Same as drawSprite, mirrored horizontally one pixel column at a time.
    static void drawSpriteMirrored(Graphics g, int i, int j, int k, int l, int i1, Image image) {
        int j1 = image.getWidth() / k;
        int k1 = i - i1 % j1 * k;
        int l1 = j - i1 / j1 * l;
        // Each pass clips to one screen column and shifts the image so that source column i2 lands
        // at screen column k - 1 - i2, which costs k drawImage calls per sprite.
        for (int i2 = 0; i2 < k; i2++) {
            g.setClip((i + k) - i2 - 1, j, 1, l);
            g.drawImage(image, k1 + k - i2 * 2 - 1, l1, 20);
        }

        g.setClip(0, 0, screenWidth, screenHeight);
    }

    Image loadImage(String s) {
        try {
            // Reads /res/<name>.png from the application resources. On IOException it logs the
            // error and returns null.
            return Image.createImage((new StringBuffer()).append("/res/").append(s).append(".png").toString());
        } catch (IOException e) {
            System.err.println((new StringBuffer()).append("image err").append(e).append(s).toString());
            return null;
        }
    }

    /**
     * Drops only the per-screen slots; the images from loadImages and the fields set by setState
     * stay loaded. System.gc asks for the freed bitmaps to be collected before the next screen
     * loads.
     */
    void releaseImages() {
        for (int i = 0; i < images.length; i++) {
            if (images[i] != null) {
                images[i] = null;
            }
        }

        System.gc();
    }

    void decrementSelection(int i) {
        // Moves down by one unless already at the lower bound i, so the cursor never goes past i
        // and never wraps.
        selectedIndex = selectedIndex != i ? --selectedIndex : selectedIndex;
    }

    void incrementSelection(int i) {
        // Moves up by one unless already at the upper bound i.
        selectedIndex = selectedIndex != i ? ++selectedIndex : selectedIndex;
    }

    public void prevMenu(int i, int j) {
        // Wraps: at the first index i the menu goes to j, and otherwise it moves back by one.
        menuIndex = menuIndex != i ? --menuIndex : j;
    }

    public void nextMenu(int i, int j) {
        menuIndex = menuIndex != i ? ++menuIndex : j;
    }

    public void drawArrow(Graphics graphics, int i, int j) {
        // A small downward triangle 7 pixels wide and 4 rows high, drawn in the current colour;
        // paintStartMenu uses it as the more-pages marker.
        graphics.drawLine(i, j, i + 6, j);
        graphics.drawLine(i + 1, j + 1, i + 5, j + 1);
        graphics.drawLine(i + 2, j + 2, i + 4, j + 2);
        graphics.drawLine(i + 3, j + 3, i + 3, j + 3);
    }

    public void drawArrowButton(Graphics graphics, int i, int j) {
        // A right-pointing triangle 11 pixels tall: a white inside with a dark outline.
        graphics.setColor(0xffffff);
        graphics.drawLine(i + 1, j + 1, i + 1, j + 9);
        graphics.drawLine(i + 2, j + 2, i + 2, j + 8);
        graphics.drawLine(i + 3, j + 3, i + 3, j + 7);
        graphics.drawLine(i + 4, j + 4, i + 4, j + 6);
        graphics.setColor(4210752);
        graphics.drawLine(i, j, i, j + 10);
        graphics.drawLine(i, j, i + 5, j + 5);
        graphics.drawLine(i, j + 10, i + 5, j + 5);
    }

    int randomRange(int i, int j) {
        j -= i;
        // Shifting right by one clears the sign bit, so the modulo is never negative. The result
        // lies in [i, j), and j equal to i divides by zero.
        return ((random.nextInt() >>> 1) % j + i);
    }

    int randomInt(int i) {
        // Returns a value in [0, i); i must be positive.
        return ((random.nextInt() >>> 1) % i);
    }

    /**
     * Record layout, read back in the same order by loadGame: the started flag; the name via
     * writeUTF (a 2-byte length plus modified UTF-8); age, level, growth, skill, coins, hunger,
     * cleanliness, health, mood, luck and score as 4-byte ints; then foodBag as 8x2 bytes and
     * washBag as 4x2 bytes, slot by slot, id then count. Any change here must be mirrored in
     * loadGame.
     */
    public boolean saveGame() {
        boolean flag;
        RecordStore recordstore = null;
        try {
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeBoolean(pet.started);
            dataoutputstream.writeUTF(pet.name);
            dataoutputstream.writeInt(pet.age);
            dataoutputstream.writeInt(pet.level);
            dataoutputstream.writeInt(pet.growth);
            dataoutputstream.writeInt(pet.skill);
            dataoutputstream.writeInt(pet.coins);
            dataoutputstream.writeInt(pet.hunger);
            dataoutputstream.writeInt(pet.cleanliness);
            dataoutputstream.writeInt(pet.health);
            dataoutputstream.writeInt(pet.mood);
            dataoutputstream.writeInt(pet.luck);
            dataoutputstream.writeInt(pet.score);
            for (int i = 0; i < foodBag.length; i++) {
                for (int j = 0; j < foodBag[0].length; j++) {
                    dataoutputstream.writeByte(foodBag[i][j]);
                }

            }

            for (int k = 0; k < washBag.length; k++) {
                for (int l = 0; l < washBag[0].length; l++) {
                    dataoutputstream.writeByte(washBag[k][l]);
                }

            }

            byte abyte0[] = bytearrayoutputstream.toByteArray();
            bytearrayoutputstream.close();
            dataoutputstream.close();
            // Created on the first save. The first record added to a new store gets id 1, and
            // later saves overwrite that record.
            recordstore = RecordStore.openRecordStore("data", true);
            if (recordstore.getNumRecords() == 0) {
                recordstore.addRecord(abyte0, 0, abyte0.length);
            } else {
                recordstore.setRecord(1, abyte0, 0, abyte0.length);
            }
            recordstore.closeRecordStore();
            flag = true;
        } catch (Exception exception) {
            System.out.println(exception);
            flag = false;
        }
        System.out.println("save ok!");
        return flag;
    }

    public boolean loadGame() {
        try {
            // A missing store raises RecordStoreNotFoundException, which the catch below turns
            // into false.
            recordStore = RecordStore.openRecordStore("data", false);
            if (recordStore == null) {
                return false;
            }
            byte abyte0[] = recordStore.getRecord(1);
            ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
            DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
            // Fields are assigned as they are read, so a record that ends early raises
            // EOFException after the earlier fields of pet have already been replaced.
            pet.started = datainputstream.readBoolean();
            System.out.println((new StringBuffer()).append("sss").append(pet.started).toString());
            pet.name = datainputstream.readUTF();
            pet.age = datainputstream.readInt();
            pet.level = datainputstream.readInt();
            pet.growth = datainputstream.readInt();
            pet.skill = datainputstream.readInt();
            pet.coins = datainputstream.readInt();
            pet.hunger = datainputstream.readInt();
            pet.cleanliness = datainputstream.readInt();
            pet.health = datainputstream.readInt();
            pet.mood = datainputstream.readInt();
            pet.luck = datainputstream.readInt();
            pet.score = datainputstream.readInt();
            // Slots are read in the same order saveGame wrote them: id then count for each slot,
            // foodBag first, then washBag.
            for (int i = 0; i < foodBag.length; i++) {
                for (int j = 0; j < foodBag[0].length; j++) {
                    foodBag[i][j] = datainputstream.readByte();
                }

            }

            for (int k = 0; k < washBag.length; k++) {
                for (int l = 0; l < washBag[0].length; l++) {
                    washBag[k][l] = datainputstream.readByte();
                }

            }

            bytearrayinputstream.close();
            datainputstream.close();
            recordStore.closeRecordStore();
        } catch (Exception exception) {
            System.err.println((new StringBuffer()).append("E: ").append(exception).toString());
            return false;
        }
        System.out.println("load ok!");
        return true;
    }

    /**
     * OK takes the text and returns to the canvas at the name-confirm step only when it has 1 to
     * 10 characters; the box itself caps input at 6. An empty name keeps the box on screen. Back
     * returns to the same step with petName unchanged.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            petName = nameBox.getString();
            if (petName.length() != 0 && petName.length() < 11) {
                midlet.showCanvas();
                // Both commands leave selectedIndex set and the start menu at subState 3, where
                // updateStartMenu waits for confirm or change.
                selectedIndex = 1;
                subState = 3;
            }
        } else if (command == backCommand) {
            subState = 3;
            midlet.showCanvas();
            selectedIndex = 0;
        }
    }

    /**
     * Never ends. Each pass polls keys, updates, then repaints; serviceRepaints blocks until paint
     * has finished, so update and paint never touch the shared fields at the same time. An
     * exception is logged and the next pass goes on. The 60 ms sleep makes every tick count, such
     * as the 20-tick countdown, last at least that long.
     */
    public void run() {
        do {
            try {
                pollKeys();
                updateState();
                repaint();
                serviceRepaints();
            } catch (Exception exception) {
                System.err.println((new StringBuffer()).append("run error:").append(exception).toString());
            }
            try {
                Thread.sleep(60L);
            } catch (Exception _ex) {
            }
        } while (true);
    }

}
