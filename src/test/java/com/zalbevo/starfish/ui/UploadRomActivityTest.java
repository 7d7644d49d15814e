package com.zalbevo.starfish.ui;

import static com.zalbevo.starfish.MainScreen.runUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalbevo.starfish.Screens;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.gamelist.LocalGameAdapterTest;

/** Uploading a local ROM from its menu. */
@RunWith(RobolectricTestRunner.class)
public class UploadRomActivityTest {

    @Test
    public void aLocalRomIsUploadedToTheStandIn() throws Exception {
        File rom = LocalGameAdapterTest.placeRom();
        File arrived = new File("target/stub-uploads", rom.getName()); // where the server stand-in keeps the file part
        // Deleted first, so a file from an earlier run cannot pass the comparison.
        arrived.delete();
        MainActivity main = LocalGameAdapterTest.showLocalRoms();
        LocalGameAdapterTest.menu(main, "上传");
        Activity upload = Screens.next();
        assertTrue(upload instanceof UploadRomActivity);
        // The upload runs in the background; wait for the completion text.
        runUntil(() -> Screens.texts(upload).contains("上传完成, 谢谢!"));
        // The received file must match the ROM byte for byte.
        assertArrayEquals(Files.readAllBytes(rom.toPath()), Files.readAllBytes(arrived.toPath()));
    }
}
