import javax.microedition.lcdui.Image;

public final class GameScreen extends GameCanvas implements Config
{
	private int backgroundOffset = 0;

	private int bounceDirection = 0;

	public static int currentMode;

	public static int currentScreen;

	public static int mapIndex;

	public static int animTick;

	public static int currentTime;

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

	public static int bottomMessage = -1;

	public static boolean running = false;

	public static boolean actionPending = false;

	public static int loadProgress;

	public static int pressedKey;

	public static int menuCursor;

	public static int bestScore2;

	public static int[] argSlots = new int[8];

	public static int[] menuItems = new int[20];

	public static int cursor;

	public static int scrollOffset;

	public static int itemCount;

	public static int highlightX;

	public static int bonus;

	public static int animOffset = 9999;

	public static boolean autoRepeat = false;

	public static boolean hasOverlay;

	public static int levelIndex;

	public static Actor currentLevel;

	public static Image[] images;

	public static MediaHost[] spriteSheets;

	static int currentLayer;

	static int bonusCounter;

	static int cinematicCount;

	static int[] cinematicParams;

	static int bodyX;

	public static int bestScore;

	static boolean forceExit;

	public static int balance;

	public static boolean inMenu;

	static int count;

	public static boolean needsRedraw2;

	static int comboCount;

	static int pendingIndex;

	static boolean confirmed;

	public static int hpDisplay;

	public static int comboCount2;

	public static int highScore;

	public static long elapsedMillis;

	public static long startMillis;

	public static int difficulty;

	public static boolean hasBonus;

	public static boolean bossActive;

	public static boolean busy;

	public static int cellCount;

	public static byte saveData2[];

	public static boolean introDone;

	public static int hudRight;

	public static int hudBottom;

	public static String currentTitle;

	public static short[] bannerPixels;

	static boolean dirtyMenu;

	static int lastScore;

	public static final int[][] tileTable = { { 0, 56, -1 }, { 1, 29, 56 }, { 2, 30, 29 }, { 3, 31, 30 }, { 4, 32, 31 }, { 5, 33, 32 }, { 6, 34, 33 },
		{ 7, -1, 34 }, { 8, -1, 57 } };

	public static final int jumpTable[] = { -1, 7, 7, 7, 7, 7, 7, -1, -1, -1, -1, -1, -1, -1 };
	public static final int levelDigits[];

	public static final int codeFlags[];

	public static final int itemTypes[];

	public static final int menuCodesA[];

	static Actor activeGame;

