package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation._u6dfu6e1u6e4u6dfu6df;

import app.net.ConstantDecoder;
import app.net.StringDecoder;

public final class MessageDialog2 {
    private static final short[] encodedChars = {27396, -25467, 26365, 31767, 32005, 24305};
    public MessageDialog2(Context context, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(_u6dfu6e1u6e4u6dfu6df._۟۟۠ۧۨ(encodedChars, 0,4,1325))
                .setMessage(message)
                .setCancelable(false);
        DialogInterface.OnClickListener listener = new DismissListener();
        builder.setPositiveButton(StringDecoder.decode(encodedChars, 4,2,1387), listener).create().show();
        int num = ConstantDecoder.seed();
        if (num <= 0) {
            String str = _u6dfu6e1u6e4u6dfu6df._ۣۤ۟ۥ("cUewl10OTdAqIUOCO4PssPD0");
            Double temp = Double.valueOf(str);
            System.out.println(temp);
        }
    }
}
