public final class GameScreen extends GameCanvas implements Config {
    public static int screenState;
    public static boolean paused;
    public static int frameCount;
    public static int tickCount;
    static int baseY;
    public static int menuIndex;
    public static int phase2;
    public static int lives;
    public static int subState;
    public static boolean soundEnabled;
    public static String currentText;
    public static boolean initialized = false;
    public static int nextState;
    public static String statusText;
    public static int[] argSlots = new int[8];
    public static int[] menuItems = new int[20];
    public static int scrollY;
    public static int bestTime = 9999;
    public static boolean vibrationEnabled = false;

    public static final int[][] tileTable = {
            {
                    0x00, 0x38, -1
            }, {
            0x01, 0x1D, 0x38
    }, {
            0x02, 0x1E, 0x1D
    }, {
            0x03, 0x1F, 0x1E
    }, {
            0x04, 0x20, 0x1F
    }, {
            0x05, 0x21, 0x20
    }, {
            0x06, 0x22, 0x21
    }, {
            0x07, -1, 0x22
    }, {
            0x08, -1, 0x39
    }
    };

    static int cinematicCount2;
    static boolean[] cinematicRunning;
    static int[] cinematicParams;
    static byte[] actorData;
    static int bodyY;
    static int bodyX;
    static boolean showHud;
    static Actor activeSprite;
    static int bodyHeight;
    public static int stateTimer;
    static int cursorX;
    static int cursorY;
    static int menuOffset;
    public static int currentTime;
    public static int[] pathBuffer;
    public static int hudOffsetY;
    public static boolean hasBonus;
    int pulseTicks;
    int pulsePhase;
    public static boolean soundMuted;
    public static int lastMapId;
    public static TextFont[] spriteSheets;
    public static boolean hasMatch;
    public static boolean fadeIn;
    public static String message;
    public static int highScore;
    public static int cursorFrame;
    public static boolean fireEnabled;
    public static boolean bossActive;
    public static int[] menuColors;
    public static int[] bestScores;
    public static int bonusLives;
    public static boolean autoMove;
    public static boolean gameLost;
    public static boolean autoPlay;
    public static int mapOffsetY;
    public static int viewWidth;
    public static int viewHeight;
    public static int levelIndex;
    public static Actor camera;
    public static Actor currentLevel;
    public static boolean busy;
    public static byte[] saveData2;
    public static int[] cellCosts;
    public static boolean conditionResult;
    public static boolean conditionChain;
    public static int hudLeft;
    public static int hudTop;
    public static int comboCount3;
    public static int pickupCount;
    public static int hitCount;
    public static int[][] levelData;
    public static int entryCount;
    public static String hintText;
    public static Actor dialogBox;
    public static int coinCount;
    public static int frameIndexB;
    public static int difficulty2;
    public static Animation gameOverSheet;
    public static int bonusCounter3;
    public static boolean bgmEnabled;
    public static boolean retryFlag;
    static boolean cancelled;
    static int lastScore;
    public static int lastTarget;

    /**
     * Steps the foreground cinematics and reports whether all of them are done.
     */
    private static boolean isSequenceDone() {
        try {
            Actor.updateAll();
        } catch (Exception e) {
        }

        boolean res = true;
        for (int i = 0; i < bodyY; i++) {
            res &= stepScript(bodyX + i);
        }
        return res;
    }

    private static void stopBackgroundCinematics() {
        // Step the running cinematics outside the foreground range
        for (int i = 0; i < cinematicCount2; i++) {
            if (cinematicRunning[i]) {
                if ((i >= bodyX && i < bodyX + bodyY)) {
                    continue;
                }
                boolean finished = stepScript(i);
                if (finished) {
                    // Looping cinematics restart, the others stop
                    if ((actorData[i] & 2) != 0) {
                        loadTrack(i, true);
                    } else {
                        resetTrack(i);
                        new StringBuffer().append("Background Cinematic ").append(i).append(" Stopped");
                    }
                }
            }
        }
    }

