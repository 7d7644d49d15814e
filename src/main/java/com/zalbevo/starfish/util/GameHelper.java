/*
 * Static helpers that connect the game library, stored in content-provider tables, to the emulator
 * runtime: they look up game and stash rows, decide which activity or external app should start a
 * game, and save or restore emulator state together with a JPEG screenshot. Launching by id runs a
 * query on the IO scheduler and then, on the main thread, a chain of checks (installation check,
 * ROM presence, emulator readiness) before one launch intent is built and started, or a toast or
 * re-download prompt is shown instead. State capture and restore go through the single emulator
 * returned by `EmulatorFactory.getEmulator()`, so those methods only work while an emulator is
 * active. Most operations come in a synchronous form plus an RxJava `Observable` wrapper that
 * moves the work onto the IO scheduler.
 */
package com.zalbevo.starfish.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.core.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.zalberex.onscripterv2.ONSView;

import com.google.common.collect.Lists;
import com.google.common.collect.Collections2;
import com.zalbevo.starfish.R;
import com.zalbevo.starfish.download.DownloadManager2;
import com.zalbevo.starfish.emulator.EmulatorFactory;
import com.zalbevo.starfish.emulator.IEmulator;
import com.zalbevo.starfish.provide.ContentContract;
import com.zalbevo.starfish.ui.ButtonAssetDownloadActivity;
import com.zalbevo.starfish.ui.EmulatorActivity;
import com.zalbevo.starfish.ui.EmulatorDownloadActivity;
import com.zalbevo.starfish.ui.MainActivity;

import app.common.AppPrefs;
import app.common.ImageHelper;
import app.common.StarfishUtils;

import rx.Subscriber;
import rx.Observable;

import rx.android.schedulers.AndroidSchedulers;

import com.google.common.io.Files;
import com.google.common.io.BaseEncoding;

import storage.CacheCleaner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.microedition.shell.ConfigActivity;

import rx.functions.Action1;
import rx.functions.Func1;

import org.ppsspp.ppsspp.PpssppActivity;

import paulscode.android.mupen64plusae.game.GameActivity;

import rx.schedulers.Schedulers;

import com.google.common.base.Functions;

import cheat.CheatPreferences;

public abstract class GameHelper {

  /**
   * Outcome codes that `launchGameById` packs into a `LaunchResult`; the main-thread subscriber
   * picks its action by switching on them.
   */
  private static final int SUCCEED = 0;
  private static final int NOT_CRACK = 1;
  private static final int NO_ROM = 2;
  private static final int NO_GAME = 3;
  private static final int NO_EMULATOR = 4;

  /**
   * Returns true only when the file or folder the emulator actually needs exists on disk. A
   * `gameId` other than -1 overrides `gamePath` with the stored ROM path. ONS and JAVA games are
   * checked by their parent directory. N64 games are checked by the path that
   * `CheatPreferences.getCheatPath` derives from the ROM path.
   */
  private static boolean checkGameFile(final Context context, String emulator, int gameId,
      String gamePath) {
    if (-1 != gameId) {
      gamePath = StarfishUtils.getRomPath(context, gameId);
    }
    // Covers both an unknown id and a caller that passed -1 with a null path (for example, no ROM
    // recorded for that id).
    if (TextUtils.isEmpty(gamePath)) {
      return false;
    }
    if (TextUtils.equals("ONS", emulator) || TextUtils.equals("JAVA", emulator)) {
      gamePath = new File(gamePath).getParent();
    }
    if (TextUtils.equals("N64", emulator)) {
      gamePath = CheatPreferences.getCheatPath(gamePath);
    }
    return new File(gamePath).exists();
  }

