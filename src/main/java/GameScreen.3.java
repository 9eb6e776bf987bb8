import javax.microedition.lcdui.Graphics;

public final class GameScreen extends GameCanvas implements Config {
  public static int appState;
  public static int animTick;
  public static int frameCounter;
  public static boolean soundOn;
  public static String messageText;
  public static String statusText;
  public static int menuState;
  public static int[] scriptRegisters = new int[8];
  public static int[] menuItems = new int[20];
  public static int cursor;
  public static int scrollOffset;
  public static int itemCount;
  public static int highlightX;
  public static int menuTop;
  public static int recordTime = 9999;
  public static final int[] bossTypes;
  public static final int[] pathOrder;
  static int levelTimer;
  static int messageTimer;
  static int fadeTimer;
  static int bodyHeight;
  static int introStep;
  public static int missionCount;
  public static int cursorPulse;
  public static MediaHost[] spriteSheets;
  public static int achievementBits;
  public static int hpDisplay;
  public static int highScore;
  public static boolean bossActive;
  public static boolean gameLost;
  public static int levelIndex;
  public static Actor camera;
  public static Actor currentLevel;
  public static Actor focusTarget;
  public static int difficulty;
  public static boolean freshSave;
  public static byte[] saveData2;
  public static int hudRight;
  public static int hudBottom;
  public static int bonusCounter3;
  public static boolean bgmEnabled;
  public static boolean retryFlag;
  public static final String[] levelFiles;
  static boolean busy;
  static int lastScore;
  static Actor activeGame;

  private static void drawTextList(Graphics g, int startY) {
    spriteSheets[2].setPalette(0);
    int y = startY - ((itemCount < highlightX ? itemCount : highlightX) - 1) * 11;
    for (int i = 0; i < (itemCount < highlightX ? itemCount : highlightX); ++i) {
       int idx;
       if ((idx = (scrollOffset + i) % itemCount) < 0) {
          y += 22;
       } else {
         String text = getText(menuItems[idx] & 0xfffffff);
         if ((menuItems[idx] & 0xfffffff) == 25) {
            if (isIdle()) {
               text = new StringBuffer().append(text).append("  ").append(getText(27)).toString();
            } else {
               text = new StringBuffer().append(text).append("  ").append(getText(28)).toString();
            }
         }
         spriteSheets[2].measureText(text.toUpperCase());
         int textWidth = MediaHost.lastMeasuredSize();
         if (i + scrollOffset == cursor) {
            spriteSheets[2].setPalette(1);
            spriteSheets[9].drawFrame(GameCanvas.screenGraphics, 107, GameCanvas.screenWidth() >> 1, y - (textWidth >> 1) + 5, 0);
         } else {
            spriteSheets[2].setPalette(0);
         }
         spriteSheets[2].drawString(g, text.toUpperCase(), GameCanvas.screenWidth() >> 1, y, 3);
         y += 22;
      }
    }
  }

