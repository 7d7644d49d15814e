package model;

import gamepad.ButtonResolver;

/** A button (value 1) or a d-pad direction (value 1-8) in a super button step; code is a Button2 name. */
public class SuperButtonItem {
    public ButtonResolver.InputType type;
    public String code;
    public int value;

    public SuperButtonItem(ButtonResolver.InputType type, String code, int value) {
        this.type = type;
        this.code = code;
        this.value = value;
    }

    public ButtonResolver.InputType getInputType() {
        return type;
    }

    public int getDirection() {
        return value;
    }

    public int getIndex() {
        return value;
    }
}
