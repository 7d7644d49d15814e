/*
 * Hosts one container that the user can drag within the layout and switch between a small and a
 * large size. A ViewDragHelper captures only that container, clamps it inside the layout, and
 * stores its top-left position in dragOffsetX and dragOffsetY. Both stay -1 until the first drag,
 * and while they do, layout centers the container. The size is applied at the first global layout,
 * once the layout's own size is known, and again whenever setSizeMode changes it. The resize
 * button only proposes a new mode to the listener, which must call setSizeMode to apply it.
 */
package com.zalbevo.starfish.ui.widget.dockview;

import android.content.Context;
import android.os.Build;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalbevo.starfish.R;

/**
 * Layout holding a draggable, resizable dock container.
 */
public class DockLayout extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {
    @BindView(R.id.fl_dock_container)
    ConstraintLayout mDockContainer;
    @BindView(R.id.btn_resize)
    ImageButton mBtnResize;
    private SizeModeListener sizeModeListener;
    private int dragOffsetX = -1;
    private int dragOffsetY = -1;
    private ViewDragHelper dragHelper;
    private SizeMode sizeMode = SizeMode.SMALL;

    public DockLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    private void applySizeMode() {
        LayoutParams params = (LayoutParams) mDockContainer.getLayoutParams();
        int oldWidth = params.width;
        int oldHeight = params.height;
        switch (sizeMode) {
            case SMALL:
                // Sizes are fractions of this layout. On a 1200 by 800 layout, SMALL gives 600 by
                // 480 and LARGE gives 800 by 640.
                params.width = getWidth() / 2;
                params.height = getHeight() * 3 / 5;
                break;
            case LARGE:
                params.width = getWidth() * 2 / 3;
                params.height = getHeight() * 4 / 5;
                break;
            default:
                break;
        }
        mDockContainer.setLayoutParams(params);
        // keep the container centered on its previous position
        if (-1 != dragOffsetX) {
            // The shifted offset is clamped so the container stays inside. Growing from 600 to 800
            // wide at offset 100 gives 100 - 100 = 0, which lies within 0 to 1200 - 800 = 400.
            dragOffsetX = Math.max(0, Math.min(dragOffsetX + (oldWidth - params.width) / 2, getWidth() - params.width));
        }
        if (-1 != dragOffsetY) {
            dragOffsetY = Math.max(0, Math.min(dragOffsetY + (oldHeight - params.height) / 2, getHeight() - params.height));
        }
    }

    public SizeMode getSizeMode() {
        return sizeMode;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is registered on each attach and removes itself on its first call, so the
        // size is applied once per attach, after real width and height exist.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @OnClick(R.id.btn_resize)
    public void onClick(View v) {
        if (sizeModeListener != null) {
            sizeModeListener.onSizeModeChanged(SizeMode.LARGE == sizeMode ? SizeMode.SMALL : SizeMode.LARGE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    @Override
    public void onGlobalLayout() {
        // removeOnGlobalLayoutListener exists only from API 16, so older releases use the
        // deprecated name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        applySizeMode();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Offsets are added to the position FrameLayout has just given the container. From a
        // top-left placement, half the spare width and height centers it. Stored drag offsets put
        // it back where it was dragged.
        super.onLayout(changed, left, top, right, bottom);
        if (-1 == dragOffsetX) {
            ViewCompat.offsetTopAndBottom(mDockContainer, (getHeight() - mDockContainer.getHeight()) / 2);
            ViewCompat.offsetLeftAndRight(mDockContainer, (getWidth() - mDockContainer.getWidth()) / 2);
        } else {
            ViewCompat.offsetTopAndBottom(mDockContainer, dragOffsetY);
            ViewCompat.offsetLeftAndRight(mDockContainer, dragOffsetX);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the later events of a gesture coming to this layout, so the drag
        // helper can follow them.
        return true;
    }

    public void setEnableChangeSizeMode(boolean enable) {
        // INVISIBLE rather than GONE keeps the button's space in the container's layout.
        mBtnResize.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setListener(SizeModeListener sizeModeListener) {
        this.sizeModeListener = sizeModeListener;
    }

    public void setSizeMode(SizeMode sizeMode) {
        if (sizeMode != this.sizeMode) {
            this.sizeMode = sizeMode;
            applySizeMode();
        }
    }

    public enum SizeMode {
        SMALL,
        LARGE
    }

    public interface SizeModeListener {
        void onSizeModeChanged(SizeMode sizeMode);
    }

    public class DragCallback extends ViewDragHelper.Callback {

        /**
         * A non-zero range lets the drag helper start a vertical drag even when the touch lands on
         * a clickable view inside the container.
         */
        @Override
        public int getViewVerticalDragRange(View child) {
            return getHeight();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Clamping keeps the container fully inside the layout. The clamped value is saved so
            // later layouts and size changes reuse it.
            dragOffsetY = Math.max(0, Math.min(top, getHeight() - child.getHeight()));
            return dragOffsetY;
        }

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == mDockContainer;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            dragOffsetX = Math.max(0, Math.min(left, getWidth() - child.getWidth()));
            return dragOffsetX;
        }
    }
}
