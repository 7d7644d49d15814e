/*
 * Stands in for the emulator cores (libfc.so, libgb.so, libsfc.so, libfba.so, libarcade.so, libmd.so and ePSXe's
 * libps.so/libdetect.so) that the app downloads and System.loads. It emulates no console: init reads the ROM file,
 * each step draws a frame from the ROM's bytes and the keys pressed (a ROM-coloured background scrolled by the
 * d-pad, a cursor, one lit box per key bit, a red border while a cheat is on) and gives a tone that changes with the
 * keys; the state (frame count, cursor, scroll) can be read and written back; capture copies the frame; reset clears
 * it; cheats are kept as on/off flags. build.sh compiles this one file under every library name the app loads.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_CHEATS 64
#define MAX_PADS 4

static struct {
    unsigned char *rom;
    long rom_len;
    int width, height, rate;
    int up, down, left, right;      /* d-pad bits of the key words */
    int frame, x, y, scroll_x, scroll_y;
    int pads;
    int keys[MAX_PADS];
    int cheat_count;
    int cheat_on[MAX_CHEATS];
    int *pixels;
    jobject bitmap;                 /* android.graphics.Bitmap (global ref) */
    jclass bitmap_class, object_class;
    jobject argb;                   /* Bitmap.Config.ARGB_8888 */
    /* ePSXe */
    char sdcard[1024];
    void *video;                    /* direct buffer given by setbuffer, RGB 565 */
    int ps_pad, slot;
} core;

/* --- the core ------------------------------------------------------------------------------------------ */

static void reset_core(void) {
    core.frame = 0;
    core.x = core.width / 2;
    core.y = core.height / 2;
    core.scroll_x = core.scroll_y = 0;
    memset(core.keys, 0, sizeof core.keys);
}

static void release(JNIEnv *env) {
    free(core.rom);
    core.rom = NULL;
    free(core.pixels);
    core.pixels = NULL;
    if (core.bitmap) (*env)->DeleteGlobalRef(env, core.bitmap);
    if (core.argb) (*env)->DeleteGlobalRef(env, core.argb);
    if (core.bitmap_class) (*env)->DeleteGlobalRef(env, core.bitmap_class);
    if (core.object_class) (*env)->DeleteGlobalRef(env, core.object_class);
    core.bitmap = core.argb = NULL;
    core.bitmap_class = core.object_class = NULL;
}

static int read_rom(const char *path) {
    FILE *f = fopen(path, "rb");
    if (!f) return 0;
    fseek(f, 0, SEEK_END);
    long len = ftell(f);
    fseek(f, 0, SEEK_SET);
    unsigned char *data = malloc(len > 0 ? len : 1);
    if (len > 0 && fread(data, 1, len, f) != (size_t) len) {
        free(data);
        fclose(f);
        return 0;
    }
    fclose(f);
    core.rom = data;
    core.rom_len = len;
    return 1;
}

/* Reads the ROM and sets the screen up; the Bitmap is made when env is given (not for ePSXe). */
static jboolean init_core(JNIEnv *env, jstring rom, int width, int height, int rate, int pads) {
    const char *path = (*env)->GetStringUTFChars(env, rom, NULL);
    int ok = read_rom(path);
    if (!ok) {
        /* FBA is given the ROM name without its .zip */
        char zip[4096];
        snprintf(zip, sizeof zip, "%s.zip", path);
        ok = read_rom(zip);
    }
    (*env)->ReleaseStringUTFChars(env, rom, path);
    if (!ok) return JNI_FALSE;

    core.width = width;
    core.height = height;
    core.rate = rate;
    core.pads = pads;
    core.up = 0x10; core.down = 0x20; core.left = 0x40; core.right = 0x80;
    core.cheat_count = 0;
    memset(core.cheat_on, 0, sizeof core.cheat_on);
    core.pixels = calloc(width * height, sizeof(int));
    reset_core();

    jclass bitmap_class = (*env)->FindClass(env, "android/graphics/Bitmap");
    jclass config_class = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
    jfieldID argb_field = (*env)->GetStaticFieldID(env, config_class, "ARGB_8888", "Landroid/graphics/Bitmap$Config;");
    jobject argb = (*env)->GetStaticObjectField(env, config_class, argb_field);
    jmethodID create = (*env)->GetStaticMethodID(env, bitmap_class, "createBitmap",
            "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;");
    jobject bitmap = (*env)->CallStaticObjectMethod(env, bitmap_class, create, width, height, argb);
    core.bitmap_class = (*env)->NewGlobalRef(env, bitmap_class);
    core.object_class = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "java/lang/Object"));
    core.argb = (*env)->NewGlobalRef(env, argb);
    core.bitmap = (*env)->NewGlobalRef(env, bitmap);
    return JNI_TRUE;
}

