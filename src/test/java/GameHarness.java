import java.io.File;
import java.io.FileWriter;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/** Starts the real MIDlet once in MicroEmulator's headless host and drives GameScreen with key codes. */
abstract class GameHarness {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static synchronized void boot() throws Exception {
        if (GameCanvas.instance != null) {
            return;
        }
        File jad = new File("target/test.jad");
        FileWriter w = new FileWriter(jad);
        w.write("MIDlet-1: Far Cry 2, /icon.png, GameMIDlet\nMIDlet-Name: Far Cry 2\nMIDlet-Vendor: test\nMIDlet-Version: 1.0.0\n");
        w.close();
        // The tests read game statics such as GameScreen.currentScreen directly, so the MIDlet is
        // loaded by the test's own class loader.
        Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad", jad.getPath(), "GameMIDlet" });
        waitFor("the game canvas", new Check() { boolean ok() { return GameCanvas.instance != null; } });
    }

    abstract static class Check {
        abstract boolean ok();
    }

    static void waitFor(String what, Check check) throws InterruptedException {
        // Waits 400 x 25 ms, about 10 s.
        for (int i = 0; i < 400; i++) {
            if (check.ok()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out waiting for " + what + " (screen " + GameScreen.currentScreen + ")");
    }

    static void waitScreen(final int screen) throws InterruptedException {
        waitFor("screen " + screen, new Check() { boolean ok() { return GameScreen.currentScreen == screen && !GameScreen.screenChangePending; } });
        // Gives the new screen a few 40 ms frames to settle.
        Thread.sleep(120);
    }

    /** One key press and release, then two frames so the game has read it. */
    static void press(int keyCode) throws InterruptedException {
        GameCanvas.instance.keyPressed(keyCode);
        // Held longer than a 40 ms frame so a frame sees it; the later sleep covers about two
        // frames.
        Thread.sleep(60);
        GameCanvas.instance.keyReleased(keyCode);
        Thread.sleep(100);
    }

    static void press(String keys) throws InterruptedException {
        for (int i = 0; i < keys.length(); i++) {
            // Each char is passed as its key code: '5' is 53, KEY_NUM5.
            press(keys.charAt(i));
        }
    }

    /** Ends the MIDlet if it still runs (as the host does when it is closed) and starts it again in the same emulator (same record stores). */
    static void restart() throws Exception {
        boot();
        waitFor("the title", new Check() { boolean ok() { return GameScreen.currentScreen >= 3 || GameCanvas.destroyed; } });
        if (!GameCanvas.destroyed) {
            MIDletBridge.getMIDletAccess(GameCanvas.midlet).destroyApp(true);
        }
        Thread.sleep(300);
        // Cleared so the waits below see the new MIDlet's canvas, not the old one.
        GameCanvas.instance = null;
        GameCanvas.destroyed = false;
        GameScreen.introStage = 0; // statics a new VM would have fresh (the classes stay loaded here)
        GameScreen.replayMode = GameScreen.dialogActive = GameScreen.softKeyBar = false;
        GameScreen.leftSoftKey = GameScreen.rightSoftKey = -1;
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitFor("the game canvas", new Check() { boolean ok() { return GameCanvas.instance != null; } });
        waitFor("the loading", new Check() { boolean ok() { return GameScreen.currentScreen >= 3; } });
        waitFor("the sound question", new Check() { boolean ok() { return GameScreen.currentScreen == 3 && GameScreen.dialogTextId == 24 && GameScreen.dialogActive; } });
    }

    /** From any screen to the main menu (6) with the game's keys; a dialog gets its default answer; in or after a level the MIDlet is started again. */
    static void toMainMenu() throws Exception {
        boot();
        for (long end = System.currentTimeMillis() + 40000; System.currentTimeMillis() < end
                && !(GameScreen.currentScreen == 6 && !GameScreen.dialogActive && !GameScreen.screenChangePending);) {
            int s = GameScreen.currentScreen;
            // Screen 4, screen 10 and screens above 16 other than 18 are left by starting the
            // MIDlet again.
            if (GameCanvas.destroyed || s == 4 || s == 10 || s > 16 && s != 18) {
                restart();
            } else if (s < 3 || GameScreen.screenChangePending) {
                Thread.sleep(100);
            } else if (GameScreen.dialogActive) {
                press(FIRE);
            } else {
                // Screen 3 is answered with 5; other screens go back with the right soft key.
                press(s == 3 ? '5' : SOFT_RIGHT);
            }
        }
        waitScreen(6);
    }

    static byte[] record() {
        return GameCanvas.loadRecord("FarCry2_v013");
    }

    static int item(int i) {
        // The top four bits are masked off; ids are compared in the low 28.
        return GameScreen.menuItems[i] & 0xFFFFFFF;
    }

    /** Moves the highlight down to the item and chooses it with 5. */
    static void choose(int id) throws Exception {
        // At most 10 steps; the assertion then fails if the item was never reached.
        for (int i = 0; i < 10 && item(GameScreen.cursor) != id; i++) {
            press(DOWN);
        }
        org.junit.Assert.assertEquals(id, item(GameScreen.cursor));
        press('5');
    }

    static void waitDialog(final int text) throws Exception {
        waitFor("dialog " + text, new Check() { boolean ok() { return GameScreen.dialogActive && GameScreen.dialogTextId == text; } });
    }

    /** Options, reset progress, yes, then the message: the main menu of a game never started. */
    static void resetProgress() throws Exception {
        toMainMenu();
        choose(45);
        waitScreen(8);
        choose(60);
        waitDialog(62);
        // UP moves the highlight to yes.
        press(UP);
        press(FIRE);
        waitDialog(63);
        press(FIRE);
        waitScreen(6);
    }
}
