/*
 * Holds one process-wide Android Context set through setAppContext and exposes its files directory
 * and package name, falling back to null and an empty string while no context has been set.
 */
package app.support;

import android.content.Context;

import java.io.File;

public abstract class AppContext {
    private static Context appContext;

    public static final File getFilesDir() {
        if (AppContext.getAppContext() == null) {
            return null;
        }
        return AppContext.getAppContext().getFilesDir();
    }

    public static final String getPackageName() {
        if (AppContext.getAppContext() == null) {
            return "";
        }
        return AppContext.getAppContext().getPackageName();
    }

    public static final Context getAppContext() {
        return appContext == null ? null : appContext;
    }

    /**
     * Later calls replace the stored context.
     */
    public static final void setAppContext(Context c) {
        appContext = c;
    }
}
