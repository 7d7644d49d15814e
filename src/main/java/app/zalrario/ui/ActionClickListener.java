/*
 * Routes a click to IntentLauncher according to the mode fixed at construction. Modes 0 and 1 cast
 * the stored argument to String and pass it to openLink with the activity's g field. Every other
 * mode casts the argument to ConfigReader, reads a value under a decoded key and passes that value
 * to openUri. The argument's runtime type must therefore match the mode, or the cast throws
 * ClassCastException on click. The constructor and the mode-0 branch each end in a short state
 * loop that prints a decoded value only when a seed is not positive.
 */
package app.zalrario.ui;

import android.support.annotation._u6e0u6dfu6e3u6df;
import android.support.v7.widget_Fate.u6e6u6e0u6e2u6e5;
import android.view.View;

import androidx.twoshare.TwoTipsActivity;

import app.net.StringDecoder;

import app.util.ConfigReader;
import app.util.IntentLauncher;

/**
 * An OnClickListener that, depending on the mode, hands the stored
 * text or a value read from the stored ConfigReader to IntentLauncher.
 */
public final class ActionClickListener implements View.OnClickListener {
    /**
     * Encoded characters. The default branch of onClick decodes all seven entries (offset 0,
     * length 7) into the ConfigReader key.
     */
    private static final short[] encodedShorts = new short[]{31226, -25644, 16954, 21193, 22780, 23430, 23542};
    public final int mode;
    public final TwoTipsActivity activity;
    public final Object argument;

    public ActionClickListener(TwoTipsActivity activity, Object argument, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.argument = argument;
        // The loop starts at 1616 ^ 0x661 = 49. A positive seed breaks to 1678, which XORs to 239
        // and returns. A seed of zero or less jumps to 1709, which XORs to 204; that case prints a
        // decoded string and falls through to the return in case 239. Case 14 and the default case
        // are never reached.
        int nextSeed = u6e6u6e0u6e2u6e5._ۤۢ۟ۨ();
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
                        String decodeText = u6e6u6e0u6e2u6e5._ۧۦۤ۟("Dzz9Y3fpqnnzfCTZo");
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

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                {
                    TwoTipsActivity activity = this.activity;
                    String text = (String) this.argument;
                    IntentLauncher.openLink(activity.g, text);
                    // The loop starts at 1740 ^ 0x6DD = 17. A positive seed goes through 1802 to
                    // 471 and returns. Otherwise 1833 becomes 500, which prints a decoded Double
                    // and returns. Mode 0 therefore never falls into case 1.
                    int nextSeed = _u6e0u6dfu6e3u6df._۟ۡ۟ۤ();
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
                                    Double decode = Double.decode(StringDecoder.decodeText("1dICCx7Ue1t5nua"));
                                    System.out.println(decode);
                                    return;
                                }
                            default:
                                continue;
                        }
                        num2 = 1802;
                    }
                }
            case 1:
                {
                    TwoTipsActivity activity = this.activity;
                    String text = (String) this.argument;
                    IntentLauncher.openLink(activity.g, text);
                    break;
                }
            default:
                {
                    TwoTipsActivity activity = this.activity;
                    // This cast relies on the constructor having received a ConfigReader for any
                    // mode other than 0 or 1.
                    ConfigReader config = (ConfigReader) this.argument;
                    IntentLauncher.openUri(activity.g, config.read(_u6e0u6dfu6e3u6df._ۣۥ۠ۢ(encodedShorts, 0, 7, 3254)));
                    return;
                }
        }
    }
}
