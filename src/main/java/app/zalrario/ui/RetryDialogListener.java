/*
 * Opens a system chooser for an intent built from decoded action, type and extra keys, carrying
 * the stored share text, when a dialog button is clicked. If building or starting that intent
 * throws, the exception text appears in a non-cancelable AlertDialog instead. After either outcome
 * a state loop runs, and it prints a parsed long only when a seed is zero or less.
 */
package app.zalrario.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation._u6dfu6e1u6e4u6dfu6df;
import android.support.annotation._u6e0u6dfu6e3u6df;
import android.support.v7.widget_Fate.u6e6u6e0u6e2u6e5;
import android.view.View;

import androidx.twoshare.TwoShareActivity;

import app.net.StringDecoder;

import app.util.DismissListener;

/**
 * An OnClickListener that opens a chooser for sharing the given text.
 * If that fails, the error is shown in a dialog.
 */
public final class RetryDialogListener implements DialogInterface.OnClickListener {
    /**
     * Decode calls read consecutive slices by offset and length. Indices 0–1 hold the title and
     * extra value, 2–27 the action, 28–37 the type, 38–65 and 66–90 the two extra keys, 91–94 the
     * error title and 95–96 the button label. For example, (2, 26) covers indices 2 through 27.
     */
    private static final short[] encodedShorts = new short[]{23319, 18362, 462, 449, 459, 477, 448, 454, 459, 385, 454, 449, 475, 458, 449, 475, 385, 462, 460, 475, 454, 448, 449, 385, 508, 490, 481, 491, 2252, 2269, 2240, 2252, 2199, 2248, 2260, 2265, 2257, 2262, 2531, 2540, 2534, 2544, 2541, 2539, 2534, 2476, 2539, 2540, 2550, 2535, 2540, 2550, 2476, 2535, 2554, 2550, 2544, 2531, 2476, 2513, 2519, 2496, 2504, 2503, 2497, 2518, 1023, 1008, 1018, 1004, 1009, 1015, 1018, 944, 1015, 1008, 1002, 1019, 1008, 1002, 944, 1019, 998, 1002, 1004, 1023, 944, 970, 987, 966, 970, 25813, -27820, 26924, 29638, 31450, 22830};
    public final TwoShareActivity activity;
    public final String share;

    public RetryDialogListener(TwoShareActivity activity, String str) {
        this.activity = activity;
        this.share = str;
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
                        String decodeText = StringDecoder.decodeText("NWXPqSsGfe");
                        System.out.println(decodeText);
                    }
                case 239:
                    return;
                default:
                    continue;
            }
            i = 1678;
        }
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        TwoShareActivity activity = this.activity;
        String share = this.share;
        View inflatedView = TwoShareActivity.h;
        // Decoded once and used twice: as the value of the first extra and as the chooser title.
        String decodeShorts = StringDecoder.decodeShorts(encodedShorts, 0, 2, 2321);
        try {
            Intent intent = new Intent();
            intent.setAction(_u6dfu6e1u6e4u6dfu6df._۟۟۠ۧۨ(encodedShorts, 2, 26, 431));
            intent.setType(_u6e0u6dfu6e3u6df._ۣۥ۠ۢ(encodedShorts, 28, 10, 2232));
            intent.putExtra(_u6e0u6dfu6e3u6df._ۣۥ۠ۢ(encodedShorts, 38, 28, 2434), decodeShorts);
            intent.putExtra(_u6e0u6dfu6e3u6df._ۣۥ۠ۢ(encodedShorts, 66, 25, 926), share);
            // The request code 1001 is handed back to the activity's onActivityResult along with
            // the chooser's result.
            activity.startActivityForResult(Intent.createChooser(intent, decodeShorts), 1001);
        } catch (Exception e) {
            new AlertDialog.Builder(activity.d).setTitle(u6e6u6e0u6e2u6e5._ۡۦۢۢ(encodedShorts, 91, 4, 2812)).setMessage(e.toString()).setCancelable(false).setPositiveButton(_u6e0u6dfu6e3u6df._ۣۥ۠ۢ(encodedShorts, 95, 2, 692), new DismissListener()).create().show();
        }
        // The loop starts at 1740 ^ 0x6DD = 17. A positive seed goes 1802, then 471, then returns.
        // Otherwise 1833 becomes 500, which prints a parsed long and falls through to case 471.
        int nextSeed = StringDecoder.nextSeed();
        int state = 1740;
        while (true) {
            state ^= 0x6dd;
            switch (state) {
                case 17:
                    if (nextSeed <= 0) {
                        state = 1833;
                        continue;
                    }
                    break;
                case 54:
                    break;
                case 500:
                    {
                        long parseLong = Long.parseLong(u6e6u6e0u6e2u6e5._ۧۦۤ۟("H1nSeCJAUEonA5BB02iEUi"));
                        System.out.println(parseLong);
                    }
                case 471:
                    return;
                default:
                    continue;
            }
            state = 1802;
        }
    }
}
