/*
 * Increments a counter kept in SharedPreferences and reports it in a dialog. This happens only
 * while the value that IntentLauncher.getPrefInt returns for a decoded key is below the activity's
 * limit field e. The new count is written, read again and formatted as prefix, count, separator,
 * limit and suffix, with a colored span over most of the message. Once the counter reaches e,
 * nothing is written or shown. A trailing state loop prints a parsed float only when a seed is
 * zero or less.
 */
package app.zalrario.ui;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.annotation._u6dfu6e1u6e4u6dfu6df;
import android.support.annotation._u6e0u6dfu6e3u6df;
import android.support.v7.widget_Fate.u6e6u6e0u6e2u6e5;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.twoshare.TwoShareActivity;

import app.net.StringDecoder;

import app.util.DismissListener;
import app.util.IntentLauncher;

/**
 * While the stored counter is below the activity's limit, increments it
 * and shows a dialog with the new count and the limit.
 */
public final class ShareRetryRunnable implements Runnable {
    /**
     * run reads consecutive slices. Indices 0–10 hold the preference key, 11–21 the preferences
     * file name, 22–27 the message prefix, 28 and 29 single-character pieces, 30–36 the color
     * string, 37–40 the dialog title and 41–42 the button label.
     */
    private static final short[] encodedShorts = new short[]{916, 911, 902, 917, 898, 952, 900, 904, 914, 905, 915, 567, 524, 517, 534, 513, 551, 523, 522, 514, 525, 515, 27451, 22113, 30044, 22933, 17720, 2995, 904, 24903, 2503, 2466, 2466, 2470, 2518, 2514, 2513, 25933, -27956, 26804, 29278, 28826, 21358};
    public final TwoShareActivity activity;

    public ShareRetryRunnable(TwoShareActivity activity) {
        this.activity = activity;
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
                        Float f = Float.decode(_u6dfu6e1u6e4u6dfu6df._ۣۤ۟ۥ("3jjDITjoP9EQVaxRo"));
                        System.out.println(f);
                    }
                case 239:
                    return;
                default:
                    continue;
            }
            i = 1678;
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        TwoShareActivity activity = this.activity;
        String decodeShorts = _u6dfu6e1u6e4u6dfu6df._۟۟۠ۧۨ(encodedShorts, 0, 11, 999);
        // Example: with e = 3 and a stored count of 2, the branch runs and stores 3. On the next
        // run 3 < 3 fails, so no dialog appears.
        if (IntentLauncher.getPrefInt(activity.d, decodeShorts) < activity.e) {
            TwoShareActivity zalraRioActivity = activity.d;
            // Mode 0 is Context.MODE_PRIVATE.
            SharedPreferences.Editor edit = zalraRioActivity.getSharedPreferences(u6e6u6e0u6e2u6e5._ۡۦۢۢ(encodedShorts, 11, 11, 612), 0).edit();
            int prefInt = IntentLauncher.getPrefInt(zalraRioActivity, decodeShorts);
            // commit() writes synchronously, so the count read a few lines below happens after
            // this write.
            edit.putInt(decodeShorts, prefInt + 1).commit();
            int i = activity.e;
            String decodeShorts2 = _u6e0u6dfu6e3u6df._ۣۥ۠ۢ(encodedShorts, 22, 6, 2963);
            String decodeShorts3 = StringDecoder.decodeShorts(encodedShorts, 29, 1, 2662);
            // Index 28 is decoded after index 29 but appended before it. It sits between the count
            // and the limit, and index 29 ends the message.
            String decodeShorts4 = _u6dfu6e1u6e4u6dfu6df._۟۟۠ۧۨ(encodedShorts, 28, 1, 935);
            int prefInt2 = IntentLauncher.getPrefInt(activity.d, decodeShorts);
            StringBuilder sb = new StringBuilder(decodeShorts2);
            sb.append(prefInt2);
            sb.append(decodeShorts4);
            sb.append(i);
            sb.append(decodeShorts3);
            String sb2 = sb.toString();
            int length = sb2.length();
            SpannableString spannableString = new SpannableString(sb2);
            // The span runs from index 5 up to, but not including, the last character. Flag 17 is
            // Spanned.SPAN_INCLUSIVE_EXCLUSIVE. For a 20-character message the span colors indices
            // 5 through 18. setSpan rejects an end before the start, so the message needs at least
            // six characters.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(_u6e0u6dfu6e3u6df._ۣۥ۠ۢ(encodedShorts, 30, 7, 2532))), 5, length - 1, 17);
            new AlertDialog.Builder(activity.d).setTitle(StringDecoder.decodeShorts(encodedShorts, 37, 4, 2916)).setMessage(spannableString).setCancelable(false).setPositiveButton(_u6dfu6e1u6e4u6dfu6df._۟۟۠ۧۨ(encodedShorts, 41, 2, 2292), new DismissListener()).create().show();
        }
        // The loop starts at 1864 ^ 0x759 = 17. A positive seed goes 48705, then 47384, then
        // returns. Otherwise 48736 becomes 47417, which prints the parsed float and falls through
        // to 47384. Case 47483 is never reached.
        int nextSeed = _u6e0u6dfu6e3u6df._۟ۡ۟ۤ();
        int num2 = 1864;
        while (true) {
            num2 ^= 0x759;
            switch (num2) {
                case 17:
                    if (nextSeed <= 0) {
                        num2 = 48736;
                        continue;
                    }
                    break;
                case 47417:
                    {
                        Float f = Float.valueOf(_u6e0u6dfu6e3u6df._۟ۡ۟۠ۢ("tJsP"));
                        System.out.println(f);
                    }
                case 47384:
                    return;
                case 47483:
                    break;
                default:
                    continue;
            }
            num2 = 48705;
        }
    }
}
