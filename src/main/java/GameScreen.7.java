import javax.microedition.lcdui.Graphics;

public final class GameScreen extends GameCanvas implements Config
{
    public static int currentMode;
    public static int animTick;
    public static int currentTime;
    static int baseY;
    public static int progressMax;
    public static int phase2;
    public static boolean paused;
    public static int pendingIndex = -1;
    public static boolean running = false;
    public static boolean actionPending = false;
    public static int loadProgress;
    public static int pressedKey;
    public static int[] argSlots = new int[8];
    public static int itemCount;
    public static boolean autoRepeat = false;
    public static final int[] defaultItems = {
        66, 39, 38, 45, 46, 48, 51
    };
    public static final int[][] tileTable = {
        {
            0, 56, -1
        }, {
            1, 29, 56
        }, {
            2, 30, 29
        }, {
            3, 31, 30
        }, {
            4, 32, 31
        }, {
            5, 33, 32
        }, {
            6, 34, 33
        }, {
            7, -1, 34
        }, {
            8, -1, 57
        }
    };
    public static final int jumpTable[] = {
        -1, 7, 7, 7, 7, 7, 7, -1, -1, 
        -1, -1, -1, -1, -1
    };
    static int cinematicParams[];
    static int bodyY;
    static int bodyHeight;
    public static int bestScore;
    static int cameraY;
    static boolean forceExit;
    public static int balance;
    public static boolean needsRedraw2;
    static int keyRepeat;
    static int heldFrames;
    static int gemCount;
    static int comboCount;
    static int alertTimer;
    static int fadeTarget;
    static int bonusCounter2;
    static int enemyDamage[];
    static int rowCounter;
    public static int bonusTimer;
    public static int levelScoreStep;
    static byte saveData[];
    public static MediaHost spriteSheets[];
    public static String creditsText;
    public static boolean cheatEnabled;
    public static boolean hasMatch;
    public static int achievementBits;
    public static int hpDisplay;
    public static int highScore;
    public static int cursorFrame;
    public static int cursorDelay;
    public static boolean confirmPressed;
    public static boolean fireEnabled;
    public static int menuColors[];
    public static int bestScores[];
    public static int bonusLives;
    public static int bulletSpeed;
    public static int spawnSpeed;
    public static int bossHealth;
    public static boolean cameraLocked;
    public static int lastTargetX;
    public static int lastTargetY;
    public static boolean leftPushing;
    public static boolean rightPushing;
    public static int cooldown2;
    public static boolean autoPlay;
    public static int mapOffsetY;
    public static int mapScale;
    public static boolean gridVisible;
    static int gridValues[];
    public static int cameraOffsetX;
    public static int cameraOffsetY;
    public static int levelIndex;
    public static Actor camera;
    public static Actor currentLevel;
    public static Actor focusTarget;
    public static boolean blinkOn;
    public static byte saveData2[];
    public static int hudRight;
    public static int hudBottom;
    public static String creditsText2;
    public static short lineMetrics[];
    public static int scrollStep;
    public static int pickupCount;
    public static int hitCount;
    public static short bannerPixels[];
    public static int frameCounter;
    public static int levelData[][];
    public static int entryHeights[];
    public static int entryCount;
    public static String hintText;
    public static Actor dialogBox;
    public static SoundPlayer hintSprite;
    public static SoundPlayer hudSheet;
    public static short hintLayout[];
    public static String hudLabel;
    public static short entryLayouts[][];
    public static short frameDurations[];
    public static int coinCount;
    public static int frameIndexB;
    public static int frameDelay;
    public static SoundPlayer gameOverSheet;
    public static int bonusCounter3;
    public static boolean bgmEnabled;
    public static boolean retryFlag;
    public static final int combinations[][];
  static int rescueCount;
  public static boolean centerPending;

    private static void returnToPlay()
    {
        bestScore |= 2;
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
        Actor target = Actor.findActor(targetId);
        if (target != null) {
            target.sendCommand(command, arg0);
        }
    }

