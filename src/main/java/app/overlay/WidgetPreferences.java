/*
 * Saves and restores per-emulator overlay tuning in SharedPreferences: viewport scale and offsets,
 * and each widget's scale, offsets and alpha. Every read and write goes through the one
 * preferences file per emulator chosen by prefsFor, with keys built from format strings, so a load
 * finds a save only when both use the same pattern. Loaders fill the passed object in place and
 * use defaults for keys never saved (scale 1.0, offsets 0, alpha 0.8). Savers batch their puts
 * into one editor and call apply, which updates memory at once and writes to disk in the
 * background.
 */
package app.overlay;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalbevo.starfish.ui.vm.LayoutConfigModel;

import app.common.StarfishUtils;

import java.util.Arrays;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import app.widget.HapticWidget;
import app.widget.ScalableLayoutWidget;

public final class WidgetPreferences {
    public static final WidgetPreferences instance = new WidgetPreferences();

    private WidgetPreferences() {
    }

    // One preferences file per emulator for the horizontal layout
    private final SharedPreferences prefsFor(Context context, String emulator) {
        // The file name joins resolveGameType of the emulator with a fixed "horizontal", so
        // emulator strings that resolve to the same game type share one file.
        String name = String.format("viewport_%s_%s", Arrays.copyOf(new Object[]{StarfishUtils.resolveGameType(emulator), "horizontal"}, 2));
        Intrinsics.checkNotNullExpressionValue(name, "format(this, *args)");
        SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "context.getSharedPrefere…L), Context.MODE_PRIVATE)");
        return sharedPreferences;
    }

    public final void loadViewport(Context context, String emulator, LayoutConfigModel.ViewportConfig config) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(emulator, "emulator");
        Intrinsics.checkNotNullParameter(config, "config");
        // Viewport values are kept in two independent sets, for example viewport_scale_with_ratio
        // and viewport_scale_without_ratio, so toggling keepRatio switches which saved values
        // load.
        String ratio = config.getKeepRatio() ? "with_ratio" : "without_ratio";
        SharedPreferences prefs = prefsFor(context, emulator);
        String scaleKey = String.format("viewport_scale_%s", Arrays.copyOf(new Object[]{ratio}, 1));
        Intrinsics.checkNotNullExpressionValue(scaleKey, "format(this, *args)");
        config.setScale(prefs.getFloat(scaleKey, 1.0f));
        String offsetXKey = String.format("viewport_offsetX_%s", Arrays.copyOf(new Object[]{ratio}, 1));
        Intrinsics.checkNotNullExpressionValue(offsetXKey, "format(this, *args)");
        config.setOffsetX(prefs.getInt(offsetXKey, 0));
        String offsetYKey = String.format("viewport_offsetY_%s", Arrays.copyOf(new Object[]{ratio}, 1));
        Intrinsics.checkNotNullExpressionValue(offsetYKey, "format(this, *args)");
        config.setOffsetY(prefs.getInt(offsetYKey, 0));
    }

    /**
     * Keys combine widget type and code: type T with code C gives widget_scale_T_C,
     * widget_offsetX_T_C and widget_offsetY_T_C. Two widgets with the same type and code read the
     * same entries. A widget never saved gets scale 1.0 and offsets 0,0.
     */
    public final void loadWidgetLayout(Context context, String emulator, ScalableLayoutWidget widget) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(emulator, "emulator");
        Intrinsics.checkNotNullParameter(widget, "widget");
        SharedPreferences prefs = prefsFor(context, emulator);
        String scaleKey = String.format("widget_scale_%s_%s", Arrays.copyOf(new Object[]{widget.getType(), widget.getCode()}, 2));
        Intrinsics.checkNotNullExpressionValue(scaleKey, "format(this, *args)");
        widget.setScale(prefs.getFloat(scaleKey, 1.0f));
        String offsetXKey = String.format("widget_offsetX_%s_%s", Arrays.copyOf(new Object[]{widget.getType(), widget.getCode()}, 2));
        Intrinsics.checkNotNullExpressionValue(offsetXKey, "format(this, *args)");
        widget.setOffsetX(prefs.getInt(offsetXKey, 0));
        String offsetYKey = String.format("widget_offsetY_%s_%s", Arrays.copyOf(new Object[]{widget.getType(), widget.getCode()}, 2));
        Intrinsics.checkNotNullExpressionValue(offsetYKey, "format(this, *args)");
        widget.setOffsetY(prefs.getInt(offsetYKey, 0));
    }

    /**
     * After setting alpha it also reloads scale and offsets, so one call restores a HapticWidget
     * completely.
     */
    public final void loadWidgetAlpha(Context context, String emulator, HapticWidget widget) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(emulator, "emulator");
        Intrinsics.checkNotNullParameter(widget, "widget");
        SharedPreferences prefs = prefsFor(context, emulator);
        String alphaKey = String.format("widget_alpha_%s_%s", Arrays.copyOf(new Object[]{widget.getType(), widget.getCode()}, 2));
        Intrinsics.checkNotNullExpressionValue(alphaKey, "format(this, *args)");
        widget.setAlpha(prefs.getFloat(alphaKey, 0.8f));
        loadWidgetLayout(context, emulator, widget);
    }

    public final void saveViewport(Context context, String emulator, LayoutConfigModel.ViewportConfig config) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(emulator, "emulator");
        Intrinsics.checkNotNullParameter(config, "config");
        // The keepRatio value at save time decides which of the two key sets loadViewport will
        // later read these values from.
        String ratio = config.getKeepRatio() ? "with_ratio" : "without_ratio";
        SharedPreferences.Editor editor = prefsFor(context, emulator).edit();
        String scaleKey = String.format("viewport_scale_%s", Arrays.copyOf(new Object[]{ratio}, 1));
        Intrinsics.checkNotNullExpressionValue(scaleKey, "format(this, *args)");
        editor.putFloat(scaleKey, config.getScale());
        String offsetXKey = String.format("viewport_offsetX_%s", Arrays.copyOf(new Object[]{ratio}, 1));
        Intrinsics.checkNotNullExpressionValue(offsetXKey, "format(this, *args)");
        editor.putInt(offsetXKey, config.getOffsetX());
        String offsetYKey = String.format("viewport_offsetY_%s", Arrays.copyOf(new Object[]{ratio}, 1));
        Intrinsics.checkNotNullExpressionValue(offsetYKey, "format(this, *args)");
        editor.putInt(offsetYKey, config.getOffsetY());
        editor.apply();
    }

    /**
     * Alphas are written and applied with one editor, then saveWidgetLayouts writes layouts with a
     * second editor. The two batches are applied separately, not as one edit.
     */
    public final void saveWidgetAlphas(Context context, String emulator, List<HapticWidget> widgets) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(emulator, "emulator");
        Intrinsics.checkNotNullParameter(widgets, "widgets");
        SharedPreferences.Editor editor = prefsFor(context, emulator).edit();
        for (HapticWidget hapticWidget : widgets) {
            String alphaKey = String.format("widget_alpha_%s_%s", Arrays.copyOf(new Object[]{hapticWidget.getType(), hapticWidget.getCode()}, 2));
            Intrinsics.checkNotNullExpressionValue(alphaKey, "format(format, *args)");
            editor.putFloat(alphaKey, hapticWidget.getAlpha());
        }
        editor.apply();
        saveWidgetLayouts(context, emulator, widgets);
    }

    /**
     * Uses the same three keys per widget that loadWidgetLayout reads. When the list holds two
     * widgets with the same type and code, the later one's values overwrite the earlier one's.
     */
    public final void saveWidgetLayouts(Context context, String emulator, List<? extends ScalableLayoutWidget> widgets) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(emulator, "emulator");
        Intrinsics.checkNotNullParameter(widgets, "widgets");
        SharedPreferences.Editor editor = prefsFor(context, emulator).edit();
        for (ScalableLayoutWidget scalableLayoutWidget : widgets) {
            String scaleKey = String.format("widget_scale_%s_%s", Arrays.copyOf(new Object[]{scalableLayoutWidget.getType(), scalableLayoutWidget.getCode()}, 2));
            Intrinsics.checkNotNullExpressionValue(scaleKey, "format(format, *args)");
            editor.putFloat(scaleKey, scalableLayoutWidget.getScale());
            String offsetXKey = String.format("widget_offsetX_%s_%s", Arrays.copyOf(new Object[]{scalableLayoutWidget.getType(), scalableLayoutWidget.getCode()}, 2));
            Intrinsics.checkNotNullExpressionValue(offsetXKey, "format(format, *args)");
            editor.putInt(offsetXKey, scalableLayoutWidget.getOffsetX());
            String offsetYKey = String.format("widget_offsetY_%s_%s", Arrays.copyOf(new Object[]{scalableLayoutWidget.getType(), scalableLayoutWidget.getCode()}, 2));
            Intrinsics.checkNotNullExpressionValue(offsetYKey, "format(format, *args)");
            editor.putInt(offsetYKey, scalableLayoutWidget.getOffsetY());
        }
        editor.apply();
    }
}
