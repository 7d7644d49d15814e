/*
 * Shows a modal alert as soon as it is constructed. The title and button label are decoded from
 * encodedChars, and the message is the caller's text. Its single positive button closes it through
 * a DismissListener. The constructor then checks ConstantDecoder.getValue and may parse and print
 * a decoded number.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import app.net.ConstantDecoder;
import app.net.StringDecoder;

public final class MessageDialog2 {
    /**
     * The first four entries give the title and the last two give the button label.
     */
    private static final short[] encodedChars = {27396, -25467, 26365, 31767, 32005, 24305};
    public MessageDialog2(Context context, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(StringDecoder.decryptShorts(encodedChars, 0,4,1325))
                .setMessage(message)
                .setCancelable(false);
        DialogInterface.OnClickListener listener = new DismissListener();
        builder.setPositiveButton(StringDecoder.decryptShorts(encodedChars, 4,2,1387), listener).create().show();
        int num = ConstantDecoder.getValue();
        if (num <= 0) {
            String str = StringDecoder.decrypt("cUewl10OTdAqIUOCO4PssPD0");
            Double temp = Double.valueOf(str);
            System.out.println(temp);
        }
    }
}
