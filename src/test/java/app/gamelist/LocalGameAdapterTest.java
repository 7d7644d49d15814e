package app.gamelist;

import static com.zalbevo.starfish.MainScreen.runUntil;
import static com.zalbevo.starfish.MainScreen.titles;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zalbevo.starfish.MainScreen;
import com.zalbevo.starfish.R;
import com.zalbevo.starfish.Screens;
import com.zalbevo.starfish.ui.MainActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.common.StarfishUtils;

/** ROM files on the device storage under my games' "本地ROM", and their menu. */
@RunWith(RobolectricTestRunner.class)
public class LocalGameAdapterTest {

    @Test
    public void aRomPlacedOnStorageIsListedAndCanBeDeleted() throws Exception {
        File rom = placeRom();
        MainActivity main = showLocalRoms();
        // Deleting asks for confirmation, and the positive button confirms it.
        menu(main, "删除");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion finishes later, so this waits until both the file and its row are gone.
        runUntil(() -> !rom.exists() && Screens.withText(main, "mario") == null);
    }

    @Test
    public void aRomPutOnTheHomeScreenIsLaunchedByMainActivity() throws Exception {
        File rom = placeRom();
        MainActivity main = showLocalRoms();
        menu(main, "添加到桌面");
        // The shadow ShortcutManager records pinned shortcuts. The first one is the shortcut just
        // added.
        Intent shortcut = main.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getIntent();
        // Opening MainActivity with the shortcut's intent must start the game activity with the
        // ROM's path and emulator.
        Robolectric.buildActivity(MainActivity.class, shortcut).setup();
        Intent launch = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(rom.getAbsolutePath(), launch.getStringExtra("game_path"));
        // "FC" comes from the directory the ROM was placed in.
        assertEquals("FC", launch.getStringExtra("emulator"));
    }

    public static File placeRom() throws Exception {
        MainScreen.agreedApp();
        // Under FC/, so it is listed as an FC game named "mario".
        File rom = new File(StarfishUtils.getStarfishDir(), "FC/mario.nes");
        rom.getParentFile().mkdirs();
        // 100 zero bytes, because only the file's presence matters here.
        Files.write(rom.toPath(), new byte[100]);
        return rom;
    }

    /** My games, "本地ROM" chosen in the toolbar's spinner, showing the placed ROM. */
    public static MainActivity showLocalRoms() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_mine);
        // The spinner appears only once the my-games tab is shown.
        runUntil(() -> main.findViewById(R.id.ab_spinner).isShown());
        ((Spinner) main.findViewById(R.id.ab_spinner)).setSelection(1);
        // Position 1 of the spinner is "本地ROM". The wait ends when exactly one row, "mario", is
        // shown.
        runUntil(() -> titles(main).equals(asList("mario")));
        return main;
    }

    /** Taps the ROM's row, then the item of the menu it opens. */
    public static void menu(MainActivity main, String item) {
        MainScreen.tapRow(main, "mario");
        // The menu text's parent is the clickable menu item.
        runUntil(() -> Screens.withText(main, item) != null);
        ((View) Screens.withText(main, item).getParent()).performClick();
        // Lets the item's dialog or background work start before the caller checks the result.
        Screens.settle();
    }
}
