package com.zalbevo.starfish.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.zalbevo.starfish.R;
import com.zalbevo.starfish.Screens;
import com.zalbevo.starfish.emulator.EmulatorFactory;
import com.zalbevo.starfish.ui.tv.GameSettingActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVibrator;

import app.common.AppPrefs;
import app.common.StarfishUtils;
import app.storage.ButtonStore;
import gamepad.ButtonResolver;
import model.ButtonEntry;
import model.ItemGroup;
import model.SuperButtonItem;

/**
 * Playing a local FC ROM (in one test an arcade ROM) in EmulatorActivity with the stand-in core (stubs/core/core.c):
 * its frame is the ROM's colour with a white cursor, and a top row of boxes, one per key bit it receives (white =
 * pressed). All game tests stay in this one class: a JVM loads a given .so into one Robolectric sandbox only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h480dp-land-mdpi")
public class EmulatorActivityTest {

    private static final int ROM_COLOUR = Color.rgb(0x30, 0x50, 0x70); // the core's colour for ROM byte 0x10

    private ActivityController<EmulatorActivity> controller;
    private EmulatorActivity activity;
    private View screen;

    @Before
    public void play() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the core placed where EmulatorDownloadActivity unzips the FC library zip (that zip's libfc.so, made at build)
        File libDir = new File(StarfishUtils.getLibDir(app));
        libDir.mkdirs();
        // linked, not copied: the JVM binds the natives to the first copy it loads, so all tests share that one
        Files.createSymbolicLink(new File(libDir, "libfc.so").toPath(), new File("target/stub-files/libs-built/libfc.so").getAbsoluteFile().toPath());
        // the button skin unzipped where ButtonAssetDownloadActivity puts it (the server's skin zip, made at build)
        StarfishUtils.unzip("target/stub-files/api/button_asset/0_v6.ps", StarfishUtils.getCurrentButtonsDir(app).getPath());
        File rom = new File(app.getExternalFilesDir(null), "mario.nes");
        // 40960 bytes, all 0x10, so the whole frame is drawn in ROM_COLOUR.
        byte[] bytes = new byte[40960];
        Arrays.fill(bytes, (byte) 0x10);
        Files.write(rom.toPath(), bytes);
        // a super button on SUPER1, saved for this ROM as SuperBtnEditorActivity does: B held with the d-pad right
        ButtonEntry sb = new ButtonEntry();
        sb.code = ButtonResolver.Button2.SUPER1;
        sb.itemGroups.add(new ItemGroup(Arrays.asList(new SuperButtonItem(ButtonResolver.InputType.BTN, "B", 1),
                new SuperButtonItem(ButtonResolver.InputType.DPAD, "DEFAULT", 3))));
        // Saved under the ROM path that the intent below passes as game_path, so the activity
        // finds this super button.
        ButtonStore.saveButtons(app, -1, "FC", rom.getPath(), Collections.singletonList(sb));

        Intent intent = new Intent(app, EmulatorActivity.class).putExtra("game_path", rom.getPath()).putExtra("game_emulator", "FC");
        controller = Robolectric.buildActivity(EmulatorActivity.class, intent).setup();
        activity = controller.get();
        screen = activity.findViewById(R.id.emulatorView);
        // The core runs on its own thread; each test waits for a first frame before it looks at or
        // touches the pad.
        waitFor(() -> EmulatorFactory.getEmulator().capture() != null);
        Screens.settle();
    }

    @After
    public void quit() {
        // Ends the activity each time so every test starts from a new one.
        controller.pause().stop().destroy();
    }

    @Test
    public void localRomPlaysWithThePadOnScreen() throws Exception {
        Screens.png(activity, "emulator-fc");
        Bitmap shown = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shown));
        // Points are given in the 640x480 layout; pixel() scales them to the view's real size.
        assertEquals(ROM_COLOUR, pixel(shown, 200, 200));
        assertEquals(Color.WHITE, pixel(shown, 320, 240)); // the core's cursor
        assertNotEquals(ROM_COLOUR, pixel(shown, 580, 360)); // button A
        assertNotEquals(ROM_COLOUR, pixel(shown, 100, 340)); // d-pad
        assertNotEquals(ROM_COLOUR, pixel(shown, 420, 150)); // SUPER1, set up
        // A super button with nothing saved is not drawn, so the game frame shows through at its
        // place.
        assertEquals(ROM_COLOUR, pixel(shown, 480, 150)); // SUPER2, not set up: hidden
    }

    @Test
    public void keyAndTouchChangeTheCoresKeys() throws Exception {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // Key bits as the core shows them: 7 is right, 6 left, 0 A and 1 B.
        waitFor(() -> pressed(7));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        // Each release is waited for as well, so a key left held times out here.
        waitFor(() -> !pressed(7));

        touch(MotionEvent.ACTION_DOWN, 580, 360); // A
        waitFor(() -> pressed(0));
        touch(MotionEvent.ACTION_UP, 580, 360);
        waitFor(() -> !pressed(0));

        // the system takes the gesture away while A is held: A is let go
        touch(MotionEvent.ACTION_DOWN, 580, 360);
        waitFor(() -> pressed(0));
        // CANCEL has to let go of the key like UP does, or A would stay held.
        touch(MotionEvent.ACTION_CANCEL, 580, 360);
        waitFor(() -> !pressed(0));
    }

    @Test
    public void turboAndSuperButtonsAct() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 580, 270); // X: turbo A on FC, pressed every other frame
        // A's bit must be seen both on and off while bit 8 stays on. That is the pulse of a turbo
        // button.
        waitFor(() -> pressed(8) && pressed(0));
        waitFor(() -> pressed(8) && !pressed(0));
        touch(MotionEvent.ACTION_UP, 580, 270);

        touch(MotionEvent.ACTION_DOWN, 420, 150); // SUPER1
        // SUPER1 holds B (bit 1) and right (bit 7) at once, as saved in play().
        waitFor(() -> pressed(1) && pressed(7));
        touch(MotionEvent.ACTION_UP, 420, 150);
        waitFor(() -> !pressed(1) && !pressed(7));
    }

    @Test
    public void turboControlVibratesOnceWhenPressedNotOnEachMove() throws Exception {
        ShadowVibrator vibrator = shadowOf(activity.getSystemService(Vibrator.class));
        touch(MotionEvent.ACTION_DOWN, 320, 40); // the turbo control
        assertTrue(vibrator.isVibrating());
        // Clears the recorded vibration, so only a vibration caused by the moves below could show.
        ShadowVibrator.reset();
        touch(MotionEvent.ACTION_MOVE, 322, 42);
        touch(MotionEvent.ACTION_MOVE, 324, 44);
        assertFalse(vibrator.isVibrating());
        touch(MotionEvent.ACTION_UP, 324, 44);
    }

    @Test
    public void backOpensTheQuickSettings() throws Exception {
        back();
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(QuickSettingActivity.class.getName(), next.intent.getComponent().getClassName());
        // Started for a result with request code 0.
        assertEquals(0, next.requestCode);
        // the game pauses under them and plays on after
        controller.pause().resume();
        // After pause and resume, a key must still reach the core.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        waitFor(() -> pressed(6));

        // In tv mode, back opens GameSettingActivity instead of the quick settings.
        AppPrefs.setForceMode(activity, "tv");
        back();
        assertEquals(GameSettingActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void arcadeSoundTakesTheWriteModeMeasuredOverItsFirstFrames() throws Exception {
        // The FC game started in play() is ended first. This test starts an arcade game, and
        // quit() ends it through the replaced controller.
        controller.pause().stop().destroy();
        Context app = RuntimeEnvironment.getApplication();
        // Only libarcade.so is linked here; libfc.so was linked in play().
        Files.createSymbolicLink(new File(StarfishUtils.getLibDir(app), "libarcade.so").toPath(), new File("target/stub-files/libs-built/libarcade.so").getAbsoluteFile().toPath());
        File rom = new File(app.getExternalFilesDir(null), "kof97.zip");
        Files.write(rom.toPath(), new byte[4096]);
        Intent intent = new Intent(app, EmulatorActivity.class).putExtra("game_path", rom.getPath()).putExtra("game_emulator", "ARCADE");
        controller = Robolectric.buildActivity(EmulatorActivity.class, intent).setup();
        // unpaced, the game runs well over 55 frames a second: from frame 800 on, each frame's samples are written whole
        waitFor(() -> Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey().getName().equals("NoneController_SoundThread")
                && Arrays.stream(e.getValue()).anyMatch(f -> f.getMethodName().equals("writeSingleBuffer"))));
    }

    private void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Touches the screen at a point of the 640x480 pad layout. */
    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Float scaling keeps fractions: x 580 on a 1280 px wide view becomes 1160.
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x * screen.getWidth() / 640f, y * screen.getHeight() / 480f, 0));
    }

    private int pixel(Bitmap shown, int x, int y) {
        // Multiplies before dividing so integer division loses at most a pixel; on a 640 px wide
        // view, x maps 1:1.
        return shown.getPixel(x * screen.getWidth() / 640, y * screen.getHeight() / 480);
    }

    /** Whether the core's last frame shows key bit BIT of pad 0 pressed. */
    private static boolean pressed(int bit) {
        // The box for bit n is read at x = 6 + 9n, y = 6; for bit 7 that is x 69.
        return EmulatorFactory.getEmulator().capture().getPixel(6 + 9 * bit, 6) == Color.WHITE;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 5 ms and fails after 5 s.
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }
}