    private static void finishCinematics() {
        if (showHud && (GameCanvas.isKeyPressed(11) || GameCanvas.isKeyPressed(5))) {
            while (!isSequenceDone()) {
            }

            stopAllTracks();
            restartLevel();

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
                    setTrackFlag(b, false);

                } else if (a == 2) {
                    setTrackFlag(b, true);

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
                        conditionChain = false;

                    }
                    return;

                    case 1: {

                        conditionResult = false;
                        conditionChain = true;

                    }
                    return;
                }
            }

            return;

            case 104: {

                if (a < 2)
                {
                    hudLeft = a;
                }
                else if (a == 2) {
                    hudLeft = b;
                } else if (a == 3) {
                    if (conditionResult) {
                        hudLeft = 1;
                    } else {
                        hudLeft = 0;
                    }
                } else if (a == 4) {
                    hudLeft = saveData2[b];
                } else if (a == 5) {
                    hudLeft = cellCosts[b];
                } else if (a > 5) {
                    return;
                }

            }

            return;

            case 105: {

                if (a < 2)
                {
                    hudTop = a;
                }
                else if (a == 2) {
                    hudTop = b;
                } else if (a == 3) {
                    if (conditionResult) {
                        hudTop = 1;
                    } else {
                        hudTop = 0;
                    }
                } else if (a == 4) {
                    hudTop = saveData2[b];
                } else if (a == 5) {
                    hudTop = cellCosts[b];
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

                        if (conditionChain) {
                            if (hudLeft == hudTop) {
                                conditionResult = true;
                                return;
                            } else {
                                return;
                            }
                        } else {
                            if (hudLeft == hudTop && conditionResult) {
                                conditionResult = true;
                                return;
                            }
                        }

                        conditionResult = false;
                    }
                    return;
                    // Not equal
                    case 1: {

                        if (conditionChain) {
                            if (hudLeft != hudTop) {
                                conditionResult = true;
                                return;
                            } else {
                                return;
                            }
                        } else {
                            if (hudLeft != hudTop && conditionResult) {
                                conditionResult = true;
                                return;
                            }
                        }

                        conditionResult = false;
                    }
                    return;
                    // Less than
                    case 2: {

                        if (conditionChain) {
                            if (hudLeft < hudTop) {
                                conditionResult = true;
                                return;
                            } else {
                                return;
                            }
                        } else {
                            if (hudLeft < hudTop && conditionResult) {
                                conditionResult = true;
                                return;
                            }
                        }

                        conditionResult = false;
                    }
                    return;
                    // Greater than
                    case 3: {
                        if (conditionChain) {
                            if (hudLeft > hudTop) {
                                conditionResult = true;
                                return;
                            } else {
                                return;
                            }
                        } else {
                            if (hudLeft > hudTop && conditionResult) {
                                conditionResult = true;
                                return;
                            }
                        }

                        conditionResult = false;

                    }

                    return;
                    // Greater than or equal
                    case 4: {
                        if (conditionChain) {
                            if (hudLeft >= hudTop) {
                                conditionResult = true;
                                return;
                            } else {
                                return;
                            }
                        } else {
                            if (hudLeft >= hudTop && conditionResult) {
                                conditionResult = true;
                                return;
                            }
                        }

                        conditionResult = false;

                    }
                    return;
                    // Less than or equal
                    case 5: {
                        if (conditionChain) {
                            if (hudLeft <= hudTop) {
                                conditionResult = true;
                                return;
                            } else {
                                return;
                            }
                        } else {
                            if (hudLeft <= hudTop && conditionResult) {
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
                        setTrackFlag(b, false);
                    } else if (a == 2) {
                        setTrackFlag(b, true);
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

                if (!(conditionResult)) {

                    if (a == 0) {
                        startCinematic(b);

                    } else if (a == 1) {
                        setTrackFlag(b, false);

                    } else if (a == 2) {
                        setTrackFlag(b, true);
                    }

                }

            }
            return;

            case 110: {

                if (!(conditionResult)) {
                    executeOpcode(a, b, c, d, -1);
                }

            }
            return;

            case 111: {

                Actor dispatcher = Actor.findById(c);

                if (c == 0x00) {
                    fireEnabled = false;
                } else {
                    fireEnabled = true;
                }

                //Check if it is an override for conversation
                if (a == -100) {
                    startText(
                            getText(0xe4));
                } else if (a == -101) {
                    startText(
                            getText(0xe5));
                } else if (a == -102) {
                    startText(
                            getText(0xf8));
                } else {
                    startText(
                            (getText(270 + a % 1000)));
                }

                comboCount3 = 0;
                pickupCount = 0;
                hitCount = 0;

                if (dispatcher == null || !fireEnabled) {
                    return;
                }

                switch (dispatcher.type) {
                    case 2:
                        getText(dispatcher.params[0] % 1000);
                        break;

                    case 5:

                        int id1 = 0;

                        if (comboCount3 < 4) {
                            id1 = comboCount3;
                        }

                        getText((dispatcher.params[0] + id1) % 1000);
                        break;

                }

            }

            return;


            case 112: {
                if (a < 2) {
                    saveData2[c] = (byte) (a);
                } else if (a == 2) {
                    saveData2[c] = (byte) (b);
                } else if (a == 3) {
                    if (conditionResult) {
                        saveData2[c] = 1;
                    } else {
                        saveData2[c] = 0;
                    }
                } else if (a == 4) {
                    saveData2[c] = (saveData2[b]);

                } else if (a == 5) {
                    saveData2[c] = (byte) (cellCosts[b]);

                }
            }

            return;

            case 0x0071: {
                Actor CS;

                if ((CS = Actor.findById(a)) != null) {
                    int x = CS.posX >> 8;
                    int y = CS.posY >> 8;

                    int offsetX = x - viewWidth / 2;
                    int offsetY = (y) - ((viewHeight - 54) >> 1);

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

                if (busy) {
                    for (int i = 0; i < tileTable.length; i++) {
                        if (tileTable[i][0] == levelIndex) {
                            argSlots[5] = i;
                            break;
                        }
                    }

                    subState = 3;
                    phase2 = 0x02;
                    lives = 0x07;
                    subState = 0x02;
                    int textId = GameCanvas.randomBetween(0xB6, 0xBB);
                    currentText = spriteSheets[0x02].wrap(getText(textId), 200);

                } else if (a == 0x32) {
                    argSlots[0] = 0;
                    phase2 = 0x02;
                    lives = 0x06;
                    subState = 0;
                    hasBonus = true;

                    if (levelIndex > 0) {
                        saveData2[29 + levelIndex - 1] = 1;
                    }
                    bossActive = false;

                } else if (a == -1) {
                    writeSaveData();
                    levelIndex = firstUnlockedSlot();
                    lastScore = tileTable[levelIndex][0];
                    lives = 0x11;
                    phase2 = 0x03;
                    bossActive = false;
                    subState = 0x01;
                } else {
                    hasBonus = false;
                    if (levelIndex > 0) {
                        saveData2[29 + levelIndex - 1] = 1;
                    }

                    GameCanvas.randomBetween(0xB6, 0xBB);
                    int overworldIndex = 0;
                    levelIndex = a;
                    lastScore = tileTable[levelIndex][0];
                    lives = 0x11;
                    phase2 = 0x03;
                    bossActive = false;
                    subState = 0x01;

                }

                if (lastMapId < 6) {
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

                subState = 0x02;
                currentText = spriteSheets[0x02].wrap(
                        (getText(a % 1000)), 200);

            }
            return;

            // Load Conversation Pop-ups
            case 0x0077: {

                levelData = null;
                System.gc();

                hintText = getText(270 + a % 1000);

                levelData = new int[b][];

                for (int i = 0; i < b; i++) {
                    levelData[i] = new int[0x02];
                }

                dialogBox = Actor.findById(c);

                entryCount = 0;

            }
            return;

            case 0x0078: {

                try {
                    levelData[entryCount][0] = 270 + a % 1000;
                    levelData[entryCount][1] = b;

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

                Actor dispatcher, _horseman;

                if (a == 0) {
                    _horseman = currentLevel;
                } else {
                    _horseman = Actor.findById(a);
                }

                dispatcher = Actor.findById(b);

                if (_horseman == null || dispatcher == null) {
                    return;
                }

                if (_horseman.type == 0x06 || _horseman.type == 0x05) {

                    // Setting the destination
                    _horseman.target = new int[]{dispatcher.posX, dispatcher.posY};
                    _horseman.moveTo(_horseman.target);

                    _horseman.setAnimation(_horseman.type == 0x05 ? 0x0b : 0x0a, -1);

                    _horseman.flags |= 0x200;

                    if (_horseman.target != null) {
                        coinCount += 1;
                    }
                }

            }
            return;

            case 0x007b: {

                if (coinCount > 0) {
                    frameIndexB = 0;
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
                    cellCosts[c] = (byte) (a);
                } else if (a == 2) {
                    cellCosts[c] = (byte) (b);
                } else if (a == 3) {
                    if (conditionResult) {
                        cellCosts[c] = 1;
                    } else {
                        cellCosts[c] = 0;
                    }
                } else if (a == 4) {
                    cellCosts[c] = (byte) (cellCosts[b]);

                } else if (a == 5) {
                    cellCosts[c] = (byte) (cellCosts[b]);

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
                                actor.target = new int[]{(currentLevel.posX), (currentLevel.posY)};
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
                                lastTarget = 0;
                                break;
                            }

                            case 1: {
                                lastTarget = 3;
                                break;
                            }

                            case 2: {
                                lastTarget = 5;
                                break;
                            }

                            case 3: {
                                lastTarget = 9;
                                break;
                            }

                            case 4: {
                                lastTarget = 12;
                                break;
                            }

                            case 5: {
                                lastTarget = 15;
                                break;
                            }
                            case 6: {
                                lastTarget = 17;
                                break;
                            }
                            case 7: {
                                lastTarget = 19;
                                break;
                            }

                            case 8: {
                                lastTarget = 21;
                                break;
                            }

                            case 9: {
                                lastTarget = 23;
                                break;
                            }

                            default: {
                                lastTarget = 5;
                                break;
                            }
                        }

                    }
                    return;

                    case 1: {
                        switch (b) {
                            case 0: {
                                lastTarget = 1;
                                break;
                            }

                            case 1: {
                                lastTarget = 4;
                                break;
                            }

                            case 2: {
                                lastTarget = 6;
                                break;
                            }
                            case 3: {
                                lastTarget = 10;
                                break;
                            }

                            case 4: {
                                lastTarget = 13;
                                break;
                            }

                            case 5: {
                                lastTarget = 16;
                                break;
                            }

                            case 6: {
                                lastTarget = 18;
                                break;
                            }

                            case 7: {
                                lastTarget = 20;
                                break;
                            }

                            case 8: {
                                lastTarget = 22;
                                break;
                            }

                            case 9: {
                                lastTarget = 24;
                                break;
                            }
                        }
                    }
                    return;

                    case 2: {
                        lastTarget = 11;
                    }
                }

            }

            return;

            case 0x0085: {
                if (currentLevel == null) {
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
                    currentLevel.refill();

                    if (levelIndex > 0x05) {
                        writeSaveData();
                    }
                } else {
                    int x = currentLevel.addItem(a, b);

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
                            getText((0xde + collect))).append(
                            " x ").append(x).toString();
                }

                if (c != 0) {
                    executeOpcode(0x64, 1, c, -1, -1);
                }
            }

            return;

            case 0x0086: {
                Actor horseman, dispatcher;

                if (a == 0) {
                    horseman = currentLevel;
                } else {
                    horseman = Actor.findById(a);
                }

                dispatcher = Actor.findById(b);

                if (horseman == null || dispatcher == null) {
                    return;
                }

                if (horseman.type == 0x06 || horseman.type == 0x05) {

                    // Setting the destination
                    horseman.target = new int[]{dispatcher.posX, dispatcher.posY};
                    horseman.moveTo(horseman.target);
                    horseman.setAnimation(horseman.type == 0x05 ? 0x0b : 0x0a, -1);
                    cancelled = true;
                    horseman.flags |= 0x200;
                }
            }

            return;

            case 0x0087: {
                int x = b << 0x08, y = c << 0x08;
                Actor actor = new Actor();

                switch (a) {
                    case 0x00:
                        Actor.spawn(x, y, 0x01, false);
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
                        Actor.spawn(x, y, 0x00, false);
                        break;
                }
            }

            return;

            case 0x0088: {

                int[] setupArgs;

                setupArgs = Actor.getBossInfo(a);
                bossActive = true;

                menuColors = new int[]{setupArgs[0x01], setupArgs[0x02]};

                Actor.globalStats[0x02] = currentLevel.stats[0x01];
                Actor.globalStats[currentLevel.statModifier[0x00]] = currentLevel.statModifier[0x02];

                bonusLives = b;

                if (bestScores == null) {
                    bestScores = new int[0x0c];
                }

                bestScores[0x05] = Actor.globalStats[0x05];
                bestScores[0x08] = Actor.globalStats[0x08];
                bestScores[0x02] = Actor.globalStats[0x02];

                Actor.messageTimer = 1500;
                message = getText(219);
                cursorFrame = highScore;
            }
            return;

            case 0x008a:
                setViewport(a, b);
                return;

            case 0x008d: {

                if (hasMatch) {
                    hasMatch = false;
                    return;
                }

                hasMatch = true;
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
                difficulty2 = a;
                return;

            case 0x008f: {
                fadeIn = !fadeIn;
                return;
            }

            case 0x0090:
                currentLevel.flags |= 0x0010;
                currentLevel.kill();

                bodyHeight = 0;
                currentLevel.health = 0;

                return;

            case 0x0091: {

                if (a >= 0x01 && a <= 0x09) {

                    bgmEnabled = true;
                    retryFlag = false;

                    bonusCounter3 = a;

                    gameOverSheet.play(0x12 + (a - 0x01), -1);

                    Actor.dirty = true;
                    return;
                }

            }

            break;

            case 0x0092: {

                bgmEnabled = false;

                if (mapOffsetY == 0x02) {
                    stopAllTracks();
                    restartLevel();
                }

                if (retryFlag) {
                    executeOpcode(0x64, 0, a, -1, -1);

                    retryFlag = false;

                    gameOverSheet.play(0x1d, -1);
                } else {
                    executeOpcode(0x64, 0, b, -1, -1);

                    gameOverSheet.play(0x1e, -1);
                }

                bodyHeight = 1500;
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

                if (highScore == 999) {
                    Actor.collectEnabled = false;
                }
                highScore += a;

                if (highScore < 0) {
                    highScore = 0;
                } else if (highScore > 999) {
                    highScore = 999;
                }
            }
            return;

            case 0x009b: {

                autoPlay = a == 0;

            }
            return;
            case 0x009c: {

                cancelled = true;
                currentLevel.animation.play(202, 1);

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
}
