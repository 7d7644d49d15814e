/*
 * Drives the static libepsxe bindings through the emulator interface. init sets up the BIOS path,
 * a private sdcard-style folder, memory cards and a direct video buffer, then loads the game. step
 * maps pad 0's bits onto pad button presses, runs one frame, and returns a bitmap and 16-bit audio
 * samples. Save states travel as files in an sstates folder named after the core's game code, and
 * capture returns the bitmap from the last frame.
 */
package com.zalbevo.starfish.emulator;

import android.content.Context;
import android.graphics.Bitmap;

import app.common.StarfishUtils;

import app.emulator.pacing.ControllerThread;

import com.epsxe.ePSXe.jni.libdetect;
import com.epsxe.ePSXe.jni.libepsxe;
import com.google.common.collect.ImmutableMap;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Map;

public class EmulatorPs extends IEmulator.Emulator {

    private static final String TAG = EmulatorPs.class.getSimpleName();
    public static final String BIOS_FILE_NAME = "bios.bin";

    // input bit index -> pad bit index
    private static final Map<Integer, Integer> mKeymap = ImmutableMap.<Integer, Integer>builder()
        .put(21, 7)
        .put(19, 6)
        .put(22, 4)
        .put(20, 5)

        .put(13, 2)
        .put(14, 3)
        .put(15, 0)
        .put(16, 1)

        .put(6, 15)
        .put(7, 13)

        .put(4, 12)
        .put(5, 14)
        .put(3, 11)
        .put(2, 8)
        .build();

    /**
     * Root folder under which "epsxe/saves" and "epsxe/sstates" are created.
     */
    private File mDummySdcard;
    /**
     * Direct buffer of 640 * 512 * 2 = 655,360 bytes, enough for a 640 by 512 frame at two bytes
     * per RGB_565 pixel.
     */
    private ByteBuffer mVideoBuff;
    private byte[] mAudioBuff;
    /**
     * Reused across frames, so the bitmap from capture is overwritten by the next step.
     */
    private Bitmap mBitmap;

    @Override
    public synchronized boolean init(Context context, String uri, boolean debug) {
        mAudioBuff = new byte[66536];
        mVideoBuff = ByteBuffer.allocateDirect(640 * 512 * 2);

        mDummySdcard = StarfishUtils.getEmulatorFile(context, "PS");
        if (!mDummySdcard.exists()) {
            mDummySdcard.mkdirs();
        }

        File saveDir = new File(mDummySdcard, "epsxe/saves");
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }

        // Same folder as mDummySdcard; the BIOS is expected at bios.bin inside it.
        File srmDir = StarfishUtils.getEmulatorFile(context, "PS");

