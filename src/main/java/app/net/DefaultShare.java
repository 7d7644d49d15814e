/*
 * A concrete ShareBase that only stores the session and result callback it is given, so the
 * inherited handler, logging and buildQuery all work on those two objects.
 */
package app.net;

import android.support.annotation.ShortStrings;
import android.support.v7.widget_Fate.CodecUtil;

import androidx.twoshare.TwoShareActivity.ShareCallback;

import app.session.ShareSession;

public final class DefaultShare extends ShareBase {
    public DefaultShare(ShareSession connection, ShareCallback callback) {
        this.connection = connection;
        this.callback = callback;
        int value = CodecUtil.guardValue();
        if (value <= 0) {
            System.out.println(java.lang.Double.parseDouble(ShortStrings.decodeText("MTGxg")));
        }
    }
}
