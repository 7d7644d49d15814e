/*
 * Wraps a native emulator core: the Java init turns a rom path into a per-game save directory and
 * passes it to the native init, and every other emulation call goes straight to native code,
 * synchronized on this instance so no two run at once.
 */
package com.zalbevo.starfish.emulator;

import android.content.Context;
import android.graphics.Bitmap;

import com.zalbevo.starfish.ui.widget.emulatorview.a.EmulatorViewController;
import com.zalbevo.starfish.util.StorageUtils;

import java.io.File;

public class EmulatorGba implements IEmulator {

  @Override
  public String[] dependencyLibraries() {
    return new String[]{"libgba.so"};
  }

  @Override
  public EmulatorViewController.ControllerType getControllerType() {
    return EmulatorViewController.ControllerType.SOUND;
  }

  @Override
  public boolean init(Context context, String romPath, boolean autoSave) {
    // The game id is the third-to-last segment of the rom path
    String tags[] = romPath.split("/");
    int gameId = -1;
    try {
      // For "/x/7/roms/a.gba" the split yields five parts and tags[2] is "7", so gameId becomes 7.
      gameId = Integer.valueOf(tags[tags.length - 3]);
    } catch (NumberFormatException e) {
      e.printStackTrace();
      // A non-numeric segment reports failure before any native call is made.
      return false;
    }
    File saveDir = new File(StorageUtils.getGameDirectory(context, gameId), "saves");
    if (!saveDir.exists()) {
      saveDir.mkdirs();
    }
    return init(context, romPath, saveDir.getAbsolutePath(), autoSave);
  }

  /**
   * Receives the already-created save directory from the Java init above.
   */
  public synchronized native boolean init(Context context, String romPath, String saveDir, boolean autoSave);

  @Override
  public synchronized native void reset();

  @Override
  public native synchronized Object[] step(int keys);

  @Override
  public native synchronized byte[] getState();

  @Override
  public native synchronized void setState(byte[] state);

  @Override
  public native synchronized Bitmap capture();

  @Override
  public void setLoadCallback(RomLoadCallback callback) {
  }

  @Override
  public native synchronized void destroy();

}
