package model;

import com.google.gson.Gson;

import gamepad.ButtonResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * A super button: the pad button it sits on, its steps (one ItemGroup each) and whether it repeats while held.
 * Stored with Gson (column super_buttons, the ROM's .sb file).
 */
public class ButtonEntry {
    public ButtonResolver.Button2 code;
    public List<ItemGroup> itemGroups = new ArrayList<>();
    public boolean loop;

    public ButtonResolver.Button2 getButton() {
        return code;
    }

    public void setButton(ButtonResolver.Button2 button) {
        this.code = button;
    }

    public List<ItemGroup> getButtons() {
        return itemGroups;
    }

    public List<ItemGroup> getItems() {
        return itemGroups;
    }

    public boolean getChecked() {
        return loop;
    }

    public void setChecked(boolean checked) {
        this.loop = checked;
    }

    /** Reads a super button as stored before version 142. */
    public static ButtonEntry convertSuperButton(Object superButton) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJsonTree(superButton), ButtonEntry.class);
    }
}
