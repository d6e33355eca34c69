#!/usr/bin/env python3
# Writes the game's resources into OUTDIR: the string tables (/<code>.utf8) from
# strings.txt, the font (/font.fif, /font.png) and blank placeholders for the art,
# sounds and models.  Usage: python3 make.py OUTDIR
import os, struct, sys, zlib

out = sys.argv[1]
here = os.path.dirname(os.path.abspath(__file__))
os.makedirs(out, exist_ok=True)

def write(name, data):
    with open(os.path.join(out, name), "wb") as f:
        f.write(data)

# String tables: short blockCount, {int firstId, int endId}, short stringCount,
# then each string as {short byteLen, UTF-8 bytes}.  All five share one layout; each
# language's texts come from its own file (strings.txt for en, strings.<code>.txt), same ids.
for code in ["en", "fr", "it", "de", "es"]:
    texts = []
    for line in open(os.path.join(here, "strings.txt" if code == "en" else "strings." + code + ".txt"), encoding="utf-8"):
        num, text = line.rstrip("\r\n").split("\t", 1)
        assert int(num) == len(texts)
        texts.append(text.replace("\\n", "\n"))
    blocks = [(a, min(a + 100, len(texts))) for a in range(0, len(texts), 100)]
    table = struct.pack(">h", len(blocks))
    table += b"".join(struct.pack(">ii", a, b) for a, b in blocks)
    table += struct.pack(">h", len(texts))
    for text in texts:
        data = text.encode("utf-8")
        table += struct.pack(">h", len(data)) + data
    write(code + ".utf8", table)

def png(name, w, h, rows, rgba=False):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    raw = b"".join(b"\0" + row for row in rows)
    write(name, b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6 if rgba else 2, 0, 0, 0))
          + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))

def flat(name, w, h, rgb):
    png(name, w, h, [bytes.fromhex(rgb) * w] * h)

# Font: every glyph is a 12x12 cell (3 px margin + 6 px glyph + 3 px margin), 16 cells
# a row.  The glyph is a light box: tall for capitals and digits, short for lower case,
# small for the rest, with a 1 px gap so that letters stay apart.  Half opaque: the selected
# entry, drawn over itself BitmapFont.boldLevel times, shows brighter.
codes = list(range(32, 256)) + [0x201C, 0x201E, 0x20AC]
CELL, COLS = 12, 16
rows = (len(codes) + COLS - 1) // COLS
pixels = [[b"\0\0\0\0"] * (COLS * CELL) for _ in range(rows * CELL)]
fif = struct.pack(">hhh?", 0, len(codes), rows, True)
for i, code in enumerate(codes):
    x, y = i % COLS * CELL, i // COLS * CELL
    fif += struct.pack(">hhhh", code, x, y, CELL)
    c = chr(code)
    top = 2 if c.isupper() or c.isdigit() else 5 if c.islower() else 8
    if code != 32 and code != 160:
        for py in range(y + top, y + 11):
            for px in range(x + 3, x + 8):
                pixels[py][px] = b"\xf0\xf0\xf0\x80"
write("font.fif", fif)
png("font.png", COLS * CELL, rows * CELL, [b"".join(r) for r in pixels], True)

# Blank placeholder images: name, width, height, colour.
for name, w, h, rgb in [
        ("select", 20, 14, "40a040"), ("cancel", 20, 14, "c04040"), ("back", 20, 14, "c08040"),
        ("pause", 20, 14, "4040c0"), ("skip", 20, 14, "808080"),
        ("helpercueangle", 40, 40, "c0c0c0"), ("powerbar", 12, 100, "404040"),
        ("helperspot", 6, 6, "ff0000"), ("whiteballmoveicon", 16, 16, "ffff80"),
        ("nowhiteicon", 16, 16, "ff8080"), ("powerbarinside", 12, 100, "ff8000"),
        ("nominatebar", 120, 16, "606060"), ("nominateselector", 16, 16, "ffff00"),
        ("nextball", 16, 16, "ff4040"), ("background", 240, 32, "203050"),
        ("topborder", 240, 3, "a0a0a0"), ("topleftborder", 3, 3, "a0a0a0"),
        ("toprightborder", 3, 3, "a0a0a0"), ("cueangledown", 20, 40, "806040"),
        ("cueangleup", 20, 40, "a07050"), ("status", 80, 16, "d0a020"),
        ("leftarrow", 8, 12, "ffffff"), ("rightarrow", 8, 12, "ffffff"), ("locks", 12, 12, "ffd000"),
        ("camera", 24, 16, "80c0ff"), ("publishsplash", 180, 100, "303030"),
        ("bladelogo", 180, 100, "802020"), ("splash", 240, 320, "106030"),
        ("tabletex", 64, 64, "0a6e2a"), ("body0", 32, 32, "202020")]:
    flat(name + ".png", w, h, rgb)
for i in range(32):  # faces (ScrollableGroup, Control) and heads (Avatars.headNames "0".."31")
    flat("face%d.png" % i, 32, 32, "e0b090")
    flat("head%d.png" % i, 32, 32, "e0b090")

# Silent sounds (8 kHz, 8 bit, mono, 0.1 s) for the ones the game loads.
wav = b"RIFF" + struct.pack("<I", 36 + 800) + b"WAVEfmt " + struct.pack("<IHHIIHH", 16, 1, 1, 8000, 8000, 1, 8)
wav += b"data" + struct.pack("<I", 800) + b"\x80" * 800
for name in ["music", "ballsoft", "potsoft", "cuesoft"]:
    write(name + ".wav", wav)

# Empty models.
for name in ["table", "cue", "player", "arenas"]:
    write(name + ".m3g", b"")
