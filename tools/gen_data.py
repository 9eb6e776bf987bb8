#!/usr/bin/env python3
"""Writes the game's data files into src/main/resources/ (placeholder art and sound).

Run from anywhere:  python3 tools/gen_data.py
Texts come from tools/strings.txt; everything else is described below. The output is
deterministic, so running it again without changes gives the same bytes.
Formats: the comments in GameCanvas (pack), MediaHost (sprite sheet), CameraHelper (tile layer)
and GameScreen (strings, level entities, scripts).
"""
import os
import struct
import zlib

TOOLS = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(os.path.dirname(TOOLS), "src", "main", "resources")

FILLED, OUTLINED = 0, 1


def be16(v):
    return struct.pack(">H", v & 0xFFFF)


def be32(v):
    return struct.pack(">I", v & 0xFFFFFFFF)


def le16(v):
    return struct.pack("<H", v & 0xFFFF)


def le32(v):
    return struct.pack("<I", v & 0xFFFFFFFF)


def write(name, data):
    with open(os.path.join(OUT, name), "wb") as f:
        f.write(data)


# Pack file (big-endian): u16 n; n x u32 cumulative end offset of each entry; the entries' bytes.
def pack(entries):
    out = [be16(len(entries))]
    end = 0
    for e in entries:
        end += len(e)
        out.append(be32(end))
    return b"".join(out + list(entries))


# Sprite sheet (MediaHost.load): u16 frameCount; per frame s16 w, h, ox, oy + u8 style;
# u8 paletteCount; u32 0xRRGGBB each; u16 animCount; per animation u8 len + len x (u16 frame, u16 ms).
def sheet(frames, palettes, anims=()):
    out = [be16(len(frames))]
    for w, h, ox, oy, style in frames:
        out.append(struct.pack(">hhhhB", w, h, ox, oy, style))
    out.append(struct.pack(">B", len(palettes)))
    out += [be32(c) for c in palettes]
    out.append(be16(len(anims)))
    for anim in anims:
        out.append(struct.pack(">B", len(anim)))
        out += [struct.pack(">HH", fr, ms) for fr, ms in anim]
    return b"".join(out)


