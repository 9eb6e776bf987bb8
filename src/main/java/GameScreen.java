import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameCanvas implements Config {

    public static int currentMode;
    public static int currentScreen;
    public static int mapIndex;
    public static boolean keyLocked;
    public static boolean firstFrame;
    public static int animTick;
    public static int currentTime;
    static int baseY;
    public static int phase;
    public static int heroHealth;
    public static int progressMax;
    public static int phase2;
    public static int lives;
    public static int subState;
    public static boolean needsRedraw;
    public static boolean paused;
    public static boolean loadingComplete;
    public static String currentText;
    public static int dialogTimer = 0;
    public static int fadeLevel = 0;
    public static String statusText;
    public static int pendingIndex = -1;
    public static int bottomMessage = -1;
    public static boolean paused2 = false;
    public static boolean running = false;
    public static boolean actionPending = false;
    public static int loadProgress;
    public static int pressedKey;
    public static String pendingMessage;
    public static int menuCursor;
    public static boolean hasExtra;
    public static int bestScore2;
    public static int[] argSlots = new int[8];
    public static int[] menuItems = new int[20];
    public static int cursor;
    public static int scrollOffset;
    public static int itemCount;
    public static int highlightX;
    public static int bonus;
    public static int stateTimer = 9999;
    public static boolean autoRepeat = false;
    public static final int[] defaultItems = {66, 39, 38, 45, 46, 48, 51};
    public static final int[][] tileTable = {{0, 56, -1}, {1, 29, 56}, {2, 30, 29}, {3, 31, 30}, {4, 32, 31}, {5, 33, 32}, {6, 34, 33}, {7, -1, 34}, {8, -1, 57}};
    public static final int[] jumpTable = {-1, 7, 7, 7, 7, 7, 7, -1, -1, -1, -1, -1, -1, -1};
    public static final int[] codeFlags = {0};
    public static final int[] itemTypes = {67, 68, 25, 46, 37, 51};
    public static final int[] bossTypes = {54, 55, 56};
    public static final int[] specialTypes = {25, 53, 60};
    public static final int[] pathOrder = {0};
    public static final int[] slotOrder = {7, 6, 5, 4, 1, 0, 3, 2};

    static {
        // Tables that are built here but never read
        int[] levelDigits = {15, 2, 20, 4, 194, 2, 31, 2, 65, 1};
        int[] menuCodesA = {27, 28};
        int[] colors = {6, 7};
        int[] textColors = {16776960, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215, 16777215};
        int[] sizes = {13, 10, 10, 9, 11, 9};
        int[] sectionOffsets = {0, 240, 352, 466, 580, 637, 738, 852, 966};
        int[][] gradientColors = {{8713708, 5480088}, {16719904, 14684176}};
    }

    static int currentLayer = -1;
    static int bonusCounter = 0;
    static int cinematicCount;
    static short[] cinematicIds;
    static byte[] cinematicTrackSizes;
    static int cinematicCount2;
    static short[] spriteHeights;
    static byte[] scriptCode;
    static boolean[] cinematicRunning;
    static int[] cinematicParams;
    static byte[] levelData2;
    static byte[] actorData;
    static int[] actorX;
    static int[] actorY;
    static int[] actorFrame;
    static int[] actorState;
    static int[] actorSpeed;
    static Entity actorSprites[];
    static Entity[] altSprites;
    static int bodyY;
    static int bodyX;
    static boolean showHud;
    static Entity actorA;
    static Entity activeSprite;
    static short[] activeTracks = new short[128];
    static int bodyHeight;
    public static int bestScore = Integer.MAX_VALUE;
    static int cameraY;
    static boolean forceExit = false;
    public static int balance;
    public static boolean needsRedraw2;
    static int keyRepeat;
    static int heldFrames;
    static int gemCount;
    static int comboCount;
    static int alertTimer;
    static int fadeTarget;
    static int[] itemValues;
    static char[] textBuffer;
    static int bonusCounter2;
    static int[] enemyDamage = {30000, 30000, 40000};
    static int[] enemyRanges = {3, 4, 5};
    static int conditionResult;
    static boolean confirmed = false;
    public static boolean cheatUnlockedB;
    public static boolean cheatUnlockedA;
    public static int bonusTimer = 0;
    public static int[] difficultyEasy = {17, 9, 13, 15, 7};
    public static int levelScoreStep = 0;
    public static int[] difficultyNormal = {17, 8, 14, 10, 12};
    public static int levelBonus = 0;
    public static int[] difficultyHard = {17, 7, 15, 13, 9};
    public static int comboCount2 = 0;
    public static int[] seqD = {8, 9, 8, 14, 10, 14};
    public static boolean musicPlaying;
    public static int seqIndexE = 0;
    public static int[] seqE = {17, 10, 12, 8, 14};
    public static int[] pointsArray = new int[4];
    public static boolean paused3;
    static byte[] saveData = {10, 25, 20, 5};
    public static long elapsedMillis;
    public static long startMillis;
    public static int elapsedSeconds;
    public static int fieldTop;
    public static int cursorPulse;
    public static boolean hasBonus;
    public static boolean backAllowed;
    static Font menuFont = Font.getFont(0, 0, Font.SIZE_SMALL);
    public static int shakeAmount = 0;
    static int introStage = 0;
    static Image logoImage;
    private int drawOffsetX = 0;
    private int drawOffsetY = 0;
    int drawX;
    int drawY;
    int drawFlags;

    private static void resetGameState() {
        currentMode = -1;
        mapIndex = -1;
        keyLocked = false;
        firstFrame = true;
        animTick = 0;
        currentTime = 0;
    }

    public static void requestState(int state) {
        mapIndex = state;
        keyLocked = true;
    }

    private void runState(int index) throws Exception { //executes states
        switch (currentScreen) {
            case 1:
                loadResources(index);
                return;
            case 2:
                updateGame(index);
                return;
            case 3:
                handleMainMenu(index);
                return;
            case 4:
                handleLoadingScreen(index);
                return;
            case 6:
                handleWorldMap(index);
                return;
            case 7:
                handleLevelSelect(index);
                return;
            case 8:
                handleItemMenu(index);
                return;
            case 10:
                handleGameMenu(index);
                return;
            case 13:
                handlePageSelect(index);
                return;
            case 14:
                runTitleState(index);
                return;
            case 17:
                runIntroState(index);
                return;
            case 18:
                runCreditsState(index);
                return;
            case 23:
                handleResults(index);
                return;
            case 24:
                handleState(index);
                return;
            default:
                new StringBuffer().append("State [").append(currentScreen).append("] is undefined.");
                return;
        }
    }

    private void updateLogic() throws Exception {
        if (currentScreen == 17) {
            baseY = Tools.readValue(1);
        }
        if (firstFrame) {
            firstFrame = false;
            runState(0);
            stateTimer = 9999;
            dirtyMenu = true;
        }
        if (running) {
            handleMenuInput();
            if (dirtyMenu || GameCanvas.forceRepaint) {
                runState(2);
                dirtyMenu = false;
                if (running) {
                    drawMenu(GameCanvas.graphics);
                    drawMenuOverlay(GameCanvas.graphics);
                }
            }
            if (!running) {
                GameCanvas.resetKeys();
                runState(1);
            }
        } else {
            runState(1);
            if (!running) {
                runState(2);
                if (currentScreen == 24) {
                    setOverlay(-2, -1, false);
                    drawOverlay();
                }
                drawOverlay();
            }
        }
        if (keyLocked) {
            runState(3);
            keyLocked = false;
            firstFrame = true;
            currentMode = currentScreen;
            currentScreen = mapIndex;
            mapIndex = -1;
        }
        animTick++;
        currentTime = currentTime + GameCanvas.frameTime;
        updateMusicTimer();
    }

    private static void loadScene(int sceneId) {//scene parameters
        boolean isCutScene;
        paused = false;
        needsRedraw = true;
        heroHealth = 0;
        phase = sceneId;
        statusText = "";
        switch (phase) {
            case 0:
                progressMax = 26;
                isCutScene = true;
                fadeIn = isCutScene;
                break;
            case 1:
                hasBonus = false;
                images[0] = null;
                spriteSheets[17] = null;
                spriteSheets[15] = null;
                Entity.spawnCount = 0;
                progressMax = 48;
                isCutScene = false;
                fadeIn = isCutScene;
                break;
            case 2:
                progressMax = 4;
                if (lives != 7 && lives != 6) {
                    isCutScene = false;
                    fadeIn = isCutScene;
                    break;
                } else {
                    isCutScene = true;
                    fadeIn = isCutScene;
                    break;
                }
        }
        loadingComplete = true;
    }

    private static boolean consumeKeyPress() {//key reading
        if (needsRedraw && paused) {
            if (subState == 0 || subState == 4 || GameCanvas.isKeyPressed(11) || GameCanvas.isKeyPressed(5) || lives == 6 || lives == 7) {
                cooldown = 10;
                requestState(lives);
                needsRedraw = false;
                lives = -1;
                GameCanvas.resetKeys();
                return true;
            }

            startMillis = System.currentTimeMillis();
            GameCanvas.resetKeys();
            return false;
        }
        GameCanvas.resetKeys();
        return false;
    }

    private static void loadLevelData(byte[] data) {
        if (Entity.slots == null) {
            Entity.slots = new Entity[15];
        }
        activeGame = Entity.create(new int[]{3, -1, 0, 1270, 0});
        Entity.create(new int[]{-2, -3, 0, 0, 0});
        Entity.markerCount = 0;
        Entity.nodeCount = 0;
        int index = 0;//offset
        while (index < data.length) {
            int count = ((data[index + 8 + 1] & 0xFF) << 8 | data[index + 8] & 0xFF) + 5; // 16-bit little-endian count at byte 8, plus 5
            int[] fields = new int[count];
            for (int i = 0; i < count; i++) {
                fields[i] = ((data[index + 1] & 0xFF) << 8 | data[index] & 0xFF);
                index += 2;
            }
            if (fields[0] == 9) {
                Entity.markers[Entity.markerCount][0] = fields[1];
                Entity.markers[Entity.markerCount][1] = fields[2] << 8;
                Entity.markers[Entity.markerCount][2] = fields[3] << 8;
                Entity.markerCount++;
            } else if (fields[0] == 10) {
                Entity.nodes[Entity.nodeCount][12] = fields[1];
                Entity.nodes[Entity.nodeCount][13] = fields[2] << 8;
                Entity.nodes[Entity.nodeCount][14] = fields[3] << 8;
                Entity.nodes[Entity.nodeCount][0] = fields[5] == 0 ? -1 : fields[5];
                Entity.nodes[Entity.nodeCount][1] = fields[6] == 0 ? -1 : fields[6];
                Entity.nodes[Entity.nodeCount][2] = fields[7] == 0 ? -1 : fields[7];
                Entity.nodes[Entity.nodeCount][3] = fields[8] == 0 ? -1 : fields[8];
                Entity.nodes[Entity.nodeCount][4] = fields[9] == 0 ? -1 : fields[9];
                Entity.nodes[Entity.nodeCount][5] = fields[10] == 0 ? -1 : fields[10];
                Entity.nodes[Entity.nodeCount][6] = fields[11] == 0 ? -1 : fields[11];
                Entity.nodes[Entity.nodeCount][7] = fields[12] == 0 ? -1 : fields[12];
                Entity.nodes[Entity.nodeCount][8] = fields[13] == 0 ? -1 : fields[13];
                Entity.nodes[Entity.nodeCount][9] = fields[14] == 0 ? -1 : fields[14];
                Entity.nodes[Entity.nodeCount][10] = fields[15] == 0 ? -1 : fields[15];
                Entity.nodes[Entity.nodeCount][11] = fields[16] == 0 ? -1 : fields[16];
                Entity.nodeCount++;
            } else {
                Entity.create(fields);
            }

        }
        currentLevel.target = Entity.find(startOffset);
    }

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
    public static SpriteSet[] spriteSheets;
    public static SpriteSet mainSprite;
    public static SpriteSet mapSprite;
    public static byte[] nibbleBuffer = null;
    public static String creditsText = null;
    public static int loadSteps = 0;
    public static int loadTotal = 0;
    public static boolean cheatEnabled = false;
    public static boolean fadeIn;
    private static int bytesConsumed = 0;
    public static boolean inputEnabled;
    public static int lastTargetY;
    public static int gridRows;
    public static int gridCell;
    public static Animator cursorSprite;
    public static boolean cursorVisible;
    public static boolean cursorMoved = false;
    public static boolean firstEntry = true;
    public static int cooldown = 0;
    public static boolean menuOpen = false;
    public static boolean menuClosing;
    public static int highScore;
    public static String menuTitle;
    public static int cursorFrame;
    public static int cursorDelay;
    public static int menuWidth;
    public static int menuHeight;
    public static boolean confirmPressed;

    public static Image[] images;
    public static int hitFlashTicks;
    public static boolean dialogOpen;
    public static boolean soundReady = true;
    public static boolean soundPaused = false;
    public static int[] menuColors = new int[2];
    public static int[] bestScores = new int[12];
    public static int areaLeft;
    public static int areaTop;
    public static int areaRight;
    public static int areaBottom;
    public static boolean autoMove = false;
    public static boolean gameLost = false;
    public static boolean lockInput;
    public static boolean cameraLocked = false;
    public static int lastTargetX;
    public static int targetTimer;
    public static boolean leftPushing;
    public static boolean rightPushing;
    public static int mapHeight = 0;
    public static int mapWidth = 0;
    public static boolean mapVisible;
    public static int scrollX = 0;
    public static int scrollY;
    public static int scrollSpeed;
    public static Animator player = null;
    public static boolean gridVisible = false;
    public static int viewWidth;
    public static int viewHeight;
    static int[] viewBounds = new int[4];
    public static int viewX;
    public static int viewY;
    public static int levelIndex = 0;
    public static Entity activeGame;
    public static Entity currentLevel;
    public static Entity camera;
    public static int cameraOffsetX = 1;
    public static int cameraOffsetY;
    public static boolean cameraMoving;
    public static int startOffset = -20;
    public static int endOffset;
    public static boolean hudVisible = true;
    public static byte[] saveData2;
    public static int[] currentSceneValues;
    public static boolean saveLoaded;
    public static boolean saveDirty;
    public static int hudLeft;
    public static int hudTop;
    public static int hudRight;
    public static int hudBottom;
    public static String saveName = null;
    public static short[] eventQueue = new short[100];
    public static int frameCounter;
    public static int eventCount;
    public static int eventIndex;
    public static int eventTimer;
    public static String eventText;
    public static short[] eventArgs = null;
    public static int eventState;
    public static int[][] hintRects = (int[][]) null;
    public static int[] hintValues = null;
    public static int hintIndex = 0;
    public static String hintText = null;
    public static Entity hintTarget = null;
    public static Animator hintSprite = null;
    public static Animator hudSheet = null;
    public static short[] hudValues;
    public static String hudLabel = null;
    public static short[][] menuTables = (short[][]) null;
    public static short[] menuEntries = null;
    public static int menuScroll = 0;
    public static int menuSelection = 0;
    public static int menuDelay = 50;
    public static int menuTicks = 0;
    public static Animator menuSprite = null;
    public static Animator pauseSheet = null;
    public static Animator gameOverSheet = null;
    public static int gameOverTimer;
    public static boolean gameOverShown;
    public static boolean retryChosen;
    public static boolean exitChosen = false;
    public static final int[][] stageTiles = {{1, 56}, {2, 29}, {3, 30}, {4, 31}, {5, 32}, {6, 33}, {6, 34}};
    public static final String[] stageFiles = {"/11", "/12", "/14", "/16", "/15", "/17", "/17"};
    public static final int[] stageTypes = {1, 2, 1, 1, 0, 2, 2};
    public static final int[] stageWeights = {1, 1, 1, 1, 1, 1, 4, 1, 4};
    static boolean bossDefeated = false;
    static int[] bossHealth;
    static boolean dirtyMenu = false;
    static boolean hudDirty;
    static int bossTimer;
    public static long startTimeMs;
    public static boolean centerPending;
    public static int rankIndex;
    public static int rankLimit;
    public static int lastTarget = -10;
    public static int lastTargetSlot = -1;

    static Entity heldEntity;
    private static InputStream resourceStream;
    static String encoding = "UTF-8";
    private static byte[] dataBuffer;
    private static int[] indexBuffer;
    private static String[] resourceNames;
    private static short seedValue;
    private static short[] randomTable;
    private static String baseName;
    private static int[] blockOffsets;
    private static short saveVersion;
    private static byte[] saveBytes;

}
