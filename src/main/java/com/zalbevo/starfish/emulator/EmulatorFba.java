package com.zalbevo.starfish.emulator;

import android.content.Context;
import android.graphics.Bitmap;

import app.common.StarfishUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.emulator.pacing.ControllerThread;

public class EmulatorFba extends IEmulator.Emulator {

	private static final int GAMEPAD_COUNT = 4;

	private Map<String, Integer> mCheats = new HashMap<String, Integer>();
	
	@Override
	public int getGamepadCount() {
		return GAMEPAD_COUNT;
	}

	@Override
	public int getAudioSample() {
		return 48000;
	}

	@Override
	public ControllerThread.PacingMode getControllerType() {
		return ControllerThread.PacingMode.FPS;
	}

	@Override
	public String[] dependencyLibraries(Context context) {
		return new String[] { "libfba.so" };
	}

	@Override
	public synchronized boolean init(Context context, String rom, boolean slow) {
		// Cheat indices are dropped on every init, so cheats must be enabled again after loading a
		// rom.
		mCheats.clear();
		File emu = StarfishUtils.getEmulatorFile(context, "FBA");
		String romDir = emu.getAbsolutePath();
		// The native side takes the rom name without ".zip": "game.zip" becomes "game". It looks
		// the rom up under the FBA emulator directory.
		if(rom.endsWith(".zip")) {
			rom = rom.substring(0, rom.length() - 4);
		}
		return _init(context, rom, romDir, slow);
	}

	// remaps bits 0, 17 and 23 of each input to bits 8, 0 and 9
	@Override
	public synchronized Object[] step(int[] inputs) {
		for(int i = 0; i < inputs.length; i ++) {
			int input = inputs[i];
			boolean button0 = (input & 1) != 0;
			boolean button17 = (input & 0x20000) != 0;
			boolean button23 = (input & 0x800000) != 0;
			inputs[i] = inputs[i] & ~1;
			inputs[i] = inputs[i] & ~0x20000;
			inputs[i] = inputs[i] & ~0x800000;
			if(button0) {
				inputs[i] = inputs[i] | 0x100;	// button0
			} else {
				inputs[i] = inputs[i] & ~0x100;	// button0
			}
			if(button17) {
				inputs[i] = inputs[i] | 1;		// button17
			} else {
				inputs[i] = inputs[i] & ~1;		// button17
			}
			if(button23) {
				inputs[i] = inputs[i] | 0x200;	// button23
			} else {
				inputs[i] = inputs[i] & ~0x200;	// button23
			}
		}
		// Reads inputs[0] to inputs[3], so at least four entries are required.
		return _step(inputs[0], inputs[1], inputs[2], inputs[3]);
	}

	@Override
	public synchronized native void reset();

	/**
	 * Nothing is released here, unlike reset, which goes to the native side.
	 */
	@Override
	public void destroy() {
	}

	@Override
	public synchronized native Bitmap capture();

	@Override
	public synchronized native byte[] getState();

	@Override
	public synchronized native void setState(byte[] state);

	@Override
	public boolean getCheatEnable(String cheat) {
		Integer index = mCheats.get(cheat);
		if(index == null) {
			return false;
		} else {
			return _getCheatEnable(index);
		}
	}

	@Override
	public void setCheatEnable(String cheat, boolean enable) {
		Integer index = mCheats.get(cheat);
		if(index == null) {
			index = _addCheat(cheat);
			mCheats.put(cheat, index);
		}
		_setCheatEnable(index, enable);
	}

	public native boolean _init(Context context, String rom, String romDir, boolean slow);
	public native Object[] _step(int p1, int p2, int p3, int p4);
	public native int _addCheat(String cheat);
	public native boolean _getCheatEnable(int index);
	public native void _setCheatEnable(int index, boolean enable);
}
