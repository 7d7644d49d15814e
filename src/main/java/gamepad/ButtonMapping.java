/*
 * Static lookup tables built once when the class loads and exposed through a singleton's getters.
 * A button reaches its mask in two steps: getButtonCodes maps a Button2 value to a numeric code,
 * and getBitMasks maps that code to a value. For example, A gives code 0 and mask 1, and C gives
 * code 13 and mask 131072. The getters return the shared map instances themselves.
 */
package gamepad;

import kotlin.collections.MapsKt;

import java.util.Map;

import kotlin.TuplesKt;

/**
 * Fixed lookup tables for gamepad buttons.
 */
public final class ButtonMapping {
    public static final ButtonMapping INSTANCE = new ButtonMapping();

    private static final Map<Integer, Integer> bitMasks;
    private static final Map<ButtonResolver.Button2, Integer> buttonCodes;
    private static final Map<Integer, Integer> shifts;
    private static final Map<Integer, Integer> pairs;
    private static final Map<Integer, Integer> codeByIndex;

    private ButtonMapping() {
    }

    public final Map<Integer, Integer> getCodeByIndex() {
        return codeByIndex;
    }

    public final Map<Integer, Integer> getShifts() {
        return shifts;
    }

    public final Map<Integer, Integer> getBitMasks() {
        return bitMasks;
    }

    public final Map<ButtonResolver.Button2, Integer> getButtonCodes() {
        return buttonCodes;
    }

    static {
        // Each mask value is a distinct single bit, so the masks for several held buttons can be
        // combined with OR and tested one by one.
        bitMasks = MapsKt.mapOf(TuplesKt.to(0, 1), TuplesKt.to(1, 2), TuplesKt.to(13, 131072), TuplesKt.to(19, 8388608), TuplesKt.to(20, 16777216), TuplesKt.to(21, 33554432), TuplesKt.to(2, 256), TuplesKt.to(3, 512), TuplesKt.to(14, 262144), TuplesKt.to(15, 524288), TuplesKt.to(16, 1048576), TuplesKt.to(17, 2097152), TuplesKt.to(18, 4194304), TuplesKt.to(7, 2048), TuplesKt.to(8, 4096), TuplesKt.to(9, 8192), TuplesKt.to(10, 16384), TuplesKt.to(11, 32768), TuplesKt.to(12, 65536), TuplesKt.to(4, 4), TuplesKt.to(5, 8), TuplesKt.to(6, 1024));
        // Keys run from 1 to 9 and there is no entry for 0, so looking up 0 returns null.
        codeByIndex = MapsKt.mapOf(TuplesKt.to(1, 0), TuplesKt.to(2, 16), TuplesKt.to(3, 144), TuplesKt.to(4, 128), TuplesKt.to(5, 160), TuplesKt.to(6, 32), TuplesKt.to(7, 96), TuplesKt.to(8, 64), TuplesKt.to(9, 80));
        // Only 22 of the 29 Button2 constants have a code; THUMB_L, THUMB_R, SUPER1 to SUPER4 and
        // SPACE are absent and look up as null.
        buttonCodes = MapsKt.mapOf(TuplesKt.to(ButtonResolver.Button2.A, 0), TuplesKt.to(ButtonResolver.Button2.B, 1), TuplesKt.to(ButtonResolver.Button2.C, 13), TuplesKt.to(ButtonResolver.Button2.D, 19), TuplesKt.to(ButtonResolver.Button2.E, 20), TuplesKt.to(ButtonResolver.Button2.F, 21), TuplesKt.to(ButtonResolver.Button2.X, 2), TuplesKt.to(ButtonResolver.Button2.Y, 3), TuplesKt.to(ButtonResolver.Button2.Z, 14), TuplesKt.to(ButtonResolver.Button2.CROSS, 15), TuplesKt.to(ButtonResolver.Button2.CIRCLE, 16), TuplesKt.to(ButtonResolver.Button2.SQUARE, 17), TuplesKt.to(ButtonResolver.Button2.TRIANGLE, 18), TuplesKt.to(ButtonResolver.Button2.L, 7), TuplesKt.to(ButtonResolver.Button2.R, 8), TuplesKt.to(ButtonResolver.Button2.L1, 9), TuplesKt.to(ButtonResolver.Button2.R1, 10), TuplesKt.to(ButtonResolver.Button2.L2, 11), TuplesKt.to(ButtonResolver.Button2.R2, 12), TuplesKt.to(ButtonResolver.Button2.SELECT, 4), TuplesKt.to(ButtonResolver.Button2.START, 5), TuplesKt.to(ButtonResolver.Button2.COIN, 6));
        pairs = MapsKt.mapOf(TuplesKt.to(0, 0), TuplesKt.to(1, 1));
        // Each key from 0 to 8 maps to itself plus one.
        shifts = MapsKt.mapOf(TuplesKt.to(0, 1), TuplesKt.to(1, 2), TuplesKt.to(2, 3), TuplesKt.to(3, 4), TuplesKt.to(4, 5), TuplesKt.to(5, 6), TuplesKt.to(6, 7), TuplesKt.to(7, 8), TuplesKt.to(8, 9));
    }
}