    private void render()
        throws Exception
    {
        surface.setClip(0, 0, screenWidth(), screenHeight());
        if (isBusy() || currentLevel.flags[0x15] == 1) {
            bestScore = -1;
        } else {
            drawHud();
        }
        Actor.resetFrame();
        if (cameraY > 0) {
            drawBorder(surface);
            cameraY--;
        }
        checkCodeA();
        surface.setClip(0, 0, screenWidth(), 266);
        surface.setClip(0, 0, screenWidth(), screenHeight());
        paintStatus(surface);
        Actor.tickEffects();
        if (currentLevel.flags[0x15] == 1) {
            drawHud();
            if ((bestScore & 2) > 0) {
                drawHud();
            }
            drawCursor((screenWidth() >> 1) + Actor.offsetX,
                       (screenHeight() >> 1) + Actor.offsetY);
        }
        if (centerPending && rescueCount == 0) {
            drawCursor(screenWidth() >> 1, screenHeight() >> 1);
        }
        if (gameOverSheet != null && bgmEnabled) {
            clearScreen();
            currentLevel.view.depth = currentLevel.depth;
            Actor.alternateSheets[currentLevel.sheetIndex].frameNo = currentLevel.timer % 10;
            int frame = currentLevel.timer / 10;
            if (!confirmPressed) {
                frame += 3;
            }
            currentLevel.view.animation.setFrame(frame);
            currentLevel.view.refresh();
            gameOverSheet.setPosition(currentLevel.drawX, (currentLevel.drawY - 96));
            gameOverSheet.advance(GameCanvas.frameTicks);
            gameOverSheet.update();
            bodyHeight = 0;
        }
        if (gameOverSheet != null && bodyHeight > 0) {
            bodyHeight -= GameCanvas.frameTicks;
            gameOverSheet.setPosition(currentLevel.drawX, (currentLevel.drawY - 96));
            gameOverSheet.advance(GameCanvas.frameTicks);
            gameOverSheet.update();
        }
        if (hudRight < hudBottom) {
            drawScrollHint();
        }
    }

