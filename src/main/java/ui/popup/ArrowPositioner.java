/*
 * Given the laid-out popup view, compares the screen rectangles of the anchor and the popup.
 * TooltipPopup creates one per popup and registers it as a layout listener, and invoke forwards to
 * positionArrow.
 */
package ui.popup;

import android.graphics.Rect;
import android.view.View;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

// Shows the arrow on the side facing the anchor and moves it under the anchor's horizontal center
final class ArrowPositioner extends Lambda implements Function1 {

    public final Boolean positionArrow(View view) {
        Intrinsics.checkNotNullParameter(view, "it");
        int[] location = new int[2];
        Rect anchorRect = new Rect();
        this.anchor.getGlobalVisibleRect(anchorRect);
        this.anchor.getLocationOnScreen(location);
        // Both rectangles are moved to their getLocationOnScreen origin, so they share one screen
        // coordinate space.
        anchorRect.offsetTo(location[0], location[1]);
        Rect viewRect = new Rect();
        view.getGlobalVisibleRect(viewRect);
        view.getLocationOnScreen(location);
        viewRect.offsetTo(location[0], location[1]);
        int anchorCenterX = anchorRect.centerX();
        int viewRight = viewRect.right;
        int clampedX = Math.max(viewRect.left, anchorCenterX);
        // The location array now holds the popup's screen position, so subtracting its x gives
        // popup-local coordinates. The center is first clamped to the popup's span: center 300 in
        // a popup spanning 100..400 gives 200, and center 50 gives 0.
        anchorCenterX = Math.min(viewRight, clampedX) - location[0];
        View top = this.arrowLayout.findViewById(TooltipPopup.getTopArrowId());
        View bottom = this.arrowLayout.findViewById(TooltipPopup.getBottomArrowId());
        // A popup center below the anchor center means the popup sits under the anchor, so the top
        // arrow is the one facing it.
        if (viewRect.centerY() > anchorRect.centerY()) {
            top.setVisibility(View.VISIBLE);
            bottom.setVisibility(View.GONE);
            top.offsetLeftAndRight(anchorCenterX - top.getWidth() / 2);
        } else {
            top.setVisibility(View.GONE);
            bottom.setVisibility(View.VISIBLE);
            bottom.offsetLeftAndRight(anchorCenterX - bottom.getWidth() / 2);
        }

        return false;
    }

    @Override
    public Object invoke(Object value) {
        return this.positionArrow((View)value);
    }

    ArrowPositioner(View anchor, View arrowLayout) {
        super(1);
        this.anchor = anchor;
        this.arrowLayout = arrowLayout;
    }

    final View anchor;
    final View arrowLayout;
}
