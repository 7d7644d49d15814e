/*
 * Lays out gamepad controls by scaling each child's position from a fixed design canvas, read from
 * PadLayoutParams, to the layout's real size. Each child keeps its center at the scaled point,
 * grows by the larger of the two axis scales, then shifts by a fixed pixel offset. Focus enters at
 * the leftmost visible focusable child, and a listener is told whenever a directional search finds
 * no next view inside the layout.
 */
package com.zalbevo.starfish.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.View;
import android.view.ViewGroup;

/**
 * Layout for gamepad container
 */
public class PadLayout extends ViewGroup {

    private FocusEscapeListener focusListener;

    public PadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        // When no child lies in that direction, the listener hears of the escape and the search
        // passes up to the parent.
        View view = FocusFinder.getInstance().findNextFocus(this, focused, direction);
        if (view == null && focusListener != null) {
            focusListener.onFocusEscape();
        }
        return view == null ? super.focusSearch(focused, direction) : view;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int parentWidth = right - left;
        int parentHeight = bottom - top;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            PadLayoutParams params = (PadLayoutParams) child.getLayoutParams();
            assert params != null;
            // Dividing by the float design size keeps the scale fractional. For a 1280 by 720
            // design shown at 1920 by 1080, both scales are 1.5, so a center of (100, 200) maps to
            // (150, 300).
            float scaleHorizontal = parentWidth / params.designWidth;
            float scaleVertical = parentHeight / params.designHeight;
            int childCenterX = (int) (params.centerX * scaleHorizontal);
            int childCenterY = (int) (params.centerY * scaleVertical);
            // Both sides use the larger scale, which keeps the child's aspect ratio. At scales 1.5
            // and 1.67, an 80-wide child becomes 133 wide.
            int childWidth = (int) (params.width * Math.max(scaleHorizontal, scaleVertical));
            int childHeight = (int) (params.height * Math.max(scaleHorizontal, scaleVertical));
            Rect rect = new Rect(childCenterX - childWidth / 2, childCenterY - childHeight / 2,
                    childCenterX + childWidth / 2, childCenterY + childHeight / 2);
            // The offset is in pixels and is added after scaling, so it does not change with the
            // layout's size.
            rect.offset(params.offsetX, params.offsetY);
            child.layout(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // The given sizes are taken as they are, so the parent must pass exact specs. Children are
        // not measured here and get their sizes only in onLayout.
        assert MeasureSpec.EXACTLY == widthMode && MeasureSpec.EXACTLY == heightMode;
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        boolean result;
        View firstFocusableChild = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.isFocusable() && child.getVisibility() == View.VISIBLE) {
                // Keeps the child with the smallest left edge. On a tie the earlier child wins,
                // because the comparison is strict.
                if (firstFocusableChild == null || child.getLeft() < firstFocusableChild.getLeft()) {
                    firstFocusableChild = child;
                }
            }
        }
        if (firstFocusableChild != null) {
            result = firstFocusableChild.requestFocus();
        } else {
            result = false;
        }
        return result;
    }

    public void setFocusListener(FocusEscapeListener focusListener) {
        this.focusListener = focusListener;
    }

    public interface FocusEscapeListener {
        void onFocusEscape();
    }

    public static class PadLayoutParams extends ViewGroup.LayoutParams {
        public int centerX;
        public int centerY;
        public int offsetX;
        public int offsetY;
        public float designWidth;
        public float designHeight;

        public PadLayoutParams(int designWidth, int designHeight,
                               int centerX, int centerY, int offsetX, int offsetY, int width, int height) {
            super(width, height);
            this.designWidth = designWidth;
            this.designHeight = designHeight;
            this.centerX = centerX;
            this.centerY = centerY;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }
    }
}
