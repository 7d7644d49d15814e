/*
 * A dialog button listener that closes its dialog; the constructor first calls
 * StringDecoder.getValue and, when that is not positive, parses and prints a decoded number.
 */
package app.util;

import android.content.DialogInterface;

import app.net.ConstantDecoder;
import app.net.StringDecoder;

public final class DismissListener implements DialogInterface.OnClickListener {

    public DismissListener() {
        int num = StringDecoder.getValue();
        if (num <= 0) {
            String str = ConstantDecoder.decode("c9T38BnY95zAPsFRn");
            Long temp = Long.valueOf(str);
            System.out.println(temp);
        }
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
