/*
 * Plays level 0 of the real MIDlet through key presses and, between frames, through direct edits
 * of Actor and GameScreen statics. Each test then checks positions, health, ammo, pixels of the
 * drawn buffer or the save. Helpers reach a known state: toMenu reacts to whatever screen is up
 * until the main menu, and startLevel0 either restarts level 0 from the pause menu or starts a new
 * game. skipOpening then pages past the level's messages. hold(true) stops the game loop through
 * GameCanvas.hidden so edits fall between two frames, and each use is paired with hold(false).
 * Positions are fixed point with 8 fraction bits.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Level 0 through the real MIDlet: GameScreen's loading (4), play (17), pause (10) and keypad (24) states, and Actor. */
public class PlayTest extends GameHarness {
    /**
     * Weapon numbers, as used in Actor.ammoCounts and weapon[0].
     */
    static final int AK47 = 5, SNIPER = 8;

    /** To the main menu; a level is left by the pause menu's "Main menu", yes. */
    static void toMenu() throws Exception {
        boot();
        GameCanvas.hidden = false;
        // Polls for up to 40 s and handles each state in turn. A finished load waiting for play
        // gets 5, while transitions, early screens and loading are waited out. For dialogs 69 and
        // 35 the cursor is first moved up from answer 0, then FIRE confirms; other dialogs get
        // FIRE. The pause menu picks 37, and other screens are left with 5 or SOFT_RIGHT.
        for (long end = System.currentTimeMillis() + 40000; System.currentTimeMillis() < end; ) {
            int s = GameScreen.currentScreen, q = GameScreen.dialogTextId;
            if (s == 4 && GameScreen.loadDone && GameScreen.screenAfterLoad == 17) press('5');
            else if (GameScreen.screenChangePending || s < 3 || s == 4) Thread.sleep(40);
            else if (GameScreen.dialogActive) press((q == 69 || q == 35) && GameScreen.menuCursor == 0 ? UP : FIRE);
            else if (s == 6) return;
            else if (s == 10) pick(37);
            else press(s == 3 || s == 23 ? '5' : SOFT_RIGHT);
        }
        fail("no main menu (screen " + GameScreen.currentScreen + ")");
    }

    /** Main menu: NEW GAME, yes, Normal: level 0 loads. */
    static void newGame() throws Exception {
        pick(39);
        // When a game already exists, dialog 35 is asked first and answered yes.
        if (GameScreen.dialogActive) yes();
        waitScreen(14);
        pick(55);
        waitScreen(4);
    }

    /** Level 0 at its start, its opening skipped: "Restart mission" when level 0 is played with AK47 ammo, else NEW GAME. */
    static Actor startLevel0() throws Exception {
        boot();
        GameCanvas.hidden = false;
        int s = GameScreen.currentScreen;
        // Restarting from the pause menu is used only when level 0 is already in play with the
        // AK47 held and at least 40 rounds in store. Any other state goes through the main menu
        // and a new game, which resets level and ammo.
        if ((s == 17 || s == 24) && GameScreen.levelIndex == 0 && GameScreen.playerActor != null
                && GameScreen.playerActor.weapon[0] == AK47 && Actor.ammoCounts[AK47] >= 40) {
            pause(68);
            yes();
        } else {
            toMenu();
            newGame();
            waitLoaded();
            // A press made during a loading frame can be lost, so 5 is repeated until play (17)
            // shows.
            pressUntil('5', 17);
        }
        waitScreen(17);
        skipOpening();
        return GameScreen.playerActor;
    }

    /** Taps of 5 page the level's messages and skip its opening, as a player does. */
    static void skipOpening() throws Exception {
        // Presses and releases 5 with a 100 ms gap, up to 100 times, until playState is 0. It then
        // also waits for the cooldown to reach 0.
        for (int i = 0; i < 100 && GameScreen.playState != 0; i++) {
            GameCanvas.instance.keyPressed('5');
            GameCanvas.instance.keyReleased('5');
            Thread.sleep(100);
        }
        waitFor("play", new Check() { boolean ok() { return GameScreen.cooldown <= 0 && GameScreen.playState == 0; } });
    }

