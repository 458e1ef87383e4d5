#!/usr/bin/env python3
"""Builds the sample database the app ships: src/main/res/raw/base.zip holding base_1.db (English),
and the one picture it names, xor-coded with the package name as the app's assets are.
Run from the project's root: python3 tools/make_sample_db.py"""
import os, sqlite3, struct, zipfile, zlib

PACKAGE = b"com.sylerel.medical.app"
ID_OFFSET = 100000  # AppConfig.idOffset
DB_VERSION = 2      # AppConfig.databaseVersion
LANG = 1            # LanguageIds.getId("en")
# name, definition (HTML), keywords, favourite
WORDS = [
    ("Aspirin", "<p>A drug that eases pain and fever. Compare <a href=\"entry:Ibuprofen\">Ibuprofen</a>.</p>", "analgesic", 0),
    ("Asthma", "<p>A long-term disease of the airways that makes breathing hard.</p>", "airways", 1),
    ("Bronchitis", "<p>Inflammation of the bronchi, the large airways of the lungs.</p>", "cough", 0),
    ("Heart", "<p>The muscle that pumps blood through the body.</p>", "cardiac", 0),
    ("Ibuprofen", "<p>A drug against pain, fever and inflammation.</p>", "analgesic", 0),
]
IMAGE = "file:///android_asset/m/en/heart.png"


def png(width, height, rgb):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    rows = b"".join(b"\0" + bytes(rgb) * width for _ in range(height))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def ref(block, start, end):
    return block << 48 | start << 24 | end


def main():
    db_path = "target/base_1.db"
    os.makedirs("target", exist_ok=True)
    if os.path.exists(db_path):
        os.remove(db_path)
    db = sqlite3.connect(db_path)
    db.executescript("""
        CREATE TABLE dictionary(_id INTEGER PRIMARY KEY, Name TEXT, is_favorites INTEGER, Lang INTEGER, Ref INTEGER, KwRef INTEGER);
        CREATE TABLE blocks(_id INTEGER PRIMARY KEY, Content BLOB);
        CREATE TABLE urlimage(_id INTEGER PRIMARY KEY, urlFull TEXT, urlSmall TEXT, urlDescription TEXT);
        CREATE TABLE history(_id INTEGER PRIMARY KEY AUTOINCREMENT, itemId INTEGER);
        CREATE TABLE alphabet_sections(Lang INTEGER, Letter TEXT, Position INTEGER, OrderNum INTEGER);
        CREATE TABLE parameters(ParameterName TEXT, ParameterValue TEXT);
    """)
    # definitions go to block 1, keywords to block 2
    blocks = {1: "", 2: ""}
    letters = {}
    for position, (name, definition, keywords, favourite) in enumerate(WORDS):
        refs = []
        for block, text in ((1, definition), (2, keywords)):
            refs.append(ref(block, len(blocks[block]), len(blocks[block]) + len(text)))
            blocks[block] += text
        db.execute("INSERT INTO dictionary VALUES (?, ?, ?, ?, ?, ?)", (position + 1, name, favourite, LANG, *refs))
        letters.setdefault(name[0], position)
    for block, text in blocks.items():
        db.execute("INSERT INTO blocks VALUES (?, ?)", (block, zlib.compress(text.encode("utf-8"))))
    for order, (letter, position) in enumerate(letters.items()):
        db.execute("INSERT INTO alphabet_sections VALUES (?, ?, ?, ?)", (LANG, letter, position, order))
    heart = [n for n, *_ in WORDS].index("Heart") + 1
    db.execute("INSERT INTO urlimage VALUES (?, ?, ?, ?)", (heart + ID_OFFSET, IMAGE, IMAGE, "The heart"))
    db.execute("INSERT INTO parameters VALUES ('dbversion', ?)", (str(DB_VERSION),))
    db.commit()
    db.close()

    with zipfile.ZipFile("src/main/res/raw/base.zip", "w", zipfile.ZIP_DEFLATED) as zf:
        info = zipfile.ZipInfo("base_1.db", date_time=(2026, 1, 1, 0, 0, 0))
        info.compress_type = zipfile.ZIP_DEFLATED
        with open(db_path, "rb") as f:
            zf.writestr(info, f.read())

    picture = png(48, 32, (200, 40, 40))
    coded = bytes(b ^ PACKAGE[i % len(PACKAGE)] for i, b in enumerate(picture))
    os.makedirs("src/main/assets/m/en", exist_ok=True)
    with open("src/main/assets/m/en/heart.png.bin", "wb") as f:
        f.write(coded)


if __name__ == "__main__":
    main()
