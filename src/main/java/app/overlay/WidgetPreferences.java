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
    private final SharedPreferences prefsFor(Context context, String str) {
        String strFormat = String.format("viewport_%s_%s", Arrays.copyOf(new Object[]{StarfishUtils.resolveGameType(str), "horizontal"}, 2));
        Intrinsics.checkNotNullExpressionValue(strFormat, "format(this, *args)");
        SharedPreferences sharedPreferences = context.getSharedPreferences(strFormat, Context.MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "context.getSharedPrefere…L), Context.MODE_PRIVATE)");
        return sharedPreferences;
    }

    public final void loadViewport(Context context, String emulator, LayoutConfigModel.ViewportConfig config) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(emulator, "emulator");
        Intrinsics.checkNotNullParameter(config, "config");
        String str = config.getKeepRatio() ? "with_ratio" : "without_ratio";
        SharedPreferences sharedPreferencesPrefsFor = prefsFor(context, emulator);
        String strFormat = String.format("viewport_scale_%s", Arrays.copyOf(new Object[]{str}, 1));
        Intrinsics.checkNotNullExpressionValue(strFormat, "format(this, *args)");
        config.setScale(sharedPreferencesPrefsFor.getFloat(strFormat, 1.0f));
        String strFormat2 = String.format("viewport_offsetX_%s", Arrays.copyOf(new Object[]{str}, 1));
        Intrinsics.checkNotNullExpressionValue(strFormat2, "format(this, *args)");
        config.setOffsetX(sharedPreferencesPrefsFor.getInt(strFormat2, 0));
        String strFormat3 = String.format("viewport_offsetY_%s", Arrays.copyOf(new Object[]{str}, 1));
        Intrinsics.checkNotNullExpressionValue(strFormat3, "format(this, *args)");
        config.setOffsetY(sharedPreferencesPrefsFor.getInt(strFormat3, 0));
    }

    public final void loadWidgetLayout(Context context, String emulator, ScalableLayoutWidget widget) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(emulator, "emulator");
        Intrinsics.checkNotNullParameter(widget, "widget");
        SharedPreferences sharedPreferencesPrefsFor = prefsFor(context, emulator);
        String strFormat = String.format("widget_scale_%s_%s", Arrays.copyOf(new Object[]{widget.getType(), widget.getCode()}, 2));
        Intrinsics.checkNotNullExpressionValue(strFormat, "format(this, *args)");
        widget.setScale(sharedPreferencesPrefsFor.getFloat(strFormat, 1.0f));
        String strFormat2 = String.format("widget_offsetX_%s_%s", Arrays.copyOf(new Object[]{widget.getType(), widget.getCode()}, 2));
        Intrinsics.checkNotNullExpressionValue(strFormat2, "format(this, *args)");
        widget.setOffsetX(sharedPreferencesPrefsFor.getInt(strFormat2, 0));
        String strFormat3 = String.format("widget_offsetY_%s_%s", Arrays.copyOf(new Object[]{widget.getType(), widget.getCode()}, 2));
        Intrinsics.checkNotNullExpressionValue(strFormat3, "format(this, *args)");
        widget.setOffsetY(sharedPreferencesPrefsFor.getInt(strFormat3, 0));
    }

    public final void loadWidgetAlpha(Context context, String emulator, HapticWidget widget) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(emulator, "emulator");
        Intrinsics.checkNotNullParameter(widget, "widget");
        SharedPreferences sharedPreferencesPrefsFor = prefsFor(context, emulator);
        String strFormat = String.format("widget_alpha_%s_%s", Arrays.copyOf(new Object[]{widget.getType(), widget.getCode()}, 2));
        Intrinsics.checkNotNullExpressionValue(strFormat, "format(this, *args)");
        widget.setAlpha(sharedPreferencesPrefsFor.getFloat(strFormat, 0.8f));
        loadWidgetLayout(context, emulator, widget);
    }

    public final void saveViewport(Context context, String emulator, LayoutConfigModel.ViewportConfig config) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(emulator, "emulator");
        Intrinsics.checkNotNullParameter(config, "config");
        String str = config.getKeepRatio() ? "with_ratio" : "without_ratio";
        SharedPreferences.Editor editorEdit = prefsFor(context, emulator).edit();
        String strFormat = String.format("viewport_scale_%s", Arrays.copyOf(new Object[]{str}, 1));
        Intrinsics.checkNotNullExpressionValue(strFormat, "format(this, *args)");
        editorEdit.putFloat(strFormat, config.getScale());
        String strFormat2 = String.format("viewport_offsetX_%s", Arrays.copyOf(new Object[]{str}, 1));
        Intrinsics.checkNotNullExpressionValue(strFormat2, "format(this, *args)");
        editorEdit.putInt(strFormat2, config.getOffsetX());
        String strFormat3 = String.format("viewport_offsetY_%s", Arrays.copyOf(new Object[]{str}, 1));
        Intrinsics.checkNotNullExpressionValue(strFormat3, "format(this, *args)");
        editorEdit.putInt(strFormat3, config.getOffsetY());
        editorEdit.apply();
    }

    public final void saveWidgetAlphas(Context context, String emulator, List<HapticWidget> widgets) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(emulator, "emulator");
        Intrinsics.checkNotNullParameter(widgets, "widgets");
        SharedPreferences.Editor editorEdit = prefsFor(context, emulator).edit();
        for (HapticWidget hapticWidget : widgets) {
            String strFormat = String.format("widget_alpha_%s_%s", Arrays.copyOf(new Object[]{hapticWidget.getType(), hapticWidget.getCode()}, 2));
            Intrinsics.checkNotNullExpressionValue(strFormat, "format(format, *args)");
            editorEdit.putFloat(strFormat, hapticWidget.getAlpha());
        }
        editorEdit.apply();
        saveWidgetLayouts(context, emulator, widgets);
    }

    public final void saveWidgetLayouts(Context context, String emulator, List<? extends ScalableLayoutWidget> widgets) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(emulator, "emulator");
        Intrinsics.checkNotNullParameter(widgets, "widgets");
        SharedPreferences.Editor editorEdit = prefsFor(context, emulator).edit();
        for (ScalableLayoutWidget scalableLayoutWidget : widgets) {
            String strFormat = String.format("widget_scale_%s_%s", Arrays.copyOf(new Object[]{scalableLayoutWidget.getType(), scalableLayoutWidget.getCode()}, 2));
            Intrinsics.checkNotNullExpressionValue(strFormat, "format(format, *args)");
            editorEdit.putFloat(strFormat, scalableLayoutWidget.getScale());
            String strFormat2 = String.format("widget_offsetX_%s_%s", Arrays.copyOf(new Object[]{scalableLayoutWidget.getType(), scalableLayoutWidget.getCode()}, 2));
            Intrinsics.checkNotNullExpressionValue(strFormat2, "format(format, *args)");
            editorEdit.putInt(strFormat2, scalableLayoutWidget.getOffsetX());
            String strFormat3 = String.format("widget_offsetY_%s_%s", Arrays.copyOf(new Object[]{scalableLayoutWidget.getType(), scalableLayoutWidget.getCode()}, 2));
            Intrinsics.checkNotNullExpressionValue(strFormat3, "format(format, *args)");
            editorEdit.putInt(strFormat3, scalableLayoutWidget.getOffsetY());
        }
        editorEdit.apply();
    }
}
