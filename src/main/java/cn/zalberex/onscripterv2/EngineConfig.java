/*
 * Holds engine-wide settings as public static fields on an abstract class, so code reads and
 * writes them by class name without an instance; nothing here validates or synchronizes them, and
 * any change is seen by every reader.
 */
package cn.zalberex.onscripterv2;

/**
 * Misc config for the engine.
 */
public abstract class EngineConfig {
	/**
	 * Flags are boxed Boolean, so null can be assigned, and unboxing a null flag in a condition
	 * throws NullPointerException.
	 */
	public static Boolean flagEnabledOne = true;
	public static Boolean flagDisabledTwo = false;
	public static Boolean flagDisabledThree = false;
	public static Boolean flagDisabledFour = false;
	public static Boolean flagDisabledFive = false;
	public static Boolean flagDisabledSix = false;
	public static Boolean flagDisabledSeven = false;
	public static Boolean flagDisabledEight = false;
	public static Boolean flagDisabledNine = false;
	public static Boolean flagDisabledTen = false;
	public static Boolean flagDisabledEleven = false;
	public static Boolean flagDisabledTwelve = false;
	public static Boolean flagDisabledThirteen = false;
	public static Boolean flagDisabledFourteen = false;
	public static Boolean flagEnabledTwo = true;
	public static Boolean flagDisabledFifteen = false;
	public static Boolean flagDisabledSixteen = false;
	public static Boolean flagDisabledSeventeen = false;
	public static Boolean flagEnabledThree = true;
	public static Boolean flagEnabledFour = true;
	/**
	 * Counters start at zero and are plain int, so they wrap past Integer.MAX_VALUE.
	 */
	public static int counterA = 0;
	public static int counterB = 0;
	public static int counterC = 0;
	public static int counterD = 0;
	public static int counterE = 0;
	public static int counterF = 0;
	/**
	 * Default size 640 by 480, a 4:3 ratio.
	 */
	public static int screenWidth = 640;
	public static int screenHeight = 480;
	public static int counterG = 0;
	public static int counterH = 0;
	public static int frameRate = 15;
}
