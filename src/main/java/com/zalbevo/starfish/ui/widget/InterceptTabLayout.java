/*
 * TabLayout that tells a BottomNavigationControl to stop intercepting while a press is on the tabs
 * and to resume when the press ends or is cancelled, leaving the touch handling itself to
 * TabLayout.
 */
package com.zalbevo.starfish.ui.widget;

import android.content.Context;
import com.google.android.material.tabs.TabLayout;
import androidx.core.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;

import navigation.BottomNavigationControl;

public class InterceptTabLayout extends TabLayout {
    /**
     * Must be set through setActivityMain before the first touch, since both touch methods call it
     * without a null check.
     */
    private BottomNavigationControl activityMain;

    // Touches starting on the tabs stop interception; lifting the finger restores it
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                activityMain.setIntercepting(false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activityMain.setIntercepting(true);
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Once the tab layout itself takes the gesture, later events arrive here instead of at
        // onInterceptTouchEvent, so the end of the gesture is handled here as well.
        switch (MotionEventCompat.getActionMasked(event)){
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activityMain.setIntercepting(true);
                break;
        }
        return super.onTouchEvent(event);
    }

    public InterceptTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivityMain(BottomNavigationControl activityMain){
        this.activityMain = activityMain;
    }
}
