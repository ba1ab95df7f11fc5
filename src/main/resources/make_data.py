#!/usr/bin/env python3
"""Writes pic.bin, AllData.bin and the maps m_<chapter>_<n>.map into this folder.

Placeholder data: all art is flat colour fills. Run: python3 make_data.py
"""
import os
import struct
import zlib

HERE = os.path.dirname(os.path.abspath(__file__))


# ---- PNG: indexed; colour 0 fills the image, and a palette opening with None has it transparent

def chunk(kind, data):
    return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))


def png(w, h, palette, rects):
    pix = [[0] * (w + w % 2) for _ in range(h)]
    for x, y, rw, rh, c in rects:
        for j in range(y, y + rh):
            pix[j][x:x + rw] = [c] * rw
    raw = b"".join(b"\0" + bytes(r[i] << 4 | r[i + 1] for i in range(0, w, 2)) for r in pix)
    head = struct.pack(">IIBBBBB", w, h, 4, 3, 0, 0, 0)  # 4 bits a pixel, palette
    plte = b"".join(struct.pack(">I", c or 0)[1:] for c in palette)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", head) + chunk(b"PLTE", plte)
            + (chunk(b"tRNS", b"\0") if palette[0] is None else b"")
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def strip(cw, cells):
    """Rects for a row of cells cw wide; cells[k] holds rects relative to cell k."""
    return [(k * cw + x, y, w, h, c) for k, cell in enumerate(cells) for x, y, w, h, c in cell]