    /** A press during a loading frame goes with that frame's keys: presses until the screen shows. */
    static void pressUntil(int code, int screen) throws Exception {
        // At most 20 presses, and it stops as soon as the screen is shown or a change is pending.
        for (int i = 0; i < 20 && GameScreen.currentScreen != screen && !GameScreen.screenChangePending; i++) press(code);
        waitScreen(screen);
    }

    static void waitLoaded() throws Exception {
        waitFor("the level", new Check() { boolean ok() { return GameScreen.currentScreen == 4 && GameScreen.loadDone; } });
    }

    static void pick(int item) throws Exception {
        // The mask clears the entry's top bits, which makes a greyed (negative) entry comparable
        // by id. After at most 10 DOWNs, FIRE picks whatever entry is under the cursor.
        for (int i = 0; i < 10 && (GameScreen.menuItems[GameScreen.cursor] & 0xFFFFFFF) != item; i++) press(DOWN);
        press(FIRE);
    }

    static void pause(int item) throws Exception {
        // SOFT_RIGHT in play opens the pause menu, screen 10.
        pressUntil(SOFT_RIGHT, 10);
        pick(item);
    }

    static void yes() throws Exception {
        // UP moves to the first answer, the yes of dialogs 35, 69 and 97.
        press(UP);
        press(FIRE);
    }

    /** Stops (true) or restarts the game loop: the test changes entities between two frames. */
    static void hold(boolean on) throws Exception {
        GameCanvas.hidden = on;
        // 120 ms lets a frame already running finish before any edit; restarting needs no wait.
        Thread.sleep(on ? 120 : 0);
    }

    static void down(int code, int ms) throws Exception {
        GameCanvas.instance.keyPressed(code);
        Thread.sleep(ms);
        GameCanvas.instance.keyReleased(code);
        Thread.sleep(80);
    }

    /** The player at (x, y) px, turned by a short press of the key. */
    static Actor place(int x, int y, int key) throws Exception {
        Actor p = GameScreen.playerActor;
        hold(true);
        // Shift binds looser than minus, so this is (x - 2) << 8 for RIGHT. For example x 232
        // gives 230 << 8 = 58880, and the 40 ms turning press then moves the player toward x.
        p.posX = x - (key == RIGHT ? 2 : key == LEFT ? -2 : 0) << 8;
        p.posY = y << 8;
        // Bounds are derived from the position and must be recomputed after a direct edit.
        p.recomputeWorldBounds();
        hold(false);
        down(key, 40);
        return p;
    }

    /** At keypad 30: 5 opens it, 5 starts it; its code. */
    static int[] openKeypad() throws Exception {
        // Facing up at (392, 540) puts the player at keypad 30. The first 5 opens screen 24, the
        // second starts it, and the digits are copied.
        place(392, 540, UP);
        press('5');
        waitScreen(24);
        assertSame(Actor.findById(30), GameScreen.activeKeypad);
        press('5');
        return GameScreen.codeDigits.clone();
    }

