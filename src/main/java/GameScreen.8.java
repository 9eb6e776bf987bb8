import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameCanvas implements Config {

    public static int cursor;
    public static int scrollOffset;
    public static int pendingCount;
    public static int currentTime;
    public static int currentScreen;
    public static int phase2;
    public static int lives;
    public static int subState;
    public static boolean paused;
    public static int dialogTimer = 0;
    public static int fadeLevel = 0;
    public static boolean paused2 = false;
    public static int mapIndex;
    public static int menuCursor;
    public static int[] argSlots = new int[8];
    public static int cursor2;
    public static int bonus2;
    public static int bonus;
    public static int animOffset = 9999;
    public static final int[][] stageUnlocks = {{0, 56, -1}, {1, 29, 56}, {2, 30, 29}, {3, 31, 30}, {4, 32, 31}, {5, 33, 32},
            {6, 34, 33}, {7, -1, 34}, {8, -1, 57}};
    public static final int[] stageValues;
    static int loadCount;
    static short[] cinematicIds;
    public static int bestScore;
    static int keyRepeat;
    static int heldFrames;
    static int gemCount;
    static int comboCount;
    static int alertTimer;
    static int fadeTarget;
    static int[] itemValues;
    static char[] textBuffer;
    static int bonusCounter2;
    static int[] enemyDamage;
    static int slotCount;
    static int[] enemyRanges;
    static boolean busy;
    public static boolean cheatUnlockedB;
    public static boolean paused3;
    public static int levelScoreStep;
    public static int[] difficultyEasy;
    public static int levelBonus;
    public static int[] difficultyNormal;
    public static int comboCount2;
    public static int[] difficultyHard;
    public static int bonusTimer;
    public static int[] seqD;
    public static boolean musicPlaying;
    public static int seqIndexE;
    public static int[] seqE;
    public static int[] pointsArray;
    public static boolean t700Active;
    static byte[] saveData;
    public static long elapsedMillis;
    public static int elapsedSeconds;
    public static int fieldTop;
    public static int cursorPulse;
    public static boolean hasBonus;
    public static boolean backAllowed;
    public static int shakeAmount;
    static int introStage;
    static Image logoImage;
    public static boolean introDone2;
    public static Image[] images;
    public static MediaHost[] spriteSheets;
    public static byte[] nibbleBuffer;
    public static String creditsText;
    public static boolean inMenu;
    public static int cooldown;
    public static SoundPlayer player;
    public static int levelIndex;
    public static int difficulty;
    public static boolean locked;
    public static byte[] saveData2;
    public static short[] bannerPixels;
    static Actor activeGame;

    public static boolean isBlocked(int tx, int ty, int mask) {
        if (tx < 0 || ty < 0 || tx >= dialogTimer || ty >= fadeLevel) {
            // Out of bounds
            if ((0xc & mask) != 0) return true;
            return false;
        }
        int idx = CameraHelper.getTileIndex(1, tx, ty);
        // Map raw tile codes to collision flags
        byte tileVal = (idx == 255) ? (byte) 0 : nibbleBuffer[idx];
        if (tileVal == 15) tileVal = 16;
        if (tileVal == 12) tileVal = 64;
        if (tileVal == 8) tileVal = 8;
        if (tileVal == 3) tileVal = 16;
        if (Actor.shieldActive) {
            if (nibbleBuffer[idx] == 14) {
                return false;
            }
        }
        if ((tileVal & mask) != 0) return true;
        return false;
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

    private static void initLevel(int pickA, int pickB) {
        keyRepeat = 0;
        alertTimer = enemyDamage[(pickA + difficulty - 1) % 3];
        slotCount = enemyRanges[(pickB + difficulty - 1) % 3];
        fadeTarget = 0;
        itemValues = new int[slotCount];
        textBuffer = new char[slotCount];
        bonusCounter2 = 0;
        heldFrames = 0;
        gemCount = -1;
        comboCount = -1;
        for (int i = 0; i < slotCount; i++) {
            itemValues[i] = randomInt(1, 10);
            textBuffer[i] = '*';
        }
    }

    private static void paintGame(Graphics g) {
        g.setColor(0x808000);
        g.setClip(0, 0, screenWidth(), screenHeight());
        g.fillRect(0, 0, screenWidth(), screenHeight());
        g.setClip(0, 0, 240, 320);
        spriteSheets[2].selectFrame(0);
        if (keyRepeat == 0) {
            drawTitle(g, 86);
            return;
        }
        int extra = slotCount - 3;
        spriteSheets[2].selectFrame(0);
        spriteSheets[16].drawAt(g, 0, screenWidth() >> 1, screenHeight() >> 1, 0);
        spriteSheets[16].drawAt(g, 11 + extra, screenWidth() >> 1, screenHeight() >> 1, 0);
        spriteSheets[2].selectFrame(0);
        drawLabel(2, 0, getText(266), screenWidth() >> 1, 5, 17);
        if (--heldFrames >= 0) {
            spriteSheets[16].drawAt(g, 2 + comboCount, screenWidth() >> 1, screenHeight() >> 1, 0);
        }
        for (int row = 1; row <= 3; row++) {
            for (int col = 0; col <= 6; col += 3) {
                spriteSheets[2].drawText(g, row + col + "", 40 + (row - 1) * 45, Layout.halfSize + col / 3 * 36, 3);
            }
        }
        int x = (screenWidth() - (slotCount * spriteSheets[2].getCharWidth(0) + (slotCount - 1) * Layout.symbols[extra])) / 2;
        for (int i = 0; i < fadeTarget; i++) {
            spriteSheets[2].drawText(g, textBuffer[i] + "", x, 80, 6);
            x += spriteSheets[2].getCharWidth(0) + Layout.symbols[extra];
        }
        if (fadeTarget < slotCount) {
            spriteSheets[2].drawText(g, textBuffer[fadeTarget] + "", x, 80, 6);
            int y = x + spriteSheets[2].getCharWidth(0) + Layout.symbols[extra];
            for (int i = fadeTarget + 1; i < slotCount; i++) {
                spriteSheets[2].drawText(g, textBuffer[i] + "", y, 80, 6);
                y += spriteSheets[2].getCharWidth(0) + Layout.symbols[extra];
            }
        }
        if (gemCount >= 0) {
            spriteSheets[16].drawAt(g, 1, screenWidth() >> 1, Layout.derivedBase, 0);
        } else if (bonusCounter2 == 0) {
            spriteSheets[16].drawAt(g, 1, screenWidth() >> 1, Layout.halfOffset + 96, 0);
        } else {
            int nudge = 0;
            if (bonusCounter2 > 0) nudge = 5;
            if (bonusCounter2 < 0) nudge = -5;
            int ny = Layout.derivedBase + bonusCounter2 * 5 + nudge;
            if (ny > Layout.halfOffset + 96) ny = Layout.halfOffset + 96;
            if (ny < Layout.halfOffset) ny = Layout.halfOffset;
            spriteSheets[16].drawAt(g, 1, screenWidth() >> 1, ny, 0);
        }
        g.setClip(0, 0, screenWidth(), screenHeight());
        drawLabel(2, 0, formatTime(alertTimer / 1000), screenWidth() >> 1, Layout.keyOffset, 3);
    }

    private static int updateInput() {
        int result = 1;
        int pressed = 0;
        if (keyRepeat == 0) {
            if (wasPressed(5) || wasPressed(11)) keyRepeat = 1;
            return keyRepeat;
        }
        if (keyRepeat == 2) {
            if (wasPressed(5) || wasPressed(11)) result = keyRepeat;
            return result;
        }
        if (--gemCount >= 0 && gemCount == 0 && fadeTarget >= slotCount) result = 2;
        alertTimer -= frameTime;
        if (alertTimer <= 0) {
            result = 3;
        } else {
            int key = -1;
            if (wasPressed(7)) key = 1;
            else if (wasPressed(8)) key = 2;
            else if (wasPressed(9)) key = 3;
            else if (wasPressed(10)) key = 4;
            else if (wasPressed(11)) key = 5;
            else if (wasPressed(12)) key = 6;
            else if (wasPressed(13)) key = 7;
            else if (wasPressed(14)) key = 8;
            else if (wasPressed(15)) key = 9;
            if (key >= 0) {
                heldFrames = 3;
                comboCount = key;
                if (fadeTarget < slotCount) {
                    textBuffer[fadeTarget] = (char) ('0' + comboCount);
                    pressed = itemValues[fadeTarget];
                }
                if (comboCount == pressed) {
                    fadeTarget++;
                    gemCount = 6;
                    if (fadeTarget != slotCount) bonusCounter2 = 0;
                } else if (fadeTarget < slotCount) {
                    bonusCounter2 = itemValues[fadeTarget] - comboCount;
                }
                comboCount--;
            }
        }
        return result;
    }

    private static void handleState(int state) throws Exception {
        if (state == 0 && !introDone2) {
            initLevel(0, 0);
            busy = true;
        }
        if (state == 1) {
            if (activeKey() == 19 && cooldown <= 0 || pauseRequested) {
                introDone2 = true;
                resetKeys();
                argSlots[3] = 0;
                requestState(10);
            } else {
                introDone2 = false;
                int result;
                switch (result = updateInput()) {
                    case 2:
                        forwardToSprite(activeGame.slots[6], 10, 0, 0);
                        activeGame.slots[6] = -1;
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
        if (state == 2) paintGame(screen);
        if (state == 3) {
            bestScore |= 2;
            if (!introDone2) {
                busy = false;
                activeGame = null;
            }
        }
    }

    private static void drawTitle(Graphics g, int id) {
        spriteSheets[2].setText(creditsText);
        short[] widths = spriteSheets[2].measureText(getText(id), Layout.halfSecond);
        spriteSheets[2].drawWrapped(g, getText(id), widths, Layout.halfFirst, screenHeight() >> 1, 0, 9999, 3);
        if ((System.currentTimeMillis() & 512L) != 0) {
            drawLabel(2, 1, getText(31), screenWidth() >> 1, Layout.keyOffset, 3);
        }
    }

    // Key sequences that toggle flags
    private static boolean checkCodeA() {
        int key;
        if ((key = lastKeyCode()) == difficultyEasy[levelScoreStep]) {
            if (++levelScoreStep == difficultyEasy.length) {
                levelScoreStep = 0;
                paused3 = !paused3;
                return true;
            }
        } else if (key != -1) {
            levelScoreStep = 0;
        }
        if (key == difficultyNormal[levelBonus]) {
            if (++levelBonus == difficultyNormal.length) {
                levelBonus = 0;
                cheatUnlockedB = !cheatUnlockedB;
                return true;
            }
        } else if (key != -1) {
            levelBonus = 0;
        }
        if (key == seqE[seqIndexE]) {
            if (++seqIndexE == seqE.length) {
                seqIndexE = 0;
                musicPlaying = !musicPlaying;
                return true;
            }
        } else if (key != -1) {
            seqIndexE = 0;
        }
        return false;
    }

    // Key sequences that unlock all stages or the next locked one
    private static boolean checkCodeB() {
        int key;
        if ((key = lastKeyCode()) == difficultyHard[comboCount2]) {
            if (++comboCount2 == difficultyHard.length) {
                comboCount2 = 0;
                locked = false;
                if (difficulty == 0) difficulty++;
                saveData2[56] = 1;
                saveData2[29] = 1;
                saveData2[30] = 1;
                saveData2[31] = 1;
                saveData2[32] = 1;
                saveData2[33] = 1;
                saveData2[34] = 1;
                saveData2[35] = 1;
                saveData2[36] = 1;
                saveData2[57] = 1;
                saveData2[67] = 1;
                saveData2[68] = 1;
                saveData2[40] = 1;
                saveData2[28] = 1;
                saveData2[52] = 1;
                saveData2[59] = 1;
                writeSaveData();
                argSlots[0] = 0;
                populateDefaults();
                openTextBox(getText(98));
                return true;
            }
        } else if (key != -1) {
            comboCount2 = 0;
        }
        if (key == seqD[bonusTimer]) {
            if (++bonusTimer == seqD.length) {
                bonusTimer = 0;
                locked = false;
                if (difficulty == 0) difficulty++;
                int unlock = -1;
                if (saveData2[56] == 0) {
                    saveData2[56] = 1;
                    unlock = 0;
                } else if (saveData2[29] == 0) {
                    saveData2[29] = 1;
                    unlock = 1;
                } else if (saveData2[30] == 0) {
                    saveData2[30] = 1;
                    unlock = 2;
                } else if (saveData2[31] == 0) {
                    saveData2[31] = 1;
                    unlock = 3;
                } else if (saveData2[67] == 0) {
                    saveData2[67] = 1;
                    unlock = 10;
                } else if (saveData2[32] == 0) {
                    saveData2[32] = 1;
                    unlock = 4;
                } else if (saveData2[33] == 0) {
                    saveData2[33] = 1;
                    unlock = 5;
                } else if (saveData2[34] == 0) {
                    saveData2[34] = 1;
                    unlock = 6;
                } else if (saveData2[68] == 0) {
                    saveData2[68] = 1;
                    unlock = 11;
                } else if (saveData2[35] == 0) {
                    saveData2[35] = 1;
                    unlock = 7;
                } else if (saveData2[36] == 0) {
                    saveData2[36] = 1;
                    unlock = 8;
                } else if (saveData2[57] == 0) {
                    saveData2[57] = 1;
                    unlock = 9;
                }
                if (unlock >= 0) {
                    writeSaveData();
                    argSlots[0] = 0;
                    populateDefaults();
                    creditsText = getText(100);
                    creditsText = formatString(creditsText, getText(213 + unlock));
                    openTextBox(creditsText);
                    return true;
                }
            }
        } else if (key != -1) {
            bonusTimer = 0;
        }
        return false;
    }

    private static void handleResults(int state) throws Exception {
        if (state == 0) {
            setOverlay(-1, 4, true);
            playSound(0, 3, false);
            Actor.levelParams[2] = StageTable.rows[levelIndex][0];
            inMenu = true;
            elapsedSeconds = (int) (elapsedMillis / 1000);
            computeScore();
            backAllowed = false;
            if (inMenu) {
                writeSaveData();
                inMenu = false;
            }
        }
        if (state == 1) {
            if (cooldown > 0) cooldown--;
            if ((isDown(11) || isDown(5) || isDown(18)) && cooldown <= 0) {
                if (hasBonus && !backAllowed) {
                    cooldown = 10;
                    backAllowed = true;
                } else {
                    if (backAllowed && hasBonus) {
                    }
                    requestState(4);
                }
            }
        }
        if (state == 2) {
            refreshHud();
            if (hasBonus && backAllowed) {
                String text = getText(265);
                bannerPixels = spriteSheets[2].measureText(text, 200);
                spriteSheets[2].selectFrame(0);
                spriteSheets[2].drawWrapped(screen, text, bannerPixels, 120, 160, 0, 9999, 3);
            } else {
                spriteSheets[9].drawAt(screen, 98, screenWidth() >> 1, 97, 0);
                drawLabel(2, 1, getText(196), (screenWidth() >> 1) + 0, 25, 17);
                drawLabel(2, 0, getText(249), 20, 50, 20);
                drawLabel(2, 0, formatTime(elapsedSeconds), 220, 50, 24);
                drawLabel(2, 0, getText(250), 20, 72, 20);
                drawLabel(2, 0, getText(251), 30, 94, 20);
                drawLabel(2, 0, pointsArray[0] + "", 220, 94, 24);
                drawLabel(2, 0, "T-700:", 30, 138, 20);
                if (t700Active) drawLabel(2, 0, "1", 220, 138, 24);
                else drawLabel(2, 0, "0", 220, 138, 24);
                drawLabel(2, 0, getText(252), 30, 116, 20);
                if (!t700Active) drawLabel(2, 0, pointsArray[1] + "", 220, 116, 24);
                else drawLabel(2, 0, "0", 220, 116, 24);
                drawLabel(2, 0, getText(253), 30, 160, 20);
                drawLabel(2, 0, pointsArray[2] + "", 220, 160, 24);
                drawLabel(2, 0, getText(254), 30, 182, 20);
                drawLabel(2, 0, pointsArray[3] + "", 220, 182, 24);
                drawLabel(2, 0, getText(255), 20, 204, 20);
                drawLabel(2, 0, fieldTop + "", 220, 204, 24);
                drawLabel(2, 0, getText(256), 20, 226, 20);
                drawLabel(2, 0, cursorPulse + "", 220, 226, 24);
            }
            if ((System.currentTimeMillis() & 512L) != 0) {
                drawLabel(2, 0, getText(31), screenWidth() >> 1, (screenHeight() >> 1) + (screenHeight() >> 2) - 20 + 60, 17);
            }
            paused2 = false;
        }
        if (state == 3) t700Active = false;
    }

    private static String formatTime(long totalSeconds) {
        if (totalSeconds >= 5999) return "99:99";
        String minutesText = "";
        if (totalSeconds < 600) minutesText += "0";
        String minutes = minutesText + totalSeconds / 60;
        String secondsText = "";
        long seconds;
        if ((seconds = totalSeconds % 60) < 10) secondsText += "0";
        String secs = secondsText + seconds;
        return minutes + ":" + secs;
    }

    private static void computeScore() {
        fieldTop = (400 - elapsedSeconds) * 2;
        if (fieldTop < 0) fieldTop = 0;
        for (int i = 0; i < 4; i++) {
            fieldTop += pointsArray[i] * saveData[i];
        }
        cursorPulse += fieldTop;
    }

    private static void resetScore() {
        elapsedMillis = 0;
        fieldTop = 0;
        for (int i = 0; i < 4; i++) {
            pointsArray[i] = 0;
        }
        elapsedSeconds = (int) 0;
    }

    private static void loadResources(int state) throws Exception {
        if (state == 0) {
            initSaveData();
            loadAssets();
            loadPack("/1", 0, 1);
            images = new Image[2];
            spriteSheets = new MediaHost[19];
            setSoundEnabled(false);
            introDone2 = false;
        }
        if (state == 1) requestState(2);
    }

    private void updateGame(int phase) throws Exception {
        if (phase == 0) {
            openResource("/4");
            spriteSheets[0] = loadSprite(0, 1, true, true);
            closeResource();
            player = new SoundPlayer(spriteSheets[0], 0, 0);
            player.setFrame(0, -1);
            player.moveTo(screenWidth() >> 1, screenHeight() - spriteSheets[0].getHeight(0) >> 1);
            bonus = 0;
        }
        if (phase == 1) {
            if (currentTime > 6000) {
                lives = 3;
                subState = 4;
                phase2 = 0;
                requestState(4);
            } else if (currentTime > 5 * frameTime && currentTime < 2000) {
                if (spriteSheets[2] == null) {
                    try {
                        String path;
                        appendStrings(path = "/" + languageName(saveData2[0]), 1, 0);
                    } catch (Exception e) {
                    }
                    openResource("/2");
                    spriteSheets[2] = loadSprite(2, 1, true, true);
                    spriteSheets[2].padding = 1;
                    short[] ss = (short[]) getResource(0);
                    spriteSheets[2].setWidths(ss);
                    closeResource();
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
                screen.setClip(0, 0, screenWidth(), screenHeight());
                setColor(-1);
                fillRect(0, 0, screenWidth(), screenHeight());
                screen.drawImage(logoImage, screenWidth() >> 1, screenHeight() >> 1, 3);
            } else if (currentTime < 3500) {
                if (introStage == 1) {
                    logoImage = Image.createImage("/sp.png");
                    introStage = 2;
                }
                screen.setClip(0, 0, screenWidth(), screenHeight());
                setColor(-1);
                fillRect(0, 0, screenWidth(), screenHeight());
                screen.drawImage(logoImage, screenWidth() >> 1, screenHeight() >> 1, 3);
            } else {
                screen.setClip(0, 0, screenWidth(), screenHeight());
                setColor(-1);
                fillRect(0, 0, screenWidth(), screenHeight());
                player.update(frameTime);
                player.draw();
            }
        }
        if (phase == 3) {
            player = null;
            spriteSheets[0] = null;
            spriteSheets[1] = null;
            spriteSheets[18] = null;
            logoImage = null;
        }
    }
}