def grow(cw, ch, n):
    """n cells cw x ch; cell k is a centred block (k + 1) / n of the cell's size."""
    sizes = [(cw * (k + 1) // n, ch * (k + 1) // n, 1 + k % 2) for k in range(n)]
    return strip(cw, [[((cw - w) // 2, (ch - h) // 2, w, h, c)] for w, h, c in sizes])


def walker(w, h, y0=0):
    """Cells down 0, 1, left 0, 1, up 0, 1 (right is left mirrored): a body, a dark band on the
    facing side, a centre block dark on step 0 and light on step 1."""
    bands = {"d": (0, h - 3, w, 3), "u": (0, 0, w, 3), "l": (0, 0, 3, h)}
    cells = [[(0, 2 - s, w, h - 2 + s, 1), bands[f] + (2,), (w // 2 - 2, h // 2 - 2, 4, 4, 2 + s)]
             for f in "dlu" for s in (0, 1)]
    return [(x, y + y0, rw, rh, c) for x, y, rw, rh, c in strip(w, cells)]


VILLAGE = [0xC8A060, 0x58A040, 0x606060, 0x204020, 0x90D070, 0x307828, 0x70B050, 0x408838]


def tiles(*colours):
    """128x8 sheet of eight flat 16x8 tiles: 0 path (exits), 1 ground, 2 wall, 3 night ground,
    4..7 grass and hills (village rows use 1, 3, 4, 6, 7; maps use 5 as the bush object)."""
    colours = list(colours) + VILLAGE[len(colours):]
    return png(128, 8, colours, [(k * 16, 0, 16, 8, k) for k in range(8)])


# type: pic.bin offset, colour, body w, h, life, attack, defence, step, attack box (2 sides), boss,
# experience, gold, drop percent
ENEMIES = {1: (7430, 0x80C040, 14, 14, 80, 90, 20, 1, 16, 10, 0, 30, 10, 30),
           2: (6914, 0xC08040, 16, 18, 120, 100, 30, 1, 18, 12, 0, 45, 15, 30),
           3: (6085, 0xA040C0, 16, 20, 160, 110, 40, 2, 18, 12, 0, 60, 20, 35),
           4: (5231, 0xC02020, 24, 24, 800, 120, 50, 1, 28, 16, 1, 500, 300, 100),
           5: (4465, 0x4080C0, 16, 20, 200, 120, 50, 1, 18, 12, 0, 80, 25, 35),
           6: (4143, 0xE0E040, 14, 12, 100, 115, 40, 2, 16, 10, 0, 70, 20, 30),
           7: (3747, 0x606090, 16, 22, 260, 130, 60, 1, 18, 14, 0, 100, 30, 40)}
SITES = [None, 0xA03020, 0x2060A0, 0x806040, 0x806040, 0xC0A020, 0x505050, 0xD8C8A0]  # roofs, wall

IMAGES = {  # offset in pic.bin: PNG
    0: png(120, 40, [None, 0xFF8000, 0xFFE000], grow(40, 40, 3)),  # [11] skill
    744: png(84, 40, [None, 0x3050C0, 0xF0C090, 0x202040],  # [8] hero 14x20
             walker(14, 20) + walker(14, 20, 20) + [(k * 14 + 5, 28, 4, 12, 2) for k in range(6)]),
    1387: png(18, 18, [None, 0xFFFFFF, 0xFFE000], grow(6, 18, 3)),  # [10] stab
    1528: png(54, 6, [None, 0xFFFFFF, 0xFFE000], grow(18, 6, 3)),  # [9] slash
    2159: png(112, 56, [0x203060, 0x6080C0, 0xFFFFFF],  # splash
              [(4, 4, 104, 48, 1), (16, 24, 80, 8, 2)]),
    3549: png(15, 20, [0x202020, 0xF0C090, 0x3050C0],  # portrait 15x20
              [(2, 4, 11, 10, 1), (0, 14, 15, 6, 2)]),
    7738: png(48, 16, [None, 0xFF4000, 0xFFC000], grow(16, 16, 3)),  # [12] burst
    8015: png(192, 28, SITES,  # six sites 32x28
              strip(32, [[(2, 4, 28, 8, k + 1), (6, 12, 20, 16, 7)] for k in range(6)])),
    8958: png(100, 28, [0x990000, 0xFFD040, 0x600000],  # title
              [(0, 0, 100, 28, 1), (2, 2, 96, 24, 0), (10, 12, 80, 4, 2)]),
    9799: tiles(0x807060, 0x403830, 0x181818),  # chapter 4
    10675: tiles(0xC0D0E0, 0xE8F0F8, 0x8090A0),  # chapter 3
    11548: tiles(*VILLAGE),  # village, chapter 2
    12102: tiles(0xC0A070, 0x70A050, 0x505840),  # chapter 1
    12984: png(60, 11, [0x404040, 0xC0C0C0, 0xE02020, 0x2040E0],  # status panel
               [(1, 1, 58, 9, 1), (2, 2, 14, 3, 2), (2, 6, 14, 3, 3),
                (19, 2, 39, 3, 2), (19, 6, 39, 3, 3)]),
    13219: png(128, 128, [0x3060A0, 0x70A050, 0xC0A070, 0xE8F0F8, 0x404040, 0xA04030],  # area map
               [(4, 4, 120, 120, 1), (32, 30, 40, 30, 5), (60, 48, 40, 30, 2),
                (35, 68, 40, 30, 4), (5, 13, 40, 30, 3), (75, 13, 40, 30, 4)]),
}
for off, colour, w, h, *_ in ENEMIES.values():  # [1..7] enemies
    IMAGES[off] = png(6 * w, h, [None, colour, 0x202020, 0xFFFFFF], walker(w, h))


def pic_bin():
    out = bytearray()
    offsets = sorted(IMAGES)
    for off, nxt in zip(offsets, offsets[1:] + [None]):
        data = struct.pack(">I", len(IMAGES[off])) + IMAGES[off]
        assert nxt is None or off + len(data) <= nxt, "image at %d too big" % off
        out += bytes(off - len(out)) + data
    return bytes(out)


# ---- AllData.bin

FRAMES = [(0, 0, 0, 0, 0, 0)]  # frame 0 uses image slot 0: draws nothing


def frame(slot, sheet_w, x, y, w, h, flip=False):
    """Adds a frame row. Transform 1 mirrors the whole sheet, so its x is taken in the mirror."""
    FRAMES.append((slot, sheet_w - x - w if flip else x, y, w, h, int(flip)))
    return len(FRAMES) - 1


def walks(slot, w, h, y=0):
    """Down, left, right, up sprites of two frames each, from a walker() strip."""
    cell = lambda k, flip=False: frame(slot, 6 * w, k * w, y, w, h, flip)
    return [[cell(0), cell(1)], [cell(2), cell(3)],
            [cell(2, True), cell(3, True)], [cell(4), cell(5)]]


SPRITES = []
for t in range(1, 8):  # 0..27: flagData row t names sprites 4t-4 .. 4t-1
    SPRITES += walks(t, *ENEMIES[t][2:4])
SPRITES += walks(8, 14, 20)  # 28..31 hero walks down, left, right, up
down, left, right, up = walks(8, 14, 20, 20)
SPRITES += [down, up, left, right]  # 32..35 attack down, up, left, right (updateState)
slash = [frame(9, 54, k * 18, 0, 18, 6) for k in range(3)] + [0]
stab = [frame(10, 18, k * 6, 0, 6, 18) for k in range(3)] + [0]
SPRITES += [slash, slash, stab, stab]  # 36..39 the attack's effect, same order
SPRITES.append([frame(11, 120, k * 40, 0, 40, 40) for k in range(3)])  # 40 skill
SPRITES.append([frame(12, 48, k * 16, 0, 16, 16) for k in range(3)])  # 41 death burst


def enemy_row(t):
    """17 columns; 2, 5, 14, 15 are read by nothing. Row 0 (no type) repeats type 1."""
    w, h, life, atk, dfn, step, bw, bh, boss, exp, gold, drop = ENEMIES[max(t, 1)][2:]
    return (t, life, 0, atk, dfn, 0, step, bw, bh, w, h, boss, exp, gold, 0, 0, drop)


# price, amount a, amount b, effect: 0 adds a to life and b to breath, 1..4 a to one stat, 5 to all
ITEMS = ([(20, 200, 0, 0), (60, 500, 0, 0), (150, 1500, 0, 0), (40, 0, 50, 0), (80, 300, 100, 0),
          (300, 3000, 100, 0)] + [(500, 2, 0, e) for e in range(1, 5)]
         + [(1000, 5, 0, e) for e in range(1, 5)] + [(3000, 3, 0, 5)])
STAT = ["", "力量", "敏捷", "体质", "精神", "全部属性"]
PRICES = [50, 150, 300, 500, 800, 1200, 1800, 2600, 3600, 5000, 7000, 9600]
# name, price share, column (2 attack, 3 defence), value of row i, the stat column 4 adds to
EQUIP = [("武器", 1.0, 2, lambda i: 5 + 10 * i + i * i, "力量"),
         ("头盔", 0.6, 3, lambda i: 3 + 6 * i, "精神"),
         ("盔甲", 0.8, 3, lambda i: 5 + 9 * i, "体质"),
         ("护腿", 0.5, 3, lambda i: 2 + 5 * i, "敏捷")]


def utf(s):
    data = s.encode("utf-8")  # same as writeUTF's modified UTF-8 for this text
    return struct.pack(">H", len(data)) + data


def shorts(*values):
    return struct.pack(">%dh" % len(values), *values)


def all_data():
    out = shorts(len(SPRITES)) + b"".join(utf("".join("%d," % f for f in s)) for s in SPRITES)
    out += shorts(len(FRAMES)) + b"".join(shorts(*f) for f in FRAMES)
    out += shorts(0)  # the 9-column table, read by nothing
    out += shorts(8) + b"".join(shorts(*enemy_row(t)) for t in range(8))
    out += shorts(len(ITEMS))
    for i, (price, a, b, effect) in enumerate(ITEMS):
        text = "%s+%d" % (STAT[effect], a) if effect else " ".join(
            s for s in ("生命+%d" % a if a else "", "气力+%d" % b if b else "") if s)
        out += shorts(price, 0, a, b, effect) + utf("药品%d" % (i + 1)) + utf(text)
    for name, share, col, value, bonus in EQUIP:
        out += shorts(len(PRICES))
        for i, price in enumerate(PRICES):
            row = [int(price * share), 0, 0, 0, i]
            row[col] = value(i)
            text = ("攻击" if col == 2 else "防御") + "+%d" % value(i)
            text += " %s+%d" % (bonus, i) if i else ""
            out += shorts(*row) + utf("%s%d" % (name, i + 1)) + utf(text)
    return out


# ---- maps: walled border (top wall three rows deep, deeper than any enemy), open floor

MAPS = {  # (chapter, n): columns, rows, enemies (x, y, type), exits (x, y, w, h, map, x, y)
    (1, 0): (20, 40, [(8, 12, 1), (14, 18, 1), (6, 26, 2), (13, 32, 2)], [(16, 35, 2, 2, 1, 3, 4)]),
    (1, 1): (20, 40, [(8, 14, 1), (12, 22, 2), (10, 30, 4)], []),
    (2, 0): (24, 40, [(9, 12, 2), (16, 20, 3), (6, 28, 3), (15, 33, 4)], []),
    (3, 0): (20, 40, [(10, 28, 3), (14, 18, 5), (5, 12, 5), (13, 6, 4)], []),
    (4, 0): (24, 48, [(9, 12, 6), (16, 20, 7), (6, 30, 6), (14, 36, 7), (12, 42, 4)], []),
}
BUSHES = [(5, 8), (12, 16), (7, 22)]  # objects, drawn over the hero when he stands on them


def map_file(chapter, n, cols, rows, enemies, exits):
    wall = lambda x, y: y < 3 or y == rows - 1 or x in (0, cols - 1)
    on_exit = lambda x, y: any(a <= x < a + w and b <= y < b + h for a, b, w, h, *_ in exits)
    cells = [(x, y) for y in range(rows) for x in range(cols)]
    ids = sorted(set(t for _, _, t in enemies))
    return (struct.pack(">4i", chapter, n, cols, rows)
            + bytes(3 if wall(x, y) else 1 if on_exit(x, y) else 2 for x, y in cells)
            + struct.pack(">i", len(BUSHES)) + b"".join(bytes((x, y, 6)) for x, y in BUSHES)
            + bytes(int(wall(x, y)) for x, y in cells)
            + struct.pack(">i", len(enemies)) + b"".join(bytes(e) for e in enemies)
            + struct.pack(">i", len(ids)) + bytes(ids)
            + struct.pack(">i", len(exits)) + b"".join(bytes(e) for e in exits))


def main():
    files = {"pic.bin": pic_bin(), "AllData.bin": all_data()}
    for (chapter, n), spec in MAPS.items():
        files["m_%d_%d.map" % (chapter, n)] = map_file(chapter, n, *spec)
    for name, data in files.items():
        with open(os.path.join(HERE, name), "wb") as f:
            f.write(data)
        print("%-12s %6d bytes" % (name, len(data)))


if __name__ == "__main__":
    main()
