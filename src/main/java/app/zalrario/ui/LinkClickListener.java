/*
 * Opens the stored text through IntentLauncher.openUri, using the activity's d field, whenever a
 * view is clicked. Modes 0, 1 and 2 and the default branch all make that same call. Mode 1
 * additionally runs a short state loop afterwards, and the constructor runs one too. In both loops
 * a seed of zero or less leads to printing a decoded number before returning, while a positive
 * seed returns directly.
 */
package app.zalrario.ui;

import android.support.annotation._u6dfu6e1u6e4u6dfu6df;
import android.support.annotation._u6e0u6dfu6e3u6df;
import android.support.v7.widget_Fate.u6e6u6e0u6e2u6e5;
import android.view.View;

import androidx.twoshare.TwoShareActivity;

import app.net.ConstantDecoder;

import app.util.IntentLauncher;

/**
 * An OnClickListener that hands the stored text to IntentLauncher.openUri.
 */
public final class LinkClickListener implements View.OnClickListener {
    /**
     * Selects the onClick branch. Every branch makes the same openUri call, so the mode only
     * decides whether the trailing loop runs.
     */
    public final int mode;
    public final TwoShareActivity activity;
    public final String text;

    public LinkClickListener(TwoShareActivity activity, String text, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.text = text;
        // 1616 ^ 0x661 gives 49. A positive seed breaks to 1678, which XORs to 239 and returns.
        // Otherwise 1709 XORs to 204, which prints the decoded Integer and falls through to case
        // 239.
        int nextSeed = _u6e0u6dfu6e3u6df._۟ۡ۟ۤ();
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
                        Integer decode = Integer.decode(u6e6u6e0u6e2u6e5._ۧۦۤ۟("UYuhxwRWscfxdOnkp79uFEowt"));
                        System.out.println(decode);
                    }
                case 239:
                    return;
                default:
                    continue;
            }
            i = 1678;
        }
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                {
                    TwoShareActivity activity = this.activity;
                    String str = this.text;
                    IntentLauncher.openUri(activity.d, str);
                    // This break leaves the switch and ends onClick, the same as the return in the
                    // default branch.
                    break;
                }
            case 1:
                {
                    TwoShareActivity activity = this.activity;
                    String str = this.text;
                    IntentLauncher.openUri(activity.d, str);
                    // The loop starts at 1740 ^ 0x6DD = 17. A positive seed goes 1802, then 471,
                    // then returns. Otherwise 1833 becomes 500, which prints a decoded Float and
                    // returns. Both exits return, so mode 1 never falls into case 2.
                    int nextSeed = ConstantDecoder.nextSeed();
                    int num2 = 1740;
                    while (true) {
                        num2 ^= 0x6dd;
                        switch (num2) {
                            case 17:
                                if (nextSeed <= 0) {
                                    num2 = 1833;
                                    continue;
                                }
                                break;
                            case 54:
                                break;
                            case 471:
                                return;
                            case 500:
                                {
                                    Float decode = Float.decode(_u6dfu6e1u6e4u6dfu6df._ۣۤ۟ۥ("3Uk4G9HbE1jPe7H2OY"));
                                    System.out.println(decode);
                                    return;
                                }
                            default:
                                continue;
                        }
                        num2 = 1802;
                    }
                }
            case 2:
                {
                    TwoShareActivity activity = this.activity;
                    String str = this.text;
                    IntentLauncher.openUri(activity.d, str);
                    break;
                }
            default:
                {
                    TwoShareActivity activity = this.activity;
                    String str = this.text;
                    IntentLauncher.openUri(activity.d, str);
                    return;
                }
        }
    }
}
