/*
 * Shared base for touch widgets that give haptic feedback. On attach it registers itself as a
 * preferences listener, looks up the vibrator service and reads the vibration mode. The mode is
 * forced off on TV devices and is read again on every preference change. Subclasses call
 * vibrateIfEnabled on press and release, and the mode decides whether to vibrate and for how long.
 * A nested factory builds the matching subclass from an existing layout widget and attaches it.
 */
package app.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.SparseArray;

import app.common.AppPrefs;
import app.common.StarfishUtils;
import gamepad.ButtonResolver;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class HapticWidget extends WidgetView implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final Companion Companion;

    private Context mContext;
    private Vibrator mVibrator;
    /**
     * Used until onAttachedToContext reads the stored mode.
     */
    private String vibrateMode = "medium";
    /**
     * Keyed by duration in milliseconds so each effect is built once; only the 15 and 20 ms
     * entries are ever added.
     */
    private SparseArray<VibrationEffect> effectCache = new SparseArray<>();

    public HapticWidget(ButtonResolver.InputType type, Object code, int cx, int cy, int width, int height, int offsetX, int offsetY, float scale) {
        super(type, code, cx, cy, width, height, offsetX, offsetY, scale);
    }

    @Override
    protected void onAttachedToContext(Context context) {
        super.onAttachedToContext(context);
        // mContext must be set before registering the listener and calling readVibrateMode, since
        // both pass it on.
        mContext = context;
        AppPrefs.registerPrefsListener(mContext, this);
        // Left null when the service is not a Vibrator; vibrate then does nothing.
        mVibrator = context.getSystemService(Context.VIBRATOR_SERVICE) instanceof Vibrator ? (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE) : null;
        readVibrateMode();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Reads the mode again for any changed key, not only the vibration setting.
        readVibrateMode();
    }

    public final void vibrateIfEnabled(boolean released) {
        // Weak and medium vibrate only on press, for 15 and 20 ms respectively. Strong vibrates
        // for 20 ms on both press and release. Off and any unrecognised mode do nothing.
        switch (vibrateMode) {
        case "off":
            break;
        case "weak":
            if (!released) {
                vibrate(15);
            }
            break;
        case "medium":
            if (!released) {
                vibrate(20);
            }
            break;
        case "strong":
            vibrate(20);
            break;
        }
    }

    private void readVibrateMode() {
        if (StarfishUtils.isTvDevice(mContext)) {
            vibrateMode = "off";
        } else {
            vibrateMode = AppPrefs.getVibrate(mContext);
        }
    }

    private void vibrate(long duration) {
        // API 26 and later use a cached one-shot effect at default amplitude; older versions pass
        // the duration directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int key = (int) duration;
            VibrationEffect effect = effectCache.get(key);
            if (effect == null) {
                effect = VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE);
                effectCache.put(key, effect);
            }
            if (mVibrator != null) {
                mVibrator.vibrate(effect);
            }
        } else {
            if (mVibrator != null) {
                mVibrator.vibrate(duration);
            }
        }
    }

    public static final class Companion {

        private Companion() {
        }

        public final HapticWidget create(Context context, ScalableLayoutWidget wid) {
            HapticWidget widget = null;
            // Only BTN, DPAD and TURBO produce a widget; any other type returns null without
            // attaching.
            switch (wid.getType()) {
            case BTN: {
                widget = new ButtonWidget(wid.getType(), wid.getCode(), wid.getCx(), wid.getCy(), wid.getWidth(), wid.getHeight(), wid.getOffsetX(), wid.getOffsetY(), wid.getScale());
                break;
            }
            case DPAD: {
                widget = new DpadWidget(wid.getType(), wid.getCode(), wid.getCx(), wid.getCy(), wid.getWidth(), wid.getHeight(), wid.getOffsetX(), wid.getOffsetY(), wid.getScale());
                break;
            }
            case TURBO: {
                widget = new TurboWidget(wid.getType(), wid.getCode(), wid.getCx(), wid.getCy(), wid.getWidth(), wid.getHeight(), wid.getOffsetX(), wid.getOffsetY(), wid.getScale());
                break;
            }
            }
            if (widget == null) {
                return null;
            } else {
                // Attaching loads the drawables through WidgetView and sets up vibration here, so
                // the returned widget is ready to draw.
                widget.onAttachedToContext(context);
                return widget;
            }
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        Companion = new Companion((DefaultConstructorMarker) null);
    }
}