  /**
   * Pins a launcher shortcut for a game identified only by its file path. The label is the file
   * name (for example, "/sdcard/roms/mario.nes" gives "mario.nes") and the icon is the bundled
   * placeholder drawable. Tapping the shortcut opens `MainActivity` with the path and emulator as
   * extras.
   */
  public static void pinGameShortcut(Context context, String gamePath, String emulator) {
    final String shortLabel = new File(gamePath).getName();
    Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder);
    Intent intent = new Intent(context, MainActivity.class);
    intent.setAction(Intent.ACTION_VIEW);
    intent.putExtra("game_path", gamePath);
    intent.putExtra("game_emulator", emulator);
    requestPinShortcut(context, intent, shortLabel, icon);
  }

  /**
   * Writes the current emulator state and its screenshot into the save directory for `dir`. Both
   * files share a millisecond-timestamp base name, such as 1700000000000.sav next to
   * 1700000000000.jpg, so a later listing can pair each state with its thumbnail. Returns false
   * when no emulator, state or screenshot is available, or when JPEG encoding fails.
   */
  private static boolean saveStateToDir(String dir) {
    final int quality = 80;
    Pair pair = captureStateAndShot();
    if (pair == null) {
      return false;
    }
    byte[] state = (byte[]) pair.first;
    Bitmap shot = (Bitmap) pair.second;
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    if (!shot.compress(Bitmap.CompressFormat.JPEG, quality, baos)) {
      return false;
    }
    byte[] bytes = baos.toByteArray();
    File saveDir = StarfishUtils.getSaveDirectory(dir);
    String id = String.valueOf(System.currentTimeMillis());
    StarfishUtils.writeBytesToFile(state, new File(saveDir, id + ".sav"));
    StarfishUtils.writeBytesToFile(bytes, new File(saveDir, id + ".jpg"));
    return true;
  }

  /**
   * Returns a cursor already moved to the first row matching `stash_id`, or null when no row
   * matches. The caller owns a non-null cursor and must close it.
   */
  public static Cursor queryStash(Context context, long id) {
    ContentResolver cr = context.getContentResolver();
    Uri uri = ContentContract.StashTable.uri;
    String selection = "stash_id=?";
    String[] selectionArgs = new String[] { String.valueOf(id) };
    Cursor cursor = cr.query(uri, null, selection, selectionArgs, null);
    if (cursor.getCount() == 0) {
      cursor.close();
      return null;
    }
    cursor.moveToPosition(0);
    return cursor;
  }

  /**
   * `just` emits on the subscribing thread, so `observeOn(io)` is what moves the query off that
   * thread. The final `observeOn` hands the cursor (possibly null) back on the main thread.
   */
  public static Observable observeStash(final Context context, long id) {
    return Observable.just(id)
        .observeOn(Schedulers.io())
        .doOnError(new Action1<Throwable>() {
          @Override public void call(Throwable throwable) {
          }
        })
        .map(new Func1<Long, Cursor>() {
          @Override public Cursor call(Long id) {
            return queryStash(context, id);
          }
        })
        .observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * Restores emulator state from a file by reading all of its bytes into memory and passing them
   * to `setState`. Returns false when no emulator is active, the file is missing, or reading
   * fails.
   */
  private static boolean loadStateFile(String path) {
    IEmulator emulator = EmulatorFactory.getEmulator();
    if (emulator == null) {
      return false;
    }
    File state = new File(path);
    if (!state.exists()) {
      return false;
    }
    try {
      byte[] bytes = Files.toByteArray(state);
      emulator.setState(bytes);
      return true;
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Same single-row lookup as `queryStash`, but keyed by `game_id` in the game table. The result
   * is null when no row matches; otherwise the caller must close the cursor.
   */
  public static Cursor queryGame(Context context, int gameId) {
    ContentResolver cr = context.getContentResolver();
    Uri uri = ContentContract.GameTable.uri;
    String selection = "game_id=?";
    String[] selectionArgs = new String[] { String.valueOf(gameId) };
    Cursor cursor = cr.query(uri, null, selection, selectionArgs, null);
    if (cursor.getCount() == 0) {
      cursor.close();
      return null;
    }
    cursor.moveToPosition(0);
    return cursor;
  }

  /**
   * Builds the launch intent for a game. Each branch adds exactly one intent. Order matters: an
   * emulator that is not ready sends the user to the emulator download screen first. Next, a
   * non-gamepad emulator without the D-pad-none flag goes to the button-asset download screen.
   * Only after both checks does the code pick the emulator-specific activity. A `gameId` of -1
   * means the game is identified by `gamePath`; otherwise the id is passed on.
   */
  private static List buildLaunchIntents(final Context context, String emulator,
      int gameId, String gamePath, final ImageView icon, final String placeholder) {
    List<Intent> intents = Lists.newArrayList();
    if (!isEmulatorReady(context, emulator)) {
      Intent intent = new Intent(context, EmulatorDownloadActivity.class);
      intent.putExtra("emulator", emulator);
      intent.putExtra("game_id", gameId);
      intent.putExtra("game_path", gamePath);
      intents.add(intent);
    } else if (!StarfishUtils.getGamepadEmulators().contains(emulator)
        && !StarfishUtils.hasDpadNoneFlag(context)) {
      Intent intent = new Intent(context, ButtonAssetDownloadActivity.class);
      intent.putExtra("emulator", emulator);
      intent.putExtra("game_id", gameId);
      intent.putExtra("game_path", gamePath);
      intents.add(intent);
    } else if (emulator.equals("JAVA")) {
      // The JAVA runner is given the folder that holds the ROM, not the ROM file itself, as the
      // intent data URI.
      if (-1 != gameId) {
        String rom = StarfishUtils.getRomPath(context, gameId);
        gamePath = new File(rom).getParentFile().getAbsolutePath();
      }
      Uri uri = Uri.parse(gamePath);
      Intent intent = new Intent(Intent.ACTION_VIEW, uri, context.getApplicationContext(),
          ConfigActivity.class);
      intent.putExtra("name", "none");
      // The full path of the native M3G library in the app's lib directory is passed so the runner
      // can load it from there.
      File lib = new File(StarfishUtils.getLibDir(context), "libjavam3g.so");
      intent.putExtra("m3g_path", lib.getAbsolutePath());
      intents.add(intent);
    } else if (emulator.equals("PSP")) {
      Intent intent = new Intent(context, PpssppActivity.class);
      if (-1 == gameId) {
        intent.putExtra("game_path", gamePath);
      } else {
        intent.putExtra("game_id", gameId);
      }
      intents.add(intent);
    } else if (TextUtils.equals(emulator, "ONS")) {
      Intent intent = new Intent(context, ONSView.class);
      if (-1 == gameId) {
        intent.putExtra("game_path", gamePath);
      } else {
        intent.putExtra("game_id", gameId);
      }
      intents.add(intent);
    } else if (TextUtils.equals(emulator, "NDS")) {
      // NDS games go to an external package by explicit class name and always receive a file URI:
      // the given path, or the stored ROM path when an id is known.
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setClassName("com.dsemu.drastic",
          "com.dsemu.drastic.DraSticActivity");
      if (-1 == gameId) {
        intent.setData(Uri.parse(gamePath));
      } else {
        intent.setData(Uri.parse(StarfishUtils.getRomPath(context, gameId)));
      }
      intents.add(intent);
    } else if (TextUtils.equals(emulator, "N64")) {
      Intent intent = new Intent(context, GameActivity.class);
      if (-1 == gameId) {
        intent.putExtra("game_path", gamePath);
      } else {
        intent.putExtra("game_id", gameId);
      }
      intents.add(intent);
    } else {
      // Other emulators
      Intent intent = new Intent(context, EmulatorActivity.class);
      // The built-in emulator activity is the fallback for every emulator name that no earlier
      // branch handles.
      String account = AppPrefs.getAccountType(context);
      intent.putExtra("account_type", account);
      if (-1 == gameId) {
        intent.putExtra("game_path", gamePath);
        intent.putExtra("game_emulator", emulator);
      } else {
        intent.putExtra("game_id", gameId);
      }
      // The placeholder extra is only added when an icon view exists. When the launch does not use
      // the shared-element transition, `launchGameById` removes it again.
      if (icon != null) {
        intent.putExtra("placeholder", placeholder);
      }
      intents.add(intent);
    }
    return intents;
  }

  /**
   * Captures the running emulator's frame on the IO scheduler and saves it through `ShotHelper`.
   * Emits the saved image's Uri, or null when no emulator is active, the capture is null, or
   * saving throws.
   */
  public static Observable captureScreenshot(final Context context) {
    return Observable.just(context)
        .observeOn(Schedulers.io())
        .map(new Func1<Context, Uri>() {
          @Override public Uri call(Context context) {
            IEmulator emulator = EmulatorFactory.getEmulator();
            if (emulator == null) {
              return null;
            }
            Uri shot = null;
            try {
              Bitmap bitmap = emulator.capture();
              if (bitmap == null) {
                return null;
              }
              shot = ShotHelper.saveScreenshot(context, bitmap);
            } catch (Exception e) {
              e.printStackTrace();
            }
            return shot;
          }
        });
  }

  /**
   * NDS is ready when its external package is installed. Any other emulator needs three things: a
   * stored library version at least as high as the emulator id (for example, id 3 with stored
   * version 2 is not ready), a known implementation, and every one of its dependency libraries
   * present in the lib directory.
   */
  private static boolean isEmulatorReady(Context context, String emulator) {
    if (TextUtils.equals(emulator, "NDS")) {
      return StarfishUtils.isPackageInstalled(context, "com.dsemu.drastic");
    }
    if (StarfishUtils.getEmulatorId(emulator) > AppPrefs.getEmuLibVersion(context, emulator)) {
      return false;
    }
    IEmulator imp = EmulatorFactory.getEmulator(emulator);
    if (imp == null) {
      return false;
    }
    String[] libraries = imp.dependencyLibraries(context);
    File dir = new File(StarfishUtils.getLibDir(context));
    for (String lib : libraries) {
      File file = new File(dir, lib);
      if (!file.exists()) {
        return false;
      }
    }
    return true;
  }

  /**
   * Loads the game row and then its icon bitmap, and pins a shortcut that reopens `MainActivity`
   * with the game id. A missing row or an icon that fails to load shows a failure toast instead.
   */
  public static void sendGameToDesktop(final Context context, final int gameId) {
    queryGameAsync(context, gameId)
        .doOnError(new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Cursor>() {
          @Override public void call(Cursor cursor) {
            if (cursor == null) {
              Toast.makeText(context, "发送到桌面失败", Toast.LENGTH_LONG).show();
              return;
            }
            final String icon = StarfishUtils.getStringColumn(cursor, "icon");
            final String gameName = StarfishUtils.getStringColumn(cursor, "name");
            // The name and icon are copied into local strings first, so the cursor can be closed
            // before the asynchronous icon load starts.
            cursor.close();
            ImageHelper.createBitmapObservable(context, icon)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<Bitmap, Boolean>() {
                  @Override
                  public Boolean call(Bitmap bitmap) {
                    if (bitmap == null) {
                      Toast.makeText(context, "发送到桌面失败", Toast.LENGTH_LONG).show();
                      return false;
                    }
                    return true;
                  }
                })
                .subscribe(new Action1<Bitmap>() {
                  @Override public void call(Bitmap bitmap) {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.putExtra("game_id", gameId);
                    requestPinShortcut(context, intent, gameName, bitmap);
                  }
                });
          }
        });
  }

  /**
   * Requests that the launcher pin the shortcut. The result comes back as a broadcast to
   * `RequestPinShortcutResultReceiver`, which carries the game name.
   */
  private static void requestPinShortcut(Context context, Intent intent, String gameName,
                                         Bitmap bitmap) {
    if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
      Toast.makeText(context, "创建桌面图标失败", Toast.LENGTH_LONG).show();
      return;
    }
    // Appending `Math.random()` gives each request a distinct shortcut id, so pinning the same
    // game twice does not reuse an id.
    String shortcutId = gameName + Math.random();
    IconCompat compat = IconCompat.createWithBitmap(bitmap);
    ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, shortcutId)
        .setIcon(compat)
        .setShortLabel(gameName)
        .setIntent(intent)
        .build();
    Intent intentGame = new Intent(context, RequestPinShortcutResultReceiver.class);
    intentGame.putExtra("game_name", gameName);
    // Request code 0 with `FLAG_UPDATE_CURRENT` makes every request share one PendingIntent, whose
    // `game_name` extra is replaced by the latest request.
    PendingIntent pendingIntent =
        PendingIntent.getBroadcast(context, 0, intentGame, PendingIntent.FLAG_UPDATE_CURRENT);
    ShortcutManagerCompat.requestPinShortcut(context, info, pendingIntent.getIntentSender());
  }

  /**
   * Overwrites an existing stash row with a fresh capture of the current state and screenshot.
   * Emits true only when the update changed at least one row, and false when the capture or file
   * write failed.
   */
  public static Observable updateStash(final Context context, final int gameId,
      final long stashId) {
    return Observable.just(context)
        .subscribeOn(Schedulers.io())
        .map(new Func1<Context, Boolean>() {
          @Override public Boolean call(Context context) {
            ContentValues values = buildStashValues(context, gameId);
            if (values == null) {
              return false;
            }
            Uri uri = ContentUris.withAppendedId(ContentContract.StashTable.uri, stashId);
            return context.getContentResolver().update(uri, values, null, null) > 0;
          }
        });
  }

  /**
   * Runs `saveStateToFile` on the IO scheduler and emits its boolean result.
   */
  public static Observable saveStateToFileAsync(String path) {
    return Observable.just(path)
        .subscribeOn(Schedulers.io())
        .map(new Func1<String, Boolean>() {
          @Override public Boolean call(String path) {
            return saveStateToFile(path);
          }
        });
  }

  /**
   * Captures the current state into stash files and inserts a new stash row for the game. Emits
   * false when the capture or write fails, or when the provider returns no Uri.
   */
  public static Observable insertStash(Context context, long gameId) {
    return Observable.just(new Pair<Context, Long>(context, gameId))
        .subscribeOn(Schedulers.io())
        .map(new Func1<Pair<Context, Long>, Boolean>() {
          @Override
          public Boolean call(Pair<Context, Long> pair) {
            Context context = pair.first;
            ContentValues values = buildStashValues(context, pair.second);
            if (values == null) {
              return false;
            }
            Uri result = context.getContentResolver().insert(ContentContract.StashTable.uri, values);
            if (result == null) {
              return false;
            }
            return true;
          }
        });
  }

  /**
   * Runs `saveStateToDir` on the IO scheduler and emits its boolean result.
   */
  public static Observable saveStateToDirAsync(String dir) {
    return Observable.just(dir)
        .subscribeOn(Schedulers.io())
        .map(new Func1<String, Boolean>() {
          @Override public Boolean call(String dir) {
            return saveStateToDir(dir);
          }
        });
  }

  /**
   * Passes only when the running package name equals a hex-encoded constant and the signing hash,
   * upper-cased, equals one of two hex-encoded constants. `launchGameById` returns the `NOT_CRACK`
   * result when this fails.
   */
  private static boolean verifySignature(Context context) {
    String id = new String(BaseEncoding.base16().decode("636F6D2E7A68616E6779616E676A696E672E7374617266697368"), Charset.forName("utf-8"));
    String currentPackage = context.getPackageName();
    if (!currentPackage.equals(id)) {
      return false;
    }
    String[] arr = new String[] {"4638423444443143384438393232303037434338443630334438453633354541", "3137383438324642314341363638413941364532314546434445454339354638"};
    List<String> hashArray = new ArrayList<String>(2);
    for (int i = 0; i < 2; i++) {
      String hash = arr[i];
      String decodedHash = new String(BaseEncoding.base16().decode(hash), Charset.forName("utf-8"));
      hashArray.add(decodedHash);
    }
    String currentHash = StarfishUtils.getSignatureHash(context).toUpperCase();
    if (!hashArray.contains(currentHash)) {
      return false;
    }
    return true;
  }

  /**
   * Deletes stash files on the IO scheduler and emits the result of `deleteStashFiles`.
   */
  public static Observable deleteStashFilesAsync(Context context, Set<String> paths) {
    return Observable.just(new Pair<Context, Set<String>>(context, paths))
        .observeOn(Schedulers.io())
        .map(new Func1<Pair<Context, Set<String>>, Boolean>() {
          @Override public Boolean call(Pair<Context, Set<String>> pair) {
            return deleteStashFiles(pair.first, pair.second);
          }
        });
  }

  /**
   * Saves state to an explicit path, with the thumbnail written beside it. The thumbnail name
   * replaces the last four characters of the path, so "slot1.sav" becomes "slot1.jpg". A path
   * shorter than four characters makes `substring` throw.
   */
  private static boolean saveStateToFile(String path) {
    Pair pair = captureStateAndShot();
    if (pair == null) {
      return false;
    }
    byte[] state = (byte[]) pair.first;
    Bitmap shot = (Bitmap) pair.second;
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    if (!shot.compress(Bitmap.CompressFormat.JPEG, 80, baos)) {
      return false;
    }
    byte[] bytes = baos.toByteArray();
    StarfishUtils.writeBytesToFile(state, new File(path));
    String thumbnail = path.substring(0, path.length() - 4) + ".jpg";
    StarfishUtils.writeBytesToFile(bytes, new File(thumbnail));
    return true;
  }

  /**
   * Deletes stash rows on the IO scheduler and emits the result of `deleteStashRecords`.
   */
  public static Observable deleteStashesAsync(final Context context, Set<Long> ids) {
    return Observable.just(ids)
        .observeOn(Schedulers.io())
        .map(new Func1<Set<Long>, Boolean>() {
          @Override public Boolean call(Set<Long> ids) {
            return deleteStashRecords(context, ids);
          }
        });
  }

  /**
   * Deletes each state file and its paired thumbnail, using the same four-character suffix swap as
   * `saveStateToFile`. An empty set returns false; otherwise the method returns true regardless of
   * whether the individual deletes succeeded.
   */
  public static boolean deleteStashFiles(Context context, Set<String> paths) {
    if (paths.size() <= 0) {
      return false;
    }
    for (String path : paths) {
      new File(path).delete();
      String thumbnail = path.substring(0, path.length() - 4) + ".jpg";
      new File(thumbnail).delete();
    }
    return true;
  }

  /**
   * Deletes all given stash rows with one `IN` query. Returns false for an empty set or when no
   * rows were removed.
   */
  public static boolean deleteStashRecords(Context context, Set<Long> stashIds) {
    if (stashIds.size() <= 0) {
      return false;
    }
    ContentResolver cr = context.getContentResolver();
    Uri uri = ContentContract.StashTable.uri;
    // The placeholder count comes from the set size so that it lines up with the `whereArgs` array
    // built from the same set just below.
    String where = "stash_id IN(" + StarfishUtils.makePlaceholders(stashIds.size()) + ")";
    String[] whereArgs = Collections2.transform(stashIds, Functions
        .toStringFunction()).toArray(new String[0]);
    int affect = cr.delete(uri, where, whereArgs);
    if (affect <= 0) {
      return false;
    }
    return true;
  }

  /**
   * Queries the game row on the IO scheduler and delivers the cursor, or null, on the main thread.
   * Every operator the caller chains after this one therefore runs on the main thread.
   */
  public static Observable queryGameAsync(Context context, final int gameId) {
    return Observable.just(gameId)
        .observeOn(Schedulers.io())
        .map(new Func1<Integer, Cursor>() {
          @Override public Cursor call(Integer gameId) {
            return queryGame(context, gameId);
          }
        })
        .observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * No scheduler is set, so the file read and `setState` run on whichever thread subscribes.
   */
  public static Observable loadStateFileAsync(String path) {
    return Observable.just(path).map(new Func1<String, Boolean>() {
      @Override public Boolean call(String path) {
        return loadStateFile(path);
      }
    });
  }

  /**
   * `observeStash` delivers on the main thread, so this map and the state load inside it run on
   * the main thread too. Emits false when the stash row does not exist.
   */
  public static Observable loadStashAsync(Context context, long stashId) {
    return observeStash(context, stashId)
        .map(new Func1<Cursor, Boolean>() {
          @Override
          public Boolean call(Cursor cursor) {
            if (cursor == null) {
              return false;
            }
            String path = StarfishUtils.getStringColumn(cursor, "stash");
            cursor.close();
            return loadStateFile(path);
          }
        });
  }

  /**
   * Launches a game by file path, with -1 marking "no id". Intents are tried in order, and the
   * loop stops at the first one that starts without throwing.
   */
  public static void launchGame(Activity activity, String emulator, String gamePath,
      ImageView icon) {
    List<Intent> intents = buildLaunchIntents(activity, emulator, -1, gamePath, icon, null);
    if (!intents.isEmpty()) {
      for (Intent intent : intents) {
        try {
          activity.startActivity(intent);
          break;
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } else {
      String text = "不支持的游戏类型，请升级新版APP";
      Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * The map below runs on the main thread because `queryGameAsync` switches there. It reads the
   * row, closes the cursor, and then checks, in order, the installation check, the game file, and
   * the launch intents. The first failure becomes the result code.
   */
  public static void launchGameById(final Activity activity, final int gameId, final ImageView view) {
    queryGameAsync(activity, gameId)
        .doOnError(new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
          }
        })
        .map(new Func1<Cursor, LaunchResult>() {
          @Override public LaunchResult call(Cursor cursor) {
            if (cursor == null) {
              return new LaunchResult(NO_GAME, null);
            }
            final int gameId = StarfishUtils.getIntColumn(cursor, "game_id");
            final String gameName = StarfishUtils.getStringColumn(cursor, "name");
            String emulator = StarfishUtils.getStringColumn(cursor, "emulator");
            String icon = StarfishUtils.getStringColumn(cursor, "icon");
            cursor.close();
            if (!verifySignature(activity)) {
              return new LaunchResult(NOT_CRACK, null);
            }
            if (!checkGameFile(activity, emulator, gameId, null)) {
              // Only this result carries the id and name, because the re-download prompt needs
              // both.
              return new LaunchResult(NO_ROM, null, gameId, gameName);
            }
            List<Intent> intents =
                buildLaunchIntents(activity, emulator, gameId, null, view, icon);
            if (intents.isEmpty()) {
              return new LaunchResult(NO_EMULATOR, null);
            }
            return new LaunchResult(SUCCEED, intents);
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<LaunchResult>() {
          @Override public void call(LaunchResult result) {
            switch (result.resultCode) {
              case SUCCEED: {
                for (Intent intent : (List<Intent>) result.intents) {
                  try {
                    ComponentName componentName = intent.getComponent();
                    String className = componentName.getClassName();
                    // The shared-element icon transition is only used for the built-in emulator
                    // activity when a view was given. Other targets lose the placeholder extra and
                    // start normally.
                    if (className.equals(EmulatorActivity.class.getName()) && view != null) {
                      String sharedString =
                          activity.getString(R.string.transition_game_icon);
                      ActivityOptionsCompat activityOptionsCompat =
                          ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                              new Pair<View, String>(view, sharedString));
                      ContextCompat.startActivity(activity, intent, activityOptionsCompat.toBundle());
                    } else {
                      intent.removeExtra("placeholder");
                      activity.startActivity(intent);
                    }
                    break;
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                }
                break;
              }
              case NOT_CRACK: {
                String text = "当前是破解版，请使用原版海星模拟器";
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
                break;
              }
              case NO_GAME: {
                String text = "未能找到相应游戏信息";
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
                break;
              }
              // After the user confirms, the game's download state is reset first and the download
              // is started only once that reset emits, so the new download begins from a cleared
              // row.
              case NO_ROM: {
                String title = "无法找到游戏文件";
                String content = "游戏ROM文件被意外删除，必须重新下载才能继续。是否现在重新下载 " + result.gameName + " ?";
                StarfishUtils.confirmAsync(activity, title, content)
                    .subscribe(new Action1<Boolean>() {
                      @Override public void call(Boolean confirmed) {
                        if (confirmed) {
                          resetDownloadStateAsync(activity, (Integer) result.gameId)
                              .subscribe(new Action1<Boolean>() {
                                @Override public void call(Boolean succeed) {
                                  DownloadManager2.getInstance(activity).download((Integer) result.gameId);
                                }
                              });
                        }
                      }
                    });
                break;
              }
              case NO_EMULATOR: {
                String text = "不支持的游戏类型，请升级新版APP";
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
                break;
              }
            }
          }
        });
  }

  /**
   * Captures state and screenshot, writes both into the stash area, and returns the row values, or
   * null when any step fails. File names come from a content hash, so identical bytes map to the
   * same file. The `stash` and `shot` columns store absolute paths, and `stash_size` is the state
   * length in bytes.
   */
  private static ContentValues buildStashValues(Context context, long gameId) {
    Pair pair = captureStateAndShot();
    if (pair == null) {
      return null;
    }
    byte[] state = (byte[]) pair.first;
    Bitmap shot = (Bitmap) pair.second;
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    if (!shot.compress(Bitmap.CompressFormat.JPEG, 80, baos)) {
      return null;
    }
    byte[] bytes = baos.toByteArray();
    String stateId = StarfishUtils.hashToHex(state);
    String shotId = StarfishUtils.hashToHex(bytes);
    File stateFile = StarfishUtils.getStashPath(context, stateId);
    File shotFile = StarfishUtils.getStashPath(context, shotId);
    if (!StarfishUtils.writeBytesToFile(state, stateFile) ||
        !StarfishUtils.writeBytesToFile(bytes, shotFile)) {
      return null;
    }
    ContentValues values = new ContentValues();
    values.put("game", gameId);
    values.put("stash_size", state.length);
    values.put("stash", stateFile.getAbsolutePath());
    values.put("shot", shotFile.getAbsolutePath());
    values.put("time", System.currentTimeMillis());
    return values;
  }

  /**
   * Returns a (state bytes, screenshot) pair, or null unless an emulator is active and both values
   * are non-null. The save methods above rely on this to never see half a capture.
   */
  private static Pair captureStateAndShot() {
    IEmulator emulator = EmulatorFactory.getEmulator();
    if (emulator == null) {
      return null;
    }
    byte[] state = emulator.getState();
    Bitmap shot = emulator.capture();
    if (state == null || shot == null) {
      return null;
    }
    return new Pair<byte[], Bitmap>(state, shot);
  }

  /**
   * Sets `download_state` back to 0 for the game's row. Returns true whatever the update count is.
   */
  public static boolean resetDownloadState(Context context, int gameId) {
    ContentValues values = new ContentValues();
    values.put("download_state", 0);
    ContentResolver resolver = context.getContentResolver();
    Uri uri = ContentContract.GameTable.uri;
    String where = "game_id=?";
    String[] whereArgs = new String[] { String.valueOf(gameId) };
    resolver.update(uri, values, where, whereArgs);
    return true;
  }

  /**
   * Same as `launchGameById` but with no view, so the launch never uses the icon transition.
   */
  public static void launchGameWithoutView(final Activity activity, final int gameId) {
    launchGameById(activity, gameId, null);
  }

  /**
   * `CacheCleaner.delete` runs on the subscribing thread. Its result is emitted once, followed by
   * completion.
   */
  public static Observable deleteLocalGameAsync(final String path) {
    return Observable.create(new Observable.OnSubscribe<Boolean>() {
      @Override public void call(Subscriber emitter) {
        if (CacheCleaner.delete(path)) {
          emitter.onNext(true);
        } else {
          emitter.onNext(false);
        }
        emitter.onCompleted();
      }
    });
  }

  /**
   * Path-based launch without an icon view, so no placeholder extra is added.
   */
  public static void launchGameByPath(final Activity activity, final String emulator, final String path) {
    launchGame(activity, emulator, path, null);
  }

  /**
   * Runs synchronously on the subscribing thread. Because `resetDownloadState` always returns
   * true, this emits true and then completes.
   */
  public static Observable resetDownloadStateAsync(final Context context, final int gameId) {
    return Observable.create(new Observable.OnSubscribe<Boolean>() {
      @Override public void call(Subscriber emitter) {
        if (resetDownloadState(context, gameId)) {
          emitter.onNext(true);
        } else {
          emitter.onNext(false);
        }
        emitter.onCompleted();
      }
    });
  }

  /**
   * Receives the pin-result broadcast set up in `requestPinShortcut` and shows a toast with the
   * game name taken from its extra.
   */
  public static class RequestPinShortcutResultReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
      String gameName = intent.getStringExtra("game_name");
      Toast.makeText(context, "已将 " + gameName + " 发送到桌面", Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Carries the outcome from the background check chain to the main-thread handler. `intents` is
   * only set for `SUCCEED`, and `gameId` and `gameName` only for `NO_ROM`.
   */
  private static class LaunchResult {
    int resultCode;
    List intents;
    Object gameId;
    Object gameName;

    public LaunchResult(int resultCode, List intents, Object gameId, Object gameName) {
      this(resultCode, intents);
      this.gameId = gameId;
      this.gameName = gameName;
    }

    public LaunchResult(int resultCode, List intents) {
      this.resultCode = resultCode;
      this.intents = intents;
    }
  }
}
