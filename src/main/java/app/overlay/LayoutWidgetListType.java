/*
 * Gson type token for a LayoutWidget list, keeping the element type past erasure.
 */
package app.overlay;

import com.zalbevo.starfish.gamepad.widget.LayoutWidget;

import java.util.List;

import com.google.gson.reflect.TypeToken;

public final class LayoutWidgetListType extends TypeToken<List<? extends LayoutWidget>> {
    LayoutWidgetListType() {
    }
}
