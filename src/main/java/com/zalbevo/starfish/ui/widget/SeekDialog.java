/*
 * Shows a small untitled dialog with an image and a seek bar, three fifths of the screen width and
 * placed in the upper part of the screen. The seek bar runs from zero, so values are shifted by
 * the minimum both when they are set and when they are reported to the listener. Showing the
 * dialog, and every touch, sends message 0 to a main-thread handler, which cancels any pending
 * dismiss and schedules message 1 to close the dialog 2.5 seconds later.
 */
package com.zalbevo.starfish.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalbevo.starfish.R;

/**
 * Dialog with a seek bar that dismisses itself after a while without touches.
 */
public class SeekDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {
    @BindView(R.id.seek_bar)
    SeekBar mSeekBar;
    @BindView(R.id.iv_image)
    ImageView mIvImage;
    private ProgressListener progressListener;
    private Handler dismissHandler;
    private int minProgress;

    public SeekDialog(final Context context,
                      int src, final int minProgress, final int maxProgress, final int defProgress,
                      ProgressListener progressListener) {
        super(context);
        Window w = getWindow();
        w.requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.seek_dialog);
        ButterKnife.bind(this);
        w.setBackgroundDrawableResource(R.drawable.abc_dialog_material_background);
        w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        w.addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        w.setLayout(w.getAttributes().width, WindowManager.LayoutParams.WRAP_CONTENT);
        w.setBackgroundDrawable(null);
        Point outSize = new Point();
        getWindow().getWindowManager().getDefaultDisplay().getSize(outSize);
        // The width is three fifths of the display width, for example 1152 pixels on a 1920-wide
        // display.
        w.setLayout(outSize.x * 3 / 5, WindowManager.LayoutParams.WRAP_CONTENT);
        // Measuring the decor view here gives its height before the dialog is shown, and the
        // vertical position below needs that height.
        w.getDecorView().measure(
                View.MeasureSpec.makeMeasureSpec(outSize.x, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(outSize.y, View.MeasureSpec.AT_MOST));
        WindowManager.LayoutParams params = w.getAttributes();
        params.windowAnimations = R.style.SeekDialogAnimation;
        // Puts the top of the dialog at a quarter of the free vertical space. With a 1080-pixel
        // display and a 200-pixel dialog, y is (1080 - 200) / 2 / 2 = 220.
        params.y = (outSize.y - getWindow().getDecorView().getMeasuredHeight()) / 2 / 2;
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        w.setAttributes(params);
        this.minProgress = minProgress;
        this.progressListener = progressListener;
        mIvImage.setImageResource(src);
        // The bar holds offsets from the minimum. For minimum 10, maximum 50 and default 30, the
        // bar gets max 40 and progress 20, and the listener later receives 10 + 20 = 30.
        mSeekBar.setMax(maxProgress - this.minProgress);
        // The listener is attached before the initial progress is set, so that setProgress call
        // can already report the default value through onProgressChanged.
        mSeekBar.setOnSeekBarChangeListener(this);
        mSeekBar.setProgress(defProgress - minProgress);
        dismissHandler = new AutoDismissHandler(Looper.getMainLooper());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch restarts the countdown, so the dialog stays open while the user keeps
        // interacting with it.
        dismissHandler.sendEmptyMessage(0);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        progressListener.onProgressValue(minProgress + progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void show() {
        super.show();
        dismissHandler.sendEmptyMessage(0);
    }

    public interface ProgressListener {
        void onProgressValue(int value);
    }

    private class AutoDismissHandler extends Handler {

        public AutoDismissHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // restart the dismiss countdown
                    dismissHandler.removeMessages(1);
                    dismissHandler.sendEmptyMessageDelayed(1, 2500);
                    break;
                case 1:
                    dismiss();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
}
