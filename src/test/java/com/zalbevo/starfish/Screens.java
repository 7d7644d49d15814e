package com.zalbevo.starfish;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Permission;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Runs the app the way Android would under Robolectric: started activities and services, the screen as PNG and text. */
public final class Screens {

    /**
     * Thrown where the app calls System.exit under a test, which would end the JVM. A JDK class, as the one security
     * manager serves every Robolectric sandbox (each has its own copy of this class).
     */
    public static final Class<SecurityException> EXIT_CALLED = SecurityException.class;

    static {
        // Each sandbox runs this initializer on its own copy of the class. The null check keeps
        // the first manager in place for the whole JVM.
        if (System.getSecurityManager() == null) System.setSecurityManager(new SecurityManager() {
            @Override public void checkExit(int status) {
                // An exit is refused only when a JUnit frame is on the calling thread's stack.
                // Otherwise checkExit returns and the exit goes ahead.
                for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
                    if (frame.getClassName().startsWith("org.junit.")) {
                        throw new SecurityException("System.exit");
                    }
                }
            }

            // The empty override grants every other permission. Without it the manager would
            // refuse reflection, file access and the rest.
            @Override public void checkPermission(Permission perm) {
            }
        });
    }

    /** Lets the main looper, the started services and background work run until nothing is left (a few seconds at most). */
    public static void settle() {
        Application app = RuntimeEnvironment.getApplication();
        // Ends after 5 passes in a row with no started service, or after 200 passes. 200 passes
        // sleep 4 s of real time in all.
        for (int quiet = 0, i = 0; quiet < 5 && i < 200; i++) {
            // Moves the looper's clock 20 ms, firing delayed messages due within it.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); // delayed callbacks too
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                runService(service);
                // A service resets the count because it may start further work.
                quiet = 0;
            } else {
                quiet++;
            }
            try {
                // Real time for background threads, which the looper clock does not drive.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void runService(Intent intent) {
        try {
            Class<? extends android.app.Service> type = (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
            // Start flags 0, startId 1.
            android.app.Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
            // An IntentService handles the intent on its own thread. This waits up to 500 × 20 ms
            // = 10 s for its stopSelf. Other services return at once.
            for (int i = 0; i < 500 && service instanceof android.app.IntentService && !shadowOf(service).isStoppedBySelf(); i++) {
                Thread.sleep(20);
            }
        } catch (ClassNotFoundException | InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The activity started last (by anyone), set up and shown, or null. */
    @SuppressWarnings("unchecked")
    public static Activity next() {
        // getNextStartedActivity removes the intent from the queue, so each call takes the next
        // one.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Lets work started during setup run before the caller looks at the screen.
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The texts shown on the screen, in layout order, one a line. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Hidden views and everything under them are skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The first shown view whose text is the given one. */
    public static View withText(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        // contentEquals compares against the CharSequence, so styled text matches too.
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws the window into target/NAME.png. */
    public static void png(Activity activity, String name) throws IOException {
        View v = activity.getWindow().getDecorView();
        // createBitmap rejects a width or height of 0, which the window has before layout.
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // Relative to the working directory. target/ must already exist.
        try (FileOutputStream o = new FileOutputStream("target/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    private Screens() {
    }
}
