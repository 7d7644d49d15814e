/*
 * Shows a colored tooltip bubble beside an anchor view in a PopupWindow. buildArrowView stacks a
 * top arrow, a content frame and a bottom arrow vertically, all tinted with the bubble color. show
 * places the caller's view in that frame, sizes the window by measuring within the anchor root's
 * bounds and shows it as a drop-down from the anchor. It also registers an ArrowPositioner to
 * choose and align an arrow after layout. The three view ids are generated once per class load and
 * reach ArrowPositioner through the static getters.
 */
package ui.popup;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.PopupWindowCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zalbevo.starfish.R;

import app.view.ViewExtensionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class TooltipPopup {

    /**
     * Single shared entry point; the marker constructor only delegates to the private one.
     */
    public static final PopupHelper popupHelper = new PopupHelper(null);
    private static final int topArrowId;
    private static final int bottomArrowId;
    private static final int contentId;

    static {
        // generateViewId returns ids that don't clash with resource ids, so findViewById with
        // these reaches the views built below.
        topArrowId = ViewCompat.generateViewId();
        bottomArrowId = ViewCompat.generateViewId();
        contentId = ViewCompat.generateViewId();
    }

    public static final int getContentId() {
        return contentId;
    }

    public static final int getBottomArrowId() {
        return bottomArrowId;
    }

    public static final int getTopArrowId() {
        return topArrowId;
    }

    public static final class PopupHelper {

        public PopupHelper(DefaultConstructorMarker marker) {
            this();
        }

        private final View buildArrowView(Context context, int color) {
            Resources res = context.getResources();
            Drawable bgSource = ResourcesCompat.getDrawable(res, R.drawable.bg_round_corner, null);
            Intrinsics.checkNotNull(bgSource);
            // Wrapping through DrawableCompat lets setTint work across API levels; bubble and
            // arrow share one color so they look joined.
            Drawable bg = DrawableCompat.wrap(bgSource);
            Intrinsics.checkNotNullExpressionValue(bg, "wrap(bg)");
            DrawableCompat.setTint(bg, color);
            Drawable arrowSource = ResourcesCompat.getDrawable(res, R.drawable.ic_arrow_dropup, null);
            Intrinsics.checkNotNull(arrowSource);
            Drawable arrow = DrawableCompat.wrap(arrowSource);
            Intrinsics.checkNotNullExpressionValue(arrow, "wrap(arrow)");
            DrawableCompat.setTint(arrow, color);

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);

            ImageView topArrow = new ImageView(context);
            topArrow.setId(getTopArrowId());
            topArrow.setImageDrawable(arrow);
            layout.addView(topArrow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            FrameLayout content = new FrameLayout(context);
            ViewCompat.setBackground(content, bg);
            content.setId(getContentId());
            layout.addView(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            ImageView bottomArrow = new ImageView(context);
            bottomArrow.setId(getBottomArrowId());
            // Both arrows use the same drawable instance, so the flip is done with the image
            // matrix and the top arrow stays upright.
            bottomArrow.setImageDrawable(arrow);
            layout.addView(bottomArrow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // The bottom arrow is the same drawable turned upside down
            Matrix matrix = new Matrix();
            // Rotation pivots on the drawable's intrinsic center with integer halves, e.g. a 24x12
            // arrow turns about (12, 6). The MATRIX scale type is needed, or the ImageView ignores
            // the image matrix.
            matrix.postRotate(180f, (float)(arrow.getIntrinsicWidth() / 2), (float)(arrow.getIntrinsicHeight() / 2));
            bottomArrow.setScaleType(ImageView.ScaleType.MATRIX);
            bottomArrow.setImageMatrix(matrix);
            // Starts hidden, so only the top arrow shows until ArrowPositioner decides.
            bottomArrow.setVisibility(View.GONE);

            return layout;
        }

        // Immersive sticky mode: hides the status and navigation bars
        private final void applyImmersiveFlags(View view) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                view.setSystemUiVisibility(0x1706);
            }

        }

        public final void show(Context context, View content, View anchor, View anchorRoot, int bubbleColor) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(content, "view");
            Intrinsics.checkNotNullParameter(anchor, "anchor");
            Intrinsics.checkNotNullParameter(anchorRoot, "container");
            View arrowView = this.buildArrowView(context, bubbleColor);
            FrameLayout contentFrame = (FrameLayout)arrowView.findViewById(getContentId());
            contentFrame.addView(content);
            PopupWindow popup = new PopupWindow(context);
            // Measuring AT_MOST the anchor root's size caps the bubble to that container, and the
            // measured size becomes the fixed window size below. If anchorRoot has not been laid
            // out, its size is zero and so is the popup's.
            arrowView.measure(View.MeasureSpec.makeMeasureSpec(anchorRoot.getWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(anchorRoot.getHeight(), View.MeasureSpec.AT_MOST));
            popup.setContentView(arrowView);
            popup.setWidth(arrowView.getMeasuredWidth());
            popup.setHeight(arrowView.getMeasuredHeight());
            popup.setOutsideTouchable(true);
            popup.setTouchable(true);
            // Not focusable, so the window beneath keeps focus while the tooltip is shown.
            popup.setFocusable(false);
            // ArrowPositioner needs the popup's on-screen rectangle, which exists only after
            // layout, hence a layout listener instead of a direct call.
            ViewExtensionsKt.addLayoutListener(arrowView, new ArrowPositioner(anchor, arrowView));
            // PopupWindow uses its background drawable when handling outside touches; a default
            // ColorDrawable adds nothing visible.
            popup.setBackgroundDrawable(new ColorDrawable());
            PopupWindowCompat.showAsDropDown(popup, anchor, 0, 0, 8388659);
            View contentView = popup.getContentView();
            Intrinsics.checkNotNullExpressionValue(contentView, "popup.contentView");
            // The flags go on the popup's own content view after it is shown, so the popup window
            // applies them too, not only the host window.
            this.applyImmersiveFlags(contentView);
        }

        private PopupHelper() {}
    }
}
