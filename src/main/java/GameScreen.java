/*
 * Runs the game's screens as a state machine. Each frame, updateLogic calls the current screen's
 * handler through runState with phase 0 to enter, 1 to update, 2 to draw or 3 to leave. A screen
 * asked for with requestState takes over only once that frame has finished. The loading screen
 * calls runLoadStep once per frame to load startup assets, load a level or release one. During
 * play, updateState moves the camera and actors, while stepScript plays byte-coded cinematic
 * tracks whose actions go through executeOpcode. Almost all state is static and shared, including
 * the 69-byte save buffer and string tables read from resources in segments.
 */
import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameCanvas implements Config {

    /**
     * Screen id that runState dispatches on: 1 loadResources, 2 handleSplashScreen, 3
     * handleTitleScreen, 4 handleLoadingScreen, 6 handleMainMenu, 7 handleLevelSelect, 8
     * handleOptionsMenu, 10 handleGameMenu, 13 handlePageSelect, 14 runDifficultyMenu, 17
     * runPlayState, 18 runCreditsState, 23 handleResults and 24 handleKeypadScreen. Any other id
     * runs nothing. It changes only at the end of updateLogic.
     */
    public static int currentScreen;
    /**
     * Target screen set by requestState, or -1 when nothing is pending. It becomes currentScreen
     * only after the current screen's leave phase has run.
     */
    public static int nextScreen;
    public static boolean screenChangePending;
    /**
     * True until the current screen's enter phase has run. It is set on construction and on every
     * switch, so the next updateLogic call starts the screen with phase 0.
     */
    public static boolean firstFrame;
    /**
     * Frames run since resetGameState, one per updateLogic call; a screen switch does not reset
     * it. hasTicksPassed, ticksSince, the seedRandom calls in the menus and the help-page arrow
     * bob all read it.
     */
    public static int animTick;
    /**
     * Milliseconds summed from GameCanvas.frameTime since resetGameState. The splash timeline and
     * message paging compare against it.
     */
    public static int currentTime;
    /**
     * Pixel Y of map layer 1 as last read back from CameraHelper. It is refreshed each time play
     * code, a script or opcode 113 moves the layer.
     */
    static int baseY;
    /**
     * Load phase chosen by startLoadPhase: 0 startup assets, 1 a level, 2 release a level, 3
     * release and then continue as phase 1. runLoadStep branches on it.
     */
    public static int phase;
    /**
     * Step counter of the current load. runLoadStep performs the case for this value and then
     * increments it; loading ends once it passes progressMax.
     */
    public static int loadStep;
    /**
     * Last step of the current phase (26, 48 or 4). It is also the divisor of the progress bar.
     */
    public static int progressMax;
    /**
     * Phase that the loading screen's enter passes to startLoadPhase. Callers set it together with
     * screenAfterLoad and loadScreenMode before requesting screen 4.
     */
    public static int nextLoadPhase;
    /**
     * Screen requested when loading ends; tryLeaveLoadScreen sets it back to -1 after the handoff.
     * Values 6 and 7 also tell a release phase that it is returning to a menu.
     */
    public static int screenAfterLoad;
    /**
     * Look of the loading screen: 0 the background image, 4 plain black, any other value the hint
     * text and bar. Modes 0 and 4 also leave as soon as loading ends, without waiting for a key.
     */
    public static int loadScreenMode;
    /**
     * Set by startLoadPhase and cleared by tryLeaveLoadScreen, so each finished load hands off to
     * screenAfterLoad exactly once.
     */
    public static boolean loadHandoffPending;
    public static boolean loadDone;
    public static boolean loadStarted;
    /**
     * Note text for the loading screen, already wrapped to a pixel width by the font sheet.
     */
    public static String currentText;
    /**
     * Size of map layer 1 in 16-pixel tiles, read at load step 6. isBlocked treats every tile
     * outside it as border.
     */
    public static int mapWidthTiles = 0;
    public static int mapHeightTiles = 0;
    /**
     * Label of the current load step; every phase starts with it empty.
     */
    public static String statusText;
    /**
     * Left soft-key icon for drawOverlay: -1 draws nothing, -2 draws the corner frame, and any
     * other value draws the inset frame.
     */
    public static int leftSoftKey = -1;
    public static int rightSoftKey = -1;
    /**
     * When true, drawOverlay first paints a black 20-pixel strip across the bottom of the screen.
     */
    public static boolean softKeyBar = false;
    /**
     * A text box or two-option dialog is open. While it is true, updateLogic sends input to
     * handleMenuInput and skips the screen's update phase.
     */
    public static boolean dialogActive = false;
    /**
     * Set when a dialog closes. The screen's next update reads dialogTextId and menuCursor to act
     * on the answer, and must clear the flag.
     */
    public static boolean actionPending = false;
    /**
     * 0 for a text box, 1 for a two-option select dialog.
     */
    public static int dialogKind;
    /**
     * Text id of the open or just-closed dialog, or -1 for a literal text box. Screens compare it
     * to tell which question was answered.
     */
    public static int dialogTextId;
    public static String pendingMessage;
    /**
     * Answer in a select dialog: 0 or 1, or 2 when the back key closed it; no screen treats 2 as a
     * yes.
     */
    public static int menuCursor;
    public static boolean dialogHasBack;
    /**
     * Option the dialog opened on; handleMenuInput puts the answer back to it after a resume.
     */
    public static int dialogStartCursor;
    /**
     * Remembered list positions, one slot per menu: 0 main menu, 1 options, 3 pause menu, 5
     * level-select row, 6 difficulty. Menus store their slot when they leave, and selectItem reads
     * it back.
     */
    public static int[] savedCursors = new int[8];
    /**
     * Entries of the menu on screen. The low 28 bits are a text id; bit 31 marks the entry
     * disabled, so moveCursor skips it and drawItems strikes it through. Holds at most 20 entries.
     */
    public static int[] menuItems = new int[20];
    /**
     * Index into menuItems of the selected entry.
     */
    public static int cursor;
    /**
     * Index of the first visible entry.
     */
    public static int scrollOffset;
    /**
     * Number of entries in menuItems; the level-select and help screens reuse it for their own row
     * and page counts.
     */
    public static int itemCount;
    /**
     * How many entries fit on screen at once.
     */
    public static int visibleRows;
    /**
     * Where the difficulty menu was opened from: 0 the confirm dialog in the main menu, 1 the main
     * menu with no difficulty set, 2 the options menu. It decides what confirm and back do there.
     */
    public static int difficultyOrigin;
    /**
     * Bob offset of the scroll arrows. Enter sets it to 9999, and -999 asks the help screen to
     * start its bob on the next draw.
     */
    public static int animOffset = 9999;
    public static boolean autoRepeat = false;
    /**
     * Main-menu entries as text ids; handleMainMenu acts on 39, 66, 38, 45, 46, 48 and 51.
     */
    public static final int[] defaultItems = {66, 39, 38, 45, 46, 48, 51};
    /**
     * One row per level-select line: the level index, the save byte that must be nonzero before
     * the row can be started (-1 for none), and the save byte findFirstLocked checks (-1 for
     * none).
     */
    public static final int[][] levelUnlockTable = {{0, 56, -1}, {1, 29, 56}, {2, 30, 29}, {3, 31, 30}, {4, 32, 31}, {5, 33, 32}, {6, 34, 33}, {7, -1, 34}, {8, -1, 57}};
    /**
     * Level that the pause menu's jump dialog loads, indexed by the current level. A negative
     * value means there is none, and handleGameMenu then calls removeItem for entry 49.
     */
    public static final int[] levelJumpTargets = {-1, 7, 7, 7, 7, 7, 7, -1, -1, -1, -1, -1, -1, -1};
    /**
     * Object-sprite frames drawn in a row on help page 4.
     */
    public static final int[] helpIconFrames = {0};
    /**
     * Pause-menu entries as text ids, handled by handleGameMenu.
     */
    public static final int[] pauseItems = {67, 68, 25, 46, 37, 51};
    /**
     * Difficulty-menu entries; 54, 55 and 56 select difficulty 1, 2 and 3.
     */
    public static final int[] difficultyItems = {54, 55, 56};
    /**
     * Options entries: 25 sound toggle, 53 difficulty, 60 progress reset.
     */
    public static final int[] optionItems = {25, 53, 60};
    /**
     * Language ids accepted in save byte 0; readSaveData replaces any other value with the first
     * one.
     */
    public static final int[] languageIds = {0};
    /**
     * Turns the three-bit quadrant code built in directionOf into a direction from 0 to 7.
     */
    public static final int[] octantDirs = {7, 6, 5, 4, 1, 0, 3, 2};

    static {
        // Colours drawLabel uses per palette index when the system font is on. Palette 0 is yellow
        // and all the others are white.
        textColors = new int[] {16776960, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215};
    }

    /**
     * Sound id looping on channel 0, or -1. updateMusicTimer restarts it after a resume.
     */
    static int loopSoundId = -1;
    /**
     * When above zero, milliseconds left before the looping sound restarts. When below zero, a
     * 5000 ms window in which updateMusicTimer retries every frame until channel 0 plays.
     */
    static int musicRestartTimer = 0;
    /**
     * Number of cinematics in the level's script blob.
     */
    static int cinematicCount;
    /**
     * Script id of each cinematic, searched by the start and stop helpers.
     */
    static short[] cinematicIds;
    /**
     * Number of tracks in each cinematic. A cinematic's first track index is the sum of the sizes
     * before it.
     */
    static byte[] cinematicTrackSizes;
    static int totalTrackCount;
    /**
     * Byte offset of each track in scriptCode, plus one extra entry holding the end of the last
     * track, so entry t + 1 is always track t's end.
     */
    static short[] trackStarts;
    /**
     * The level's whole cinematic blob, kept so tracks can be decoded while they play.
     */
    static byte[] scriptCode;
    /**
     * Tracks currently stepped; stepBackgroundCinematics visits only these.
     */
    static boolean[] cinematicRunning;
    /**
     * Frames since a track started. It starts at -1 so that the first step reaches frame 0.
     */
    static int[] trackFrame;
    /**
     * Track kind: 1 moves the camera, 2 drives the actor bound in actorSprites, 3 drives the prop
     * in trackProps.
     */
    static byte[] trackKinds;
    /**
     * Track flags: bit 0 interpolates positions between keys, and bit 1 restarts the track when it
     * ends.
     */
    static byte[] trackFlags;
    static int[] trackLastKey;
    /**
     * Offset of the next key to run, or -1 once the track has finished.
     */
    static int[] trackKeyPos;
    /**
     * End offset of each track, copied from trackStarts by loadTrack.
     */
    static int[] trackEnd;
    /**
     * Per-frame movement toward the next key, in 8.8 fixed point; cleared after every key.
     */
    static int[] trackStepX;
    static int[] trackStepY;
    /**
     * Actor that each kind-2 track moves, bound by loadTrack.
     */
    static Actor actorSprites[];
    static Actor[] trackProps;
    /**
     * Length and first index of the foreground cinematic's track range. isSequenceDone steps this
     * range and stepBackgroundCinematics skips it.
     */
    static int cinematicTrackCount;
    static int cinematicFirstTrack;
    /**
     * When true, key 5 or 11 fast-forwards the foreground cinematic.
     */
    static boolean cinematicSkippable;
    static Actor actorA;
    /**
     * Cleared whenever a script or opcode 113 places the camera. While it is set, camera tracks
     * compute no interpolation.
     */
    static Actor activeSprite;
    /**
     * Keys (levelIndex << 8) + index + 1 of cinematics already seen. 0 marks a free slot, and at
     * most 128 are kept.
     */
    static short[] seenCinematics = new short[128];
    /**
     * Milliseconds the timed-key result stays drawn over the player after opcode 146.
     */
    static int overheadAnimTimer;
    /**
     * HUD redraw requests: bit 0 clears the 54-pixel strip and bit 1 redraws the weapon panel. -1
     * or MAX_VALUE asks for everything.
     */
    public static int hudRedrawFlags = Integer.MAX_VALUE;
    /**
     * Frames left of the red border that render draws.
     */
    static int hurtFlashFrames;
    static boolean hudFullRedraw = false;
    /**
     * currentTime at the last message page turn; drawMessageBox turns the page 6000 ms later.
     */
    public static int messagePageTime;
    /**
     * The message box is drawn only on frames where this is set.
     */
    public static boolean messageRedraw;
    /**
     * Keypad phase: 0 shows the intro text, 1 takes digits.
     */
    static int keypadPhase;
    /**
     * Frames left of the pressed-key highlight.
     */
    static int keyFlashFrames;
    /**
     * Frames left after a correct digit. Reaching zero after the last digit ends the keypad with
     * success.
     */
    static int digitOkTimer;
    /**
     * Key last pressed on the keypad. After handling it is lowered by one and used as the
     * highlight frame offset.
     */
    static int lastDigit;
    /**
     * Milliseconds left to enter the code.
     */
    static int keypadTimeLeft;
    /**
     * Index of the next digit to guess.
     */
    static int digitIndex;
    static int[] codeDigits;
    static char[] codeText;
    /**
     * Correct digit minus the last wrong guess. drawKeypad moves the gauge by it; 0 means no hint
     * is shown.
     */
    static int guessOffset;
    /**
     * Time limits in milliseconds, picked by (pick + difficulty - 1) % 3.
     */
    static int[] keypadTimeLimits = {30000, 30000, 40000};
    /**
     * Code lengths, picked the same way.
     */
    static int[] codeLengths = {3, 4, 5};
    static int codeLength;
    /**
     * True while the keypad screen is the active play screen, so the pause menu returns to it.
     */
    static boolean inKeypad = false;
    /**
     * Toggled when the matching key sequence completes in checkCodeA.
     */
    public static boolean cheatUnlockedB;
    public static boolean cheatUnlockedA;
    public static int unlockNextStep = 0;
    /**
     * Key codes that must arrive in order; any other key resets that sequence's step.
     */
    public static int[] cheatSeqA = {17, 9, 13, 15, 7};
    public static int cheatStepA = 0;
    public static int[] cheatSeqB = {17, 8, 14, 10, 12};
    public static int cheatStepB = 0;
    public static int[] unlockAllSeq = {17, 7, 15, 13, 9};
    public static int unlockAllStep = 0;
    /**
     * Sequence that unlocks the next locked level in checkCodeB.
     */
    public static int[] unlockNextSeq = {8, 9, 8, 14, 10, 14};
    public static boolean cheatUnlockedC;
    public static int cheatStepC = 0;
    public static int[] cheatSeqC = {17, 10, 12, 8, 14};
    /**
     * Four per-level counters that computeScore weights by scoreWeights.
     */
    public static int[] pointsArray = new int[4];
    public static boolean t700Killed;
    /**
     * Points per unit of each pointsArray counter.
     */
    static byte[] scoreWeights = {10, 25, 20, 5};
    /**
     * Milliseconds since startMillis, refreshed on every play update.
     */
    public static long elapsedMillis;
    public static long startMillis;
    public static int elapsedSeconds;
    public static int levelScore;
    public static int totalScore;
    /**
     * Set by the ending branch of opcode 114. It adds an extra page to the results screen and
     * hides the level text on the loading screen.
     */
    public static boolean hasBonus;
    public static boolean bonusPageShown;
    static Font menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Splash shake strength.
     */
    public static int shakeAmount = 0;
    /**
     * Which splash logo is loaded: 0 none, 1 the first, 2 the second.
     */
    static int introStage = 0;
    static Image logoImage;
    private int drawOffsetX = 0;
    private int drawOffsetY = 0;
    int drawX;
    int drawY;
    int drawFlags;

    /**
     * Puts the state machine back to its starting point: no pending switch, no previous screen,
     * clocks at zero and firstFrame set, so the next frame enters the current screen.
     */
    private static void resetGameState() {
        previousScreen = -1;
        nextScreen = -1;
        screenChangePending = false;
        firstFrame = true;
        animTick = 0;
        currentTime = 0;
    }

    /**
     * Only records the request; updateLogic runs the old screen's leave phase and switches at the
     * end of the frame. A second call before then replaces the first target.
     */
    public static void requestState(int state) {
        nextScreen = state;
        screenChangePending = true;
    }

    private void runState(int index) throws Exception { // index: 0 enter, 1 update, 2 draw, 3 leave the current screen
        // Screen ids without a case here, such as 5 or 9, run nothing in any phase.
        switch (currentScreen) {
            case 1:
                loadResources(index);
                return;
            case 2:
                handleSplashScreen(index);
                return;
            case 3:
                handleTitleScreen(index);
                return;
            case 4:
                handleLoadingScreen(index);
                return;
            case 6:
                handleMainMenu(index);
                return;
            case 7:
                handleLevelSelect(index);
                return;
            case 8:
                handleOptionsMenu(index);
                return;
            case 10:
                handleGameMenu(index);
                return;
            case 13:
                handlePageSelect(index);
                return;
            case 14:
                runDifficultyMenu(index);
                return;
            case 17:
                runPlayState(index);
                return;
            case 18:
                runCreditsState(index);
                return;
            case 23:
                handleResults(index);
                return;
            case 24:
                handleKeypadScreen(index);
                return;
            default:
                return;
        }
    }

    /**
     * Runs one frame of the machine: enter on a new screen, then either dialog input or the
     * screen's update and draw, then a pending switch, then the clocks. The update runs before the
     * draw and the switch runs last, so a handler that requests a new screen still finishes
     * drawing the current one.
     */
    private void updateLogic() throws Exception {
        // Play code and scripts read baseY, so it is refreshed from layer 1 before the play
        // handler runs.
        if (currentScreen == 17) {
            baseY = CameraHelper.getY(1);
        }
        // The enter phase runs before the first update. dirtyMenu forces the new screen's first
        // full draw, and animOffset restarts the arrow bob.
        if (firstFrame) {
            firstFrame = false;
            runState(0);
            animOffset = 9999;
            dirtyMenu = true;
        }
        // While a dialog is open the screen's update does not run. Its draw runs only when
        // something changed, and then the dialog and its soft keys are drawn on top.
        if (dialogActive) {
            handleMenuInput();
            if (dirtyMenu || GameCanvas.resumed) {
                runState(2);
                dirtyMenu = false;
                if (dialogActive) {
                    drawMenu(GameCanvas.graphics);
                    drawDialogSoftKeys(GameCanvas.graphics);
                }
            }
            // The dialog closed this frame. Keys are cleared so the confirm press is not seen a
            // second time, and the screen's update runs at once to act on actionPending.
            if (!dialogActive) {
                GameCanvas.resetKeys();
                runState(1);
            }
        } else {
            // If the update opens a dialog, this frame's draw is skipped. The open call set
            // dirtyMenu, so the dialog draws on the next frame.
            runState(1);
            if (!dialogActive) {
                runState(2);
                // The keypad screen shows only the right soft key, drawn as the -2 frame.
                if (currentScreen == 24) {
                    setOverlay(-2, -1, false);
                    drawOverlay();
                }
                drawOverlay();
            }
        }
        // The leave phase runs while currentScreen still names the old screen, so that screen can
        // store its cursor. The new screen is then installed and enters on the next frame.
        if (screenChangePending) {
            runState(3);
            screenChangePending = false;
            firstFrame = true;
            previousScreen = currentScreen;
            currentScreen = nextScreen;
            nextScreen = -1;
        }
        // Clocks advance once per frame after any switch, and the music restart timer runs on
        // every screen.
        animTick++;
        currentTime = currentTime + GameCanvas.frameTime;
        updateMusicTimer();
    }

    /**
     * Starts load phase loadPhase at step 0 and sets its length. Phases without a case here keep
     * the progressMax left by the previous load. loadStarted lets the loading screen begin
     * drawing.
     */
    private static void startLoadPhase(int loadPhase) {
        loadDone = false;
        loadHandoffPending = true;
        loadStep = 0;
        phase = loadPhase;
        statusText = "";
        switch (phase) {
            case 0:
                progressMax = 26;
                fadeIn = true;
                break;
            case 1:
                // Level load runs 48 steps. The splash image and sheets 17 and 15 are dropped
                // before the level's resources arrive, and the bonus flag is cleared.
                hasBonus = false;
                images[0] = null;
                spriteSheets[17] = null;
                spriteSheets[15] = null;
                Actor.spawnCount = 0;
                progressMax = 48;
                fadeIn = false;
                break;
            case 2:
                progressMax = 4;
                // Release runs 4 steps and fades in only when heading to the main menu (6) or
                // level select (7).
                if (screenAfterLoad != 7 && screenAfterLoad != 6) {
                    fadeIn = false;
                    break;
                } else {
                    fadeIn = true;
                    break;
                }
        }
        loadStarted = true;
    }

    /**
     * Hands a finished load to screenAfterLoad and returns true; returns false while loading or
     * while waiting for a key. Keys are cleared on every path, so a press here never reaches the
     * next screen.
     */
    private static boolean tryLeaveLoadScreen() {//key reading
        if (loadHandoffPending && loadDone) {
            // Modes 0 and 4, and any return to a menu, leave without input; other modes wait for
            // key 11 or 5.
            if (loadScreenMode == 0 || loadScreenMode == 4 || GameCanvas.isKeyPressed(11) || GameCanvas.isKeyPressed(5) || screenAfterLoad == 6 || screenAfterLoad == 7) {
                // Gives the next screen 10 frames of cooldown, during which play ignores the pause
                // key and results ignore confirm.
                cooldown = 10;
                requestState(screenAfterLoad);
                loadHandoffPending = false;
                screenAfterLoad = -1;
                GameCanvas.resetKeys();
                return true;
            }

            // While the player reads the level text, startMillis is reset every frame, so the
            // level timer starts only when they press to continue.
            startMillis = System.currentTimeMillis();
            GameCanvas.resetKeys();
            return false;
        }
        GameCanvas.resetKeys();
        return false;
    }

    /**
     * Parses the level's entity stream into markers, path nodes and actors, after first creating
     * the camera actor and one fixed actor. Each record is a run of unsigned 16-bit little-endian
     * words. Word 0 is the type, and the word at bytes 8-9 is the number of words after the first
     * five. Example: a record whose fifth word is 3 is 8 words, or 16 bytes, long, so index moves
     * on by 16.
     */
    private static void loadLevelData(byte[] data) {
        if (Actor.explosionPool == null) {
            Actor.explosionPool = new Actor[15];
        }
        camera = Actor.create(new int[]{3, -1, 0, 1270, 0});
        Actor.create(new int[]{-2, -3, 0, 0, 0});
        Actor.markerCount = 0;
        Actor.nodeCount = 0;
        int index = 0;//offset
        // The stream must end on a record boundary, because each record is read whole before the
        // length is checked again.
        while (index < data.length) {
            int count = ((data[index + 8 + 1] & 0xFF) << 8 | data[index + 8] & 0xFF) + 5; // 16-bit little-endian count at byte 8, plus 5
            int[] fields = new int[count];
            for (int i = 0; i < count; i++) {
                fields[i] = ((data[index + 1] & 0xFF) << 8 | data[index] & 0xFF);
                index += 2;
            }
            // Type 9 is a marker: its id, then x and y converted to 8.8 fixed point by the shift.
            if (fields[0] == 9) {
                Actor.markers[Actor.markerCount][0] = fields[1];
                Actor.markers[Actor.markerCount][1] = fields[2] << 8;
                Actor.markers[Actor.markerCount][2] = fields[3] << 8;
                Actor.markerCount++;
            } else if (fields[0] == 10) {
                // Type 10 is a path node. Slot 12 holds its id, slots 13 and 14 its 8.8 position,
                // and slots 0-11 twelve links from words 5-16, where a stored 0 becomes -1. Such
                // records need at least 17 words.
                Actor.nodes[Actor.nodeCount][12] = fields[1];
                Actor.nodes[Actor.nodeCount][13] = fields[2] << 8;
                Actor.nodes[Actor.nodeCount][14] = fields[3] << 8;
                Actor.nodes[Actor.nodeCount][0] = fields[5] == 0 ? -1 : fields[5];
                Actor.nodes[Actor.nodeCount][1] = fields[6] == 0 ? -1 : fields[6];
                Actor.nodes[Actor.nodeCount][2] = fields[7] == 0 ? -1 : fields[7];
                Actor.nodes[Actor.nodeCount][3] = fields[8] == 0 ? -1 : fields[8];
                Actor.nodes[Actor.nodeCount][4] = fields[9] == 0 ? -1 : fields[9];
                Actor.nodes[Actor.nodeCount][5] = fields[10] == 0 ? -1 : fields[10];
                Actor.nodes[Actor.nodeCount][6] = fields[11] == 0 ? -1 : fields[11];
                Actor.nodes[Actor.nodeCount][7] = fields[12] == 0 ? -1 : fields[12];
                Actor.nodes[Actor.nodeCount][8] = fields[13] == 0 ? -1 : fields[13];
                Actor.nodes[Actor.nodeCount][9] = fields[14] == 0 ? -1 : fields[14];
                Actor.nodes[Actor.nodeCount][10] = fields[15] == 0 ? -1 : fields[15];
                Actor.nodes[Actor.nodeCount][11] = fields[16] == 0 ? -1 : fields[16];
                Actor.nodeCount++;
            } else {
                // Every other type is built by Actor.create from the raw words.
                Actor.create(fields);
            }

        }
        // playerActor must have been set by one of the created records by now, since it is
        // dereferenced here. Its target becomes the actor whose id is startTargetId.
        playerActor.target = Actor.findById(startTargetId);
    }

    /**
     * Splits every byte into its high nibble and then its low nibble, so the buffer holds one
     * 4-bit collision code per map tile in the order isBlocked indexes it. Example: 0x3C yields 3
     * and then 12.
     */
    private static void unpackNibbles(byte[] data) {
        nibbleBuffer = new byte[data.length << 1];
        int index = 0;
        for (int i = 0; i < data.length; i++) {

            nibbleBuffer[index++] = (byte) (data[i] >> 4 & 15);
            nibbleBuffer[index++] = (byte) (data[i] & 15);

        }

    }


    public static int[] currentCinematicFrame = new int[4];
    public static int[] currentSceneData;
    public static int currentEvent;
    private static int bytesRead;
    private static int segmentIndex;

    public static long frameDelay = 50L;
    public static boolean soundOn;
    public static int menuX;
    public static int menuY;
    /**
     * Shared sprite sheets by slot, allocated with 19 slots by loadResources. Slot 2 is the bitmap
     * font used by nearly all text; 9 holds the frames for soft keys, arrows, highlights and the
     * HUD; 16 the keypad panel; 17 the menu overlay.
     */
    public static MediaHost[] spriteSheets;
    /**
     * Tileset sheet of the current level, released at load step 2 of a release phase.
     */
    public static MediaHost mainSprite;
    public static MediaHost mapSprite;
    /**
     * One collision code per map tile, built by unpackNibbles.
     */
    public static byte[] nibbleBuffer = null;
    public static String screenText = null;
    public static int loadSteps = 0;
    public static int loadTotal = 0;
    public static boolean cheatEnabled = false;
    public static boolean fadeIn;
    private static int bytesConsumed = 0;
    public static boolean inputEnabled;
    public static int lastTargetY;
    public static int gridRows;
    public static int gridCell;
    public static SoundPlayer cursorSprite;
    public static boolean cursorVisible;
    public static boolean cursorMoved = false;
    public static boolean firstEntry = true;
    /**
     * Frames before the pause key in play, and confirm on the results screen, count again.
     */
    public static int cooldown = 0;
    public static boolean menuOpen = false;
    public static boolean menuClosing;
    /**
     * Money, kept between 0 and 999 by opcode 152.
     */
    public static int wallet;
    public static String menuTitle;
    /**
     * Wallet value saved with the last checkpoint.
     */
    public static int checkpointMoney;
    /**
     * Frames the wallet stays highlighted after it changes.
     */
    public static int moneyFlashTicks;
    public static int menuWidth;
    public static int menuHeight;
    public static boolean confirmPressed;

    /**
     * Slot 0 holds the splash and menu background image.
     */
    public static Image[] images;
    public static int hitFlashTicks;
    public static boolean dialogOpen;
    public static boolean soundReady = true;
    public static boolean soundPaused = false;
    /**
     * Player position stored by the last checkpoint, in 8.8 units.
     */
    public static int[] checkpointPos = new int[2];
    /**
     * Snapshot of ammo counts 2, 5 and 8 taken at the last checkpoint.
     */
    public static int[] checkpointAmmo = new int[12];
    public static int areaLeft;
    public static int areaTop;
    public static int areaRight;
    public static int areaBottom;
    public static boolean autoMove = false;
    public static boolean gameLost = false;
    public static boolean lockInput;
    /**
     * Set when the camera has reached its target in a resting state. The camera then holds still
     * until the focus moves more than 40 pixels.
     */
    public static boolean cameraLocked = false;
    public static int lastTargetX;
    public static int targetTimer;
    /**
     * Keeps the horizontal look-ahead on its side while the player's direction is 4; rightPushing
     * does the same for the other side.
     */
    public static boolean leftPushing;
    public static boolean rightPushing;
    public static int mapHeight = 0;
    public static int mapWidth = 0;
    public static boolean mapVisible;
    public static int scrollX = 0;
    public static int scrollY;
    public static int scrollSpeed;
    public static SoundPlayer introAnim = null;
    public static boolean showFps = false;
    public static int viewWidth;
    public static int viewHeight;
    /**
     * Visible rectangle as left, top, right and bottom in 8.8 world units, refreshed after every
     * camera move in play.
     */
    static int[] viewBounds = new int[4];
    public static int viewX;
    public static int viewY;
    /**
     * Index of the current level into the per-level tables.
     */
    public static int levelIndex = 0;
    /**
     * Camera actor; its position is the top-left of the view in 8.8 units.
     */
    public static Actor camera;
    public static Actor playerActor;
    /**
     * Actor the camera follows; state 0 and checkpoint restores point it back at the player.
     */
    public static Actor focusTarget;
    /**
     * Half the view size in 8.8, passed to clampOffset with a focus position when placing the
     * camera.
     */
    public static int cameraOffsetX = 1;
    public static int cameraOffsetY;
    public static boolean cameraMoving;
    public static int startTargetId = -20;
    public static int endOffset;
    public static boolean hudVisible = true;
    /**
     * The 69-byte save record held in memory. Bytes used here: 0 language, 1 sound on, 2
     * CameraHelper option, 8 difficulty, 24-27 wallet, 41-44 packed ammo, 45-48 total score, 60-63
     * achievement bits, 29-36 level 1-8 completion flags, 55 cellCount and 56 the level 0 flag.
     * Four-byte values are big-endian. Scripts may read or write any byte through opcodes 104, 105
     * and 112.
     */
    public static byte[] saveBuffer;
    /**
     * Two script variables per level, allocated at load step 47 and dropped on release. Opcodes
     * 104, 105 and 128 read and write them by index.
     */
    public static int[] levelVars;
    public static boolean saveLoaded;
    public static boolean saveDirty;
    /**
     * Left and right operands that opcode 106 compares.
     */
    public static int compareLeft;
    public static int compareRight;
    /**
     * First line of the current message page. The message box stays open while it is below
     * messageLineTotal.
     */
    public static int messageFirstLine;
    public static int messageLineTotal;
    public static String saveName = null;
    public static short[] eventQueue = new short[100];
    /**
     * Milliseconds carried toward the next 66 ms play tick.
     */
    public static int frameCounter;
    public static int eventCount;
    public static int eventIndex;
    public static int eventTimer;
    public static String eventText;
    public static short[] eventArgs = null;
    public static int eventState;
    public static int[][] hintRects = null;
    public static int[] hintValues = null;
    public static int hintIndex = 0;
    public static String dialogText = null;
    public static Actor hintTarget = null;
    public static SoundPlayer heroPortrait = null;
    public static SoundPlayer talkerPortrait = null;
    public static short[] hudValues;
    public static String dialogChoices = null;
    public static short[][] menuTables = null;
    public static short[] menuEntries = null;
    public static int menuScroll = 0;
    public static int menuSelection = 0;
    public static int menuDelay = 50;
    public static int menuTicks = 0;
    public static SoundPlayer menuSprite = null;
    public static SoundPlayer pauseSheet = null;
    public static SoundPlayer timedKeySprite = null;
    /**
     * Digit from 1 to 9 that the timed-key prompt asks for; the matching key code is 6 + timedKey.
     */
    public static int timedKey;
    public static boolean timedKeyActive;
    public static boolean timedKeyHit;
    public static boolean exitChosen = false;
    /**
     * Rows of {level id, save bytes that must all be set}. lastUnlockedLevel returns the id of the
     * last row whose bytes are all set.
     */
    public static final int[][] levelUnlocks = {{1, 56}, {2, 29}, {3, 30}, {4, 31}, {5, 32}, {6, 33}, {6, 34}};
    /**
     * Resource pack of each level, indexed by levelIndex.
     */
    public static final String[] stageFiles = {"/11", "/12", "/14", "/16", "/15", "/17", "/17"};
    /**
     * Entry of pack "/7" that holds each level's tileset.
     */
    public static final int[] tilesetSprites = {1, 2, 1, 1, 0, 2, 2};
    /**
     * Palette mask used when loading each level's tileset.
     */
    public static final int[] tilesetPalettes = {1, 1, 1, 1, 1, 1, 4, 1, 4};
    static boolean bossDefeated = false;
    /**
     * The current screen must redraw in full; draw phases clear it after drawing.
     */
    static boolean dirtyMenu = false;
    static boolean hudDirty;
    static int bossTimer;
    public static long startTimeMs;
    public static boolean centerPending;
    public static int rankIndex;
    public static int rankLimit;
    /**
     * Requested fade kind. Play code waits for it to read -1 before going on with a restart.
     */
    public static int fadeKind = -10;
    public static int lastTargetSlot = -1;

    /**
     * Actor whose code the keypad is entering; its params[6] names the actor told on success.
     */
    static Actor activeKeypad;
    private static InputStream resourceStream;
    static String encoding = "UTF-8";
    /**
     * Bytes of every loaded string, packed end to end.
     */
    private static byte[] dataBuffer;
    /**
     * End offset of each string in dataBuffer, with entry 0 at 0, so string i spans entries i and
     * i + 1.
     */
    private static int[] indexBuffer;
    private static String[] resourceNames;
    private static short segmentCount;
    /**
     * First string index of each segment file.
     */
    private static short[] segmentStarts;
    private static String baseName;
    /**
     * Offsets of the blocks in the current segment, plus an end entry.
     */
    private static int[] blockOffsets;
    private static short stringTotal;
    private static byte[] skipBuffer;

    static int y, dy;
    static int[] intData;
    public static int currentState;
    public static int nextState;
    /**
     * Set while the pause menu is shown over play or the keypad. It stops render and lets the
     * keypad keep its state.
     */
    public static boolean gamePaused;
    public static boolean savePending;
    /**
     * Set after a return to a menu, so the main menu's enter starts looping music 0.
     */
    public static boolean menuMusicPending;
    public static boolean checkpointSet;
    /**
     * 0 until a difficulty is chosen, then 1 to 3.
     */
    public static int difficulty;
    /**
     * True when a level was started from level select. Progress fields are not saved, and the
     * level end returns to level select.
     */
    public static boolean replayMode;
    /**
     * walkerCount is raised for each walker that opcode 122 sends; opcode 123 waits only when it
     * is above zero. randomCountdown counts frames down on level 2.
     */
    public static int walkerCount, randomCountdown;
    static boolean cutsceneActive;
    /**
     * Selected row of the level-select list.
     */
    static int levelSelectRow;
    public static int targetIndex;

    // One loading step per call: phase 0 loads startup resources,
    // phase 1 loads a level, phases 2 and 3 release level resources.
    private void runLoadStep() {
        // Phase 0 loads the startup assets: fonts, sounds, splash, UI sprites, key directions and
        // the shared sprite players. Step numbers without a case still use a frame and move the
        // bar.
        if (phase == 0) {
            switch (loadStep) {
                // Packs opened here stay open across steps, so each step must leave open the pack
                // that the next step reads from.
                case 1:
                    statusText = "OPEN FONT PACK --";
                    GameCanvas.openPack("/2");
                    break;

                case 2:
                    statusText = "FONTS --";
                    // Step 2 loads entry 1 with palette mask 7, but builds no palettes and does
                    // not finish the sheet. Step 3 loads entry 2 only if the sheet is still
                    // missing, for example when entry 1 was empty and createSprite returned null.
                    if (spriteSheets[2] == null) {
                        spriteSheets[2] = loadSprite(1, 7, false, false);
                        spriteSheets[2].padding = 3;
                    }
                    break;

                case 3:
                    if (spriteSheets[2] == null) {
                        spriteSheets[2] = loadSprite(2,
                                1 << 0, true, true);
                        spriteSheets[2].padding = 1;
                    }
                    spriteSheets[2].setPalette(0);
                    statusText = "CHARACTER MAPPING TABLE --";
                    // The character map is table 0 of the open font pack, so it must be read
                    // before step 4 closes that pack.
                    short[] mapping = GameCanvas.readShorts(0);
                    spriteSheets[2].setCharMap(mapping);
                    break;

                case 4:
                    statusText = "CLOSE FONT PACK --";
                    GameCanvas.closePack();
                    // The sound engine loads after the font pack is closed.
                    loadSounds();
                    break;

                case 5:
                    statusText = "LOAD SPLASH IMAGE --";
                    // The splash image is loaded only when it is absent. Sheet 17 comes from the
                    // sprite pack, which is opened and closed just for it.
                    if (images[0] == null) {
                        GameCanvas.openPack("/5");
                        byte[] bytes = GameCanvas.readEntry(0);
                        images[0] = Image.createImage(bytes, 0, bytes.length);
                        if (spriteSheets[17] == null) {
                            GameCanvas.openPack("/4");
                            spriteSheets[17] = loadSprite(2,
                                    1 << 0, true, true);
                            GameCanvas.closePack();
                        }
                    }
                    break;

                case 7:
                    // Maps game key codes to one of 16 directions in steps of 2; keys left at -1
                    // do not steer. Keys 4 and 12, 3 and 10, 1 and 8, and 2 and 14 each share a
                    // direction, while 9, 7, 13 and 15 give the diagonals.
                    for (int i = 0; i < Actor.keyDirections.length; i++) {
                        Actor.keyDirections[i] = -1;
                    }
                    Actor.keyDirections[4] = 0;
                    Actor.keyDirections[3] = 8;
                    Actor.keyDirections[1] = 4;
                    Actor.keyDirections[2] = 12;
                    Actor.keyDirections[12] = 0;
                    Actor.keyDirections[10] = 8;
                    Actor.keyDirections[8] = 4;
                    Actor.keyDirections[14] = 12;
                    Actor.keyDirections[9] = 2;
                    Actor.keyDirections[7] = 6;
                    Actor.keyDirections[13] = 10;
                    Actor.keyDirections[15] = 14;
                    statusText = "OPEN SPRITES PACK --";
                    // The sprite pack stays open through steps 8 to 18, each of which loads one
                    // sheet, and is closed at step 20.
                    GameCanvas.openPack("/4");
                    statusText = "SPRITES --";
                    break;

                case 8:
                    spriteSheets[4] = loadSprite(3,
                            1 << 0, true, true);
                    break;

                case 12:
                    spriteSheets[8] = loadSprite(7,
                            1 << 0, true, true);
                    break;

                case 13:
                    spriteSheets[9] = loadSprite(8,
                            1 << 0, true, true);
                    break;

                case 16:
                    spriteSheets[12] = loadSprite(11,
                            1 << 0, true, true);
                    break;

                case 17:
                    spriteSheets[13] = loadSprite(12,
                            1 << 0, true, true);
                    break;

                case 18:
                    spriteSheets[14] = loadSprite(13,
                            1 << 0, true, true);
                    break;

                case 20:
                    GameCanvas.closePack();
                    GameCanvas.openPack("/8");
                    // A fresh 31-slot object-sprite table; only slots 2 and 21 are filled here.
                    Actor.objectSprites = new MediaHost[31];
                    Actor.objectSprites[2] = loadSprite(2,
                            1 << 0, true, true);
                    Actor.objectSprites[21] = loadSprite(21,
                            1 << 0, true, true);
                    break;

                case 21:
                    statusText = "CLOSE SPRITES PACK --";
                    GameCanvas.closePack();
                    // Sprite players built on sheet 9: the pause sheet, the timed-key prompt and
                    // the menu sprite, the last two at the screen centre.
                    pauseSheet = new SoundPlayer(spriteSheets[9], 0, 0);
                    pauseSheet.setAnimation(15, -1);
                    timedKeySprite = new SoundPlayer(spriteSheets[9],
                            GameCanvas.screenWidth() >> 1, GameCanvas.screenHeight() >> 1);
                    menuSprite = new SoundPlayer(spriteSheets[9],
                            GameCanvas.screenWidth() >> 1, GameCanvas.screenHeight() >> 1);
                    menuSprite.setAnimation(22, -1);
                    // The increment at the end makes the next step 24, so steps 22 and 23 never
                    // run.
                    loadStep = 23;
                    break;

                // Last step with work. After step 26 the counter passes progressMax and the load
                // ends.
                case 25:
                    statusText = "MERC --";
                    break;
            }
        } else if (phase == 1) {
            // Every level step starts with a garbage collection.
            System.gc();

            switch (loadStep) {
                case 4:
                    // A pending save is written before the level's resources are touched. Then
                    // channel 0's track is released and save bytes 53 and 54 are cleared.
                    if (savePending) {
                        writeSaveData();
                        savePending = false;
                    }
                    stopSound(0);
                    saveBuffer[53] = 0;
                    saveBuffer[54] = 0;
                    Actor.resetState();
                    break;

                case 5:
                    GameCanvas.openPack("/7");
                    // The level's tileset comes from pack "/7" with its palette mask, and the
                    // lowest palette in the mask becomes current. Example: mask 4 skips bits 0 and
                    // 1 and selects palette 2.
                    mainSprite = loadSprite(tilesetSprites[levelIndex],
                            tilesetPalettes[levelIndex], true, true);
                    int palettes = tilesetPalettes[levelIndex];
                    for (int j = 0; (palettes >> j) != 0; j++) {
                        if (((palettes >> j) & 1) != 0) {
                            mainSprite.setPalette(j);
                            break;
                        }
                    }
                    GameCanvas.closePack();
                    if (levelIndex == 0 || levelIndex == 5) {
                        GameCanvas.openPack("/4");
                        spriteSheets[16] = loadSprite(15,
                                1 << 0, true, true);
                        GameCanvas.closePack();
                    }
                    break;

                case 6:
                    GameCanvas.openPack(stageFiles[levelIndex]);
                    try {
                        viewWidth = GameCanvas.screenWidth();
                        viewHeight = GameCanvas.screenHeight();
                        cameraOffsetX = (viewWidth >> 1) << 8;
                        cameraOffsetY = (viewHeight >> 1) << 8;
                        CameraHelper.setViewport(WIDTH, 267, 16, 16);
                        CameraHelper.loadLayer(1, GameCanvas.readEntry(0),
                                GameCanvas.readEntry(1), null, mainSprite, true, 16, 0, 0);
                        CameraHelper.setLayerOrigin(1, 0, 0);
                        mapWidthTiles = CameraHelper.layerWidth(1);
                        mapHeightTiles = CameraHelper.layerHeight(1);
                        unpackNibbles(GameCanvas.readEntry(3));
                    } catch (Exception e) {
                    }
                    break;

                case 7:
                    playerActor = null;
                    loadLevelData(GameCanvas.readEntry(4));
                    break;

                case 8:
                    loadCinematicData(GameCanvas.readEntry(5));
                    GameCanvas.closePack();
                    break;

                case 9:
                    GameCanvas.closePack();
                    GameCanvas.openPack("/9");
                    Actor.loadCharSprite(loadStep - 9);
                    break;

                case 14:
                    GameCanvas.openPack("/8");
                    Actor.loadObjectSprite(loadStep - 14);
                    break;

                case 45:
                    GameCanvas.closePack();
                    break;

                case 46:
                    Actor.attachAnimations();
                    if (Actor.objectSprites[21] != null) {
                        cursorSprite = new SoundPlayer(
                                Actor.objectSprites[21], 0, 0);
                        cursorSprite.setAnimation(1, -1);
                    }
                    initShadowTables();
                    timedKey = 0;
                    timedKeyHit = false;
                    timedKeyActive = false;
                    musicRestartTimer = 0;
                    cutsceneActive = false;
                    walkerCount = 0;
                    resetScore();
                    t700Killed = false;
                    break;

                case 47:
                    try {
                        appendStrings("/" + languageName(saveBuffer[0]), 1, 2 + levelIndex);
                    } catch (Exception ex) {
                    }
                    levelVars = new int[2];
                    focusTarget = playerActor;
                    camera.posX = clampOffset(focusTarget.posX, cameraOffsetX);
                    camera.posY = clampOffset(focusTarget.posY, cameraOffsetY);
                    targetIndex = -1;
                    hudRedrawFlags = Integer.MAX_VALUE;
                    randomCountdown = 0;
                    setState(0);
                    break;

                default:
                    if ((loadStep > 14) && (loadStep < 45)) {
                        Actor.loadObjectSprite(loadStep - 14);
                    } else if ((loadStep > 9) && (loadStep < 14)) {
                        Actor.loadCharSprite(loadStep - 9);
                    }
                    break;
            }
        } else if ((phase == 2) || (phase == 3)) {
            boolean backToMenu = (screenAfterLoad == 6) || (screenAfterLoad == 7);
            switch (loadStep) {
                case 0:
                    statusText = "ENTITIES --";
                    try {
                        Actor.nearbyKeypad = null;
                        Actor.clearEntities();
                        actorSprites = null;
                        trackProps = null;
                        Actor.releaseAll();
                    } catch (Exception e) {
                    }
                    Actor.shotTracers.removeAllElements();
                    break;

                case 1:
                    statusText = "SPRITES --";
                    Actor.unloadSprites();
                    spriteSheets[16] = null;
                    break;

                case 2:
                    statusText = "TILESETS --";
                    mainSprite.release();
                    mainSprite = null;
                    if (mapSprite != null) {
                        mapSprite.release();
                        mapSprite = null;
                        CameraHelper.releaseLayer(0);
                    }
                    CameraHelper.releaseLayer(1);
                    if (phase == 3) {
                        phase = 1;
                    }
                    levelVars = null;
                    if (backToMenu) {
                        if (spriteSheets[17] == null) {
                            GameCanvas.openPack("/4");
                            spriteSheets[17] = loadSprite(2, 1 << 0, true, true);
                            GameCanvas.closePack();
                        }
                        loadSoundEffect(0);
                    }
                    break;

                case 3:
                    if (backToMenu) {
                        GameCanvas.openPack("/4");
                        spriteSheets[15] = loadSprite(14, 1 << 0, true, true);
                        GameCanvas.closePack();
                        GameCanvas.openPack("/8");
                        Actor.objectSprites = new MediaHost[31];
                        Actor.objectSprites[2] = loadSprite(2, 1 << 0, true, true);
                        GameCanvas.closePack();
                        menuMusicPending = true;
                        gamePaused = false;
                    }
                    break;

            }
        }
        if (!loadDone) {
            loadStep++;
            if (loadStep > progressMax) {
                loadDone = true;
                if (phase == 1) {
                    playSound(0, 1, false);
                }
                if ((phase == 1) && checkpointSet && !replayMode) {
                    restoreCheckpoint();
                } else if ((phase == 1) && levelIndex < 10 && replayMode) {
                    Actor.ammoCounts[8] = LevelTable.startAmmo[levelIndex][1];
                    Actor.ammoCounts[2] = LevelTable.startAmmo[levelIndex][0];
                    playerActor.grenades[1] = Actor.ammoCounts[2];
                    playerActor.grenades[2] = Actor.ammoCounts[2];
                    if (playerActor.grenades[1] > 0) {
                        playerActor.grenades[4] = 0;
                        playerActor.grenades[3] = 0;
                    }
                } else if ((phase == 1) && !checkpointSet && !replayMode && levelIndex > 0) {
                    try {
                        readSaveData();
                        restoreWeapons();
                    } catch (Exception ex) {
                    }
                    Actor.savedAmmo = Actor.ammoCounts;
                    Actor.ammoSaved = true;
                }
                saveBuffer[53] = 0;
            }
            for (int s = 0; s < 8; s++) {
                System.gc();
            }
        }
    }

    static MediaHost loadSprite(int index, int palettes, boolean load, boolean init) {
        return createSprite(index, palettes, load, init);
    }

    private static MediaHost createSprite(int index, int palettes, boolean load, boolean init) {
        MediaHost sprite = new MediaHost();
        byte[] data;
        if ((data = GameCanvas.readEntry(index)).length > 0) {
            sprite.load(data, 0);
            for (int i = 0; (palettes >> i) != 0; i++) {
                if (((palettes >> i) & 1) != 0) {
                    if (load) {
                        sprite.buildPalette(i, 0, -1, -1);
                    }
                }
            }
            if (load) {
                if (init) {
                    sprite.finishLoad();
                }
            }
            return sprite;
        }
        return null;
    }

    private static void loadSounds() {
        statusText = "-- LOAD SOUND ENGINE --";

        try {
            GameCanvas.initSound("/0");
            for (int i = 0; i < OffsetTable.preloadTracks.length; i++) {
                SoundPlayer.loadTrack("/3", OffsetTable.preloadTracks[i]);
            }
        } catch (Exception e) {
        }
    }

    private static void loadSoundEffect(int index) {
        try {
            SoundPlayer.loadTrack("/3", index);
        } catch (Exception e) {
        }
    }

    private static void stopSound(int index) {
        try {
            SoundPlayer.releaseTrack(index);
        } catch (Exception e) {
        }
    }

    private static void setOverlay(int right, int left, boolean bar) {
        leftSoftKey = left;
        rightSoftKey = right;
        softKeyBar = bar;
    }

    private static void drawOverlay() {
        if (softKeyBar) {
            GameCanvas.setColor(0xff000000);
            GameCanvas.fillRect(0, GameCanvas.screenHeight() - 20,
                    GameCanvas.screenWidth(), 20);
        }

        if (spriteSheets[2] != null) {
            spriteSheets[2].setPalette(0);
            // left corner
            if (leftSoftKey != -1) {
                if (leftSoftKey == -2) {
                    spriteSheets[9].drawFrame(GameCanvas.graphics, 1, 0, GameCanvas.screenHeight(), 0);
                } else {
                    spriteSheets[9].drawFrame(GameCanvas.graphics, 105, 27, GameCanvas.screenHeight() + 1, 0);
                }
            }
            // right corner
            if (rightSoftKey != -1) {
                if (rightSoftKey == -2) {
                    spriteSheets[9].drawFrame(GameCanvas.graphics, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight(), 0);
                } else {
                    spriteSheets[9].drawFrame(GameCanvas.graphics, 106, GameCanvas.screenWidth() - 27, GameCanvas.screenHeight() + 1, 0);
                }
            }
        }
    }

    private static void openTextMenu(int textId) {
        dialogKind = 0;
        dialogTextId = textId;
        pendingMessage = getText(dialogTextId);
        screenText = spriteSheets[2].wrap(pendingMessage, 192);
        spriteSheets[2].measureText(screenText);
        dirtyMenu = true;
        dialogActive = true;
    }

    private static void openTextBox(String text) {
        dialogKind = 0;
        dialogTextId = -1;
        pendingMessage = text;
        screenText = spriteSheets[2].wrap(pendingMessage, 192);
        spriteSheets[2].measureText(screenText);
        dirtyMenu = true;
        dialogActive = true;
    }

    private static void openSelectMenu(int textId, int start, boolean hasBack) {
        dialogKind = 1;
        dialogHasBack = hasBack;
        dialogTextId = textId;
        pendingMessage = getText(dialogTextId);
        menuCursor = start;
        dialogStartCursor = start;
        screenText = spriteSheets[2].wrap(
                pendingMessage, 192);
        spriteSheets[2].measureText(screenText);
        dirtyMenu = true;
        dialogActive = true;
        playMenuSound();
    }

    private static void handleMenuInput() {
        int key = GameCanvas.readKey();
        if (dialogKind == 1) {
            if (key == 2 || key == 14
                    || key == 1 || key == 8) {
                menuCursor = (menuCursor + 1) % 2;
                dirtyMenu = true;
            }
        }
        if ((key == 18) || (key == 5) || (key == 11)) {
            playMenuSound();
            actionPending = true;
            dialogActive = false;
        }
        if ((dialogKind == 1) && dialogHasBack && (key == 19)) {
            actionPending = true;
            dialogActive = false;
            menuCursor = 2;
        }
        if (resumed) {
            menuCursor = dialogStartCursor;
        }
    }

    private static void drawMenu(Graphics graphics) {
        if (dialogKind == 0) {
            spriteSheets[2].drawString(graphics, screenText, GameCanvas.screenWidth() >> 1, 190, Graphics.HCENTER | Graphics.VCENTER);
        } else if (dialogKind == 1) {
            spriteSheets[2].setPalette(0);
            spriteSheets[2].drawString(graphics, screenText, GameCanvas.screenWidth() >> 1, 132, Graphics.HCENTER | Graphics.VCENTER);

            spriteSheets[2].measureText(getText(6));
            spriteSheets[9].drawFrame(
                    GameCanvas.graphics, 107,
                    GameCanvas.screenWidth() >> 1, 210 + (menuCursor == 0 ? 22 : 0), 0);

            spriteSheets[2].setPalette((menuCursor == 1) ? 1 : 0);
            spriteSheets[2].drawString(graphics,
                    getText(6), GameCanvas.screenWidth() >> 1, 212, Graphics.HCENTER | Graphics.VCENTER);

            spriteSheets[2].setPalette((menuCursor == 0) ? 1 : 0);
            spriteSheets[2].drawString(graphics,
                    getText(7), GameCanvas.screenWidth() >> 1, 234, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    private static void drawDialogSoftKeys(Graphics graphics) {
        int savedLeft = leftSoftKey;
        int savedRight = rightSoftKey;
        boolean savedBar = softKeyBar;

        if (dialogKind == 1) {
            if (dialogHasBack) {
                setOverlay(2, 0, false);
            } else {
                setOverlay(-1, 0, false);
            }
        } else {
            setOverlay(-1, 1, false);
        }

        drawOverlay();

        setOverlay(savedRight, savedLeft, savedBar);
    }

    private static void setItems(int selected, int[] items, int count) {
        itemCount = items.length;
        for (int i = 0; i < itemCount; i++) {
            menuItems[i] = items[i];
        }
        selectItem(selected, count);
    }

    private static void populateDefaults() {
        setItems(0, defaultItems, 7);
        boolean res = false;
        if (difficulty != 0) {
            if (lastUnlockedLevel() == 6) {
                res = true;
            }
        } else {
            res = true;
        }
        if (res) {
            removeItem(66, true);
        }
        if (saveBuffer[56] == 0) {
            removeItem(38, false);
        }
    }

    private static void findFirstLocked() {
        levelSelectRow = savedCursors[5];
        itemCount = 0;
        for (int i = 0; i < 6; i++) {
            for (int j = 2; j < levelUnlockTable[i].length; j++) {
                if (((levelUnlockTable[i][j] > 0) && (saveBuffer[levelUnlockTable[i][j]] == 0))) {
                    itemCount = i;
                    break;
                }
            }
            if (itemCount != 0) {
                break;
            }
        }
        if (itemCount == 0) {
            itemCount = 6;
        }
    }

    private static int firstUnfinishedLevel() {
        for (int slot = 29; slot <= 36; slot++) {
            if (saveBuffer[slot] == 0) {
                return slot - 29 + 1;
            }
        }
        return 0;
    }

    private static void selectItem(int slot, int visible) {
        scrollOffset = 0;
        visibleRows = visible;
        cursor = (slot < 0) ? 0 : savedCursors[slot];
        if (cursor > itemCount) {
            cursor = 0;
        }
        if (cursor > visible - 1) {
            scrollOffset = cursor - (visible - 1);
        }
    }

    // Marks the item as disabled; with shift set, it is also taken out of the list.
    private static void removeItem(int item, boolean shift) {
        int found = 0;
        for (int i = 0; i < itemCount; i++) {
            if (menuItems[i] == item) {
                menuItems[i] |= 0x80000000;
                if (shift) {
                    found = 1;
                }
            }
            if (found != 0) {
                menuItems[i] = menuItems[i + 1];
            }
        }
        if (found != 0) {
            itemCount--;
            if (cursor > itemCount) {
                cursor = 0;
            }
            if (cursor > visibleRows - 1) {
                scrollOffset = cursor - (visibleRows - 1);
            }
        }
    }

    private static void moveCursor() {
        int key;
        if (((key = GameCanvas.readKey()) == 1) || (key == 8)) {
            do {
                --cursor;
                if (cursor < scrollOffset) {
                    --scrollOffset;
                }
                if (cursor < 0) {
                    cursor = itemCount - 1;
                    scrollOffset = 0 > (itemCount - visibleRows) ? 0 : (itemCount - visibleRows);
                }
            } while ((menuItems[cursor] & 0x80000000) == 0x80000000);
            dirtyMenu = true;
        }

        if ((key == 2) || (key == 14)) {
            do {
                cursor++;
                if (cursor > scrollOffset + visibleRows - 1) {
                    scrollOffset++;
                }
                if (cursor == itemCount) {
                    cursor = 0;
                    scrollOffset = 0;
                }
            } while ((menuItems[cursor] & 0x80000000) == 0x80000000);
            dirtyMenu = true;
        }
    }

    private static void drawItems(Graphics graphics, int startY) {

        int y = startY - (((itemCount < visibleRows ? itemCount : visibleRows) - 1) * 22 >> 1);

        for (int row = 0, idx; row < (itemCount < visibleRows ? itemCount : visibleRows); row++) {
            if ((idx = (scrollOffset + row) % itemCount) >= 0) {
                String label = getText(menuItems[idx] & 0xfffffff);
                if ((menuItems[idx] & 0xfffffff) == 0x19) {
                    if (isSoundEnabled()) {
                        label = new StringBuffer().append(label).append("  ").append(getText(0x1b)).toString();
                    } else {
                        label = new StringBuffer().append(label).append("  ").append(getText(0x1c)).toString();
                    }
                }
                spriteSheets[2].measureText(label.toUpperCase());
                if ((menuItems[idx] & 0x80000000) == 0x80000000) {
                    graphics.setColor(0xff0000);
                    graphics.fillRect((GameCanvas.screenWidth() >> 1) - 45, y - 4, 90, 2);
                    spriteSheets[2].setPalette(0);
                } else if (row + scrollOffset == cursor) {
                    spriteSheets[2].setPalette(1);
                    spriteSheets[9].drawFrame(GameCanvas.graphics, 107, (GameCanvas.screenWidth() >> 1), -2 + y, 0);
                } else {
                    spriteSheets[2].setPalette(0);
                }
                spriteSheets[2].drawString(graphics, label.toUpperCase(), GameCanvas.screenWidth() >> 1, y, Graphics.HCENTER | Graphics.VCENTER);
            }
            y += 22;
        }
    }

    // The help screen's title bar and footer when it is not drawn over a game: the menu background and the soft keys
    private static void drawTitleBar() {
        drawBackground(GameCanvas.graphics);
    }

    private static void drawFooter() {
        drawOverlay();
    }

    private static void drawBackground(Graphics graphics) {
        if (images[0] != null) {
            graphics.drawImage(images[0], 0, 0, 0);
        } else {
            graphics.setColor(0);
            graphics.fillRect(0, 0, WIDTH, HEIGHT);
        }
        if ((currentScreen == 6) || (currentScreen == 3)) {
            spriteSheets[17].drawFrame(graphics, 0, 0, 0, 0);
        }
    }

    private static void drawScrollArrows(Graphics graphics, int startY) {
        int y = startY - (((itemCount < visibleRows ? itemCount : visibleRows) - 1) * 22 >> 1);
        int offset = 22 + (2 * GameCanvas.sin(currentTime >> 1) >> 8);
        GameCanvas.graphics.setClip((GameCanvas.screenWidth() >> 1) - 17, y - offset - 12, 34, 24);
        if (images[0] != null) {
            drawBackground(graphics);
        }

        spriteSheets[9].drawFrame(GameCanvas.graphics, 62,
                (GameCanvas.screenWidth() >> 1), y - offset, 0);

        int bottomY = y + 22 * (itemCount < visibleRows ? itemCount : visibleRows);
        bottomY -= 22;

        GameCanvas.graphics.setClip((GameCanvas.screenWidth() >> 1) - 17, bottomY + offset - 12, 34, 24);
        if (images[0] != null) {
            drawBackground(graphics);
        }

        spriteSheets[9].drawFrame(GameCanvas.graphics, 50,
                (GameCanvas.screenWidth() >> 1), bottomY + offset, 0);

        animOffset = offset;

        GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
    }

  public static int appState;
  public static String messageText;
  public static int menuState;
  public static int menuTop;
  static int levelTimer;
  static int messageTimer;
  static int fadeTimer;
  static int introStep;
  public static int missionCount;
  public static int achievementBits;
  public static int displayedMoney;

  private static void drawTextList(Graphics g, int startY) {
    spriteSheets[2].setPalette(0);
    int y = startY - ((itemCount < visibleRows ? itemCount : visibleRows) - 1) * 11;
    for (int i = 0; i < (itemCount < visibleRows ? itemCount : visibleRows); ++i) {
       int idx;
       if ((idx = (scrollOffset + i) % itemCount) < 0) {
          y += 22;
       } else {
         String text = getText(menuItems[idx] & 0xfffffff);
         if ((menuItems[idx] & 0xfffffff) == 25) {
            if (isSoundEnabled()) {
               text = new StringBuffer().append(text).append("  ").append(getText(27)).toString();
            } else {
               text = new StringBuffer().append(text).append("  ").append(getText(28)).toString();
            }
         }
         spriteSheets[2].measureText(text.toUpperCase());
         int textWidth = MediaHost.lastMeasuredSize();
         if (i + scrollOffset == cursor) {
            spriteSheets[2].setPalette(1);
            spriteSheets[9].drawFrame(GameCanvas.graphics, 107, GameCanvas.screenWidth() >> 1, y - (textWidth >> 1) + 5, 0);
         } else {
            spriteSheets[2].setPalette(0);
         }
         spriteSheets[2].drawString(g, text.toUpperCase(), GameCanvas.screenWidth() >> 1, y, Graphics.HCENTER | Graphics.VCENTER);
         y += 22;
      }
    }
  }

  private static void drawLevelList(Graphics g) {
    int y = 180 - (((itemCount < visibleRows ? itemCount : visibleRows) - 1) * 22 >> 1);
    for (int i = 0; i < (itemCount < visibleRows ? itemCount : visibleRows); i++) {
       if ((scrollOffset + i) % itemCount < 0) {
          y += 22;
       } else {
         String text = getText(213 + i);
         if (i + scrollOffset == levelSelectRow) {
            spriteSheets[2].setPalette(1);
            spriteSheets[9].drawFrame(GameCanvas.graphics, 107, GameCanvas.screenWidth() >> 1, -2 + y, 0);
         } else {
            spriteSheets[2].setPalette(0);
         }
         int savedStyle = spriteSheets[2].style;
         spriteSheets[2].drawString(g, text.toUpperCase(), GameCanvas.screenWidth() >> 1, y, Graphics.HCENTER | Graphics.VCENTER);
         spriteSheets[2].style = savedStyle;
         y += 22;
      }
    }
  }

  private static String formatString(String template, String arg) {
    return formatString(template, new String[] { arg });
  }

  // Replaces each %sN in the template with args[N].
  private static String formatString(String template, String[] args) {
    String result = "";
    if (template.indexOf('%') < 0) {
       return template;
    }
    int start = 0;
    int pos = 0;
    do {
       if ((pos = template.indexOf('%', pos)) >= 0 && pos != template.length() - 1) {
          int argIndex;
          if ((argIndex = template.charAt(pos + 2) - 48) >= 0 && argIndex <= 9) {
             result = new StringBuffer().append(result).append(template.substring(start, pos)).append(args[argIndex]).toString();
             pos = start = pos + 3;
          } else {
             pos++;
          }
       } else {
          result = new StringBuffer().append(result).append(template.substring(start)).toString();
          pos = -1;
       }
    } while (pos >= 0);
    return result;
  }

  static String getText(int id) {
    String text;
    if ((text = getString(id)) != null) {
      return text;
    }
    return "";
  }

  public static final boolean hasFlag(int flags, int flag) {
    return (flags & flag) != 0;
  }

  public static final int setFlag(int flags, int flag) {
    return flags | flag;
  }

  public static final int clearFlag(int flags, int flag) {
    return flags & ~flag;
  }

  public static boolean isTimeElapsed(int button, long delay) {
    return isButtonPressed(button) && System.currentTimeMillis() - keyPressTime >= delay;
  }

  public static boolean isButtonPressed(int button) {
    boolean pressed = false;
    switch (button) {
    case 0:
        if (isKeyDown(1) || isKeyDown(8)) {
          pressed = true;
        }
        break;
    case 1:
        if (isKeyDown(1) && isKeyDown(4) || isKeyDown(9) || isKeyDown(8) && isKeyDown(12)) {
          pressed = true;
        }
        break;
    case 2:
        if (isKeyDown(4) || isKeyDown(12)) {
          pressed = true;
        }
        break;
    case 3:
        if (isKeyDown(2) && isKeyDown(4) || isKeyDown(15) || isKeyDown(14) && isKeyDown(12)) {
          pressed = true;
        }
        break;
    case 4:
        if (isKeyDown(2) || isKeyDown(14)) {
          pressed = true;
        }
        break;
    case 5:
        if (isKeyDown(2) && isKeyDown(3) || isKeyDown(13) || isKeyDown(14) && isKeyDown(10)) {
          pressed = true;
        }
        break;
    case 6:
        if (isKeyDown(3) || isKeyDown(10)) {
          pressed = true;
        }
        break;
    case 7:
        if (isKeyDown(1) && isKeyDown(3) || isKeyDown(7) || isKeyDown(8) && isKeyDown(10)) {
          pressed = true;
        }
        break;
    }
    return pressed;
  }

  // Approximates the vector length without a square root.
  public static int approximateDistance(int dx, int dy) {
    int absX = dx < 0 ? -dx : dx;
    int absY = dy < 0 ? -dy : dy;
    int min = min(absX, absY);
    return absX + absY - (min >> 1) - (min >> 2) + (min >> 4);
  }

  public static boolean isNear(int[] vecA, int[] vecB, int range) {
    return isWithin(vecA[0], vecA[1], vecB[0], vecB[1], range);
  }

  public static boolean isWithin(int x1, int y1, int x2, int y2, int range) {
    return approximateDistance(x1 - x2, y1 - y2) < range;
  }

  public static final int[] subtractVectors(int[] vecA, int[] vecB) {
    int[] result = new int[2];
    result[0] = vecA[0] - vecB[0];
    result[1] = vecA[1] - vecB[1];
    return result;
  }

  public static final int[] newVector() {
    return new int[2];
  }

  public static final int[] createVector(int x, int y) {
    int[] vec = new int[2];
    setVector(vec, x, y);
    return vec;
  }

  private static void setVector(int[] vec, int x, int y) {
    vec[0] = x;
    vec[1] = y;
  }

  public static final void normalizeVector(int[] vec) {
    int len;
    if ((len = approximateDistance(vec[0], vec[1])) < 4) {
       return;
    }
    vec[0] = toFixed(vec[0]) / len;
    vec[1] = toFixed(vec[1]) / len;
  }

  private static int dotVector(int[] vecA, int[] vecB) {
    int ax = vecA[0];
    int bx = vecB[0];
    int ay = vecA[1];
    int by = vecB[1];
    return (ax * bx >> 8) + (ay * by >> 8);
  }

  public static int findDirectionIndex(int[] vecA, int[] vecB) {
    int base = directionOf(vecA, vecB);
    int[] offset;
    normalizeVector(offset = subtractVectors(vecA, vecB));
    int dir16 = base << 1;
    if (dotVector(Actor.directions16[dir16], offset) >= 254) {
       return dir16 << 1;
    }
    int prev = (dir16 + 15) % 16;
    int next = (dir16 + 1) % 16;
    int dotPrev = dotVector(Actor.directions16[prev], offset);
    int dotNext = dotVector(Actor.directions16[next], offset);
    int best = 0;
    int bestIndex = 0;
    if (dotPrev > dotNext) {
        best = dotPrev;
        bestIndex = prev;
    } else {
       if (dotPrev < dotNext) {
          best = dotNext;
          bestIndex = next;
       } else {
          return dir16 << 1;
       }
    }
    if (best >= 254) {
       return bestIndex << 1;
    }
    if (bestIndex == prev) {
       return ((bestIndex << 1) + 1) % 32;
    }
    return ((bestIndex << 1) + 31) % 32;
  }

  public static int findNearestDirection(int[] vecA, int[] vecB) {
    int base = directionOf(vecA, vecB);
    int[] offset;
    normalizeVector(offset = subtractVectors(vecA, vecB));
    int dir16 = base << 1;
    if (dotVector(Actor.directions16[dir16], offset) >= 251) {
       return dir16;
    }
    int prev = (dir16 + 15) % 16;
    int next = (dir16 + 1) % 16;
    int dotPrev = dotVector(Actor.directions16[prev], offset);
    int dotNext = dotVector(Actor.directions16[next], offset);
    if (dotPrev > dotNext) {
       dir16 = prev;
    } else {
       if (dotPrev < dotNext) {
          dir16 = next;
       }
    }
    return dir16;
  }

  public static int directionBetween(int x1, int y1, int x2, int y2) {
    return directionOf(new int[] { x1, y1 }, new int[] { x2, y2 });
  }

  public static int directionOf(int[] vecA, int[] vecB) {
    int dx = vecA[0] - vecB[0];
    int dy = vecA[1] - vecB[1];
    int absX = (dx < 0 ? -dx : dx) >> 10;
    int absY = (dy < 0 ? -dy : dy) >> 10;
    int dir = 0;
    if (absX == 0) {
       if (dy > 0) {
          return 4;
       }
       return 0;
    }
    if (absY == 0) {
       if (dx > 0) {
          return 2;
       }
       return 6;
    }
    int slope = (dy < 0 ? -dy : dy) / absX;
    if (dx > 0) {
       dir = 4;
    }
    if (dy > 0) {
       dir |= 0x2;
    }
    if (dir == 0 || dir == 6) {
       if (slope < 424) {
          dir |= 0x1;
       }
    } else {
       if (slope > 2472) {
          dir |= 0x1;
       }
    }
    return octantDirs[dir];
  }

  public static int findFacingDirection(int[] vecA, int[] vecB) {
    int[] offset;
    normalizeVector(offset = subtractVectors(vecA, vecB));
    int dotTwo = dotVector(Actor.directions8[2], offset);
    int dotFour = dotVector(Actor.directions8[4], offset);
    int dotSix = dotVector(Actor.directions8[6], offset);
    int dotZero = dotVector(Actor.directions8[0], offset);
    if (dotTwo > 181) {
       return 2;
    }
    if (dotFour > 181) {
       return 4;
    }
    if (dotSix > 181) {
       return 6;
    }
    if (dotZero > 181) {
       return 0;
    }
    return 2;
  }

  public static final int vectorLength(int[] vec) {
    return approximateDistance(vec[0], vec[1]);
  }

  public static final void scaleVector(int factor, int[] vec) {
    vec[0] = factor * vec[0] >> 8;
    vec[1] = factor * vec[1] >> 8;
  }

  public static final int directionToTarget(int[] vec) {
    return directionOf(vec, Actor.targetPosition);
  }

  public static boolean hasTicksPassed(int startTick, int needed) {
    return animTick - startTick >= needed;
  }

  public static int ticksSince(int startTick) {
    return animTick - startTick;
  }

  public static final int randomInclusive(int value, int limit) {
    return randomInt(value, limit + 1);
  }

  public static int sweepOverlap(int[] box, int[] other, int[] velocity) {
    long tMin = 0L;
    long tMax = 65536L;
    if (velocity[0] == 0) {
      if (box[0] >= other[2] || box[2] <= other[0]) {
          return -1;
      }
    } else {
      long t1;
      long t2;
      if ((t1 = (long)(box[0] - (velocity[0] > 0 ? 256 : -256) - other[2]) * 65536L / velocity[0]) > (t2 = (long)(box[2] - (velocity[0] > 0 ? 256 : -256) - other[0]) * 65536L / velocity[0])) {
         long temp = t1;
         t1 = t2;
         t2 = temp;
      }
      if (t1 > 0L) {
         tMin = t1;
      }
      if (t2 < tMax) {
         tMax = t2;
      }
      if (tMin > tMax) {
         return -1;
      }
    }
    if (velocity[1] == 0) {
      if (box[1] >= other[3] || box[3] <= other[1]) {
          return -1;
      }
    } else {
      long t1;
      long t2;
      if ((t1 = (long)(box[1] - (velocity[1] > 0 ? 256 : -256) - other[3]) * 65536L / velocity[1]) > (t2 = (long)(box[3] - (velocity[1] > 0 ? 256 : -256) - other[1]) * 65536L / velocity[1])) {
         long temp = t1;
         t1 = t2;
         t2 = temp;
      }
      if (t1 > tMin) {
         tMin = t1;
      }
      if (t2 < tMax) {
         tMax = t2;
      }
      if (tMin > tMax) {
         return -1;
      }
    }
    return (int)(tMin >> 8);
  }

  public static final void subtractInto(int[] a, int[] b, int[] result) {
    result[0] = a[0] - b[0];
    result[1] = a[1] - b[1];
  }

  public static final void addInto(int[] a, int[] b, int[] result) {
    result[0] = a[0] + b[0];
    result[1] = a[1] + b[1];
  }

  public static final void copyVector(int[] dst, int[] src) {
    dst[0] = src[0];
    dst[1] = src[1];
  }

  public static boolean segmentCrossesBox(int[] box, int x1, int y1, int x2, int y2) {
    int[] copy;
    (copy = new int[4])[0] = box[0];
    copy[1] = box[1];
    copy[2] = box[2];
    copy[3] = box[3];
    if (x1 < copy[0] && x2 < copy[0] || x1 > copy[2] && x2 > copy[2] || y1 < copy[1] && y2 < copy[1] || y1 > copy[3] && y2 > copy[3]) {
       return false;
    }
    copy[0] -= x1;
    copy[1] -= y1;
    copy[2] -= x1;
    copy[3] -= y1;
    int dx = x2 - x1;
    int dy = y2 - y1;
    int cross1 = dx * (-copy[1]) + dy * copy[0];
    int cross2 = dx * (-copy[3]) + dy * copy[0];
    int cross3 = dx * (-copy[1]) + dy * copy[2];
    int cross4 = dx * (-copy[3]) + dy * copy[2];
    if (cross1 < 0 && cross2 < 0 && cross3 < 0 && cross4 < 0 || cross1 > 0 && cross2 > 0 && cross3 > 0 && cross4 > 0) {
       return false;
    }
    return true;
  }

  private static void pushCameraOutOfBlockers() {
    for (Actor actor = Actor.first; actor != null; actor = actor.next) {
      if (actor.type == 4 && actor.params[0] == 8 && (actor.flags & 0x1000) != 0 && actor.bounds[0] < camera.posX + (GameCanvas.screenWidth() << 8) && actor.bounds[2] > camera.posX && actor.bounds[1] < camera.posY + (GameCanvas.screenHeight() << 8) && actor.bounds[3] > camera.posY) {
        if (actor.bounds[2] - actor.bounds[0] > actor.bounds[3] - actor.bounds[1]) {
          if (actor.bounds[1] < camera.posY + (GameCanvas.screenHeight() >> 1 << 8)) {
            camera.posY = actor.bounds[3];
          } else {
             camera.posY = actor.bounds[1] - (GameCanvas.screenHeight() << 8);
          }
        } else {
          if (actor.bounds[0] < camera.posX + (GameCanvas.screenWidth() >> 1 << 8)) {
            camera.posX = actor.bounds[2];
          } else {
             camera.posX = actor.bounds[0] - (GameCanvas.screenWidth() << 8);
          }
        }
      }
    }
  }

  private static void resetLevel() {
    cutsceneActive = false;
    gameLost = true;
    timedKeyActive = false;
    timedKey = 0;
    timedKeyHit = false;
    overheadAnimTimer = 0;
    messageFirstLine = 0;
    messageLineTotal = 0;
    resetAllTracks();
    executeOpcode(132, 0, 0, -1, -1);
    statusText = "UNLOAD ENTITIES --";
    try {
       Actor.propList = null;
       Actor.clearEntities();
       Actor.releaseAll();
    } catch (Exception ex) {
    }
    playerActor = null;
    GameCanvas.openPack(stageFiles[levelIndex]);
    loadLevelData(GameCanvas.readEntry(4));
    GameCanvas.closePack();
    Actor.attachAnimations();
    if (checkpointSet) {
       restoreCheckpoint();
    } else {
       executeOpcode(113, playerActor.id, -1, -1, -1);
       focusTarget = playerActor;
    }
    activeKeypad = null;
    System.gc();
  }

  private static void initSaveData() throws Exception {
    saveBuffer = new byte[69];
    saveBuffer[9] = 1;
    saveBuffer[4] = 1;
    saveBuffer[8] = 0;
    saveBuffer[0] = (byte) languageIds[0];
    difficulty = 0;
    wallet = 0;
    displayedMoney = 0;
    totalScore = 0;
  }

  private static void writeSaveData() {
    try {
       saveBuffer[2] = (byte) CameraHelper.option;
       if (!replayMode) {
          int weapons = encodeWeaponState();
          saveBuffer[41] = (byte) (weapons >>> 24);
          saveBuffer[42] = (byte) (weapons >>> 16);
          saveBuffer[43] = (byte) (weapons >>> 8);
          saveBuffer[44] = (byte) (weapons & 0xff);
          saveBuffer[45] = (byte) (totalScore >>> 24);
          saveBuffer[46] = (byte) (totalScore >>> 16);
          saveBuffer[47] = (byte) (totalScore >>> 8);
          saveBuffer[48] = (byte) (totalScore & 0xff);
          saveBuffer[24] = (byte) (wallet >>> 24);
          saveBuffer[25] = (byte) (wallet >>> 16);
          saveBuffer[26] = (byte) (wallet >>> 8);
          saveBuffer[27] = (byte) (wallet & 0xff);
          displayedMoney = wallet;
          saveBuffer[8] = (byte) difficulty;
          saveBuffer[60] = (byte) (achievementBits >>> 24);
          saveBuffer[61] = (byte) (achievementBits >>> 16);
          saveBuffer[62] = (byte) (achievementBits >>> 8);
          saveBuffer[63] = (byte) (achievementBits & 0xff);
       }
       saveRecord("FarCry2_v013", saveBuffer);
    } catch (Exception ex) {
    }
  }

  private static void readSaveData() throws Exception {
    saveBuffer = loadRecord("FarCry2_v013");
    if (saveBuffer == null) {
       initSaveData();
       replayMode = true;
       writeSaveData();
    } else if (!replayMode) {
       displayedMoney = wallet = (saveBuffer[24] & 0xff) << 24 | (saveBuffer[25] & 0xff) << 16 | (saveBuffer[26] & 0xff) << 8 | saveBuffer[27] & 0xff;
       int encoded = (saveBuffer[41] & 0xff) << 24 | (saveBuffer[42] & 0xff) << 16 | (saveBuffer[43] & 0xff) << 8 | saveBuffer[44] & 0xff;
       decodeWeaponState(encoded);
       totalScore = (saveBuffer[45] & 0xff) << 24 | (saveBuffer[46] & 0xff) << 16 | (saveBuffer[47] & 0xff) << 8 | saveBuffer[48] & 0xff;
       difficulty = saveBuffer[8];
       achievementBits = (saveBuffer[60] & 0xff) << 24 | (saveBuffer[61] & 0xff) << 16 | (saveBuffer[62] & 0xff) << 8 | saveBuffer[63] & 0xff;
    }
    int found = 0;
    for (int index = 0; index < languageIds.length; index++) {
      if (languageIds[index] == saveBuffer[0]) {
         found = 1;
         break;
      }
    }
    if (found == 0) {
       saveBuffer[0] = (byte) languageIds[0];
    }
  }

  private static void updateSaveByte(int index, int value) {
    byte[] bytes;
    if ((bytes = loadRecord("FarCry2_v013")) != null && bytes.length == 69) {
       bytes[index] = (byte) value;
       saveRecord("FarCry2_v013", bytes);
    } else {
       repairSaveData();
    }
  }

  private static void restoreWeapons() throws Exception {
    if (playerActor == null) {
      return;
    }
    int encoded = (saveBuffer[41] & 0xff) << 24 | (saveBuffer[42] & 0xff) << 16 | (saveBuffer[43] & 0xff) << 8 | saveBuffer[44] & 0xff;
    decodeWeaponState(encoded);
    playerActor.weapon[2] = Actor.ammoCounts[playerActor.weapon[0]];
    if (playerActor.weapon[2] <= 0) {
       playerActor.switchWeapon();
    }
    playerActor.grenades[1] = Actor.ammoCounts[2];
    if (playerActor.grenades[1] > 0) {
       playerActor.grenades[4] = 0;
       playerActor.grenades[3] = 0;
    }
  }

  // Rebuilds the save record, keeping only its first 7 bytes.
  private static void repairSaveData() {
    try {
       byte[] saved = new byte[7];
       for (int index = 0; index < 7; index++) {
          saved[index] = saveBuffer[index];
       }
       initSaveData();
       for (int index = 0; index < 7; index++) {
          saveBuffer[index] = saved[index];
       }
       replayMode = true;
       writeSaveData();
       replayMode = false;
       readSaveData();
       if (Actor.ammoCounts != null) {
          Actor.ammoCounts[8] = 0;
       }
    } catch (Exception ex) {
    }
  }

  private static int encodeWeaponState() {
    if (Actor.ammoCounts == null || playerActor == null || playerActor.weapon == null) {
       return -1;
    }
    Actor.ammoCounts[playerActor.weapon[0]] = playerActor.weapon[2];
    int shifted = Actor.ammoCounts[5] << 9;
    int withGrenade = shifted << 4 | Actor.ammoCounts[2];
    int withSniper = withGrenade << 4 | Actor.ammoCounts[8];
    return withSniper << 4;
  }

  private static void decodeWeaponState(int encoded) {
    if (playerActor == null || encoded == -1) {
       return;
    }
    int afterAmmo = encoded >> 4;
    Actor.ammoCounts[8] = 0xf & afterAmmo;
    int afterSniper = afterAmmo >> 4;
    Actor.ammoCounts[2] = 0xf & afterSniper;
    int afterGrenade = afterSniper >> 4;
    Actor.ammoCounts[5] = afterGrenade >> 9;
  }

   public static int mainState;
   public static int frameCount;
   static int tickCount;
   public static boolean exitRequested;
   public static int menuIndex = 0;
   public static int selectedItem = -1;
   public static int previousItem = -1;
   public static int menuCount;
   static Actor targetSprite;
   static int cinematicTimer;
   public static int score;
   public static int stageNumber;
   public static boolean clearBackground;
   public static int shakeFrames;
   public static int shakeSize;
   public static int shakeDir;
   public static int playState;
   public static String messageBody;
   public static short[] lineMetrics;
   public static int scrollStep;
   static boolean useSystemFont;
   static int[] textColors;
   public static int bannerState;

   private static void stopSoundChannel(int channel) throws Exception {
      if(isSoundEnabled()) {
         SoundPlayer.stop(channel);
         if(channel == 0) {
            loopSoundId = -1;
         }
      }

   }

   private static void releaseChannel(int channel) throws Exception {
      if(isSoundEnabled()) {
         SoundPlayer.stop(channel);
      }

   }

   private static void playMenuSound() {
      playSound(1, 6, false);
   }

   private static void updateMusicTimer() {
      if(resumed && loopSoundId >= 0 && !gamePaused) {
         musicRestartTimer = 1250;
      }

      if(musicRestartTimer > 0) {
         musicRestartTimer -= frameTime;
         if(musicRestartTimer <= 0) {
            musicRestartTimer = -5000;
            playSound(0, loopSoundId, true);
         }

      } else if(musicRestartTimer < 0) {
         musicRestartTimer += frameTime;
         if(musicRestartTimer >= 0) {
            musicRestartTimer = 0;
         } else {
            try {
               if(SoundPlayer.isPlaying(0)) {
                  musicRestartTimer = 0;
                  return;
               }

               playSound(0, loopSoundId, true);
            } catch (Exception ignored) {
               return;
            }

         }
      }
   }

   private static void toggleSound() throws Exception {
      setSoundEnabled(!isSoundEnabled());
      if(isSoundEnabled()) {
         updateSaveByte(1, 1);
         if(8 == currentScreen) {
            playSound(0, 0, true);
         } else {
            playMenuSound();
         }
      } else {
         updateSaveByte(1, 0);
         if(SoundPlayer.isPlaying(1) || SoundPlayer.isPlaying(0)) {
            SoundPlayer.stop(0);
            SoundPlayer.stop(1);
         }

         loopSoundId = -1;
      }

      dirtyMenu = true;
   }

   private static void loadCinematicData(byte[] data) {
      totalTrackCount = 0;
      short pos = 1;
      cinematicCount = data[0] & 255;
      cinematicIds = new short[cinematicCount];
      cinematicTrackSizes = new byte[cinematicCount];

      for(int i = 0; i < cinematicCount; ++i) {
         cinematicIds[i] = (short)((data[pos + 1] & 255) << 8 | data[pos] & 255);
         short sizePos = (short)(pos + 2);
         pos = (short)(sizePos + 1);
         cinematicTrackSizes[i] = data[sizePos];
         totalTrackCount += cinematicTrackSizes[i];
      }

      trackStarts = new short[totalTrackCount + 1];
      cinematicRunning = new boolean[totalTrackCount];
      trackFrame = new int[totalTrackCount];
      trackKinds = new byte[totalTrackCount];
      trackFlags = new byte[totalTrackCount];
      trackLastKey = new int[totalTrackCount];
      trackKeyPos = new int[totalTrackCount];
      trackEnd = new int[totalTrackCount];
      trackStepX = new int[totalTrackCount];
      trackStepY = new int[totalTrackCount];
      actorSprites = new Actor[totalTrackCount];
      trackProps = new Actor[totalTrackCount];
      scriptCode = data;

      int track = 0;
      for(int i = 0; i < cinematicCount; ++i) {
         for(int j = 0; j < cinematicTrackSizes[i]; ++j) {
            trackStarts[track] = pos;
            byte kind = data[pos];
            trackKinds[track] = kind;
            trackFlags[track] = data[pos + 1];
            short header = (short)(pos + 2);
            if(kind == 2 || kind == 3) {
               header += 2;
            }

            short keyCount = (short)((data[header + 1] & 255) << 8 | data[header] & 255);
            pos = (short)(header + 2);

            for(int key = 0; key < keyCount; ++key) {
               short countPos = (short)(pos + 2);
               pos = (short)(countPos + 1);
               byte opCount = data[countPos];

               // skip each opcode together with its operand bytes
               for(int op = 0; op < opCount; ++op) {
                  switch(data[pos++]) {
                  case 11:
                     pos += 4;
                     break;
                  case 12:
                     pos += 4;
                     break;
                  case 13:
                     pos += 5;
                     break;
                  case 21:
                     pos += 4;
                     break;
                  case 22:
                     pos += 1;
                     break;
                  case 23:
                     pos += 4;
                     break;
                  case 24:
                     pos += 4;
                     break;
                  case 31:
                     pos += 4;
                     break;
                  case 32:
                     pos += 2;
                     break;
                  case 34:
                     pos += 4;
                     break;
                  case 35:
                     pos += 6;
                     break;
                  case 36:
                     pos += 8;
                     break;
                  case 37:
                     pos += 2;
                     break;
                  case 38:
                     pos += 4;
                     break;
                  case 39:
                     pos += 6;
                     break;
                  case 41:
                     pos += 4;
                     break;
                  case 42:
                     pos += 1;
                     break;
                  case 43:
                     pos += 4;
                     break;
                  case 44:
                     pos += 4;
                     break;
                  case 50:
                     pos += 4;
                     break;
                  case 51:
                     pos += 4;
                     break;
                  case 52:
                     pos += 4;
                     break;
                  case 53:
                     pos += 2;
                     break;
                  case 54:
                     pos += 2;
                     break;
                  case 55:
                     pos += 10;
                     break;
                  case 56:
                     pos += 4;
                     break;
                  case 57:
                     pos += 8;
                     break;
                  case 58:
                     pos += 4;
                     break;
                  case 59:
                     pos += 8;
                     break;
                  case 60:
                     pos += 6;
                     break;
                  case 61:
                     pos += 6;
                     break;
                  case 62:
                     pos += 2;
                     break;
                  case 63:
                     pos += 8;
                     break;
                  case 64:
                     pos += 4;
                     break;
                  case 65:
                     pos += 2;
                     break;
                  case 66:
                     pos += 6;
                     break;
                  case 67:
                     pos += 4;
                     break;
                  case 68:
                     pos += 4;
                     break;
                  case 69:
                     pos += 2;
                     break;
                  case 70:
                     pos += 2;
                     break;
                  case 71:
                     pos += 6;
                     break;
                  case 72:
                     pos += 4;
                     break;
                  case 73:
                     pos += 4;
                     break;
                  case 74:
                     pos += 4;
                     break;
                  case 75:
                     pos += 4;
                     break;
                  case 76:
                     pos += 4;
                     break;
                  case 77:
                     pos += 4;
                     break;
                  case 78:
                     pos += 6;
                     break;
                  case 79:
                     pos += 4;
                     break;
                  case 80:
                     pos += 4;
                     break;
                  case 82:
                     pos += 6;
                     break;
                  case 83:
                     pos += 6;
                     break;
                  case 84:
                     pos += 6;
                     break;
                  case 85:
                     pos += 2;
                     break;
                  default:
                     break;
                  }
               }
            }

            ++track;
         }
      }

      trackStarts[totalTrackCount] = pos;
   }

   private static void loadTrack(int track, boolean keepFlag) {
      resetTrack(track);
      cinematicRunning[track] = true;
      trackFrame[track] = -1;
      trackLastKey[track] = -1;
      trackEnd[track] = trackStarts[track + 1];
      trackStepX[track] = 0;
      trackStepY[track] = 0;
      int pos = trackStarts[track] + 2;
      switch(trackKinds[track]) {
      case 2: {
         short actorId = (short)((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
         pos += 2;
         Actor actor;
         if((actor = Actor.findById(actorId)) != null) {
            actorSprites[track] = actor;
            if(actor.type == 0 || actor.type == 3 || actor.type == 1 || actor.type == 2 || actor.type == 6 || actor.type == 14 || actor.type == 11 || actor.type == 5) {
               actor.sendCommand(22, -1);
            }
         }
         break;
      }
      case 3: {
         short value = (short)((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
         pos += 2;
         Actor.createTrackProp(new int[]{2, track, 0, 0, 0, value});
         break;
      }
      default:
         break;
      }

      pos += 2;
      trackKeyPos[track] = pos;
      if(keepFlag) {
         trackFlags[track] |= 2;
      } else {
         trackFlags[track] &= ~2;
      }
   }

   private static void resetTrack(int track) {
      cinematicRunning[track] = false;
      Actor actor;
      if((actor = actorSprites[track]) != null) {
         actor.sendCommand(23, -1);
      }

      actorSprites[track] = null;
      trackProps[track] = null;
   }

   private static void clearTrackFlag(int track) {
      trackFlags[track] &= ~2;
   }

   private static void resetAllTracks() {
      if(playState == 2) {
         stopAllTracks();
      }

      for(int track = 0; track < totalTrackCount; ++track) {
         resetTrack(track);
      }

   }

   private static boolean stopCinematicById(int cinematicId, int mode) {
      for(int index = 0; index < cinematicCount; ++index) {
         if(cinematicIds[index] == cinematicId) {
            stopTrack(index, mode);
            cutsceneActive = false;
            return true;
         }
      }

      return false;
   }

   private static boolean stopCinematicEnd(int cinematicId) {
      for(int index = 0; index < cinematicCount; ++index) {
         if(cinematicIds[index] == cinematicId) {
            clearTrackFlags(index);
            return true;
         }
      }

      return false;
   }

   private static void stopTrack(int index, int mode) {
      int key = (levelIndex << 8) + index + 1;

      // remember this cinematic as already seen
      for(int slot = 0; slot < 128 && seenCinematics[slot] != 0 && !cinematicSkippable; ++slot) {
         if(key == seenCinematics[slot]) {
            cinematicSkippable = true;
         }
      }

      if(!cinematicSkippable) {
         int slot;
         for(slot = 0; slot < 128 && seenCinematics[slot] != 0; ++slot) {
            ;
         }

         if(slot < 128) {
            seenCinematics[slot] = (short)key;
         }
      }

      int first = 0;
      for(int i = 0; i < index; ++i) {
         first += cinematicTrackSizes[i];
      }

      cinematicFirstTrack = first;
      cinematicTrackCount = cinematicTrackSizes[index];

      for(int i = 0; i < cinematicTrackCount; ++i) {
         switch(mode) {
         case 0:
            resetTrack(cinematicFirstTrack + i);
            break;
         case 1:
            cinematicRunning[cinematicFirstTrack + i] = false;
            break;
         case 2:
            cinematicRunning[cinematicFirstTrack + i] = true;
            break;
         default:
            break;
         }
      }

   }

   private static void clearTrackFlags(int index) {
      int first = 0;

      for(int i = 0; i < index; ++i) {
         first += cinematicTrackSizes[i];
      }

      for(int i = 0; i < cinematicTrackSizes[index]; ++i) {
         clearTrackFlag(first + i);
      }

   }

   private static boolean startCinematic(int cinematicId) {
      for(int index = 0; index < cinematicCount; ++index) {
         if(cinematicIds[index] == cinematicId) {
            startTrack(index);
            return true;
         }
      }

      return false;
   }

   private static void startTrack(int index) {
      setState(2);
      cinematicSkippable = true;
      int key = (levelIndex << 8) + index + 1;

      for(int slot = 0; slot < 128 && seenCinematics[slot] != 0 && !cinematicSkippable; ++slot) {
         if(key == seenCinematics[slot]) {
            cinematicSkippable = true;
         }
      }

      if(!cinematicSkippable) {
         int slot;
         for(slot = 0; slot < 128 && seenCinematics[slot] != 0; ++slot) {
            ;
         }

         if(slot < 128) {
            seenCinematics[slot] = (short)key;
         }
      }

      activeSprite = null;
      targetSprite = null;
      if(playerActor != null) {
         playerActor.resetAction();
      }

      cutsceneActive = true;
      Actor.controlLocked = false;
      Actor.cameraLocked = false;
      int first = 0;

      for(int i = 0; i < index; ++i) {
         first += cinematicTrackSizes[i];
      }

      cinematicFirstTrack = first;
      cinematicTrackCount = cinematicTrackSizes[index];

      for(int i = 0; i < cinematicTrackCount; ++i) {
         loadTrack(cinematicFirstTrack + i, false);
      }
   }

   private static void startBackgroundCinematic(int cinematicId, boolean keepFlag) {
      for(int index = 0; index < cinematicCount; ++index) {
         if(cinematicIds[index] == cinematicId) {
            startCinematicTracks(index, keepFlag);
            return;
         }
      }

   }

   private static void startCinematicTracks(int index, boolean keepFlag) {
      int first = 0;

      for(int i = 0; i < index; ++i) {
         first += cinematicTrackSizes[i];
      }

      for(int i = 0; i < cinematicTrackSizes[index]; ++i) {
         loadTrack(first + i, keepFlag);
      }

   }

   private static void stopAllTracks() {
      cutsceneActive = false;
      GameCanvas.resetKeys();

      for(int i = 0; i < cinematicTrackCount; ++i) {
         resetTrack(cinematicFirstTrack + i);
      }

      setState(3);
   }

   private static void drawLabel(int sheet, int palette, String text, int x, int y, int anchor) {
      if(useSystemFont) {
         GameCanvas.setColor(textColors[palette]);
         GameCanvas.drawString(text, x, y, anchor);
         return;
      }

      spriteSheets[sheet].setPalette(palette);
      spriteSheets[sheet].drawString(GameCanvas.graphics, text, x, y, anchor);
   }

   private static void drawMessage(int sheet, int palette, int x, int y, int anchor) {
      spriteSheets[sheet].setPalette(palette);
      spriteSheets[sheet].drawText(GameCanvas.graphics, messageBody, lineMetrics, x, y, messageFirstLine, scrollStep, anchor);
   }

   private static void drawBanner(Graphics graphics) {
      switch(bannerState) {
      case 0:
         bannerState = -1;
         return;
      case 1:
         graphics.setColor(0);
         graphics.fillRect(0, 0, screenWidth(), 27);
         drawLabel(2, 0, getText(264), screenWidth() >> 1, 6, Graphics.TOP | Graphics.HCENTER);
         return;
      case 5:
      case 6:
         bannerState = -1;
         break;
      default:
         break;
      }
   }

   // Builds the shadow tiles and the circular light mask; the tables are not kept.
   private static void initShadowTables() {
      int[] shadeTile = new int[625];
      int[] circleMask = new int[6400];
      int[] lightTile = new int[625];
      int index = 0;

      for(int row = 0; row < 25; ++row) {
         for(int col = 0; col < 25; ++col) {
            lightTile[index] = 285212672;
            shadeTile[index++] = -1728053248;
         }
      }

      int pos = 0;

      for(int y = 0; y < 80; ++y) {
         int dy = y - 40;

         for(int x = 0; x < 80; ++x) {
            int dx = x - 40;
            if(dy * dy + dx * dx < 1600 && (y <= 39 || y >= 41) && (x <= 39 || x >= 41)) {
               circleMask[pos] = 16777215;
            } else {
               circleMask[pos] = -1728053248;
            }

            ++pos;
         }
      }

   }

   private static void drawCursor(int x, int y) {
      GameCanvas.graphics.setClip(0, 0, screenWidth(), 266);
      if(clearBackground) {
         clearBackground = false;
         setColor(16777215);
         fillRect(0, 0, screenWidth(), 266);
      }

      if(Actor.cursorLocked) {
         spriteSheets[9].drawFrame(GameCanvas.graphics, 87, x, y, 0);
      } else if((System.currentTimeMillis() & 512L) != 0L) {
         spriteSheets[9].drawFrame(GameCanvas.graphics, 88, x, y, 0);
      }

      GameCanvas.graphics.setClip(0, 0, screenWidth(), screenHeight());
      if(!Actor.hintHidden) {
         int offset = saveBuffer[0] == 10?5:16;
         spriteSheets[2].drawString(GameCanvas.graphics, getText(245), 56 + offset, 302, Graphics.HCENTER | Graphics.VCENTER);
      }

   }

   public static void startCameraShake(int size, int frames) {
      shakeFrames = frames;
      shakeSize = size;
      shakeDir = randomInt(0, 4);
   }

   private static void updateBounds() {
      Actor actor = Actor.first;
      int offsetX = CameraHelper.getX(1);
      int offsetY = CameraHelper.getY(1);

      for(; actor != null; actor = actor.next) {
         actor.bounds[0] = actor.worldBounds[0] - offsetX;
         actor.bounds[1] = actor.worldBounds[1] - offsetY;
         actor.bounds[2] = actor.worldBounds[2] - offsetX;
         actor.bounds[3] = actor.worldBounds[3] - offsetY;
      }

   }

   private static void setSoundEnabled(boolean enabled) {
      saveBuffer[1] = (byte)(enabled?1:0);
   }

   static boolean isSoundEnabled() {
      return saveBuffer[1] == 1;
   }

   static void playSound(int channel, int soundId, boolean loop) {
      System.out.println((new StringBuffer()).append("soundId:").append(soundId).toString());
      playSoundOnChannel(channel, soundId, loop, 3);
   }

   static void playSoundOnChannel(int channel, int soundId, boolean loop, int priority) {
      if(soundId == 0) {
         loop = false;
      }

      try {
         if((SoundPlayer.isPlaying(1) || SoundPlayer.isPlaying(0)) && soundId != 2) {
            return;
         }
      } catch (Exception ignored) {
      }

      try {
         if(isSoundEnabled()) {
            SoundPlayer.play(channel, soundId);
            if(channel == 0) {
               loopSoundId = loop?soundId:-1;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

    public static int previousScreen = 0;

    public static boolean conditionResult;

    // Advances one script track by a frame; returns true when the track has already ended.
    private static boolean stepScript(int index) {
        if (trackKeyPos[index] == -1) {
            return true;
        }
        trackFrame[index]++;
        short targetFrame = (short) ((scriptCode[trackKeyPos[index] + 1] & 255) << 8 | scriptCode[trackKeyPos[index]] & 255);
        if (trackFrame[index] == targetFrame) {
            int pos = trackKeyPos[index] + 2;
            int opcodeCount = scriptCode[pos++] & 255;
            for (int j = 0; j < opcodeCount; j++) {
                switch (scriptCode[pos++] & 255) {
                    case 11:
                        short argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        int value = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        value += 27;
                        CameraHelper.setPosition(1, argA, value);
                        camera.posX = CameraHelper.getX(1) << 8;
                        camera.posY = CameraHelper.getY(1) << 8;
                        baseY = CameraHelper.getY(1);
                        activeSprite = null;
                        break;
                    case 12:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        short argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        CameraHelper.setPosition(1, argA - (viewWidth / 2), argB - (viewHeight - 54 >> 1));
                        camera.posX = CameraHelper.getX(1) << 8;
                        camera.posY = CameraHelper.getY(1) << 8;
                        baseY = CameraHelper.getY(1);
                        activeSprite = null;
                        break;
                    case 13:
                        pos++;
                        pos += 2;
                        pos += 2;
                        break;
                    case 21:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        if (actorSprites[index] == null) {
                            break;
                        }
                        actorSprites[index].posX = argA << 8;
                        actorSprites[index].posY = argB << 8;
                        break;
                    case 22:
                        value = scriptCode[pos++] & 255;
                        if (actorSprites[index] == null || actorSprites[index].animation == null) {
                            break;
                        }
                        actorSprites[index].animation.setAnimation(value, -1);
                        break;
                    case 23:
                        value = (scriptCode[pos + 3] & 255) << 24 | (scriptCode[pos + 2] & 255) << 16 | (scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255;
                        pos += 4;
                        if (actorSprites[index] == null) {
                            break;
                        }
                        if ((value & 8388608) != 0) {
                            actorSprites[index].flags |= 1;
                        }
                        actorSprites[index].stateFlags = value;
                        break;
                    case 24:
                        value = (scriptCode[pos + 3] & 255) << 24 | (scriptCode[pos + 2] & 255) << 16 | (scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255;
                        pos += 4;
                        if (actorSprites[index] == null) {
                            break;
                        }
                        if ((value & 8388608) != 0) {
                            actorSprites[index].flags &= ~1;
                        }
                        actorSprites[index].stateFlags &= ~value;
                        break;
                    case 31:
                        pos += 2;
                        pos += 2;
                        break;
                    case 32:
                        pos += 2;
                        break;
                    case 34:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        forwardToSprite(argA, argB, -1, -1);
                        break;
                    case 35:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        short argC = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        forwardToSprite(argA, argB, argC, -1);
                        break;
                    case 36:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argC = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        short argD = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        forwardToSprite(argA, argB, argC, argD);
                        break;
                    case 37:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        executeOpcode(argA, -1, -1, -1, -1);
                        break;
                    case 38:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        executeOpcode(argA, argB, -1, -1, -1);
                        break;
                    case 39:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argC = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        executeOpcode(argA, argB, argC, -1, -1);
                        break;
                    case 41:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        trackProps[index].posX = argA << 8;
                        trackProps[index].posY = argB << 8;
                        break;
                    case 42:
                        value = scriptCode[pos++] & 255;
                        if (trackProps[index].animation == null) {
                            break;
                        }
                        trackProps[index].animation.setAnimation(value, -1);
                        break;
                    case 43:
                        value = (scriptCode[pos + 3] & 255) << 24 | (scriptCode[pos + 2] & 255) << 16 | (scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255;
                        pos += 4;
                        if ((value & 8388608) != 0) {
                            trackProps[index].flags |= 1;
                            break;
                        }
                        trackProps[index].stateFlags |= value;
                        break;
                    case 44:
                        value = (scriptCode[pos + 3] & 255) << 24 | (scriptCode[pos + 2] & 255) << 16 | (scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255;
                        pos += 4;
                        if ((value & 8388608) != 0) {
                            trackProps[index].flags &= ~1;
                            break;
                        }
                        trackProps[index].stateFlags &= ~value;
                        break;
                    case 50:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        executeOpcode(100, argA, argB, -1, -1);
                        break;
                    case 51:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        executeOpcode(104, argA, argB, -1, -1);
                        break;
                    case 52:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        executeOpcode(105, argA, argB, -1, -1);
                        break;
                    case 53:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        executeOpcode(103, argA, -1, -1, -1);
                        break;
                    case 54:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        executeOpcode(106, argA, -1, -1, -1);
                        break;
                    case 55:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argC = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argD = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        short argE = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        executeOpcode(104, argA, argB, -1, -1);
                        executeOpcode(105, argD, argE, -1, -1);
                        executeOpcode(106, argC, -1, -1, -1);
                        break;
                    case 56:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        executeOpcode(107, argA, argB, -1, -1);
                        break;
                    case 57:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argC = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argD = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        if (conditionResult) {
                            executeOpcode(argA, argB, argC, argD, -1);
                        }
                        break;
                    case 58:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        executeOpcode(109, argA, argB, -1, -1);
                        break;
                    case 59:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argC = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argD = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        if (!conditionResult) {
                            executeOpcode(110, argA, argB, argC, argD);
                        }
                        break;
                    case 60:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argC = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        executeOpcode(111, argA, argB, argC, -1);
                        break;
                    case 61:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argC = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        executeOpcode(112, argA, argB, argC, -1);
                        break;
                    case 62:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        executeOpcode(113, argA, -1, -1, -1);
                        break;
                    case 63:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argC = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argD = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        executeOpcode(argA, argB, argC, argD, -1);
                        break;
                    case 64:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        executeOpcode(116, argA, argB, -1, -1);
                        break;
                    case 65:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        executeOpcode(117, argA, -1, -1, -1);
                        break;
                    case 66:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argC = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        executeOpcode(119, argA, argB, argC, -1);
                        break;
                    case 67:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        executeOpcode(120, argA, argB, -1, -1);
                        break;
                    case 68:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        executeOpcode(122, argA, argB, -1, -1);
                        break;
                    case 69:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        executeOpcode(126, argA, -1, -1, -1);
                        break;
                    case 70:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        executeOpcode(127, argA, -1, -1, -1);
                        break;
                    case 71:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argC = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        executeOpcode(128, argA, argB, argC, -1);
                        break;
                    case 72:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        executeOpcode(129, argA, argB, -1, -1);
                        break;
                    case 73:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        executeOpcode(130, argA, argB, -1, -1);
                        break;
                    case 74:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        executeOpcode(131, argA, argB, -1, -1);
                        break;
                    case 75:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        executeOpcode(132, argA, argB, -1, -1);
                        break;
                    case 76:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        executeOpcode(133, argA, argB, -1, -1);
                        break;
                    case 77:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        executeOpcode(134, argA, argB, -1, -1);
                        break;
                    case 78:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argC = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        executeOpcode(135, argA, argB, argC, -1);
                        break;
                    case 79:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        executeOpcode(136, argA, argB, -1, -1);
                        break;
                    case 80:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        executeOpcode(138, argA, argB, -1, -1);
                        break;
                    case 82:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argC = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        executeOpcode(141, argA, argB, argC, -1);
                        break;
                    case 83:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argC = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        executeOpcode(148, argA, argB, argC, -1);
                        break;
                    case 84:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        argC = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        executeOpcode(149, argA, argB, argC, -1);
                        break;
                    case 85:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                        pos += 2;
                        executeOpcode(151, argA, -1, -1, -1);
                        break;
                }
            }
            trackStepX[index] = 0;
            trackStepY[index] = 0;
            trackLastKey[index] = trackKeyPos[index];
            if (pos >= trackEnd[index]) {
                trackKeyPos[index] = -1;
            } else {
                trackKeyPos[index] = pos;
                int frame = trackFrame[index];
                short nextFrame = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
                switch (trackKinds[index]) {
                    case 1:
                        if (activeSprite != null) {
                            break;
                        }
                        if (scriptCode[pos + 3] == 11) {
                            short targetX = (short) ((scriptCode[pos + 4 + 1] & 255) << 8 | scriptCode[pos + 4] & 255);
                            int targetY = (short) ((scriptCode[pos + 6 + 1] & 255) << 8 | scriptCode[pos + 6] & 255);
                            targetY += 27;
                            trackStepX[index] = GameCanvas.fixedDiv((targetX - CameraHelper.getX(1)) << 8, nextFrame - frame << 8);
                            trackStepY[index] = GameCanvas.fixedDiv((targetY - CameraHelper.getY(1)) << 8, nextFrame - frame << 8);
                        } else if (scriptCode[pos + 3] == 12) {
                            int targetX = ((short) ((scriptCode[pos + 4 + 1] & 255) << 8 | scriptCode[pos + 4] & 255) - (viewWidth / 2));
                            int targetY = ((short) ((scriptCode[pos + 6 + 1] & 255) << 8 | scriptCode[pos + 6] & 255) - (viewHeight - 54 >> 1));
                            trackStepX[index] = GameCanvas.fixedDiv((targetX - CameraHelper.getX(1)) << 8, nextFrame - frame << 8);
                            trackStepY[index] = GameCanvas.fixedDiv((targetY - CameraHelper.getY(1)) << 8, nextFrame - frame << 8);
                        }
                        break;
                    case 2: {
                        if (scriptCode[pos + 3] != 21 || actorSprites[index] == null) {
                            break;
                        }
                        short targetX = (short) ((scriptCode[pos + 4 + 1] & 255) << 8 | scriptCode[pos + 4] & 255);
                        short targetY = (short) ((scriptCode[pos + 6 + 1] & 255) << 8 | scriptCode[pos + 6] & 255);
                        trackStepX[index] = GameCanvas.fixedDiv(GameCanvas.fixedSub(targetX << 8, actorSprites[index].posX), nextFrame - frame << 8);
                        trackStepY[index] = GameCanvas.fixedDiv(GameCanvas.fixedSub(targetY << 8, actorSprites[index].posY), nextFrame - frame << 8);
                        break;
                    }
                    case 3: {
                        if (scriptCode[pos + 3] != 41) {
                            break;
                        }
                        short targetX = (short) ((scriptCode[pos + 4 + 1] & 255) << 8 | scriptCode[pos + 4] & 255);
                        short targetY = (short) ((scriptCode[pos + 6 + 1] & 255) << 8 | scriptCode[pos + 6] & 255);
                        trackStepX[index] = GameCanvas.fixedDiv(GameCanvas.fixedSub(targetX << 8, trackProps[index].posX), nextFrame - frame << 8);
                        trackStepY[index] = GameCanvas.fixedDiv(GameCanvas.fixedSub(targetY << 8, trackProps[index].posY), nextFrame - frame << 8);
                        break;
                    }
                }
            }
        } else if ((trackFlags[index] & 1) != 0) {
            switch (trackKinds[index]) {
                case 1:
                    camera.posX = (CameraHelper.getX(1) << 8) + trackStepX[index];
                    camera.posY = (CameraHelper.getY(1) << 8) + trackStepY[index];
                    CameraHelper.setPosition(1, camera.posX >> 8, camera.posY >> 8);
                    camera.posX = CameraHelper.getX(1) << 8;
                    camera.posY = CameraHelper.getY(1) << 8;
                    baseY = CameraHelper.getY(1);
                    try {
                        Actor.updateScreenPositions();
                    } catch (Exception e) {
                    }
                    break;
                case 2:
                    if (actorSprites[index] == null) {
                        break;
                    }
                    actorSprites[index].posX += trackStepX[index];
                    actorSprites[index].posY += trackStepY[index];
                    actorSprites[index].recomputeWorldBounds();
                    break;
                case 3:
                    trackProps[index].posX += trackStepX[index];
                    trackProps[index].posY += trackStepY[index];
                    break;
            }
        }
        return false;
    }

    public static int screenState;
    public static boolean soundEnabled;
    public static boolean initialized = false;
    public static boolean vibrationEnabled = false;
    public static int stateTimer;
    static int cursorX;
    static int cursorY;
    static int menuOffset;
    public static int[] pathBuffer;
    int creditsSpeed;
    int pulsePhase;
    public static boolean soundMuted;
    public static int lastMapId;
    public static boolean objectiveShown;
    public static String message;
    public static boolean hasSpeaker;
    public static int checkpointCinematic;
    public static boolean hudHidden;
    public static boolean conditionOrMode;
    public static int comboCount3;
    public static int messageMode;
    public static int messageOffsetY;
    public static int[][] choiceEntries;
    public static int entryCount;
    public static Actor dialogSpeaker;
    public static int walkWaitFrames;

    /**
     * Steps the foreground cinematics and reports whether all of them are done.
     */
    private static boolean isSequenceDone() {
        try {
            Actor.updateAll();
        } catch (Exception e) {
        }

        boolean allDone = true;
        for (int i = 0; i < cinematicTrackCount; i++) {
            allDone &= stepScript(cinematicFirstTrack + i);
        }
        return allDone;
    }

    private static void stepBackgroundCinematics() {
        // Step the running cinematics outside the foreground range
        for (int i = 0; i < totalTrackCount; i++) {
            if (cinematicRunning[i]) {
                if (i >= cinematicFirstTrack && i < cinematicFirstTrack + cinematicTrackCount) {
                    continue;
                }
                boolean finished = stepScript(i);
                if (finished) {
                    // Looping cinematics restart, the others stop
                    if ((trackFlags[i] & 2) != 0) {
                        loadTrack(i, true);
                    } else {
                        resetTrack(i);
                    }
                }
            }
        }
    }

    private static void finishCinematics() {
        if (cinematicSkippable && (GameCanvas.isKeyPressed(11) || GameCanvas.isKeyPressed(5))) {
            while (!isSequenceDone()) {
            }

            stopAllTracks();
            returnToPlay();

            return;
        }

        if (isSequenceDone()) {
            stopAllTracks();
        }
    }

    static void executeOpcode(int opcode, int a, int b, int c, int d) {
        switch (opcode) {
            case 10:
            case 11:
            case 12:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
                forwardToSprite(a, opcode, -1, -1);
                return;

            case 100:
                if (a == 0) {
                    startCinematic(b);

                } else if (a == 1) {
                    startBackgroundCinematic(b, false);

                } else if (a == 2) {
                    startBackgroundCinematic(b, true);

                }
                return;

            case 101:
                stopCinematicById(a, b);
                return;

            case 102:
                stopCinematicEnd(a);
                return;

            case 103: {
                switch (a) {
                    case 0: {

                        conditionResult = true;
                        conditionOrMode = false;

                    }
                    return;

                    case 1: {

                        conditionResult = false;
                        conditionOrMode = true;

                    }
                    return;
                }
            }

            return;

            case 104: {

                if (a < 2)
                {
                    compareLeft = a;
                }
                else if (a == 2) {
                    compareLeft = b;
                } else if (a == 3) {
                    if (conditionResult) {
                        compareLeft = 1;
                    } else {
                        compareLeft = 0;
                    }
                } else if (a == 4) {
                    compareLeft = saveBuffer[b];
                } else if (a == 5) {
                    compareLeft = levelVars[b];
                } else if (a > 5) {
                    return;
                }

            }

            return;

            case 105: {

                if (a < 2)
                {
                    compareRight = a;
                }
                else if (a == 2) {
                    compareRight = b;
                } else if (a == 3) {
                    if (conditionResult) {
                        compareRight = 1;
                    } else {
                        compareRight = 0;
                    }
                } else if (a == 4) {
                    compareRight = saveBuffer[b];
                } else if (a == 5) {
                    compareRight = levelVars[b];
                } else if (a > 5) {
                    return;
                }
            }

            return;

            // Compare the two operands; with a chain only a true result is recorded
            case 106: {

                switch (a) {
                    // Equal
                    case 0: {

                        if (conditionOrMode) {
                            if (compareLeft == compareRight) {
                                conditionResult = true;
                                return;
                            } else {
                                return;
                            }
                        } else {
                            if (compareLeft == compareRight && conditionResult) {
                                conditionResult = true;
                                return;
                            }
                        }

                        conditionResult = false;
                    }
                    return;
                    // Not equal
                    case 1: {

                        if (conditionOrMode) {
                            if (compareLeft != compareRight) {
                                conditionResult = true;
                                return;
                            } else {
                                return;
                            }
                        } else {
                            if (compareLeft != compareRight && conditionResult) {
                                conditionResult = true;
                                return;
                            }
                        }

                        conditionResult = false;
                    }
                    return;
                    // Less than
                    case 2: {

                        if (conditionOrMode) {
                            if (compareLeft < compareRight) {
                                conditionResult = true;
                                return;
                            } else {
                                return;
                            }
                        } else {
                            if (compareLeft < compareRight && conditionResult) {
                                conditionResult = true;
                                return;
                            }
                        }

                        conditionResult = false;
                    }
                    return;
                    // Greater than
                    case 3: {
                        if (conditionOrMode) {
                            if (compareLeft > compareRight) {
                                conditionResult = true;
                                return;
                            } else {
                                return;
                            }
                        } else {
                            if (compareLeft > compareRight && conditionResult) {
                                conditionResult = true;
                                return;
                            }
                        }

                        conditionResult = false;

                    }

                    return;
                    // Greater than or equal
                    case 4: {
                        if (conditionOrMode) {
                            if (compareLeft >= compareRight) {
                                conditionResult = true;
                                return;
                            } else {
                                return;
                            }
                        } else {
                            if (compareLeft >= compareRight && conditionResult) {
                                conditionResult = true;
                                return;
                            }
                        }

                        conditionResult = false;

                    }
                    return;
                    // Less than or equal
                    case 5: {
                        if (conditionOrMode) {
                            if (compareLeft <= compareRight) {
                                conditionResult = true;
                                return;
                            } else {
                                return;
                            }
                        } else {
                            if (compareLeft <= compareRight && conditionResult) {
                                conditionResult = true;
                                return;
                            }
                        }

                        conditionResult = false;

                    }

                    return;

                }
            }

            return;

            case 107: {
                // If
                if (conditionResult) {

                    if (a == 0) {
                        startCinematic(b);
                    } else if (a == 1) {
                        startBackgroundCinematic(b, false);
                    } else if (a == 2) {
                        startBackgroundCinematic(b, true);
                    }
                }
            }
            return;

            case 108: {

                if (conditionResult) {
                    executeOpcode(a, b, c, d, -1);
                    return;

                }
            }
            return;

            case 109: {

                if (!conditionResult) {

                    if (a == 0) {
                        startCinematic(b);

                    } else if (a == 1) {
                        startBackgroundCinematic(b, false);

                    } else if (a == 2) {
                        startBackgroundCinematic(b, true);
                    }

                }

            }
            return;

            case 110: {

                if (!conditionResult) {
                    executeOpcode(a, b, c, d, -1);
                }

            }
            return;

            case 111: {

                Actor speaker = Actor.findById(c);

                hasSpeaker = c != 0;

                //Check if it is an override for conversation
                if (a == -100) {
                    showMessage(
                            getText(0xe4));
                } else if (a == -101) {
                    showMessage(
                            getText(0xe5));
                } else if (a == -102) {
                    showMessage(
                            getText(0xf8));
                } else {
                    showMessage(
                            getText(270 + a % 1000));
                }

                comboCount3 = 0;
                messageMode = 0;
                messageOffsetY = 0;

                if (speaker == null || !hasSpeaker) {
                    return;
                }

                switch (speaker.type) {
                    case 2:
                        getText(speaker.params[0] % 1000);
                        break;

                    case 5:

                        int textOffset = 0;

                        if (comboCount3 < 4) {
                            textOffset = comboCount3;
                        }

                        getText((speaker.params[0] + textOffset) % 1000);
                        break;

                }

            }

            return;


            case 112: {
                if (a < 2) {
                    saveBuffer[c] = (byte) (a);
                } else if (a == 2) {
                    saveBuffer[c] = (byte) (b);
                } else if (a == 3) {
                    if (conditionResult) {
                        saveBuffer[c] = 1;
                    } else {
                        saveBuffer[c] = 0;
                    }
                } else if (a == 4) {
                    saveBuffer[c] = saveBuffer[b];

                } else if (a == 5) {
                    saveBuffer[c] = (byte) (levelVars[b]);

                }
            }

            return;

            case 0x0071: {
                Actor target;

                if ((target = Actor.findById(a)) != null) {
                    int x = target.posX >> 8;
                    int y = target.posY >> 8;

                    int offsetX = x - viewWidth / 2;
                    int offsetY = y - ((viewHeight - 54) >> 1);

                    if (autoMove) {
                        gameLost = true;
                    }

                    CameraHelper.setPosition(1, offsetX, offsetY);

                    camera.posX = CameraHelper.getX(1) << 8;
                    camera.posY = CameraHelper.getY(1) << 8;

                    baseY = CameraHelper.getY(1);

                    activeSprite = null;
                }

            }
            break;

            case 0x0072: {

                lastMapId = levelIndex;

                if (replayMode) {
                    for (int i = 0; i < levelUnlockTable.length; i++) {
                        if (levelUnlockTable[i][0] == levelIndex) {
                            savedCursors[5] = i;
                            break;
                        }
                    }

                    nextLoadPhase = 0x02;
                    screenAfterLoad = 0x07;
                    loadScreenMode = 0x02;
                    int textId = GameCanvas.randomInt(0xB6, 0xBB);
                    currentText = spriteSheets[0x02].wrap(getText(textId), 200);

                } else if (a == 0x32) {
                    savedCursors[0] = 0;
                    nextLoadPhase = 0x02;
                    screenAfterLoad = 0x06;
                    loadScreenMode = 0;
                    hasBonus = true;

                    if (levelIndex > 0) {
                        saveBuffer[29 + levelIndex - 1] = 1;
                    }
                    checkpointSet = false;

                } else if (a == -1) {
                    writeSaveData();
                    levelIndex = firstUnfinishedLevel();
                    levelSelectRow = levelUnlockTable[levelIndex][0];
                    screenAfterLoad = 0x11;
                    nextLoadPhase = 0x03;
                    checkpointSet = false;
                    loadScreenMode = 0x01;
                } else {
                    hasBonus = false;
                    if (levelIndex > 0) {
                        saveBuffer[29 + levelIndex - 1] = 1;
                    } else {
                        saveBuffer[56] = 1;
                    }

                    GameCanvas.randomInt(0xB6, 0xBB);
                    levelIndex = a;
                    levelSelectRow = levelUnlockTable[levelIndex][0];
                    screenAfterLoad = 0x11;
                    nextLoadPhase = 0x03;
                    checkpointSet = false;
                    loadScreenMode = 0x01;

                }

                if (lastMapId < 6 || hasBonus) {
                    requestState(23);
                } else {
                    requestState(4);
                }

                return;

            }
            case 0x0073: {
                writeSaveData();
            }

            return;

            case 0x0074: {

            }

            return;

            case 0x0075: {
                playSound(a < 6 ? 0 : 1, a, false);

            }
            return;

            case 0x0076: {

                loadScreenMode = 0x02;
                currentText = spriteSheets[0x02].wrap(
                        (getText(a % 1000)), 200);

            }
            return;

            // Load Conversation Pop-ups
            case 0x0077: {

                choiceEntries = null;
                System.gc();

                dialogText = getText(270 + a % 1000);

                choiceEntries = new int[b][];

                for (int i = 0; i < b; i++) {
                    choiceEntries[i] = new int[0x02];
                }

                dialogSpeaker = Actor.findById(c);

                entryCount = 0;

            }
            return;

            case 0x0078: {

                try {
                    choiceEntries[entryCount][0] = 270 + a % 1000;
                    choiceEntries[entryCount][1] = b;

                    entryCount++;

                } catch (Exception ef) {
                }

            }
            return;

            case 0x0079: {
                message = null;
                setState(5);

            }
            return;

            case 0x007a: {

                Actor goal, walker;

                if (a == 0) {
                    walker = playerActor;
                } else {
                    walker = Actor.findById(a);
                }

                goal = Actor.findById(b);

                if (walker == null || goal == null) {
                    return;
                }

                if (walker.type == 0x06 || walker.type == 0x05) {

                    // Setting the destination
                    walker.destination = new int[]{goal.posX, goal.posY};
                    walker.moveTo(walker.destination);

                    walker.setAnimation(walker.type == 0x05 ? 0x0b : 0x0a, -1);

                    walker.flags |= 0x200;

                    if (walker.destination != null) {
                        walkerCount += 1;
                    }
                }

            }
            return;

            case 0x007b: {

                if (walkerCount > 0) {
                    walkWaitFrames = 0;
                    setState(0x07);
                    return;
                }

            }

            break;

            case 0x007c: {
            }
            return;

            case 0x007d: {
                setState(0x09);
            }
            return;

            case 0x0080: {

                if (a < 2) {
                    levelVars[c] = (byte) (a);
                } else if (a == 2) {
                    levelVars[c] = (byte) (b);
                } else if (a == 3) {
                    if (conditionResult) {
                        levelVars[c] = 1;
                    } else {
                        levelVars[c] = 0;
                    }
                } else if (a == 4) {
                    levelVars[c] = saveBuffer[b];

                } else if (a == 5) {
                    levelVars[c] = (byte) (levelVars[b]);

                }
            }

            return;

            case 0x0081: {
                Actor actor;

                if ((actor = Actor.findById(a)) == null || actor.type != 0x04) {
                    return;
                }

                actor.params[14] = b;
            }
            return;

            case 0x0082: {
            }

            return;

            case 0x0083: {

                for (Actor actor = Actor.first; actor != null; actor = actor.next) {
                    if (a == 999) {

                        if (actor.type != 0x13) {
                            continue;
                        }

                        actor.flags |= 8;

                        continue;
                    }

                    if ((actor.type == 0x06 || actor.type == 0x0f ||
                            actor.type == 0x11 || actor.type == 0x0b) &&
                            actor.params[5] == a && actor.health > 0) {
                        if (b == 1) {
                            actor.flags |= 8;
                        } else {
                            actor.flags &= ~8;
                        }

                        if (actor.type == 0x06 || actor.type == 0x0f || actor.type == 0x11) {

                            if (Actor.isAlerted()) {
                                actor.setMode(0x0d);
                            } else if (levelIndex != 0 || a != 1) {
                                actor.destination = new int[]{(playerActor.posX), (playerActor.posY)};
                                actor.setMode(0x01);
                            }

                        } else if (actor.type == 0x0b) {
                            actor.activate();
                        }

                        Actor.alertTimer = 100;
                    }
                }

            }

            return;

            case 0x0084: {

                switch (a) {

                    case 0: {
                        switch (b) {
                            case 0: {
                                fadeKind = 0;
                                break;
                            }

                            case 1: {
                                fadeKind = 3;
                                break;
                            }

                            case 2: {
                                fadeKind = 5;
                                break;
                            }

                            case 3: {
                                fadeKind = 9;
                                break;
                            }

                            case 4: {
                                fadeKind = 12;
                                break;
                            }

                            case 5: {
                                fadeKind = 15;
                                break;
                            }
                            case 6: {
                                fadeKind = 17;
                                break;
                            }
                            case 7: {
                                fadeKind = 19;
                                break;
                            }

                            case 8: {
                                fadeKind = 21;
                                break;
                            }

                            case 9: {
                                fadeKind = 23;
                                break;
                            }

                            default: {
                                fadeKind = 5;
                                break;
                            }
                        }

                    }
                    return;

                    case 1: {
                        switch (b) {
                            case 0: {
                                fadeKind = 1;
                                break;
                            }

                            case 1: {
                                fadeKind = 4;
                                break;
                            }

                            case 2: {
                                fadeKind = 6;
                                break;
                            }
                            case 3: {
                                fadeKind = 10;
                                break;
                            }

                            case 4: {
                                fadeKind = 13;
                                break;
                            }

                            case 5: {
                                fadeKind = 16;
                                break;
                            }

                            case 6: {
                                fadeKind = 18;
                                break;
                            }

                            case 7: {
                                fadeKind = 20;
                                break;
                            }

                            case 8: {
                                fadeKind = 22;
                                break;
                            }

                            case 9: {
                                fadeKind = 24;
                                break;
                            }
                        }
                    }
                    return;

                    case 2: {
                        fadeKind = 11;
                    }
                }

            }

            return;

            case 0x0085: {
                if (playerActor == null) {
                    return;
                }

                Actor.messageTimer = 1500;

                if (b == 100) {
                    message = null;
                    executeOpcode(0x0098, a, -1, -1, -1);

                    if (levelIndex > 0x05) {
                        writeSaveData();
                    }

                } else if (b == 99) {

                    message = getText(221);
                    playerActor.refill();

                    if (levelIndex > 0x05) {
                        writeSaveData();
                    }
                } else {
                    int newCount = playerActor.addItem(a, b);

                    if (levelIndex > 0x05) {
                        writeSaveData();
                    }

                    int collect = 0;

                    switch (b) {
                        case 0x02:
                            collect = 0;
                            break;

                        case 0x05:
                            collect = 1;
                            break;

                        case 0x08:
                            collect = 0x02;
                            break;

                        case 0x0a:
                            collect = 0x03;
                            break;

                        case 0x0b:
                            collect = 0x05;
                            break;

                        default:
                            collect = 0x04;
                            break;
                    }

                    message = (new StringBuffer()).append(
                            getText(0xde + collect)).append(
                            " x ").append(newCount).toString();
                }

                if (c != 0) {
                    executeOpcode(0x64, 1, c, -1, -1);
                }
            }

            return;

            case 0x0086: {
                Actor walker, goal;

                if (a == 0) {
                    walker = playerActor;
                } else {
                    walker = Actor.findById(a);
                }

                goal = Actor.findById(b);

                if (walker == null || goal == null) {
                    return;
                }

                if (walker.type == 0x06 || walker.type == 0x05) {

                    // Setting the destination
                    walker.destination = new int[]{goal.posX, goal.posY};
                    walker.moveTo(walker.destination);
                    walker.setAnimation(walker.type == 0x05 ? 0x0b : 0x0a, -1);
                    cutsceneActive = true;
                    walker.flags |= 0x200;
                }
            }

            return;

            case 0x0087: {
                int x = b << 0x08, y = c << 0x08;
                Actor actor = new Actor();

                switch (a) {
                    case 0x00:
                        Actor.spawnExplosion(x, y, 0x01, false);
                        break;

                    case 0x01:
                        actor.init(null, x, y, 0x07, false);
                        break;

                    case 0x02:
                        actor.init(null, x, y, 0x06, false);
                        break;

                    case 0x03:
                        actor.init(null, x, y, 0x03, false);
                        break;

                    case 0x04:
                        Actor.spawnExplosion(x, y, 0x00, false);
                        break;
                }
            }

            return;

            case 0x0088: {

                int[] checkpoint = Actor.findCheckpoint(a);
                checkpointSet = true;

                checkpointPos = new int[]{checkpoint[0x01], checkpoint[0x02]};

                Actor.ammoCounts[0x02] = playerActor.grenades[0x01];
                Actor.ammoCounts[playerActor.weapon[0x00]] = playerActor.weapon[0x02];

                checkpointCinematic = b;

                if (checkpointAmmo == null) {
                    checkpointAmmo = new int[0x0c];
                }

                checkpointAmmo[0x05] = Actor.ammoCounts[0x05];
                checkpointAmmo[0x08] = Actor.ammoCounts[0x08];
                checkpointAmmo[0x02] = Actor.ammoCounts[0x02];

                Actor.messageTimer = 1500;
                message = getText(219);
                checkpointMoney = wallet;
            }
            return;

            case 0x008a:
                startCameraShake(a, b);
                return;

            case 0x008d: {

                if (objectiveShown) {
                    objectiveShown = false;
                    return;
                }

                objectiveShown = true;
                Actor.focusX = a;
                Actor.focusY = b;

                if (c == 1) {
                    Actor.focusLocked = true;
                    return;
                }

                Actor.focusLocked = false;
                return;
            }

            case 0x008e:
                randomCountdown = a;
                return;

            case 0x008f: {
                fadeIn = !fadeIn;
                return;
            }

            case 0x0090:
                playerActor.flags |= 0x0010;
                playerActor.kill();

                overheadAnimTimer = 0;
                playerActor.health = 0;

                return;

            case 0x0091: {

                if (a >= 0x01 && a <= 0x09) {

                    timedKeyActive = true;
                    timedKeyHit = false;

                    timedKey = a;

                    timedKeySprite.setAnimation(0x12 + (a - 0x01), -1);

                    Actor.dirty = true;
                    return;
                }

            }

            break;

            case 0x0092: {

                timedKeyActive = false;

                if (playState == 0x02) {
                    stopAllTracks();
                    returnToPlay();
                }

                if (timedKeyHit) {
                    executeOpcode(0x64, 0, a, -1, -1);

                    timedKeyHit = false;

                    timedKeySprite.setAnimation(0x1d, -1);
                } else {
                    executeOpcode(0x64, 0, b, -1, -1);

                    timedKeySprite.setAnimation(0x1e, -1);
                }

                overheadAnimTimer = 1500;
                Actor.dirty = true;
            }

            return;

            case 0x0095: {
                boolean found = false;

                for (Actor actor = Actor.first; actor != null; actor = actor.next) {
                    if (a == 999) {
                        if (actor.type == 0x13) {
                            actor.flags |= 8;
                        }
                    } else if ((actor.type == 0x06 || actor.type == 0x0f ||
                            actor.type == 0x11 || actor.type == 0x0b) &&
                            actor.params[5] == a && actor.health > 0) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    if (c == 1) {
                        forwardToSprite(b, 0x0b, -1, -1);
                        return;
                    }

                    forwardToSprite(b, 0x0c, -1, -1);
                }
            }

            return;

            case 0x0096: {
                return;
            }

            case 0x0097: {
                return;
            }

            case 0x0098: {

                if (wallet == 999) {
                    Actor.collectEnabled = false;
                }
                wallet += a;

                if (wallet < 0) {
                    wallet = 0;
                } else if (wallet > 999) {
                    wallet = 999;
                }
            }
            return;

            case 0x009b: {

                hudHidden = a == 0;

            }
            return;
            case 0x009c: {

                cutsceneActive = true;
                playerActor.animation.setAnimation(202, 1);

            }
            return;

            case 0x009d: {
                grantAchievements();
            }
            return;

            default:
                break;

        }

    }

    static int rowCounter;
    public static int cooldown2;
    public static int prevPlayState;
    public static boolean blinkOn;
    public static short textLayout[];
    public static int entryHeights[];
    public static short hintLayout[];
    public static short entryLayouts[][];
    public static short choiceLayout[];
  static int rescueCount;

    private static void returnToPlay()
    {
        hudRedrawFlags |= 2;
        camera.sendCommand(23, -1);
        try {
            Actor.updateAll();
        } catch (Exception ignored) {
        }
        stopAllTracks();
        setState(0);
    }

    static void forwardToSprite(int targetId, int command, int arg0, int arg1)
    {
        Actor target = Actor.findById(targetId);
        if (target != null) {
            target.sendCommand(command, arg0);
        }
    }

    private void render()
        throws Exception
    {
        graphics.setClip(0, 0, screenWidth(), screenHeight());
        if (isBusy() || playerActor.status[0x15] == 1) {
            hudRedrawFlags = -1;
        } else {
            drawHud();
        }
        Actor.drawLevel();
        if (hurtFlashFrames > 0) {
            drawBorder(graphics);
            hurtFlashFrames--;
        }
        checkCodeA();
        graphics.setClip(0, 0, screenWidth(), screenHeight());
        drawBanner(graphics);
        Actor.tickEffects();
        if (playState == 5) {
            graphics.setColor(0);
            graphics.fillRect(8, 40, 224, 200);
            graphics.setColor(0xFFFFFF);
            graphics.drawRect(8, 40, 223, 199);
            talkerPortrait.draw();
            heroPortrait.draw();
            spriteSheets[2].setPalette(0);
            spriteSheets[2].drawText(graphics, dialogText, hintLayout, 20, 60, 0, 99, 0);
            spriteSheets[2].setPalette(1);
            spriteSheets[2].drawText(graphics, dialogChoices, choiceLayout, 80, 150, 0, 99, 0);
        }
        if (playerActor.status[0x15] == 1) {
            drawHud();
            if ((hudRedrawFlags & 2) > 0) {
                drawHud();
            }
            drawCursor((screenWidth() >> 1) + Actor.offsetX,
                       (screenHeight() >> 1) + Actor.offsetY);
        }
        if (centerPending && rescueCount == 0) {
            drawCursor(screenWidth() >> 1, screenHeight() >> 1);
        }
        if (timedKeySprite != null && timedKeyActive) {
            clearScreen();
            playerActor.view.depth = playerActor.depth;
            Actor.characterSheets[playerActor.sheetIndex].frameOffset = playerActor.timer % 10;
            int frame = playerActor.timer / 10;
            if (!confirmPressed) {
                frame += 3;
            }
            playerActor.view.animation.setFrame(frame);
            playerActor.view.drawEntity();
            timedKeySprite.setPosition(playerActor.drawX, (playerActor.drawY - 96));
            timedKeySprite.advance(GameCanvas.frameTime);
            timedKeySprite.draw();
            overheadAnimTimer = 0;
        }
        if (timedKeySprite != null && overheadAnimTimer > 0) {
            overheadAnimTimer -= GameCanvas.frameTime;
            timedKeySprite.setPosition(playerActor.drawX, (playerActor.drawY - 96));
            timedKeySprite.advance(GameCanvas.frameTime);
            timedKeySprite.draw();
        }
        if (messageFirstLine < messageLineTotal) {
            drawMessageBox();
        }
    }

    private static void updateState()
        throws Exception
    {
        if (animTick % 1000 == 0) {
            System.gc();
            Thread.sleep(10L);
        }
        int key = GameCanvas.readKey();
        if (timedKey > 0 && key == 6 + timedKey) {
            timedKeyHit = true;
            timedKeyActive = false;
        }
        // set once every 66 ms of accumulated frame time
        boolean tick30 = false;
        frameCounter += GameCanvas.frameTime;
        if (frameCounter >= 66) {
            frameCounter %= 66;
            tick30 = true;
        }
        switch (playState) {
        case 0:
            if (levelIndex == 2) {
                if (randomCountdown > 0) {
                    randomCountdown--;
                } else {
                    randomCountdown = GameCanvas.randomInt(50, 150);
                }
            }
            if (tick30) {
                if (key == 17) {
                    blinkOn = !blinkOn;
                }
                stepBackgroundCinematics();
            }
            break;

        case 1:
            switch (messageMode) {
            case 0:
                if (GameCanvas.isKeyDown(11) || GameCanvas.isKeyDown(5)) {
                    messageFirstLine += scrollStep;
                    messagePageTime = currentTime;
                    messageRedraw = true;
                }
                if (messageFirstLine >= messageLineTotal) {
                    hudRedrawFlags = -1;
                    setState(prevPlayState);
                }
                break;
            default:
                break;
            }
            GameCanvas.resetKeys();
            break;

        case 2:
            if (tick30) {
                stepBackgroundCinematics();
                finishCinematics();
            } else if (cinematicSkippable && (GameCanvas.isKeyPressed(11) || GameCanvas.isKeyPressed(5))) {
                finishCinematics();
            }
            break;

        case 3:
            if (tick30) {
                returnToPlay();
            }
            break;

        case 5:
            if (key > 6 && key <= 6 + entryCount) {
                stopAllTracks();
                executeOpcode(100, 0, choiceEntries[key - 7][1], -1, -1);
            }
            break;

        case 7:
        case 8:
            walkWaitFrames++;
            if (walkerCount == 0 || walkWaitFrames > 450) {
                walkerCount = 0;
                setState(prevPlayState);
            }
            if (tick30) {
                stepBackgroundCinematics();
            }
            break;
        case 11:
            if (tick30) {
                stepBackgroundCinematics();
            }
            break;
        }
        if ((playerActor.stateFlags & 2) != 0
            || playState == 1
            || playState == 5
            || playState == 9) {
            int shakeX = 0;
            int shakeY = 0;
            if (shakeFrames > 0) {
                shakeFrames--;
                int dir = GameCanvas.randomInt(0, 4);
                if (dir == shakeDir) {
                    dir = (dir + 2) % 4;
                }
                shakeDir = dir;
                shakeX = shakeDir == 1 ? shakeSize : shakeDir == 3 ? -shakeSize : 0;
                shakeY = shakeDir == 0 ? -shakeSize : shakeDir == 2 ? shakeSize : 0;
                CameraHelper.setPosition(1, (camera.posX >> 8) + shakeX, (camera.posY >> 8) + shakeY);
                baseY = CameraHelper.getY(1);
            }
        } else
        if (focusTarget != null) {
            int adjustX = 0;
            int adjustY = 0;
            if (playerActor != null) {
                int r;
                if (playerActor.status[3] == 0) {
                    r = playerActor.computeDirection();
                } else if (playerActor.status[17] == 0) {
                    r = 0;
                } else if (playerActor.status[17] == 2) {
                    r = 2;
                } else if (playerActor.status[17] == 4) {
                    r = 4;
                } else {
                    r = 6;
                }
                if (playerActor.status[7] == 1) {
                    r = 4;
                }
                if (r > 0 && r < 4 || leftPushing && r == 4) {
                    adjustX = 10240;
                    leftPushing = true;
                } else
                if (r > 4 && r < 8 || rightPushing && r == 4) {
                    adjustX = -10240;
                    rightPushing = true;
                } else {
                    leftPushing = false;
                    rightPushing = false;
                }
                if (r >= 2 && r <= 6) {
                    if (r > 2 && r < 6) {
                        adjustY = -13568;
                    }
                } else
                if (Actor.facingLeft) {
                    adjustY = -23040;
                } else {
                    adjustY = -13568;
                }
            }

            if (centerPending) {
                adjustX = 0;
                adjustY = -10240;
            }

            // targetX, targetY
            int tx, ty;

            // holding an item
            if (playerActor.status[21] == 1) {
                tx = GameCanvas.clampOffset(Actor.targetPosition[0], cameraOffsetX);
                ty = GameCanvas.clampOffset(Actor.targetPosition[1], cameraOffsetY);
                cameraLocked = false;
            } else
            if (playerActor.target != null
                && !Actor.facingLeft) {
                tx = GameCanvas.clampOffset(playerActor.posX + playerActor.target.posX >> 1, cameraOffsetX);
                ty = GameCanvas.clampOffset(playerActor.posY + playerActor.target.posY >> 1, cameraOffsetY);
            } else {
                tx = GameCanvas.clampOffset(focusTarget.posX, cameraOffsetX) + adjustX;
                ty = GameCanvas.clampOffset(focusTarget.posY, cameraOffsetY) + adjustY;
            }

            if (cameraLocked) {
                if (GameCanvas.absValue(lastTargetX - focusTarget.posX) > 10240
                    || GameCanvas.absValue(lastTargetY - focusTarget.posY) > 10240
                    || playState != 0) {
                    cameraLocked = false;
                }
            } else {
                camera.moveTo(tx, ty, 38400);
                lastTargetX = focusTarget.posX;
                lastTargetY = focusTarget.posY;
                if (camera.posX == tx && camera.posY == ty)
                {
                    if ((playerActor.state == 128
                            || (playerActor.state == 130)
                            && playerActor.target == null)
                            && levelIndex != 4
                            && levelIndex != 2)
                    {
                        cameraLocked = true;
                    }
                }
            }
            if(cooldown2 > 0)
            {
            	cooldown2--;
            } else  if (playerActor.health < playerActor.maxHp
                && (playerActor.state == 128
                || playerActor.state == 129
                && Actor.facingLeft
                || playerActor.state == 133
                || playerActor.state == 134)
                || playerActor.status[7] == 1) {
                playerActor.playAnim(15);
            }

            // camera shake
            int shakeX = 0;
            int shakeY = 0;
            if (shakeFrames > 0) {
                shakeFrames--;
                int dir = GameCanvas.randomInt(0, 4);
                if (dir == shakeDir) {
                    dir = (dir + 2) % 4;
                }
                shakeDir = dir;
                shakeX = shakeDir == 1 ? shakeSize : shakeDir == 3 ? -shakeSize : 0;
                shakeY = shakeDir == 0 ? -shakeSize : shakeDir == 2 ? shakeSize : 0;
            }
            pushCameraOutOfBlockers();
            CameraHelper.setPosition(1, GameCanvas.toPixels(camera.posX) + shakeX, GameCanvas.toPixels(camera.posY) + shakeY);
            viewBounds[0] = CameraHelper.getX(1) << 8;
            viewBounds[1] = CameraHelper.getY(1) << 8;
            viewBounds[2] = CameraHelper.getX(1) + GameCanvas.screenWidth() << 8;
            viewBounds[3] = CameraHelper.getY(1) + GameCanvas.screenHeight() << 8;
            baseY = CameraHelper.getY(1);
        }
        if (playerActor != null && objectiveShown) {
            Actor.updateObjective();
        }
        Actor.updateAll();
        Actor.updateAnimations();
        updateBounds();
    }

    private static void setState(int newState)
    {
        if (newState != 3) {
            prevPlayState = playState;   // remember the previous state
        }
        switch (newState) {
        case 0:
            if (playerActor != null) {
                focusTarget = playerActor;
            } else if (playerActor.parent != null) {
                focusTarget = playerActor.parent;
            }
            break;

        case 1:
            if (playerActor != null) {
                playerActor.status[21] = 0;
                playerActor.status[22] = 0;
            }
            break;

        case 2:
            camera.sendCommand(22, -1);
            break;

        case 5:
        {
            if (dialogSpeaker.mode == 2)
            {
                talkerPortrait = new SoundPlayer(Actor.characterSheets[dialogSpeaker.sheetIndex], 0, 0);
            } else {
                talkerPortrait = new SoundPlayer(Actor.characterSheets[playerActor.sheetIndex], 0, 0);
            }
            talkerPortrait.setAnimation(0, -1);
            talkerPortrait.setPosition(140, 111);
            short hintLines[] = spriteSheets[2].layoutText(dialogText, 100);
            hintLayout = new short[hintLines.length];
            try {
                GameCanvas.copyShorts(hintLines, 0, hintLayout, 0, hintLines.length);
            } catch (Exception e) {
            }
            heroPortrait = new SoundPlayer(Actor.characterSheets[playerActor.sheetIndex], 0, 0);
            heroPortrait.setAnimation(0, -1);
            heroPortrait.setPosition(42, 162);
            dialogChoices = "";

            entryHeights = new int[entryCount];
            entryLayouts = new short[entryCount][];
            for (int i = 0; i < entryCount; i++) {
                String text = getText(choiceEntries[i][0]);
                String line = new StringBuffer().append("- (").append(i + 1).append(") ").append(text).append("\n")
                            .toString();
                short entryLines[] = spriteSheets[2].layoutText(line, 143);
                entryHeights[i] = entryLines[0];
                entryLayouts[i] = entryLines;
                dialogChoices = dialogChoices.concat(line);
            }

            short labelLines[] = spriteSheets[2].layoutText(dialogChoices, 143);
            choiceLayout = new short[labelLines.length];
            try {
                GameCanvas.copyShorts(labelLines, 0, choiceLayout, 0, labelLines.length);
            } catch (Exception e1) {
            }
        }

        default:
            break;
        }
        playState = newState;
    }

    private static void showMessage(String text)
    {
        if (playState != 2)
        {
            playerActor.resetAction();
        }
        messageBody = text;
        scrollStep = 2; // lines per page
        if (hasSpeaker) {
            textLayout = spriteSheets[2].layoutText(messageBody, 158);
        } else {
            textLayout = spriteSheets[2].layoutText(messageBody, 185);
        }
        lineMetrics = new short[textLayout[0] * 2 * scrollStep + 1];
        wrapLines(messageBody, textLayout, lineMetrics, scrollStep);
        messageLineTotal = lineMetrics[0];
        messageFirstLine = 0;
        messagePageTime = currentTime;
        messageRedraw = true;
        if (playState != 1) {
            setState(1);
        }
    }

    // Copies the line layout, turning a blank line into padding up to the next page of pageLines lines.
    private static void wrapLines(String text, short src[], short dst[], int pageLines)
    {
        int total = src[0];
        short last = 0;
        int outLines = 0;
        for (int j = 0; j < src[0]; j++) {
            if (src[2 * j + 2] == 0) {
                if (text.charAt(last) == '\n'
                    && text.charAt(last + 1) == '\n') {
                    dst[2 * (outLines - 1) + 1] += 2;
                    total--;
                    do {
                        if (outLines % pageLines == 0) {
                            break;
                        }
                        dst[2 * outLines + 1] = (short) (last + 2);
                        dst[2 * outLines + 2] = 0;
                        outLines++;
                        total++;
                    } while (true);
                }
            } else {
                dst[2 * outLines + 1] = src[2 * j + 1];
                dst[2 * outLines + 2] = src[2 * j + 2];
                outLines++;
            }
            last = src[2 * j + 1];
        }
        dst[0] = (short) total;
    }

    private static void drawHud()
        throws Exception
    {
        if (!hudFullRedraw && messageFirstLine < messageLineTotal) {
            return;
        }
        if (hudFullRedraw) {
            hudRedrawFlags = -1;
            hudFullRedraw = false;
        }
        if ((hudRedrawFlags & 1) > 0) {
            graphics.setClip(0, 266, screenWidth(), 54);
            graphics.setColor(0);
            graphics.fillRect(0, 266, screenWidth(), 54);
            hudRedrawFlags &= ~1;
        }
        if (displayedMoney != wallet) {
            displayedMoney = wallet;
            moneyFlashTicks = 30;
        }

        if (levelIndex > 9 || moneyFlashTicks > 0) {
            if (moneyFlashTicks > 0) {
                moneyFlashTicks--;
            }
            graphics.setClip(0, 266, screenWidth(), 54);
            graphics.setColor(0);
            graphics.fillRect(90, 270, 60, 16);
            drawLabel(2, moneyFlashTicks > 0 ? 1 : 0, "$" + wallet, 120, 272, Graphics.TOP | Graphics.HCENTER);
            graphics.setClip(0, 0, screenWidth(), screenHeight());
        }
        if ((hudRedrawFlags & 2) > 0) {
            if (leftSoftKey == -1 && !dialogActive) {
                graphics.setClip(0, 266, screenWidth(), 54);
                graphics.setColor(0);
                graphics.fillRect(0, 266, screenWidth(), 54);
                hudRedrawFlags &= ~2;
                if (playerActor.weapon[1] > playerActor.weapon[2]) {
                    playerActor.weapon[1] = playerActor.weapon[2];
                }
                int ammo = playerActor.weapon[1];
                if (Actor.showCounter) {
                	spriteSheets[9].drawFrame(graphics, 22, 0, screenHeight(), 0);
                	spriteSheets[2].drawString(graphics,""+playerActor.grenades[1],180, 296 , 0);
                	spriteSheets[2].drawString(graphics,"0",180, 296 , 0);
                	spriteSheets[2].drawString(graphics,"0",188, 296 , 0);
                	spriteSheets[2].drawString(graphics,"1",196, 296 , 0);
                }
				else
				switch (playerActor.weapon[0]) {
				case 1:
					spriteSheets[9].drawFrame(graphics, 11, 0, screenHeight(), 0);
					spriteSheets[9].drawFrame(graphics, 12, 0, screenHeight(), 0);
					spriteSheets[2].drawString(graphics,""+playerActor.grenades[1],180,296,0);
					break;
				case 5:
                case 6: {
                        spriteSheets[9].drawFrame(graphics, 11, 0, screenHeight(), 0);
                        int barWidth = ((ammo * 31) / Actor.weaponStats[5][2]);
                        if (ammo > 0) {
                            barWidth += 2;
                        }
                        if (ammo > 0) {
                            graphics.setClip(204, 296, barWidth, 14);
                            spriteSheets[9].drawFrame(graphics, 12, 0, screenHeight(), 0);
                            graphics.setClip(0, 0, screenWidth(), screenHeight());
                        }
					if (playerActor.weapon[0] != 6) {
						spriteSheets[2].drawString(graphics,""+playerActor.grenades[1],180,296,0);
					}
                        break;
                    }
                case 8:
                    spriteSheets[9].drawFrame(graphics, 23 - playerActor.weapon[1], 0, screenHeight(), 0);
                    spriteSheets[2].drawString(graphics,""+playerActor.grenades[1],180,296,0);
                    break;
                default :
                    spriteSheets[9].drawFrame(graphics, 10 - ammo, 0, screenHeight(), 0);
                    spriteSheets[2].drawString(graphics,""+playerActor.grenades[1],180,296,0);
                    break;
                }
            }
            graphics.setClip(0, 0, screenWidth(), screenHeight());
        }
        if (levelIndex == 9 && Actor.bannerShown) {
            Actor.showBanner();
        }
        if (showFps) {
            setColor(-1978180);
            fillRect((screenWidth() >> 1) - 23, 0, 45, 15);
            int fps = 1000 / (GameCanvas.frameTime + 1);
            drawLabel(2, 0, new StringBuffer().append("FPS: ").append(fps).toString(),
                      (screenWidth() >> 1) - 23, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    private static void drawMessageBox()
        throws Exception
    {
        int offsetY = messageOffsetY >> 8;
        // advance the text by one page every 6 seconds
        if(currentTime - messagePageTime >= 6000)
        {
            messagePageTime = currentTime;
            messageFirstLine += scrollStep;
            messageRedraw = true;
            if (messageFirstLine >= messageLineTotal) {
                hudRedrawFlags = -1;
            }
        }
        if(messageRedraw)
        {
			spriteSheets[9].drawFrame(graphics, 15, (screenWidth() >> 1), screenHeight() + offsetY, 0);
            drawMessage(2, 0, 119, 300 + offsetY - 2, Graphics.HCENTER | Graphics.VCENTER);
            messageRedraw = false;
        }
    }

    private static void clearScreen() 
    {
        graphics.setColor(0);
        graphics.fillRect(0, 0, WIDTH, HEIGHT);
    }

    private static boolean isBusy()
    {
        return playState == 9 || playState == 11 || hudHidden;
    }

    private static void restoreCheckpoint()
    {
      centerPending = false;
        if (Actor.ammoCounts == null) {
            Actor.ammoCounts = new int[12];
        }
        Actor.ammoCounts[5] = checkpointAmmo[5];
        Actor.ammoCounts[8] = checkpointAmmo[8];
        Actor.ammoCounts[2] = checkpointAmmo[2];
        if (Actor.ammoCounts[playerActor.weapon[0]] < Actor.weaponStat(playerActor.weapon[0], 2)) {
            playerActor.weapon[1] = Actor.ammoCounts[playerActor.weapon[0]];
        }
        displayedMoney = checkpointMoney;
        wallet = checkpointMoney;
        playerActor.weapon[2] = Actor.ammoCounts[playerActor.weapon[0]];
        if (playerActor.weapon[2] <= 0) {
            playerActor.switchWeapon();
        }
        playerActor.grenades[1] = Actor.ammoCounts[2];
        playerActor.grenades[2] = Actor.ammoCounts[2];
        if (playerActor.grenades[1] > 0) {
            playerActor.grenades[4] = 0;
            playerActor.grenades[3] = 0;
        }
        playerActor.posX = checkpointPos[0];
        playerActor.posY = checkpointPos[1];
        if (checkpointCinematic > 0) {
            executeOpcode(100, 0, checkpointCinematic, -1, -1);
        }
        executeOpcode(113, playerActor.id, -1, -1, -1);
        executeOpcode(132, 0, 0, -1, -1);
        playerActor.parent = null;
        focusTarget = playerActor;
        achievementBits = (saveBuffer[60] & 0xff) << 24 | (saveBuffer[61] & 0xff) << 16 | (saveBuffer[62] & 0xff) << 8 | saveBuffer[63] & 0xff;
    }

    // Returns the id of the last combination whose listed save entries are all set, or 0.
    private static int lastUnlockedLevel()
    {
        for (int k = levelUnlocks.length - 1; k >= 0; k--) {
            int size = levelUnlocks[k].length;
            boolean allSet = true;
            for (int j = 1; j < size; j++) {
                if (saveBuffer[levelUnlocks[k][j]] != 0) {
                    continue;
                }
                allSet = false;
                break;
            }

            if (!allSet) {
                continue;
            }
            return levelUnlocks[k][0];
        }

        return 0;
    }

    // Bits 0-7 of achievementBits mark earned achievements, bits 8-15 mark rewarded ones.
    private static boolean isAchievementSet(int i)
    {
        if (i >= 8 || i < 0) {
            return false;
        }
        return (1 << i & achievementBits) != 0;
    }

    private static void claimAchievement(int i)
    {
        if (i >= 8 || i < 0) {
            return;
        }
        achievementBits |= 1 << 8 + i;
    }

    private static boolean isAchievementClaimed(int i)
    {
        if (i >= 8 || i < 0) {
            return false;
        }
        return (1 << i + 8 & achievementBits) != 0;
    }

    private static void grantAchievements()
    {
        int reward = 0;
        for (int i = 0; i < 8; i++) {
            if (!isAchievementSet(i) || isAchievementClaimed(i)) {
                continue;
            }
            reward += 50;
            claimAchievement(i);
        }

        executeOpcode(152, reward, -1, -1, -1);
        if (reward > 0) {
            executeOpcode(111, -102, 0, 0, -1);
        }
    }

    private static void drawBorder(Graphics g)
    {
        g.setColor(0xff0000);
        for (int i = 1; i >= 0; i--) {
            g.drawRect(i, i, WIDTH - i * 2 - 1, 266 - i * 2 - 1);
        }

    }

    public static boolean isTileBlocked(int x, int y, int type)
    {
        return isBlocked(x / 16, y / 16, type);
    }

    public static boolean isPassable(int x, int y)
    {
        return !isBlocked(x, y, 8);
    }

    public static int pendingCount;
    public static int cursor2;
    public static int bonus2;

    public static boolean isBlocked(int tx, int ty, int mask) {
        if (tx < 0 || ty < 0 || tx >= mapWidthTiles || ty >= mapHeightTiles) {
            // Out of bounds
            return (0xc & mask) != 0;
        }
        int idx = CameraHelper.getTileIndex(1, tx, ty);
        // Map raw tile codes to collision flags
        byte tileVal = (idx == 255) ? (byte) 0 : nibbleBuffer[idx];
        if (tileVal == 15) tileVal = 16;
        if (tileVal == 12) tileVal = 64;
        if (tileVal == 3) tileVal = 16;
        if (Actor.shieldActive) {
            if (nibbleBuffer[idx] == 14) {
                return false;
            }
        }
        return (tileVal & mask) != 0;
    }

    public static boolean checkLine(int x0, int y0, int x1, int y1, int mask) {
        return traceLine(x0, y0, x1, y1, mask, null);
    }

    public static boolean traceLine(int x0, int y0, int x1, int y1, int mask, int[] result) {
        if (result != null) {
            result[0] = x0;
            result[1] = y0;
        }
        int dx = x1 - x0;
        int dy = y1 - y0;
        int steps = Math.max(Math.abs(dx) / 16, Math.abs(dy) / 16);
        steps++;
        int stepX = (dx << 12) / steps;
        int stepY = (dy << 12) / steps;
        int cx = x0 << 12;
        int cy = y0 << 12;
        for (int i = 0; i < steps; i++) {
            cx += stepX;
            cy += stepY;
            if (isTileBlocked(cx >> 12, cy >> 12, mask)) {
                if (result != null) {
                    result[0] = cx >> 12;
                    result[1] = cy >> 12;
                }
                return false;
            }
        }
        return true;
    }

    private static void initKeypad(int pickA, int pickB) {
        keypadPhase = 0;
        keypadTimeLeft = keypadTimeLimits[(pickA + difficulty - 1) % 3];
        codeLength = codeLengths[(pickB + difficulty - 1) % 3];
        digitIndex = 0;
        codeDigits = new int[codeLength];
        codeText = new char[codeLength];
        guessOffset = 0;
        keyFlashFrames = 0;
        digitOkTimer = -1;
        lastDigit = -1;
        for (int i = 0; i < codeLength; i++) {
            codeDigits[i] = randomInt(1, 10);
            codeText[i] = '*';
        }
    }

    private static void drawKeypad(Graphics g) {
        g.setColor(0x808000);
        g.setClip(0, 0, screenWidth(), screenHeight());
        g.fillRect(0, 0, screenWidth(), screenHeight());
        g.setClip(0, 0, WIDTH, HEIGHT);
        spriteSheets[2].setPalette(0);
        if (keypadPhase == 0) {
            drawTitle(g, 86);
            return;
        }
        int extra = codeLength - 3;
        spriteSheets[2].setPalette(0);
        spriteSheets[16].drawFrame(g, 0, screenWidth() >> 1, screenHeight() >> 1, 0);
        spriteSheets[16].drawFrame(g, 11 + extra, screenWidth() >> 1, screenHeight() >> 1, 0);
        spriteSheets[2].setPalette(0);
        drawLabel(2, 0, getText(266), screenWidth() >> 1, 5, Graphics.TOP | Graphics.HCENTER);
        if (--keyFlashFrames >= 0) {
            spriteSheets[16].drawFrame(g, 2 + lastDigit, screenWidth() >> 1, screenHeight() >> 1, 0);
        }
        for (int row = 1; row <= 3; row++) {
            for (int col = 0; col <= 6; col += 3) {
                spriteSheets[2].drawString(g, row + col + "", 40 + (row - 1) * 45, SymbolCodes.keypadTop + col / 3 * 36, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        int x = (screenWidth() - (codeLength * spriteSheets[2].getCharWidth(0) + (codeLength - 1) * SymbolCodes.digitGaps[extra])) / 2;
        for (int i = 0; i < digitIndex; i++) {
            spriteSheets[2].drawString(g, codeText[i] + "", x, 80, Graphics.VCENTER | Graphics.LEFT);
            x += spriteSheets[2].getCharWidth(0) + SymbolCodes.digitGaps[extra];
        }
        if (digitIndex < codeLength) {
            spriteSheets[2].drawString(g, codeText[digitIndex] + "", x, 80, Graphics.VCENTER | Graphics.LEFT);
            int y = x + spriteSheets[2].getCharWidth(0) + SymbolCodes.digitGaps[extra];
            for (int i = digitIndex + 1; i < codeLength; i++) {
                spriteSheets[2].drawString(g, codeText[i] + "", y, 80, Graphics.VCENTER | Graphics.LEFT);
                y += spriteSheets[2].getCharWidth(0) + SymbolCodes.digitGaps[extra];
            }
        }
        if (digitOkTimer >= 0) {
            spriteSheets[16].drawFrame(g, 1, screenWidth() >> 1, SymbolCodes.gaugeMid, 0);
        } else if (guessOffset == 0) {
            spriteSheets[16].drawFrame(g, 1, screenWidth() >> 1, SymbolCodes.gaugeTop + 96, 0);
        } else {
            int nudge = 0;
            if (guessOffset > 0) nudge = 5;
            if (guessOffset < 0) nudge = -5;
            int ny = SymbolCodes.gaugeMid + guessOffset * 5 + nudge;
            if (ny > SymbolCodes.gaugeTop + 96) ny = SymbolCodes.gaugeTop + 96;
            if (ny < SymbolCodes.gaugeTop) ny = SymbolCodes.gaugeTop;
            spriteSheets[16].drawFrame(g, 1, screenWidth() >> 1, ny, 0);
        }
        g.setClip(0, 0, screenWidth(), screenHeight());
        drawLabel(2, 0, formatTime(keypadTimeLeft / 1000), screenWidth() >> 1, SymbolCodes.keypadFooterY, Graphics.HCENTER | Graphics.VCENTER);
    }

    private static int updateKeypad() {
        int result = 1;
        int expected = 0;
        if (keypadPhase == 0) {
            if (isKeyPressed(5) || isKeyPressed(11)) keypadPhase = 1;
            return keypadPhase;
        }
        if (keypadPhase == 2) {
            if (isKeyPressed(5) || isKeyPressed(11)) result = keypadPhase;
            return result;
        }
        if (--digitOkTimer >= 0 && digitOkTimer == 0 && digitIndex >= codeLength) result = 2;
        keypadTimeLeft -= frameTime;
        if (keypadTimeLeft <= 0) {
            result = 3;
        } else {
            int key = -1;
            if (isKeyPressed(7)) key = 1;
            else if (isKeyPressed(8)) key = 2;
            else if (isKeyPressed(9)) key = 3;
            else if (isKeyPressed(10)) key = 4;
            else if (isKeyPressed(11)) key = 5;
            else if (isKeyPressed(12)) key = 6;
            else if (isKeyPressed(13)) key = 7;
            else if (isKeyPressed(14)) key = 8;
            else if (isKeyPressed(15)) key = 9;
            if (key >= 0) {
                keyFlashFrames = 3;
                lastDigit = key;
                if (digitIndex < codeLength) {
                    codeText[digitIndex] = (char) ('0' + lastDigit);
                    expected = codeDigits[digitIndex];
                }
                if (lastDigit == expected) {
                    digitIndex++;
                    digitOkTimer = 6;
                    if (digitIndex != codeLength) guessOffset = 0;
                } else if (digitIndex < codeLength) {
                    guessOffset = codeDigits[digitIndex] - lastDigit;
                }
                lastDigit--;
            }
        }
        return result;
    }

    private static void handleKeypadScreen(int state) throws Exception {
        if (state == 0 && !gamePaused) {
            initKeypad(0, 0);
            inKeypad = true;
        }
        if (state == 1) {
            if (readKey() == 19 && cooldown <= 0 || interrupted) {
                gamePaused = true;
                resetKeys();
                savedCursors[3] = 0;
                requestState(10);
            } else {
                gamePaused = false;
                int result = updateKeypad();
                switch (result) {
                    case 2:
                        forwardToSprite(activeKeypad.params[6], 10, 0, 0);
                        activeKeypad.params[6] = -1;
                        // falls through
                    case 3:
                    case 4:
                        if (result == 2) {
                            playSound(1, 4, false);
                        } else {
                            playSound(1, 5, false);
                        }
                        requestState(17);
                        break;
                }
            }
        }
        if (state == 2) drawKeypad(graphics);
        if (state == 3) {
            hudRedrawFlags |= 2;
            if (!gamePaused) {
                inKeypad = false;
                activeKeypad = null;
            }
        }
    }

    private static void drawTitle(Graphics g, int id) {
        spriteSheets[2].measureText(screenText);
        short[] widths = spriteSheets[2].layoutText(getText(id), SymbolCodes.introWrapWidth);
        spriteSheets[2].drawText(g, getText(id), widths, SymbolCodes.introTextX, screenHeight() >> 1, 0, 9999, Graphics.HCENTER | Graphics.VCENTER);
        if ((System.currentTimeMillis() & 512L) != 0) {
            drawLabel(2, 1, getText(31), screenWidth() >> 1, SymbolCodes.keypadFooterY, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    // Key sequences that toggle flags
    private static boolean checkCodeA() {
        int key;
        if ((key = readKey()) == cheatSeqA[cheatStepA]) {
            if (++cheatStepA == cheatSeqA.length) {
                cheatStepA = 0;
                cheatUnlockedA = !cheatUnlockedA;
                return true;
            }
        } else if (key != -1) {
            cheatStepA = 0;
        }
        if (key == cheatSeqB[cheatStepB]) {
            if (++cheatStepB == cheatSeqB.length) {
                cheatStepB = 0;
                cheatUnlockedB = !cheatUnlockedB;
                return true;
            }
        } else if (key != -1) {
            cheatStepB = 0;
        }
        if (key == cheatSeqC[cheatStepC]) {
            if (++cheatStepC == cheatSeqC.length) {
                cheatStepC = 0;
                cheatUnlockedC = !cheatUnlockedC;
                return true;
            }
        } else if (key != -1) {
            cheatStepC = 0;
        }
        return false;
    }

    // Key sequences that unlock all stages or the next locked one
    private static boolean checkCodeB() {
        int key;
        if ((key = readKey()) == unlockAllSeq[unlockAllStep]) {
            if (++unlockAllStep == unlockAllSeq.length) {
                unlockAllStep = 0;
                replayMode = false;
                if (difficulty == 0) difficulty++;
                saveBuffer[56] = 1;
                saveBuffer[29] = 1;
                saveBuffer[30] = 1;
                saveBuffer[31] = 1;
                saveBuffer[32] = 1;
                saveBuffer[33] = 1;
                saveBuffer[34] = 1;
                saveBuffer[35] = 1;
                saveBuffer[36] = 1;
                saveBuffer[57] = 1;
                saveBuffer[67] = 1;
                saveBuffer[68] = 1;
                saveBuffer[40] = 1;
                saveBuffer[28] = 1;
                saveBuffer[52] = 1;
                saveBuffer[59] = 1;
                writeSaveData();
                savedCursors[0] = 0;
                populateDefaults();
                openTextBox(getText(98));
                return true;
            }
        } else if (key != -1) {
            unlockAllStep = 0;
        }
        if (key == unlockNextSeq[unlockNextStep]) {
            if (++unlockNextStep == unlockNextSeq.length) {
                unlockNextStep = 0;
                replayMode = false;
                if (difficulty == 0) difficulty++;
                int unlock = -1;
                if (saveBuffer[56] == 0) {
                    saveBuffer[56] = 1;
                    unlock = 0;
                } else if (saveBuffer[29] == 0) {
                    saveBuffer[29] = 1;
                    unlock = 1;
                } else if (saveBuffer[30] == 0) {
                    saveBuffer[30] = 1;
                    unlock = 2;
                } else if (saveBuffer[31] == 0) {
                    saveBuffer[31] = 1;
                    unlock = 3;
                } else if (saveBuffer[67] == 0) {
                    saveBuffer[67] = 1;
                    unlock = 10;
                } else if (saveBuffer[32] == 0) {
                    saveBuffer[32] = 1;
                    unlock = 4;
                } else if (saveBuffer[33] == 0) {
                    saveBuffer[33] = 1;
                    unlock = 5;
                } else if (saveBuffer[34] == 0) {
                    saveBuffer[34] = 1;
                    unlock = 6;
                } else if (saveBuffer[68] == 0) {
                    saveBuffer[68] = 1;
                    unlock = 11;
                } else if (saveBuffer[35] == 0) {
                    saveBuffer[35] = 1;
                    unlock = 7;
                } else if (saveBuffer[36] == 0) {
                    saveBuffer[36] = 1;
                    unlock = 8;
                } else if (saveBuffer[57] == 0) {
                    saveBuffer[57] = 1;
                    unlock = 9;
                }
                if (unlock >= 0) {
                    writeSaveData();
                    savedCursors[0] = 0;
                    populateDefaults();
                    screenText = getText(100);
                    screenText = formatString(screenText, getText(213 + unlock));
                    openTextBox(screenText);
                    return true;
                }
            }
        } else if (key != -1) {
            unlockNextStep = 0;
        }
        return false;
    }

    private static void handleResults(int state) throws Exception {
        if (state == 0) {
            setOverlay(-1, 4, true);
            playSound(0, 3, false);
            Actor.ammoCounts[2] = LevelTable.startAmmo[levelIndex][0];
            savePending = true;
            elapsedSeconds = (int) (elapsedMillis / 1000);
            computeScore();
            bonusPageShown = false;
            if (savePending) {
                writeSaveData();
                savePending = false;
            }
        }
        if (state == 1) {
            if (cooldown > 0) cooldown--;
            if ((isKeyDown(11) || isKeyDown(5) || isKeyDown(18)) && cooldown <= 0) {
                if (hasBonus && !bonusPageShown) {
                    cooldown = 10;
                    bonusPageShown = true;
                } else {
                    requestState(4);
                }
            }
        }
        if (state == 2) {
            clearScreen();
            if (hasBonus && bonusPageShown) {
                String text = getText(265);
                textLayout = spriteSheets[2].layoutText(text, 200);
                spriteSheets[2].setPalette(0);
                spriteSheets[2].drawText(graphics, text, textLayout, 120, 160, 0, 9999, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                spriteSheets[9].drawFrame(graphics, 98, screenWidth() >> 1, 97, 0);
                drawLabel(2, 1, getText(196), screenWidth() >> 1, 25, Graphics.TOP | Graphics.HCENTER);
                drawLabel(2, 0, getText(249), 20, 50, Graphics.TOP | Graphics.LEFT);
                drawLabel(2, 0, formatTime(elapsedSeconds), 220, 50, Graphics.TOP | Graphics.RIGHT);
                drawLabel(2, 0, getText(250), 20, 72, Graphics.TOP | Graphics.LEFT);
                drawLabel(2, 0, getText(251), 30, 94, Graphics.TOP | Graphics.LEFT);
                drawLabel(2, 0, pointsArray[0] + "", 220, 94, Graphics.TOP | Graphics.RIGHT);
                drawLabel(2, 0, "T-700:", 30, 138, Graphics.TOP | Graphics.LEFT);
                if (t700Killed) drawLabel(2, 0, "1", 220, 138, Graphics.TOP | Graphics.RIGHT);
                else drawLabel(2, 0, "0", 220, 138, Graphics.TOP | Graphics.RIGHT);
                drawLabel(2, 0, getText(252), 30, 116, Graphics.TOP | Graphics.LEFT);
                if (!t700Killed) drawLabel(2, 0, pointsArray[1] + "", 220, 116, Graphics.TOP | Graphics.RIGHT);
                else drawLabel(2, 0, "0", 220, 116, Graphics.TOP | Graphics.RIGHT);
                drawLabel(2, 0, getText(253), 30, 160, Graphics.TOP | Graphics.LEFT);
                drawLabel(2, 0, pointsArray[2] + "", 220, 160, Graphics.TOP | Graphics.RIGHT);
                drawLabel(2, 0, getText(254), 30, 182, Graphics.TOP | Graphics.LEFT);
                drawLabel(2, 0, pointsArray[3] + "", 220, 182, Graphics.TOP | Graphics.RIGHT);
                drawLabel(2, 0, getText(255), 20, 204, Graphics.TOP | Graphics.LEFT);
                drawLabel(2, 0, levelScore + "", 220, 204, Graphics.TOP | Graphics.RIGHT);
                drawLabel(2, 0, getText(256), 20, 226, Graphics.TOP | Graphics.LEFT);
                drawLabel(2, 0, totalScore + "", 220, 226, Graphics.TOP | Graphics.RIGHT);
            }
            if ((System.currentTimeMillis() & 512L) != 0) {
                drawLabel(2, 0, getText(31), screenWidth() >> 1, (screenHeight() >> 1) + (screenHeight() >> 2) - 20 + 60, Graphics.TOP | Graphics.HCENTER);
            }
            softKeyBar = false;
        }
        if (state == 3) t700Killed = false;
    }

    private static String formatTime(long totalSeconds) {
        if (totalSeconds >= 5999) return "99:99";
        String minutesText = "";
        if (totalSeconds < 600) minutesText += "0";
        String minutes = minutesText + totalSeconds / 60;
        String secondsText = "";
        long seconds = totalSeconds % 60;
        if (seconds < 10) secondsText += "0";
        String secs = secondsText + seconds;
        return minutes + ":" + secs;
    }

    private static void computeScore() {
        levelScore = (400 - elapsedSeconds) * 2;
        if (levelScore < 0) levelScore = 0;
        for (int i = 0; i < 4; i++) {
            levelScore += pointsArray[i] * scoreWeights[i];
        }
        totalScore += levelScore;
    }

    private static void resetScore() {
        elapsedMillis = 0;
        levelScore = 0;
        for (int i = 0; i < 4; i++) {
            pointsArray[i] = 0;
        }
        elapsedSeconds = 0;
    }

    private static void loadResources(int state) throws Exception {
        if (state == 0) {
            initSaveData();
            readSaveData();
            appendStrings("/1", 0, 1);
            images = new Image[2];
            spriteSheets = new MediaHost[19];
            setSoundEnabled(false);
            gamePaused = false;
        }
        if (state == 1) requestState(2);
    }

    private void handleSplashScreen(int phase) throws Exception {
        if (phase == 0) {
            GameCanvas.openPack("/4");
            spriteSheets[0] = loadSprite(0, 1, true, true);
            GameCanvas.closePack();
            introAnim = new SoundPlayer(spriteSheets[0], 0, 0);
            introAnim.setAnimation(0, -1);
            introAnim.setPosition(screenWidth() >> 1, screenHeight() - spriteSheets[0].getHeight(0) >> 1);
            difficultyOrigin = 0;
        }
        if (phase == 1) {
            if (currentTime > 6000) {
                screenAfterLoad = 3;
                loadScreenMode = 4;
                nextLoadPhase = 0;
                requestState(4);
            } else if (currentTime > 5 * frameTime && currentTime < 2000) {
                if (spriteSheets[2] == null) {
                    try {
                        appendStrings("/" + languageName(saveBuffer[0]), 1, 0);
                    } catch (Exception e) {
                    }
                    GameCanvas.openPack("/2");
                    spriteSheets[2] = loadSprite(2, 1, true, true);
                    spriteSheets[2].padding = 1;
                    short[] charMap = GameCanvas.readShorts(0);
                    spriteSheets[2].setCharMap(charMap);
                    GameCanvas.closePack();
                }
            } else if (currentTime > 4000) {
                shakeAmount = (currentTime - 4000) / 2000;
                shakeAmount *= 10;
            }
        }
        if (phase == 2) {
            if (currentTime < 1000) {
                if (introStage == 0) {
                    logoImage = Image.createImage("/m.png");
                    introStage = 1;
                }
                graphics.setClip(0, 0, screenWidth(), screenHeight());
                setColor(-1);
                fillRect(0, 0, screenWidth(), screenHeight());
                graphics.drawImage(logoImage, screenWidth() >> 1, screenHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
            } else if (currentTime < 3500) {
                if (introStage == 1) {
                    logoImage = Image.createImage("/sp.png");
                    introStage = 2;
                }
                graphics.setClip(0, 0, screenWidth(), screenHeight());
                setColor(-1);
                fillRect(0, 0, screenWidth(), screenHeight());
                graphics.drawImage(logoImage, screenWidth() >> 1, screenHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                graphics.setClip(0, 0, screenWidth(), screenHeight());
                setColor(-1);
                fillRect(0, 0, screenWidth(), screenHeight());
                introAnim.advance(frameTime);
                introAnim.draw();
            }
        }
        if (phase == 3) {
            introAnim = null;
            spriteSheets[0] = null;
            spriteSheets[1] = null;
            spriteSheets[18] = null;
            logoImage = null;
        }
    }

	private int arrowBobOffset = 0;

	private int bounceDirection = 0;

	public static boolean fromMainMenu;

	static int count;

	public static int cellCount;

	public static String helpPageText;

	private void handleLoadingScreen(int flags) throws Exception
	{
		if (flags == 0)
		{
			hudRedrawFlags |= 2;

			setOverlay(-1, -1, false);

			startLoadPhase(nextLoadPhase);

			stopSoundChannel(0);
			stopSoundChannel(1);

			if (loadScreenMode == 0)
			{
				if (images[0] == null)
				{

					GameCanvas.openPack("/5");
					byte[] bytes = GameCanvas.readEntry(0);
					images[0] = Image.createImage(bytes, 0, bytes.length);
					GameCanvas.closePack();
				}
			}
			else if (loadScreenMode == 3 || loadScreenMode == 1)
			{

				int i = GameCanvas.randomInt(182, 187);
				currentText = spriteSheets[2].wrap(getText(i), 220);
			}

		}

		if (flags == 3)
		{
			loadScreenMode = 3;
			nextLoadPhase = 4;
			messageFirstLine = 0;
			messageLineTotal = 0;
		}

		if (flags == 1)
		{
			runLoadStep();

			if (loadDone)
			{
				tryLeaveLoadScreen();
			}
			else
			{
				System.gc();
				System.gc();
			}

		}

		if (flags == 2)
		{
			if (loadStarted)
			{
				GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
				if (loadScreenMode == 0)
				{
					drawBackground(GameCanvas.graphics);
				}
				else if (loadScreenMode == 4)
				{
					GameCanvas.setColor(0);

					GameCanvas.fillRect(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
				}
				else
				{
					if (dirtyMenu || GameCanvas.resumed)
					{

						GameCanvas.setColor(0);

						GameCanvas.fillRect(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());

						spriteSheets[9].drawFrameFlags(GameCanvas.graphics, 17, GameCanvas.screenWidth() >> 1, (GameCanvas.screenHeight() >> 1) + 30, 0, 0, 0);

						drawLabel(2, 0, currentText, GameCanvas.screenWidth() >> 1, 80, Graphics.TOP | Graphics.HCENTER);
						dirtyMenu = false;
					}

					if (loadDone && nextScreen != 6 && screenAfterLoad != 7)
					{
						if (loadScreenMode != 3 && !hasBonus)
						{

							GameCanvas.setColor(0);

							GameCanvas.fillRect(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight() - 20);
							drawLabel(2, 1, getText(213 + levelIndex), GameCanvas.screenWidth() >> 1, 50, Graphics.BOTTOM | Graphics.HCENTER);

							drawLabel(2, 0, spriteSheets[2].wrap(getText(198 + levelIndex), 200), (GameCanvas.screenWidth() >> 1) + 10 - 8, 80, Graphics.TOP | Graphics.HCENTER);
						}
						GameCanvas.setColor(0);

						GameCanvas.fillRect(0, GameCanvas.screenHeight() - 25, GameCanvas.screenWidth(), 25);

						if ((System.currentTimeMillis() & 0x200) != 0)
						{

							drawLabel(2, 1, getText(31), GameCanvas.screenWidth() >> 1, GameCanvas.screenHeight() - 4, Graphics.BOTTOM | Graphics.HCENTER);
						}
					}
				}

				if (loadStarted && !loadDone)
				{

					if (loadScreenMode != 0)
					{

						int x = (GameCanvas.screenWidth() >> 1) - 80;
						int y = GameCanvas.screenHeight() - 12;

						GameCanvas.graphics.setColor(0xFFFFFF);
						GameCanvas.graphics.fillRect(x, y, 160, 6);

						GameCanvas.graphics.setColor(0xFF0000);
						GameCanvas.graphics.fillRect(x + 1, y + 1, 158 * loadStep / progressMax, 4);
					}
					else
					{

						GameCanvas.setColor(0xFFFFFF);

						GameCanvas.drawOutline(60, 289, 120, 5);

						int x = 120 * loadStep / progressMax;
						if (x > 120)
							x = 120;

						GameCanvas.setColor(0xFF0000);

						GameCanvas.fillRect(61, 290, x - 2, 4);
					}
				}

			}
		}
	}

	private static void handleTitleScreen(int flags) throws Exception
	{
		if (flags == 0)
		{
			setOverlay(-1, -1, false);

			if ((previousScreen == 4) || (previousScreen == 16))
			{

				openSelectMenu(24, 0, false);
			}
		}

		if (flags == 1)
		{

			if (actionPending)
			{

				actionPending = false;

				if (dialogTextId == 24)
				{

					if (menuCursor == 1)
					{

						setSoundEnabled(true);
						updateSaveByte(1, 1);
						playSound(0, 0, true);
					}
					else
					{

						setSoundEnabled(false);
						updateSaveByte(1, 0);
					}
				}
			}

			if (GameCanvas.resumed)
			{

				playSound(0, 0, true);
			}

			int key;

			if ((key = GameCanvas.readKey()) == 5 || key == 11)
			{

				savedCursors[0] = 0;

				requestState(6);

				images[0] = null;
			}
		}

		if (flags == 2)
		{
			if (currentScreen == 3)
			{
				GameCanvas.setColor(0);

				GameCanvas.fillRect(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
			}

			if (!dialogActive)
			{

				drawBackground(GameCanvas.graphics);

				if ((System.currentTimeMillis() & 0x200) != 0)
				{
					drawLabel(2, 2, getText(31), GameCanvas.screenWidth() >> 1, Limits.promptY, Graphics.HCENTER | Graphics.VCENTER);
				}

				drawLabel(2, 0, getText(162), GameCanvas.screenWidth() >> 1, GameCanvas.screenHeight() - 8, Graphics.HCENTER | Graphics.VCENTER);
			}
		}
	}

	private void handleMainMenu(int flags) throws Exception
	{
		if (flags == 0)
		{ // Init screen
			checkpointSet = false;
			savePending = false;
			fromMainMenu = true;

			setOverlay(-1, 0, false);

			populateDefaults();

			if (menuMusicPending)
			{

				playSound(0, 0, true);

				menuMusicPending = false;
			}
		}

		if (flags == 3)
		{

			savedCursors[0] = cursor;
		}

		if (flags == 1)
		{
			if (GameCanvas.resumed)
			{

				playSound(0, 0, false);
				dirtyMenu = true;
			}

			if (actionPending)
			{

				actionPending = false;

				if (dialogTextId == 32 && menuCursor == 1)
				{

					stopSoundChannel(1);
					stopSoundChannel(0);

					GameCanvas.quitApp();

					return;
				}
				else if (dialogTextId == 35 && menuCursor == 1)
				{

					savedCursors[6] = 1;
					difficultyOrigin = 0;

					requestState(14);
				}
				else
				{
					dirtyMenu = true;
				}
			}
			else if (checkCodeB())
			{

				return;
			}
			else
			{

				moveCursor();

				int key;
				if ((key = GameCanvas.readKey()) == 18 || key == 5 || key == 11)
				{

					playMenuSound();

					if ((menuItems[cursor] & 0xFFFFFFF) == 39)
					{

						if (difficulty == 0)
						{

							savedCursors[6] = 1;
							difficultyOrigin = 1;

							requestState(14);
						}
						else
						{

							openSelectMenu(35, 0, true);
						}
					}
					else if ((menuItems[cursor] & 0xFFFFFFF) == 66)
					{

						levelIndex = lastUnlockedLevel();
						checkpointSet = false;
						loadScreenMode = 1;
						replayMode = false;

						GameCanvas.seedRandom(animTick);

						screenAfterLoad = 17;
						nextLoadPhase = 1;

						requestState(4);
					}

					else if ((menuItems[cursor] & 0xFFFFFFF) == 38)
					{

						savedCursors[5] = 0;

						requestState(7);
					}
					else if ((menuItems[cursor] & 0xFFFFFFF) == 45)
					{

						savedCursors[1] = 0;

						requestState(8);
					}
					else if ((menuItems[cursor] & 0xFFFFFFF) == 46)
					{

						requestState(13);
					}
					else if ((menuItems[cursor] & 0xFFFFFFF) == 48)
					{

						requestState(18);
					}
					else if ((menuItems[cursor] & 0xFFFFFFF) == 51)
					{

						openSelectMenu(32, 0, true);
					}
				}
			}
		}

		if (flags == 2)
		{
			if (GameCanvas.resumed)
			{

				dirtyMenu = true;
			}

			if (dirtyMenu || GameCanvas.resumed)
			{

				drawBackground(GameCanvas.graphics);

				if (!dialogActive)
				{

					spriteSheets[9].drawFrame(GameCanvas.graphics, 60, GameCanvas.screenWidth() >> 1, 150, 0);

					drawItems(GameCanvas.graphics, Config.menuTop + 106);
				}

				dirtyMenu = false;
			}

			if ((itemCount > 7) && !dialogActive)
			{

				GameCanvas.graphics.setClip((GameCanvas.screenWidth() >> 1) - 17, ConfigValues.scrollUpY + (arrowBobOffset >> 1) - 15, 35, 30);

				if (images[0] != null)
					drawBackground(GameCanvas.graphics);

				spriteSheets[9].drawFrame(GameCanvas.graphics, 62, GameCanvas.screenWidth() >> 1, ConfigValues.scrollUpY + (arrowBobOffset >> 1), 0);

				GameCanvas.graphics.setClip((GameCanvas.screenWidth() >> 1) - 17, ConfigValues.scrollDownY + (arrowBobOffset >> 1) - 15, 35, 30);
				if (images[0] != null)
					drawBackground(GameCanvas.graphics);

				spriteSheets[9].drawFrame(GameCanvas.graphics, 62, GameCanvas.screenWidth() >> 1, ConfigValues.scrollDownY - (arrowBobOffset >> 1), 2);

				GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());

				if (bounceDirection == 0)
				{

					if (++arrowBobOffset == 4)
					{

						bounceDirection = 1;
					}
				}
				else if (bounceDirection == 1)
				{

					if (--arrowBobOffset == 0)
					{

						bounceDirection = 0;
					}
				}
			}
		}
	}

	private static void handleLevelSelect(int flags) throws Exception
	{
		int key;
		int previousRow = levelSelectRow;

		if (flags == 0)
		{

			setItems(6, difficultyItems, 6);
			setOverlay(2, 0, false);

			animOffset = -999;

			if (difficulty == 0)
			{

				difficulty++;
			}

			findFirstLocked();

			dirtyMenu = true;
		}

		if (flags == 3)
		{
			savedCursors[5] = levelSelectRow;
		}

		if (flags == 1)
		{

			key = GameCanvas.readKey();

			if (key == 18 || key == 5 || key == 11)
			{

				int unlockEntry = levelUnlockTable[levelSelectRow][1];

				if (unlockEntry == -1 || saveBuffer[unlockEntry] != 0)
				{

					playMenuSound();

					levelIndex = levelUnlockTable[levelSelectRow][0];

					replayMode = true;
					cellCount = 0;
					checkpointSet = false;
					loadScreenMode = 1;

					GameCanvas.seedRandom(animTick);

					screenAfterLoad = 17;
					nextLoadPhase = 1;

					requestState(4);
				}
			}
			else if (key == 19)
			{

				requestState(6);
			}
			else if (key == 2 || key == 14)
			{

				if (levelSelectRow < itemCount - 1)
				{

					levelSelectRow++;

					if (levelSelectRow >= itemCount)
					{

						levelSelectRow = itemCount - 1;
					}
				}
			}
			else if (key == 1 || key == 8)
			{

				if (levelSelectRow > 0)
				{

					levelSelectRow--;

					if (levelSelectRow < 0)
					{

						levelSelectRow = 0;
					}
				}
			}

			if (previousRow != levelSelectRow)
			{
				dirtyMenu = true;

				int unlockEntry = levelUnlockTable[levelSelectRow][1];

				if (unlockEntry != -1 && saveBuffer[unlockEntry] == 0)
				{
					setOverlay(2, -1, false);
				}
				else
				{
					setOverlay(2, 0, false);
				}
			}
		}

		if (flags == 2 && (dirtyMenu || GameCanvas.resumed))
		{

			drawBackground(GameCanvas.graphics);

			drawLevelList(GameCanvas.graphics);

			GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());

			dirtyMenu = false;
		}
	}

	private void handleOptionsMenu(int flags) throws Exception
	{
		if (flags == 0)
		{

			setItems(1, optionItems, 7);
			setOverlay(2, 0, false);

			if (difficulty == 0)
			{

				removeItem(53, false);
			}
		}

		if (flags == 3)
		{

			savedCursors[1] = cursor;
		}

		if (flags == 1)
		{
			if (actionPending)
			{

				actionPending = false;

				dirtyMenu = true;

				if ((dialogTextId == 62 && menuCursor == 1))
				{

					repairSaveData();

					openTextMenu(63);
				}
				else if (dialogTextId == 63)
				{

					savedCursors[0] = 0;

					requestState(6);
					return;
				}
			}
			else
			{
				moveCursor();

				int key;
				if ((key = GameCanvas.readKey()) == 18 || key == 5 || key == 11)
				{

					if ((menuItems[cursor] & 0xFFFFFFF) != 25)
						playMenuSound();

					if ((menuItems[cursor] & 0xFFFFFFF) == 25)
					{

						toggleSound();
					}
					else if ((menuItems[cursor] & 0xFFFFFFF) == 53)
					{

						savedCursors[6] = difficulty - 1;
						difficultyOrigin = 2;

						requestState(14);
					}
					else if ((menuItems[cursor] & 0xFFFFFFF) == 60)
					{

						openSelectMenu(62, 0, true);
					}
				}
				else if (key == 19)
				{

					requestState(6);
				}
			}
		}

		if (flags == 2 && (dirtyMenu || GameCanvas.resumed))
		{
			drawBackground(GameCanvas.graphics);

			if (!dialogActive)
			{

				spriteSheets[9].drawFrame(GameCanvas.graphics, 60, GameCanvas.screenWidth() >> 1, 150, 0);

				drawItems(GameCanvas.graphics, Config.menuTop + 106);
			}

			dirtyMenu = false;
		}
	}

	private void handleGameMenu(int flags) throws Exception
	{

		if (flags == 0)
		{

			setItems(3, pauseItems, 6);
			setOverlay(2, 0, false);
			fromMainMenu = false;

			if (previousScreen != 12)
			{

				stopSoundChannel(1);
			}

			if (playerActor != null)
			{

				Actor.ammoCounts[playerActor.weapon[0]] = playerActor.weapon[2];
			}

			if (replayMode || levelJumpTargets[levelIndex] < 0)
			{

				removeItem(49, true);
			}
		}

		if (flags == 3)
		{

			hudRedrawFlags |= 2;

			savedCursors[3] = cursor;
		}

		if (flags == 1)
		{
			if (actionPending)
			{

				actionPending = false;

				if ((dialogTextId == 69 && menuCursor == 1))
				{

					activeKeypad = null;

					try
					{
						Actor.releaseAll();
						Actor.clearAll();
					}
					catch (Exception e)
					{
					}

					savedCursors[0] = 0;

					loadScreenMode = 3;
					nextLoadPhase = 2;
					screenAfterLoad = 6;

					displayedMoney = wallet = (saveBuffer[24] & 0xFF) << 24 | (saveBuffer[25] & 0xFF) << 16 | (saveBuffer[26] & 0xFF) << 8 | saveBuffer[27] & 0xFF;

					if (Actor.ammoSaved)
					{

						Actor.ammoCounts = Actor.savedAmmo;
						Actor.ammoSaved = false;
					}

					requestState(4);
					return;
				}
				else if ((dialogTextId == 71 && menuCursor == 1))
				{

					levelIndex = levelJumpTargets[levelIndex];

					levelSelectRow = levelUnlockTable[levelIndex][0];

					loadScreenMode = 3;
					nextLoadPhase = 3;
					screenAfterLoad = 17;
					checkpointSet = false;

					requestState(4);
					return;
				}
				else if ((dialogTextId == 32 && menuCursor == 1))
				{

					stopSoundChannel(1);
					stopSoundChannel(0);

					GameCanvas.quitApp();

					return;
				}
				else if (dialogTextId == 97 && menuCursor == 1)
				{

					startMillis = System.currentTimeMillis();
					elapsedMillis = 0;

					checkpointSet = false;

					setState(0);

					resetScore();
					resetLevel();

					if (playerActor != null && playerActor.weapon != null)
					{

						playerActor.weapon[5] = 0;
						playerActor.weapon[6] = 0;

						playerActor.grenades[5] = 0;
						playerActor.grenades[6] = 0;

						Actor.ammoCounts[2] = LevelTable.startAmmo[levelIndex][0];

						playerActor.grenades[1] = Actor.ammoCounts[2];
						playerActor.grenades[2] = Actor.ammoCounts[2];

						if (playerActor.grenades[1] > 0)
						{

							playerActor.grenades[4] = 0;
							playerActor.grenades[3] = 0;
						}
					}

					requestState(17);
					return;
				}
				else
				{
					dirtyMenu = true;
				}

			}
			else
			{

				moveCursor();

				int key;
				if ((key = GameCanvas.readKey()) == 18 || key == 5 || key == 11)
				{

					if ((menuItems[cursor] & 0xFFFFFFF) == 67)
					{
						playMenuSound();

						messagePageTime -= 3000;
						hudFullRedraw = true;

						if (playerActor != null && playerActor.weapon != null)
						{

							playerActor.weapon[5] = 0;
							playerActor.weapon[6] = 0;

							playerActor.grenades[5] = 0;
							playerActor.grenades[6] = 0;
						}

						if (inKeypad)
						{

							requestState(24);
						}
						else
						{

							requestState(17);
						}

						messageRedraw = true;
					}

					else if ((menuItems[cursor] & 0xFFFFFFF) == 68)
					{

						openSelectMenu(97, 0, true);
					}

					else if ((menuItems[cursor] & 0xFFFFFFF) == 25)
						toggleSound();
					else if ((menuItems[cursor] & 0xFFFFFFF) == 46)
					{
						playMenuSound();
						requestState(13);
					}
					else if ((menuItems[cursor] & 0xFFFFFFF) == 37)
						openSelectMenu(69, 0, true);
					else if ((menuItems[cursor] & 0xFFFFFFF) == 51)
						openSelectMenu(32, 0, true);
					else if ((menuItems[cursor] & 0xFFFFFFF) == 49)
						openSelectMenu(71, 0, true);
				}
				else if (key == 19)
				{

					if (previousScreen == 24)
					{

						requestState(24);
					}
					else
					{

						requestState(17);
					}

					messageRedraw = true;
				}
			}
		}

		if (flags == 2)
		{
			if (dirtyMenu || GameCanvas.resumed)
			{
				GameCanvas.graphics.setColor(0x000000);
				GameCanvas.graphics.fillRect(0, 0, WIDTH, HEIGHT);

				if (!dialogActive)
				{
					drawTextList(GameCanvas.graphics, 160);
				}

				dirtyMenu = false;
			}
		}
	}

	private void handlePageSelect(int flags) throws Exception
	{
		int key;

		if (flags == 0)
		{
			setOverlay(2, -1, false);

			cursor = 0;
			itemCount = 11;
			animOffset = -999;

			itemCount--;
		}

		if (flags == 1)
		{
			if ((key = GameCanvas.readKey()) == 19)
			{

				requestState(fromMainMenu ? 6 : 10);
			}
			else if (key == 4 || key == 12)
			{

				cursor = (cursor + 1) % itemCount;

				// pages 6 to 8 are skipped
				if (cursor == 6)
					cursor++;
				if (cursor == 7)
					cursor++;
				if (cursor == 8)
					cursor++;

				dirtyMenu = true;
			}
			else if (key == 3 || key == 10)
			{

				cursor = (cursor - 1 + itemCount) % itemCount;

				if (cursor == 8)
					cursor--;
				if (cursor == 7)
					cursor--;
				if (cursor == 6)
					cursor--;

				dirtyMenu = true;
			}

			if (dirtyMenu)
			{

				helpPageText = getText(73 + (cursor << 1) + 1);
			}
		}

		if (flags == 2)
		{
			if (dirtyMenu || GameCanvas.resumed)
			{

				if (fromMainMenu)
				{
					drawBackground(GameCanvas.graphics);
				}
				else
				{

					drawTitleBar();
					drawFooter();
				}

				spriteSheets[2].measureText(helpPageText);

				textLayout = spriteSheets[2].layoutText(helpPageText, 200);

				GameCanvas.graphics.setColor(0x000000);
				GameCanvas.graphics.fillRect(0, 0, WIDTH, HEIGHT);

				spriteSheets[2].setPalette(2);
				spriteSheets[2].drawString(GameCanvas.graphics, getText(73 + (cursor << 1)), GameCanvas.screenWidth() >> 1, 32, Graphics.HCENTER | Graphics.VCENTER);

				if (cursor == 4)
				{

					int length = helpIconFrames.length;
					int startX = GameCanvas.screenWidth() - (length - 1) * 26;
					startX >>= 1;

					for (int i = 0; i < length; i++)
					{
						Actor.objectSprites[2].drawFrame(GameCanvas.graphics, helpIconFrames[i], startX, 123, 0);
						startX += 26;
					}

					spriteSheets[2].setPalette(0);

					spriteSheets[2].drawText(GameCanvas.graphics, helpPageText, textLayout, (GameCanvas.screenWidth() >> 1) - 10, 174, 0, 9999, Graphics.HCENTER | Graphics.VCENTER);
				}
				else
				{

					spriteSheets[2].setPalette(0);

					spriteSheets[2].drawText(GameCanvas.graphics, helpPageText, textLayout, (GameCanvas.screenWidth() >> 1) - 10, 160, 0, 9999, Graphics.HCENTER | Graphics.VCENTER);
				}

				spriteSheets[2].setPalette(2);

				if (cursor > 6)
				{

					spriteSheets[2].drawString(GameCanvas.graphics, ((cursor + 1) - 3) + "/" + (itemCount - 3), GameCanvas.screenWidth() >> 1, 295, Graphics.HCENTER | Graphics.VCENTER);
				}
				else
				{

					spriteSheets[2].drawString(GameCanvas.graphics, (cursor + 1) + "/" + (itemCount - 3), GameCanvas.screenWidth() >> 1, 295, Graphics.HCENTER | Graphics.VCENTER);
				}

				dirtyMenu = false;
			}

			int i;
			if ((i = (animTick % 12) >> 1) > 2)
			{
				i = 6 - i;
			}

			if (animOffset == -999)
			{

				animOffset = i; // init
			}

			GameCanvas.graphics.setClip((GameCanvas.screenWidth() >> 1) - 90 - 12, 23, 30, 20);

			spriteSheets[9].drawFrame(GameCanvas.graphics, 69, GameCanvas.screenWidth() >> 1, 140, 0);

			GameCanvas.graphics.setClip((GameCanvas.screenWidth() >> 1) + 90 - 12, 23, 30, 20);
			spriteSheets[9].drawFrame(GameCanvas.graphics, 69, GameCanvas.screenWidth() >> 1, 140, 0);

			GameCanvas.graphics.setClip((GameCanvas.screenWidth() >> 1) - 90 - i - 17, 15, 35, 30);

			GameCanvas.graphics.fillRect(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());

			spriteSheets[9].drawFrame(GameCanvas.graphics, 63, (GameCanvas.screenWidth() >> 1) - 90 - i, 30, 0);

			GameCanvas.graphics.setClip((GameCanvas.screenWidth() >> 1) + 90 + i - 17, 15, 35, 30);
			GameCanvas.graphics.fillRect(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());

			spriteSheets[9].drawFrame(GameCanvas.graphics, 51, (GameCanvas.screenWidth() >> 1) + 90 + i, 30, 0);

			GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());

			animOffset = i;
		}
	}


    GameScreen(Object midlet, Object display) {
        super(midlet, display);
        GameCanvas.mapKey(false, 50, 8);
        GameCanvas.mapKey(false, 52, 10);
        GameCanvas.mapKey(false, 54, 12);
        GameCanvas.mapKey(false, 56, 14);
        GameCanvas.mapKey(false, 53, 11);
        resetGameState();
        currentScreen = 1;
    }

    final void runGame() throws Exception {
        GameCanvas.initCode = 142;
        try {
            updateLogic();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    protected final void shutdown() {
        if (!GameCanvas.destroyed) {
            if (isSoundEnabled()) {
                try {
                    SoundPlayer.reset();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        GameCanvas.destroyed = true;
    }

    private static void appendStrings(String name, int fileA, int fileB) {
        resetStringTable();
        openStringTable(name);
        selectSegment(fileA);
        bytesRead += readStringTable(resourceStream);
        int size0 = GameCanvas.stringCount;
        int[] idx0 = indexBuffer;
        byte[] data0 = dataBuffer;
        resetStringTable();
        selectSegment(fileB);
        bytesRead += readStringTable(resourceStream);
        int size1 = GameCanvas.stringCount;
        int[] idx1 = indexBuffer;
        byte[] data1 = dataBuffer;
        // Shift the second table's offsets past the first table's data, then merge both tables
        for (int i = 1; i < size1 + 1; i++) idx1[i] += idx0[size0];
        resetStringTable();
        closeStream();
        GameCanvas.stringCount = size0 + size1;
        indexBuffer = new int[GameCanvas.stringCount + 1];
        System.arraycopy(idx0, 0, indexBuffer, 0, idx0.length);
        System.arraycopy(idx1, 1, indexBuffer, idx0.length, idx1.length - 1);
        dataBuffer = new byte[indexBuffer[GameCanvas.stringCount]];
        System.arraycopy(data0, 0, dataBuffer, 0, data0.length);
        System.arraycopy(data1, 0, dataBuffer, data0.length, data1.length);
    }

    // Table layout: entry count, end offset of each entry, then the packed string bytes
    private static int readStringTable(InputStream is) {
        try {
            GameCanvas.stringCount = readStreamInt(is);
            indexBuffer = new int[GameCanvas.stringCount + 1];
            for (int i = 1; i < GameCanvas.stringCount + 1; i++) {
                indexBuffer[i] = readStreamInt(is);
            }
            dataBuffer = new byte[indexBuffer[GameCanvas.stringCount]];
            readFully(is, dataBuffer, 0, dataBuffer.length);
        } catch (Exception e) {
        }
        return dataBuffer.length + ((GameCanvas.stringCount + 1) << 2);
    }

    private static void resetStringTable() {
        if (resourceNames != null) {
            for (int i = 0; i < GameCanvas.stringCount; i++) {
                resourceNames[i] = null;
            }
            resourceNames = null;
        }
        indexBuffer = null;
        dataBuffer = null;
        GameCanvas.stringCount = 0;
    }

    private static String getString(int id) {
        int len;
        if ((len = indexBuffer[id + 1] - indexBuffer[id]) == 0) {
            return null;
        }
        try {
            int off = indexBuffer[id];
            byte[] buf = new byte[len];
            System.arraycopy(dataBuffer, off, buf, 0, len);
            return new String(buf, encoding);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static void openStringTable(String base) {
        if (baseName == null || base.compareTo(baseName) != 0) {
            closeStream();
            baseName = base;
            resourceStream = openResource(baseName);
            // Header: total entry count, segment count, first entry index of each segment
            stringTotal = (short) readShort();
            segmentCount = (short) readShort();
            segmentStarts = new short[segmentCount];
            for (int i = 0; i < segmentCount; i++) {
                segmentStarts[i] = (short) readShort();
            }
            segmentIndex = 0;
            loadOffsets();
        }
    }

    private static void closeStream() {
        if (resourceStream != null) {
            try {
                resourceStream.close();
            } catch (Exception e) {
            }
            resourceStream = null;
        }
        bytesRead = 0;
        GameCanvas.onStreamClosed();
    }

    private static void seekTo(int target) {
        if (bytesRead == target) return;
        if (bytesRead > target) {
            closeStream();
            if (segmentIndex == 0) {
                resourceStream = openResource(baseName);
            } else {
                resourceStream = openResource(baseName + "." + segmentIndex);
            }
        } else {
            target -= bytesRead;
        }
        skipBytes(target);
    }

    private static void skipBytes(int n) {
        if (n == 0) return;
        if (skipBuffer == null) skipBuffer = new byte[256];
        while (n > 256) {
            readBytes(skipBuffer, 0, 256);
            n -= 256;
        }
        if (n > 0) {
            readBytes(skipBuffer, 0, n);
        }
    }

    private static int readBytes(byte[] buf, int off, int len) {
        int pos = off;
        int remaining = len;
        try {
            while (remaining > 0) {
                int n = resourceStream.read(buf, pos, remaining);
                remaining -= n;
                pos += n;
            }
        } catch (Exception e) {
        }
        bytesRead += len;
        return len;
    }

    private static int selectSegment(int index) {
        int segment;
        // Last segment whose first entry index does not exceed the requested one
        for (segment = segmentCount - 1; segment >= 0; segment--) {
            if (segmentStarts[segment] <= index) break;
        }
        if (segmentIndex != segment) {
            segmentIndex = segment;
            closeStream();
            if (segmentIndex == 0) {
                String tmp = baseName;
                baseName = null;
                openStringTable(tmp);
            } else {
                resourceStream = openResource(baseName + "." + segmentIndex);
                loadOffsets();
            }
        } else if (resourceStream == null) {
            if (segmentIndex == 0) {
                String tmp = baseName;
                baseName = null;
                openStringTable(tmp);
            } else {
                resourceStream = openResource(baseName + "." + segmentIndex);
            }
        }
        index -= segmentStarts[segmentIndex];
        int offset = blockOffsets[index];
        int len = blockOffsets[index + 1] - blockOffsets[index];
        seekTo(offset);
        if (len > 0) {
            GameCanvas.blockHeader = readByte() & 0xFF;
            len--;
        }
        return len;
    }

    private static InputStream openResource(String name) {
        return "".getClass().getResourceAsStream(name);
    }

    private static void loadOffsets() {
        int n;
        if (segmentIndex == segmentCount - 1) {
            n = stringTotal - segmentStarts[segmentIndex];
        } else {
            n = segmentStarts[segmentIndex + 1] - segmentStarts[segmentIndex];
        }
        blockOffsets = new int[n + 1];
        for (int i = 0; i < n + 1; i++) {
            blockOffsets[i] = readInt();
        }
    }

    private static int readByte() {
        int value = 0;
        try {
            value = resourceStream.read();
        } catch (Exception e) {
        }
        bytesRead++;
        return value;
    }

    private static int readShort() {
        return readByte() & 0xFF | (readByte() & 0xFF) << 8;
    }

    private static int readInt() {
        return readByte() & 0xFF | (readByte() & 0xFF) << 8 | (readByte() & 0xFF) << 16 | (readByte() & 0xFF) << 24;
    }

    private static int readUnsignedByte(InputStream is) throws Exception {
        int c;
        if ((c = is.read()) >= 0) bytesConsumed++;
        return c;
    }

    private static int readStreamInt(InputStream is) throws Exception {
        return readUnsignedByte(is) & 0xFF | (readUnsignedByte(is) & 0xFF) << 8 | (readUnsignedByte(is) & 0xFF) << 16 | (readUnsignedByte(is) & 0xFF) << 24;
    }

    private static int readFully(InputStream is, byte[] buf, int off, int len) {
        int pos = off;
        int remaining = len;
        try {
            while (remaining > 0) {
                int n = is.read(buf, pos, remaining);
                remaining -= n;
                pos += n;
            }
        } catch (Exception e) {
        }
        bytesConsumed += len;
        return len;
    }
    public static int fadeStep;
    int creditsHeight;
    int creditsY;
    public static boolean skipFrame;
    static int stepCounter;

    private void runDifficultyMenu(int param) throws Exception {
        if (param == 0) {
            setItems(6, difficultyItems, 7);
            setOverlay(2, 0, false);
        }
        if (param == 3) {
            savedCursors[6] = cursor;
        }
        if (param == 1) {
            if (actionPending) {
                actionPending = false;
                dirtyMenu = true;
                requestState(8);
            } else {
                moveCursor();
                int key = GameCanvas.readKey();
                boolean confirm = key == 18 || key == 5 || key == 11;
                if (confirm) {
                    playMenuSound();

                    if ((menuItems[cursor] & 0xfffffff) == 54) {
                        difficulty = 1;
                    } else if ((menuItems[cursor] & 0xfffffff) == 55) {
                        difficulty = 2;
                    } else if ((menuItems[cursor] & 0xfffffff) == 56) {
                        difficulty = 3;
                    }

                    if (difficultyOrigin == 2) {
                        replayMode = false;
                        writeSaveData();
                        screenText = getText(59);
                        screenText = formatString(screenText, getText(54 + difficulty - 1));
                        openTextBox(screenText);

                    } else {
                        levelIndex = 0;
                        replayMode = false;
                        cellCount = 0;
                        int savedDifficulty = difficulty;
                        repairSaveData();
                        difficulty = savedDifficulty;
                        saveBuffer[55] = (byte) cellCount;
                        replayMode = false;
                        writeSaveData();
                        checkpointSet = false;
                        loadScreenMode = 1;
                        GameCanvas.seedRandom(animTick);
                        screenAfterLoad = 17;
                        nextLoadPhase = 1;
                        requestState(4);
                    }

                } else {
                    if (key == 19) {
                        if (difficultyOrigin == 2) {
                            requestState(8);
                        } else {
                            if (difficultyOrigin == 1) {
                                difficulty = 0;
                            }
                            savedCursors[0] = 0;
                            requestState(6);
                        }
                    }
                }
            }
        }
        if (param == 2) {
            if (dirtyMenu || GameCanvas.interrupted) {
                drawBackground(GameCanvas.graphics);
                if (!dialogActive) {
                    spriteSheets[9].drawFrame(GameCanvas.graphics, 60, GameCanvas.screenWidth() >> 1, 150, 0);
                    spriteSheets[2].setPalette(0);
                    screenText = getText(58);
                    spriteSheets[2].measureText(screenText);
                    textLayout = spriteSheets[2].layoutText(screenText, 150);
                    spriteSheets[2].drawText(GameCanvas.graphics, screenText, textLayout, GameCanvas.screenWidth() >> 1, 116, 0, 999, Graphics.HCENTER | Graphics.VCENTER);
                    drawItems(GameCanvas.graphics, Config.menuTop + 106 + 21);
                }
                dirtyMenu = false;
            }
            if (!dialogActive && currentScreen != 14) {
                drawScrollArrows(GameCanvas.graphics, Config.menuTop + 106 + 21);
            }
        }
    }

    private void runCreditsState(int param) throws Exception {
        if (param == 0) {
            StringBuffer credits = new StringBuffer(15);
            for (int i = 141; i <= 159; i++) {
                credits.append(getText(i));
            }
            screenText = credits.toString();
            screenText = formatString(
                    screenText,
                    new String[]{
                            GameCanvas.midlet.getAppProperty("MIDlet-Version"),
                            getText(160),
                            "\\0Alex Morgan",
                            "\\0Robin Hale\n\\0Jordan Pike\n\\0Casey Ward\n\\0Taylor Reed\n\\0Dana Blake"
                                    + "\n\\0Jamie Frost\n\\0Riley Stone\n\\0Avery Lane"});
            textLayout = spriteSheets[2].layoutText(screenText, GameCanvas.screenWidth());
            creditsHeight = textLayout[0] * (spriteSheets[2].glyphHeight + 5 + 8) + 400;
            creditsY = GameCanvas.screenHeight() - 60;
            creditsSpeed = 3;
            setOverlay(2, -1, false);
        }
        if (param == 1) {
            if (GameCanvas.readKey() == 19) {
                requestState(6);
            } else if (GameCanvas.isKeyDown(14) || GameCanvas.isKeyDown(2)) {
                creditsSpeed++;
            } else if (GameCanvas.isKeyDown(8) || GameCanvas.isKeyDown(1)) {
                creditsSpeed--;
            }
            if (creditsSpeed <= 0) {
                creditsSpeed = 1;
            }
            if (creditsSpeed > 2 * spriteSheets[2].glyphHeight) {
                creditsSpeed = 2 * spriteSheets[2].glyphHeight;
            }
            creditsY -= creditsSpeed;
            if (creditsY < -creditsHeight) {
                creditsY = 260;
            }
        }
        if (param == 2) {
            GameCanvas.setColor(0);
            GameCanvas.fillRect(0, 0, WIDTH, HEIGHT);
            spriteSheets[2].setPalette(1);
            spriteSheets[2].drawString(GameCanvas.graphics, getText(48), 120, 20, Graphics.HCENTER | Graphics.VCENTER);
            GameCanvas.graphics.setClip(0, 40, WIDTH, 250);
            spriteSheets[2].lineSpacing = 5;
            spriteSheets[2].setPalette(0);
            drawWrappedText(spriteSheets[2], GameCanvas.graphics, screenText, textLayout, 120, creditsY, 0, -1, 17);
            spriteSheets[2].lineSpacing = 0;
            GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
        }
    }

    private static void drawWrappedText(MediaHost mediahost, Graphics g, String text, short[] layout, int x, int y, int firstLine, int lineCount, int flags) {
        short totalLines = layout[0];
        int fontHeight = MediaHost.getLineHeight();
        if (lineCount == -1) lineCount = totalLines;
        if (firstLine + lineCount > totalLines) lineCount = totalLines - firstLine;
        int lineStep = mediahost.lineSpacing + fontHeight;
        if ((flags & 0x20) != 0) y -= lineStep * (lineCount - 1);
        else if ((flags & 2) != 0) y -= (lineStep * (lineCount - 1)) >> 1;
        mediahost.savedStyle = mediahost.style;
        int n = 0;
        for (int i = firstLine; i < totalLines && n <= lineCount - 1; i++, n++) {
            MediaHost.rangeStart = i > 0 ? layout[(i - 1) * 2 + 1] : 0;
            MediaHost.rangeEnd = layout[i * 2 + 1];
            if (MediaHost.rangeStart < text.length() && text.charAt(MediaHost.rangeStart) == '\n') MediaHost.rangeStart++;
            int px = x;
            int py = y + n * lineStep;
            if ((flags & 43) != 0) {
                if ((flags & 8) != 0) px -= layout[(i + 1) * 2];
                else if ((flags & 1) != 0) px -= layout[(i + 1) * 2] >> 1;
                if ((flags & 0x20) != 0) py -= MediaHost.getLineHeight();
                else if ((flags & 2) != 0) py -= MediaHost.getLineHeight() >> 1;
            }
            if (py >= 0) {
                if (py > HEIGHT) break;
                mediahost.drawLine(g, text, px, py, 0, false);
            }
        }
        MediaHost.rangeStart = -1;
        MediaHost.rangeEnd = -1;
        mediahost.setPalette(mediahost.savedStyle);
    }

    private void runPlayState(int param) throws Exception {
        if (param == 0) {
            cinematicFirstTrack = 0;
            setOverlay(-2, -1, false);
            nextLoadPhase = 4;
            gamePaused = false;
            inKeypad = false;
        }
        if (param == 1) {
            elapsedMillis = System.currentTimeMillis() - startMillis;
            if (cooldown > 0) {
                cooldown--;
            }

            if ((GameCanvas.readKey() == 19 && cooldown <= 0) || (GameCanvas.interrupted && !gamePaused)) {
                gamePaused = true;
                releaseChannel(0);
                releaseChannel(1);

                GameCanvas.resetKeys();

                savedCursors[3] = 0;
                requestState(10);
            } else {
                updateState();
                if (fadeStep > 0 || gameLost) {
                    if (fadeStep == 1) {
                        fadeKind = 6;
                        fadeStep = 2;
                    } else if (fadeStep == 2) {
                        if (fadeKind == -1) {
                            resetLevel();
                            fadeKind = 5;
                            fadeStep++;
                        }
                    } else if (fadeStep == 3) {
                        if (fadeKind == -1) {
                            fadeStep = 0;
                        }
                    }
                }
            }
        }
        if (param == 2) {
            if (skipFrame) {
                skipFrame = false;
                return;
            }

            if (!gamePaused) {
                render();
            }
        }
    }
}