static void fill_rect(int x0, int y0, int w, int h, int color) {
    for (int y = y0; y < y0 + h; y++) {
        if (y < 0 || y >= core.height) continue;
        for (int x = x0; x < x0 + w; x++) {
            if (x < 0 || x >= core.width) continue;
            core.pixels[y * core.width + x] = color;
        }
    }
}

/* One frame: moves by the d-pad of pad 0 and draws into core.pixels (ARGB). */
static void run_frame(void) {
    int k = core.keys[0];
    int dx = ((k & core.right) ? 1 : 0) - ((k & core.left) ? 1 : 0);
    int dy = ((k & core.down) ? 1 : 0) - ((k & core.up) ? 1 : 0);
    core.x = (core.x + 2 * dx + core.width) % core.width;
    core.y = (core.y + 2 * dy + core.height) % core.height;
    core.scroll_x += dx;
    core.scroll_y += dy;
    core.frame++;

    long len = core.rom_len > 0 ? core.rom_len : 1;
    for (int y = 0; y < core.height; y++) {
        for (int x = 0; x < core.width; x++) {
            long i = ((long) (y + core.scroll_y) * core.width + x + core.scroll_x) % len;
            if (i < 0) i += len;
            int b = core.rom_len > 0 ? core.rom[i] : 0;
            int r = (b * 3) & 0x7f, g = (b * 5) & 0x7f, bl = (b * 7) & 0x7f;
            core.pixels[y * core.width + x] = 0xff000000 | (r << 16) | (g << 8) | bl;
        }
    }
    /* one box per key bit, a row per pad */
    for (int p = 0; p < core.pads && p < MAX_PADS; p++) {
        for (int bit = 0; bit < 26; bit++) {
            int on = (core.keys[p] >> bit) & 1;
            fill_rect(2 + bit * 9, 2 + p * 9, 8, 8, on ? 0xffffffff : 0xff303030);
        }
    }
    /* the cursor: white, yellow while a button (not the d-pad) is held */
    int buttons = k & ~(core.up | core.down | core.left | core.right);
    fill_rect(core.x - 8, core.y - 8, 16, 16, buttons ? 0xffffff00 : 0xffffffff);
    /* a red border while a cheat is on */
    for (int c = 0; c < core.cheat_count; c++) {
        if (core.cheat_on[c]) {
            fill_rect(0, 0, core.width, 3, 0xffff0000);
            fill_rect(0, core.height - 3, core.width, 3, 0xffff0000);
            fill_rect(0, 0, 3, core.height, 0xffff0000);
            fill_rect(core.width - 3, 0, 3, core.height, 0xffff0000);
            break;
        }
    }
}

/* Stereo 16-bit samples for one frame: a square wave whose pitch follows the keys, silent with no key. */
static jshortArray make_samples(JNIEnv *env) {
    int frames = core.rate / 60;
    int bits = 0;
    for (int p = 0; p < core.pads && p < MAX_PADS; p++) bits += __builtin_popcount(core.keys[p]);
    int period = core.rate / (220 + 55 * bits);
    short *buf = malloc(frames * 2 * sizeof(short));
    for (int i = 0; i < frames; i++) {
        short v = bits == 0 ? 0 : (((core.frame * frames + i) % period) < period / 2 ? 2000 : -2000);
        buf[2 * i] = buf[2 * i + 1] = v;
    }
    jshortArray samples = (*env)->NewShortArray(env, frames * 2);
    (*env)->SetShortArrayRegion(env, samples, 0, frames * 2, buf);
    free(buf);
    return samples;
}