    static void blast() throws Exception {
        // Waits up to 1.5 s for the thrown grenade to return to state 0 after its blast.
        assertTrue(within(1500, new Check() { boolean ok() { return Actor.grenade.state == 0; } }));
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        GameCanvas.buffer.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so colours compare as 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    static boolean within(int ms, Check c) throws Exception {
        // Polls every 20 ms, then checks once more so a success at the deadline counts.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end && !c.ok(); ) Thread.sleep(20);
        return c.ok();
    }

    @Test
    public void loadingRunsItsStepsShowsATipAndFiveStartsPlay() throws Exception {
        toMenu();
        newGame();
        // Loading runs in steps: the first step shows a tip, and the step count passes progressMax
        // once loading is done.
        int first = GameScreen.loadStep;
        assertTrue(GameScreen.currentText.startsWith("Tip:"));
        waitLoaded();
        assertTrue(GameScreen.loadStep > first && GameScreen.loadStep > GameScreen.progressMax);
        assertNotNull(GameScreen.mainSprite); // "/7"
        assertEquals(40, CameraHelper.layerWidth(1)); // the level pack
        assertEquals(56 << 8, GameScreen.playerActor.posX); // the entity records
        for (int i = 0; i < 5; i++) assertNotNull(Actor.characterSheets[i]); // "/9"
        assertNotNull(Actor.objectSprites[13]); // "/8"
        assertEquals("Training camp", GameScreen.getText(213));
        assertTrue(GameScreen.getText(270).startsWith("Warren: Welcome")); // the level's entry merged after the main table
        // Once loaded, the screen waits for 5 instead of starting play.
        Thread.sleep(300);
        assertEquals(4, GameScreen.currentScreen); // "press 5" waits
        pressUntil('5', 17);
    }

    @Test
    public void theLevelIsDrawnAndTheHudShowsTheWeaponSlots() throws Exception {
        Actor p = startLevel0();
        hold(true);
        // Screen coordinates are world pixels minus the camera offset of layer 1.
        int sx = (p.posX >> 8) - CameraHelper.getX(1), sy = (p.posY >> 8) - CameraHelper.getY(1);
        assertEquals(0x40C040, pixel(sx - 6, sy + 4)); // the player (green) at its position
        assertEquals(0x806040, pixel(120, 8 - CameraHelper.getY(1))); // the top wall
        assertEquals(0x4080E0, pixel(230, 300)); // a full AK47 clip: the whole gauge
        hold(false);
        // One round left in the clip; bit 2 of hudRedrawFlags makes the next frame redraw the
        // gauge.
        p.weapon[1] = 1;
        GameScreen.hudRedrawFlags |= 2;
        Thread.sleep(200);
        hold(true);
        assertEquals(0, pixel(230, 300)); // one round: a short gauge
        assertEquals(0x4080E0, pixel(205, 300));
        hold(false);
    }

    @Test
    public void keysMoveThePlayerSteadilyAndTheCameraFollows() throws Exception {
        Actor p = startLevel0();
        // Holding RIGHT for 1 s from x 56 should move the player about 80 px. The 60 to 100 window
        // allows for frame timing.
        down(RIGHT, 1000);
        int dx = (p.posX >> 8) - 56;
        assertTrue("moved " + dx, dx > 60 && dx < 100); // 80 px/s
        assertEquals(56, p.posY >> 8);
        Thread.sleep(400);
        assertTrue(CameraHelper.getX(1) > 0 && (p.posX >> 8) - CameraHelper.getX(1) < 120); // follows, looking ahead
        assertEquals(0, CameraHelper.getY(1)); // clamped at the top
        // 8 moves straight down and 3 moves up and right, each checked on both axes.
        int x = p.posX, y = p.posY;
        down('8', 400); // 8 = down
        assertTrue(p.posY > y && p.posX == x);
        y = p.posY;
        down('3', 400); // 3 = up right
        assertTrue(p.posY < y && p.posX > x);
    }

    @Test
    public void fireHitsTheEnemyAheadAndGrenadesAreThrown() throws Exception {
        startLevel0();
        // From (232, 264) facing right, the player is in line with enemy 40. One AK47 round takes
        // 12 of its 30 health, leaving 18, and uses one round from the clip, from the weapon's
        // total and from the shared count.
        Actor p = place(232, 264, RIGHT), e = Actor.findById(40);
        int clip = p.weapon[1], ammo = p.weapon[2];
        press(FIRE);
        assertEquals(clip - 1, p.weapon[1]);
        assertEquals(ammo - 1, p.weapon[2]);
        assertEquals(ammo - 1, Actor.ammoCounts[AK47]);
        assertEquals(18, e.health); // 12 per AK47 round
        // 0 throws a grenade: one of two remains, and the grenade actor becomes active (state 1).
        press('0');
        assertEquals(1, p.grenades[1]);
        assertEquals(1, Actor.ammoCounts[2]);
        assertEquals(1, Actor.grenade.state);
        blast();
        assertEquals(4, GameScreen.shakeSize); // the blast shakes the camera
    }

    @Test
    public void enemiesSeeThePlayerAttackShootAndDie() throws Exception {
        startLevel0();
        final Actor p = place(232, 264, RIGHT), e = Actor.findById(40);
        // Enemy 40 is expected to enter mode 13 within 0.5 s of seeing the player.
        assertTrue(within(500, new Check() { boolean ok() { return e.mode == 13; } }));
        assertTrue(within(4000, new Check() { boolean ok() { return p.health < 100; } }));
        assertEquals(0, (100 - p.health) % 6); // enemy rounds: 6 each
        int killed = GameScreen.pointsArray[0];
        // Before each shot the player is placed again facing the enemy, which may have moved.
        // Three hits at 12 clear its 30 health, and six tries leave room for misses.
        for (int i = 0; i < 6 && e.health > 0; i++) {
            place(232, 264, e.posX > p.posX ? RIGHT : LEFT);
            press(FIRE);
        }
        assertTrue(e.health <= 0);
        // A kill adds 1 to pointsArray[0], and the body is removed within 3.6 s.
        assertEquals(killed + 1, GameScreen.pointsArray[0]);
        assertTrue(within(3600, new Check() { boolean ok() { return Actor.findById(40) == null; } }));
    }

    @Test
    public void pickupsAddAmmoMoneyHealthOrARefillWithTheirMessage() throws Exception {
        Actor p = startLevel0();
        // Pickups 20 to 23 in order: AK47 ammo +30, grenades up to 4, money +50 with no message,
        // and a medkit worth 40.
        String[] messages = {"AK47 ammo x " + (p.weapon[2] + 30), "Grenades x 4", null, "Medkits x 40"};
        int ammo = p.weapon[2];
        int money = GameScreen.wallet;
        for (int id = 20; id <= 23; id++) {
            Actor k = Actor.findById(id);
            // Health is set to 50 before each pickup, so the medkit's 40 shows as 90.
            p.health = 50;
            // Placed 24 px above each pickup, the player walks down onto it.
            place(k.posX >> 8, (k.posY >> 8) - 24, DOWN);
            down(DOWN, 400);
            assertNull(Actor.findById(id));
            assertEquals(messages[id - 20], GameScreen.message);
            assertTrue(Actor.messageTimer > 0);
        }
        assertEquals(ammo + 30, p.weapon[2]);
        assertEquals(4, p.grenades[1]);
        assertEquals(money + 50, GameScreen.wallet);
        assertEquals(90, p.health);
        hold(true);
        new Actor().init(null, (p.posX >> 8) + 30 << 8, p.posY, 7, false); // what opcode 0x87 1 spawns: a refill
        hold(false);
        // The refill brings AK47 to 300, grenades to 15 and health to 100.
        down(RIGHT, 600);
        assertEquals("Ammunition refilled", GameScreen.message);
        assertEquals(300, Actor.ammoCounts[AK47]);
        assertEquals(15, p.grenades[1]);
        assertEquals(100, p.health);
    }

    @Test
    public void thePlayerDiesAndTheLevelRestarts() throws Exception {
        startLevel0();
        // Two blasts take the player's 100 health to 0 or below.
        Actor p = place(30, 56, LEFT); // own grenades against the wall: 70 each
        for (int i = 0; i < 2; i++) {
            press('0');
            blast();
        }
        assertTrue(p.health <= 0);
        // fadeStep 2 is the closed fade. A new player actor with 100 health appears at the start,
        // and the fade opens again at 0.
        assertTrue(within(2000, new Check() { boolean ok() { return GameScreen.fadeStep == 2; } })); // closes
        assertTrue(within(2000, new Check() { boolean ok() { return GameScreen.playerActor != null && GameScreen.playerActor.health == 100; } }));
        assertNotSame(p, GameScreen.playerActor);
        assertEquals(56, GameScreen.playerActor.posX >> 8);
        assertTrue(within(1500, new Check() { boolean ok() { return GameScreen.fadeStep == 0; } })); // and opens
        assertEquals(17, GameScreen.currentScreen);
        skipOpening();
        down(DOWN, 300);
        assertTrue(GameScreen.playerActor.posY > 56 << 8); // play goes on
    }

    @Test
    public void pauseMenuResumesRestartsTogglesSoundHelpsAndQuits() throws Exception {
        Actor p = startLevel0();
        press('0'); // one grenade less
        pause(67); // resume
        waitScreen(17);
        assertSame(p, GameScreen.playerActor);
        assertEquals(1, p.grenades[1]);
        boolean sound = GameScreen.isSoundEnabled();
        // Entry 25 toggles sound and leaves the pause menu up, so a second pick toggles it back.
        pause(25);
        assertEquals(!sound, GameScreen.isSoundEnabled());
        pick(25);
        assertEquals(sound, GameScreen.isSoundEnabled());
        pick(46); // help, and back to the pause menu
        waitScreen(13);
        press(SOFT_RIGHT);
        waitScreen(10);
        pick(51); // exit? no
        assertEquals(32, GameScreen.dialogTextId);
        press(FIRE);
        waitScreen(10);
        pick(68); // restart? yes: the start, its grenades
        assertEquals(97, GameScreen.dialogTextId);
        yes();
        waitScreen(17);
        assertNotSame(p, GameScreen.playerActor);
        assertEquals(56 << 8, GameScreen.playerActor.posX);
        // Restart gives level 0's starting grenades from LevelTable, not the count the player had.
        assertEquals(LevelTable.startAmmo[0][0], GameScreen.playerActor.grenades[1]);
        pause(37); // main menu? yes: the level is released
        assertEquals(69, GameScreen.dialogTextId);
        yes();
        waitScreen(6);
        // Leaving to the main menu frees the actors, the main sprite, the level layer and the
        // character sheets.
        assertNull(Actor.first);
        assertNull(GameScreen.mainSprite);
        assertEquals(0, CameraHelper.layerWidth(1));
        assertNull(Actor.characterSheets[0]);
    }

    @Test
    public void theKeypadOpensItsDoorWithTheRightCode() throws Exception {
        startLevel0();
        Actor k = Actor.findById(30), door = Actor.findById(31);
        int[] code = openKeypad();
        assertEquals(4, code.length); // Normal: 4 digits, 30 s
        assertTrue(GameScreen.keypadTimeLeft > 25000 && GameScreen.keypadTimeLeft <= 30000);
        // Digits are typed as key codes, '0' plus the digit.
        for (int i = 0; i < code.length; i++) press('0' + code[i]);
        waitScreen(17);
        assertEquals(1, door.state);
        // After success the keypad's params[6], which held the door id 31, becomes -1.
        assertEquals(-1, k.params[6]);
        // (400, 552) is left of the open door at x 416 to 432.
        Actor p = place(400, 552, RIGHT);
        down(RIGHT, 700);
        assertTrue(p.posX > 440 << 8); // through the open door
    }

    @Test
    public void keySequencesToggleTheirFlags() throws Exception {
        startLevel0();
        // Each sequence flips one flag, so each result is compared with the value read before it.
        boolean a = GameScreen.cheatUnlockedA, b = GameScreen.cheatUnlockedB, m = GameScreen.cheatUnlockedC;
        press("*3791");
        assertEquals(!a, GameScreen.cheatUnlockedA);
        press("*2846");
        assertEquals(!b, GameScreen.cheatUnlockedB);
        press("*4628");
        assertEquals(!m, GameScreen.cheatUnlockedC);
    }

    @Test
    public void everyLevelIndexHasAPackWithStartWallEnemiesAndPickups() throws Exception {
        startLevel0();
        hold(true); // (startLevel0 and toMenu let the game run again)
        // Each stage pack is read directly. Entry 1 is a tile map, entry 3 holds tile flags two to
        // a byte, and entry 4 holds the entity records.
        for (int lv = 0; lv < GameScreen.stageFiles.length; lv++) {
            GameCanvas.openPack(GameScreen.stageFiles[lv]);
            byte[] t = GameCanvas.readEntry(1), c = GameCanvas.readEntry(3), d = GameCanvas.readEntry(4);
            GameCanvas.closePack();
            int walls = 0, player = 0, enemies = 0, pickups = 0, opens = 0;
            long doors = 0;
            // A tile byte t picks flags byte t >> 1, with the high nibble for even tiles and the
            // low nibble for odd ones. Bit 8 of that nibble adds to walls; for example tile 5 uses
            // the low nibble of c[2].
            for (int i = 0; i < t.length; i++) walls += c[(t[i] & 255) >> 1] >> ((t[i] & 1) == 0 ? 4 : 0) & 8;
            for (int at = 0, n; at < d.length; at += n * 2) {     // records: u16 LE type, id, x, y, N, N params
                // Little-endian word 4 (byte 8) is N, so a record is N + 5 words and at advances
                // 2n bytes. For example N = 2 gives 7 words, 14 bytes.
                int[] w = new int[n = (d[at + 8] & 255) + 5];
                for (int i = 0; i < n; i++) w[i] = d[at + i * 2] & 255 | (d[at + i * 2 + 1] & 255) << 8;
                player += w[0] == 0 ? 1 : 0;
                enemies += (w[0] == 6 || w[0] == 15 || w[0] == 17) && w[10] > 0 ? 1 : 0; // in a group
                pickups += w[0] == 7 ? 1 : 0;
                // Params start at word 5, so word 11 is a keypad's params[6], the door it opens.
                // Type 16 sets the bit of its id in doors.
                opens = w[0] == 13 ? w[11] : opens;
                doors |= w[0] == 16 ? 1L << w[1] : 0;
            }
            // Each pack needs a wall, exactly one player, at least two grouped enemies and a
            // pickup. Only level 0 must have a keypad whose door exists.
            assertTrue(GameScreen.stageFiles[lv], walls > 0 && player == 1 && enemies >= 2 && pickups >= 1);
            assertTrue(lv > 0 || opens > 0 && (doors >> opens & 1) == 1); // level 0: a keypad, the door it opens
        }
        hold(false);
    }

    @Test
    public void wallsAndClosedDoorsStopMovesShotsAndSight() throws Exception {
        startLevel0();
        Actor p = place(30, 56, LEFT), e = Actor.findById(40);
        down(LEFT, 400);
        assertTrue(p.posX >> 8 >= 21 && p.posX >> 8 < 25); // its 10 px box stops at the wall
        place(200, 264, RIGHT); // enemy 40 behind the wall x 208..224
        Thread.sleep(300);
        press(FIRE);
        assertEquals(0, e.mode); // unseen
        assertEquals(30, e.health); // the shot stopped at the wall
        place(400, 552, RIGHT); // door 31 (x 416..432) closed
        down(RIGHT, 500);
        // With its 10 px box the player stops at x 411 at most, before the closed door at 416.
        assertTrue(p.posX >> 8 > 400 && p.posX >> 8 <= 411);
    }

    @Test
    public void hitsTakeTheWeaponDamageAndKillAtZero() throws Exception {
        startLevel0();
        place(232, 264, RIGHT);
        Actor e = Actor.findById(40);
        int[] left = new int[3];
        for (int i = 0; i < 3; i++) {
            press(FIRE);
            left[i] = e.health;
            Thread.sleep(100);
        }
        assertArrayEquals(new int[]{18, 6, 0}, left); // AK47: 12 a round
        Actor h = Actor.findById(45); // heavy, 60
        hold(true);
        Actor.spawnExplosion(h.posX, h.posY, 1, false); // a big blast: 70 around it
        hold(false);
        assertEquals(0, h.health);
        assertEquals(30, Actor.findById(44).health); // the soldier 135 px away: out of reach
    }

    @Test
    public void ammoReloadsSwitchesWeaponsAndGoesToTheNextLevelInTheSave() throws Exception {
        Actor p = startLevel0();
        hold(true);
        // Firing the last round empties the clip and sets the reload timer weapon[6]. After 1.4 s
        // the clip is 30 again and weapon[2] is unchanged, because it already counts the rounds in
        // the clip.
        p.weapon[1] = 1; // the last round of the clip
        hold(false);
        press(FIRE);
        assertTrue(p.weapon[1] == 0 && p.weapon[6] > 0); // reloading
        int ammo = p.weapon[2];
        Thread.sleep(1400);
        assertEquals(30, p.weapon[1]);
        assertEquals(ammo, p.weapon[2]);
        hold(true);
        p.weapon[1] = p.weapon[2] = Actor.ammoCounts[AK47] = 1; // AK47 nearly empty, 2 sniper rounds
        Actor.ammoCounts[SNIPER] = 2;
        hold(false);
        press(FIRE);
        assertEquals(SNIPER, p.weapon[0]); // empty: the next weapon with ammo
        // Each try waits 950 ms between sniper shots, up to three tries, until the weapon changes.
        for (int i = 0; i < 3 && p.weapon[0] == SNIPER; i++) {
            Thread.sleep(950);
            press(FIRE);
        }
        assertEquals(1, p.weapon[0]); // then the pistol
        // The pistol shows 999 rounds.
        assertEquals(999, p.weapon[2]);
        hold(true);
        Actor.ammoCounts[AK47] = 57;
        Actor.ammoCounts[SNIPER] = 3;
        GameScreen.executeOpcode(0x72, 1, -1, -1, -1); // what the level's exit runs: level 1 next
        hold(false);
        waitScreen(23);
        byte[] b = GameScreen.saveBuffer;
        // Bytes 41 to 44 form a big-endian int: AK47 rounds from bit 21, grenades from bit 8 and
        // sniper rounds from bit 4. For example 57 << 21 is 119537664.
        int saved = (b[41] & 255) << 24 | (b[42] & 255) << 16 | (b[43] & 255) << 8 | b[44] & 255;
        assertEquals(57 << 21 | LevelTable.startAmmo[1][0] << 8 | 3 << 4, saved); // AK47, level 1's grenades, sniper
        pressUntil('5', 4);
        waitLoaded();
        assertEquals(1, GameScreen.levelIndex);
        assertEquals(57, Actor.ammoCounts[AK47]); // read back from the save
        assertEquals(3, Actor.ammoCounts[SNIPER]);
        assertEquals(57, GameScreen.playerActor.weapon[2]);
    }

    @Test
    public void anEnemyThatSeesOrIsHurtAlertsItsGroup() throws Exception {
        startLevel0();
        // Any alert left from before must end first.
        assertTrue(within(4500, new Check() { boolean ok() { return !Actor.isAlerted(); } }));
        place(232, 264, UP); // in sight of enemy 40 (group 2)
        assertTrue(within(500, new Check() { boolean ok() { return Actor.isAlerted(); } }));
        for (int id = 40; id <= 45; id++) {
            Actor e = Actor.findById(id);
            if (e == null || e.type == 4) continue;
            // params[5] is the group. Only group 2 members are flagged (bit 8) and in mode 13 or
            // 1.
            boolean group2 = e.params[5] == 2;
            assertEquals("enemy " + id, group2, (e.flags & 8) != 0);
            assertEquals("enemy " + id, group2, e.mode == 13 || e.mode == 1);
        }
        int t = Actor.alertTimer;
        Thread.sleep(200);
        assertTrue(Actor.alertTimer < t); // for 100 frames
        final Actor h = Actor.findById(45), s = Actor.findById(44), door = Actor.findById(31);
        hold(true);
        h.params[6] = s.params[6] = 31; // group 3 dead: command 11 to the door
        Actor.spawnExplosion(h.posX, h.posY, 0, false); // a small blast hurts the heavy, unseen
        hold(false);
        assertEquals(30, h.health);
        assertTrue((s.flags & 8) != 0 && Actor.isAlerted());
        Actor p = GameScreen.playerActor;
        assertArrayEquals("alerted unseen, it heads for the player", new int[]{p.posX, p.posY}, s.destination);
        assertEquals(0, door.state);
        hold(true);
        // Killing both group 3 members sends the command to door 31, which opens (state 1).
        Actor.spawnExplosion(h.posX, h.posY, 1, false);
        Actor.spawnExplosion(s.posX, s.posY, 1, false);
        hold(false);
        assertEquals(1, door.state);
    }

    @Test
    public void theKeypadShowsAWrongDigitsDistanceAndFailsWhenTheTimeRunsOut() throws Exception {
        startLevel0();
        Actor k = Actor.findById(30), door = Actor.findById(31);
        int[] code = openKeypad();
        // code[0] % 9 + 1 is always 1 to 9 and never equals code[0]: 9 gives 1, and 3 gives 4.
        int wrong = code[0] % 9 + 1;
        press('0' + wrong);
        // A wrong digit keeps digitIndex at 0 and stores the signed difference for the gauge.
        assertEquals(0, GameScreen.digitIndex);
        assertEquals(code[0] - wrong, GameScreen.guessOffset); // the gauge: too high or too low
        press('0' + code[0]);
        assertEquals(1, GameScreen.digitIndex);
        // Leaving through the pause menu and back keeps the digit already typed.
        press(SOFT_RIGHT); // back: the pause menu over the keypad
        waitScreen(10);
        press(SOFT_RIGHT);
        waitScreen(24);
        assertEquals(1, GameScreen.digitIndex);
        hold(true);
        // With 200 ms left the timer runs out within a few frames. Failure leaves the door closed,
        // keeps door 31 in the keypad and clears the active keypad.
        GameScreen.keypadTimeLeft = 200; // the time runs out
        hold(false);
        waitScreen(17);
        assertEquals(0, door.state);
        assertEquals(31, k.params[6]);
        assertNull(GameScreen.activeKeypad);
        press('5'); // and the keypad can be tried again
        waitScreen(24);
        assertEquals(0, GameScreen.digitIndex);
    }
}
