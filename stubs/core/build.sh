#!/bin/sh
# Builds the stand-in emulator core (core.c, see its top comment) for this machine and writes it into the folder
# given as argument under every library name the app loads or checks for (IEmulator.dependencyLibraries,
# EmulatorPs's libdetect.so / libps_tegra2.so).
# usage: stubs/core/build.sh <output folder>
set -e
OUT="${1:?usage: build.sh <output folder>}"
HERE="$(cd "$(dirname "$0")" && pwd)"
JDK="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
[ -f "$JDK/include/jni.h" ] || JDK="$(dirname "$(ls -d /usr/lib/jvm/*/include/jni.h | head -1)")/.."
mkdir -p "$OUT"
gcc -shared -fPIC -O2 -Wall -I"$JDK/include" -I"$JDK/include/linux" -o "$OUT/libcore.so" "$HERE/core.c"
for name in libfc libgb libsfc libmd libfba libarcade libps libps_tegra2 libdetect libpsp libjavam3g \
        libmupen64plus-core libsdl-1.2_jni libbz2 liblua libmad libtremor libsdl_mixer libsdl_imagen libsdl_ttfn \
        libvideo_jni libsdl_main_jni libapp_onscripter-32bpp; do
    cp "$OUT/libcore.so" "$OUT/$name.so"
done
rm "$OUT/libcore.so"
