package com.zalbevo.starfish.emulator;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.common.collect.Maps;

import rx.functions.Action1;

import java.util.Map;

import app.emulator.pacing.ControllerThread;

import rx.Observable;

import rx.android.schedulers.AndroidSchedulers;

public class EmulatorArcade extends IEmulator.Emulator {

	private static final int GAMEPAD_COUNT = 4;

	private Map<String, Integer> mCheats = Maps.newHashMap();
	private IEmulator.RomLoadCallback mRomLoadCallback;
	
	@Override
	public int getGamepadCount() {
		return GAMEPAD_COUNT;
	}

	@Override
	public ControllerThread.PacingMode getControllerType() {
		return ControllerThread.PacingMode.NONE;
	}

	@Override
	public String[] dependencyLibraries(Context context) {
		return new String[] { "libarcade.so" };
	}

	@Override
	public synchronized boolean init(Context context, String rom, boolean slow) {
		return _init(context, rom, slow);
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
		// Only the first four entries are passed, so inputs must hold at least four.
		return _step(inputs[0], inputs[1], inputs[2], inputs[3]);
	}

	@Override
	public synchronized native void reset();

	@Override
	public synchronized native void destroy();

	@Override
	public synchronized native Bitmap capture();

	@Override
	public synchronized native byte[] getState();

	@Override
	public synchronized native void setState(byte[] state);

	/**
	 * A cheat that was never added reads as disabled.
	 */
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
		Integer index =	mCheats.get(cheat);
		if(index == null) {
			index = _addCheat(cheat);
			// A cheat the native side rejects with -1 is not cached, so the next call tries to add
			// it again.
			if(-1 == index) return;
			mCheats.put(cheat, index);
		}
		_setCheatEnable(index, enable);
	}

	@Override
	public void setLoadCallback(IEmulator.RomLoadCallback callback) {
		mRomLoadCallback = callback;
	}

	// -1 means load start, -2 means load finish, anything else is progress
	public void publishRomLoadProgress(int progress) {
		Observable.just(progress)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Integer>() {
					@Override
					public void call(Integer progress) {
						IEmulator.RomLoadCallback callback = mRomLoadCallback;
						if (callback == null) return;
						switch (progress) {
							case -1:
								callback.loadStart();
								break;
							case -2:
								callback.loadFinish();
								break;
							default:
								callback.loadProgress(progress);
								break;
						}
					}
				});
	}

	public native boolean _init(Context context, String rom, boolean slow);
	public native Object[] _step(int p1, int p2, int p3, int p4);
	public native int _addCheat(String cheat);
	public native boolean _getCheatEnable(int index);
	public native void _setCheatEnable(int index, boolean enable);
}
