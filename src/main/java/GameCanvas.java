/*
 * Provides the game's frame loop, off-screen buffer, key state, resource-pack reading, record
 * storage, random numbers and 8.8 fixed-point helpers as statics shared with the rest of the
 * program. The constructor stores the MIDlet and display and creates the 240x320 buffer; start()
 * shows the canvas and runs run() on a new thread. About every 40 ms, run() copies the key and
 * visibility events gathered by the event callbacks into per-frame fields under the keyMap lock,
 * calls the subclass's runGame(), then repaints the buffer. openPack loads a whole pack into
 * memory, which readEntry and readShorts then slice by entry index.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

abstract class GameCanvas extends Canvas implements Runnable {
    static final int WIDTH = 240;
    static final int HEIGHT = 320;
    /**
     * Target frame length; run() sleeps for whatever is left of it, but never less than 5 ms.
     */
    static final int FRAME_MS = 40;

    static MIDlet midlet;
    static Display display;
    static GameCanvas instance;
    static Image buffer;
    // the off-screen Graphics
    static Graphics graphics;

    static boolean destroyed;
    static boolean soundBlocked;
    static int initCode;
    // ms since the previous frame
    static int frameTime;

    // true for the first frame after the canvas was hidden (hideNotify) and shown again
    static boolean interrupted;
    static boolean resumed;
    static boolean hidden;
    static boolean hidePending;
    static boolean showPending;

    // game keys 1..19 as bit masks: held now, pressed this frame, pressed since the frame started
    static int held;
    static int pressed;
    static int pendingPressed;
    /**
     * -1 means no key; otherwise the bit number of the first key pressed in the frame.
     */
    static int newKey = -1;
    static int pendingKey = -1;
    static long keyPressTime;
    /**
     * Besides mapping codes, this table is the lock for every key and visibility field shared
     * between the event thread and the game thread.
     */
    static Hashtable keyMap = new Hashtable();

    // the open resource pack
    static String packName;
    /**
     * packEnds[i] is the exclusive end offset of entry i in packData; entry i starts at
     * packEnds[i-1], or at 0 for i = 0.
     */
    static int[] packEnds;
    static byte[] packData;
    static int stringCount;
    static int blockHeader;

    static final String[] LANGUAGE_FILES = { "1" };
    static Random random = new Random();
    static final short[] SIN = new short[256];

    static {
        for (int i = 0; i < 256; i++) {
            // 256 steps per turn, scaled by 256: SIN[64] = 256 (a quarter turn) and SIN[192] =
            // -256.
            SIN[i] = (short) (Math.sin(i * Math.PI / 128) * 256);
        }
    }

    GameCanvas(Object midlet, Object display) {
        GameCanvas.midlet = (MIDlet) midlet;
        GameCanvas.display = (Display) display;
        GameCanvas.instance = this;
        buffer = Image.createImage(WIDTH, HEIGHT);
        graphics = buffer.getGraphics();
    }

    abstract void runGame() throws Exception;

    protected abstract void shutdown();

    void start() {
        display.setCurrent(this);
        new Thread(this).start();
    }

    public void run() {
        long last = System.currentTimeMillis();
        while (!destroyed) {
            long now = System.currentTimeMillis();
            if (!hidden) {
                frameTime = (int) (now - last);
                // The snapshot is taken under the lock, so presses that arrive while runGame runs
                // go to the pending fields and are seen next frame.
                synchronized (keyMap) {
                    pressed = pendingPressed;
                    newKey = pendingKey;
                    pendingPressed = 0;
                    pendingKey = -1;
                    interrupted = hidePending;
                    resumed = showPending;
                    hidePending = showPending = false;
                }
                try {
                    // A thrown exception is only printed: the loop goes on and the frame is still
                    // repainted.
                    runGame();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                repaint();
                serviceRepaints();
            }
            // last advances even while hidden, so the first frame after showing measures about one
            // loop tick, not the whole hidden time.
            last = now;
            // Frame budget minus time spent: a 32 ms frame sleeps 8 ms, a 50 ms frame sleeps 5.
            long wait = FRAME_MS - (System.currentTimeMillis() - now);
            try {
                Thread.sleep(wait > 5 ? wait : 5);
            } catch (InterruptedException e) {
            }
        }
    }

    protected void paint(Graphics g) {
        g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    protected void hideNotify() {
        synchronized (keyMap) {
            hidden = hidePending = true;
            // Held keys are cleared so no key stays down while hidden; hidden also makes run()
            // skip runGame.
            held = pendingPressed = 0;
        }
        SoundPlayer.stop(SoundPlayer.playingIndex);
    }

    protected void showNotify() {
        synchronized (keyMap) {
            // showPending becomes true only if the canvas really had been hidden, making resumed
            // true for one frame.
            showPending = hidden;
            hidden = false;
        }
    }

    static void quitApp() {
        instance.shutdown();
        midlet.notifyDestroyed();
    }

    // ---- screen and drawing on graphics ----

    static int screenWidth() {
        return WIDTH;
    }

    static int screenHeight() {
        return HEIGHT;
    }

    static void setColor(int argb) {
        // The alpha byte is dropped; MIDP setColor takes 0xRRGGBB.
        graphics.setColor(argb & 0xFFFFFF);
    }

    static void fillRect(int x, int y, int w, int h) {
        graphics.fillRect(x, y, w, h);
    }

    static void drawOutline(int x, int y, int w, int h) {
        graphics.drawRect(x, y, w, h);
    }

    // system font; '\n' starts a new line, the anchor places the whole block
    static void drawString(String text, int x, int y, int anchor) {
        Font font = Font.getDefaultFont();
        graphics.setFont(font);
        int h = font.getHeight(), lines = 1;
        for (int i = text.indexOf('\n'); i >= 0; i = text.indexOf('\n', i + 1)) {
            lines++;
        }
        // The vertical anchor moves y by the whole block: 3 lines of height 16 with VCENTER start
        // 24 px higher. Each line is then drawn TOP-anchored with only the horizontal part kept,
        // or TOP|LEFT when there is none.
        y -= (anchor & Graphics.VCENTER) != 0 ? lines * h >> 1 : (anchor & Graphics.BOTTOM) != 0 ? lines * h : 0;
        anchor = (anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) == 0 ? Graphics.TOP | Graphics.LEFT : (anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) | Graphics.TOP;
        // The test start <= length draws a final empty line after a trailing '\n', matching the
        // line count above.
        for (int start = 0, end; start <= text.length(); start = end + 1, y += h) {
            if ((end = text.indexOf('\n', start)) < 0) {
                end = text.length();
            }
            graphics.drawString(text.substring(start, end), x, y, anchor);
        }
    }

    // ---- keys ----

    // keyCode -> gameKey; withAction: the key also reports its game action (d-pad / fire)
    static void mapKey(boolean withAction, int keyCode, int gameKey) {
        // Bit 256 marks withAction; keyBits takes the key from the low 8 bits.
        keyMap.put(new Integer(keyCode), new Integer(withAction ? gameKey | 256 : gameKey));
    }

    private int keyBits(int code) {
        Integer m = (Integer) keyMap.get(new Integer(code));
        // Unmapped codes: digits map to bits 6..15 (KEY_NUM0 is 48), star and pound to 17, and
        // soft keys -6 and -7 to 18 and 19.
        int k = m != null ? m.intValue() & 255 : code >= KEY_NUM0 && code <= KEY_NUM9 ? code - 42
                : code == KEY_STAR || code == KEY_POUND ? 17 : code == -6 ? 18 : code == -7 ? 19 : 0;
        int a = 0;
        // The game action is read only for unmapped keys or keys mapped withAction, and UP, DOWN,
        // LEFT, RIGHT, FIRE become bits 1..5; an invalid code makes getGameAction throw, which
        // leaves no action.
        if (m == null || m.intValue() > 255) {
            try {
                a = getGameAction(code);
            } catch (IllegalArgumentException e) {
            }
            a = a == UP ? 1 : a == DOWN ? 2 : a == LEFT ? 3 : a == RIGHT ? 4 : a == FIRE ? 5 : 0;
        }
        // A key can set two bits: an unmapped '2' the device reports as UP gives 1<<8 | 1<<1.
        return (k > 0 ? 1 << k : 0) | (a > 0 ? 1 << a : 0);
    }

    protected void keyPressed(int code) {
        int bits = keyBits(code), k = 31;
        synchronized (keyMap) {
            held |= bits;
            pendingPressed |= bits;
            // Finds the highest set bit; pendingKey keeps only the first key pressed in a frame.
            while (k > 0 && (bits >> k & 1) == 0) {
                k--;
            }
            if (pendingKey < 0 && k > 0) {
                pendingKey = k;
            }
        }
        keyPressTime = System.currentTimeMillis();
    }

    protected void keyReleased(int code) {
        int bits = keyBits(code);
        synchronized (keyMap) {
            // a release that matches no held key (e.g. shifted '*' released as '8') ends all
            held = bits != 0 && (held & bits) == 0 ? 0 : held & ~bits;
        }
    }

    // the key newly pressed this frame or -1 (not consumed)
    static int readKey() {
        return newKey;
    }

    static boolean isKeyDown(int key) {
        // Includes pressed, so a key pressed and released within one frame still counts as down
        // for that frame.
        return ((held | pressed) >> key & 1) != 0;
    }

    static boolean isKeyPressed(int key) {
        return (pressed >> key & 1) != 0;
    }

    static void resetKeys() {
        synchronized (keyMap) {
            // presses that arrive while this frame runs are kept for the next one
            held = pressed = 0;
            newKey = -1;
        }
    }

    // ---- resource packs: u16 n, n x u32 cumulative end, data ----

    static void openPack(String name) {
        closePack();
        packName = name;
        DataInputStream in = null;
        try {
            in = new DataInputStream(GameCanvas.class.getResourceAsStream(name));
            packEnds = new int[in.readUnsignedShort()];
            for (int i = 0; i < packEnds.length; i++) {
                packEnds[i] = in.readInt();
            }
            // The data size is the last cumulative end, or 0 for an empty pack.
            in.readFully(packData = new byte[packEnds.length > 0 ? packEnds[packEnds.length - 1] : 0]);
        } catch (Exception e) {
            System.err.println("pack " + name + ": " + e);
            packEnds = new int[0];
        }
        try {
            in.close();
        } catch (Exception e) {
        }
    }

    static void selectResource(String name) {
        if (!name.equals(packName)) {
            openPack(name);
        }
    }

    static void closePack() {
        packName = null;
        packEnds = null;
        packData = null;
    }

    // copy of entry i; byte[0] when empty, absent or no pack is open
    static byte[] readEntry(int i) {
        if (packEnds == null || i < 0 || i >= packEnds.length) {
            return new byte[0];
        }
        // With ends {4, 10}, entry 1 is bytes 4..9, six bytes long.
        int start = i == 0 ? 0 : packEnds[i - 1];
        byte[] b = new byte[packEnds[i] - start];
        System.arraycopy(packData, start, b, 0, b.length);
        return b;
    }

    // entry i as big-endian shorts
    static short[] readShorts(int i) {
        byte[] b = readEntry(i);
        short[] s = new short[b.length >> 1];
        for (int j = 0; j < s.length; j++) {
            // Big-endian pairs; an odd trailing byte is ignored because the length is halved.
            s[j] = (short) (b[2 * j] << 8 | b[2 * j + 1] & 0xFF);
        }
        return s;
    }

    // entry 0 of the pack is a short MIDI file; sound stays blocked when it cannot be prefetched
    static void initSound(String name) throws Exception {
        openPack(name);
        byte[] midi = readEntry(0);
        closePack();
        // Set before the player is created, so any exception from creating or prefetching leaves
        // sound blocked; the player only serves as this test and is closed in either case.
        soundBlocked = true;
        Player p = Manager.createPlayer(new ByteArrayInputStream(midi), "audio/midi");
        try {
            p.realize();
            p.prefetch();
        } finally {
            p.close();
        }
        soundBlocked = false;
    }

    // the string-table stream was closed or is being reopened: release its buffers
    static void onStreamClosed() {
        System.gc();
    }

    // language code -> string pack name ("/" + name)
    static String languageName(int code) {
        // The code indexes LANGUAGE_FILES directly, so only 0 is valid here.
        return LANGUAGE_FILES[code];
    }

    // ---- record store: one record per store ----

    static void saveRecord(String name, byte[] data) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(name, true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                // getNextRecordID() - 1 is the id of the last record added, the single record this
                // store holds.
                rs.setRecord(rs.getNextRecordID() - 1, data, 0, data.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    static byte[] loadRecord(String name) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            // Reads that same single record; a store that doesn't exist throws and ends in null
            // below.
            byte[] b = rs.getNumRecords() > 0 ? rs.getRecord(rs.getNextRecordID() - 1) : null;
            rs.closeRecordStore();
            return b;
        } catch (Exception e) {
            return null;
        }
    }

    // ---- random ----

    static int randomInt(int lo, int hiExclusive) {
        // An empty or inverted range returns lo without drawing a number.
        return hiExclusive > lo ? lo + random.nextInt(hiExclusive - lo) : lo;
    }

    static void seedRandom(int seed) {
        random.setSeed(seed);
    }

    // ---- 8.8 fixed point and small helpers ----

    // angle: 256 units a turn; result 8.8 (-256..256)
    static int sin(int angle) {
        return SIN[angle & 255];
    }

    static int toFixed(int x) {
        return x << 8;
    }

    static int toPixels(int x) {
        return x >> 8;
    }

    static int absValue(int x) {
        return x < 0 ? -x : x;
    }

    static int min(int a, int b) {
        return a < b ? a : b;
    }

    static int fixedDiv(int a, int b) {
        // a is widened and shifted in a long before dividing: 1.0 (256) / 2.0 (512) = 65536 / 512
        // = 128, i.e. 0.5; division by zero yields 0.
        return b == 0 ? 0 : (int) (((long) a << 8) / b);
    }

    static int fixedSub(int a, int b) {
        return a - b;
    }

    // camera origin (8.8) that centres pos, never left of / above the level origin
    static int clampOffset(int pos, int halfView) {
        // pos 400 with halfView 120 gives 280; pos 100 gives 0.
        return pos > halfView ? pos - halfView : 0;
    }

    static void copyShorts(short[] src, int srcPos, short[] dst, int dstPos, int len) {
        System.arraycopy(src, srcPos, dst, dstPos, len);
    }
}
