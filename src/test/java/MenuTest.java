/*
 * Drives the game's front end on the running MIDlet with key presses and checks GameScreen's
 * statics: the screen number, menu entries and cursor, the dialog shown and bytes of the stored
 * record. Each test starts from a state set up by the harness (restart, resetProgress or
 * toMainMenu). It waits for a screen or dialog before asserting, because the game loop changes
 * screens on its own thread. Menu entries are compared by text id, and a negative entry is greyed.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The front end (GameScreen states 3, 6, 7, 8, 13, 14, 18 and their dialogs) driven with the game's keys. */
public class MenuTest extends GameHarness {

    @Test
    public void firstStartAsksForSoundThenTitleThenMenu() throws Exception {
        // On a first start the sound question comes before the title screen. UP then FIRE answers
        // yes, which the record keeps as 1 in byte 1.
        restart();
        press(UP);
        press(FIRE);
        waitScreen(3);
        assertTrue(GameScreen.isSoundEnabled());
        assertEquals(1, record()[1]);
        assertEquals("the menu music through MMAPI", 0, SoundPlayer.playingIndex);
        assertNotNull(SoundPlayer.player);
        assertFalse(GameScreen.dialogActive);
        // 5 leaves the title for the main menu, screen 6.
        press('5');
        waitScreen(6);
    }

    @Test
    public void mainMenuWrapsAndSkipsTheLockedLevelSelect() throws Exception {
        resetProgress();
        assertEquals(6, GameScreen.itemCount);
        assertEquals(39, item(0));
        // With fresh progress level select is greyed, so cursor moves step past it.
        assertTrue("level select greyed", GameScreen.menuItems[1] < 0);
        assertEquals(0, GameScreen.cursor);
        // UP from the first entry wraps to the last one, exit (51). Two DOWNs then wrap to 39 and
        // skip the greyed entry to land on 45. UP skips it again back to 39.
        press(UP);
        assertEquals(51, item(GameScreen.cursor));
        press(DOWN);
        press(DOWN);
        assertEquals(45, item(GameScreen.cursor));
        press(UP);
        assertEquals(39, item(GameScreen.cursor));
    }

    @Test
    public void newGameAsksDifficultyThenStartsLevel0() throws Exception {
        resetProgress();
        // NEW GAME opens the difficulty screen 14, and SOFT_RIGHT backs out without changing the
        // difficulty.
        choose(39);
        waitScreen(14);
        press(SOFT_RIGHT);
        waitScreen(6);
        assertEquals(0, GameScreen.difficulty);
        choose(39);
        waitScreen(14);
        // DOWN then 5 picks the second difficulty, stored as 3 in record byte 8, and loading (4)
        // of level 0 follows.
        press(DOWN);
        press('5');
        waitScreen(4);
        assertEquals(0, GameScreen.levelIndex);
        assertEquals(3, record()[8]);
        // Once a game exists, NEW GAME asks dialog 35 first. FIRE on the default answer returns to
        // the menu, while UP then FIRE goes on to difficulty. The stored difficulty is unchanged
        // until one is picked.
        toMainMenu();
        choose(39);
        waitDialog(35);
        press(FIRE);
        waitScreen(6);
        choose(39);
        waitDialog(35);
        press(UP);
        press(FIRE);
        waitScreen(14);
        assertEquals(3, record()[8]);
    }

    @Test
    public void continueLoadsTheLevelOfTheSave() throws Exception {
        resetProgress();
        // After the key sequence is entered twice, the main menu's first entry becomes 66 and
        // loads level 2.
        for (int i = 0; i < 2; i++) {
            press("232848");
            press(FIRE);
        }
        waitScreen(6);
        assertEquals(66, item(0));
        choose(66);
        waitScreen(4);
        assertEquals(2, GameScreen.levelIndex);
        // Continuing plays normally, not as a replay.
        assertFalse(GameScreen.replayMode);
    }

    @Test
    public void levelSelectStartsOnlyUnlockedLevelsAsReplay() throws Exception {
        resetProgress();
        // Entered once, the sequence makes level select available, listing two rows.
        press("232848");
        press(FIRE);
        choose(38);
        waitScreen(7);
        assertEquals(2, GameScreen.itemCount);
        press(DOWN);
        assertEquals(1, GameScreen.levelSelectRow);
        assertEquals("locked: no select key", -1, GameScreen.leftSoftKey);
        // The second row is locked, so 5 does nothing and the screen is still 7 after a pause.
        press('5');
        Thread.sleep(200);
        assertEquals(7, GameScreen.currentScreen);
        press(UP);
        // The first row starts level 0 in replay mode.
        press('5');
        waitScreen(4);
        assertEquals(0, GameScreen.levelIndex);
        assertTrue(GameScreen.replayMode);
    }

