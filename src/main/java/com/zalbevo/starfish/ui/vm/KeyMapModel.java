package com.zalbevo.starfish.ui.vm;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import keymap.KeyMapStore;

import util.WidgetUtils;

public final class KeyMapModel extends ViewModel {
    private MutableLiveData keyMap = new MutableLiveData();
    private KeyMapStore keyMapStore = new KeyMapStore();

    public KeyMapModel() {
        keyMap.setValue(WidgetUtils.createDefaultKeyMap());
    }

    public final KeyMapStore getKeyMapStore() {
        return keyMapStore;
    }

    public final MutableLiveData getKeyMap() {
        return keyMap;
    }
}