        libepsxe.setBios(new File(srmDir, BIOS_FILE_NAME).getAbsolutePath());
        libepsxe.setBootMode(1);
        libepsxe.setSdCardPath(mDummySdcard.getAbsolutePath());
        libepsxe.setMemcardMode(0);
        libepsxe.setbuffer(mVideoBuff);
        libepsxe.setGpu("GPUCORE");
        libepsxe.setSaveMode(1, 0);
        // The two memory card files live in the saves folder created above.
        libepsxe.setMemcard1(new File(saveDir, "memcard0000.mcr").getAbsolutePath());
        libepsxe.setMemcard2(new File(saveDir, "memcard0001.mcr").getAbsolutePath());
        libepsxe.loadepsxe(uri, 0);
        return true;
    }

    @Override
    public String[] dependencyLibraries(Context context) {
        // If libdetect.so is present it is loaded, and isNeon returning 1 selects the tegra2
        // build. A missing detector or any other result selects the plain build.
        File libDetect = new File(StarfishUtils.getLibDir(context), "libdetect.so");
        if (!libDetect.exists()) {
            return new String[] {
                "libps.so"
            };
        } else {
            System.load(libDetect.getAbsolutePath());
            int ret = libdetect.isNeon();
            if (1 == ret) {
                return new String[] {
                    "libps_tegra2.so"
                };
            } else {
                return new String[] {
                    "libps.so"
                };
            }
        }
    }

    @Override
    public synchronized Bitmap capture() {
        return mBitmap;
    }

    @Override
    public synchronized Object[] step(int[] keypress) {
        int joy = keypress[0];
        // Every mapped bit from 0 to 22 is sent as up or down on every frame, so releases reach
        // the core too. For example, joy = 1 << 13 presses pad bit 2 (value 4) and releases the
        // rest.
        for (int i = 0; i <= 22; i++) {
            if (mKeymap.get(i) == null) {
                continue;
            }
            int padBit = 1 << mKeymap.get(i);

            if ( ( ( 1 << i ) & joy ) == 0 )
                libepsxe.setPadDataUp( padBit, 0 );
            else
                libepsxe.setPadDataDown( padBit, 0 );
        }
        libepsxe.runepsxeframe(800, 480, 0);

        Object[] ret = new Object[2];
        // The returned length counts stereo sample pairs, so audioLen * 4 bytes become audioLen *
        // 2 shorts. For example, 735 gives 1470 shorts from 2940 bytes. With no audio, ret[1]
        // stays null.
        int audioLen = libepsxe.getepsxesoundata(mAudioBuff, 2048, 0);
        if (audioLen > 0) {
            short[] audioBuff = new short[audioLen * 2];
            ByteBuffer.wrap(Arrays.copyOf(mAudioBuff, audioLen * 2 * 2))
                .order(ByteOrder.LITTLE_ENDIAN)
                .asShortBuffer()
                .get(audioBuff);
            ret[1] = audioBuff;
        }

        // Without a positive frame size, ret[0] is left null and only audio is returned.
        if (libepsxe.getwidth() <= 0 || libepsxe.getheight() <= 0) {
            return ret;
        }
        // The bitmap is reused while the core's size matches and recreated when it changes.
        if (mBitmap == null
            || libepsxe.getwidth() != mBitmap.getWidth() || libepsxe.getheight() != mBitmap.getHeight()) {
            mBitmap = Bitmap.createBitmap(libepsxe.getwidth(), libepsxe.getheight(), Bitmap.Config.RGB_565);
        }
        libepsxe.copyPixelsFromVRAMToBuffer();
        mBitmap.copyPixelsFromBuffer(mVideoBuff);
        ret[0] = mBitmap;
        // Resets the buffer position to 0 so the next copy reads from the start.
        mVideoBuff.clear();
        return ret;
    }

    @Override
    public synchronized void reset() {

    }

    @Override
    public synchronized byte[] getState() {
        // The folder is wiped so the only file present is the one written for this save.
        File srmDir = new File(mDummySdcard, "epsxe/sstates");
        StarfishUtils.deleteRecursive(srmDir);
        srmDir.mkdirs();

        libepsxe.setsslot(10);
        // Slot 10 is selected and one frame with all buttons released is stepped before
        // "<code>.000" is read. Null is returned if reading fails.
        step(new int[]{0});
        File srmFile = new File(srmDir, libepsxe.getCode() + ".000");
        try {
            return Files.toByteArray(srmFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public synchronized void setState(byte[] state) {
        File srmDir = new File(mDummySdcard, "epsxe/sstates");
        StarfishUtils.deleteRecursive(srmDir);
        srmDir.mkdirs();

        // The state is written to the same "<code>.000" name getState reads, and slot 0 is
        // selected afterwards.
        File srmFile = new File(srmDir, libepsxe.getCode() + ".000");
        try {
            Files.write(state, srmFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        libepsxe.setsslot(0);
    }

    @Override
    public synchronized void destroy() {
        libepsxe.quit();
    }

    @Override
    public ControllerThread.PacingMode getControllerType() {
        // Frames are paced by sound.
        return ControllerThread.PacingMode.SOUND;
    }

}
