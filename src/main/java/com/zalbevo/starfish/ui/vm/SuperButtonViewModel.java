package com.zalbevo.starfish.ui.vm;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.arch.lifecycle.ViewModel;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import gamepad.ButtonResolver;

import runtime.DefaultConstructorMarker;

import button.ButtonEntry;

public final class SuperButtonViewModel extends ViewModel {
    public static final SuperButtonViewModel.Companion Companion = new SuperButtonViewModel.Companion(null);
    private MutableLiveData selectedSuper = new MutableLiveData();
    private Map buttonsByType;
    private final LiveData selectedButton;
    private MutableLiveData buttonSize;
    private MutableLiveData enabled;

    public final LiveData getSelectedButton() {
        return this.selectedButton;
    }

    public SuperButtonViewModel() {
        this.buttonsByType = new LinkedHashMap();
        // Follows the LiveData of whichever super button is currently selected
        LiveData source = Transformations.switchMap(selectedSuper, button -> buttonSource(SuperButtonViewModel.this, (ButtonResolver.Button2) button));
        this.selectedButton = source;
        this.buttonSize = new MutableLiveData();
        this.enabled = new MutableLiveData();

        for (ButtonResolver.Button2 button : (List<ButtonResolver.Button2>) ButtonResolver.INSTANCE.getSuperButtons()) {
            this.buttonsByType.put(button, new MutableLiveData());
            MutableLiveData buttonData = (MutableLiveData) this.buttonsByType.get(button);
            if (buttonData == null) {
                continue;
            }
            ButtonEntry entry = new ButtonEntry();
            entry.button = button;
            buttonData.setValue(entry);
        }

        selectedSuper.setValue(ButtonResolver.Button2.SUPER1);
        buttonSize.setValue(SuperButtonViewModel.ButtonSize.SMALL);
        enabled.setValue(true);
    }

    public final MutableLiveData getSelectedSuper() {
        return this.selectedSuper;
    }

    public final Map getButtonsByType() {
        return this.buttonsByType;
    }

    public final MutableLiveData getEnabled() {
        return this.enabled;
    }

    public final MutableLiveData getButtonSize() {
        return this.buttonSize;
    }

    private static final LiveData findButton(SuperButtonViewModel this$0, ButtonResolver.Button2 button) {
        return (LiveData)this$0.buttonsByType.get(button);
    }

    public static LiveData buttonSource(SuperButtonViewModel this$0, ButtonResolver.Button2 button) {
        return findButton(this$0, button);
    }

    public enum ButtonSize {
        SMALL,
        LARGE
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
