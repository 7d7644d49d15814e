package com.zalbevo.starfish.emulator;

public class EmulatorFactory {

	/**
	 * Set only through setEmulator. It is independent of the per-type instances below.
	 */
	private static IEmulator mEmu;
	private static IEmulator mEmuFc;
	private static IEmulator mEmuGb;
	private static IEmulator mEmuSfc;
	private static IEmulator mEmuFba;
	private static IEmulator mEmuArcade;
	private static IEmulator mEmuMd;
	private static IEmulator mEmuPsp;
	private static IEmulator mEmuPs;
	private static IEmulator mEmuOns;
	private static IEmulator mEmuN64;
	private static IEmulator mEmuJava;

	public synchronized static IEmulator getEmulator() {
		return mEmu;
	}
	
	public synchronized static void setEmulator(IEmulator emu) {
		mEmu = emu;
	}

	/**
	 * Each type gets one instance, created on first request and reused afterwards. GB, GBC and GBA
	 * share a single instance. An unknown type returns null, and a null type throws
	 * NullPointerException from the switch.
	 */
	public synchronized static IEmulator getEmulator(String type) {
		switch (type) {
		case "FC":
			if (mEmuFc == null) {
				mEmuFc = new EmulatorFc();
			}
			return mEmuFc;
		case "GB":
		case "GBC":
		case "GBA":
			if (mEmuGb == null) {
				mEmuGb = new EmulatorGb();
			}
			return mEmuGb;
		case "SFC":
			if (mEmuSfc == null) {
				mEmuSfc = new EmulatorSfc();
			}
			return mEmuSfc;
		case "FBA":
			if (mEmuFba == null) {
				mEmuFba = new EmulatorFba();
			}
			return mEmuFba;
		case "ARCADE":
			if (mEmuArcade == null) {
				mEmuArcade = new EmulatorArcade();
			}
			return mEmuArcade;
		case "MD":
			if (mEmuMd == null) {
				mEmuMd = new EmulatorMd();
			}
			return mEmuMd;
		case "PSP":
			if (mEmuPsp == null) {
				mEmuPsp = new EmulatorPsp();
			}
			return mEmuPsp;
		case "PS":
			if (mEmuPs == null) {
				mEmuPs = new EmulatorPs();
			}
			return mEmuPs;
		case "ONS":
			if (mEmuOns == null) {
				mEmuOns = new EmulatorOns();
			}
			return mEmuOns;
		case "N64":
			if (mEmuN64 == null) {
				mEmuN64 = new EmulatorN64();
			}
			return mEmuN64;
		case "JAVA":
			if (mEmuJava == null) {
				mEmuJava = new EmulatorJava();
			}
			return mEmuJava;
		default:
			return null;
		}
	}
}
