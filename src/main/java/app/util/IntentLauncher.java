/*
 * Starts external activities for links and reads one integer preference. openLink wraps the
 * caller's text between two strings decoded from the shared encodedChars array, and takes its
 * intent action from the same array. openUri uses the caller's URL unchanged. Both show a long
 * Toast with a decoded message if the launch throws. getPrefInt reads an int from a preferences
 * file whose name is decoded from the same array.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation._u6dfu6e1u6e4u6dfu6df;
import android.support.annotation._u6e0u6dfu6e3u6df;
import android.support.v7.widget_Fate.u6e6u6e0u6e2u6e5;
import android.widget.Toast;

import androidx.twoshare.TwoShareActivity;
import androidx.twoshare.TwoTipsActivity;

import app.net.ConstantDecoder;
import app.net.StringDecoder;

public final class IntentLauncher {

    /**
     * Several encoded strings lie back to back here. The call sites pass the pairs 0/26, 26/59,
     * 85/30, 115/5, 120/11, 131/26 and 157/6, which follow each other without gaps or overlaps
     * when read as start and count. Resizing or moving entries therefore means updating every
     * caller.
     */
    private static final short[] encodedChars = {753, 766, 756, 738, 767, 761, 756, 702, 761, 766, 740, 757, 766, 740,
                                        702, 753, 755, 740, 761, 767, 766, 702, 710, 729, 725, 711, 886,
                                        874, 874, 890, 875, 882, 801, 820, 820, 888, 890, 873, 895, 820,
                                        872, 883, 884, 876, 836, 875, 872, 887, 888, 890, 873, 895, 804,
                                        872, 873, 888, 836, 879, 866, 875, 894, 806, 882, 885, 879, 894,
                                        873, 885, 890, 887, 829, 877, 894, 873, 872, 882, 884, 885, 806,
                                        810, 829, 878, 882, 885, 806,
                                        1525, 1456, 1458, 1441, 1463, 1420, 1447, 1450, 1443, 1462, 1518,
                                        1460, 1441, 1468, 1446, 1443, 1525, 1440, 1468, 1446, 1441, 1456,
                                        1462, 1518, 1442, 1441,
                                        1456, 1468, 1463, 1462, 2322, 2341, 2341, 2360, 2341,
                                        992, 987, 978, 961, 982, 1008, 988, 989, 981, 986, 980, 661, 666,
                                        656, 646, 667, 669, 656, 730, 669, 666, 640, 657, 666, 640, 730,
                                        661, 663, 640, 669, 667, 666, 730, 674, 701, 689, 675, 30931,
                                        20674, 26065, 22658, 24243, -30041};

    public static void openLink(TwoTipsActivity context, String uri) {
        try {
            // The caller's uri is joined raw between a decoded prefix and suffix, with no
            // escaping. Uri.parse does not validate it, so malformed input only surfaces if
            // startActivity fails.
            Uri webpage = Uri.parse(u6e6u6e0u6e2u6e5._ۡۦۢۢ(encodedChars, 26, 59, 795) + uri + _u6e0u6dfu6e3u6df._ۣۥ۠ۢ(encodedChars, 85,30,1491));
            Intent webIntent = new Intent(_u6dfu6e1u6e4u6dfu6df._۟۟۠ۧۨ(encodedChars, 0,26,656), webpage);
            // When no installed app handles the intent, startActivity throws
            // ActivityNotFoundException. The catch below turns that into a Toast instead of a
            // crash.
            context.startActivity(webIntent);
        } catch (Exception e) {
            Toast toast = Toast.makeText(context, _u6e0u6dfu6e3u6df._ۣۥ۠ۢ(encodedChars, 115,5,2391), Toast.LENGTH_LONG);
            toast.show();
        }
        // This runs after the launch attempt whether or not it succeeded. When seed is not
        // positive and the decoded text is not numeric, Integer.valueOf throws and the exception
        // escapes openLink.
        int num = ConstantDecoder.seed();
        if (num <= 0) {
            String str = u6e6u6e0u6e2u6e5._ۧۦۤ۟("rPiUJJUc0aD4SCa8kK0");
            Integer temp = Integer.valueOf(str);
            System.out.println(temp);
        }
    }

    public static void openUri(Activity context, String url) {
        try {
            // Unlike openLink, openUri also prints the stack trace on failure.
            Uri webpage = Uri.parse(url);
            Intent myIntent = new Intent(_u6dfu6e1u6e4u6dfu6df._۟۟۠ۧۨ(encodedChars, 131,26,756), webpage);
            context.startActivity(myIntent);
        } catch (Exception e) {
            Toast toast = Toast.makeText(context, _u6e0u6dfu6e3u6df._ۣۥ۠ۢ(encodedChars, 157,6,1922), Toast.LENGTH_LONG);
            toast.show();
            e.printStackTrace();
        }
    }

    /**
     * Which case runs next depends only on how each phase string maps to a case number. Each step
     * reads a variable set by an earlier one: chars before the name is decoded, prefsName before
     * the file is opened, and pref before the read. The steps therefore work only in that order,
     * and reaching one early would fail on null.
     */
    public static int getPrefInt(TwoShareActivity context, String key) {
        // the phase string selects the next step; any unknown phase ends the loop
        String phase = "\u06e7\u06e2\u06df";
        SharedPreferences pref = null;
        String prefsName = null;
        short[] chars = null;
        int num = 0;
        while (true) {
            switch (u6e6u6e0u6e2u6e5._ۣۢۢۤ_3(phase)) {
                case 1746844:
                    // getInt returns 0 when key is absent, and throws ClassCastException if a
                    // non-int value is stored under it.
                    num = pref.getInt(key, 0);
                    phase = "\u06e4\u06df\u06e5";
                    continue;
                case 1752701:
                    prefsName = StringDecoder.decode(chars, 120, 11, 947);
                    phase = "\u06e7\u06e4\u06e3";
                    continue;
                case 1754468:
                    chars = encodedChars;
                    phase = "\u06e5\u06e7\u06df";
                    continue;
                case 1754534:
                    // Mode 0 is Context.MODE_PRIVATE.
                    pref = context.getSharedPreferences(prefsName, 0);
                    phase = "\u06df\u06e4\u06e1";
                    continue;
                default:
                    // Any phase that maps to no case ends the loop. num is still 0 if the read
                    // step never ran.
                    return num;
            }
        }
    }
}
