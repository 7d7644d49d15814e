/*
 * Edits the on-screen controller layout and viewport for the emulator named in the "emulator"
 * intent extra. onCreate loads the widgets and a viewport config into a LayoutConfigModel, and
 * onStop writes the model's current values back through WidgetPreferences. While started, the
 * activity listens on the EventBus for asset download events and reloads widget drawables when a
 * download succeeds. It opens ButtonAssetDownloadActivity whenever a flag checked by StarfishUtils
 * is missing, and it keeps the window in immersive full-screen.
 */
package com.zalbevo.starfish.ui;

import androidx.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;

import com.zalbevo.starfish.R;
import com.zalbevo.starfish.ui.vm.LayoutConfigModel;

import event.AssetDownloadEvent;

import app.common.AppPrefs;
import app.common.StarfishUtils;

import app.overlay.ControllerLayouts;
import app.overlay.WidgetPreferences;

import app.widget.HapticWidget;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public final class LayoutEditorActivity extends AppCompatActivity {

    public static final Companion Companion = new Companion();

    private String emulator;
    private LayoutConfigModel data;
    public Map entries = new LinkedHashMap();

    /**
     * Saves whatever the model holds at this moment, so edits made through the model are persisted
     * without separate save calls.
     */
    private final void saveLayout() {
        WidgetPreferences preferences = WidgetPreferences.instance;
        preferences.saveWidgetAlphas(this.getBaseContext(), this.emulator, this.data.getKeyMap().getValue());
        preferences.saveViewport(this, this.emulator, this.data.getViewportConfig().getValue());
    }

    private final void loadLayout() {
        this.data.getKeyMap().setValue(ControllerLayouts.getWidgets$default(ControllerLayouts.instance, this, this.emulator, false, 4, null));
        // The viewport keeps its aspect ratio only when the game view rate preference equals
        // "keep_rate".
        boolean keepRate = "keep_rate".equals(AppPrefs.getGameViewRate(this));
        // A default config is built with scale 1.0F and two zero values, then passed with the
        // emulator to loadViewport.
        this.data.getViewportConfig().setValue(new LayoutConfigModel.ViewportConfig(keepRate, 1.0F, 0, 0));
        WidgetPreferences.instance.loadViewport(this, this.emulator, this.data.getViewportConfig().getValue());
    }

    /**
     * Reloads each widget's drawables and then sets the same list again, so observers of the key
     * map are notified even though the list object is unchanged.
     */
    private void refreshLayout() {
        List keyMap = this.data.getKeyMap().getValue();
        if (keyMap != null) {
            for (HapticWidget keyWidget : (Iterable<HapticWidget>) keyMap) {
                keyWidget.loadDrawables(this);
            }
        }

        this.data.getKeyMap().setValue(this.data.getKeyMap().getValue());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_layout_edit);
        this.emulator = this.getIntent().getStringExtra("emulator");
        // The provider returns the same model across configuration changes, but loadLayout below
        // still reloads its values on every onCreate.
        this.data = ViewModelProviders.of(this).get(LayoutConfigModel.class);
        this.loadLayout();
    }

    /**
     * MAIN delivers the event on the UI thread, where refreshLayout touches widget drawables and
     * the model.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onMessageEvent(AssetDownloadEvent event) {
        // Events for downloads still in progress or failed are ignored.
        if (!event.isDownloading() && !event.isFailed()) {
            this.refreshLayout();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop keeps the pairs balanced, because EventBus
        // throws when a subscriber registers twice.
        EventBus.getDefault().register(this);
        // Runs on every start while the flag is missing, so the download screen reappears each
        // time this activity comes back.
        if (!StarfishUtils.hasDpadNoneFlag(this)) {
            Intent intent = new Intent(this, ButtonAssetDownloadActivity.class);
            this.startActivity(intent);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Saving here covers every way of leaving the editor, including another activity covering
        // it.
        this.saveLayout();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The immersive flags exist only from KITKAT on, and they are reapplied on each focus gain
        // because the system bars can reappear.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

    }

    /**
     * The private constructor leaves the static Companion field as the only instance.
     */
    public static final class Companion {

        private Companion() {
        }
    }
}