	private void handleLoadingScreen(int flags) throws Exception
	{
		if (flags == 0)
		{
			bestScore |= 2;

			setOverlay(-1, -1, false);

			loadScene(phase2);

			stopSoundChannel(0);
			stopSoundChannel(1);

			if (subState == 0)
			{
				if (images[0] == null)
				{

					GameCanvas.openArchive("/5");
					byte[] theHelp = GameCanvas.readEntry(0);
					images[0] = Image.createImage(theHelp, 0, theHelp.length);
					GameCanvas.closeArchive();
				}
			}
			else if (subState == 3 || subState == 1)
			{

				int i = GameCanvas.randomInt(182, 187);
				currentText = spriteSheets[2].wrapText(getText(i), 220);
			}

		}

		if (flags == 3)
		{
			subState = 3;
			phase2 = 4;
			hudRight = 0;
			hudBottom = 0;
		}

		if (flags == 1)
		{
			Object frame1 = null;
			Object frame2 = null;
			Object frame3 = null;
			Object frame4 = null;

			runLoadStep();

			if (paused)
			{
				consumeKeyPress();
			}
			else
			{
				System.gc();
				System.gc();
			}

		}

		if (flags == 2)
		{
			if (loadingComplete)
			{
				GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
				if (subState == 0)
				{
					drawBackground(GameCanvas.graphics);
				}
				else if (subState == 4)
				{
					GameCanvas.setDrawColor(0);

					GameCanvas.fillArea(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
				}
				else
				{
					if (dirtyMenu || GameCanvas.resumed)
					{

						GameCanvas.setDrawColor(0);

						GameCanvas.fillArea(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());

						spriteSheets[9].drawFrameFlags(GameCanvas.graphics, 17, GameCanvas.screenWidth() >> 1, (GameCanvas.screenHeight() >> 1) + 30, 0, 0, 0);

						drawLabel(2, 0, currentText, GameCanvas.screenWidth() >> 1, 80, 17);
						dirtyMenu = false;
					}

					if (paused && mapIndex != 6 && lives != 7)
					{
						if (subState != 3 && !hasBonus)
						{

							GameCanvas.setDrawColor(0);

							GameCanvas.fillArea(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight() - 20);
							drawLabel(2, 1, getText(213 + levelIndex), GameCanvas.screenWidth() >> 1, 50, 33);

							drawLabel(2, 0, spriteSheets[2].wrapText(getText(198 + levelIndex), 200), (GameCanvas.screenWidth() >> 1) + 10 - 8, 80, 17);
						}
						GameCanvas.setDrawColor(0);

						GameCanvas.fillArea(0, GameCanvas.screenHeight() - 25, GameCanvas.screenWidth(), 25);

						if ((System.currentTimeMillis() & 0x200) != 0)
						{

							drawLabel(2, 1, getText(31), GameCanvas.screenWidth() >> 1, GameCanvas.screenHeight() - 4, 33);
						}
					}
				}

				if (loadingComplete && !paused)
				{

					if (subState != 0)
					{

						int x = (GameCanvas.screenWidth() >> 1) - 80;
						int y = GameCanvas.screenHeight() - 12;

						GameCanvas.graphics.setColor(0xFFFFFF);
						GameCanvas.graphics.fillRect(x, y, 160, 6);

						GameCanvas.graphics.setColor(0xFF0000);
						GameCanvas.graphics.fillRect(x + 1, y + 1, 158 * heroHealth / progressMax, 4);
					}
					else
					{

						GameCanvas.setDrawColor(0xFFFFFF);

						GameCanvas.drawOutline(60, 289, 120, 5);

						int x = 120 * heroHealth / progressMax;
						if (x > 120)
							x = 120;

						GameCanvas.setDrawColor(0xFF0000);

						GameCanvas.fillArea(61, 290, x - 2, 4);
					}
				}

			}
		}
	}

	private static void handleMainMenu(int flags) throws Exception
	{
		if (flags == 0)
		{
			setOverlay(-1, -1, false);

			if ((currentMode == 4) || (currentMode == 16))
			{

				openSelectMenu(24, 0, false);
			}
		}

		if (flags == 1)
		{

			if (actionPending)
			{

				actionPending = false;

				if (pressedKey == 24)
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

			int a2;

			if ((a2 = GameCanvas.readKey()) == 5 || a2 == 11)
			{

				argSlots[0] = 0;

				requestState(6);

				images[0] = null;
			}
		}

		if (flags == 2)
		{
			if (currentScreen == 3)
			{
				GameCanvas.setDrawColor(0);

				GameCanvas.fillArea(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
			}

			if (!running)
			{

				drawBackground(GameCanvas.graphics);

				if ((System.currentTimeMillis() & 0x200) != 0)
				{
					drawLabel(2, 2, getText(31), GameCanvas.screenWidth() >> 1, Limits.limit, 3);
				}

				drawLabel(2, 0, getText(162), GameCanvas.screenWidth() >> 1, GameCanvas.screenHeight() - 8, 3);
			}
		}
	}

	private void handleWorldMap(int flags) throws Exception
	{
		if (flags == 0)
		{ // Init screen
			bossActive = false;
			inMenu = false;
			hasOverlay = true;

			setOverlay(-1, 0, false);

			populateDefaults();

			if (introDone)
			{

				playSound(0, 0, true);

				introDone = false;
			}
		}

		if (flags == 3)
		{

			argSlots[0] = cursor;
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

				if (pressedKey == 32 && menuCursor == 1)
				{

					stopSoundChannel(1);
					stopSoundChannel(0);

					GameCanvas.quitApp();

					return;
				}
				else if (pressedKey == 35 && menuCursor == 1)
				{

					argSlots[6] = 1;
					bonus = 0;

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

				int a2;
				if ((a2 = GameCanvas.readKey()) == 18 || a2 == 5 || a2 == 11)
				{

					playDefaultMusic();

					if ((menuItems[cursor] & 0xFFFFFFF) == 39)
					{

						if (difficulty == 0)
						{

							argSlots[6] = 1;
							bonus = 1;

							requestState(14);
						}
						else
						{

							openSelectMenu(35, 0, true);
						}
					}
					else if ((menuItems[cursor] & 0xFFFFFFF) == 66)
					{

						levelIndex = currentClass();
						bossActive = false;
						subState = 1;
						busy = false;

						GameCanvas.seedRandom(animTick);

						lives = 17;
						phase2 = 1;

						requestState(4);
					}

					else if ((menuItems[cursor] & 0xFFFFFFF) == 38)
					{

						argSlots[5] = 0;

						requestState(7);
					}
					else if ((menuItems[cursor] & 0xFFFFFFF) == 45)
					{

						argSlots[1] = 0;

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
			int vc = 0;

			if (GameCanvas.resumed)
			{

				dirtyMenu = true;
			}

			if (dirtyMenu || GameCanvas.resumed)
			{

				drawBackground(GameCanvas.graphics);

				if (!running)
				{

					spriteSheets[9].drawFrame(GameCanvas.graphics, 60, GameCanvas.screenWidth() >> 1, 150, 0);

					drawItems(GameCanvas.graphics, Config.menuTop + 106);
				}

				dirtyMenu = false;
			}

			if ((itemCount > 7) && !running)
			{

				GameCanvas.graphics.setClip((GameCanvas.screenWidth() >> 1) - 17, ConfigValues.baseA + (backgroundOffset >> 1) - 15, 35, 30);

				if (images[0] != null)
					drawBackground(GameCanvas.graphics);

				spriteSheets[9].drawFrame(GameCanvas.graphics, 62, GameCanvas.screenWidth() >> 1, ConfigValues.baseA + (backgroundOffset >> 1), 0);

				GameCanvas.graphics.setClip((GameCanvas.screenWidth() >> 1) - 17, ConfigValues.baseB + (backgroundOffset >> 1) - 15, 35, 30);
				if (images[0] != null)
					drawBackground(GameCanvas.graphics);

				spriteSheets[9].drawFrame(GameCanvas.graphics, 62, GameCanvas.screenWidth() >> 1, ConfigValues.baseB - (backgroundOffset >> 1), 2);

				GameCanvas.graphics.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());

				if (bounceDirection == 0)
				{

					if (++backgroundOffset == 4)
					{

						bounceDirection = 1;
					}
				}
				else if (bounceDirection == 1)
				{

					if (--backgroundOffset == 0)
					{

						bounceDirection = 0;
					}
				}
			}
		}
	}

	private static void handleLevelSelect(int flags) throws Exception
	{
		int a2;
		int state2Gv = lastScore;

		if (flags == 0)
		{

			setItems(6, itemTypes, 6);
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
			argSlots[5] = lastScore;
		}

		if (flags == 1)
		{

			a2 = GameCanvas.readKey();

			if (a2 == 18 || a2 == 5 || a2 == 11)
			{

				int theMap = tileTable[lastScore][1];

				if (theMap == -1 || saveData2[theMap] != 0)
				{

					playDefaultMusic();

					levelIndex = tileTable[lastScore][0];

					busy = true;
					cellCount = 0;
					bossActive = false;
					subState = 1;

					GameCanvas.seedRandom(animTick);

					lives = 17;
					phase2 = 1;

					requestState(4);
				}
			}
			else if (a2 == 19)
			{

				requestState(6);
			}
			else if (a2 == 2 || a2 == 14)
			{

				if (lastScore < itemCount - 1)
				{

					lastScore++;

					if (lastScore >= itemCount)
					{

						lastScore = itemCount - 1;
					}
				}
			}
			else if (a2 == 1 || a2 == 8)
			{

				if (lastScore > 0)
				{

					lastScore--;

					if (lastScore < 0)
					{

						lastScore = 0;
					}
				}
			}

			if (state2Gv != lastScore)
			{
				dirtyMenu = true;

				int theMap = tileTable[lastScore][1];

				if (theMap != -1 && saveData2[theMap] == 0)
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

	private void handleItemMenu(int flags) throws Exception
	{
		if (flags == 0)
		{

			setItems(1, menuCodesA, 7);
			setOverlay(2, 0, false);

			if (difficulty == 0)
			{

				removeItem(53, false);
			}
		}

		if (flags == 3)
		{

			argSlots[1] = cursor;
		}

		if (flags == 1)
		{
			if (actionPending)
			{

				actionPending = false;

				dirtyMenu = true;

				if ((pressedKey == 62 && menuCursor == 1))
				{

					resetSaveData();

					openTextMenu(63);
				}
				else if (pressedKey == 63)
				{

					argSlots[0] = 0;

					requestState(6);
					return;
				}
			}
			else
			{
				moveCursor();

				int a2;
				if ((a2 = GameCanvas.readKey()) == 18 || a2 == 5 || a2 == 11)
				{

					if ((menuItems[cursor] & 0xFFFFFFF) != 25)
						playDefaultMusic();

					if ((menuItems[cursor] & 0xFFFFFFF) == 25)
					{

						handleToggleItem();
					}
					else if ((menuItems[cursor] & 0xFFFFFFF) == 53)
					{

						argSlots[6] = difficulty - 1;
						bonus = 2;

						requestState(14);
					}
					else if ((menuItems[cursor] & 0xFFFFFFF) == 60)
					{

						openSelectMenu(62, 0, true);
					}
				}
				else if (a2 == 19)
				{

					requestState(6);
				}
			}
		}

		if (flags == 2 && (dirtyMenu || GameCanvas.resumed))
		{
			drawBackground(GameCanvas.graphics);

			if (!running)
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

			setItems(3, codeFlags, 6);
			setOverlay(2, 0, false);

			if (currentMode != 12)
			{

				stopSoundChannel(1);
			}

			if (currentLevel != null)
			{

				Actor.globalState[currentLevel.attributes[0]] = currentLevel.attributes[2];
			}

			if (busy || jumpTable[levelIndex] < 0)
			{

				removeItem(49, true);
			}
		}

		if (flags == 3)
		{

			bestScore |= 2;

			argSlots[3] = cursor;
		}

		if (flags == 1)
		{
			if (actionPending)
			{

				actionPending = false;

				if ((pressedKey == 69 && menuCursor == 1))
				{

					activeGame = null;

					try
					{
						Actor.releaseAll();
						Actor.clearAll();
					}
					catch (Exception a4)
					{
					}

					argSlots[0] = 0;

					subState = 3;
					phase2 = 2;
					lives = 6;

					hpDisplay = highScore = (saveData2[24] & 0xFF) << 24 | (saveData2[25] & 0xFF) << 16 | (saveData2[26] & 0xFF) << 8 | saveData2[27] & 0xFF;

					if (Actor.stateModified)
					{

						Actor.globalState = Actor.savedGlobalState;
						Actor.stateModified = false;
					}

					requestState(4);
					return;
				}
				else if ((pressedKey == 71 && menuCursor == 1))
				{

					levelIndex = jumpTable[levelIndex];

					lastScore = tileTable[levelIndex][0];

					subState = 3;
					phase2 = 3;
					lives = 17;
					bossActive = false;

					requestState(4);
					return;
				}
				else if ((pressedKey == 32 && menuCursor == 1))
				{

					stopSoundChannel(1);
					stopSoundChannel(0);

					GameCanvas.quitApp();

					return;
				}
				else if (pressedKey == 97 && menuCursor == 1)
				{

					startMillis = System.currentTimeMillis();
					elapsedMillis = 0;

					bossActive = false;

					setState(0);

					resetScore();
					resetLevel();

					if (currentLevel != null && currentLevel.attributes != null)
					{

						currentLevel.attributes[5] = 0;
						currentLevel.attributes[6] = 0;

						currentLevel.counters[5] = 0;
						currentLevel.counters[6] = 0;

						Actor.globalState[2] = MathTable.levelData[levelIndex][0];

						currentLevel.counters[1] = Actor.globalState[2];
						currentLevel.counters[2] = Actor.globalState[2];

						if (currentLevel.counters[1] > 0)
						{

							currentLevel.counters[4] = 0;
							currentLevel.counters[3] = 0;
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

				int a2;
				if ((a2 = GameCanvas.readKey()) == 18 || a2 == 5 || a2 == 11)
				{

					if ((menuItems[cursor] & 0xFFFFFFF) == 67)
					{
						playDefaultMusic();

						balance -= 3000;
						forceExit = true;

						if (currentLevel != null && currentLevel.attributes != null)
						{

							currentLevel.attributes[5] = 0;
							currentLevel.attributes[6] = 0;

							currentLevel.counters[5] = 0;
							currentLevel.counters[6] = 0;
						}

						if (confirmed)
						{

							requestState(24);
						}
						else
						{

							requestState(17);
						}

						needsRedraw2 = true;
					}

					else if ((menuItems[cursor] & 0xFFFFFFF) == 68)
					{

						openSelectMenu(97, 0, true);
					}

					else if ((menuItems[cursor] & 0xFFFFFFF) == 25)
						handleToggleItem();
					else if ((menuItems[cursor] & 0xFFFFFFF) == 46)
					{
						playDefaultMusic();
						requestState(13);
					}
					else if ((menuItems[cursor] & 0xFFFFFFF) == 37)
						openSelectMenu(69, 0, true);
					else if ((menuItems[cursor] & 0xFFFFFFF) == 51)
						openSelectMenu(32, 0, true);
					else if ((menuItems[cursor] & 0xFFFFFFF) == 49)
						openSelectMenu(71, 0, true);
				}
				else if (a2 == 19)
				{

					if (currentMode == 24)
					{

						requestState(24);
					}
					else
					{

						requestState(17);
					}

					needsRedraw2 = true;
				}
			}
		}

		if (flags == 2)
		{
			if (dirtyMenu || GameCanvas.resumed)
			{
				GameCanvas.graphics.setColor(0x000000);
				GameCanvas.graphics.fillRect(0, 0, 240, 320);

				if (!running)
				{
					drawCover(GameCanvas.graphics, 160);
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

				requestState(hasOverlay ? 6 : 10);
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

				currentTitle = getText(73 + (cursor << 1) + 1);
			}
		}

		if (flags == 2)
		{
			if (dirtyMenu || GameCanvas.resumed)
			{

				if (hasOverlay)
				{
					drawBackground(GameCanvas.graphics);
				}
				else
				{

					drawTitleBar();
					drawFooter();
				}

				spriteSheets[2].prepareText(currentTitle);

				bannerPixels = spriteSheets[2].breakLines(currentTitle, 200);

				GameCanvas.graphics.setColor(0x000000);
				GameCanvas.graphics.fillRect(0, 0, 240, 320);

				spriteSheets[2].selectFont(2);
				spriteSheets[2].drawText(GameCanvas.graphics, getText(73 + (cursor << 1)), GameCanvas.screenWidth() >> 1, 32, 3);

				if (cursor == 4)
				{

					int length;
					int startX = GameCanvas.screenWidth() - ((length = levelDigits.length) - 1) * 26;
					startX >>= 1;

					for (int i = 0; i < length; i++)
					{
						Actor.sheets[2].drawFrame(GameCanvas.graphics, levelDigits[i], startX, 123, 0);
						startX += 26;
					}

					spriteSheets[2].selectFont(0);

					spriteSheets[2].drawWrappedText(GameCanvas.graphics, currentTitle, bannerPixels, (GameCanvas.screenWidth() >> 1) - 10, 174, 0, 9999, 3);
				}
				else
				{

					spriteSheets[2].selectFont(0);

					spriteSheets[2].drawWrappedText(GameCanvas.graphics, currentTitle, bannerPixels, (GameCanvas.screenWidth() >> 1) - 10, 160, 0, 9999, 3);
				}

				spriteSheets[2].selectFont(2);

				if (cursor > 6)
				{

					spriteSheets[2].drawText(GameCanvas.graphics, ((cursor + 1) - 3) + "/" + (itemCount - 3), GameCanvas.screenWidth() >> 1, 295, 3);
				}
				else
				{

					spriteSheets[2].drawText(GameCanvas.graphics, (cursor + 1) + "/" + (itemCount - 3), GameCanvas.screenWidth() >> 1, 295, 3);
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

}