static jobjectArray step_core(JNIEnv *env, int k0, int k1, int k2, int k3) {
    if (!core.pixels) return NULL;
    core.keys[0] = k0; core.keys[1] = k1; core.keys[2] = k2; core.keys[3] = k3;
    run_frame();
    int n = core.width * core.height;
    jintArray colors = (*env)->NewIntArray(env, n);
    (*env)->SetIntArrayRegion(env, colors, 0, n, core.pixels);
    jmethodID set_pixels = (*env)->GetMethodID(env, core.bitmap_class, "setPixels", "([IIIIIII)V");
    (*env)->CallVoidMethod(env, core.bitmap, set_pixels, colors, 0, core.width, 0, 0, core.width, core.height);
    (*env)->DeleteLocalRef(env, colors);
    jobjectArray out = (*env)->NewObjectArray(env, 2, core.object_class, NULL);
    (*env)->SetObjectArrayElement(env, out, 0, core.bitmap);
    (*env)->SetObjectArrayElement(env, out, 1, make_samples(env));
    return out;
}

/* A new Bitmap holding the last frame. */
static jobject capture_core(JNIEnv *env) {
    if (!core.pixels) return NULL;
    int n = core.width * core.height;
    jintArray colors = (*env)->NewIntArray(env, n);
    (*env)->SetIntArrayRegion(env, colors, 0, n, core.pixels);
    jmethodID create = (*env)->GetStaticMethodID(env, core.bitmap_class, "createBitmap",
            "([IIILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;");
    return (*env)->CallStaticObjectMethod(env, core.bitmap_class, create, colors, core.width, core.height, core.argb);
}

#define STATE_INTS 6
static const int STATE_MAGIC = 0x53464953; /* "SIFS" */

static void state_ints(int *s) {
    s[0] = STATE_MAGIC; s[1] = core.frame; s[2] = core.x; s[3] = core.y; s[4] = core.scroll_x; s[5] = core.scroll_y;
}

static int load_state_ints(const int *s) {
    if (s[0] != STATE_MAGIC) return 0;
    core.frame = s[1]; core.x = s[2]; core.y = s[3]; core.scroll_x = s[4]; core.scroll_y = s[5];
    return 1;
}

static jbyteArray get_state(JNIEnv *env) {
    int s[STATE_INTS];
    state_ints(s);
    jbyteArray out = (*env)->NewByteArray(env, sizeof s);
    (*env)->SetByteArrayRegion(env, out, 0, sizeof s, (jbyte *) s);
    return out;
}

static void set_state(JNIEnv *env, jbyteArray state) {
    if (!state || (*env)->GetArrayLength(env, state) < (jsize) (STATE_INTS * sizeof(int))) return;
    int s[STATE_INTS];
    (*env)->GetByteArrayRegion(env, state, 0, sizeof s, (jbyte *) s);
    load_state_ints(s);
}

static int add_cheat(void) {
    return core.cheat_count < MAX_CHEATS ? core.cheat_count++ : -1;
}

static jboolean cheat_enabled(int id) {
    return id >= 0 && id < core.cheat_count && core.cheat_on[id] ? JNI_TRUE : JNI_FALSE;
}

static void enable_cheat(int id, jboolean on) {
    if (id >= 0 && id < core.cheat_count) core.cheat_on[id] = on ? 1 : 0;
}

/* --- com.zalbevo.starfish.emulator.* natives ---------------------------------------------------------- */

#define CLS(name) Java_com_zalbevo_starfish_emulator_##name