  private static void drawLevelList(Graphics g) {
    int y = 180 - (((itemCount < highlightX ? itemCount : highlightX) - 1) * 22 >> 1);
    for (int i = 0; i < (itemCount < highlightX ? itemCount : highlightX); i++) {
       int idx;
       if ((idx = (scrollOffset + i) % itemCount) < 0) {
          y += 22;
       } else {
         String text = getText(213 + i);
         if (i + scrollOffset == lastScore) {
            spriteSheets[2].setPalette(1);
            spriteSheets[9].drawFrame(GameCanvas.screenGraphics, 107, GameCanvas.screenWidth() >> 1, -2 + y, 0);
         } else {
            spriteSheets[2].setPalette(0);
         }
         int savedF = spriteSheets[2].textStyle;
         spriteSheets[2].drawString(g, text.toUpperCase(), GameCanvas.screenWidth() >> 1, y, 3);
         spriteSheets[2].textStyle = savedF;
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
    int firstPercent;
    if ((firstPercent = template.indexOf('%')) < 0) {
       return template;
    }
    int start = 0;
    int pos = 0;
    do {
       if ((pos = template.indexOf('%', pos)) >= 0 && pos != template.length() - 1) {
          if (template.charAt(pos + 1) != 's') {
             new StringBuffer().append("Invalid string format pattern '").append(template).append("'");
          }
          int argIndex;
          if ((argIndex = template.charAt(pos + 2) - 48) >= 0 && argIndex <= 9) {
             String prefix = new StringBuffer().append(result).append(template.substring(start, pos)).toString();
             result = new StringBuffer().append(prefix).append(args[argIndex]).toString();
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
    if ((flags & flag) != 0) {
       return true;
    }
    return false;
  }

  public static final int setFlag(int flags, int flag) {
    return flags | flag;
  }

  public static final int clearFlag(int flags, int flag) {
    return flags & (flag ^ 0xffffffff);
  }

  public static boolean isTimeElapsed(int button, long delay) {
    if (isButtonPressed(button) && System.currentTimeMillis() - keyPressTime >= delay) {
       return true;
    }
    return false;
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
    int dist;
    if ((dist = approximateDistance(x1 - x2, y1 - y2)) < range) {
       return true;
    }
    return false;
  }

  public static final int[] subtractVectors(int[] vecA, int[] vecB) {
    int[] result;
    (result = new int[2])[0] = vecA[0] - vecB[0];
    result[1] = vecA[1] - vecB[1];
    return result;
  }

  public static final int[] newVector() {
    return new int[2];
  }

  public static final int[] createVector(int x, int y) {
    int[] vec;
    setVector(vec = new int[2], x, y);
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
    int x = vec[0];
    int divisor = len;
    vec[0] = toFixed(x) / divisor;
    int y = vec[1];
    divisor = len;
    vec[1] = toFixed(y) / divisor;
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
    int index2 = base << 1;
    int dot;
    if ((dot = dotVector(Actor.directions16[index2], offset)) >= 254) {
       return index2 << 1;
    }
    int prev = (index2 + 15) % 16;
    int next = (index2 + 1) % 16;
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
          return index2 << 1;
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
    int index2 = base << 1;
    int dot;
    if ((dot = dotVector(Actor.directions16[index2], offset)) >= 251) {
       return index2;
    }
    int prev = (index2 + 15) % 16;
    int next = (index2 + 1) % 16;
    int dotPrev = dotVector(Actor.directions16[prev], offset);
    int dotNext = dotVector(Actor.directions16[next], offset);
    if (dotPrev > dotNext) {
       index2 = prev;
    } else {
       if (dotPrev < dotNext) {
          index2 = next;
       }
    }
    return index2;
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
    int spare = 0;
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
    int val1 = (dy < 0 ? -dy : dy) / absX;
    if (dx > 0) {
       dir = 4;
    }
    if (dy > 0) {
       dir |= 0x2;
    }
    if (dir == 0 || dir == 6) {
       if (val1 < 424) {
          dir |= 0x1;
       }
    } else {
       if (val1 > 2472) {
          dir |= 0x1;
       }
    }
    return pathOrder[dir];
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

  public static final int vectorDirection(int[] vec) {
    return approximateDistance(vec[0], vec[1]);
  }

  public static final void scaleVector(int factor, int[] vec) {
    int x = vec[0];
    int factorCopy = factor;
    vec[0] = factor * x >> 8;
    int y = vec[1];
    factorCopy = factor;
    vec[1] = factor * y >> 8;
  }

  public static final int directionToTarget(int[] vec) {
    return directionOf(vec, Actor.targetPosition);
  }

  public static boolean hasTicksPassed(int ammo, int needed) {
    if (animTick - ammo >= needed) {
       return true;
    }
    return false;
  }

  public static int ticksSince(int used) {
    return animTick - used;
  }

  public static final int boundedValue(int value, int limit) {
    return randomRange(value, limit + 1);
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

  private static void moveCameraToEntity() {
    for (Actor actor = Actor.first; actor != null; actor = actor.next) {
      if (actor.kind == 4 && actor.properties[0] == 8 && (actor.flags & 0x1000) != 0 && actor.bounds[0] < camera.x + (GameCanvas.screenWidth() << 8) && actor.bounds[2] > camera.x && actor.bounds[1] < camera.y + (GameCanvas.screenHeight() << 8) && actor.bounds[3] > camera.y) {
        if (actor.bounds[2] - actor.bounds[0] > actor.bounds[3] - actor.bounds[1]) {
          if (actor.bounds[1] < camera.y + (GameCanvas.screenHeight() >> 1 << 8)) {
            camera.y = actor.bounds[3];
          } else {
             camera.y = actor.bounds[1] - (GameCanvas.screenHeight() << 8);
          }
        } else {
          if (actor.bounds[0] < camera.x + (GameCanvas.screenWidth() >> 1 << 8)) {
            camera.x = actor.bounds[2];
          } else {
             camera.x = actor.bounds[0] - (GameCanvas.screenWidth() << 8);
          }
        }
      }
    }
  }

  private static void resetLevel() {
    busy = false;
    gameLost = true;
    bgmEnabled = false;
    bonusCounter3 = 0;
    retryFlag = false;
    bodyHeight = 0;
    hudRight = 0;
    hudBottom = 0;
    resetAllTracks();
    executeOpcode(132, 0, 0, -1, -1);
    statusText = "UNLOAD ENTITIES --";
    try {
       Actor.pendingData = null;
       Actor.removeAll();
       Actor.unloadAll();
    } catch (Exception ex) {
    }
    currentLevel = null;
    GameCanvas.openPack(levelFiles[levelIndex]);
    loadLevelData(GameCanvas.readEntry(4));
    GameCanvas.closePack();
    Actor.spawnAll();
    if (bossActive) {
       loadStage();
    } else {
       executeOpcode(113, currentLevel.id, -1, -1, -1);
       focusTarget = currentLevel;
    }
    activeGame = null;
    System.gc();
  }

  private static void initSaveData() throws Exception {
    saveData2 = new byte[69];
    saveData2[9] = 1;
    saveData2[4] = 1;
    saveData2[8] = 0;
    saveData2[0] = (byte) bossTypes[0];
    difficulty = 0;
    highScore = 0;
    hpDisplay = 0;
    cursorPulse = 0;
  }

  private static void writeSaveData() {
    try {
       saveData2[2] = (byte) CameraHelper.option;
       if (!freshSave) {
          int weapons = encodeWeaponState();
          saveData2[41] = (byte) (weapons >>> 24);
          saveData2[42] = (byte) (weapons >>> 16);
          saveData2[43] = (byte) (weapons >>> 8);
          saveData2[44] = (byte) (weapons & 0xff);
          saveData2[45] = (byte) (cursorPulse >>> 24);
          saveData2[46] = (byte) (cursorPulse >>> 16);
          saveData2[47] = (byte) (cursorPulse >>> 8);
          saveData2[48] = (byte) (cursorPulse & 0xff);
          saveData2[24] = (byte) (highScore >>> 24);
          saveData2[25] = (byte) (highScore >>> 16);
          saveData2[26] = (byte) (highScore >>> 8);
          saveData2[27] = (byte) (highScore & 0xff);
          hpDisplay = highScore;
          saveData2[8] = (byte) difficulty;
          saveData2[60] = (byte) (achievementBits >>> 24);
          saveData2[61] = (byte) (achievementBits >>> 16);
          saveData2[62] = (byte) (achievementBits >>> 8);
          saveData2[63] = (byte) (achievementBits & 0xff);
       }
       saveRecord("FarCry2_v013", saveData2);
    } catch (Exception ex) {
    }
  }

  private static void readSaveData() throws Exception {
    saveData2 = loadRecord("FarCry2_v013");
    if (saveData2 == null) {
       initSaveData();
       freshSave = true;
       writeSaveData();
    } else if (!freshSave) {
       hpDisplay = highScore = (saveData2[24] & 0xff) << 24 | (saveData2[25] & 0xff) << 16 | (saveData2[26] & 0xff) << 8 | saveData2[27] & 0xff;
       int encoded = (saveData2[41] & 0xff) << 24 | (saveData2[42] & 0xff) << 16 | (saveData2[43] & 0xff) << 8 | saveData2[44] & 0xff;
       decodeWeaponState(encoded);
       cursorPulse = (saveData2[45] & 0xff) << 24 | (saveData2[46] & 0xff) << 16 | (saveData2[47] & 0xff) << 8 | saveData2[48] & 0xff;
       difficulty = saveData2[8];
       achievementBits = (saveData2[60] & 0xff) << 24 | (saveData2[61] & 0xff) << 16 | (saveData2[62] & 0xff) << 8 | saveData2[63] & 0xff;
    }
    int found = 0;
    for (int index = 0; index < bossTypes.length; index++) {
      if (bossTypes[index] == saveData2[0]) {
         found = 1;
         break;
      }
    }
    if (found == 0) {
       saveData2[0] = (byte) bossTypes[0];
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
    if (currentLevel == null) {
      return;
    }
    int encoded = (saveData2[41] & 0xff) << 24 | (saveData2[42] & 0xff) << 16 | (saveData2[43] & 0xff) << 8 | saveData2[44] & 0xff;
    decodeWeaponState(encoded);
    currentLevel.weapon[2] = Actor.ammoCounts[currentLevel.weapon[0]];
    if (currentLevel.weapon[2] <= 0) {
       currentLevel.switchWeapon();
    }
    currentLevel.grenades[1] = Actor.ammoCounts[2];
    if (currentLevel.grenades[1] > 0) {
       currentLevel.grenades[4] = 0;
       currentLevel.grenades[3] = 0;
    }
  }

  // Rebuilds the save record, keeping only its first 7 bytes.
  private static void repairSaveData() {
    try {
       byte[] saved = new byte[7];
       for (int index = 0; index < 7; index++) {
          saved[index] = saveData2[index];
       }
       initSaveData();
       for (int index = 0; index < 7; index++) {
          saveData2[index] = saved[index];
       }
       freshSave = true;
       writeSaveData();
       freshSave = false;
       readSaveData();
       if (Actor.ammoCounts != null) {
          Actor.ammoCounts[8] = 0;
       }
    } catch (Exception ex) {
    }
  }

  private static int encodeWeaponState() {
    if (Actor.ammoCounts == null || currentLevel == null || currentLevel.weapon == null) {
       return -1;
    }
    Actor.ammoCounts[currentLevel.weapon[0]] = currentLevel.weapon[2];
    int ak47 = Actor.ammoCounts[5];
    int shifted = ak47 << 9;
    int withGrenade = shifted << 4 | Actor.ammoCounts[2];
    int withSniper = withGrenade << 4 | Actor.ammoCounts[8];
    return withSniper << 4;
  }

  private static void decodeWeaponState(int encoded) {
    if (currentLevel == null || encoded == -1) {
       return;
    }
    new StringBuffer().append("Ammo = ").append(encoded);
    int afterAmmo = encoded >> 4;
    Actor.ammoCounts[8] = 0xf & afterAmmo;
    new StringBuffer().append("SNIPER = ").append(Actor.ammoCounts[8]);
    int afterSniper = afterAmmo >> 4;
    Actor.ammoCounts[2] = 0xf & afterSniper;
    new StringBuffer().append("GRENADE= ").append(Actor.ammoCounts[2]);
    int afterGrenade = afterSniper >> 4;
    int ak47 = afterGrenade >> 9;
    Actor.ammoCounts[5] = ak47;
    new StringBuffer().append("AK47 = ").append(Actor.ammoCounts[5]);
  }
}
