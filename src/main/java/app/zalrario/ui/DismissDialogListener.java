/*
 * Dismisses the dialog whose button was clicked, for any button index. The constructor and onClick
 * both end in the same two-path state loop. It starts at 1616 ^ 0x661 = 49. A seed of zero or less
 * detours through case 204 to print a parsed value, and a positive seed returns directly through
 * case 239.
 */
package app.zalrario.ui;

import android.content.DialogInterface;
import android.support.annotation._u6dfu6e1u6e4u6dfu6df;
import android.support.v7.widget_Fate.u6e6u6e0u6e2u6e5;
import android.view.View;

import androidx.twoshare.TwoShareActivity;

import app.net.StringDecoder;

/**
 * An OnClickListener that dismisses the dialog
 * that triggered it.
 */
public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public DismissDialogListener() {
        int nextSeed = _u6dfu6e1u6e4u6dfu6df._ۣ۟۠();
        int i = 1616;
        while (true) {
            i ^= 0x661;
            switch (i) {
                case 14:
                    break;
                case 49:
                    if (nextSeed <= 0) {
                        i = 1709;
                        continue;
                    }
                    break;
                case 204:
                    {
                        // Runs only for a seed of zero or less. Control then falls through to case
                        // 239, and the constructor returns.
                        int parseInt = Integer.parseInt(_u6dfu6e1u6e4u6dfu6df._ۣۤ۟ۥ("UkwMmAhWyk"));
                        System.out.println(parseInt);
                    }
                case 239:
                    return;
                default:
                    continue;
            }
            i = 1678;
        }
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        View inflatedView = TwoShareActivity.h;
        // dismiss() runs before the loop, so the dialog is closed before any printing takes place.
        dialogInterface.dismiss();
        int nextSeed = StringDecoder.nextSeed();
        int num = 1616;
        while (true) {
            num ^= 0x661;
            switch (num) {
                case 14:
                    break;
                case 49:
                    if (nextSeed <= 0) {
                        num = 1709;
                        continue;
                    }
                    break;
                case 204:
                    {
                        double parseDouble = Double.parseDouble(u6e6u6e0u6e2u6e5._ۧۦۤ۟("WScI"));
                        System.out.println(parseDouble);
                    }
                case 239:
                    return;
                default:
                    continue;
            }
            num = 1678;
        }
    }
}