/* the methods every core has */
#define COMMON(name)                                                                                          \
    JNIEXPORT jobject JNICALL CLS(name##_capture)(JNIEnv *env, jobject self) { return capture_core(env); }     \
    JNIEXPORT void JNICALL CLS(name##_reset)(JNIEnv *env, jobject self) { reset_core(); }                       \
    JNIEXPORT jbyteArray JNICALL CLS(name##_getState)(JNIEnv *env, jobject self) { return get_state(env); }     \
    JNIEXPORT void JNICALL CLS(name##_setState)(JNIEnv *env, jobject self, jbyteArray s) { set_state(env, s); }

COMMON(EmulatorFc)
COMMON(EmulatorGb)
COMMON(EmulatorSfc)
COMMON(EmulatorFba)
COMMON(EmulatorArcade)
COMMON(EmulatorMd)

JNIEXPORT void JNICALL CLS(EmulatorFc_destroy)(JNIEnv *env, jobject self) { release(env); }
JNIEXPORT void JNICALL CLS(EmulatorGb_destroy)(JNIEnv *env, jobject self) { release(env); }
JNIEXPORT void JNICALL CLS(EmulatorSfc_destroy)(JNIEnv *env, jobject self) { release(env); }
JNIEXPORT void JNICALL CLS(EmulatorArcade_destroy)(JNIEnv *env, jobject self) { release(env); }
JNIEXPORT void JNICALL CLS(EmulatorMd_destroy)(JNIEnv *env, jobject self) { release(env); }

/* FC: _init(Context, String libDir, String romPath, boolean) */
JNIEXPORT jboolean JNICALL CLS(EmulatorFc__1init)(JNIEnv *env, jobject self, jobject ctx, jstring lib, jstring rom,
                                                  jboolean fds) {
    release(env);
    return init_core(env, rom, 256, 240, 44100, 2);
}

JNIEXPORT jobjectArray JNICALL CLS(EmulatorFc__1step)(JNIEnv *env, jobject self, jint k0, jint k1) {
    return step_core(env, k0, k1, 0, 0);
}

JNIEXPORT jint JNICALL CLS(EmulatorFc_addCheat)(JNIEnv *env, jobject self, jstring code, jint addr, jint value,
                                                jint compare, jint n) {
    return add_cheat();
}

/* flips the cheat and answers its new state */
JNIEXPORT jboolean JNICALL CLS(EmulatorFc_toggleCheat)(JNIEnv *env, jobject self, jint id) {
    enable_cheat(id, !cheat_enabled(id));
    return cheat_enabled(id);
}

/* GB: _init(Context, String romPath, String saveDir, boolean) */
JNIEXPORT jboolean JNICALL CLS(EmulatorGb__1init)(JNIEnv *env, jobject self, jobject ctx, jstring rom, jstring save,
                                                  jboolean fds) {
    release(env);
    return init_core(env, rom, 160, 144, 44100, 1);
}

JNIEXPORT jobjectArray JNICALL CLS(EmulatorGb_step)(JNIEnv *env, jobject self, jint k0) {
    return step_core(env, k0, 0, 0, 0);
}

JNIEXPORT jlong JNICALL CLS(EmulatorGb_createCheatSet)(JNIEnv *env, jobject self) { return add_cheat(); }

JNIEXPORT void JNICALL CLS(EmulatorGb_addCheat)(JNIEnv *env, jobject self, jlong set, jstring code) {}

JNIEXPORT void JNICALL CLS(EmulatorGb_setCheatSetEnable)(JNIEnv *env, jobject self, jlong set, jboolean on) {
    enable_cheat((int) set, on);
}

JNIEXPORT jboolean JNICALL CLS(EmulatorGb_getCheatSetEnable)(JNIEnv *env, jobject self, jlong set) {
    return cheat_enabled((int) set);
}

JNIEXPORT void JNICALL CLS(EmulatorGb_setTurbo)(JNIEnv *env, jobject self, jfloat scale) {}

/* SFC: init(Context, String romPath, boolean) */
JNIEXPORT jboolean JNICALL CLS(EmulatorSfc_init)(JNIEnv *env, jobject self, jobject ctx, jstring rom, jboolean slow) {
    release(env);
    return init_core(env, rom, 256, 224, 32040, 2);
}

JNIEXPORT jobjectArray JNICALL CLS(EmulatorSfc__1step)(JNIEnv *env, jobject self, jint k0, jint k1) {
    return step_core(env, k0, k1, 0, 0);
}

JNIEXPORT jint JNICALL CLS(EmulatorSfc_addCheat)(JNIEnv *env, jobject self, jstring code) { return add_cheat(); }

JNIEXPORT void JNICALL CLS(EmulatorSfc_setCheatEnable)(JNIEnv *env, jobject self, jint id, jboolean on) {
    enable_cheat(id, on);
}

JNIEXPORT jboolean JNICALL CLS(EmulatorSfc_getCheatEnable)(JNIEnv *env, jobject self, jint id) {
    return cheat_enabled(id);
}

/* FBA: _init(Context, String romPathWithoutZip, String romDir, boolean) */
JNIEXPORT jboolean JNICALL CLS(EmulatorFba__1init)(JNIEnv *env, jobject self, jobject ctx, jstring rom, jstring dir,
                                                   jboolean slow) {
    release(env);
    return init_core(env, rom, 384, 224, 48000, 4);
}

JNIEXPORT jobjectArray JNICALL CLS(EmulatorFba__1step)(JNIEnv *env, jobject self, jint k0, jint k1, jint k2, jint k3) {
    return step_core(env, k0, k1, k2, k3);
}

JNIEXPORT jint JNICALL CLS(EmulatorFba__1addCheat)(JNIEnv *env, jobject self, jstring code) { return add_cheat(); }

JNIEXPORT jboolean JNICALL CLS(EmulatorFba__1getCheatEnable)(JNIEnv *env, jobject self, jint id) {
    return cheat_enabled(id);
}

JNIEXPORT void JNICALL CLS(EmulatorFba__1setCheatEnable)(JNIEnv *env, jobject self, jint id, jboolean on) {
    enable_cheat(id, on);
}

/* ARCADE: _init(Context, String romPath, boolean); reports the load through publishRomLoadProgress */
JNIEXPORT jboolean JNICALL CLS(EmulatorArcade__1init)(JNIEnv *env, jobject self, jobject ctx, jstring rom,
                                                      jboolean slow) {
    jmethodID publish = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "publishRomLoadProgress", "(I)V");
    (*env)->CallVoidMethod(env, self, publish, -1);
    release(env);
    jboolean ok = init_core(env, rom, 384, 224, 44100, 4);
    (*env)->CallVoidMethod(env, self, publish, 100);
    (*env)->CallVoidMethod(env, self, publish, -2);
    return ok;
}

JNIEXPORT jobjectArray JNICALL CLS(EmulatorArcade__1step)(JNIEnv *env, jobject self, jint k0, jint k1, jint k2,
                                                          jint k3) {
    return step_core(env, k0, k1, k2, k3);
}

JNIEXPORT jint JNICALL CLS(EmulatorArcade__1addCheat)(JNIEnv *env, jobject self, jstring code) { return add_cheat(); }

JNIEXPORT jboolean JNICALL CLS(EmulatorArcade__1getCheatEnable)(JNIEnv *env, jobject self, jint id) {
    return cheat_enabled(id);
}

JNIEXPORT void JNICALL CLS(EmulatorArcade__1setCheatEnable)(JNIEnv *env, jobject self, jint id, jboolean on) {
    enable_cheat(id, on);
}

/* MD: init(Context, String romPath, String sramDir, String stateDir, boolean) */
JNIEXPORT jboolean JNICALL CLS(EmulatorMd_init)(JNIEnv *env, jobject self, jobject ctx, jstring rom, jstring sram,
                                                jstring state, jboolean debug) {
    release(env);
    return init_core(env, rom, 320, 224, 44100, 2);
}

JNIEXPORT jobjectArray JNICALL CLS(EmulatorMd__1step)(JNIEnv *env, jobject self, jint k0, jint k1) {
    return step_core(env, k0, k1, 0, 0);
}

/* --- ePSXe: com.epsxe.ePSXe.jni.libepsxe / libdetect (static natives) --------------------------------- */

#define PSX(name) Java_com_epsxe_ePSXe_jni_libepsxe_##name

JNIEXPORT jint JNICALL Java_com_epsxe_ePSXe_jni_libdetect_isNeon(JNIEnv *env, jclass cls) { return 0; }

JNIEXPORT void JNICALL PSX(setBios)(JNIEnv *env, jclass cls, jstring path) {}
JNIEXPORT void JNICALL PSX(setBootMode)(JNIEnv *env, jclass cls, jint mode) {}
JNIEXPORT void JNICALL PSX(setMemcardMode)(JNIEnv *env, jclass cls, jint mode) {}
JNIEXPORT void JNICALL PSX(setGpu)(JNIEnv *env, jclass cls, jstring gpu) {}
JNIEXPORT void JNICALL PSX(setSaveMode)(JNIEnv *env, jclass cls, jint mode, jint slot) {}
JNIEXPORT void JNICALL PSX(setMemcard1)(JNIEnv *env, jclass cls, jstring path) {}
JNIEXPORT void JNICALL PSX(setMemcard2)(JNIEnv *env, jclass cls, jstring path) {}

JNIEXPORT void JNICALL PSX(setSdCardPath)(JNIEnv *env, jclass cls, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(core.sdcard, sizeof core.sdcard, "%s", p);
    (*env)->ReleaseStringUTFChars(env, path, p);
}

JNIEXPORT void JNICALL PSX(setbuffer)(JNIEnv *env, jclass cls, jobject buffer) {
    core.video = (*env)->GetDirectBufferAddress(env, buffer);
}

/* loads the ROM; the PS pad bits are up 12, right 13, down 14, left 15 */
JNIEXPORT jint JNICALL PSX(loadepsxe)(JNIEnv *env, jclass cls, jstring rom, jint mode) {
    release(env);
    const char *path = (*env)->GetStringUTFChars(env, rom, NULL);
    int ok = read_rom(path);
    (*env)->ReleaseStringUTFChars(env, rom, path);
    if (!ok) return -1;
    core.width = 320;
    core.height = 240;
    core.rate = 44100;
    core.pads = 1;
    core.up = 1 << 12; core.right = 1 << 13; core.down = 1 << 14; core.left = 1 << 15;
    core.cheat_count = 0;
    core.pixels = calloc(core.width * core.height, sizeof(int));
    core.ps_pad = 0;
    core.slot = -1;
    reset_core();
    return 0;
}

JNIEXPORT void JNICALL PSX(setPadDataDown)(JNIEnv *env, jclass cls, jint bits, jint pad) { core.ps_pad |= bits; }
JNIEXPORT void JNICALL PSX(setPadDataUp)(JNIEnv *env, jclass cls, jint bits, jint pad) { core.ps_pad &= ~bits; }

JNIEXPORT jstring JNICALL PSX(getCode)(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, "STANDIN"); }

/* slot 10-19 saves to <sdcard>/epsxe/sstates/STANDIN.00<slot-10> on the next frame, 0-9 loads from it */
JNIEXPORT void JNICALL PSX(setsslot)(JNIEnv *env, jclass cls, jint slot) { core.slot = slot; }

static void ps_state_file(char *out, size_t size, int n) {
    snprintf(out, size, "%s/epsxe/sstates/STANDIN.%03d", core.sdcard, n);
}

JNIEXPORT void JNICALL PSX(runepsxeframe)(JNIEnv *env, jclass cls, jint w, jint h, jint mode) {
    if (!core.pixels) return;
    if (core.slot >= 0) {
        char file[1100];
        int s[STATE_INTS];
        ps_state_file(file, sizeof file, core.slot % 10);
        if (core.slot >= 10) {
            FILE *f = fopen(file, "wb");
            state_ints(s);
            if (f) { fwrite(s, sizeof s, 1, f); fclose(f); }
        } else {
            FILE *f = fopen(file, "rb");
            if (f) {
                if (fread(s, sizeof s, 1, f) == 1) load_state_ints(s);
                fclose(f);
            }
        }
        core.slot = -1;
    }
    core.keys[0] = core.ps_pad;
    run_frame();
}

JNIEXPORT jint JNICALL PSX(getwidth)(JNIEnv *env, jclass cls) { return core.pixels ? core.width : 0; }
JNIEXPORT jint JNICALL PSX(getheight)(JNIEnv *env, jclass cls) { return core.pixels ? core.height : 0; }

/* the frame into the setbuffer buffer as RGB 565 */
JNIEXPORT void JNICALL PSX(copyPixelsFromVRAMToBuffer)(JNIEnv *env, jclass cls) {
    if (!core.video || !core.pixels) return;
    unsigned short *out = core.video;
    for (int i = 0; i < core.width * core.height; i++) {
        int c = core.pixels[i];
        out[i] = (unsigned short) ((((c >> 19) & 0x1f) << 11) | (((c >> 10) & 0x3f) << 5) | ((c >> 3) & 0x1f));
    }
}

/* a frame of stereo 16-bit little-endian samples into buffer; answers the number of sample frames */
JNIEXPORT jint JNICALL PSX(getepsxesoundata)(JNIEnv *env, jclass cls, jbyteArray buffer, jint max, jint mode) {
    if (!core.pixels) return 0;
    jshortArray samples = make_samples(env);
    jsize n = (*env)->GetArrayLength(env, samples);
    if (n / 2 > max) n = max * 2;
    if (n * 2 > (*env)->GetArrayLength(env, buffer)) n = (*env)->GetArrayLength(env, buffer) / 4 * 2;
    jshort *data = (*env)->GetShortArrayElements(env, samples, NULL);
    (*env)->SetByteArrayRegion(env, buffer, 0, n * 2, (jbyte *) data);
    (*env)->ReleaseShortArrayElements(env, samples, data, JNI_ABORT);
    return n / 2;
}

JNIEXPORT void JNICALL PSX(quit)(JNIEnv *env, jclass cls) {
    release(env);
    core.video = NULL;
}
