/*
 * Keeps every live level entity in a singly linked list headed by first and drives the list each
 * frame. updateAll runs the logic for each type, updateAnimations advances the sprites, and
 * drawLevel and then tickEffects paint the world and its overlays. Entities come from level
 * records through create or from scripts through init, and setup chooses each type's box, health
 * and sheet before attach binds an animation. attach only takes effect once the sheets are loaded,
 * which is why attachAnimations exists. Player weapon state lives both in the weapon array and in
 * the shared ammoCounts table, and switchWeapon, fire and addItem keep the two in step. Movement,
 * sight and shots all test the tile grid through GameScreen and treat closed doors as walls.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// A level entity, and (static) the entity list, the sprite sheets, the ammo table and the effects.
// Positions are 8.8 fixed point world coordinates (posX >> 8 = px).
// Types (level record word 0): -2 grenade (the synthetic record {-2,-3,..}), 0 player, 2/5 talker,
// 3 prop (id -1: the camera, the synthetic record {3,-1,..}), 4 zone, 6/15/17 soldier, 11 gunner (stands),
// 7 pickup, 13 keypad, 16 door, 18 explosion (runtime only). Records 9 and 10 are read by GameScreen.
final class Actor {
    // ---- static: tables and global state ----
    static int[] keyDirections = new int[20];              // game key -> 16-step direction code (0 = east, counter-clockwise)
    /**
     * Indexed by the sprite step passed to loadObjectSprite; entries 2 and 21 survive
     * unloadSprites, so they can be reused by the next level without reloading.
     */
    static MediaHost[] objectSprites = new MediaHost[31];  // "/8" sheets
    static MediaHost[] characterSheets = new MediaHost[5]; // "/9" character sheets
    /**
     * Entities are added at the head, so the newest one is visited first by every loop that walks
     * the list.
     */
    static Actor first;                                    // head of the entity list (next)
    /**
     * Rebuilt on every frame the player can act; the last qualifying keypad in list order wins
     * when several are in reach.
     */
    static Actor nearbyKeypad;                             // keypad the player stands at
    /**
     * Set by setup for the type -2 record and reused for every throw; state 0 means the grenade is
     * idle and hidden, and state 1 means it is flying.
     */
    static Actor grenade;                                  // the player's grenade (one in flight at a time)
    /**
     * Fifteen slots, allocated on the first explosion; slots are cleared when an explosion ends or
     * when clearEntities runs.
     */
    static Actor[] explosionPool;                          // pool of running explosions
    static Vector shotTracers = new Vector();              // shot tracers: int[]{x0, y0, x1, y1, ms left} (px)
    static Vector propList;                                // props created for cinematic tracks (GameScreen.trackProps)
    /**
     * Grows on every setup call and is reset only by resetState, so script-spawned ids (1000 plus
     * the count) stay unique within a level.
     */
    static int spawnCount;
    /**
     * Rows hold {id, x, y} in 8.8; only the first markerCount rows are searched.
     */
    static int[][] markers = new int[32][3];
    static int[][] nodes = new int[64][15];
    static int markerCount, nodeCount;
    static final int[][] directions16 = new int[16][2];    // unit vectors (256), index 0 = up, clockwise
    static final int[][] directions8 = new int[8][2];
    /**
     * Filled by updatePlayer as the player's position plus the aim vector times the weapon range.
     */
    static int[] targetPosition = new int[2];              // the player's aim point
    static int[] ammoCounts = new int[12];                 // ammo per weapon id: 2 grenade, 5 AK47, 8 sniper
    static int[] savedAmmo;
    static boolean ammoSaved;
    /**
     * Rows for weapon ids other than 1, 5 and 8 stay all zero, so a zero range or clip there gives
     * no reach and no rounds.
     */
    static final int[][] weaponStats = new int[12][];      // per weapon id: damage, ms per shot, clip, range px, reload ms
    static boolean controlLocked, cameraLocked, cursorLocked, hintHidden, facingLeft, focusLocked;
    static boolean dirty, showCounter, bannerShown, shieldActive, collectEnabled = true;
    static int offsetX, offsetY, alertTimer, messageTimer, focusX, focusY;
    private static int focusDir, fadeMs;
    /**
     * Sixteen sine samples at 22.5-degree steps, scaled so that 256 stands for 1.
     */
    private static final int[] SIN = {0, 98, 181, 237, 256, 237, 181, 98, 0, -98, -181, -237, -256, -237, -181, -98};
    // GameScreen.fadeKind values that close the screen (opcode 0x84 row a=1, the death path's 6); the others open it
    private static final int CLOSING_FADES = 1 << 1 | 1 << 4 | 1 << 6 | 1 << 10 | 1 << 13 | 1 << 16 | 1 << 18 | 1 << 20 | 1 << 22 | 1 << 24;

    static {
        // Builds both axes from the one sine table: x is the sample at i, and y is the negated
        // sample four steps (90 degrees) later, because screen y grows downward. For example, i =
        // 4 gives (256, 0), east, and i = 8 gives (0, 256), down.
        for (int i = 0; i < 16; i++) {
            directions16[i][0] = SIN[i];
            directions16[i][1] = -SIN[(i + 4) & 15];
        }
        // Rows are shared with directions16 rather than copied, so directions8[k] is the same
        // array as directions16[2k].
        for (int i = 0; i < 8; i++) directions8[i] = directions16[i << 1];
        // Allocates a zero row for every id first, so the three assignments below replace only
        // their own rows and no lookup meets a null row.
        for (int i = 0; i < 12; i++) weaponStats[i] = new int[5];
        weaponStats[1] = new int[]{10, 400, 12, 140, 800};   // pistol (unlimited ammo)
        weaponStats[5] = new int[]{12, 150, 30, 170, 1200};  // AK47
        weaponStats[8] = new int[]{100, 900, 5, 260, 1500};  // sniper
    }

    // ---- instance ----
    int posX, posY, id, type, flags, stateFlags, state, mode, health, maxHp;
    /**
     * sheetIndex picks a character sheet (1 soldier, 3 for type 15, 4 for type 17, 2 talkers);
     * depth is the y in px used for ordering; drawX and drawY are screen px set by place.
     */
    int sheetIndex, timer, depth, drawX, drawY;
    /**
     * params holds the record's parameters, with at least 16 entries. For the player, weapon is
     * [0] id, [1] rounds in clip, [2] rounds in total, [5] ms until the next shot and [6] ms of
     * reload left. grenades is [0] id 2, [1] and [2] count and [5] ms until the next throw.
     */
    int[] params, weapon, grenades, destination = new int[2];
    /**
     * bounds is kept equal to worldBounds by recomputeWorldBounds; worldBounds is the box in 8.8
     * around posX and posY.
     */
    int[] status = new int[24], bounds = new int[4], worldBounds = new int[4];
    Actor next, target, parent, view;
    SoundPlayer animation;
    /**
     * facing is a directions16 index that starts at 8 (down). clock counts ms since spawn or since
     * its last reset by setState, kill or a throw. cooldown is an enemy's ms until its next shot.
     * vx and vy are the grenade's speed in 8.8 per second. halfW and halfH are half the box size
     * in px.
     */
    private int objectIndex = -1, facing = 8, curAnim, clock, cooldown, vx, vy, halfW = 6, halfH = 8;

    // ---------------------------------------------------------------- creation

    // Builds an entity from a level record: type, id, x px, y px, N, N params.
    static Actor create(int[] rec) {
        // Records shorter than 21 entries still get 16 params, so fixed indices such as 5, 6 and
        // 14 can be read without a bounds failure. rec[4], the count, is not copied; the loop uses
        // the record length instead.
        Actor a = new Actor();
        a.params = new int[Math.max(16, rec.length - 5)];
        for (int i = 5; i < rec.length; i++) a.params[i - 5] = rec[i];
        a.id = rec[1];
        // Record coordinates are whole pixels, and shifting left by 8 turns them into 8.8; for
        // example, x = 40 becomes 10240.
        a.init(null, rec[2] << 8, rec[3] << 8, rec[0], false);
        return a;
    }

    // Sets the entity up at (x, y) and links it into the level; alerted enemies start attacking.
    public void init(Actor owner, int x, int y, int kind, boolean alerted) {
        // setup must run before the camera test, because setup is what stores this entity in
        // GameScreen.camera.
        setup(owner, x, y, kind);
        // The camera is never linked, so no list walk updates, draws or hits it.
        if (this == GameScreen.camera) return;
        // Linking at the head makes the new entity visible to every list walk from the next loop
        // on.
        next = first;
        first = this;
        if (alerted) setMode(13);
    }

    private void setup(Actor owner, int x, int y, int kind) {
        // A null params means the entity did not come through create or createTrackProp, so it
        // gets an id outside the level's own range.
        if (params == null) {                               // spawned by a script: own id, default params
            params = new int[16];
            id = 1000 + spawnCount;
            // A script-spawned pickup gets 99 as its item type, which the pickup opcode reads from
            // params[0].
            if (kind == 7) params[0] = 99;
        }
        spawnCount++;
        parent = owner;
        posX = x;
        posY = y;
        type = kind;
        view = this;
        health = maxHp = 1;
        switch (kind) {
            case 0:
                // Registers the player globally before switchWeapon runs, and allocates weapon
                // first because switchWeapon reads and writes its slots.
                GameScreen.playerActor = this;
                health = maxHp = 100;
                state = 128;
                weapon = new int[7];
                grenades = new int[7];
                // The grenade slot records weapon id 2 and takes its count from the level's ammo
                // table.
                grenades[0] = 2;
                grenades[1] = grenades[2] = ammoCounts[2];
                switchWeapon();
                break;
            case 2:
            case 5:
                mode = 2;
                sheetIndex = 2;
                break;
            case 6:
            case 11:
            case 15:
            case 17:
                // Type 15 uses sheet 3, type 17 sheet 4, and types 6 and 11 sheet 1; type 17 also
                // gets double health, 60 against 30.
                sheetIndex = kind == 15 ? 3 : kind == 17 ? 4 : 1;
                health = maxHp = kind == 17 ? 60 : 30;
                break;
            case 3:
                if (id == -1) {
                    GameScreen.camera = this;
                    // Returning here skips the bounds and the animation, since the camera only
                    // serves as a position.
                    return;
                }
                // abs and the modulo keep any record value inside the 31 sprite slots; for
                // example, -33 maps to 2.
                objectIndex = Math.abs(params[0]) % 31;
                break;
            case -2:
                grenade = this;
                objectIndex = 3;
                halfW = halfH = 3;
                break;
            case 4:
                // Zone sizes in the record are full widths and heights in px, so halving them
                // gives the half box; for example, a 64 by 32 zone gets halfW 32 and halfH 16.
                halfW = params[1] >> 1;
                halfH = params[2] >> 1;
                if (params[0] == 8) flags |= 0x1000;        // camera barrier (GameScreen.pushCameraOutOfBlockers)
                break;
            case 7:
                objectIndex = 13;
                break;
            case 13:
                objectIndex = 10;
                break;
            case 16:
                // A door with no positive size falls back to 16 by 48 px.
                halfW = (params[0] > 0 ? params[0] : 16) >> 1;
                halfH = (params[1] > 0 ? params[1] : 48) >> 1;
                break;
        }
        // Bounds must exist before linking, because blocked, sees and shoot read worldBounds from
        // every entity in the list.
        recomputeWorldBounds();
        attach();
    }

    private boolean isCharacter() {     // types 0, 2, 5, 6, 11, 15, 17
        // Tests one bit of a mask per type; for example, type 6 reads bit 6 of 0x28865, which is
        // set. The range test keeps negative types and types of 18 or more off the shift, so the
        // grenade and explosions count as objects.
        return type >= 0 && type < 18 && (0x28865 >> type & 1) != 0;
    }

    private boolean isEnemy() {         // types 6, 11, 15, 17
        return type >= 0 && type < 18 && (0x28840 >> type & 1) != 0;
    }

    private void attach() {
        // Characters take their sheet by sheetIndex, while others take an object sprite only if
        // they have one, so zones, doors and explosions get no animation and are drawn as boxes.
        MediaHost s = isCharacter() ? characterSheets[sheetIndex] : objectIndex >= 0 && objectSprites != null ? objectSprites[objectIndex] : null;
        // An existing animation is kept, so calling attach again, as attachAnimations does, never
        // replaces a running one.
        if (animation == null && s != null) {
            animation = new SoundPlayer(s, 0, 0);
            animation.setAnimation(curAnim, -1);
        }
    }

    // Recomputes the world box (8.8) after a move.
    void recomputeWorldBounds() {
        // half sizes are in px, so they are shifted into 8.8 before being added to the 8.8
        // position.
        worldBounds[0] = posX - (halfW << 8);
        worldBounds[1] = posY - (halfH << 8);
        worldBounds[2] = posX + (halfW << 8);
        worldBounds[3] = posY + (halfH << 8);
        System.arraycopy(worldBounds, 0, bounds, 0, 4);
    }

    // A prop (type 3) for a cinematic track: rec = {2, track, x, y, 0, sheet}; stored in GameScreen.trackProps[track].
    static void createTrackProp(int[] rec) {
        Actor a = new Actor();
        a.params = new int[16];
        a.params[0] = rec[5];
        a.id = rec[1];
        a.setup(null, rec[2] << 8, rec[3] << 8, 3);
        // A prop whose id falls outside trackProps is still built but is neither stored nor
        // updated, so it is never drawn.
        if (GameScreen.trackProps != null && a.id >= 0 && a.id < GameScreen.trackProps.length) {
            GameScreen.trackProps[a.id] = a;
            if (propList == null) propList = new Vector();
            // propList is what updateAll, updateAnimations and drawLevel walk for props, since
            // props are never linked into the entity list.
            propList.addElement(a);
        }
    }

    // An explosion at (x, y) (8.8): kind 1 big, 0 small; hurts the enemies around it (and the player if asked).
    static void spawnExplosion(int x, int y, int kind, boolean hurtPlayer) {
        Actor e = new Actor();
        e.params = new int[16];
        e.params[0] = kind;
        e.id = -4;
        // Scans for the first free slot; when all 15 are busy, the explosion in slot 0 is dropped
        // from the list and its slot reused.
        if (explosionPool == null) explosionPool = new Actor[15];
        int i = 0;
        while (i < 15 && explosionPool[i] != null) i++;
        if (i == 15) {
            explosionPool[0].unlink();
            i = 0;
        }
        explosionPool[i] = e;
        // Links the explosion as type 18, which update grows and then removes after 500 ms.
        e.init(null, x, y, 18, false);
        // The blast radius is 48 px for the big kind and 24 px for the small one, shifted into 8.8
        // for isWithin; damage is 70 or 30.
        int r = kind == 1 ? 48 : 24;
        // Only living enemies are hit, plus the player when hurtPlayer is set; talkers and props
        // are never hurt.
        for (Actor a = first; a != null; a = a.next)
            if (a.health > 0 && (a.isEnemy() || a.type == 0 && hurtPlayer) && GameScreen.isWithin(x, y, a.posX, a.posY, r << 8))
                a.hurt(kind == 1 ? 70 : 30);
        GameScreen.startCameraShake(kind == 1 ? 4 : 2, 8);
    }

    static Actor findById(int id) {
        // Returns the first match in list order, that is, the most recently linked entity with
        // that id.
        for (Actor a = first; a != null; a = a.next) if (a.id == id) return a;
        return null;
    }

    // Checkpoint: the marker with this id ({id, x, y} 8.8), else the player's position.
    static int[] findCheckpoint(int id) {
        for (int i = 0; i < markerCount; i++) if (markers[i][0] == id) return markers[i];
        Actor p = GameScreen.playerActor;
        // With no player, the fallback checkpoint is at (0, 0); the fallback is a new array,
        // whereas a found marker is returned as the stored row itself.
        return new int[]{id, p == null ? 0 : p.posX, p == null ? 0 : p.posY};
    }

    static int weaponStat(int w, int col) {
        return weaponStats[w][col];
    }

    static boolean isAlerted() {
        return alertTimer > 0;
    }

    // ---------------------------------------------------------------- loading and unloading

    // Level load step 4: fresh ammo table and global state.
    static void resetState() {
        // Empties the list and the effects, then sets the starting stock of 90 AK47 rounds and 2
        // grenades, with no sniper rounds.
        clearAll();
        releaseAll();
        ammoCounts = new int[12];
        ammoCounts[5] = 90;
        ammoCounts[2] = 2;
        spawnCount = 0;
        offsetX = offsetY = 0;
        dirty = focusLocked = false;
        collectEnabled = true;
    }

    static void loadCharSprite(int step) {
        // The step number selects both the sheet slot and the palette, and step 4 reuses palette
        // 1.
        MediaHost s = characterSheets[step] = GameScreen.loadSprite(step, 1, true, true);
        if (s != null) s.setPalette(step == 4 ? 1 : step);          // green player, red / blue / yellow / red others
    }

    static void loadObjectSprite(int step) {
        // Loads only into an empty slot, so the sheets kept by unloadSprites are reused as they
        // are.
        if (objectSprites[step] == null) objectSprites[step] = GameScreen.loadSprite(step, 1, true, true);
        if (objectSprites[step] != null) objectSprites[step].setPalette(step == 13 ? 1 : step == 10 ? 2 : step == 3 ? 3 : 0);
    }

    // Gives every entity its animation (the sheets are loaded after the entities).
    static void attachAnimations() {
        // Needed because setup can only attach an animation when the sheet is already loaded.
        for (Actor a = first; a != null; a = a.next) a.attach();
    }

    static void clearEntities() {
        first = nearbyKeypad = grenade = null;
        // Only the pool's slots are cleared; the pool array itself is kept for the next level.
        if (explosionPool != null) for (int i = 0; i < explosionPool.length; i++) explosionPool[i] = null;
    }

    static void clearAll() {
        clearEntities();
        alertTimer = messageTimer = 0;
    }

    // Drops the animations, tracers and cinematic props.
    static void releaseAll() {
        // Animations are dropped per entity, so attach will build new ones from whatever sheets
        // are loaded next.
        for (Actor a = first; a != null; a = a.next) a.animation = null;
        shotTracers.removeAllElements();
        propList = null;
    }

    static void unloadSprites() {
        for (int i = 0; i < objectSprites.length; i++)
            if (i != 2 && i != 21 && objectSprites[i] != null) {
                objectSprites[i].release();
                objectSprites[i] = null;
            }
        for (int i = 0; i < 5; i++)
            if (characterSheets[i] != null) {
                characterSheets[i].release();
                characterSheets[i] = null;
            }
    }

    // ---------------------------------------------------------------- per frame

    private static int frameMs() {
        int ms = GameCanvas.frameTime;
        // Clamps the frame time to 1 to 100 ms, so a stall never moves anything more than 100 ms'
        // worth; for example, a 250 ms frame counts as 100.
        return ms < 1 ? 1 : ms > 100 ? 100 : ms;
    }

    static void updateAll() {
        int ms = frameMs();
        // alertTimer counts frames, not ms.
        if (alertTimer > 0) alertTimer--;
        for (Actor a = first, n; a != null; a = n) {
            // next is read before update, so the walk goes on along the list even when the entity
            // unlinks itself.
            n = a.next;
            a.update(ms);
        }
        // Walks backward so removals do not shift entries not yet visited; a prop is dropped once
        // trackProps no longer holds it at its id.
        for (int i = propList == null ? -1 : propList.size() - 1; i >= 0; i--) {
            Actor p = (Actor) propList.elementAt(i);
            Actor[] props = GameScreen.trackProps;
            if (props == null || p.id >= props.length || props[p.id] != p) propList.removeElementAt(i);
        }
    }

    static void updateAnimations() {
        int ms = frameMs();
        for (Actor a = first; a != null; a = a.next) if (a.animation != null) a.animation.advance(ms);
        for (int i = propList == null ? -1 : propList.size() - 1; i >= 0; i--) {
            Actor p = (Actor) propList.elementAt(i);
            if (p.animation != null) p.animation.advance(ms);
        }
    }

    // The camera moved (cinematic pan): recompute the screen positions.
    static void updateScreenPositions() {
        for (Actor a = first; a != null; a = a.next) a.place();
    }

    // Draws the level: tile layer 1, then objects, then characters, then cinematic props.
    static void drawLevel() {
        Graphics g = GameCanvas.graphics;
        int w = GameCanvas.screenWidth();
        // 266 px is the height of the play area; the clip keeps the level drawing off the HUD
        // below it.
        g.setClip(0, 0, w, 266);
        g.setColor(0);
        g.fillRect(0, 0, w, 266);
        CameraHelper.drawLayer(1);
        // Pass 0 draws non-characters and pass 1 characters, so characters always appear on top of
        // objects.
        for (int pass = 0; pass < 2; pass++)
            for (Actor a = first; a != null; a = a.next) if (a.isCharacter() == (pass == 1)) a.drawEntity();
        // Props are drawn last, over every character.
        for (int i = propList == null ? -1 : propList.size() - 1; i >= 0; i--) ((Actor) propList.elementAt(i)).drawEntity();
        g.setClip(0, 0, w, GameCanvas.screenHeight());
    }

    // Draws the shot tracers, the objective marker, the pickup message and the screen fades (GameScreen.fadeKind).
    static void tickEffects() {
        Graphics g = GameCanvas.graphics;
        int ms = frameMs(), w = GameCanvas.screenWidth(), cx = CameraHelper.getX(1), cy = CameraHelper.getY(1);
        g.setClip(0, 0, w, 266);
        g.setColor(0xFFFF80);
        // Tracer ends are world px, so the camera offset is subtracted; each tracer loses the
        // frame's ms and is removed once its time runs out, walking backward so removals are safe.
        for (int i = shotTracers.size() - 1; i >= 0; i--) {
            int[] t = (int[]) shotTracers.elementAt(i);
            g.drawLine(t[0] - cx, t[1] - cy, t[2] - cx, t[3] - cy);
            if ((t[4] -= ms) <= 0) shotTracers.removeElementAt(i);
        }
        if (GameScreen.objectiveShown) {
            int[] d = directions16[focusDir];
            g.setColor(0x00FFFF);
            // The marker sits 100 px from the play-area centre (half the width, 133 = 266 / 2)
            // along the objective direction; for example, direction 4 places it 100 px right of
            // centre.
            g.fillRect((w >> 1) + (d[0] * 100 >> 8) - 3, 133 + (d[1] * 100 >> 8) - 3, 6, 6);
        }
        if (messageTimer > 0) {
            // The timer counts down in ms even when no message is set.
            messageTimer -= ms;
            if (GameScreen.message != null) {
                g.setColor(0xFFFFFF);
                g.drawString(GameScreen.message, w >> 1, 20, Graphics.TOP | Graphics.HCENTER);
            }
        }
        if (dirty) {
            // Hands the change to the HUD by setting its redraw bits, then clears the request.
            GameScreen.hudRedrawFlags |= 3;
            dirty = false;
        }
        int f = GameScreen.fadeKind;
        if (f >= 0) {
            fadeMs += ms;
            // The black cover reaches the full 266 px after 400 ms; for example, at fadeMs 200, h
            // is 133. A closing fade draws h rows, while an opening fade draws 266 - h, so it
            // shrinks away.
            int h = Math.min(266, fadeMs * 266 / 400);
            g.setColor(0);
            // The f < 32 test is needed because Java takes int shift counts modulo 32, so a larger
            // kind would read an unrelated bit of the mask.
            g.fillRect(0, 0, w, f < 32 && (CLOSING_FADES >> f & 1) != 0 ? h : 266 - h);
            if (fadeMs >= 400) {
                // Resetting to 0 and setting fadeKind to -1 ends the fade and readies the timer
                // for the next one.
                fadeMs = 0;
                GameScreen.fadeKind = -1;
            }
        }
        g.setClip(0, 0, w, GameCanvas.screenHeight());
    }

    // Objective point (opcode 0x8d): its direction from the player; reached unless locked.
    static void updateObjective() {
        Actor p = GameScreen.playerActor;
        // focusX and focusY are in px, so they are shifted into 8.8 to match the player's
        // position.
        int[] f = {focusX << 8, focusY << 8};
        focusDir = GameScreen.findNearestDirection(f, new int[]{p.posX, p.posY});
        // Coming within 24 px hides the marker unless focusLocked is set.
        if (!focusLocked && GameScreen.isWithin(f[0], f[1], p.posX, p.posY, 24 << 8)) GameScreen.objectiveShown = false;
    }

    // The level-9 banner: the number of enemies still standing.
    static void showBanner() {
        int n = 0;
        // Counts only living enemies, so the dead ones still lying on the map are left out.
        for (Actor a = first; a != null; a = a.next) if (a.isEnemy() && a.health > 0) n++;
        Graphics g = GameCanvas.graphics;
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth(), 16);
        g.setColor(0xFFFFFF);
        g.drawString("x " + n, GameCanvas.screenWidth() >> 1, 2, Graphics.TOP | Graphics.HCENTER);
    }

    private void place() {
        drawX = (posX >> 8) - CameraHelper.getX(1);
        drawY = (posY >> 8) - CameraHelper.getY(1);
        // Depth is the world y in px, not a screen value.
        depth = posY >> 8;
    }

    // Draws the entity at its position relative to the camera.
    void drawEntity() {
        place();
        // Skips hidden entities (flag 1), zones, an idle grenade, and anything more than 40 px off
        // the 240 by 266 view.
        if ((flags & 1) != 0 || type == 4 || type == -2 && state == 0 || drawX < -40 || drawY < -40 || drawX > 280 || drawY > 306) return;
        Graphics g = GameCanvas.graphics;
        // A dead character is drawn as a dark outline, whether or not it has an animation.
        if (isCharacter() && health <= 0) {
            g.setColor(0x803030);
            g.drawRect(drawX - 10, drawY - 4, 20, 8);
        } else if (animation != null) {
            animation.setPosition(drawX, drawY);
            animation.draw();
        } else {
            g.setColor(type == 0 ? 0x40C040 : isEnemy() ? 0xD04040 : type == 18 ? 0xFF8000 : type == 7 ? 0xE0C040 : 0x909090);
            // An open door (state other than 0) is drawn as an outline and a closed one as a
            // filled box.
            if (type == 16 && state != 0) g.drawRect(drawX - halfW, drawY - halfH, (halfW << 1) - 1, (halfH << 1) - 1);
            else g.fillRect(drawX - halfW, drawY - halfH, halfW << 1, halfH << 1);
        }
        if (isCharacter() && health > 0) {
            int[] d = directions16[facing];
            g.setColor(0xFFFFFF);
            g.drawLine(drawX, drawY, drawX + (d[0] * 12 >> 8), drawY + (d[1] * 12 >> 8));
        }
    }

    private void update(int ms) {
        clock += ms;
        // timer is the clock in tenths of a second, capped at 99; for example, 3450 ms gives 34.
        timer = Math.min(99, clock / 100);
        if ((flags & 0x200) != 0) {                          // scripted walk (opcodes 0x7a, 0x86)
            // The scripted walk takes priority over all per-type logic and runs at 50 px per
            // second; on arrival the flag is cleared and one walker is removed from GameScreen's
            // count.
            if (walk(destination, 50, ms)) {
                flags &= ~0x200;
                if (GameScreen.walkerCount > 0) GameScreen.walkerCount--;
                setAnimation(0, -1);
            }
            return;
        }
        if ((flags & 0x400) != 0) return;                   // held by a cinematic (command 22)
        Actor p = GameScreen.playerActor;
        switch (type) {
            case 0:
                updatePlayer(ms);
                return;
            case 6:
            case 11:
            case 15:
            case 17:
                updateEnemy(ms, p);
                return;
            case 4:
                // params[14] is a one-shot trigger: it is set to 0 before the opcode runs, so the
                // cinematic starts only once. The player's centre must lie strictly inside the
                // zone.
                if (params[14] > 0 && p != null && p.health > 0 && p.posX > worldBounds[0] && p.posX < worldBounds[2] && p.posY > worldBounds[1] && p.posY < worldBounds[3]) {
                    int c = params[14];
                    params[14] = 0;
                    GameScreen.executeOpcode(100, 0, c, -1, -1);   // start cinematic c
                }
                return;
            case 7:
                // Within 14 px the pickup leaves the list first and then hands its item type,
                // amount and third param to opcode 0x85.
                if (p != null && p.health > 0 && GameScreen.isWithin(posX, posY, p.posX, p.posY, 14 << 8)) {
                    unlink();
                    GameScreen.executeOpcode(0x85, params[1], params[0], params[2], -1);
                }
                return;
            case -2:
                if (state == 1) {
                    // Velocity is in 8.8 per second, so it is scaled by the frame's ms; for
                    // example, vx 38400 over 20 ms moves 768, that is, 3 px.
                    int nx = posX + vx * ms / 1000, ny = posY + vy * ms / 1000;
                    // Hitting a wall stops the grenade where it is, but the fuse keeps running.
                    if (blocked(nx, ny)) vx = vy = 0;
                    else {
                        posX = nx;
                        posY = ny;
                    }
                    // The fuse lasts 900 ms from the throw, and the big blast also hurts the
                    // player.
                    if (clock >= 900) {
                        state = 0;
                        spawnExplosion(posX, posY, 1, true);
                    }
                }
                return;
            case 18:
                // The box grows by 1 px of half size every 20 ms, reaching 31 at 500 ms, after
                // which the explosion leaves the list and frees its pool slot.
                halfW = halfH = 6 + clock / 20;
                if (clock > 500) {
                    unlink();
                    for (int i = 0; i < 15; i++) if (explosionPool[i] == this) explosionPool[i] = null;
                }
        }
    }

    // ---------------------------------------------------------------- the player

    private void updatePlayer(int ms) {
        if (health <= 0) {                                  // death path: GameScreen fades and restarts the level
            // Fires on the single frame on which the clock crosses 1200 ms after death (for
            // example, from 1190 to 1210 with ms 20), and only if no fade step is already running.
            if (clock >= 1200 && clock - ms < 1200 && GameScreen.fadeStep == 0) GameScreen.fadeStep = 1;
            return;
        }
        if (weapon[5] > 0) weapon[5] -= ms;
        if (grenades[5] > 0) grenades[5] -= ms;
        // Once the reload time runs out, the clip is refilled to the clip size or to what is left
        // in total, whichever is smaller.
        if (weapon[6] > 0 && (weapon[6] -= ms) <= 0) {     // reloaded
            weapon[6] = 0;
            weapon[1] = Math.min(weaponStats[weapon[0]][2], weapon[2]);
            GameScreen.hudRedrawFlags |= 2;
        }
        int range = weaponStats[weapon[0]][3];
        // A locked target is dropped once it dies or leaves the weapon's range or line of sight.
        if (target != null && (target.health <= 0 || !sees(target, range))) target = null;
        // States are 128 idle, 129 moving, 130 firing, 131 throwing, 133 hurt, 132 dead and 134
        // reloading; firing, throwing and hurt are held for their first 250 ms.
        int next = weapon[6] > 0 ? 134 : 128;
        if ((state == 130 || state == 131 || state == 133) && clock < 250) next = state;
        if (GameScreen.playState == 0) {
            int mx = 0, my = 0;
            // Adds up the unit vectors of every held key, so two keys give a diagonal;
            // keyDirections counts counter-clockwise from east, and 4 minus it converts that into
            // the clockwise-from-up index of directions16.
            for (int k = 1; k < 16; k++)
                if (keyDirections[k] >= 0 && GameCanvas.isKeyDown(k)) {
                    int[] d = directions16[(4 - keyDirections[k]) & 15];
                    mx += d[0];
                    my += d[1];
                }
            if (mx != 0 || my != 0) {
                // The summed vector is scaled up and snapped to the nearest of the 16 directions,
                // measured from the origin.
                facing = GameScreen.findNearestDirection(new int[]{mx << 4, my << 4}, new int[2]);
                int[] d = directions16[facing];
                // Walking speed is 80 px per second; for example, facing east with ms 50 gives 256
                // * 80 * 50 / 1000 = 1024, that is, 4 px.
                tryMove(d[0] * 80 * ms / 1000, d[1] * 80 * ms / 1000);
                next = 129;
            }
            nearbyKeypad = null;
            for (Actor a = first; a != null; a = a.next)
                if (a.type == 13 && a.params[6] > 0 && GameScreen.isWithin(posX, posY, a.posX, a.posY, 20 << 8)) nearbyKeypad = a;
            int key = GameCanvas.readKey();
            // The fire keys open an available keypad instead of shooting; the player's action is
            // reset before the keypad screen state is requested.
            if (nearbyKeypad != null && (key == 5 || key == 11)) {
                GameScreen.activeKeypad = nearbyKeypad;           // keypad: solved -> command 10 to params[6]
                resetAction();
                GameScreen.requestState(24);
                return;
            }
            if ((GameCanvas.isKeyDown(5) || GameCanvas.isKeyDown(11)) && fire()) next = 130;
            // A throw needs grenades left, the 800 ms throw delay to have run out, and the single
            // grenade to be idle.
            if (key == 6 && grenades[1] > 0 && grenades[5] <= 0 && grenade != null && grenade.state == 0) {
                int[] d = aim();
                grenade.posX = posX;
                grenade.posY = posY;
                grenade.vx = d[0] * 150;
                grenade.vy = d[1] * 150;
                grenade.state = 1;
                grenade.clock = 0;
                // The decremented count is written to both grenade slots and to the ammo table.
                ammoCounts[2] = grenades[2] = --grenades[1];
                grenades[5] = 800;
                GameScreen.hudRedrawFlags |= 2;
                next = 131;
            }
        }
        int[] d = aim();
        // The aim point lies a full weapon range from the player along the aim vector.
        targetPosition[0] = posX + d[0] * range;
        targetPosition[1] = posY + d[1] * range;
        setState(next);
    }

    private void setState(int s) {
        if (state != s) {
            state = s;
            // The clock is reset only on a real change, so a state held from frame to frame keeps
            // aging toward the 250 ms hold.
            clock = 0;
            // Moving uses animation 1, firing and throwing 2, hurt 15, and every other state 0.
            setAnimation(s == 129 ? 1 : s == 130 || s == 131 ? 2 : s == 133 ? 15 : 0, -1);
        }
    }

    // Aim: at the locked target, else straight ahead.
    private int[] aim() {
        // Returns the shared directions16 row itself, so callers must only read it.
        if (target == null) return directions16[facing];
        int[] v = {target.posX - posX, target.posY - posY};
        GameScreen.normalizeVector(v);
        return v;
    }

    // Fires the current weapon; locks on the nearest enemy in sight ahead. Returns whether a shot left.
    private boolean fire() {
        int w = weapon[0];
        // Nothing fires while the shot delay or a reload is running.
        if (weapon[5] > 0 || weapon[6] > 0) return false;
        if (weapon[1] <= 0) {
            // An empty clip starts a reload if rounds remain, and otherwise switches weapon;
            // either way no shot leaves this frame.
            if (weapon[2] > 0) weapon[6] = weaponStats[w][4];
            else switchWeapon();
            return false;
        }
        int[] ahead = directions16[facing];
        if (target == null)
            for (Actor a = first; a != null; a = a.next)
                if (a.isEnemy() && a.health > 0 && sees(a, weaponStats[w][3])) {
                    int[] v = {a.posX - posX, a.posY - posY};
                    GameScreen.normalizeVector(v);
                    // With both vectors at 256 length, a dot product above 181 (the table's value
                    // at 45 degrees) keeps enemies within about 45 degrees of facing; among those,
                    // the nearest by Manhattan distance is locked.
                    if ((v[0] * ahead[0] + v[1] * ahead[1] >> 8) > 181 && (target == null || dist(a) < dist(target))) target = a;
                }
        int[] d = aim();
        // Facing turns toward the target after the aim vector is taken.
        if (target != null) facing = GameScreen.findNearestDirection(new int[]{target.posX, target.posY}, new int[]{posX, posY});
        shoot(d[0], d[1], weaponStats[w][3], weaponStats[w][0]);
        weapon[1]--;
        // Only the pistol (id 1) keeps its total untouched, so its 999 never runs down; for other
        // weapons the new total is also written to the ammo table.
        if (w != 1) ammoCounts[w] = --weapon[2];
        weapon[5] = weaponStats[w][1];
        // An empty total switches weapon at once, while an empty clip with rounds left starts a
        // reload.
        if (weapon[2] <= 0) switchWeapon();
        else if (weapon[1] <= 0) weapon[6] = weaponStats[w][4];
        GameScreen.hudRedrawFlags |= 2;
        return true;
    }

    // The best weapon with ammo (AK47, sniper, else the pistol), clip loaded from the ammo table.
    void switchWeapon() {
        // Saves the outgoing weapon's total into the ammo table before choosing, so no rounds are
        // lost; ids 0 and 1 are not saved.
        if (weapon[0] > 1) ammoCounts[weapon[0]] = weapon[2];
        // Prefers the AK47, then the sniper, then the pistol; for example, with 0 AK47 rounds and
        // 3 sniper rounds, the sniper is chosen with a clip of min(5, 3) = 3.
        int w = weapon[0] = ammoCounts[5] > 0 ? 5 : ammoCounts[8] > 0 ? 8 : 1;
        weapon[2] = w == 1 ? 999 : ammoCounts[w];
        weapon[1] = Math.min(weaponStats[w][2], weapon[2]);
        weapon[5] = weapon[6] = 0;
        GameScreen.hudRedrawFlags |= 2;
    }

    // Pickup of amount of item type t (opcode 0x85): 2 grenades, 5/8 ammo, 10 medkit (+health), else the table
    // (11 diamonds); returns the new count (for a medkit the amount).
    int addItem(int amount, int t) {
        GameScreen.hudRedrawFlags |= 2;
        // A medkit adds health up to maxHp and returns the amount rather than the new health.
        if (t == 10) {
            health = Math.min(maxHp, health + amount);
            return amount;
        }
        if (t < 0 || t >= 12) return amount;
        // For the held weapon, the live total is used as the base, since it is what fire counts
        // down; grenades and sniper rounds cap at 15 and other items at 999. For example, 9 sniper
        // rounds plus 10 gives 15.
        int n = ammoCounts[t] = Math.min(t == 2 || t == 8 ? 15 : 999, (t == weapon[0] ? weapon[2] : ammoCounts[t]) + amount);
        if (t == 11) GameScreen.pointsArray[3] += amount;    // results: diamonds
        if (t == 2) grenades[1] = grenades[2] = n;
        else if (t == weapon[0]) weapon[2] = n;
        else if (weapon[0] == 1 && (t == 5 || t == 8)) switchWeapon();
        return n;
    }

    // Full health and ammo (opcode 0x85, item 99).
    void refill() {
        health = maxHp;
        ammoCounts[5] = Math.max(ammoCounts[5], 300);
        ammoCounts[8] = ammoCounts[2] = 15;
        grenades[1] = grenades[2] = 15;
        // Setting weapon[0] to 0 before switching stops switchWeapon from writing the zeroed total
        // back over the refilled ammo table.
        weapon[2] = 0;
        weapon[0] = 0;
        switchWeapon();
    }

    // ---------------------------------------------------------------- enemies

    private void updateEnemy(int ms, Actor p) {
        if (health <= 0) {
            // The clock is reset in kill, so a dead enemy stays on the map for 3 s before leaving
            // the list.
            if (clock > 3000) unlink();
            return;
        }
        if (cooldown > 0) cooldown -= ms;
        // Enemies see 160 px, provided walls and closed doors allow it.
        boolean sees = p != null && p.health > 0 && sees(p, 160);
        if (sees) facing = GameScreen.findNearestDirection(new int[]{p.posX, p.posY}, new int[]{posX, posY});
        // An idle enemy that sees the player raises its group, passing its group id from
        // params[5].
        if (mode == 0 && sees) GameScreen.executeOpcode(0x83, params[5], 1, -1, -1);   // alert the group
        if (mode == 1) {
            // Mode 1 walks to its destination; spotting the player turns it into an attack, while
            // arriving, or being a stationary type 11, returns it to idle.
            if (sees) setMode(13);
            else if (type == 11 || walk(destination, 45, ms)) setMode(0);
        }
        if (mode != 13) return;
        if (sees) {
            destination = new int[]{p.posX, p.posY};
            if (cooldown <= 0) {
                int[] v = {p.posX - posX, p.posY - posY};
                GameScreen.normalizeVector(v);
                // Each axis of the aim vector gets a random error of up to 48 (of 256), and shots
                // reach 170 px for 6 damage.
                shoot(v[0] + GameScreen.randomInclusive(-48, 48), v[1] + GameScreen.randomInclusive(-48, 48), 170, 6);
                // Shots come every 900 to 1300 ms.
                cooldown = 900 + GameScreen.randomInclusive(0, 400);
                setAnimation(2, 1);
            }
            // An enemy closes in only while more than 90 px away, and type 11 never moves.
            if (type != 11 && !GameScreen.isWithin(posX, posY, p.posX, p.posY, 90 << 8)) walk(destination, 45, ms);
        } else if (type != 11 && walk(destination, 45, ms)) setMode(0);
    }

    void setMode(int m) {
        mode = m;
        if (m == 13) {
            // Flag 8 is set on every entry into attack mode and is never cleared here.
            flags |= 8;
            Actor p = GameScreen.playerActor;                 // attack: head for the player, seen or not
            if (p != null) destination = new int[]{p.posX, p.posY};
        }
        setAnimation(m == 1 ? 1 : 0, -1);
    }

    // Command 10/11 (keypad solved, group dead): a door opens, an enemy attacks.
    void activate() {
        if (type == 16) {
            state = 1;
            setAnimation(1, -1);
        } else if (isEnemy()) setMode(13);
    }

    // ---------------------------------------------------------------- commands, damage

    void sendCommand(int cmd, int arg) {
        switch (cmd) {
            case 10:
            case 11:
                activate();
                return;
            case 12:
                // Command 12 closes a door again, making it block movement, sight and shots.
                if (type == 16) state = 0;
                return;
            case 20:
                flags |= 1;
                return;
            case 21:
                flags &= ~1;
                return;
            case 22:
                flags |= 0x400;
                resetAction();
                return;
            case 23:
                flags &= ~0x400;
                return;
            case 24:
                setMode(13);
                return;
            case 25:
                kill();
        }
    }

    // Stops what the entity is doing (a cinematic or a message starts).
    void resetAction() {
        flags &= ~0x200;
        target = null;
        // Clears status slots 21 and 22; a living player also returns to idle.
        status[21] = status[22] = 0;
        if (type == 0 && health > 0) setState(128);
    }

    private void hurt(int dmg) {
        // Damage to the dead is ignored, so kill's side effects run only once.
        if (health <= 0) return;
        health -= dmg;
        if (type == 0) {
            GameScreen.hurtFlashFrames = 4;                           // red border
            setState(133);
        } else if (mode != 13 && isEnemy()) GameScreen.executeOpcode(0x83, params[5], 1, -1, -1);
        if (health <= 0) kill();
    }

    void kill() {
        health = 0;
        clock = 0;
        target = null;
        flags &= ~0x200;
        // A dead player enters state 132 directly, without setState, so the clock reset above is
        // what starts the death countdown in updatePlayer.
        if (type == 0) state = 132;
        else if (isEnemy()) {
            // Type 15 kills count in slot 1 and other enemy kills in slot 0.
            GameScreen.pointsArray[type == 15 ? 1 : 0]++;       // results: soldiers / snipers killed
            // A nonzero params[6] sends opcode 0x95 with the group id, the value and 1.
            if (params[6] != 0) GameScreen.executeOpcode(0x95, params[5], params[6], 1, -1);
        }
    }

    void playAnim(int a) {
        if (curAnim != a) setAnimation(a, -1);
    }

    void setAnimation(int a, int loops) {
        // The animation index is kept even without an animation, so attach can start it later.
        curAnim = a;
        if (animation != null) animation.setAnimation(a, loops);
    }

    // Scripted walk to d (8.8); GameScreen also sets flag 0x200.
    void moveTo(int[] d) {
        destination = d;
        flags |= 0x200;
    }

    // Camera follow: eases toward (x, y), at most maxStep per call and axis.
    void moveTo(int x, int y, int maxStep) {
        if ((flags & 0x400) != 0) return;                   // held by a cinematic (command 22)
        // Both axes ease independently, so the camera can reach one coordinate before the other.
        posX += ease(x - posX, maxStep);
        posY += ease(y - posY, maxStep);
    }

    private static int ease(int d, int max) {
        // A gap under 2 px (512 in 8.8) is closed in one step, while larger gaps move a quarter of
        // the way, and both are clamped to max; for example, a gap of 4000 with max 600 gives
        // 1000, clamped to 600.
        int s = d > -512 && d < 512 ? d : d / 4;
        return s > max ? max : s < -max ? -max : s;
    }

    // 8-way facing, 0 = up, clockwise.
    int computeDirection() {
        // Odd facings round up to the next even one; for example, facing 3 gives index 2 (east),
        // and facing 15 wraps to 0 (up).
        return ((facing + 1) >> 1) & 7;
    }

    // ---------------------------------------------------------------- movement, sight, shots

    private boolean walk(int[] d, int speed, int ms) {
        // A null destination or one within 4 px counts as reached.
        if (d == null || GameScreen.isWithin(posX, posY, d[0], d[1], 4 << 8)) return true;
        int[] v = {d[0] - posX, d[1] - posY};
        GameScreen.normalizeVector(v);
        facing = GameScreen.findNearestDirection(d, new int[]{posX, posY});
        // Switches to the walking animation only from animation 0, so other running animations are
        // not interrupted.
        if (curAnim == 0) setAnimation(1, -1);
        // Also reports arrival when neither axis can move, so a blocked walker stops instead of
        // pushing forever.
        return !tryMove(v[0] * speed * ms / 1000, v[1] * speed * ms / 1000);
    }

    private boolean tryMove(int dx, int dy) {
        boolean moved = false;
        // Each axis is tried on its own, so a diagonal move into a wall still slides along it.
        if (dx != 0 && !blocked(posX + dx, posY)) {
            posX += dx;
            moved = true;
        }
        if (dy != 0 && !blocked(posX, posY + dy)) {
            posY += dy;
            moved = true;
        }
        recomputeWorldBounds();
        return moved;
    }

    // A 10x10 px box at (x, y) (8.8) meets a wall (collision class 8) or a closed door.
    private static boolean blocked(int x, int y) {
        int px = x >> 8, py = y >> 8;
        // Tests the four corners of the box, each 5 px from the centre, against collision class 8.
        if (GameScreen.isTileBlocked(px - 5, py - 5, 8) || GameScreen.isTileBlocked(px + 5, py - 5, 8)
                || GameScreen.isTileBlocked(px - 5, py + 5, 8) || GameScreen.isTileBlocked(px + 5, py + 5, 8)) return true;
        // Closed doors (state 0) block when the door's box, widened by 1280 (5 px in 8.8) on each
        // side, contains the point.
        for (Actor a = first; a != null; a = a.next)
            if (a.type == 16 && a.state == 0 && x + 1280 > a.worldBounds[0] && x - 1280 < a.worldBounds[2]
                    && y + 1280 > a.worldBounds[1] && y - 1280 < a.worldBounds[3]) return true;
        return false;
    }

    private int dist(Actor a) {
        // Manhattan distance in 8.8, used only to compare which entity is nearer.
        return Math.abs(a.posX - posX) + Math.abs(a.posY - posY);
    }

    private int[] box() {
        return new int[]{worldBounds[0] >> 8, worldBounds[1] >> 8, worldBounds[2] >> 8, worldBounds[3] >> 8};
    }

    // o is within range px and neither a wall nor a closed door is in between.
    private boolean sees(Actor o, int range) {
        int x0 = posX >> 8, y0 = posY >> 8, x1 = o.posX >> 8, y1 = o.posY >> 8;
        // The cheap range test runs first, and the tile line is checked before the doors.
        if (!GameScreen.isWithin(posX, posY, o.posX, o.posY, range << 8) || !GameScreen.checkLine(x0, y0, x1, y1, 8)) return false;
        for (Actor a = first; a != null; a = a.next)
            if (a.type == 16 && a.state == 0 && GameScreen.segmentCrossesBox(a.box(), x0, y0, x1, y1)) return false;
        return true;
    }

    // A hitscan shot along (dx, dy) (256 = 1): stops at walls and closed doors, hurts the first victim it meets.
    private void shoot(int dx, int dy, int range, int damage) {
        // The end point lies range px along the direction; for example, (256, 0) with range 170
        // ends 170 px east.
        int x0 = posX >> 8, y0 = posY >> 8, x1 = x0 + dx * range / 256, y1 = y0 + dy * range / 256;
        int[] hit = new int[2];
        // When traceLine reports a wall, the shot is cut short at the reported hit point.
        if (!GameScreen.traceLine(x0, y0, x1, y1, 8, hit)) {
            x1 = hit[0];
            y1 = hit[1];
        }
        Actor best = null;
        for (Actor a = first; a != null; a = a.next) {
            // The player's shots can hit only enemies, and every other shooter's shots can hit
            // only the player; closed doors are always candidates, so they stop shots.
            boolean victim = a.health > 0 && (type == 0 ? a.isEnemy() : a.type == 0);
            if ((victim || a.type == 16 && a.state == 0) && GameScreen.segmentCrossesBox(a.box(), x0, y0, x1, y1)
                    && (best == null || dist(a) < dist(best))) best = a;
        }
        if (best != null) {
            x1 = best.posX >> 8;
            y1 = best.posY >> 8;
            // The tracer is drawn to the victim's centre; doors stop the shot but take no damage.
            if (best.type != 16) best.hurt(damage);
        }
        // Tracers last 90 ms and are drawn by tickEffects.
        shotTracers.addElement(new int[]{x0, y0, x1, y1, 90});
    }

    private void unlink() {
        // Leaves this entity's next untouched, so a walk already standing on it can still
        // continue; an entity not in the list is left alone.
        if (first == this) first = next;
        else for (Actor a = first; a != null; a = a.next)
            if (a.next == this) {
                a.next = next;
                return;
            }
    }
}
