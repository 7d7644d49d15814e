/*
 * Builds the on-screen controller overlay for an emulator type. A JSON layout from a raw resource
 * is parsed into LayoutWidget entries and cached per emulator string. Those entries become
 * ScalableLayoutWidget configs and then HapticWidget views, with saved scale, offset and alpha
 * applied from WidgetPreferences when applyPrefs is true. Button, d-pad, turbo and arrow images
 * are looked up by name as PNG files in the current buttons folder, falling back to one bundled
 * drawable when a file is absent. Callers go through the single instance, and the static layout
 * cache is filled on the first request for each emulator and is not cleared anywhere in this
 * class.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalbevo.starfish.R;
import com.zalbevo.starfish.gamepad.widget.LayoutWidget;

import app.common.StarfishUtils;

import gamepad.ButtonResolver;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import kotlin.TuplesKt;

import app.widget.HapticWidget;
import app.widget.ScalableLayoutWidget;

public final class ControllerLayouts {
    /**
     * Only one arrow image exists; getDpadArrowDrawable rotates it per direction instead of
     * loading eight separate images.
     */
    private static final String dpadArrowName = "dpad_arrow";
    // Image names for each button: normal and pressed state
    private static final Map<ButtonResolver.Button2, String[]> buttonImageNames = MapsKt.mapOf(
            TuplesKt.to(ButtonResolver.Button2.A, new String[]{"button_a", "button_a_press"}),
            TuplesKt.to(ButtonResolver.Button2.B, new String[]{"button_b", "button_b_press"}),
            TuplesKt.to(ButtonResolver.Button2.C, new String[]{"button_c", "button_c_press"}),
            TuplesKt.to(ButtonResolver.Button2.D, new String[]{"button_d", "button_d_press"}),
            TuplesKt.to(ButtonResolver.Button2.E, new String[]{"button_e", "button_e_press"}),
            TuplesKt.to(ButtonResolver.Button2.F, new String[]{"button_f", "button_f_press"}),
            TuplesKt.to(ButtonResolver.Button2.X, new String[]{"button_x", "button_x_press"}),
            TuplesKt.to(ButtonResolver.Button2.Y, new String[]{"button_y", "button_y_press"}),
            TuplesKt.to(ButtonResolver.Button2.Z, new String[]{"button_z", "button_z_press"}),
            TuplesKt.to(ButtonResolver.Button2.CROSS, new String[]{"button_cross", "button_cross_press"}),
            TuplesKt.to(ButtonResolver.Button2.CIRCLE, new String[]{"button_circle", "button_circle_press"}),
            TuplesKt.to(ButtonResolver.Button2.SQUARE, new String[]{"button_square", "button_square_press"}),
            TuplesKt.to(ButtonResolver.Button2.TRIANGLE, new String[]{"button_triangle", "button_triangle_press"}),
            TuplesKt.to(ButtonResolver.Button2.SELECT, new String[]{"button_select", "button_select_press"}),
            TuplesKt.to(ButtonResolver.Button2.START, new String[]{"button_start", "button_start_press"}),
            TuplesKt.to(ButtonResolver.Button2.COIN, new String[]{"button_coin", "button_coin_press"}),
            TuplesKt.to(ButtonResolver.Button2.L, new String[]{"button_l", "button_l_press"}),
            TuplesKt.to(ButtonResolver.Button2.R, new String[]{"button_r", "button_r_press"}),
            TuplesKt.to(ButtonResolver.Button2.L1, new String[]{"button_l1", "button_l1_press"}),
            TuplesKt.to(ButtonResolver.Button2.R1, new String[]{"button_r1", "button_r1_press"}),
            TuplesKt.to(ButtonResolver.Button2.L2, new String[]{"button_l2", "button_l2_press"}),
            TuplesKt.to(ButtonResolver.Button2.R2, new String[]{"button_r2", "button_r2_press"}),
            TuplesKt.to(ButtonResolver.Button2.SUPER1, new String[]{"button_f1", "button_f1_press"}),
            TuplesKt.to(ButtonResolver.Button2.SUPER2, new String[]{"button_f2", "button_f2_press"}),
            TuplesKt.to(ButtonResolver.Button2.SUPER3, new String[]{"button_f3", "button_f3_press"}),
            TuplesKt.to(ButtonResolver.Button2.SUPER4, new String[]{"button_f4", "button_f4_press"}),
            TuplesKt.to(ButtonResolver.Button2.SPACE, new String[]{"button_space", "button_space"}));
    /**
     * getTurboDrawable indexes this array directly, so its index must be 0 to 2; any other value
     * throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] turboNames = {"turbo_t1", "turbo_t2", "turbo_t3"};
    /**
     * The order is the d-pad numbering used across this class: 0 means no direction, then 1 is up
     * going clockwise to 8 up-left. dpadRotations uses the same numbers, so getDpadDrawable
     * accepts 0 to 8.
     */
    private static final String[] dpadNames = {"dpad_none", "dpad_up", "dpad_up_right", "dpad_right", "dpad_down_right", "dpad_down", "dpad_down_left", "dpad_left", "dpad_up_left"};
    // Rotation in degrees of the arrow image for each d-pad direction index
    private static final Map<Integer, Float> dpadRotations = MapsKt.mapOf(TuplesKt.to(3, Float.valueOf(0.0f)), TuplesKt.to(4, Float.valueOf(45.0f)), TuplesKt.to(5, Float.valueOf(90.0f)), TuplesKt.to(6, Float.valueOf(135.0f)), TuplesKt.to(7, Float.valueOf(180.0f)), TuplesKt.to(8, Float.valueOf(225.0f)), TuplesKt.to(1, Float.valueOf(270.0f)), TuplesKt.to(2, Float.valueOf(315.0f)));
    /**
     * Keyed by the emulator string exactly as passed. It also keeps the empty list stored for an
     * emulator without a layout resource, so that lookup is not repeated either.
     */
    private static final Map<String, List<LayoutWidget>> layoutCache = new HashMap();
    public static final ControllerLayouts instance = new ControllerLayouts();
    /**
     * Several codes share one layout file: GB, GBC and GBA all use input_gb, and FBA and ARCADE
     * both use input_arcade. Any code not listed here yields no widgets.
     */
    private static final ImmutableMap<String, Integer> layoutResources = ImmutableMap.<String, Integer>builder().put("FC", Integer.valueOf(R.raw.input_fc)).put("MD", Integer.valueOf(R.raw.input_md)).put("PS", Integer.valueOf(R.raw.input_ps)).put("GB", Integer.valueOf(R.raw.input_gb)).put("GBC", Integer.valueOf(R.raw.input_gb)).put("GBA", Integer.valueOf(R.raw.input_gb)).put("SFC", Integer.valueOf(R.raw.input_sfc)).put("FBA", Integer.valueOf(R.raw.input_arcade)).put("ARCADE", Integer.valueOf(R.raw.input_arcade)).build();

    private ControllerLayouts() {
    }

    /**
     * Resolves a name to "<buttons dir>/<name>.png" and decodes a new drawable on every call, with
     * no caching. When the file is missing it returns the bundled starfish drawable, so callers
     * always get a non-null result.
     */
    private final Drawable loadDrawable(Context context, String name) {
        File file = new File(StarfishUtils.getCurrentButtonsDir(context), name + ".png");
        Drawable drawable;
        if (file.exists()) {
            drawable = new BitmapDrawable(context.getResources(), file.getAbsolutePath());
        } else {
            drawable = ContextCompat.getDrawable(context, R.drawable.starfish);
            // A missing bundled resource fails here at once instead of returning null to the
            // caller.
            Intrinsics.checkNotNull(drawable);
        }
        return drawable;
    }

    /**
     * Parses the emulator's raw JSON with a Gson instance that uses LayoutWidget's own
     * deserializer for each element. LayoutWidgetListType supplies the generic List type, because
     * a plain class literal would lose the element type. An unknown emulator code returns an empty
     * list before any resource is opened.
     */
    private final List<LayoutWidget> loadLayoutWidgets(Context context, String emulator) {
        Gson gson = new GsonBuilder().registerTypeAdapter(LayoutWidget.class, new LayoutWidget.LayoutWidgetJsonDeserializer()).create();
        Integer resourceId = layoutResources.get(emulator);
        if (resourceId == null) {
            return CollectionsKt.emptyList();
        }
        InputStream stream = context.getResources().openRawResource(resourceId.intValue());
        Intrinsics.checkNotNullExpressionValue(stream, "context.resources.openRawResource(resourceId)");
        Object fromJson = gson.fromJson(new InputStreamReader(stream), new LayoutWidgetListType().getType());
        Intrinsics.checkNotNullExpressionValue(fromJson, "gson.fromJson(reader, ob\u2026LayoutWidget>>() {}.type)");
        List<LayoutWidget> list = (List) fromJson;
        // Closing waits until after parsing, because fromJson reads the whole stream through the
        // reader before it returns.
        StarfishUtils.closeQuietly(stream);
        return list;
    }

    /**
     * i picks a turbo image from turboNames, so it must be 0 to 2.
     */
    public final Drawable getTurboDrawable(Context context, int i) {
        Intrinsics.checkNotNullParameter(context, "context");
        return loadDrawable(context, turboNames[i]);
    }

    /**
     * i is a d-pad index from 0 to 8, using the dpadNames numbering.
     */
    public final Drawable getDpadDrawable(Context context, int i) {
        Intrinsics.checkNotNullParameter(context, "context");
        return loadDrawable(context, dpadNames[i]);
    }

    /**
     * i picks the image state: 0 is normal and 1 is pressed. SPACE lists the same name twice, so
     * its pressed image looks the same as its normal one.
     */
    public final Drawable getButtonDrawable(Context context, ButtonResolver.Button2 code, int i) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(code, "code");
        String[] names = buttonImageNames.get(code);
        return loadDrawable(context, names != null ? names[i] : null);
    }

    /**
     * Draws the arrow rotated into a new bitmap whose size is the intrinsic size times display
     * density. For example, a 40x40 image at density 2.0 gives an 80x80 bitmap, and direction 5
     * (down) turns it 90 degrees clockwise. direction must be a dpadRotations key from 1 to 8; 0
     * or any other value has no entry and fails the non-null check.
     */
    public final Drawable getDpadArrowDrawable(Context context, int direction) {
        Intrinsics.checkNotNullParameter(context, "context");
        Drawable arrow = loadDrawable(context, dpadArrowName);
        int intrinsicWidth = (int) (arrow.getIntrinsicWidth() * context.getResources().getDisplayMetrics().density);
        int intrinsicHeight = (int) (arrow.getIntrinsicHeight() * context.getResources().getDisplayMetrics().density);
        // A drawable paints only inside its bounds, so they must be set before draw or nothing is
        // painted.
        arrow.setBounds(new Rect(0, 0, intrinsicWidth, intrinsicHeight));
        Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Float rotation = dpadRotations.get(Integer.valueOf(direction));
        Intrinsics.checkNotNull(rotation);
        // Pivoting on the bitmap centre turns the arrow in place instead of swinging it around the
        // top-left corner.
        canvas.rotate(rotation.floatValue(), bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
        arrow.draw(canvas);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Wraps each cached LayoutWidget in a new ScalableLayoutWidget through fromWidget, without
     * touching the cached list. With applyPrefs set, it then fills in each config's saved scale
     * and offsets.
     */
    public final List<ScalableLayoutWidget> getWidgetConfigs(Context context, String emulator, boolean applyPrefs) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(emulator, "emulator");
        Iterable<LayoutWidget> widgets = getCachedLayout(context, emulator);
        // collectionSizeOrDefault uses the real size for a Collection and 10 otherwise, and only
        // presizes the list.
        ArrayList<ScalableLayoutWidget> arrayList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(widgets, 10));
        Iterator<LayoutWidget> it = widgets.iterator();
        while (it.hasNext()) {
            arrayList.add(ScalableLayoutWidget.companion.fromWidget(it.next()));
        }
        if (applyPrefs) {
            Iterator<ScalableLayoutWidget> configs = arrayList.iterator();
            while (configs.hasNext()) {
                WidgetPreferences.instance.loadWidgetLayout(context, emulator, configs.next());
            }
        }
        return arrayList;
    }

    /**
     * The first call for an emulator loads the layout and stores it, even when it is empty. Later
     * calls return that same stored list object.
     */
    public final List<LayoutWidget> getCachedLayout(Context context, String emulator) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(emulator, "emulator");
        Map<String, List<LayoutWidget>> map = layoutCache;
        if (!map.containsKey(emulator)) {
            map.put(emulator, loadLayoutWidgets(context, emulator));
        }
        List<LayoutWidget> layout = map.get(emulator);
        return layout == null ? CollectionsKt.emptyList() : layout;
    }

    /**
     * Each config goes through HapticWidget.Companion.create, and configs for which it returns
     * null are dropped, so the result can be shorter than the layout. With applyPrefs set, layout
     * prefs are applied once in getWidgetConfigs and again inside loadWidgetAlpha, which also sets
     * alpha with a default of 0.8.
     */
    public final List<HapticWidget> getWidgets(Context context, String emulator, boolean applyPrefs) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(emulator, "emulator");
        Iterable<ScalableLayoutWidget> widgetConfigs = getWidgetConfigs(context, emulator, applyPrefs);
        ArrayList<HapticWidget> arrayList = new ArrayList<>();
        for (ScalableLayoutWidget scalableLayoutWidget : widgetConfigs) {
            HapticWidget widget = HapticWidget.Companion.create(context, scalableLayoutWidget);
            if (widget != null) {
                arrayList.add(widget);
            }
        }
        if (applyPrefs) {
            Iterator<HapticWidget> it = arrayList.iterator();
            while (it.hasNext()) {
                WidgetPreferences.instance.loadWidgetAlpha(context, emulator, it.next());
            }
        }
        return arrayList;
    }

    /**
     * Entry point for Kotlin-style default arguments: the mask bit value 4 marks the third
     * parameter, applyPrefs, as omitted, and it then becomes true. No other mask bit and no marker
     * value is read.
     */
    public static List getWidgetConfigs$default(ControllerLayouts controllerLayouts, Context context, String emulator, boolean applyPrefs, int mask, Object marker) {
        if ((mask & 4) != 0) {
            applyPrefs = true;
        }
        return controllerLayouts.getWidgetConfigs(context, emulator, applyPrefs);
    }

    /**
     * Same default handling as getWidgetConfigs$default: an omitted applyPrefs becomes true.
     */
    public static List getWidgets$default(ControllerLayouts controllerLayouts, Context context, String emulator, boolean applyPrefs, int mask, Object marker) {
        if ((mask & 4) != 0) {
            applyPrefs = true;
        }
        return controllerLayouts.getWidgets(context, emulator, applyPrefs);
    }
}
