/*
 * ViewModel owning one KeyMapStore and an observable widget list, which the constructor seeds
 * empty so that early observers read an empty list instead of null.
 */
package com.zalbevo.starfish.ui.vm;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import keymap.KeyMapStore;

import app.widget.HapticWidget;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class KeyMapModel extends ViewModel {
    private MutableLiveData<List<HapticWidget>> keyMap = new MutableLiveData<>();
    private KeyMapStore keyMapStore = new KeyMapStore();

    public KeyMapModel() {
        keyMap.setValue(CollectionsKt.<HapticWidget>emptyList());
    }

    public final KeyMapStore getKeyMapStore() {
        return keyMapStore;
    }

    public final MutableLiveData<List<HapticWidget>> getKeyMap() {
        return keyMap;
    }
}
