package com.zalbevo.starfish;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.GameServer;

/**
 * The README's start command, not a test: the Application and the launcher activity from the manifest under
 * Robolectric, with the stand-ins running. Each screen is written to target/screen-N.png and its texts printed.
 * -Dtv=true starts the TV launcher in the television UI mode; -Dtaps=a,b,... taps the views showing those texts;
 * -Dgame=EMULATOR:ROM then opens that ROM file as a home-screen shortcut does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private int screens;

    @Test
    public void start() throws Exception {
        GameServer.start();
        // 1 << 20 is 1048576 blocks as total, free and available.
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20); // free space for downloads
        boolean tv = Boolean.getBoolean("tv");
        Context app = RuntimeEnvironment.getApplication();
        if (tv) {
            // The qualifiers are set before the launcher activity is built, so it inflates the
            // television resources.
            RuntimeEnvironment.setQualifiers("+w960dp-h540dp-land-television");
            shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        }
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(tv ? Intent.CATEGORY_LEANBACK_LAUNCHER : Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first activity in the manifest that answers the launcher intent. get(0) throws when
        // none does.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(app, launcher.activityInfo.name);
        @SuppressWarnings("unchecked")
        Activity top = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(launcher.activityInfo.name), launch).setup().get();
        Screens.settle();
        top = show(top);
        // An unset property splits to [""], which is skipped below.
        for (String text : System.getProperty("taps", "").split(",")) {
            if (text.isEmpty()) {
                continue;
            }
            View view = Screens.withText(top, text);
            if (view == null) {
                System.out.println("== no view shows \"" + text + "\"");
                // The remaining taps are dropped, because they were meant for a screen that was
                // not reached.
                break;
            }
            // A tap on a text lands on its nearest clickable ancestor, usually the row or button
            // around it.
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            try {
                view.performClick();
            } catch (SecurityException e) {
                System.out.println("== the app called System.exit");
                // onCreate runs again in place of the process the app restarts into.
                RuntimeEnvironment.getApplication().onCreate(); // the process the app restarts into
            }
            Screens.settle();
            top = show(top);
        }
        String game = System.getProperty("game", ""); // EMULATOR:ROM file, opened as the app's home-screen shortcut opens it
        if (!game.isEmpty()) {
            // Split with limit 2, so colons in the path stay: "FC:roms/a:b.nes" gives "FC" and
            // "roms/a:b.nes".
            top.startActivity(new Intent(Intent.ACTION_VIEW).setClassName(app, "com.zalbevo.starfish.ui.MainActivity")
                    .putExtra("game_emulator", game.split(":", 2)[0]).putExtra("game_path", game.split(":", 2)[1]));
            // Follows each activity started in turn until none is left.
            for (Activity next = Screens.next(); next != null; next = Screens.next()) {
                // Real time for background threads, which settle's looper clock does not drive.
                Thread.sleep(2000); // the library and skin downloads, the first frames
                Screens.settle();
                top = next;
            }
            show(top);
        }
    }

    private Activity show(Activity top) throws Exception {
        // Takes every started activity in turn and keeps the last one.
        for (Activity next = Screens.next(); next != null; next = Screens.next()) {
            top = next;
        }
        String name = "screen-" + (++screens);
        Screens.png(top, name);
        System.out.println("== " + top.getClass().getName() + " (target/" + name + ".png)");
        System.out.print(Screens.texts(top));
        return top;
    }
}
