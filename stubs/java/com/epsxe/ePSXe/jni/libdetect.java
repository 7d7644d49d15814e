// Stand-in for ePSXe's JNI class com.epsxe.ePSXe.jni.libdetect (CPU detection in libdetect.so).
// Its native is served by the stand-in core stubs/core/core.c.
package com.epsxe.ePSXe.jni;

public class libdetect {

    public static native int isNeon();
}
