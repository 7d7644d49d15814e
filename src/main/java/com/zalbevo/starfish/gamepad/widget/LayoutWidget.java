/*
 * Describes a gamepad control that adds a position (cx, cy) and a size to the input type and code
 * that ControlState holds. It also carries a Gson deserializer that builds one from a JSON object.
 * The deserializer turns the "type" string into an InputType constant and has
 * ButtonResolver.INSTANCE resolve the "code" string for that type. It then reads the four integer
 * fields and passes all six values to the constructor.
 */
package com.zalbevo.starfish.gamepad.widget;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;

import app.widget.ControlState;
import gamepad.ButtonResolver;

import java.lang.reflect.Type;

/**
 * All four layout values are final and set only in the constructor, so a widget's position and
 * size never change after creation.
 */
public class LayoutWidget extends ControlState {

    private final int cx;
    private final int cy;
    private final int width;
    private final int height;

    public LayoutWidget(ButtonResolver.InputType type, Object code,
                        int cx, int cy, int width, int height) {
        super(type, code);
        this.cx = cx;
        this.cy = cy;
        this.width = width;
        this.height = height;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final int getCy() {
        return cy;
    }

    public final int getCx() {
        return cx;
    }

    public final static class LayoutWidgetJsonDeserializer implements com.google.gson.JsonDeserializer<LayoutWidget> {

        @Override
        public LayoutWidget deserialize(JsonElement json,
                                                   Type type, JsonDeserializationContext context) {
            String typeStr = json.getAsJsonObject().get("type").getAsString();
            String codeStr = json.getAsJsonObject().get("code").getAsString();
            // valueOf needs the exact constant name and throws IllegalArgumentException otherwise;
            // a missing key makes get return null, so the chained call throws
            // NullPointerException.
            ButtonResolver.InputType inputType = ButtonResolver.InputType.valueOf(typeStr);
            // Resolution depends on inputType, so it must come after the enum lookup.
            Object code = ButtonResolver.INSTANCE.resolve(inputType, codeStr);
            int cx = json.getAsJsonObject().get("cx").getAsInt();
            int cy = json.getAsJsonObject().get("cy").getAsInt();
            int width = json.getAsJsonObject().get("width").getAsInt();
            int height = json.getAsJsonObject().get("height").getAsInt();
            return new LayoutWidget(inputType, code, cx, cy, width, height);
        }
    }
}
