/*
 * Checks that the save record is loaded into the game state at startup and written back intact,
 * except for the corrected language and the changed difficulty. It also checks that typed key
 * sequences unlock either every level or just the next one. Each test drives the game through the
 * GameHarness helpers and reads the stored bytes back with record().
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The save record "FarCry2_v013" (69 bytes, layout of writeSaveData/readSaveData) and the main menu's key sequences. */
public class SaveTest extends GameHarness {

    /**
     * Writes v big-endian, so 0x12345 at offset 24 becomes bytes 00 01 23 45.
     */
    static void putInt(byte[] b, int at, int v) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (v >>> 24 - 8 * i);
        }
    }

    @Test
    public void recordIsReadAtStartWrittenBackAndTheLanguageChecked() throws Exception {
        byte[] save = new byte[69];
        save[0] = 9; // no such language
        save[8] = 2;
        save[56] = 1;
        putInt(save, 24, 0x12345);   // money
        putInt(save, 45, 0xABCDEF);  // score
        putInt(save, 60, 0x305);     // achievements
        boot();
        GameCanvas.saveRecord("FarCry2_v013", save);
        restart();
        // The unknown language byte 9 reads back as 0.
        assertEquals(0, GameScreen.saveBuffer[0]);
        assertEquals(0x12345, GameScreen.wallet);
        assertEquals(0xABCDEF, GameScreen.totalScore);
        assertEquals(0x305, GameScreen.achievementBits);
        assertEquals(2, GameScreen.difficulty);
        toMainMenu();
        assertEquals("continue", 66, item(0));
        assertTrue("level select unlocked", GameScreen.menuItems[2] > 0);
        choose(45);
        waitScreen(8);
        choose(53);
        waitScreen(14);
        press(DOWN);
        press('5');
        waitFor("text 59", new Check() { boolean ok() { return GameScreen.dialogActive; } });
        byte[] r = record();
        // The written record should equal the input, except for the reset language byte and the
        // difficulty of 3 set through the menus.
        save[0] = 0;
        save[8] = 3;
        for (int i = 0; i < 69; i++) {
            if (i < 41 || i > 44) { // weapons: written only with a player in a level
                assertEquals("byte " + i, save[i], r[i]);
            }
        }
    }

    @Test
    public void keySequencesUnlockAllOrTheNextLevel() throws Exception {
        resetProgress();
        // Sending the sequence as two separate presses breaks it, so nothing unlocks.
        press("*194");
        press("73");
        assertFalse("broken sequence", GameScreen.dialogActive);
        assertEquals(0, record()[56]);
        // The full sequence sets bytes 28 to 36 and the flags at 56, 57, 67 and 68.
        press("#1973");
        waitDialog(-1);
        assertEquals(GameScreen.getText(98), GameScreen.pendingMessage);
        byte[] r = record();
        for (int i = 28; i <= 36; i++) {
            assertEquals("byte " + i, 1, r[i]);
        }
        // The AND equals 1 only if each of the four bytes has its low bit set.
        assertEquals(1, r[56] & r[57] & r[67] & r[68]);
        press(FIRE);
        waitScreen(6);
        assertEquals("all done: no continue", 39, item(0));
        assertTrue(GameScreen.menuItems[1] > 0);
        resetProgress();
        // This sequence unlocks only the next level: byte 56 is set and byte 29 stays 0.
        press("232848");
        waitDialog(-1);
        assertEquals(GameScreen.getText(100).replaceAll("%s0", GameScreen.getText(213)), GameScreen.pendingMessage);
        assertEquals(1, record()[56]);
        assertEquals(0, record()[29]);
        press(FIRE);
    }
}