    @Test
    public void optionsToggleSoundSetDifficultyAndReset() throws Exception {
        resetProgress();
        choose(45);
        waitScreen(8);
        // With no game played, the difficulty entry in options is greyed.
        assertTrue("difficulty greyed", GameScreen.menuItems[1] < 0);
        boolean sound = GameScreen.isSoundEnabled();
        // 5 toggles sound at once and writes the new state to record byte 1 (1 on, 0 off).
        press('5');
        assertEquals(!sound, GameScreen.isSoundEnabled());
        assertEquals(sound ? 0 : 1, record()[1]);
        press(SOFT_RIGHT);
        waitScreen(6);
        // After the key sequence the difficulty entry becomes selectable, and its screen 14 opens
        // with the cursor on entry 54.
        press("232848");
        press(FIRE);
        choose(45);
        waitScreen(8);
        choose(53);
        waitScreen(14);
        assertEquals(54, item(GameScreen.cursor));
        // The next entry fills text 59 with the difficulty name and stores 2 in record byte 8.
        press(DOWN);
        press('5');
        waitFor("text 59", new Check() { boolean ok() { return GameScreen.dialogActive; } });
        assertEquals("Difficulty set to Normal.", GameScreen.pendingMessage); // the %s0 template of the shipped "/1"
        assertEquals(2, record()[8]);
        press(FIRE);
        waitScreen(8);
        // Entry 60 asks dialog 62; yes rewrites the 69-byte record and shows 63. The sound byte is
        // kept while bytes 8 and 56 are cleared.
        choose(60);
        waitDialog(62);
        press(UP);
        press(FIRE);
        waitDialog(63);
        byte[] r = record();
        assertEquals(69, r.length);
        assertEquals(sound ? 0 : 1, r[1]);
        assertEquals(0, r[8] | r[56]);
    }

    @Test
    public void helpPagesSkipSixToEightAndBackReturns() throws Exception {
        toMainMenu();
        choose(46);
        waitScreen(13);
        StringBuffer pages = new StringBuffer();
        // Each RIGHT advances the help page. The recorded cursors show pages 6 to 8 skipped and
        // the page after 9 wrapping to 0.
        for (int i = 0; i < 7; i++) {
            press(RIGHT);
            pages.append(GameScreen.cursor);
        }
        assertEquals("1234590", pages.toString());
        // LEFT from page 0 goes back to the page whose text is string 92.
        press(LEFT);
        assertEquals(GameScreen.getText(92), GameScreen.helpPageText);
        // Back returns to the main menu with the cursor still on help (46).
        press(SOFT_RIGHT);
        waitScreen(6);
        assertEquals(46, item(GameScreen.cursor));
    }

    @Test
    public void aboutScrollsTheCreditsWithTheVersion() throws Exception {
        toMainMenu();
        choose(48);
        waitScreen(18);
        GameScreen g = (GameScreen) GameCanvas.instance;
        // The credits text holds the version string and string 160.
        assertTrue(GameScreen.screenText.indexOf("1.0.0") > 0);
        assertTrue(GameScreen.screenText.indexOf(GameScreen.getText(160)) > 0);
        // The credits scroll up by themselves. Holding DOWN raises the speed above 3, and holding
        // UP for 1.5 s brings it down to its floor of 1.
        int y = g.creditsY;
        Thread.sleep(200);
        assertTrue("scrolls up", g.creditsY < y);
        GameCanvas.instance.keyPressed(DOWN);
        Thread.sleep(400);
        GameCanvas.instance.keyReleased(DOWN);
        assertTrue("faster", g.creditsSpeed > 3);
        GameCanvas.instance.keyPressed(UP);
        Thread.sleep(1500);
        GameCanvas.instance.keyReleased(UP);
        assertEquals("slowest", 1, g.creditsSpeed);
        press(SOFT_RIGHT);
        waitScreen(6);
    }

    @Test
    public void exitAsksThenEndsTheMidlet() throws Exception {
        toMainMenu();
        choose(51);
        waitDialog(32);
        press(FIRE);
        waitScreen(6);
        // The exit dialog's default answer keeps the MIDlet running.
        assertFalse(GameCanvas.destroyed);
        choose(51);
        waitDialog(32);
        press(UP);
        press(FIRE);
        try {
            // Yes destroys the MIDlet, stops the sound and leaves the emulator on another MIDlet.
            waitFor("the end", new Check() { boolean ok() { return GameCanvas.destroyed; } });
            assertNull("sound stopped", SoundPlayer.player);
            assertNotSame("the host runs its launcher", GameCanvas.midlet, MIDletBridge.getCurrentMIDlet());
        } finally {
            // The game is started again so later tests find it running.
            restart();
        }
    }

    @Test
    public void hiddenAndShownAgainRedrawsAndRestartsTheMusic() throws Exception {
        toMainMenu();
        // The test needs music playing to see it restart, so sound is turned on through options if
        // it is off.
        if (!GameScreen.isSoundEnabled()) {
            choose(45);
            waitScreen(8);
            choose(25);
            press(SOFT_RIGHT);
            waitScreen(6);
        }
        MIDletBridge.getMIDletAccess(GameCanvas.midlet).pauseApp(); // what the emulator does when its window is iconified
        waitFor("hidden", new Check() { boolean ok() { return GameCanvas.hidden; } });
        Thread.sleep(100);
        assertNull("music stopped", SoundPlayer.player);
        // Magenta painted over the buffer while hidden must be replaced by the redraw that follows
        // startApp.
        GameCanvas.graphics.setColor(0xFF00FF);
        GameCanvas.graphics.fillRect(0, 0, 240, 320);
        MIDletBridge.getMIDletAccess(GameCanvas.midlet).startApp(); // and when it is restored
        waitFor("shown", new Check() { boolean ok() { return !GameCanvas.hidden; } });
        Thread.sleep(200);
        int[] px = new int[1];
        GameCanvas.buffer.getRGB(px, 0, 1, 2, 2, 1, 1);
        assertNotEquals("redrawn", 0xFF00FF, px[0] & 0xFFFFFF);
        assertEquals("music again", 0, SoundPlayer.playingIndex);
    }
}
