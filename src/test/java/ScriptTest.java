import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The level scripts of the shipped packs run by GameScreen: background loops, cinematics, messages, conversations,
 *  effects, level ends. Name order lets the levels follow each other; each test starts from a known state of its own. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScriptTest extends GameHarness {
    /** Level lv at its start, the opening (zone 51) showing its first message (state 1). */
    static void enter(int lv) throws Exception {
        boot();
        GameCanvas.hidden = false;
        PlayTest.within(3000, new Check() { boolean ok() { return GameScreen.fadeStep == 0; } }); // a death's fade
        // On a normal results screen, setting levelIndex first makes the 5 press load lv directly.
        if (GameScreen.currentScreen == 23 && !GameScreen.replayMode && !GameScreen.hasBonus) {
            GameScreen.levelIndex = lv; // results: lv loads next
            PlayTest.pressUntil('5', 4);
            next();
        }
        // Anywhere but live play, or during a replay or a fade, a new game is started from the
        // menu.
        if (GameScreen.currentScreen != 17 || GameScreen.replayMode || GameScreen.fadeStep != 0) {
            PlayTest.toMenu();
            PlayTest.newGame();
            next();
        } else if (GameScreen.levelIndex == lv) {
            PlayTest.pause(68); // Restart mission
            PlayTest.yes();
        }
        if (GameScreen.levelIndex != lv) {
            PlayTest.hold(true);
            // Opcode 114 ends the level with lv as the next one, and the end screen's 5 then loads
            // it.
            run("114 " + lv);
            PlayTest.hold(false);
            waitFor("the end", new Check() { boolean ok() { return GameScreen.currentScreen % 19 == 4; } }); // 23 or 4
            PlayTest.pressUntil('5', 4);
            next();
        }
        waitScreen(17);
        state(1, 2000);
        GameScreen.objectiveShown = false; // the marker outlives a level
    }

    static void next() throws Exception {
        PlayTest.waitLoaded();
        PlayTest.pressUntil('5', 17);
    }

    /** "opcode a b c d; ..." through executeOpcode, missing operands -1 */
    static void run(String ops) {
        for (String o : ops.split("; ")) {
            // The four padding -1 values fill missing operands, and tokens past the fifth are
            // ignored. For example "109 1 12" runs 109, 1, 12, -1, -1.
            int[] v = ints(o + " -1 -1 -1 -1");
            GameScreen.executeOpcode(v[0], v[1], v[2], v[3], v[4]);
        }
    }

    static int[] ints(String s) {
        String[] w = s.split(" ");
        int[] v = new int[w.length];
        for (int i = 0; i < w.length; i++) v[i] = Integer.parseInt(w[i]);
        return v;
    }

    static String cond(String ops) {
        run(ops);
        return GameScreen.conditionResult ? "T" : "F";
    }

    /** the values joined by spaces */
    static void is(String expected, Object... values) {
        String s = "";
        for (Object v : values) s += " " + v;
        // At least one value is needed, because substring(1) drops the leading space.
        assertEquals(expected, s.substring(1));
    }

    static void call(String name, Object... args) throws Exception {
        // Every declared method with that name is invoked on null, so it must be static and any
        // overloads must take the same arguments. A lone byte[] is passed whole, since it is not
        // an Object[].
        for (Method m : GameScreen.class.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                m.invoke(null, args);
            }
        }
    }

    static void tap(int code) throws Exception {
        GameCanvas.instance.keyPressed(code);
        GameCanvas.instance.keyReleased(code);
        Thread.sleep(100);
    }

    /** 5 until this message is read */
    static void page() throws Exception {
        String m = GameScreen.messageBody;
        // messageBody is compared by reference, so any new string counts as the next page. At most
        // 10 taps are made, and leaving state 1 also stops the loop.
        for (int i = 0; i < 10 && GameScreen.playState == 1 && GameScreen.messageBody == m; i++) tap('5');
    }

    static void state(final int s, int ms) throws Exception {
        assertTrue("state " + s + ", not " + GameScreen.playState, PlayTest.within(ms, new Check() { boolean ok() { return GameScreen.playState == s; } }));
    }

    static boolean fade(int ms, final int f) throws Exception {
        return PlayTest.within(ms, new Check() { boolean ok() { return GameScreen.fadeKind == f; } });
    }

    /** non-black pixels in row y */
    static int lit(int y) throws Exception {
        PlayTest.hold(true);
        int n = 0;
        for (int x = 0; x < 240; x++) n += PlayTest.pixel(x, y) != 0 ? 1 : 0;
        PlayTest.hold(false);
        return n;
    }

    /** the message is level text id */
    static void text(int id) {
        assertEquals(GameScreen.getText(id), GameScreen.messageBody);
    }

    /** into zone 52 at the talker: the conversation (state 5) */
    static void talk() throws Exception {
        PlayTest.skipOpening();
        PlayTest.place(150, 140, DOWN);
        state(5, 1500);
    }

    /** into exit zone 50: cinematic 1 shows its message, the next page ends the level */
    static void exit(int text) throws Exception {
        PlayTest.place(520, 520, DOWN);
        state(1, 1500);
        text(text);
        page();
    }

    /** op and operand sizes (h s16, b u8, i u32) of the track format (tools/gen_data.py) */
    static final String OPS = "11hh12hh13bhh21hh22b23i24i31hh32h34hh35hhh36hhhh37h38hh39hhh41hh42b43i44i50hh51hh52hh53h54h55hhhhh56hh"
            + "57hhhh58hh59hhhh60hhh61hhh62h63hhhh64hh65h66hhh67hh68hh69h70h71hhh72hh73hh74hh75hh76hh77hh78hhh79hh80hh82hhh83hhh84hhh85h";

    @Test
    public void cinematicTracksParseAsStepScriptReadsThemAndShippedScriptsToTheirEnd() throws Exception {
        enter(0);
        PlayTest.hold(true);
        try { // a track per op: key 0 the op (harmless operands), key 1 op 32; kind 2 on the talker, 3 a prop, else 1
            java.io.ByteArrayOutputStream d = new java.io.ByteArrayOutputStream();
            int n = 0;
            int[] at = new int[64];
            // Byte 3 of the header is patched to the track count once all tracks are written.
            d.write(new byte[]{1, 90, 0, 0}, 0, 4);
            for (int i = 0; i < OPS.length(); n++) {
                int op = Integer.parseInt(OPS.substring(i, i + 2)), kind = op / 10 == 2 ? 2 : op / 10 == 4 ? 3 : 1;
                int v = op == 60 || op == 66 || op == 76 || op == 80 ? 0 : 900; // text 270, no pickup, no shake
                at[n] = d.size();
                // Kind 1 tracks get a 2-byte header and the others get 4.
                d.write(new byte[]{(byte) kind, 0, 60, 0}, 0, kind > 1 ? 4 : 2);
                // Key 0 is six bytes ending with the op, followed by its operands.
                d.write(new byte[]{2, 0, 0, 0, 1, (byte) op}, 0, 6);
                for (i += 2; i < OPS.length() && OPS.charAt(i) > '9'; i++) {
                    // b writes one byte, h two and i four, low byte first, with the upper two
                    // bytes of i zero. 900 as h is 84 03.
                    for (int k = 0; k < "xbh i".indexOf(OPS.charAt(i)); k++) d.write(k < 2 ? v >> 8 * k : 0);
                }
                // The closing 6-byte key carries op 32.
                d.write(new byte[]{1, 0, 1, 32, 0, 0}, 0, 6);
            }
            byte[] s = d.toByteArray();
            s[3] = (byte) n;
            call("loadCinematicData", s);
            // trackStarts holds n + 1 entries, and the last one is the data length.
            for (int t = 0; t <= n; t++) assertEquals("track " + t, t < n ? at[t] : s.length, GameScreen.trackStarts[t]);
            for (int t = 0; t < n; t++) call("loadTrack", t, false);
            for (int t = 0; t < n; t++) {
                call("stepScript", t);
                // After one step each track stands at its closing key, 6 bytes before the next
                // track. The message names the op byte, which sits at offset 7 for kind 1 and 9
                // otherwise.
                assertEquals("op " + s[at[t] + (s[at[t]] == 1 ? 7 : 9)], GameScreen.trackStarts[t + 1] - 6, GameScreen.trackKeyPos[t]);
            }
            for (String pack : GameScreen.stageFiles) {
                GameCanvas.openPack(pack);
                s = GameCanvas.readEntry(5);
                GameCanvas.closePack();
                call("loadCinematicData", s);
                // Every shipped pack's entry 5 must hold more than 4 cinematics and end its track
                // table exactly at the data's end.
                assertTrue(pack, GameScreen.cinematicCount > 4 && GameScreen.trackStarts[GameScreen.totalTrackCount] == s.length);
            }
        } finally {
            GameCanvas.openPack(GameScreen.stageFiles[GameScreen.levelIndex]); // the level's own scripts again
            call("loadCinematicData", GameCanvas.readEntry(5));
            GameCanvas.closePack();
            PlayTest.hold(false);
        }
    }

    @Test
    public void conditionChainsCompareConstantsSaveBytesAndCellCostsAndBranch() throws Exception {
        enter(0);
        PlayTest.hold(true);
        byte[] save = GameScreen.saveBuffer.clone(), b = GameScreen.saveBuffer;
        String got = "";
        // i / 2 picks the comparison, and i % 2 picks the second constant, 7 or 3.
        for (int i = 0; i < 12; i++) got += cond("103 0; 104 2 3; 105 2 " + (i % 2 == 0 ? 7 : 3) + "; 106 " + i / 2);
        assertEquals("FTTFTFFFFTTT", got); // ==, !=, <, >, >=, <= on 3 ? 7 and 3 ? 3, each a new AND chain (103 0)
        got = cond("103 0; 104 1; 105 1; 106 0") + cond("106 1") + cond("106 0") + cond("103 1; 106 1") + cond("106 0") + cond("106 1");
        assertEquals("TFFFTT", got); // a false stays in an AND chain, a true in an OR chain (103 1)
        b[20] = 2;
        GameScreen.levelVars[1] = 5;
        assertEquals("T", cond("103 0; 104 4 20; 105 2 2; 106 0; 104 5 1; 105 2 3; 106 3")); // saveBuffer[20] == 2, levelVars[1] > 3
        // After the true chain above, 108 writes 9 to byte 21 and 110 leaves byte 22 alone. 112
        // stores the result 1 in byte 23, and 128 copies byte 20 (2) into levelVars[0].
        run("108 112 2 9 21; 110 112 2 9 22; 112 3 -1 23; 128 4 20 0"); // if true, if false, the result, a save byte copied
        is("9 " + save[22] + " 1 2", b[21], b[22], b[23], GameScreen.levelVars[0]);
        assertEquals("F", cond("104 3; 105 1; 106 2")); // the result as an operand: 1 < 1
        int t = 0;
        // t is cinematic 12's first track, found as the sum of the track counts before it. The
        // loop has no bound, so cinematic 12 must exist.
        for (int i = 0; GameScreen.cinematicIds[i] != 12; i++) t += GameScreen.cinematicTrackSizes[i];
        // The chain above ended false, so the 110 branch runs and 108 is skipped.
        run("110 112 5 1 24; 108 112 2 9 25; 109 1 12; 107 1 13"); // false: levelVars[1] saved, cinematic 12 started, 13 not
        is("5 " + save[25] + " true false", b[24], b[25], GameScreen.cinematicRunning[t], GameScreen.cinematicRunning[t + 1]);
        run("101 12 0");
        GameScreen.saveBuffer = save;
        GameScreen.levelVars = new int[2];
        PlayTest.hold(false);
    }

    @Test
    public void endOfLevelBranchesAndTheScoreFormula() throws Exception {
        enter(0);
        PlayTest.hold(true);
        // Opcode 114 writes the record, so a copy is kept for restoring below.
        byte[] save = GameScreen.saveBuffer.clone(), rec = record();
        // level, busy, bonus, a, a save byte: levelIndex, lives, requested screen, level select row, the byte
        for (String c : new String[]{"2 0 0 3 30: 3 17 23 0 1", "6 0 1 0 34: 0 17 4 0 1", "6 1 0 0 34: 6 7 4 6 0", "2 0 0 -1 31: 3 17 23 0 0"}) {
            int[] w = ints(c.substring(0, c.indexOf(':')));
            byte[] b = GameScreen.saveBuffer = save.clone();
            b[29] = b[30] = 1; // levels 1 and 2 done, 3 to 6 not
            b[31] = b[34] = 0;
            GameScreen.levelIndex = w[0];
            GameScreen.replayMode = w[1] == 1;
            GameScreen.hasBonus = w[2] == 1;
            // This is reset per case, and only the replay case sets it, to the replayed level 6.
            GameScreen.savedCursors[5] = 0;
            run("114 " + w[3]);
            is(c.substring(c.indexOf(':') + 2), GameScreen.levelIndex, GameScreen.screenAfterLoad, GameScreen.nextScreen, GameScreen.savedCursors[5], b[w[4]]);
            assertFalse(GameScreen.hasBonus);
            GameScreen.nextScreen = -1; // the request is dropped
            GameScreen.screenChangePending = false;
        }
        assertEquals(1, record()[30]); // -1 saved
        GameCanvas.saveRecord("FarCry2_v013", rec);
        GameScreen.saveBuffer = save;
        GameScreen.replayMode = false;
        GameScreen.levelIndex = 0;
        int total = GameScreen.totalScore, sum = total;
        // seconds, soldiers, snipers, vehicles, diamonds: 2 points a second under 400; 10, 25, 20, 5 each
        for (String c : new String[]{"100 1 0 0 0: 610", "399 0 1 0 0: 27", "400 0 0 1 0: 20", "1000 0 0 0 3: 15"}) {
            int[] w = ints(c.substring(0, c.indexOf(':')));
            GameScreen.elapsedSeconds = w[0];
            // The counts go to pointsArray[0..3] in the order soldiers, snipers, vehicles,
            // diamonds.
            System.arraycopy(w, 1, GameScreen.pointsArray, 0, 4);
            // 100 seconds and one soldier give (400 - 100) * 2 + 10 = 610. At 1000 seconds only
            // the 3 diamonds count, giving 15.
            call("computeScore");
            sum += GameScreen.levelScore;
            is(c.substring(c.indexOf(':') + 2) + " " + sum, GameScreen.levelScore, GameScreen.totalScore); // added to the total
        }
        GameScreen.totalScore = total;
        PlayTest.hold(false);
    }

    @Test
    public void level0BackgroundScriptsPatrolBlinkAndRestartInPlay() throws Exception {
        enter(0);
        PlayTest.skipOpening(); // runs the opening's start of the looping cinematic 20, which restarts 21
        Actor s = Actor.findById(61), b = Actor.findById(62);
        int far = 0, back = 0, out = 0;
        String blink = "s";
        for (long end = System.currentTimeMillis() + 6000; System.currentTimeMillis() < end && out == 0; Thread.sleep(30)) {
            // Positions are fixed point with 8 fraction bits, so >> 8 gives pixels.
            int x = s.posX >> 8;
            far = Math.max(far, x);
            // back is taken once the patrol has reached 165 and returned to 108 or less. out is
            // taken when it passes 115 again, which ends the loop.
            back = far >= 165 && x <= 108 ? x : back;
            out = back > 0 && x > 115 ? x : 0;
            String c = (b.flags & 1) != 0 ? "h" : "s";
            // A letter is added only on a change, so the string lists the blink phases in order.
            blink += blink.endsWith(c) ? "" : c;
        }
        assertEquals(0, GameScreen.playState);
        assertTrue("patrol " + far + " " + back, out > 0); // out to 170, back to 104, out again
        assertTrue(blink, blink.length() >= 4 && blink.endsWith("h")); // hidden, shown (flag ops, commands), hidden again
    }

    @Test
    public void level0ConversationShowsItsAnswersAndADigitRunsTheChosenCinematic() throws Exception {
        enter(0);
        Actor p = GameScreen.playerActor;
        // The expected amounts are taken before talking: 3 more grenades capped at 15, and 25 more
        // money capped at 999.
        String got = Math.min(15, p.grenades[1] + 3) + " " + Math.min(999, GameScreen.wallet + 25);
        talk();
        is(GameScreen.getText(271) + " - (1) Supplies\n- (2) Show me the way\n", GameScreen.dialogText, GameScreen.dialogChoices);
        PlayTest.hold(true);
        assertEquals(0xFFFFFF, PlayTest.pixel(8, 100)); // the panel
        PlayTest.hold(false);
        press('3'); // no answer 3
        assertEquals(5, GameScreen.playState);
        press('1'); // cinematic 12: grenades, money, a message
        state(1, 500);
        text(274);
        is(got, p.grenades[1], GameScreen.wallet);
        page();
        state(0, 500); // its end: play
    }

    @Test
    public void level0OpeningMessagePagesWhileItWaitsThenItsPanHoldsTheCameraUntilFiveSkipsIt() throws Exception {
        enter(0);
        text(270);
        assertEquals(5, GameScreen.messageLineTotal); // 2 lines, a break, 2 lines: 3 pages of 2
        Actor p = GameScreen.playerActor, t = Actor.findById(60), s = Actor.findById(61);
        for (int page = 0; page < 6; page += 2) {
            Thread.sleep(300);
            // While the message waits, the talker stays at y 56 and the camera at x 0.
            is(page + " 1 56 0", GameScreen.messageFirstLine, GameScreen.playState, t.posY >> 8, CameraHelper.getX(1));
            tap('5');
        }
        assertTrue(PlayTest.within(1500, new Check() { boolean ok() { return CameraHelper.getX(1) >= 100; } })); // the pan
        int x = p.posX;
        PlayTest.down(RIGHT, 200);
        is("2 " + x + " 1024", GameScreen.playState, p.posX, GameScreen.camera.flags & 0x400); // keys do not move the player
        tap('5');
        state(0, 300);
        // all keys ran: the talker at its post, the camera back on the player and let go, the loop started
        int k = 0;
        while (GameScreen.actorSprites[k] != s) k++;
        is((152 << 8) + " true 0 true 2", t.posY, CameraHelper.getX(1) + CameraHelper.getY(1) < 50, GameScreen.camera.flags & 0x400,
                GameScreen.cinematicRunning[k], GameScreen.trackFlags[k] & 2);
        PlayTest.skipOpening(); // (the key delay)
        PlayTest.down(RIGHT, 200);
        assertTrue(p.posX > x);
    }

    @Test
    public void level0OtherAnswerWalksTheTalkerWaitsThenCentresOnItAndSetsTheMarker() throws Exception {
        enter(0);
        talk();
        Actor t = Actor.findById(60);
        press('2');
        state(7, 500); // waits for the walk
        is("1 512", GameScreen.walkerCount, t.flags & 0x200);
        state(1, 4000);
        text(275);
        // The tolerance 4 << 8 is 4 pixels.
        assertTrue(GameScreen.isWithin(t.posX, t.posY, 56 << 8, 152 << 8, 4 << 8)); // at waypoint 53
        // centred on the talker (x clamped at 0), the marker at the keypad door
        is("0 0 19 true 392 520", GameScreen.walkerCount, CameraHelper.getX(1), CameraHelper.getY(1), GameScreen.objectiveShown, Actor.focusX, Actor.focusY);
        page();
        state(0, 500);
    }

    @Test
    public void level0WalkIntoTheExitShowsResultsSavesThemAndFiveLoadsLevel1() throws Exception {
        enter(0);
        PlayTest.skipOpening();
        PlayTest.hold(true);
        System.arraycopy(new int[]{2, 1, 0, 3}, 0, GameScreen.pointsArray, 0, 4);
        // Byte 56 is cleared so that a 1 in the record shows the level end wrote it.
        GameScreen.saveBuffer[56] = 0;
        int total = GameScreen.totalScore;
        PlayTest.hold(false);
        exit(276);
        waitScreen(23);
        // With counts 2, 1, 0, 3 the points are 20 + 25 + 0 + 15 = 60, on top of the time bonus.
        int score = Math.max(0, 400 - GameScreen.elapsedSeconds) * 2 + 60, t = total + score;
        byte[] r = record();
        // Bytes 45 to 48 are read back big-endian as the total.
        is("2 1 0 3 " + score + " " + t + " " + t + " 1", GameScreen.pointsArray[0], GameScreen.pointsArray[1], GameScreen.pointsArray[2],
                GameScreen.pointsArray[3], GameScreen.levelScore, GameScreen.totalScore, (r[45] & 255) << 24 | (r[46] & 255) << 16 | (r[47] & 255) << 8 | r[48] & 255, r[56]);
        PlayTest.pressUntil('5', 4);
        assertEquals(1, GameScreen.levelIndex);
        next();
    }

    @Test
    public void level1TimedKeyInTimeSetsTheCheckpointAndPays() throws Exception {
        enter(1);
        talk();
        // This is taken before the payment: 50 more, capped at 999.
        int money = Math.min(999, GameScreen.wallet + 50);
        press('1'); // cinematic 12: checkpoint at marker 2, a save byte, a message
        state(1, 500);
        is("true 14 1 " + GameScreen.getText(219), GameScreen.checkpointSet, GameScreen.checkpointCinematic, GameScreen.saveBuffer[63], GameScreen.message);
        page();
        assertTrue(PlayTest.within(1000, new Check() { boolean ok() { return GameScreen.timedKey == 3 && GameScreen.timedKeyActive; } }));
        press('3');
        assertTrue(GameScreen.timedKeyHit);
        state(1, 2500); // cinematic 15
        text(278);
        assertEquals(money, GameScreen.wallet);
        page();
        state(0, 500);
    }

    @Test
    public void level1TimedKeyMissedBlowsUpKillsFadesAndRestartsAtTheCheckpointPayingTheAchievementOnce() throws Exception {
        enter(1);
        GameScreen.saveBuffer[62] = 0; // no achievement paid yet
        talk();
        press('1');
        state(1, 500);
        int money = Math.min(999, GameScreen.wallet + 50);
        page();
        final Actor p = GameScreen.playerActor;
        assertTrue(PlayTest.within(3000, new Check() { boolean ok() { return GameScreen.shakeFrames > 8 && GameScreen.shakeSize == 4; } })); // cinematic 16
        assertTrue(PlayTest.within(1500, new Check() { boolean ok() { return p.health <= 0; } }));
        assertTrue(fade(2500, 6)); // the death fade closes the view
        Thread.sleep(200);
        // An all-black row 20 means the fade has closed.
        assertEquals(0, lit(20));
        assertTrue(fade(2500, 5) && fade(1000, -1)); // the level restarts, the fade opens and ends
        assertTrue(lit(20) > 0);
        is((152 << 8) + " " + (110 << 8), GameScreen.playerActor.posX, GameScreen.playerActor.posY); // restoreCheckpoint: at marker 2
        state(1, 1000); // cinematic 14
        text(277);
        page();
        state(1, 500); // achievement 0: 50 and its message
        text(248);
        assertEquals(money, GameScreen.wallet);
        page();
        state(0, 500);
        PlayTest.hold(true);
        run("157"); // again: nothing
        PlayTest.hold(false);
        is(money + " 0", GameScreen.wallet, GameScreen.playState);
    }

    @Test
    public void level2LoudAnswerAlertsGroup1ShakesAndTheExitBranchesOnIt() throws Exception {
        enter(2);
        talk();
        String alerted = "";
        for (int id = 40; id <= 43; id++) alerted += Actor.findById(id).flags & 8;
        press('1');
        state(1, 500);
        text(274);
        for (int id = 40; id <= 43; id++) {
            Actor e = Actor.findById(id);
            // Each actor adds flags & 8 plus 1 for mode 1 or 13, so "9999" after "0000" means all
            // four are alerted.
            alerted += (e.flags & 8) + (e.mode == 1 || e.mode == 13 ? 1 : 0);
        }
        is("00009999 true 1 3", alerted, Actor.isAlerted(), GameScreen.levelVars[0], GameScreen.shakeSize);
        page();
        state(0, 500);
        exit(276); // levelVars[0] == 1: the loud ending (else 277)
        waitScreen(23);
    }

    @Test
    public void level6EndShowsText265ThenTheMainMenuWithItsUnlockSaved() throws Exception {
        enter(6);
        PlayTest.skipOpening();
        GameScreen.saveBuffer[33] = 1; // level 5 done: /17 plays level 6
        GameScreen.saveBuffer[34] = 0;
        exit(277);
        waitScreen(23);
        is("true 1", GameScreen.hasBonus, record()[34]); // level 6 done: level 7 unlocked
        press('5');
        is("true 23", GameScreen.bonusPageShown, GameScreen.currentScreen); // text 265
        Thread.sleep(400);
        PlayTest.pressUntil('5', 4);
        waitScreen(6);
    }

    @Test
    public void levelSelectReplayEndsBackInTheLevelSelect() throws Exception {
        PlayTest.toMenu();
        int i = 0;
        while (item(i) != 38) i++;
        if (GameScreen.menuItems[i] < 0) { // level 0 not done: the unlock sequence
            press("232848");
            press(FIRE);
            waitScreen(6);
        }
        choose(38);
        waitScreen(7);
        // At most 10 UP presses are made to reach row 0.
        for (int k = 0; k < 10 && GameScreen.levelSelectRow != 0; k++) press(UP);
        press('5');
        waitScreen(4);
        assertTrue(GameScreen.replayMode);
        next();
        PlayTest.skipOpening();
        byte[] before = record();
        exit(276);
        waitScreen(23);
        PlayTest.pressUntil('5', 4);
        waitScreen(7);
        assertArrayEquals(before, record()); // a replay saves no progress
    }
}