def box(w, h, style=FILLED):
    """A frame centred on the draw point."""
    return (w, h, -(w // 2), -(h // 2), style)


def bob_sheet(sizes, palettes, count=32):
    """Actor sheet: frames 0..count-1 centred boxes, frames count.. the same boxes 1 px higher;
    animation i loops frame i and its raised copy (a two-step bob)."""
    frames = [box(*sizes[i % len(sizes)]) for i in range(count)]
    frames += [(w, h, ox, oy - 1, st) for w, h, ox, oy, st in frames]
    anims = [[(i, 150), (count + i, 150)] for i in range(count)]
    return sheet(frames, palettes, anims)


# ---------------------------------------------------------------- strings "/1"

def read_strings(path):
    """strings.txt -> {section: {id: text}}; section is 'main', 'menu' or 'level N'."""
    sections, cur = {}, None
    with open(path, encoding="utf-8") as f:
        for line in f:
            line = line.rstrip("\n")
            if not line.strip() or line.startswith("#"):
                continue
            if line.startswith("["):
                cur = line.strip()[1:-1].strip()
                sections[cur] = {}
                continue
            num, _, text = line.partition(" ")
            text = text.replace("\\\\", "\0").replace("\\n", "\n").replace("\0", "\\")
            sections[cur][int(num)] = text
    return sections


# One string table entry: u8 header byte, u32 count, count x u32 cumulative end offset, UTF-8 text
# (all little-endian; GameScreen.readStringTable).
def string_entry(texts):
    data = [t.encode("utf-8") for t in texts]
    out = [b"\0", le32(len(data))]
    end = 0
    for d in data:
        end += len(d)
        out.append(le32(end))
    return b"".join(out + data)


# String file (little-endian; GameScreen.openStringTable/loadOffsets/selectSegment): u16 totalEntries,
# u16 segmentCount (1: everything in this one file), u16 firstEntry[0] = 0, (totalEntries+1) x u32
# absolute file offset of each entry (the last one = file size), then the entries. One segment keeps
# GameScreen's seek logic on plain forward skips and full reopens.
def string_file(entries):
    header = 6 + 4 * (len(entries) + 1)
    out = [le16(len(entries)), le16(1), le16(0)]
    pos = header
    for e in [b""] + list(entries):
        pos += len(e)
        out.append(le32(pos))
    return b"".join(out + list(entries))


def strings_file(sections, levels):
    def table(ids, first, count):
        return string_entry([ids.get(first + i, "") for i in range(count)])

    def extra(name):                                  # appended after the main table: ids 270..
        ids = sections.get(name, {})
        assert not ids or min(ids) >= 270, "ids of [%s] start at 270" % name
        return table(ids, 270, max(ids) - 269 if ids else 0)

    main = sections["main"]
    assert max(main) < 270, "main table ids are 0..269"
    return string_file([extra("menu"), table(main, 0, 270)]
                       + [extra("level %d" % lv) for lv in range(levels)])


# ---------------------------------------------------------------- images

# PNG: 8-bit RGB, one IDAT (zlib), filter 0 on every row. A background colour and an optional rectangle.
def png(w, h, bg, rect=None, fg=0):
    def chunk(kind, data):
        return be32(len(data)) + kind + data + be32(zlib.crc32(kind + data))
    rows = []
    for y in range(h):
        row = bytearray(b"\0")
        for x in range(w):
            inside = rect and rect[0] <= x < rect[0] + rect[2] and rect[1] <= y < rect[1] + rect[3]
            row += (fg if inside else bg).to_bytes(3, "big")
        rows.append(bytes(row))
    ihdr = struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", ihdr)
            + chunk(b"IDAT", zlib.compress(b"".join(rows), 9)) + chunk(b"IEND", b""))


# ---------------------------------------------------------------- sounds

# MIDI file, format 0, one track, 96 ticks per quarter: tempo, program change, the notes, end of track.
def midi(notes, program=0, ticks=48):
    ev = b"\x00\xff\x51\x03\x07\xa1\x20" + b"\x00\xc0" + bytes([program])
    for n in notes:
        ev += b"\x00\x90" + bytes([n, 100]) + bytes([ticks]) + b"\x80" + bytes([n, 0])
    ev += b"\x00\xff\x2f\x00"
    return b"MThd" + be32(6) + struct.pack(">HHH", 0, 1, 96) + b"MTrk" + be32(len(ev)) + ev


# ---------------------------------------------------------------- levels

FLOOR, WALL = 0, 1
TILE_CLASSES = [0, 8] * 8          # tile i: even = floor (free), odd = wall (class 8 blocks)


def record(rtype, rid, x, y, params=()):
    """Level entity record (GameScreen.loadLevelData): little-endian u16 words
    type, id, x px, y px, N, then N params. Type 9 = marker, 10 = path node, else Actor.create."""
    return b"".join(le16(v) for v in [rtype, rid, x, y, len(params)] + list(params))


def level_map(num, rooms=3, size=13):
    """A rooms x rooms grid of size x size rooms (40x40 tiles for 3 x 13): border wall, inner walls
    with a 3-tile door in every wall segment (placed by level number), and a pillar in some rooms."""
    n = rooms * size + 1
    t = [[WALL if x % size == 0 or y % size == 0 else FLOOR for x in range(n)] for y in range(n)]
    for a in range(rooms):
        for b in range(1, rooms):
            door = a * size + 2 + (num * 3 + a * 5 + b) % (size - 5)
            for d in range(door, door + 3):
                t[d][b * size] = FLOOR                # door in a vertical wall
                if not (a == 2 and b == 2):           # room (2,2): entered only through the door record
                    t[b * size][d] = FLOOR            # door in a horizontal wall
    for r in range(rooms * rooms):
        if (r + num) % 2:
            x, y = r % rooms * size + 5 + num % 3, r // rooms * size + 5 + num % 4
            t[y][x] = t[y][x + 1] = WALL
    return t


def level_pack(num, entities=(), scripts=b"\0"):
    """Level pack: 0 = u16 width, u16 height (tiles, big-endian); 1 = row-major tile bytes (255 empty);
    2 = empty; 3 = collision nibbles (high nibble first) for all tile indexes 0..255 (GameScreen.isBlocked
    may look up index 255); 4 = entity records;
    5 = cinematic scripts (GameScreen.loadCinematicData: u8 count, ...; b'\\0' = none)."""
    t = level_map(num)
    size = be16(len(t[0])) + be16(len(t))
    tiles = bytes(v for row in t for v in row)
    classes = TILE_CLASSES + [0] * (256 - len(TILE_CLASSES))
    coll = bytes((classes[i] << 4) | classes[i + 1] for i in range(0, 256, 2))
    return pack([size, tiles, b"", coll, b"".join(entities), scripts])


# Level entities per pack file. Marker (type 9) id 1 = player start, tile (3,3) centre.
LEVEL_FILES = [11, 12, 14, 15, 16, 17]


# ---- level records (actor) ----
def door_row(num):
    """First tile row of the gap in the vertical wall x=26 of room row 2 (a=2, b=2), as in level_map."""
    return 2 * 13 + 2 + (num * 3 + 2 * 5 + 2) % (13 - 5)


def actor_records(num):
    dy = door_row(num) * 16 + 24                      # centre y of the 3-tile gap (x 416..432)
    g = lambda group, opens=0: (0, 0, 0, 0, 0, group, opens)
    r = [(0, 1, 56, 56, ()),                          # player start, room (0,0)
         (7, 20, 56, 264, (5, 30, 0)),                # AK47 ammo x30, room (0,1)
         (7, 21, 360, 152, (2, 2, 0)),                # grenades x2, room (1,0)
         (7, 23, 56, 360, (10, 40, 0)),               # medkit +40, room (0,1)
         (16, 31, 424, dy, (16, 48)),                 # door into room (2,2)
         (6, 44, 472, 472, g(3)),                     # group 3 behind the door, room (2,2)
         (17, 45, 568, 568, g(3)),
         (4, 50, 520, 520, (0, 48, 48) + (0,) * 11 + (1,))]   # exit zone -> cinematic 1
    if num == 11:                                     # level 0: keypad opens the door
        r += [(7, 22, 152, 472, (100, 50, 0)),        # money 50, room (0,2)
              (13, 30, 392, dy - 32, (0, 0, 0, 0, 0, 0, 31)),  # keypad -> door 31, room (1,2)
              (6, 40, 264, 264, g(2)),                # group 2, rooms (1,1) and (1,0)
              (6, 41, 360, 360, g(2)),
              (6, 42, 360, 56, g(2))]
    else:                                             # later levels: group 1 dead -> door opens
        r += [(7, 22, 152, 472, (8, 5, 0)),           # sniper ammo x5, room (0,2)
              (6, 40, 264, 264, g(1, 31)),            # group 1, rooms (1,1), (2,0), (2,1)
              (6, 41, 360, 360, g(1, 31)),
              (15, 42, 472, 56, g(1, 31)),
              (6, 43, 472, 264, g(1, 31))]
    return [record(t, i, x, y, p) for t, i, x, y, p in r]


# ---------------------------------------------------------------- level scripts (entry 5)
#
# Layout read by GameScreen.loadCinematicData / stepScript (all numbers little-endian):
#   u8 cinematicCount; cinematicCount x (u16 id, u8 trackCount); then every track of every cinematic:
#   u8 kind (1 camera, 2 entity given by id, 3 prop), u8 flags (bit 0: move smoothly toward the next key),
#   u16 entity id (kinds 2 and 3 only), u16 keyCount; key = u16 frame, u8 opCount, ops.
# A track runs one frame per 66 ms (frame 0 on its first step); a key runs when the track's frame equals
# its frame, so key frames must increase. An op is a byte and its operands, sizes as stepScript reads them
# (h = s16, b = u8, i = u32; the same sizes loadCinematicData skips):
OPS = {11: "hh", 12: "hh", 13: "bhh", 21: "hh", 22: "b", 23: "i", 24: "i", 31: "hh", 32: "h", 34: "hh",
       35: "hhh", 36: "hhhh", 37: "h", 38: "hh", 39: "hhh", 41: "hh", 42: "b", 43: "i", 44: "i", 50: "hh",
       51: "hh", 52: "hh", 53: "h", 54: "h", 55: "hhhhh", 56: "hh", 57: "hhhh", 58: "hh", 59: "hhhh",
       60: "hhh", 61: "hhh", 62: "h", 63: "hhhh", 64: "hh", 65: "h", 66: "hhh", 67: "hh", 68: "hh", 69: "h",
       70: "h", 71: "hhh", 72: "hh", 73: "hh", 74: "hh", 75: "hh", 76: "hh", 77: "hh", 78: "hhh", 79: "hh",
       80: "hh", 82: "hhh", 83: "hhh", 84: "hhh", 85: "h"}


def op(code, *args):
    fmt = OPS[code]
    assert len(args) == len(fmt), (code, args)
    return bytes([code]) + b"".join(struct.pack("<" + f, v & 0xFF if f == "b" else
                                                 v & 0xFFFFFFFF if f == "i" else v) for f, v in zip(fmt, args))


def key(frame, *ops):
    return le16(frame) + bytes([len(ops)]) + b"".join(ops)


def track(kind, keys, entity=None, smooth=False):
    head = bytes([kind, 1 if smooth else 0]) + (le16(entity) if kind in (2, 3) else b"")
    frames = [struct.unpack("<H", k[:2])[0] for k in keys]
    assert frames == sorted(set(frames)), frames    # a key whose frame has passed would stall the track
    return head + le16(len(keys)) + b"".join(keys)


def scripts(cinematics):
    """cinematics: {id: [track, ...]} -> level pack entry 5."""
    ids = sorted(cinematics)
    return (bytes([len(ids)]) + b"".join(le16(i) + bytes([len(cinematics[i])]) for i in ids)
            + b"".join(t for i in ids for t in cinematics[i]))


# Ops by what they do. Camera track: cam(x, y) centres the view on (x, y) px (op 12); centre(id) jumps it
# onto an entity (113). Entity track: to(x, y) places the entity (21), anim(n) plays animation n (22),
# hide()/show() set/clear flag 1 through the track's flag ops (23/24, bit 0x800000), command(id, c) sends
# command c to an entity (34: 20 hide, 21 show, 10/11 open or attack, ...).
# ex(opcode, a, b, c) runs any GameScreen.executeOpcode (op 63); the rest are its shorthands.
def ex(opcode, a=-1, b=-1, c=-1):
    return op(63, opcode, a, b, c)


def cam(x, y): return op(12, x, y)
def centre(eid): return op(62, eid)                          # 113
def to(x, y): return op(21, x, y)
def anim(n): return op(22, n)
def hide(): return op(23, 0x800000)
def show(): return op(24, 0x800000)
def command(eid, c): return op(34, eid, c)
def start_bg(cid, loop=False): return op(50, 2 if loop else 1, cid)   # 100: background tracks
def say(text, speaker=0): return op(60, text, 0, speaker)    # 111: level text 270 + text
def ask(text, answers, speaker): return op(66, text, answers, speaker)   # 119
def answer(text, cid): return op(67, text, cid)              # 120: the answer starts cinematic cid
def converse(): return op(37, 121)                           # 121: state 5
def walk(eid, to_id): return op(68, eid, to_id)              # 122
def wait_walk(): return op(37, 123)                          # 123: state 7 until the walkers arrive
def walk_on(eid, to_id): return op(77, eid, to_id)           # 134: walk without waiting
def group_alert(group): return op(74, group, 1)              # 131
def fade(a, b): return op(75, a, b)                          # 132: a 0 opens, 1 closes the view
def pickup(amount, item): return op(76, amount, item)        # 133
def spawn(kind, x, y): return op(78, kind, x, y)             # 135: 0 big blast, 1 refill, 2 soldier, 4 small blast
def checkpoint(marker, cid): return op(79, marker, cid)      # 136: restart at marker, then cinematic cid
def shake(amount, frames): return op(80, amount, frames)     # 138
def focus(x, y, lock=0): return op(82, x, y, lock)           # 141: objective marker (toggles)
def save_var(index, value): return op(61, 2, value, index)   # 112: saveBuffer[index] = value (in the save)
def level_var(index, value): return op(71, 2, value, index)   # 128: levelVars[index] = value
def kill(): return ex(144)
def timed_key(digit): return ex(145, digit)
def timed_end(ok_cid, fail_cid): return ex(146, ok_cid, fail_cid)
def money(n): return ex(152, n)
def achievements(): return op(37, 157)
def end_level(next_level): return ex(114, next_level)        # 50: the game is complete


# Script logic: cond_reset, left, right and compare compute GameScreen.conditionResult; the if_* ops act on it.
def cond_reset(): return op(53, 0)                           # 103 0: result true, AND chain
def left(source, value): return op(51, source, value)        # 104: 2 constant, 4 saveBuffer[v], 5 levelVars[v]
def right(source, value): return op(52, source, value)       # 105
def compare(how): return op(54, how)                         # 106: 0 ==, 1 !=, 2 <, 3 >, 4 >=, 5 <=
def if_true(opcode, a=-1, b=-1, c=-1): return op(57, opcode, a, b, c)      # runs opcode when true
def if_false(opcode, a=-1, b=-1, c=-1): return op(59, opcode, a, b, c)     # 110: runs it when false
def if_true_start(cid): return op(56, 0, cid)                # 107: starts cinematic cid when true
def if_false_start(cid): return op(58, 0, cid)               # 109: when false


# Entities the scripts use (the same rooms on every level): talker 60 (type 5) starts at (152,56) and is
# walked to (152,152) by the opening; sentry 61 (type 5) patrols room (0,1); beacon 62 (a prop) blinks;
# zones 51 (player start -> opening 10) and 52 (talker -> conversation 11); zone 53 is a walk target;
# marker 2 is the checkpoint position.
TALKER, SENTRY, BEACON, WAYPOINT = 60, 61, 62, 53


def script_records():
    zone = lambda zid, x, y, size, cid: record(4, zid, x, y, (0, size, size) + (0,) * 11 + (cid,))
    return [record(5, TALKER, 152, 56, (0,)), record(5, SENTRY, 104, 264, (0,)),
            record(3, BEACON, 130, 240, (5,)), zone(51, 56, 56, 64, 10), zone(52, 152, 152, 72, 11),
            zone(WAYPOINT, 56, 152, 8, 0), record(9, 2, 152, 110)]


def opening(*more_keys):
    """Cinematic 10 (zone 51 at the start): fade in, the level's first message (text 0, the talker speaks),
    the camera pans to the exit room and back while the talker walks to its post, then the background
    scripts start; more_keys follow on the camera track."""
    camera = track(1, [key(0, cam(100, 100), fade(0, 0), say(0, TALKER)),
                       key(24, cam(470, 470)),
                       key(40, cam(470, 470), shake(3, 8)),
                       key(64, cam(100, 100)),
                       key(70, centre(1), start_bg(20, loop=True))] + list(more_keys), smooth=True)
    talker = track(2, [key(0, to(152, 56), anim(1)),
                       key(30, to(152, 152), anim(0))], TALKER, smooth=True)
    return [camera, talker]


def background():
    """Cinematic 20 (looping, started by the opening): the sentry walks up and down and restarts the
    one-shot cinematic 21, which blinks the beacon through the flag ops and then through commands."""
    sentry = track(2, [key(0, to(104, 264), anim(1), start_bg(21)),
                       key(30, to(170, 264)),
                       key(60, to(104, 264))], SENTRY, smooth=True)
    beacon = track(2, [key(0, hide()), key(8, show()),
                       key(16, command(BEACON, 20)), key(24, command(BEACON, 21))], BEACON)
    return {20: [sentry], 21: [beacon]}


def conversation(answer1, answer2):
    """Cinematic 11 (zone 52 at the talker): text 1 asks, texts 2 and 3 answer; the chosen answer starts
    cinematic 12 or 13, whose keys are answer1 / answer2."""
    ask_keys = [key(0, centre(TALKER), ask(1, 2, TALKER), answer(2, 12), answer(3, 13), converse())]
    return {11: [track(1, ask_keys)], 12: [track(1, answer1)], 13: [track(1, answer2)]}


def level_exit(*keys_):
    """Cinematic 1 (exit zone 50): the given keys, typically a message and then end_level."""
    return {1: [track(1, list(keys_))]}


def level_scripts(level):
    """The scripts of one level (levelIndex); texts are the [level N] ids 270 + n of strings.txt."""
    c = {10: opening(), **background()}
    if level == 0:      # training: a pickup and money, or a walk to a waypoint with a wait and a marker
        c.update(conversation([key(0, pickup(3, 2), money(25), say(4, TALKER))],
                              [key(0, walk(TALKER, WAYPOINT), wait_walk()),
                               key(1, centre(TALKER), focus(392, door_row(11) * 16 - 8), say(5, TALKER))]))
        c.update(level_exit(key(0, centre(1), say(6)), key(1, end_level(1))))
    elif level == 1:    # checkpoint, timed key press: success pays, failure blows up, kills and restarts;
                        # saveBuffer[63] bit 0 = achievement 0 earned: the restart (restoreCheckpoint) loads it
        c.update(conversation([key(0, checkpoint(2, 14), save_var(63, 1), say(4, TALKER)),
                               key(1, timed_key(3)),
                               key(31, timed_end(15, 16))],
                              [key(0, spawn(1, 120, 152), say(5, TALKER))]))
        c[14] = [track(1, [key(0, centre(1), say(7), start_bg(20, loop=True)), key(1, achievements())])]
        c[15] = [track(1, [key(0, money(50), say(8))])]
        c[16] = [track(1, [key(0, spawn(0, 152, 152), shake(4, 20)), key(10, kill())])]
        c.update(level_exit(key(0, centre(1), say(6)), key(1, end_level(2))))
    elif level == 2:    # the answer is kept in levelVars[0] (and the quiet one in the save); the end reads it
        c.update(conversation([key(0, level_var(0, 1), group_alert(1), shake(3, 10), say(4, TALKER))],
                              [key(0, level_var(0, 2), save_var(20, 2), walk_on(TALKER, WAYPOINT),
                                   say(5, TALKER))]))
        c.update(level_exit(key(0, centre(1), cond_reset(), left(5, 0), right(2, 1), compare(0),
                                if_true(111, 6, 0, 0), if_false(111, 7, 0, 0)),
                            key(1, end_level(3))))
    elif level == 3:    # the opening remembers level 2 (save or levelVars: 103 1 = OR chain, 108 runs on it);
                        # spawns; a fade out and in
        remember = key(71, op(53, 1), left(4, 20), right(2, 2), compare(0), left(5, 1), right(2, 1),
                       compare(0), ex(108, 111, 7, 0))
        c[10] = opening(remember)
        c.update(conversation([key(0, spawn(2, 264, 56), spawn(4, 176, 100), say(4, TALKER))],
                              [key(0, fade(1, 0)), key(8, fade(0, 0), spawn(1, 56, 152), say(5, TALKER))]))
        c.update(level_exit(key(0, centre(1), say(6)), key(1, end_level(4))))
    elif level == 4:    # levelVars[1] (op 71 = 128 with a = 1) picks one of two endings (107 / 109)
        c.update(conversation([key(0, op(71, 1, 0, 1), money(-30), pickup(0, 99), say(4, TALKER))],
                              [key(0, pickup(2, 11), say(5, TALKER))]))
        c.update(level_exit(key(0, centre(1), cond_reset(), left(5, 1), right(2, 1), compare(0),
                                if_true_start(2), if_false_start(3))))
        c[2] = [track(1, [key(0, say(6)), key(1, end_level(5))])]
        c[3] = [track(1, [key(0, say(7)), key(1, end_level(5))])]
    else:               # /17 holds levels 5 and 6: saveBuffer[33] (level 5 done) tells them apart
        c.update(conversation([key(0, command(31, 10), centre(31), say(4, TALKER))],
                              [key(0, say(5, TALKER))]))
        c.update(level_exit(key(0, centre(1), cond_reset(), op(55, 4, 33, 0, 2, 0),
                                if_true(111, 6, 0, 0), if_false(111, 7, 0, 0)),
                            key(1, if_true(114, 6), if_false(114, 50))))
    return scripts(c)


PACK_LEVEL = {11: 0, 12: 1, 14: 2, 16: 3, 15: 4, 17: 5}       # GameScreen.stageFiles (levels 5 and 6 share /17)
ENTITIES = {n: [record(9, 1, 56, 56)] + actor_records(n) + script_records() for n in LEVEL_FILES}
SCRIPTS = {n: level_scripts(PACK_LEVEL[n]) for n in LEVEL_FILES}

# ---------------------------------------------------------------- sprite sheets "/4"


def ui_sheet():
    """'/4' entry 8 = spriteSheets[9]: menus, soft keys, HUD (frames drawn at (0,320)), arrows, crosshair."""
    f = [box(16, 16, OUTLINED)] * 121
    f[0] = (30, 18, -30, -18, OUTLINED)               # right soft-key corner, drawn at (240,320)
    f[1] = (30, 18, 0, -18, OUTLINED)                 # left soft-key corner, drawn at (0,320)
    for i in range(2, 11):                            # ammo bar: frame 10 - rounds, drawn at (0,320)
        f[i] = (4 + (10 - i) * 10, 8, 8, -30, FILLED)
    f[11] = (36, 16, 202, -26, OUTLINED)              # gauge frame (HUD right)
    f[12] = (32, 12, 204, -24, FILLED)                # gauge fill, clipped by the code to x 204..
    f[13] = (20, 14, 150, -26, OUTLINED)
    f[14] = (20, 14, 150, -26, OUTLINED)
    f[15] = (240, 44, -120, -44, FILLED)              # message box behind scrolling text, at (120,320)
    f[17] = (120, 80, -60, -40, OUTLINED)             # loading picture, at (120,190)
    for i in range(18, 24):                           # sniper clip bar: frame 23 - rounds
        f[i] = (4 + (23 - i) * 10, 8, 8, -30, FILLED)
    f[50] = box(16, 10)                               # down arrow
    f[51] = box(12, 16)                               # help: right arrow
    f[60] = (208, 160, -104, -50, OUTLINED)           # menu panel, at (120,150)
    f[62] = box(16, 10)                               # up arrow (flag 2 = down)
    f[63] = box(12, 16)                               # help: left arrow
    f[69] = (220, 24, -110, -120, OUTLINED)           # help title bar, at (120,140)
    f[87] = box(20, 20, OUTLINED)                     # crosshair, locked
    f[88] = box(16, 16, OUTLINED)                     # crosshair
    f[98] = (224, 230, -112, -82, OUTLINED)           # results panel, at (120,97)
    f[105] = (44, 15, -22, -17, OUTLINED)             # left soft-key label, at (27,321)
    f[106] = (44, 15, -22, -17, OUTLINED)             # right soft-key label, at (213,321)
    f[107] = (160, 20, -80, -10, FILLED)              # highlight bar behind the selected item
    for i in range(110, 119):                         # quick-time key prompts 1..9 (animations 18..26)
        f[i] = box(24, 24, OUTLINED)
    f[119] = box(32, 32, FILLED)                      # quick-time success (animation 29)
    f[120] = box(32, 32, OUTLINED)                    # quick-time failure (animation 30)
    anims = [[(i, 100)] for i in range(31)]
    for i in range(9):
        anims[18 + i] = [(110 + i, 100)]
    anims[29] = [(119, 100)]
    anims[30] = [(120, 100)]
    return sheet(f, [0x4080E0], anims)


def keypad_sheet():
    """'/4' entry 15 = spriteSheets[16], keypad mini-game drawn at the screen centre (120,160)."""
    f = [(134, 108, -102, -58, OUTLINED),             # 0: keypad background (keys at x 40/85/130, y 120/156/192)
         (30, 4, 50, -2, FILLED)]                     # 1: gauge needle, drawn at (120, 104..200)
    for d in range(1, 10):                            # d+1: pressed key d
        x, y = 40 + (d - 1) % 3 * 45, 120 + (d - 1) // 3 * 36
        f.append((36, 30, x - 120 - 18, y - 160 - 15, FILLED))
    f += [(220, 30, -110, -95, OUTLINED)] * 3         # 11..13: code panel for 3, 4, 5 digits (y 80)
    return sheet(f, [0x202020])


def sprites_pack():
    one = sheet([box(16, 16, OUTLINED)], [0xFFFFFF])  # sheets that are loaded but never drawn
    e = [b""] * 16
    e[0] = sheet([(200, 60, -100, 0, FILLED)], [0xC06000])   # splash logo, centred on white
    e[2] = sheet([(200, 56, 20, 30, FILLED)], [0xC06000])    # title logo, at (0,0) on title/main menu
    for i in (3, 7, 11, 12, 13, 14):
        e[i] = one
    e[8] = ui_sheet()
    e[15] = keypad_sheet()
    return pack(e)


# ---------------------------------------------------------------- main

def main():
    os.makedirs(OUT, exist_ok=True)
    levels = 9

    # "/0": sound init pack, entry 0 = a silent MIDI file.
    write("0", pack([midi([])]))
    # "/1": strings.
    write("1", strings_file(read_strings(os.path.join(TOOLS, "strings.txt")), levels))
    # "/2": fonts. Entry 0 = short[] char code of each glyph in glyph order (big-endian shorts): digits
    # first (getCharWidth(0) is the width of a digit), then the rest of printable ASCII. Entries 1, 2 =
    # font sheets without frames: palettes 0 white, 1 yellow (highlight), 2 grey.
    glyphs = "0123456789" + "".join(chr(c) for c in range(32, 127) if not chr(c).isdigit())
    font = sheet([], [0xFFFFFF, 0xFFFF00, 0xB0B0B0])
    write("2", pack([b"".join(be16(ord(c)) for c in glyphs), font, font]))
    # "/3": music and jingles, 21 slots, each a short MIDI tune.
    write("3", pack([midi([60 + i % 12, 64 + i % 12, 67 + i % 12, 72 + i % 12], i % 8 * 8)
                     for i in range(21)]))
    write("4", sprites_pack())
    # "/5": entry 0 = menu background PNG.
    write("5", pack([png(240, 320, 0x2A3320)]))
    # "/7": tilesets, one per level: frame i = tile i (16x16 at 0,0; even outlined floor, odd filled wall);
    # 8 palettes so any palette mask works.
    tile_colours = [0x406030, 0x806040, 0x305070, 0xA09060, 0x305030, 0x707070, 0x909050, 0x604030]
    write("7", pack([sheet([(16, 16, 0, 0, FILLED if i % 2 else OUTLINED) for i in range(16)],
                           tile_colours[k:] + tile_colours[:k]) for k in range(levels)]))
    # "/8": object sheets 0..30 (sheet 2 also holds the help-page icons: 200 frames).
    sizes = [(16, 16), (24, 24), (16, 24), (8, 8), (24, 32), (12, 12), (32, 24), (16, 16)]
    obj = [0xA0A0A0, 0xE08020, 0x40C0C0, 0xFFFFFF]
    write("8", pack([bob_sheet([sizes[k % len(sizes)]], obj, 200 if k == 2 else 32) for k in range(31)]))
    # "/9": character sheets 0..4 (32 frames 20x24 + raised copies, 32 two-step animations).
    chars = [0x40C040, 0xD04040, 0x4060E0, 0xE0E040]
    write("9", pack([bob_sheet([(20, 24), (24, 24), (20, 28)], chars) for _ in range(5)]))
    # Level packs.
    for n in LEVEL_FILES:
        write(str(n), level_pack(n, ENTITIES[n], SCRIPTS[n]))
    # Images at the JAR root: logo screens (drawn centred on white) and the MIDlet icon.
    write("m.png", png(240, 320, 0x000000, (40, 130, 160, 60), 0xC02020))
    write("sp.png", png(240, 320, 0x203040, (40, 130, 160, 60), 0x80A0C0))
    write("icon.png", png(16, 16, 0xC06000, (3, 3, 10, 10), 0x000000))


if __name__ == "__main__":
    main()
