import javax.microedition.lcdui.Graphics;

// Game screen: cinematic track playback, sound control and some drawing helpers.
public final class GameScreen extends GameCanvas implements Config {
   public static int mainState;
   public static int currentScreen;
   public static boolean running;
   public static int frameCount;
   static int tickCount;
   public static boolean soundReady;
   public static boolean vibrationEnabled;
   public static boolean exitRequested;
   public static String statusText;
   public static int menuIndex = 0;
   public static int selectedItem = -1;
   public static int previousItem = -1;
   public static int menuCount;
   public static final int[] menuIcons = new int[]{-1, 7, 7, 7, 7, 7, 7, -1, -1, -1, -1, -1, -1, -1};
   public static final int[] menuLayout;
   static int currentLayer;
   static int bonusCounter;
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
   static Actor[] actorSprites;
   static Actor[] altSprites;
   static int bodyY;
   static int bodyX;
   static boolean showHud;
   static Actor activeSprite;
   static Actor targetSprite;
   static short[] activeTracks;
   static int cinematicTimer;
   public static int score;
   static int lives;
   public static int stageNumber;
   static int loadProgress;
   public static boolean introDone2;
   public static SpriteSheet[] spriteSheets;
   public static boolean clearBackground;
   public static int bulletSpeed;
   public static int spawnSpeed;
   public static int bossHealth;
   public static int balance;
   public static int levelIndex;
   public static Actor currentLevel;
   public static byte[] saveData2;
   public static int messageWidth;
   public static String messageText;
   public static short[] messageLines;
   public static int messageLineCount;
   static boolean useSystemFont;
   static int[] fontColors;
   static boolean dirtyMenu;
   static boolean cancelled;
   public static int bannerState;

   private static void stopSoundChannel(int channel) throws Exception {
      if(isIdle()) {
         SoundPlayer.stop(channel);
         if(channel == 0) {
            currentLayer = -1;
         }
      }

   }

   private static void releaseChannel(int channel) throws Exception {
      if(isIdle()) {
         SoundPlayer.stop(channel);
      }

   }

   private static void playDefaultMusic() {
      playSound(1, 6, false);
   }

   private static void updateMusicTimer() {
      if(resumedFromPause && currentLayer >= 0 && !introDone2) {
         bonusCounter = 1250;
      }

      if(bonusCounter > 0) {
         bonusCounter -= frameDelta;
         if(bonusCounter <= 0) {
            bonusCounter = -5000;
            playSound(0, currentLayer, true);
         }

      } else if(bonusCounter < 0) {
         bonusCounter += frameDelta;
         if(bonusCounter >= 0) {
            bonusCounter = 0;
         } else {
            try {
               if(SoundPlayer.isPlaying(0)) {
                  bonusCounter = 0;
                  return;
               }

               playSound(0, currentLayer, true);
            } catch (Exception ignored) {
               return;
            }

         }
      }
   }

   private static void toggleSound() throws Exception {
      setSoundEnabled(!isIdle());
      if(isIdle()) {
         updateSaveByte(1, 1);
         if(8 == currentScreen) {
            playSound(0, 0, true);
         } else {
            playDefaultMusic();
         }
      } else {
         updateSaveByte(1, 0);
         if(SoundPlayer.isPlaying(1) || SoundPlayer.isPlaying(0)) {
            SoundPlayer.stop(0);
            SoundPlayer.stop(1);
         }

         currentLayer = -1;
      }

      dirtyMenu = true;
   }

