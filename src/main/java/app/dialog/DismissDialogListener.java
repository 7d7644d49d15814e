/*
 * Handles a button click by dismissing the dialog if showing, then giving the stored result to any
 * listener; the owner's onConfirmed is never called.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;

/**
 * Button listener that closes the dialog and reports the result.
 */
class DismissDialogListener extends DialogHelper.DialogButton.ButtonListener {

    final DialogHelper.DialogButton owner;
    final callback.ResultListener listener;
    final Object result;

    @Override
    public void onClick(View v) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (listener != null) {
            listener.onResult(result);
        }
    }

    DismissDialogListener(DialogHelper.DialogButton owner, Dialog dialog, callback.ResultListener listener, Object result) {
        // The qualified super call binds this inner listener to owner.
        owner.super(dialog);
        this.owner = owner;
        this.listener = listener;
        this.result = result;
    }
}