    private static void updateState()
        throws Exception
    {
        if (animTick % 1000 == 0) {
            System.gc();
            Thread.sleep(10L);
        }
        int key = GameCanvas.pollKey();
        if (bonusCounter3 > 0 && key == 6 + bonusCounter3) {
            retryFlag = true;
            bgmEnabled = false;
        }
        // set once every 66 ms of accumulated frame time
        boolean tick30 = false;
        frameCounter += GameCanvas.frameTicks;
        if (frameCounter >= 66) {
            frameCounter %= 66;
            tick30 = true;
        }
        switch (mapOffsetY) {
        case 0:
            if (levelIndex == 2) {
                if (frameDelay > 0) {
                    frameDelay--;
                } else {
                    frameDelay = GameCanvas.randomInt(50, 150);
                }
            }
            if (tick30) {
                if (key == 17) {
                    blinkOn = !blinkOn;
                }
                stopBackgroundCinematics();
            }
            break;

        case 1:
            switch (pickupCount) {
            case 0:
                if (GameCanvas.isKeyHeld(11) || GameCanvas.isKeyHeld(5)) {
                    hudRight += scrollStep;
                }
                if (hudRight >= hudBottom) {
                    hudRight -= scrollStep;
                    bestScore = -1;
                    setState(mapScale);
                }
                break;
            default:
                break;
            }
            GameCanvas.clearKeys();
            break;

        case 2:
            if (tick30) {
                stopBackgroundCinematics();
                finishCinematics();
            }
            break;

        case 3:
            if (tick30) {
                returnToPlay();
            }
            break;

        case 7:
        case 8:
            frameIndexB++;
            if (coinCount == 0 || frameIndexB > 450) {
                coinCount = 0;
                setState(mapScale);
            }
            if (tick30) {
                stopBackgroundCinematics();
            }
            break;
        case 11:
            if (tick30) {
                stopBackgroundCinematics();
            }
            break;
        }
        if ((currentLevel.stateFlags & 2) != 0
            || mapOffsetY == 1
            || mapOffsetY == 5
            || mapOffsetY == 9) {
            int shakeX = 0;
            int shakeY = 0;
            if (bulletSpeed > 0) {
                bulletSpeed--;
                int test1 = GameCanvas.randomInt(0, 4);
                if (test1 == bossHealth) {
                    test1 = (test1 + 2) % 4;
                }
                bossHealth = test1;
                shakeX = bossHealth == 1 ? spawnSpeed : bossHealth == 3 ? -spawnSpeed : 0;
                shakeY = bossHealth == 0 ? -spawnSpeed : bossHealth == 2 ? spawnSpeed : 0;
                CameraHelper.setTarget(1, (camera.posX >> 8) + shakeX, (camera.posY >> 8) + shakeY);
                baseY = CameraHelper.getCameraY(1);
            }
        } else
        if (focusTarget != null) {
            int adjustX = 0;
            int adjustY = 0;
            int result = 0;
            if (currentLevel != null) {
                int r;
                if (currentLevel.flags[3] == 0) {
                    r = currentLevel.computeDirection();
                } else if (currentLevel.flags[17] == 0) {
                    r = 0;
                } else if (currentLevel.flags[17] == 2) {
                    r = 2;
                } else if (currentLevel.flags[17] == 4) {
                    r = 4;
                } else {
                    r = 6;
                }
                if (currentLevel.flags[7] == 1) {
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
            if (currentLevel.flags[21] == 1) {
                tx = GameCanvas.clampOffset(Actor.targetPos[0], cameraOffsetX);
                ty = GameCanvas.clampOffset(Actor.targetPos[1], cameraOffsetY);
                cameraLocked = false;
            } else
            if (currentLevel.target != null
                && !Actor.facingLeft) {
                tx = GameCanvas.clampOffset(currentLevel.posX + currentLevel.target.posX >> 1, cameraOffsetX);
                ty = GameCanvas.clampOffset(currentLevel.posY + currentLevel.target.posY >> 1, cameraOffsetY);
            } else {
                tx = GameCanvas.clampOffset(focusTarget.posX, cameraOffsetX) + adjustX;
                ty = GameCanvas.clampOffset(focusTarget.posY, cameraOffsetY) + adjustY;
            }

            if (cameraLocked) {
                if (GameCanvas.absValue(lastTargetX - focusTarget.posX) > 10240
                    || GameCanvas.absValue(lastTargetY - focusTarget.posY) > 10240
                    || mapOffsetY != 0) {
                    cameraLocked = false;
                }
            } else {
                camera.moveTo(tx, ty, 38400);
                lastTargetX = focusTarget.posX;
                lastTargetY = focusTarget.posY;
                if (camera.posX == tx && camera.posY == ty)
                {
                    if ((currentLevel.state == 128
                            || (currentLevel.state == 130)
                            && currentLevel.target == null)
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
            } else  if (currentLevel.hp < currentLevel.maxHp
                && (currentLevel.state == 128
                || currentLevel.state == 129
                && Actor.facingLeft
                || currentLevel.state == 133
                || currentLevel.state == 134)
                || currentLevel.flags[7] == 1) {
                currentLevel.playAnim(15);
            }

            // camera shake
            int shakeX = 0;
            int shakeY = 0;
            if (bulletSpeed > 0) {
                bulletSpeed--;
                int test1 = GameCanvas.randomInt(0, 4);
                if (test1 == bossHealth) {
                    test1 = (test1 + 2) % 4;
                }
                bossHealth = test1;
                shakeX = bossHealth == 1 ? spawnSpeed : bossHealth == 3 ? -spawnSpeed : 0;
                shakeY = bossHealth == 0 ? -spawnSpeed : bossHealth == 2 ? spawnSpeed : 0;
            }
            clearWorkArea();
            CameraHelper.setTarget(1, GameCanvas.toPixels(camera.posX) + shakeX, GameCanvas.toPixels(camera.posY) + shakeY);
            gridValues[0] = CameraHelper.getCameraX(1) << 8;
            gridValues[1] = CameraHelper.getCameraY(1) << 8;
            gridValues[2] = CameraHelper.getCameraX(1) + GameCanvas.screenWidth() << 8;
            gridValues[3] = CameraHelper.getCameraY(1) + GameCanvas.screenHeight() << 8;
            baseY = CameraHelper.getCameraY(1);
        }
        if (currentLevel != null && hasMatch) {
            Actor.refreshHud();
        }
        Actor.updateAll();
        Actor.updateAnimations();
        updateBounds();
    }

    private static void setState(int newState)
    {
        if (newState != 3) {
            mapScale = mapOffsetY;   // remember the previous state
        }
        switch (newState) {
        case 0:
            if (currentLevel != null) {
                focusTarget = currentLevel;
            } else if (currentLevel.parent != null) {
                focusTarget = currentLevel.parent;
            }
            break;

        case 1:
            if (currentLevel != null) {
                currentLevel.flags[21] = 0;
                currentLevel.flags[22] = 0;
            }
            break;

        case 2:
            camera.sendCommand(22, -1);
            break;

        case 5:
        {
            if (dialogBox.mode == 2)
            {
                hudSheet = new SoundPlayer(Actor.actorSheets[dialogBox.sheetIndex], 0, 0);
            } else {
                hudSheet = new SoundPlayer(Actor.alternateSheets[currentLevel.sheetIndex], 0, 0);
            }
            hudSheet.setOffset(0, -1);
            hudSheet.setPosition(140, 111);
            short hintLines[] = spriteSheets[2].layoutText(hintText, 100);
            hintLayout = new short[hintLines.length];
            try {
                GameCanvas.copyShorts(hintLines, 0, hintLayout, 0, hintLines.length);
            } catch (Exception e) {
            }
            hintSprite = new SoundPlayer(Actor.alternateSheets[currentLevel.sheetIndex], 0, 0);
            hintSprite.setOffset(0, -1);
            hintSprite.setPosition(42, 162);
            hudLabel = "";
            Object lastText = null;

            Object lastLine = null;

            entryHeights = new int[entryCount];
            entryLayouts = new short[entryCount][];
            for (int i = 0; i < entryCount; i++) {
                String text = getText(levelData[i][0]);
                String line = new StringBuffer().append("- (").append(i + 1).append(") ").append(text).append("\n")
                            .toString();
                short entryLines[] = spriteSheets[2].layoutText(line, 143);
                entryHeights[i] = entryLines[0];
                entryLayouts[i] = entryLines;
                hudLabel = hudLabel.concat(line);
            }

            short labelLines[] = spriteSheets[2].layoutText(hudLabel, 143);
            frameDurations = new short[labelLines.length];
            try {
                GameCanvas.copyShorts(labelLines, 0, frameDurations, 0, labelLines.length);
            } catch (Exception e1) {
            }
        }

        default:
            break;
        }
        mapOffsetY = newState;
    }

    private static void showMessage(String text)
    {
        if (mapOffsetY != 2)
        {
            currentLevel.resetState();
        }
        creditsText2 = text;
        scrollStep = 2; // text speed
        if (fireEnabled) {
            bannerPixels = spriteSheets[2].layoutText(creditsText2, 158);
        } else {
            bannerPixels = spriteSheets[2].layoutText(creditsText2, 185);
        }
        wrapLines(creditsText2, bannerPixels, lineMetrics, scrollStep);
        hudBottom = lineMetrics[0];
        hudRight = 0;
        balance = currentTime;
        needsRedraw2 = true;
    }

    // Copies the line layout, turning a blank line into padding up to the next page of i lines.
    private static void wrapLines(String text, short src[], short dst[], int i)
    {
        int total = src[0];
        short last = 0;
        int nra = 0;
        for (int j = 0; j < src[0]; j++) {
            if (src[2 * j + 2] == 0) {
                if (text.charAt(last) == '\n'
                    && text.charAt(last + 1) == '\n') {
                    dst[2 * (nra - 1) + 1] += 2;
                    total--;
                    do {
                        if (nra % i == 0) {
                            break;
                        }
                        dst[2 * nra + 1] = (short) (last + 2);
                        dst[2 * nra + 2] = 0;
                        nra++;
                        total++;
                    } while (true);
                }
            } else {
                dst[2 * nra + 1] = src[2 * j + 1];
                dst[2 * nra + 2] = src[2 * j + 2];
                nra++;
            }
            last = src[2 * j + 1];
        }
        dst[0] = (short) total;
    }

    private static void drawHud()
        throws Exception
    {
        if (!forceExit && hudRight < hudBottom) {
            return;
        }
        if (forceExit) {
            bestScore = -1;
            forceExit = false;
        }
        if ((bestScore & 1) > 0) {
            surface.setClip(0, 266, screenWidth(), 54);
            surface.setColor(0);
            surface.fillRect(0, 266, screenWidth(), 54);
            bestScore &= -2;
        }
        if (hpDisplay != highScore) {
            hpDisplay = highScore;
            cursorDelay = 30;
        }

        if (levelIndex > 9 || cursorDelay > 0) {
            int k = 0;
            int i = 0;
            if (cursorDelay > 0) {
                cursorDelay--;
            }
        }
        if ((bestScore & 2) > 0) {
            if (pendingIndex == -1 && !running) {
                surface.setClip(0, 266, screenWidth(), 54);
                surface.setColor(0);
                surface.fillRect(0, 266, screenWidth(), 54);
                bestScore &= -3;
                if (currentLevel.stats[1] > currentLevel.stats[2]) {
                    currentLevel.stats[1] = currentLevel.stats[2];
                }
                int k = currentLevel.stats[1];
                if (Actor.showCounter) {
                	spriteSheets[9].drawImage(surface, 22, 0, screenHeight(), 0);
                	spriteSheets[2].drawText(surface,""+currentLevel.counts[1],180, 296 , 0);
                	spriteSheets[2].drawText(surface,"0",180, 296 , 0);
                	spriteSheets[2].drawText(surface,"0",188, 296 , 0);
                	spriteSheets[2].drawText(surface,"1",196, 296 , 0);
                }
				else
				switch (currentLevel.stats[0]) {
				case 1:
					spriteSheets[9].drawImage(surface, 11, 0, screenHeight(), 0);
					spriteSheets[9].drawImage(surface, 12, 0, screenHeight(), 0);
					spriteSheets[2].drawText(surface,""+currentLevel.counts[1],180,296,0);
					break;
				case 5:
                case 6: {
                        spriteSheets[9].drawImage(surface, 11, 0, screenHeight(), 0);
                        int i1 = ((k * 31) / Actor.statRanges[5][2]);
                        if (k > 0) {
                            i1 += 2;
                        }
                        if (k > 0) {
                            surface.setClip(204, 296, i1, 14);
                            spriteSheets[9].drawImage(surface, 12, 0, screenHeight() - 0, 0);
                            surface.setClip(0, 0, screenWidth(), screenHeight());
                        }
					if (currentLevel.stats[0] != 6) {
						spriteSheets[2].drawText(surface,""+currentLevel.counts[1],180,296,0);
					}
                        break;
                    }
                case 8:
                    spriteSheets[9].drawImage(surface, 23 - currentLevel.stats[1], 0, screenHeight(), 0);
                    spriteSheets[2].drawText(surface,""+currentLevel.counts[1],180,296,0);
                    break;
                default :
                    spriteSheets[9].drawImage(surface, 10 - k, 0, screenHeight(), 0);
                    spriteSheets[2].drawText(surface,""+currentLevel.counts[1],180,296,0);
                    break;
                }
            }
            surface.setClip(0, 0, screenWidth(), screenHeight());
        }
        if (levelIndex == 9 && Actor.bannerShown) {
            Actor.showBanner();
        }
        if (gridVisible) {
            setFillColor(-1978180);
            fillRect((screenWidth() >> 1) - 23, 0, 45, 15);
            int fps = 1000 / (GameCanvas.frameTicks + 1);
            drawLabel(2, 0, new StringBuffer().append("FPS: ").append(fps).toString(),
                      (screenWidth() >> 1) - 23, 0, 20);
        }
    }

    private static void drawScrollHint()
        throws Exception
    {
        int k = hitCount >> 8;
        // advance the text by one page every 6 seconds
        if(currentTime - balance >= 6000)
        {
            balance = currentTime;
            hudRight += scrollStep;
            needsRedraw2 = true;
            if (hudRight >= hudBottom) {
                bestScore = -1;
            }
        }
        if(needsRedraw2)
        {
			spriteSheets[9].drawImage(surface, 15, (screenWidth() >> 1), (screenHeight()+k)-0, 0);
            drawFrame(2, 0, 119, 300 + k - 2 + 0, 3);
            needsRedraw2 = false;
        }
    }

    private static void clearScreen() 
    {
        surface.setColor(0);
        surface.fillRect(0, 0, 240, 320);
    }

    private static boolean isBusy()
    {
        return mapOffsetY == 9 || mapOffsetY == 11 || autoPlay;
    }

    private static void initializeLevel()
    {
      centerPending = false;
        if (Actor.scoreTable == null) {
            Actor.scoreTable = new int[12];
        }
        Actor.scoreTable[5] = bestScores[5];
        Actor.scoreTable[8] = bestScores[8];
        Actor.scoreTable[2] = bestScores[2];
        if (Actor.scoreTable[currentLevel.stats[0]] < Actor.lookupMax(currentLevel.stats[0], 2)) {
            currentLevel.stats[1] = Actor.scoreTable[currentLevel.stats[0]];
        }
        hpDisplay = cursorFrame;
        highScore = cursorFrame;
        currentLevel.stats[2] = Actor.scoreTable[currentLevel.stats[0]];
        if (currentLevel.stats[2] <= 0) {
            currentLevel.die();
        }
        currentLevel.counts[1] = Actor.scoreTable[2];
        currentLevel.counts[2] = Actor.scoreTable[2];
        if (currentLevel.counts[1] > 0) {
            currentLevel.counts[4] = 0;
            currentLevel.counts[3] = 0;
        }
        currentLevel.posX = menuColors[0];
        currentLevel.posY = menuColors[1];
        if (bonusLives > 0) {
            executeOpcode(100, 0, bonusLives, -1, -1);
        }
        executeOpcode(113, currentLevel.lane, -1, -1, -1);
        executeOpcode(132, 0, 0, -1, -1);
        currentLevel.parent = null;
        focusTarget = currentLevel;
        achievementBits = (saveData2[60] & 0xff) << 24 | (saveData2[61] & 0xff) << 16 | (saveData2[62] & 0xff) << 8 | saveData2[63] & 0xff;
    }

    // Returns the id of the last combination whose listed save entries are all set, or 0.
    private static int currentClass()
    {
        for (int k = combinations.length - 1; k >= 0; k--) {
            int i1 = combinations[k].length;
            boolean flag = true;
            for (int j1 = 1; j1 < i1; j1++) {
                if (saveData2[combinations[k][j1]] != 0) {
                    continue;
                }
                flag = false;
                break;
            }

            if (!flag) {
                continue;
            }
            int i;
            return i = combinations[k][0];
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

    private static void setAchievement(int i)
    {
        if (i >= 8 || i < 0) {
            return;
        } else {
            achievementBits |= 1 << 8 + i;
            return;
        }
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
        int k = 0;
        for (int i = 0; i < 8; i++) {
            if (!isAchievementSet(i) || isAchievementClaimed(i)) {
                continue;
            }
            k += 50;
            setAchievement(i);
        }

        executeOpcode(152, k, -1, -1, -1);
        if (k > 0) {
            executeOpcode(111, -102, 0, 0, -1);
        }
    }

    private static void drawBorder(Graphics g)
    {
        g.setColor(0xff0000);
        for (int i = 1; i >= 0; i--) {
            g.drawRect(i, i, 240 - i * 2 - 1, 266 - i * 2 - 1);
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

}