   private static void loadCinematicData(byte[] data) {
      cinematicCount2 = 0;
      short pos = 1;
      cinematicCount = data[0] & 255;
      cinematicIds = new short[cinematicCount];
      cinematicTrackSizes = new byte[cinematicCount];

      for(int i = 0; i < cinematicCount; ++i) {
         cinematicIds[i] = (short)((data[pos + 1] & 255) << 8 | data[pos] & 255);
         short sizePos = (short)(pos + 2);
         pos = (short)(sizePos + 1);
         cinematicTrackSizes[i] = data[sizePos];
         cinematicCount2 += cinematicTrackSizes[i];
      }

      spriteHeights = new short[cinematicCount2 + 1];
      cinematicRunning = new boolean[cinematicCount2];
      cinematicParams = new int[cinematicCount2];
      levelData2 = new byte[cinematicCount2];
      actorData = new byte[cinematicCount2];
      actorX = new int[cinematicCount2];
      actorY = new int[cinematicCount2];
      actorFrame = new int[cinematicCount2];
      actorState = new int[cinematicCount2];
      actorSpeed = new int[cinematicCount2];
      actorSprites = new Actor[cinematicCount2];
      altSprites = new Actor[cinematicCount2];
      scriptCode = data;

      int track = 0;
      for(int i = 0; i < cinematicCount; ++i) {
         for(int j = 0; j < cinematicTrackSizes[i]; ++j) {
            spriteHeights[track] = pos;
            byte kind = data[pos];
            levelData2[track] = kind;
            actorData[track] = data[pos + 1];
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

      spriteHeights[cinematicCount2] = pos;
   }

   private static void loadTrack(int track, boolean keepFlag) {
      resetTrack(track);
      cinematicRunning[track] = true;
      cinematicParams[track] = -1;
      actorX[track] = -1;
      actorFrame[track] = spriteHeights[track + 1];
      actorState[track] = 0;
      actorSpeed[track] = 0;
      int pos = spriteHeights[track] + 2;
      switch(levelData2[track]) {
      case 2: {
         short actorId = (short)((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
         pos += 2;
         Actor actor;
         if((actor = Actor.findById(actorId)) != null) {
            actorSprites[track] = actor;
            if(actor.type == 0 || actor.type == 3 || actor.type == 1 || actor.type == 2 || actor.type == 6 || actor.type == 14 || actor.type == 11 || actor.type == 5) {
               actor.handleEvent(22, -1);
            }
         }
         break;
      }
      case 3: {
         short value = (short)((scriptCode[pos + 1] & 255) << 8 | scriptCode[pos] & 255);
         pos += 2;
         Actor.queueCommand(new int[]{2, track, 0, 0, 0, value});
         break;
      }
      default:
         break;
      }

      pos += 2;
      actorY[track] = pos;
      if(keepFlag) {
         actorData[track] |= 2;
      } else {
         actorData[track] &= -3;
      }
   }

   private static void resetTrack(int track) {
      cinematicRunning[track] = false;
      Actor actor;
      if((actor = actorSprites[track]) != null) {
         actor.handleEvent(23, -1);
      }

      actorSprites[track] = null;
      altSprites[track] = null;
   }

   private static void clearTrackFlag(int track) {
      actorData[track] &= -3;
   }

   private static void resetAllTracks() {
      if(balance == 2) {
         stopAllTracks();
      }

      for(int track = 0; track < cinematicCount2; ++track) {
         resetTrack(track);
      }

   }

   private static boolean stopCinematicById(int cinematicId, int mode) {
      for(int index = 0; index < cinematicCount; ++index) {
         if(cinematicIds[index] == cinematicId) {
            stopTrack(index, mode);
            (new StringBuffer()).append("Stop Cinematic Track ").append(index);
            cancelled = false;
            return true;
         }
      }

      return false;
   }

   private static boolean stopCinematicEnd(int cinematicId) {
      for(int index = 0; index < cinematicCount; ++index) {
         if(cinematicIds[index] == cinematicId) {
            (new StringBuffer()).append("Stop Cinematic End = ").append(index);
            clearTrackFlags(index);
            return true;
         }
      }

      return false;
   }

   private static void stopTrack(int index, int mode) {
      int key = (levelIndex << 8) + index + 1;

      // remember this cinematic as already seen
      for(int slot = 0; slot < 128 && activeTracks[slot] != 0 && !showHud; ++slot) {
         if(key == activeTracks[slot]) {
            showHud = true;
         }
      }

      if(!showHud) {
         int slot;
         for(slot = 0; slot < 128 && activeTracks[slot] != 0; ++slot) {
            ;
         }

         if(slot < 128) {
            activeTracks[slot] = (short)key;
         }
      }

      int first = 0;
      for(int i = 0; i < index; ++i) {
         first += cinematicTrackSizes[i];
      }

      bodyX = first;
      bodyY = cinematicTrackSizes[index];

      for(int i = 0; i < bodyY; ++i) {
         switch(mode) {
         case 0:
            resetTrack(bodyX + i);
            break;
         case 1:
            cinematicRunning[bodyX + i] = false;
            break;
         case 2:
            cinematicRunning[bodyX + i] = true;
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
            (new StringBuffer()).append("StartCinematicID    CINE ID STORAGE   ").append(cinematicId);
            startTrack(index);
            return true;
         }
      }

      (new StringBuffer()).append("Fail to Start Cinematic  : ").append(cinematicId);
      return false;
   }

   private static void startTrack(int index) {
      setState(2);
      showHud = true;
      int key = (levelIndex << 8) + index + 1;

      for(int slot = 0; slot < 128 && activeTracks[slot] != 0 && !showHud; ++slot) {
         if(key == activeTracks[slot]) {
            showHud = true;
         }
      }

      if(!showHud) {
         int slot;
         for(slot = 0; slot < 128 && activeTracks[slot] != 0; ++slot) {
            ;
         }

         if(slot < 128) {
            activeTracks[slot] = (short)key;
         }
      }

      activeSprite = null;
      targetSprite = null;
      if(currentLevel != null) {
         currentLevel.resetAction();
      }

      cancelled = true;
      Actor.controlLocked = false;
      Actor.cameraLocked = false;
      int first = 0;

      for(int i = 0; i < index; ++i) {
         first += cinematicTrackSizes[i];
      }

      bodyX = first;
      bodyY = cinematicTrackSizes[index];

      for(int i = 0; i < bodyY; ++i) {
         loadTrack(bodyX + i, false);
      }
   }

   private static void setTrackFlag(int cinematicId, boolean keepFlag) {
      for(int index = 0; index < cinematicCount; ++index) {
         if(cinematicIds[index] == cinematicId) {
            setTrackFlags(index, keepFlag);
            return;
         }
      }

   }

   private static void setTrackFlags(int index, boolean keepFlag) {
      int first = 0;

      for(int i = 0; i < index; ++i) {
         first += cinematicTrackSizes[i];
      }

      for(int i = 0; i < cinematicTrackSizes[index]; ++i) {
         loadTrack(first + i, keepFlag);
      }

   }

   private static void stopAllTracks() {
      cancelled = false;
      GameCanvas.resetInput();

      for(int i = 0; i < bodyY; ++i) {
         resetTrack(bodyX + i);
      }

      setState(3);
   }

   private static void drawLabel(int sheet, int palette, String text, int x, int y, int anchor) {
      if(useSystemFont) {
         GameCanvas.setColor(fontColors[palette]);
         GameCanvas.drawString(text, x, y, anchor);
         return;
      }

      spriteSheets[sheet].setPalette(palette);
      spriteSheets[sheet].drawString(GameCanvas.graphics, text, x, y, anchor);
   }

   private static void drawMessage(int sheet, int palette, int x, int y, int anchor) {
      spriteSheets[sheet].setPalette(palette);
      spriteSheets[sheet].drawText(GameCanvas.graphics, messageText, messageLines, x, y, messageWidth, messageLineCount, anchor);
   }

   private static void drawBanner(Graphics graphics) {
      switch(bannerState) {
      case 0:
         bannerState = -1;
         return;
      case 1:
         graphics.setColor(0);
         graphics.fillRect(0, 0, getScreenWidth(), 27);
         drawLabel(2, 0, getText(264), getScreenWidth() >> 1, 6, 17);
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
      GameCanvas.graphics.setClip(0, 0, getScreenWidth(), 266);
      if(clearBackground) {
         clearBackground = false;
         setColor(16777215);
         fillRect(0, 0, getScreenWidth(), 266);
      }

      if(Actor.cursorLocked) {
         spriteSheets[9].drawFrame(GameCanvas.graphics, 87, x, y, 0);
      } else if((System.currentTimeMillis() & 512L) != 0L) {
         spriteSheets[9].drawFrame(GameCanvas.graphics, 88, x, y, 0);
      }

      GameCanvas.graphics.setClip(0, 0, getScreenWidth(), getScreenHeight());
      if(!Actor.hintHidden) {
         int offset = saveData2[0] == 10?5:16;
         spriteSheets[2].drawStringAligned(GameCanvas.graphics, getText(245), 56 + offset, 302, 3);
      }

   }

   public static void setViewport(int spawnValue, int bulletValue) {
      bulletSpeed = bulletValue;
      spawnSpeed = spawnValue;
      bossHealth = randomInt(0, 4);
   }

   private static void updateBounds() {
      Actor actor = Actor.firstActor;
      int offsetX = CameraHelper.getOffsetX(1);
      int offsetY = CameraHelper.getOffsetY(1);

      for(; actor != null; actor = actor.next) {
         actor.bounds[0] = actor.worldBounds[0] - offsetX;
         actor.bounds[1] = actor.worldBounds[1] - offsetY;
         actor.bounds[2] = actor.worldBounds[2] - offsetX;
         actor.bounds[3] = actor.worldBounds[3] - offsetY;
      }

   }

   private static void setSoundEnabled(boolean enabled) {
      saveData2[1] = (byte)(enabled?1:0);
   }

   static boolean isIdle() {
      return saveData2[1] == 1;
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
         ;
      }

      try {
         if(isIdle()) {
            SoundPlayer.play(channel, soundId);
            if(channel == 0) {
               currentLayer = loop?soundId:-1;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
