/*
 * TV home activity. onCreate clears the cache on an IO thread once the agreement is accepted,
 * checks for upgrades silently, starts the boot sync and sets a white background. Between onStart
 * and onStop it is registered on EventBus: sync state events drive a progress indicator and an
 * error toast, and a sticky launch event opens the update dialog. Key presses and releases go into
 * keyHistory. Back, pressed directly or produced as a combo, asks whether to exit, and releasing
 * Menu offers the switch to phone mode.
 */
package com.zalbevo.starfish.ui.tv;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.ProgressBarManager;
import androidx.fragment.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zalbevo.starfish.R;

import event.LaunchEvent;

import event.SyncStateEvent;

import gamepad.TriggerState;

import app.common.AppPrefs;
import app.common.StarfishUtils;
import app.common.UpgradeHelper;

import app.sync.SyncScheduler;

import rx.functions.Action1;

import rx.Observable;

import rx.schedulers.Schedulers;

import storage.CacheCleaner;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends FragmentActivity {


    /**
     * Receives every key press and release, so its combo value can reflect keys pressed together.
     */
    private TriggerState keyHistory;
    /**
     * Built with the activity, but it gets its root view only in onCreate, so show and hide are
     * meant to be called after that.
     */
    private ProgressBarManager progressManager = new ProgressBarManager();

    private void showExitDialog() {
        StarfishUtils.confirmAsync(this, "退出", "是否确认退出海星模拟器？")
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean yes) {
                        // Only a confirmed answer closes the activity. Declining leaves it
                        // running.
                        if (yes) {
                            finish();
                        }
                    }
                });
    }

    private void showPhoneModeDialog() {
        StarfishUtils.confirmAsync(this, "进入手机模式", "如果您是在使用手机，请确认进入手机模式")
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean yes) {
                        if (yes) {
                            // The "phone" force mode is stored before the phone-side MainActivity
                            // starts. Finishing this one keeps it off the back stack.
                            AppPrefs.setForceMode(getApplicationContext(), "phone");
                            Intent intent = new Intent(MainActivity.this, com.zalbevo.starfish.ui.MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // BackgroundManager needs a window to attach to, so attaching is deferred until the
        // activity has one.
        BackgroundManager.getInstance(this).attach(getWindow());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_activity_main);
        keyHistory = new TriggerState();
        progressManager.setRootView((ViewGroup) getWindow().getDecorView());


        if (AppPrefs.isAgreementPass(this)) {
            // The emitted 0 is ignored. The Observable only serves to run CacheCleaner.clear on
            // the IO scheduler instead of the main thread.
            Observable.just(0)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer integer) {
                            CacheCleaner.clear();
                        }
                    });
        }
        UpgradeHelper.checkUpgradeSilently(this);
        SyncScheduler.startBootSync(getApplicationContext());
        BackgroundManager.getInstance(MainActivity.this).setColor(Color.WHITE);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The press is recorded first, so the combo value already includes this key.
        keyHistory.press(keyCode);
        if (KeyEvent.KEYCODE_BACK == keyHistory.getComboValue()
                || KeyEvent.KEYCODE_BACK == keyCode) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Menu reacts on release, after the release has been recorded, so the phone-mode dialog
        // appears once per press.
        keyHistory.release(keyCode);
        if (KeyEvent.KEYCODE_MENU == keyCode) {
            showPhoneModeDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * MAIN thread mode lets the progress and toast calls touch the UI whichever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SyncStateEvent evt) {
        if (evt.isSyncing()) {
            progressManager.show();
        } else {
            progressManager.hide();
        }
        if (evt.hasError()) {
            Toast.makeText(MainActivity.this, "同步数据失败，请稍后重试", Toast.LENGTH_LONG)
                    .show();
        }
        evt.isSyncing();
    }

    /**
     * Because the event is sticky, it is delivered at registration in onStart even if it was
     * posted before this activity existed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(LaunchEvent evt) {
        // consume the sticky event so it is handled only once
        EventBus.getDefault().removeStickyEvent(evt);
        UpgradeHelper.showUpdateDialog(
                MainActivity.this,
                evt.version,
                evt.url,
                evt.forceUpdate
        );
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events reach this activity only while it is started. Registering before syncIfStale lets
        // any sync state event posted during that call be received here.
        EventBus.getDefault().register(this);
        SyncScheduler.syncIfStale(MainActivity.this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering keeps a stopped activity from getting UI events, and it pairs with the
        // register call in onStart.
        EventBus.getDefault().unregister(this);
        BackgroundManager.getInstance(MainActivity.this).release();
    }



}
