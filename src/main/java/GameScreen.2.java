import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameCanvas implements Config {
    public static int currentMode, currentScreen;
    public static int mapIndex;
    public static int currentTime, phase;
    public static int heroHealth, progressMax, phase2, lives;
    public static boolean paused;
    public static String currentText;
    public static int dialogTimer = 0;
    public static int fadeLevel = 0;
    public static String statusText;
    public static int pendingIndex = -1, bottomMessage = -1;
    public static boolean paused2 = false;
    public static boolean running = false;
    public static boolean actionPending = false;
    public static int loadProgress, pressedKey;
    public static String pendingMessage;
    public static int menuCursor;
    public static boolean hasExtra;
    public static int bestScore2;
    public static int[] argSlots = new int[8];
    public static int[] menuItems = new int[20];
    public static int cursor, scrollOffset, itemCount;
    public static int highlightX;
    public static int animOffset = 9999;
    public static final int[] defaultItems = {66, 39, 38, 45, 46, 48, 51};
    public static final int[][] tileTable = {
        {0, 56, -1}, {1, 29, 56}, {2, 30, 29}, {3, 31, 30}, {4, 32, 31},
        {5, 33, 32}, {6, 34, 33}, {7, -1, 34}, {8, -1, 57}};
    static int currentLayer;
    static int y, dy;
    static int[] intData;
    static Actor[] actorSprites;
    static Actor[] altSprites;
    static int bonusTimer, bonusCounter;
    public static int currentState;
    public static int nextState;
    public static boolean paused3, introDone2;
    public static Image[] images;
    public static MediaHost[] spriteSheets;
    public static MediaHost mainSprite, mapSprite;
    public static String creditsText;
    public static SoundPlayer cursorSprite;
    public static boolean inMenu;
    public static boolean introDone;
    public static boolean bossActive;
    public static int bestDistance;
    public static int viewWidth, viewHeight, cameraOffsetX, cameraOffsetY;
    public static int levelIndex;
    public static Actor camera, currentLevel, focusTarget;
    public static int difficulty;
    public static boolean busy;
    public static byte[] saveData2;
    public static int[] cellCosts;
    public static int coinCount, difficulty2;
    public static SoundPlayer menuSprite, pauseSheet, gameOverSheet;
    public static int bonusCounter3;
    public static boolean bgmEnabled, retryFlag;
    public static final String[] PACK_LEVELS;
    public static final int[] TILESET_SPRITES;
    public static final int[] TILESET_BANDS;
    static boolean dirtyMenu;
    static boolean cancelled;
    static int lastScore;
    public static int targetIndex;

    // One loading step per call: phase 0 loads startup resources,
    // phase 1 loads a level, phases 2 and 3 release level resources.
    private void runLoadStep() {
        if (phase == 0) {
            switch (heroHealth) {
                case 1:
                    statusText = "OPEN FONT PACK --";
                    GameCanvas.openPack("/2");
                    break;

                case 2:
                    statusText = "FONTS --";
                    if (spriteSheets[2] == null) {
                        spriteSheets[2] = loadSprite(1, 7, false, false);
                        spriteSheets[2].mode = 3;
                    }
                    break;

                case 3:
                    if (spriteSheets[2] == null) {
                        spriteSheets[2] = loadSprite(2,
                                1 << 0, true, true);
                        spriteSheets[2].mode = 1;
                    }
                    spriteSheets[2].setPalette(0);
                    statusText = "CHARACTER MAPPING TABLE --";
                    short[] mapping = (short[]) GameCanvas.readObject(0);
                    spriteSheets[2].setCharMap(mapping);
                    spriteSheets[2].setCharMap(mapping);
                    break;

                case 4:
                    statusText = "CLOSE FONT PACK --";
                    GameCanvas.closePack();
                    loadSounds();
                    break;

                case 5:
                    statusText = "LOAD SPLASH IMAGE --";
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
                    Actor.objectSprites = new MediaHost[31];
                    Actor.objectSprites[2] = loadSprite(2,
                            1 << 0, true, true);
                    Actor.objectSprites[21] = loadSprite(21,
                            1 << 0, true, true);
                    break;

                case 21:
                    statusText = "CLOSE SPRITES PACK --";
                    GameCanvas.closePack();
                    pauseSheet = new SoundPlayer(spriteSheets[9], 0, 0);
                    pauseSheet.setAnimation(15, -1);
                    gameOverSheet = new SoundPlayer(spriteSheets[9],
                            GameCanvas.screenWidth() >> 1, GameCanvas.screenHeight() >> 1);
                    menuSprite = new SoundPlayer(spriteSheets[9],
                            GameCanvas.screenWidth() >> 1, GameCanvas.screenHeight() >> 1);
                    menuSprite.setAnimation(22, -1);
                    heroHealth = 23;
                    break;

                case 25:
                    statusText = "MERC --";
                    break;
            }
        } else if (phase == 1) {
            System.gc();

            switch (heroHealth) {
                case 4:
                    if (inMenu) {
                        writeSaveData();
                        inMenu = false;
                    }
                    stopSound(0);
                    saveData2[53] = 0;
                    saveData2[54] = 0;
                    Actor.resetState();
                    break;

                case 5:
                    GameCanvas.openPack("/7");
                    mainSprite = loadSprite(TILESET_SPRITES[levelIndex],
                            TILESET_BANDS[levelIndex], true, true);
                    int bit = TILESET_BANDS[levelIndex];
                    for (int j = 0; (bit >> j) != 0; j++) {
                        if (((bit >> j) & 1) != 0) {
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
                    int indx = 0;
                    GameCanvas.openPack(PACK_LEVELS[levelIndex]);
                    try {
                        viewWidth = GameCanvas.screenWidth();
                        viewHeight = GameCanvas.screenHeight();
                        cameraOffsetX = (viewWidth >> 1) << 8;
                        cameraOffsetY = (viewHeight >> 1) << 8;
                        CameraHelper.setViewport(240, 267, 16, 16);
                        CameraHelper.loadLayer(1, GameCanvas.readEntry(0),
                                GameCanvas.readEntry(1), null, mainSprite, true, 16, 0, 0);
                        CameraHelper.setLayerOrigin(1, 0, 0);
                        int i = 0;
                        dialogTimer = CameraHelper.layerWidth(1);
                        fadeLevel = CameraHelper.layerHeight(1);
                        unpackNibbles(GameCanvas.readEntry(3));
                    } catch (Exception e) {
                        String errorLog = new StringBuffer().append("Exception : ").append(e.toString()).toString();
                    }
                    break;

                case 7:
                    currentLevel = null;
                    loadLevelData(GameCanvas.readEntry(4));
                    break;

                case 8:
                    loadCinematicData(GameCanvas.readEntry(5));
                    GameCanvas.closePack();
                    break;

                case 9:
                    GameCanvas.closePack();
                    GameCanvas.openPack("/9");
                    String tmp = new StringBuffer().append("load char sprite step ").
                            append(heroHealth - 9).toString();
                    Actor.loadCharSprite(heroHealth - 9);
                    break;

                case 14:
                    GameCanvas.openPack("/8");
                    tmp = new StringBuffer().append("load obj sprite step ").
                            append(heroHealth - 14).toString();
                    Actor.loadObjectSprite(heroHealth - 14);
                    break;

                case 45:
                    GameCanvas.closePack();
                    break;

                case 46:
                    Actor.finishLoading();
                    if (Actor.objectSprites[21] != null) {
                        cursorSprite = new SoundPlayer(
                                Actor.objectSprites[21], 0, 0);
                        cursorSprite.setAnimation(1, -1);
                    }
                    initShadowTables();
                    bonusCounter3 = 0;
                    retryFlag = false;
                    bgmEnabled = false;
                    bonusCounter = 0;
                    cancelled = false;
                    coinCount = 0;
                    resetScore();
                    paused3 = false;
                    break;

                case 47:
                    try {
                        tmp = new StringBuffer().append("Lev : ").append(levelIndex).toString();
                        setOverlayText("/" + folderName(saveData2[0]), 1, 2 + levelIndex);
                    } catch (Exception ex) {
                    }
                    cellCosts = new int[2];
                    focusTarget = currentLevel;
                    camera.posX = cameraCoord(focusTarget.posX, cameraOffsetX);
                    camera.posY = cameraCoord(focusTarget.posY, cameraOffsetY);
                    targetIndex = -1;
                    bestDistance = Integer.MAX_VALUE;
                    difficulty2 = 0;
                    setState(0);
                    break;

                default:
                    if ((heroHealth > 14) && (heroHealth < 45)) {
                        tmp = new StringBuffer().append("load obj sprite step ").
                                append(heroHealth - 14).toString();
                        Actor.loadObjectSprite(heroHealth - 14);
                    } else if ((heroHealth > 9) && (heroHealth < 14)) {
                        tmp = new StringBuffer().append("*load char sprite step ").
                                append(heroHealth - 9).toString();
                        Actor.loadCharSprite(heroHealth - 9);
                    }
                    break;
            }
        } else if ((phase == 2) || (phase == 3)) {
            boolean lifesSprites = ((lives == 6) || (lives == 7)) ? true : false;
            switch (heroHealth) {
                case 0:
                    statusText = "ENTITIES --";
                    try {
                        Actor.selected = null;
                        Actor.clearEntities();
                        actorSprites = null;
                        altSprites = null;
                        Actor.releaseAll();
                    } catch (Exception e) {
                    }
                    Actor.entityList.removeAllElements();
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
                    cellCosts = null;
                    if (lifesSprites) {
                        if (spriteSheets[17] == null) {
                            GameCanvas.openPack("/4");
                            spriteSheets[17] = loadSprite(2, 1 << 0, true, true);
                            GameCanvas.closePack();
                        }
                        loadSoundEffect(0);
                    }
                    break;

                case 3:
                    if (lifesSprites) {
                        GameCanvas.openPack("/4");
                        spriteSheets[15] = loadSprite(14, 1 << 0, true, true);
                        GameCanvas.closePack();
                        GameCanvas.openPack("/8");
                        Actor.objectSprites = new MediaHost[31];
                        Actor.objectSprites[2] = loadSprite(2, 1 << 0, true, true);
                        GameCanvas.closePack();
                        introDone = true;
                        introDone2 = false;
                    }
                    break;

            }
        }
        if (!paused) {
            heroHealth++;
            if (heroHealth > progressMax) {
                paused = true;
                if (phase == 1) {
                    setTransition(0, 1, false);
                }
                if ((phase == 1) && bossActive && !busy) {
                    loadStage();
                } else if ((phase == 1) && levelIndex < 10 && busy) {
                    Actor.stats[8] = LevelTable.values[levelIndex][1];
                    Actor.stats[2] = LevelTable.values[levelIndex][0];
                    currentLevel.attributes[1] = Actor.stats[2];
                    currentLevel.attributes[2] = Actor.stats[2];
                    if (currentLevel.attributes[1] > 0) {
                        currentLevel.attributes[4] = 0;
                        currentLevel.attributes[3] = 0;
                    }
                } else if ((phase == 1) && !bossActive && !busy && levelIndex > 0) {
                    try {
                        readSaveData();
                        restoreWeapons();
                    } catch (Exception ex) {
                    }
                    Actor.savedStats = Actor.stats;
                    Actor.statsRestored = true;
                }
                saveData2[53] = 0;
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
            for (int i = 0; i < OffsetTable.table.length; i++) {
                SoundPlayer.loadTrack("/3", OffsetTable.table[i]);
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

    private static void setOverlay(int bottom, int pending, boolean flag) {
        pendingIndex = pending;
        bottomMessage = bottom;
        paused2 = flag;
    }

    private static void drawOverlay() {
        if (paused2) {
            GameCanvas.setFillColor(0xff000000);
            GameCanvas.fillRect(0, GameCanvas.screenHeight() - 20,
                    GameCanvas.screenWidth(), 20);
        }

        if (spriteSheets[2] != null) {
            spriteSheets[2].setPalette(0);
            // left corner
            if (pendingIndex != -1) {
                if (pendingIndex == -2) {
                    spriteSheets[9].drawFrame(GameCanvas.graphics, 1, 0, GameCanvas.screenHeight(), 0);
                } else {
                    spriteSheets[9].drawFrame(GameCanvas.graphics, 105, 27, GameCanvas.screenHeight() - (-1), 0);
                }
            }
            // right corner
            if (bottomMessage != -1) {
                if (bottomMessage == -2) {
                    spriteSheets[9].drawFrame(GameCanvas.graphics, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight(), 0);
                } else {
                    spriteSheets[9].drawFrame(GameCanvas.graphics, 106, GameCanvas.screenWidth() - 27, GameCanvas.screenHeight() - (-1), 0);
                }
            }
        }
    }

    private static void openTextMenu(int textId) {
        loadProgress = 0;
        pressedKey = textId;
        pendingMessage = getText(pressedKey);
        creditsText = spriteSheets[2].wrapText(pendingMessage, 192);
        spriteSheets[2].prepareString(creditsText);
        dirtyMenu = true;
        running = true;
    }

    private static void openTextBox(String text) {
        loadProgress = 0;
        pressedKey = -1;
        pendingMessage = text;
        creditsText = spriteSheets[2].wrapText(pendingMessage, 192);
        spriteSheets[2].prepareString(creditsText);
        dirtyMenu = true;
        running = true;
    }

    private static void openSelectMenu(int textId, int start, boolean extra) {
        loadProgress = 1;
        hasExtra = extra;
        pressedKey = textId;
        pendingMessage = getText(pressedKey);
        menuCursor = start;
        bestScore2 = start;
        creditsText = spriteSheets[2].wrapText(
                pendingMessage, 192);
        spriteSheets[2].prepareString(creditsText);
        dirtyMenu = true;
        running = true;
        playDefaultMusic();
    }

    private static void handleMenuInput() {
        int key = GameCanvas.readKey();
        if (loadProgress == 1) {
            if (key == 2 || key == 14
                    || key == 1 || key == 8) {
                menuCursor = (menuCursor + 1) % 2;
                dirtyMenu = true;
            }
        }
        if ((key == 18) || (key == 5) || (key == 11)) {
            playDefaultMusic();
            actionPending = true;
            running = false;
        }
        if ((loadProgress == 1) && hasExtra && (key == 19)) {
            actionPending = true;
            running = false;
            menuCursor = 2;
        }
        if (selectionReset) {
            menuCursor = bestScore2;
        }
    }

    private static void drawMenu(Graphics graphics) {
        if (loadProgress == 0) {
            spriteSheets[2].drawWrapped(graphics, creditsText, GameCanvas.screenWidth() >> 1, 190, 3);
        } else if (loadProgress == 1) {
            spriteSheets[2].setPalette(0);
            spriteSheets[2].drawWrapped(graphics, creditsText, GameCanvas.screenWidth() >> 1, 132, 3);

            spriteSheets[2].prepareString(getText(6));
            spriteSheets[9].drawFrame(
                    GameCanvas.graphics, 107,
                    GameCanvas.screenWidth() >> 1, 210 + (menuCursor == 0 ? 22 : 0), 0);

            spriteSheets[2].setPalette((menuCursor == 1) ? 1 : 0);
            spriteSheets[2].drawString(graphics,
                    getText(6), GameCanvas.screenWidth() >> 1, 212, 3);

            spriteSheets[2].setPalette((menuCursor == 0) ? 1 : 0);
            spriteSheets[2].drawString(graphics,
                    getText(7), GameCanvas.screenWidth() >> 1, 234, 3);
        }
    }

    private static void drawScreen(Graphics graphics) {
        int savedPending = pendingIndex;
        int savedBottom = bottomMessage;
        boolean savedFlag = paused2;

        if (loadProgress == 1) {
            if (hasExtra) {
                setOverlay(2, 0, false);
            } else {
                setOverlay(-1, 0, false);
            }
        } else {
            setOverlay(-1, 1, false);
        }

        drawOverlay();

        setOverlay(savedBottom, savedPending, savedFlag);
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
            if (currentClass() != 6) {
            } else {
                res = true;
            }
        } else {
            res = true;
        }
        if (res) {
            removeItem(66, true);
        }
        if (saveData2[56] == 0) {
            removeItem(38, false);
        }
    }

    private static void findFirstLocked() {
        lastScore = argSlots[5];
        itemCount = 0;
        for (int i = 0; i < 6; i++) {
            for (int j = 2; j < tileTable[i].length; j++) {
                if (((tileTable[i][j] > 0) && (saveData2[tileTable[i][j]] == 0))) {
                    itemCount = i;
                    break;
                }
            }
            if (itemCount == 0) {
            } else {
                break;
            }
        }
        if (itemCount == 0) {
            itemCount = 6;
        }
    }

    private static int firstUnlockedSlot() {
        for (int slot = 29; slot <= 36; slot++) {
            if (saveData2[slot] == 0) {
                return slot - 29 + 1;
            }
        }
        return 0;
    }

    private static void selectItem(int slot, int visible) {
        scrollOffset = 0;
        highlightX = visible;
        cursor = (slot < 0) ? 0 : argSlots[slot];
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
            if (cursor > highlightX - 1) {
                scrollOffset = cursor - (highlightX - 1);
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
                    scrollOffset = 0 > (itemCount - highlightX) ? 0 : (itemCount - highlightX);
                }
            } while ((menuItems[cursor] & 0x80000000) == 0x80000000);
            dirtyMenu = true;
        }

        if ((key == 2) || (key == 14)) {
            do {
                cursor++;
                if (cursor > scrollOffset + highlightX - 1) {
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

        int y = startY - (((itemCount < highlightX ? itemCount : highlightX) - 1) * 22 >> 1);

        for (int row = 0, idx; row < (itemCount < highlightX ? itemCount : highlightX); row++) {
            if ((idx = (scrollOffset + row) % itemCount) >= 0) {
                String label = getText(menuItems[idx] & 0xfffffff);
                if ((menuItems[idx] & 0xfffffff) == 0x19) {
                    if (isIdle()) {
                        label = new StringBuffer().append(label).append("  ").append(getText(0x1b)).toString();
                    } else {
                        label = new StringBuffer().append(label).append("  ").append(getText(0x1c)).toString();
                    }
                }
                spriteSheets[2].prepareString(label.toUpperCase());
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
                spriteSheets[2].drawString(graphics, label.toUpperCase(), GameCanvas.screenWidth() >> 1, y, 3);
            }
            y += 22;
        }
    }

    private static void drawBackground(Graphics graphics) {
        if (images[0] != null) {
            graphics.drawImage(images[0], 0, 0, 0);
        } else {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
        }
        if ((currentScreen == 6) || (currentScreen == 3)) {
            spriteSheets[17].drawFrame(graphics, 0, 0, 0, 0);
        }
    }

    private static void drawScrollArrows(Graphics graphics, int startY) {
        int y = startY - (((itemCount < highlightX ? itemCount : highlightX) - 1) * 22 >> 1);
        int offset = 22 + (2 * GameCanvas.sin(currentTime >> 1) >> 8);
        GameCanvas.graphics.setClip((GameCanvas.screenWidth() >> 1) - 17, y - offset - 12, 34, 24);
        if (images[0] != null) {
            drawBackground(graphics);
        }

        spriteSheets[9].drawFrame(GameCanvas.graphics, 62,
                (GameCanvas.screenWidth() >> 1), y - offset, 0);

        int bottomY = y + 22 * (itemCount < highlightX ? itemCount : highlightX);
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

}
