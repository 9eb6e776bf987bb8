#!/usr/bin/env python3
"""Writes the game's data files into src/main/resources/ (placeholder art and sound).

Run from anywhere:  python3 tools/gen_data.py
Texts come from tools/strings.txt; everything else is described below. The output is
deterministic, so running it again without changes gives the same bytes.
Formats: docs in the team spec (pack, sprite sheet, tile layer) and GameScreen (strings,
level entities, scripts).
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
                t[b * size][d] = FLOOR                # door in a horizontal wall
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
# The actor records (player, enemies, pickups, keypad) are added here once their types are fixed.
LEVEL_FILES = [11, 12, 14, 15, 16, 17]
ENTITIES = {n: [record(9, 1, 56, 56)] for n in LEVEL_FILES}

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
    f[15] = (240, 44, -120, -44, OUTLINED)            # message box behind scrolling text, at (120,320)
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
        write(str(n), level_pack(n, ENTITIES[n]))
    # Images at the JAR root: logo screens (drawn centred on white) and the MIDlet icon.
    write("m.png", png(240, 320, 0x000000, (40, 130, 160, 60), 0xC02020))
    write("sp.png", png(240, 320, 0x203040, (40, 130, 160, 60), 0x80A0C0))
    write("icon.png", png(16, 16, 0xC06000, (3, 3, 10, 10), 0x000000))


if __name__ == "__main__":
    main()
