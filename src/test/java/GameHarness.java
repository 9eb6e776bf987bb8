import java.io.File;
import java.io.FileWriter;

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
        Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad", jad.getPath(), "GameMIDlet" });
        waitFor("the game canvas", new Check() { boolean ok() { return GameCanvas.instance != null; } });
    }

    abstract static class Check {
        abstract boolean ok();
    }

    static void waitFor(String what, Check check) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            if (check.ok()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out waiting for " + what + " (screen " + GameScreen.currentScreen + ")");
    }

    static void waitScreen(final int screen) throws InterruptedException {
        waitFor("screen " + screen, new Check() { boolean ok() { return GameScreen.currentScreen == screen && !GameScreen.keyLocked; } });
        Thread.sleep(120);
    }

    /** One key press and release, then two frames so the game has read it. */
    static void press(int keyCode) throws InterruptedException {
        GameCanvas.instance.keyPressed(keyCode);
        Thread.sleep(60);
        GameCanvas.instance.keyReleased(keyCode);
        Thread.sleep(100);
    }

    static void press(String keys) throws InterruptedException {
        for (int i = 0; i < keys.length(); i++) {
            press(keys.charAt(i));
        }
    }
}
