/*
 * A LinearLayout that lets a registered listener override focus searches and focus requests,
 * falling back to the normal LinearLayout behavior when the listener declines or is absent.
 */
package com.zalbevo.starfish.ui.tv.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class FocusManageLayout extends LinearLayout {
    public interface FocusSearchListener {
        View onFocusSearch(View focused, int direction);
        boolean onRequestFocus(int direction, Rect previouslyFocusedRect);
    }
    private FocusSearchListener focusListener;
    public FocusManageLayout(Context context, AttributeSet attributeSet) {
        super(context,attributeSet);
    }

    public void setFocusSearchListener(FocusSearchListener focusListener) {
        this.focusListener = focusListener;
    }

    @Override public View focusSearch(View focused, int direction) {
        View result = null;
        if (focusListener != null) {
            result = focusListener.onFocusSearch(focused, direction);
        }
        // A null answer from the listener, or no listener at all, means the default search runs.
        return result == null ? super.focusSearch(focused, direction) : result;
    }

    @Override public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        boolean result = false;
        if (focusListener != null) {
            result = focusListener.onRequestFocus(direction, previouslyFocusedRect);
        }
        // A true answer from the listener skips the default request, because || stops at the first
        // true value.
        return result || super.requestFocus(direction, previouslyFocusedRect);
    }
}
