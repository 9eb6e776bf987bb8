public final class GameScreen extends BaseCanvas implements GameConstants {
    public static int currentMode = 0;
    static int baseY;
    public static boolean running = false;
    public static int[] argSlots = new int[8];
    public static final int[][] tileTable = {{0, 56, -1}, {1, 29, 56}, {2, 30, 29}, {3, 31, 30}, {4, 32, 31}, {5, 33, 32}, {6, 34, 33}, {7, -1, 34}, {8, -1, 57}};

    static byte[] scriptCode;
    static int[] cinematicParams;
    static byte[] levelData2;
    static byte[] actorData;
    static int[] actorX;
    static int[] actorY;
    static int[] actorFrame;
    static int[] actorState;
    static int[] actorSpeed;
    static Actor[] actorSprites;
    static Actor[] altSprites;
    static Actor activeSprite;
    public static int viewWidth;
    public static int viewHeight;
    public static Actor camera;

    public static boolean conditionResult;

    // Advances one script track by a frame; returns true when the track has already ended.
    private static boolean stepScript(int index) {
        if (actorY[index] == -1) {
            return true;
        }
        cinematicParams[index]++;
        short targetFrame = (short) ((scriptCode[actorY[index] + 1] & 255) << 8 | scriptCode[actorY[index] + 0] & 255);
        if (cinematicParams[index] == targetFrame) {
            int pos = actorY[index] + 2;
            int opcodeCount = scriptCode[pos++] & 255;
            for (int j = 0; j < opcodeCount; j++) {
                int opcode;
                switch (opcode = scriptCode[pos++] & 255) {
                    case 11:
                        short argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        int value = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        value += 27;
                        CameraHelper.setPosition(1, argA, value);
                        camera.posX = CameraHelper.getX(1) << 8;
                        camera.posY = CameraHelper.getY(1) << 8;
                        baseY = CameraHelper.getY(1);
                        activeSprite = null;
                        break;
                    case 12:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        short argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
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
                        if (actorSprites[index] == null) {
                            break;
                        }
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        actorSprites[index].posX = argA << 8;
                        actorSprites[index].posY = argB << 8;
                        break;
                    case 22:
                        if (actorSprites[index].sprite == null) {
                            break;
                        }
                        value = scriptCode[pos++] & 255;
                        actorSprites[index].sprite.playAnim(value, -1);
                        break;
                    case 23:
                        value = (scriptCode[pos + 3] & 255) << 24 | (scriptCode[pos + 2] & 255) << 16 | (scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255;
                        pos += 4;
                        if ((value & 8388608) != 0) {
                            actorSprites[index].flags |= 1;
                        }
                        actorSprites[index].attributes = value;
                        break;
                    case 24:
                        value = (scriptCode[pos + 3] & 255) << 24 | (scriptCode[pos + 2] & 255) << 16 | (scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255;
                        pos += 4;
                        if ((value & 8388608) != 0) {
                            actorSprites[index].flags &= ~1;
                        }
                        actorSprites[index].attributes &= ~value;
                        break;
                    case 31:
                        pos += 2;
                        pos += 2;
                        break;
                    case 32:
                        pos += 2;
                        break;
                    case 34:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        forwardToSprite(argA, argB, -1, -1);
                        break;
                    case 35:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        short argC = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        forwardToSprite(argA, argB, argC, -1);
                        break;
                    case 36:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argC = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        short argD = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        forwardToSprite(argA, argB, argC, argD);
                        break;
                    case 37:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        executeOpcode(argA, -1, -1, -1, -1);
                        break;
                    case 38:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        executeOpcode(argA, argB, -1, -1, -1);
                        break;
                    case 39:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argC = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        executeOpcode(argA, argB, argC, -1, -1);
                        break;
                    case 41:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        altSprites[index].posX = argA << 8;
                        altSprites[index].posY = argB << 8;
                        break;
                    case 42:
                        value = scriptCode[pos++] & 255;
                        if (altSprites[index].sprite == null) {
                            break;
                        }
                        altSprites[index].sprite.playAnim(value, -1);
                        break;
                    case 43:
                        value = (scriptCode[pos + 3] & 255) << 24 | (scriptCode[pos + 2] & 255) << 16 | (scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255;
                        pos += 4;
                        if ((value & 8388608) != 0) {
                            altSprites[index].flags |= 1;
                            break;
                        }
                        altSprites[index].attributes |= value;
                        break;
                    case 44:
                        value = (scriptCode[pos + 3] & 255) << 24 | (scriptCode[pos + 2] & 255) << 16 | (scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255;
                        pos += 4;
                        if ((value & 8388608) != 0) {
                            altSprites[index].flags &= ~1;
                            break;
                        }
                        altSprites[index].attributes &= ~value;
                        break;
                    case 50:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        executeOpcode(100, argA, argB, -1, -1);
                        break;
                    case 51:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        executeOpcode(104, argA, argB, -1, -1);
                        break;
                    case 52:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        executeOpcode(105, argA, argB, -1, -1);
                        break;
                    case 53:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        executeOpcode(103, argA, -1, -1, -1);
                        break;
                    case 54:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        executeOpcode(106, argA, -1, -1, -1);
                        break;
                    case 55:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argC = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argD = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        short argE = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        executeOpcode(104, argA, argB, -1, -1);
                        executeOpcode(105, argD, argE, -1, -1);
                        executeOpcode(106, argC, -1, -1, -1);
                        break;
                    case 56:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        executeOpcode(107, argA, argB, -1, -1);
                        break;
                    case 57:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argC = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argD = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        if (conditionResult) {
                            executeOpcode(argA, argB, argC, argD, -1);
                            break;
                        }
                        break;
                    case 58:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        executeOpcode(109, argA, argB, -1, -1);
                        break;
                    case 59:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argC = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argD = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        if (!conditionResult) {
                            executeOpcode(110, argA, argB, argC, argD);
                            break;
                        }
                        break;
                    case 60:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argC = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        executeOpcode(111, argA, argB, argC, -1);
                        break;
                    case 61:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argC = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        executeOpcode(112, argA, argB, argC, -1);
                        break;
                    case 62:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        executeOpcode(113, argA, -1, -1, -1);
                        break;
                    case 63:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argC = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argD = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        executeOpcode(argA, argB, argC, argD, -1);
                        break;
                    case 64:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        executeOpcode(116, argA, argB, -1, -1);
                        break;
                    case 65:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        executeOpcode(117, argA, -1, -1, -1);
                        break;
                    case 66:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argC = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        executeOpcode(119, argA, argB, argC, -1);
                        break;
                    case 67:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        executeOpcode(120, argA, argB, -1, -1);
                        break;
                    case 68:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        executeOpcode(122, argA, argB, -1, -1);
                        break;
                    case 69:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        executeOpcode(126, argA, -1, -1, -1);
                        break;
                    case 70:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        executeOpcode(127, argA, -1, -1, -1);
                        break;
                    case 71:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argC = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        executeOpcode(128, argA, argB, argC, -1);
                        break;
                    case 72:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        executeOpcode(129, argA, argB, -1, -1);
                        break;
                    case 73:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        executeOpcode(130, argA, argB, -1, -1);
                        break;
                    case 74:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        executeOpcode(131, argA, argB, -1, -1);
                        break;
                    case 75:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        executeOpcode(132, argA, argB, -1, -1);
                        break;
                    case 76:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        executeOpcode(133, argA, argB, -1, -1);
                        break;
                    case 77:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        executeOpcode(134, argA, argB, -1, -1);
                        break;
                    case 78:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argC = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        executeOpcode(135, argA, argB, argC, -1);
                        break;
                    case 79:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        executeOpcode(136, argA, argB, -1, -1);
                        break;
                    case 80:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        executeOpcode(138, argA, argB, -1, -1);
                        break;
                    case 82:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argC = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        executeOpcode(141, argA, argB, argC, -1);
                        break;
                    case 83:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argC = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        executeOpcode(148, argA, argB, argC, -1);
                        break;
                    case 84:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argB = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        argC = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        executeOpcode(149, argA, argB, argC, -1);
                        break;
                    case 85:
                        argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                        pos += 2;
                        executeOpcode(151, argA, -1, -1, -1);
                        break;
                }
            }
            actorState[index] = 0;
            actorSpeed[index] = 0;
            actorX[index] = actorY[index];
            if (pos >= actorFrame[index]) {
                actorY[index] = -1;
            } else {
                actorY[index] = pos;
                int frame = cinematicParams[index];
                short argA = (short) ((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos + 0] & 255);
                switch (levelData2[index]) {
                    case 1:
                        if (activeSprite != null) {
                            break;
                        }
                        if (scriptCode[pos + 3] == 11) {
                            short argB = (short) ((scriptCode[pos + 4 + 1] & 255) << 8 | scriptCode[pos + 4] & 255);
                            int dy = (short) ((scriptCode[pos + 6 + 1] & 255) << 8 | scriptCode[pos + 6] & 255);
                            dy += 27;
                            actorState[index] = BaseCanvas.fixedDiv((argB - CameraHelper.getX(1)) << 8, argA - frame << 8);
                            actorSpeed[index] = BaseCanvas.fixedDiv((dy - CameraHelper.getY(1)) << 8, argA - frame << 8);
                        } else if (scriptCode[pos + 3] == 12) {
                            int dx = ((short) ((scriptCode[pos + 4 + 1] & 255) << 8 | scriptCode[pos + 4] & 255) - (viewWidth / 2));
                            int dy = ((short) ((scriptCode[pos + 6 + 1] & 255) << 8 | scriptCode[pos + 6] & 255) - (viewHeight - 54 >> 1));
                            actorState[index] = BaseCanvas.fixedDiv((dx - CameraHelper.getX(1)) << 8, argA - frame << 8);
                            actorSpeed[index] = BaseCanvas.fixedDiv((dy - CameraHelper.getY(1)) << 8, argA - frame << 8);
                            break;
                        }
                        break;
                    case 2: {
                        if (scriptCode[pos + 3] != 21) {
                            break;
                        }
                        short argB = (short) ((scriptCode[pos + 4 + 1] & 255) << 8 | scriptCode[pos + 4] & 255);
                        short argC = (short) ((scriptCode[pos + 6 + 1] & 255) << 8 | scriptCode[pos + 6] & 255);
                        actorState[index] = BaseCanvas.fixedDiv(BaseCanvas.fixedSub(argB << 8, actorSprites[index].posX), argA - frame << 8);
                        actorSpeed[index] = BaseCanvas.fixedDiv(BaseCanvas.fixedSub(argC << 8, actorSprites[index].posY), argA - frame << 8);
                        break;
                    }
                    case 3: {
                        if (scriptCode[pos + 3] != 41) {
                            break;
                        }
                        short argB = (short) ((scriptCode[pos + 4 + 1] & 255) << 8 | scriptCode[pos + 4] & 255);
                        short argC = (short) ((scriptCode[pos + 6 + 1] & 255) << 8 | scriptCode[pos + 6] & 255);
                        actorState[index] = BaseCanvas.fixedDiv(BaseCanvas.fixedSub(argB << 8, altSprites[index].posX), argA - frame << 8);
                        actorSpeed[index] = BaseCanvas.fixedDiv(BaseCanvas.fixedSub(argC << 8, altSprites[index].posY), argA - frame << 8);
                        break;
                    }
                }
            }
        } else if ((actorData[index] & 1) != 0) {
            switch (levelData2[index]) {
                case 1:
                    camera.posX = (CameraHelper.getX(1) << 8) + actorState[index];
                    camera.posY = (CameraHelper.getY(1) << 8) + actorSpeed[index];
                    CameraHelper.setPosition(1, camera.posX >> 8, camera.posY >> 8);
                    camera.posX = (CameraHelper.getX(1) << 8);
                    camera.posY = (CameraHelper.getY(1) << 8);
                    baseY = CameraHelper.getY(1);
                    try {
                        Actor.reset();
                    } catch (Exception e) {
                    }
                    break;
                case 2:
                    if (actorSprites[index] == null) {
                        break;
                    }
                    (actorSprites[index]).posX += actorState[index];
                    (actorSprites[index]).posY += actorSpeed[index];
                    actorSprites[index].runLoadStep();
                    break;
                case 3:
                    (altSprites[index]).posX += actorState[index];
                    (altSprites[index]).posY += actorSpeed[index];
                    break;
            }
        }
        return false;
    }
}
