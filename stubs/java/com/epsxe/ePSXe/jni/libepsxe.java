// Stand-in for ePSXe's JNI class com.epsxe.ePSXe.jni.libepsxe, the PlayStation core that EmulatorPs drives.
// Its natives are served by the stand-in core stubs/core/core.c (loaded as libps.so / libps_tegra2.so).
package com.epsxe.ePSXe.jni;

import java.nio.ByteBuffer;

public class libepsxe {

    public static native void setBios(String path);

    public static native void setBootMode(int mode);

    public static native void setSdCardPath(String path);

    public static native void setMemcardMode(int mode);

    public static native void setbuffer(ByteBuffer buffer);

    public static native void setGpu(String gpu);

    public static native void setSaveMode(int mode, int slot);

    public static native void setMemcard1(String path);

    public static native void setMemcard2(String path);

    public static native int loadepsxe(String romPath, int mode);

    public static native void setPadDataUp(int bits, int pad);

    public static native void setPadDataDown(int bits, int pad);

    public static native void runepsxeframe(int width, int height, int mode);

    public static native int getepsxesoundata(byte[] buffer, int frames, int mode);

    public static native int getwidth();

    public static native int getheight();

    public static native void copyPixelsFromVRAMToBuffer();

    public static native void setsslot(int slot);

    public static native String getCode();

    public static native void quit();
}
