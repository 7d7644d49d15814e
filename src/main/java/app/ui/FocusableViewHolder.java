/*
 * Wraps a TextView item view, which it centres and makes focusable, and forwards every focus gain
 * or loss to the listener given at construction. It passes itself along so the receiver can look
 * up its adapter position and item view.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * View holder for a focusable text item that reports its focus changes.
 */

public class FocusableViewHolder extends RecyclerView.ViewHolder implements View.OnFocusChangeListener {
    OnItemFocusListener listener;

    public interface OnItemFocusListener {
        void onItemFocusChanged(FocusableViewHolder vh, boolean focused);
    }

    public FocusableViewHolder(View itemView, OnItemFocusListener listener) {
        super(itemView);
        this.listener = listener;
        //noinspection WrongConstant
        ((TextView) itemView).setGravity(Gravity.CENTER);
        itemView.setFocusable(true);
        itemView.setOnFocusChangeListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs on both gain and loss of focus, so the listener must be non-null and must check the
        // flag itself.
        listener.onItemFocusChanged(this, hasFocus);
    }
}
