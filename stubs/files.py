#!/usr/bin/env python3
"""Makes the binary files the game server stand-in (stubs/java/stubs/server/GameServer.java) serves and that are not
kept as source: the emulator library zips carrying the stand-in core (stubs/core/core.c, built here for this machine),
the N64 cheat database, the button skins (coloured shapes) and the catalogue games' ROMs (stand-in bytes;
game 1001 as a segment list), and the upgrade apk. usage: stubs/files.py <output folder>  (GameServer reads it as -Dstub.files)"""
import colorsys, hashlib, io, os, sqlite3, struct, subprocess, sys, tempfile, zipfile, zlib

out = sys.argv[1]
here = os.path.dirname(os.path.abspath(__file__))
libs = os.path.join(out, 'libs-built')
subprocess.run(['sh', os.path.join(here, 'core', 'build.sh'), libs], check=True)


def lib(name):
    with open(os.path.join(libs, name), 'rb') as f:
        return f.read()


def write(path, data):
    path = os.path.join(out, path)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def zipped(entries):
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, 'w') as z:
        for name, data in entries.items():
            z.writestr(name, data)
    return buf.getvalue()


def png(size, rgba, disc):
    rows = b''
    for y in range(size):
        row = b'\0'
        for x in range(size):
            inside = not disc or (x - size / 2 + .5) ** 2 + (y - size / 2 + .5) ** 2 <= (size / 2) ** 2
            row += bytes(rgba) if inside else b'\0\0\0\0'
        rows += row
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


def cheats_db():
    with tempfile.TemporaryDirectory() as d:
        db = sqlite3.connect(os.path.join(d, 'cheats.db'))
        db.execute('create table cheats (crc text, name text, desc text, _index integer, cheat text)')
        db.execute("insert into cheats values ('635A2BFF-8B022326-C:45', '无限生命', '', 0, '8033B21E 0064')")
        db.commit()
        db.close()
        with open(os.path.join(d, 'cheats.db'), 'rb') as f:
            return f.read()


# StarfishUtils.getLibUrl: http://panic.emuhub.example/api/libs/<EMU>@<abi>@<id>, unzipped into the app's lib dir
ons = ['libsdl-1.2_jni.so', 'libbz2.so', 'liblua.so', 'libmad.so', 'libtremor.so', 'libsdl_mixer.so', 'libsdl_imagen.so',
       'libsdl_ttfn.so', 'libvideo_jni.so', 'libsdl_main_jni.so', 'libapp_onscripter-32bpp.so']
for emu, emu_id, extra in [
        ('FC', 161, {'disksys.rom': b'\0' * 8192}), ('GB', 136, {}), ('SFC', 164, {}), ('MD', 215, {}),
        ('ARCADE', 189, {}), ('FBA', 191, {}), ('JAVA', 185, {}),
        ('PS', 271, {'libdetect.so': lib('libdetect.so'), 'libps_tegra2.so': lib('libps_tegra2.so'), 'bios.bin': b'\0' * 4096}),
        ('PSP', 73, {'assets.zip': zipped({'assets/ppge_atlas.zim': b'\0'})}),
        ('N64', 138, {'assets/cheats.db': cheats_db()}),
        ('ONS', 83, {name: lib(name) for name in ons})]:
    so = {'FC': 'libfc.so', 'GB': 'libgb.so', 'SFC': 'libsfc.so', 'MD': 'libmd.so', 'ARCADE': 'libarcade.so',
          'FBA': 'libfba.so', 'JAVA': 'libjavam3g.so', 'PS': 'libps.so', 'PSP': 'libpsp.so',
          'N64': 'libmupen64plus-core.so'}.get(emu)
    entries = dict(extra)
    if so:
        entries[so] = lib(so)
    for abi in ('armeabi-v7a', 'x86', 'x86_64'):
        write('api/libs/%s@%s@%d' % (emu, abi, emu_id), zipped(entries))
# NDS: no zip but the DraStic app itself, which EmulatorDownloadActivity offers to install (stand-in bytes)
for abi in ('armeabi-v7a', 'x86', 'x86_64'):
    write('api/libs/NDS@%s@265' % abi, b'stand-in for drastic.apk (com.dsemu.drastic)')

# StarfishUtils.getButtonAssetUrl: the button skin, unzipped into <externalFiles>/buttons/<style>/
names = ['dpad_none', 'dpad_up', 'dpad_up_right', 'dpad_right', 'dpad_down_right', 'dpad_down', 'dpad_down_left',
         'dpad_left', 'dpad_up_left', 'dpad_arrow', 'turbo_t1', 'turbo_t2', 'turbo_t3']
buttons = ['a', 'b', 'c', 'd', 'e', 'f', 'x', 'y', 'z', 'cross', 'circle', 'square', 'triangle', 'select', 'start',
           'coin', 'l', 'r', 'l1', 'r1', 'l2', 'r2', 'f1', 'f2', 'f3', 'f4']
names += ['button_' + b for b in buttons] + ['button_%s_press' % b for b in buttons] + ['button_space']
# each control and d-pad direction its own hue, pale in style 0 and strong in style 1; pressed: darker, more opaque
for style, saturation in (('0', .5), ('1', .9)):
    skin = {}
    for n in names:
        hue = names.index(n.replace('_press', '')) * .618 % 1
        rgb = [round(c * 255) for c in colorsys.hsv_to_rgb(hue, saturation, .9)]
        skin[n + '.png'] = png(64, [c // 2 for c in rgb] + [220] if n.endswith('_press') else rgb + [160],
                               not n.startswith('dpad'))
    write('api/button_asset/%s_v6.ps' % style, zipped(skin))

# StarfishUtils.getRomUrlById: the catalogue games (stubs/server/games.json); 1001 comes as two md5-checked segments
rom = lambda game_id, size: bytes((game_id * 31 + i * 7) & 0xff for i in range(size))
first = rom(1001, 40960)
segments = []
for i, part in enumerate((first[:20480], first[20480:])):
    write('api/roms/1001_%d' % i, part)
    segments.append('{"name":"1001_%d","size":%d,"md5":"%s"}' % (i, len(part), hashlib.md5(part).hexdigest()))
write('api/roms/1001.json', ('[' + ','.join(segments) + ']').encode())
for game_id in (1002, 1003, 1004, 1005, 1006):
    write('api/roms/%d' % game_id, rom(game_id, 32768))
write('api/roms/1008', rom(1008, 4194304))  # as large as the catalogue says: under the download speed limit it takes a while
write('api/roms/1007', zipped({'rom.z64': rom(1007, 32768)}))

# boot.json/upgrade.json: the upgrade the app offers; not signed as the installed app is, so the app refuses it
write('api/upgrade/starfish-282.apk', b'stand-in for the upgrade apk (unsigned)')
