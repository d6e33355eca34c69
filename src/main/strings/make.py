#!/usr/bin/env python3
# Writes the game's resources into OUTDIR: the string tables (/<code>.utf8) from
# strings.txt, the font (/font.fif, /font.png) and blank placeholders for the art,
# sounds and models.  Usage: python3 make.py OUTDIR
import os, struct, sys, unicodedata, zlib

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

# Font: every glyph is a 12x12 cell (3 px margin + 6 px glyph + 3 px margin), 16 cells a row.
# GLYPHS gives each character as rows of 5 pixels in hex (0x10 the left one) from the cell's
# row 3 (the top of a capital) down: 7 rows, then an 8th and 9th for what goes below the line.
# A letter with an accent is its base letter (i without its dot) with the accent in rows 0-1
# over a capital, rows 2-3 over a small letter, or the cedilla below.  Half opaque: the
# selected entry, drawn over itself BitmapFont.boldLevel times, shows brighter.
GLYPHS = """
! 04040404040004 " 0a0a0000000000 # 0a0a1f0a1f0a0a $ 040f140e051e04 % 18190204081303 & 0c12140815120d
' 04040800000000 ( 02040808080402 ) 08040202020408 * 0004150e150400 + 0004041f040400 , 00000000000c0408
- 0000001f000000 . 00000000000c0c / 00010204081000 0 0e11131519110e 1 040c040404040e 2 0e11010204081f
3 1f02040201110e 4 02060a121f0202 5 1f101e0101110e 6 0608101e11110e 7 1f010204080808 8 0e11110e11110e
9 0e11110f01020c : 000c0c000c0c00 ; 000c0c000c0408 < 02040810080402 = 00001f001f0000 > 08040201020408
? 0e110102040004 @ 0e11010d15150e A 0e11111f111111 B 1e11111e11111e C 0e11101010110e D 1c12111111121c
E 1f10101e10101f F 1f10101e101010 G 0e11101711110f H 1111111f111111 I 0e04040404040e J 0702020202120c
K 11121418141211 L 1010101010101f M 111b1515111111 N 11111915131111 O 0e11111111110e P 1e11111e101010
Q 0e11111115120d R 1e11111e141211 S 0f10100e01011e T 1f040404040404 U 1111111111110e V 11111111110a04
W 1111111515150a X 11110a040a1111 Y 1111110a040404 Z 1f01020408101f [ 0e08080808080e \\ 00100804020100
] 0e02020202020e ^ 040a1100000000 _ 0000000000001f ` 08040200000000 a 00000e010f110f b 1010161911111e
c 00000e1010110e d 01010d1311110f e 00000e111f100e f 0609081c080808 g 00000f11110f010e h 10101619111111
i 04000c0404040e j 020006020202120c k 10101214181412 l 0c04040404040e m 00001a15151111 n 00001619111111
o 00000e1111110e p 00001e11111e1010 q 00000f11110f0101 r 00001619101010 s 00000e100e011e t 08081c08080906
u 0000111111130d v 00001111110a04 w 0000111115150a x 0000110a040a11 y 00001111110f010e z 00001f0204081f
{ 02040408040402 | 04040404040404 } 08040402040408 ~ 00000815020000 ı 00000c0404040e
¡ 0004000404040404 ¢ 040e1514150e04 £ 0609081c080916 ¤ 00110e0a0e1100 ¥ 110a041f041f04
¦ 04040400040404 § 0e100e110e010e ¨ 0a000000000000 © 0e11161416110e ª 0e010f110f001f
« 00050a140a0500 ¬ 00001f01010000 \u00ad 0000001f000000 ® 0e111d1b1d1b0e ¯ 1f000000000000
° 0c12120c000000 ± 04041f0404001f ² 0c0204080e0000 ³ 0c020c020c0000 ´ 02040000000000
µ 00001111111b1610 ¶ 0f1d1d0d050505 · 00000004000000 ¸ 000000000000000408 ¹ 040c04040e0000
º 0e1111110e001f » 00140a050a1400 ¼ 10121409130701 ½ 1012140e010207 ¾ 180a1c09130701
¿ 000400040810110e Æ 0f14141f141417 Ð 1c12111d11121c × 00110a040a1100 Ø 0f13151515191e
Þ 101e11111e1010 ß 0c121214121116 æ 00001a051f140b ð 050205010f110e ÷ 0004001f000400
ø 00000f1315191e þ 10101619111e1010 “ 09121b00000000 „ 00000000001b0912 € 06091e081e0906
""".split()
GLYPHS = dict((GLYPHS[i], bytes.fromhex(GLYPHS[i + 1])) for i in range(0, len(GLYPHS), 2))
ACCENTS = {"0300": "0804", "0301": "0204", "0302": "040a", "0303": "0d16", "0308": "000a",
           "030A": "0e0e", "0327": "0408"}  # grave, acute, circumflex, tilde, diaeresis, ring, cedilla

def glyph(c):  # {cell row: 5-pixel row}
    if c in GLYPHS:
        return dict((3 + r, bits) for r, bits in enumerate(GLYPHS[c]))
    parts = unicodedata.decomposition(c).split()
    if len(parts) != 2 or parts[1] not in ACCENTS:
        return {}
    base = chr(int(parts[0], 16))
    rows = glyph("ı" if base == "i" else base)
    top = 10 if parts[1] == "0327" else 0 if base.isupper() else 2
    rows.update((top + r, bits) for r, bits in enumerate(bytes.fromhex(ACCENTS[parts[1]])))
    return rows

codes = list(range(32, 256)) + [0x201C, 0x201E, 0x20AC]
CELL, COLS = 12, 16
rows = (len(codes) + COLS - 1) // COLS
pixels = [[b"\0\0\0\0"] * (COLS * CELL) for _ in range(rows * CELL)]
fif = struct.pack(">hhh?", 0, len(codes), rows, True)
for i, code in enumerate(codes):
    x, y = i % COLS * CELL, i // COLS * CELL
    fif += struct.pack(">hhhh", code, x, y, CELL)
    for row, bits in glyph(chr(code)).items():
        for col in range(5):
            if bits & 0x10 >> col:
                pixels[y + row][x + 3 + col] = b"\xf0\xf0\xf0\x80"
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
