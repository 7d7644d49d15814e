/*
 * ViewModel for editing a set of super buttons. Each button in ButtonResolver's super-button list
 * gets its own observable ButtonEntry, and selectedButton switches to whichever of those the
 * selectedSuper value names. Size and enabled flags are separate observable values, seeded with
 * SMALL and true alongside the SUPER1 selection in the constructor.
 */
package com.zalbevo.starfish.ui.vm;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import gamepad.ButtonResolver;

import kotlin.jvm.internal.DefaultConstructorMarker;

import model.ButtonEntry;

public final class SuperButtonViewModel extends ViewModel {
    public static final SuperButtonViewModel.Companion Companion = new SuperButtonViewModel.Companion(null);
    private MutableLiveData<ButtonResolver.Button2> selectedSuper = new MutableLiveData<>();
    /**
     * LinkedHashMap keeps entries in the order getSuperButtons returned them.
     */
    private Map<ButtonResolver.Button2, MutableLiveData<ButtonEntry>> buttonsByType;
    private final LiveData<ButtonEntry> selectedButton;
    private MutableLiveData<ButtonSize> buttonSize;
    private MutableLiveData<Boolean> enabled;

    public final LiveData<ButtonEntry> getSelectedButton() {
        return this.selectedButton;
    }

    public SuperButtonViewModel() {
        this.buttonsByType = new LinkedHashMap();
        // Follows the LiveData of whichever super button is currently selected
        this.selectedButton = Transformations.switchMap(selectedSuper, button -> buttonSource(SuperButtonViewModel.this, button));
        this.buttonSize = new MutableLiveData();
        this.enabled = new MutableLiveData();

        for (ButtonResolver.Button2 button : (List<ButtonResolver.Button2>) ButtonResolver.INSTANCE.getSuperButtons()) {
            this.buttonsByType.put(button, new MutableLiveData());
            MutableLiveData buttonData = this.buttonsByType.get(button);
            if (buttonData == null) {
                continue;
            }
            // Each entry starts with only its code set to the button it belongs to.
            ButtonEntry entry = new ButtonEntry();
            entry.code = button;
            buttonData.setValue(entry);
        }

        // If SUPER1 were absent from the super-button list, buttonSource would return null and
        // selectedButton would have no source to follow.
        selectedSuper.setValue(ButtonResolver.Button2.SUPER1);
        buttonSize.setValue(SuperButtonViewModel.ButtonSize.SMALL);
        enabled.setValue(true);
    }

    public final MutableLiveData<ButtonResolver.Button2> getSelectedSuper() {
        return this.selectedSuper;
    }

    public final Map<ButtonResolver.Button2, MutableLiveData<ButtonEntry>> getButtonsByType() {
        return this.buttonsByType;
    }

    public final MutableLiveData<Boolean> getEnabled() {
        return this.enabled;
    }

    public final MutableLiveData<ButtonSize> getButtonSize() {
        return this.buttonSize;
    }

    private static final LiveData findButton(SuperButtonViewModel model, ButtonResolver.Button2 button) {
        return model.buttonsByType.get(button);
    }

    /**
     * Returns the map's LiveData for the button, or null when the button has no entry.
     */
    public static LiveData buttonSource(SuperButtonViewModel model, ButtonResolver.Button2 button) {
        return findButton(model, button);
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
