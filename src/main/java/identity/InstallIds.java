package identity;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The id of this installation, made once and kept in the preferences.
 */
public abstract class InstallIds {

    public static String read(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("install", Context.MODE_PRIVATE);
        String id = prefs.getString("install_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("install_id", id).apply();
        }
        return id;
    }
}
