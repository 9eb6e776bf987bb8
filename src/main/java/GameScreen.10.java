import java.io.InputStream;
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends GameCanvas implements Config {

    GameScreen(Object obj, Object obj2) {
        super(obj, obj2);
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
            updateFrame();
        } catch (RuntimeException runtimeexception) {
            runtimeexception.printStackTrace();
        }
    }

    protected final void shutdown() {
        if (!GameCanvas.destroyed) {
            if (isIdle()) {
                try {
                    SoundPlayer.reset();
                } catch (Exception exception) {
                    exception.printStackTrace();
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

    // Layout: entry count, end offset of each entry, then the packed string bytes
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
        return dataBuffer.length + (((GameCanvas.stringCount + 1) << 2));
    }

    private static void resetStringTable() {
        if (nameList != null) {
            for (int i = 0; i < GameCanvas.stringCount; i++) {
                nameList[i] = null;
            }
            nameList = null;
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
            saveVersion = (short) readShort();
            seedValue = (short) readShort();
            randomTable = new short[seedValue];
            for (int i = 0; i < seedValue; i++) {
                randomTable[i] = (short) readShort();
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
            GameCanvas.onStreamReset();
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
        if (saveBytes == null) saveBytes = new byte[256];
        while (n > 256) {
            readBytes(saveBytes, 0, 256);
            n -= 256;
        }
        if (n > 0) {
            readBytes(saveBytes, 0, n);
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
        for (segment = seedValue - 1; segment >= 0; segment--) {
            if (randomTable[segment] <= index) break;
        }
        if (segmentIndex != segment) {
            segmentIndex = segment;
            GameCanvas.onStreamReset();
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
        index -= randomTable[segmentIndex];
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
        InputStream rs;
        return (rs = "".getClass().getResourceAsStream(name)) != null ? rs : rs;
    }

    private static void loadOffsets() {
        int n;
        if (segmentIndex == seedValue - 1) {
            n = saveVersion - randomTable[segmentIndex];
        } else {
            n = randomTable[segmentIndex + 1] - randomTable[segmentIndex];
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

    public static int animTick;
    static int cinematicCount2;
    public static int currentScreen;
    public static int bodyY;
    public static int cameraY;
    public static int elapsedSeconds;
    static int fieldTop;
    static int introStage;
    public static int cursor;
    public static int[] menuItems = new int[20];
    public static int currentMode;
    public static int difficulty;
    public static int currentTime;
    public static int cellCount;
    public static int phase2;
    public static int subState;
    public static int lives;
    public static int lastTarget;
    public static boolean gameLost;
    public static boolean introDone2;
    public static boolean running = false;
    public static boolean paused;
    public static boolean dialogOpen;
    public static boolean bossActive;
    public static boolean actionPending = false;
    static boolean confirmed;
    public static int[] argSlots = new int[8];
    public static int cooldown;
    public static String currentText;
    public static int levelIndex;
    public static int fadeStep;
    static int bestScore;
    public static int scrollOffset;
    public static long elapsedMillis;
    public static long startMillis;
    public static int dialogTimer = 0;
    public static int fadeLevel = 0;
    public static int pendingIndex = -1;
    public static boolean firstFrame;
    int pulseTicks;
    public static Actor currentLevel;
    static int comboCount;
    static int alertTimer;
    public static int bodyHeight;
    public static int bonus;
    int hudOffsetX;
    int hudOffsetY;
    public static int highlightX;
    public static int animOffset = 9999;
    public static final int[] itemTypes;
    public static int[] difficultyNormal;
    static int cinematicCount;
    static int[] actorFrame;
    public static MediaHost[] spriteSheets;
    public static byte[] saveData2;
    public static String creditsText;
    public static short[] bannerPixels;
    public static boolean busy;
    static boolean dirtyMenu;
    public static boolean skipFrame;
    static int bodyX;
    static int stepCounter;
    private static int bytesRead;
    private static int bytesConsumed;

    private static InputStream resourceStream;
    private static String baseName;
    static String encoding;
    private static int[] blockOffsets;
    private static int[] indexBuffer;
    private static byte[] dataBuffer;
    private static int segmentIndex;
    private static String[] nameList;
    private static short seedValue;
    private static short[] randomTable;
    private static short saveVersion;
    private static byte[] saveBytes;

    private void runTitleState(int param) throws Exception {
        if (param == 0) {
            setItems(6, itemTypes, 7);
            setOverlay(2, 0, false);
        }
        if (param == 3) {
            argSlots[6] = cursor;
        }
        if (param == 1) {
            if (actionPending) {
                actionPending = false;
                dirtyMenu = true;
                requestState(8);
            } else {
                moveCursor();
                int k = GameCanvas.getMenuAction();
                boolean flag = k == 18 || k == 5 || k == 11;
                if (flag) {
                    playDefaultMusic();

                    if ((menuItems[cursor] & 0xfffffff) == 54) {
                        difficulty = 1;
                    } else if ((menuItems[cursor] & 0xfffffff) == 55) {
                        difficulty = 2;
                    } else if ((menuItems[cursor] & 0xfffffff) == 56) {
                        difficulty = 3;
                    }

                    if (currentMode == 2) {
                        busy = false;
                        writeSaveData();
                        creditsText = getText(59);
                        creditsText = formatString(creditsText, getText(54 + difficulty - 1));
                        openTextBox(creditsText);

                    } else {
                        levelIndex = 0;
                        busy = false;
                        cellCount = 0;
                        int dif = difficulty;
                        repairSaveData();
                        difficulty = dif;
                        saveData2[55] = (byte) cellCount;
                        busy = false;
                        writeSaveData();
                        bossActive = false;
                        subState = 1;
                        GameCanvas.syncTick(animTick);
                        lives = 17;
                        phase2 = 1;
                        requestState(4);
                    }

                } else {
                    if (k == 19) {
                        if (currentMode == 2) {
                            requestState(8);
                        } else {
                            if (currentMode == 1) {
                                difficulty = 0;
                            }
                            argSlots[0] = 0;
                            requestState(6);
                        }
                    }
                }
            }
        }
        if (param == 2) {
            if (dirtyMenu || GameCanvas.interrupted) {
                drawBackground(GameCanvas.graphics);
                if (!running) {
                    spriteSheets[9].drawFrame(GameCanvas.graphics, 60, GameCanvas.getScreenWidth() >> 1, 150, 0);
                    spriteSheets[2].setStyle(0);
                    creditsText = getText(58);
                    spriteSheets[2].loadGlyphs(creditsText);
                    bannerPixels = spriteSheets[2].wrapText(creditsText, 150);
                    spriteSheets[2].drawWrapped(GameCanvas.graphics, creditsText, bannerPixels, GameCanvas.getScreenWidth() >> 1, 116, 0, 999, 3);
                    drawItems(GameCanvas.graphics, Config.MENU_OFFSET + 106 + 21);
                }
                dirtyMenu = false;
            }
            if (!running && currentScreen != 14) {
                drawScrollArrows(GameCanvas.graphics, Config.MENU_OFFSET + 106 + 21);
            }
        }
    }

    private void runCreditsState(int param) throws Exception {
        if (param == 0) {
            StringBuffer stringbuffer = new StringBuffer(15);
            for (int i = 141; i <= 159; i++) {
                stringbuffer.append(getText(i));
            }
            creditsText = stringbuffer.toString();
            creditsText = formatArgs(
                    creditsText,
                    new String[]{
                            GameCanvas.midlet.getAppProperty("MIDlet-Version"),
                            getText(160),
                            "\\0Alex Morgan",
                            "\\0Robin Hale\n\\0Jordan Pike\n\\0Casey Ward\n\\0Taylor Reed\n\\0Dana Blake"
                                    + "\n\\0Jamie Frost\n\\0Riley Stone\n\\0Avery Lane"});
            bannerPixels = spriteSheets[2].wrapText(creditsText, GameCanvas.getScreenWidth());
            hudOffsetX = bannerPixels[0] * (spriteSheets[2].glyphHeight + 5 + 8) + 400;
            hudOffsetY = GameCanvas.getScreenHeight() - 60;
            pulseTicks = 3;
            setOverlay(2, -1, false);
        }
        if (param == 1) {
            int k;
            if ((k = GameCanvas.getPressedKey()) == 19) {
                requestState(6);
            } else if (GameCanvas.isKeyDown(14) || GameCanvas.isKeyDown(2)) {
                pulseTicks++;
            } else if (GameCanvas.isKeyDown(8) || GameCanvas.isKeyDown(1)) {
                pulseTicks--;
            }
            if (pulseTicks <= 0) {
                pulseTicks = 1;
            }
            if (pulseTicks > 2 * spriteSheets[2].glyphHeight) {
                pulseTicks = 2 * spriteSheets[2].glyphHeight;
            }
            hudOffsetY -= pulseTicks;
            if (hudOffsetY < -hudOffsetX) {
                hudOffsetY = 260;
            }
        }
        if (param == 2) {
            GameCanvas.setColor(0);
            GameCanvas.fillRect(0, 0, 240, 320);
            spriteSheets[2].setStyle(1);
            spriteSheets[2].drawString(GameCanvas.graphics, getText(48), 120, 20, 3);
            GameCanvas.graphics.setClip(0, 40, 240, 250);
            spriteSheets[2].lineSpacing = 5;
            spriteSheets[2].setStyle(0);
            drawWrappedText(spriteSheets[2], GameCanvas.graphics, creditsText, bannerPixels, 120, hudOffsetY, 0, -1, 17);
            spriteSheets[2].lineSpacing = 0;
            GameCanvas.graphics.setClip(0, 0, GameCanvas.getScreenWidth(), GameCanvas.getScreenHeight());
        }
    }

    private static void drawWrappedText(MediaHost mediahost, Graphics g, String text, short[] apos, int x, int y, int firstLine, int lineCount, int flags) {
        short totalLines = apos[0];
        int fontHeight = MediaHost.getLineHeight();
        if (lineCount == -1) lineCount = totalLines;
        if (firstLine + lineCount > totalLines) lineCount = totalLines - firstLine;
        int lineStep = mediahost.lineSpacing + fontHeight;
        if ((flags & 0x20) != 0) y -= lineStep * (lineCount - 1);
        else if ((flags & 2) != 0) y -= (lineStep * (lineCount - 1)) >> 1;
        mediahost.savedStyle = mediahost.style;
        int n = 0;
        for (int i = firstLine; i < totalLines && n <= lineCount - 1; i++, n++) {
            MediaHost.rangeStart = i > 0 ? (int) apos[(i - 1) * 2 + 1] : 0;
            MediaHost.rangeEnd = apos[i * 2 + 1];
            if (MediaHost.rangeStart < text.length() && text.charAt(MediaHost.rangeStart) == '\n') MediaHost.rangeStart++;
            int px = x;
            int py = y + n * lineStep;
            if ((flags & 43) != 0) {
                if ((flags & 8) != 0) px -= apos[(i + 1) * 2];
                else if ((flags & 1) != 0) px -= apos[(i + 1) * 2] >> 1;
                if ((flags & 0x20) != 0) py -= MediaHost.getLineHeight();
                else if ((flags & 2) != 0) py -= MediaHost.getLineHeight() >> 1;
            }
            if (py >= 0) {
                if (py > 320) break;
                mediahost.drawLine(g, text, px, py, 0, false);
            }
        }
        MediaHost.rangeStart = -1;
        MediaHost.rangeEnd = -1;
        mediahost.setStyle(mediahost.savedStyle);
    }

    private void runIntroState(int param) throws Exception {
        if (param == 0) {
            bodyX = 0;
            setOverlay(-2, -1, false);
            phase2 = 4;
            introDone2 = false;
            confirmed = false;
        }
        if (param == 1) {
            elapsedMillis = System.currentTimeMillis() - startMillis;
            if (cooldown > 0) {
                cooldown--;
            }

            if ((GameCanvas.getPressedKey() == 19 && cooldown <= 0) || (GameCanvas.interrupted && !introDone2)) {
                introDone2 = true;
                releaseChannel(0);
                releaseChannel(1);

                GameCanvas.clearState();

                argSlots[3] = 0;
                requestState(10);
            } else {
                updateLogic();
                if (fadeStep > 0 || gameLost) {
                    if (fadeStep == 1) {
                        lastTarget = 6;
                        fadeStep = 2;
                    } else if (fadeStep == 2) {
                        if (lastTarget == -1) {
                            resetLevel();
                            lastTarget = 5;
                            fadeStep = fadeStep + 1;
                        }
                    } else if (fadeStep == 3) {
                        if (lastTarget == -1) {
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

            if (!introDone2) {
                renderFrame();
            }
        }
    }
}
