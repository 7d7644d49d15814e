/*
 * Static helpers that lay out the app's storage tree, build server addresses and request headers,
 * drive download-progress views, show yes/no dialogs as Rx observables, and copy, unzip, hash and
 * delete files. Most directory helpers chain through getExternalFilesDir, so changing that method
 * moves the emulator, games, stashes and buttons folders together. buildHeaders calls rsaSign,
 * which reads a public key from the app's own signed package on first use and keeps it in the
 * shared static signingKey. selectByState and getProgressText read the same numeric download
 * states, so a new state must be added to both. The game-type string constants are the keys of the
 * alias map, the emulator-id map and the type lists.
 */
package app.common;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ObjectArrays;
import com.zalbevo.starfish.R;
import com.zalbevo.starfish.download.DownloadManager2;
import com.zalbevo.starfish.ui.LoginActivity;
import com.zalbevo.starfish.ui.PurchaseActivity;
import com.zalbevo.starfish.ui.UploadRomActivity;
import com.zalbevo.starfish.ui.WebActivity;
import com.zalbevo.starfish.util.GameHelper;

import com.google.common.hash.Hashing;
import rx.functions.Action1;
import identity.InstallIds;
import com.google.common.io.Files;
import com.google.common.io.BaseEncoding;
import rx.Subscriber;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Declared abstract and holds only static members, so callers use it through the class name and
 * never need an instance.
 */
public abstract class StarfishUtils {

    /**
     * 生成唯一的 view id，兼容低版本 sdk
     */
    public static int generateViewId() {
        // View.generateViewId exists only from API 17, so older devices take ids from the local
        // atomic counter in nextViewId.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return nextViewId();
        } else {
            return View.generateViewId();
        }
    }

    public static boolean hasDpadNoneFlag(Context context) {
        // Only the presence of this file in the current button-style directory is checked; its
        // content is never read, and a missing style directory simply yields false.
        final File flagFile = new File(StarfishUtils.getCurrentButtonsDir(context), "dpad_none.png");
        return flagFile.exists();
    }

    /**
     * 获取 ANDROID_ID
     */
    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID
        );
        // Settings.Secure.getString can return null, so callers receive an empty string instead
        // and can concatenate the result without a null check.
        if (androidId == null) {
            androidId = "";
        }
        return androidId;
    }

    /**
     * Returns the hash of the signature of this app.
     */
    public static String getSignatureHash(Context context) {
        String hash = "";
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES
            );
            // Only the first signature is hashed, giving the MD5 lowercase hex from hashToHex; if
            // the package lookup fails the method returns the initial empty string.
            hash = hashToHex(packageInfo.signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return hash;
    }

    public static String getInstallId(Context context) {
        return InstallIds.read(context);
    }

    public static boolean unzip(String zipPath, String targetPath) {
        try {
            FileInputStream fis = new FileInputStream(zipPath);
            ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(fis));
            BufferedOutputStream dest = null;
            ZipEntry entry;
            byte data[] = new byte[10 * 1024];
            // The root gets a trailing separator so the prefix test stops at a directory boundary:
            // with target /a/out, an entry "../outx/f" resolves to /a/outx/f, which does not start
            // with "/a/out/" and is skipped.
            final String targetRoot = new File(targetPath).getCanonicalPath() + File.separator;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                // 跳过会解压到目标目录之外的条目
                if (!new File(targetPath + File.separator + entry.getName()).getCanonicalPath().startsWith(targetRoot)) {
                    continue;
                }
                if (!entry.isDirectory()) {
                    String outPath = targetPath + File.separator + entry.getName();
                    final File file = new File(outPath);
                    final File parentFile = file.getParentFile();
                    // Parent folders are created per file because an archive may list a file
                    // before its directory entry, or leave directory entries out entirely.
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    FileOutputStream fos = new FileOutputStream(file.getPath());
                    dest = new BufferedOutputStream(fos, data.length);
                    int count;
                    // ZipInputStream.read returns -1 at the end of the current entry, not the end
                    // of the archive, so this loop copies one entry and the outer loop then moves
                    // on to the next.
                    while ((count = zipInputStream.read(data, 0, data.length)) != -1) {
                        dest.write(data, 0, count);
                    }
                    dest.flush();
                    dest.close();
                } else {
                    File currentFile = new File(targetPath + File.separator + entry.getName());
                    currentFile.mkdirs();
                }
            }
            zipInputStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static File getEmulatorDir(Context context) {
        // Every app folder built here sits under the first available external files directory, or
        // under internal storage when no external one exists.
        return new File(getExternalFilesDir(context), "emulator");
    }

    public static File getEmulatorFile(Context context, String emulatorName) {
        return new File(getEmulatorDir(context), emulatorName);
    }

    public static File getGameDir(Context context, int gameId) {
        return new File(getGamesDir(context), String.valueOf(gameId));
    }

    public static File getGamesDir(Context context) {
        return new File(getExternalFilesDir(context), "games");
    }

    public static String getRomPath(Context context, int gameId) {
        final Cursor cursor = GameHelper.queryGame(context, gameId);
        // Without a matching game row, or for emulator types other than PSP and NDS, the ROM file
        // is named by the shared default constant.
        String romName = STARFISH_ID_DOWNLOADED_ROM;
        if (cursor != null) {
            // TextUtils.equals accepts null, so a null emulator column just keeps the default
            // name.
            if (TextUtils.equals(STARFISH_TYPE_PSP, getStringColumn(cursor, "emulator"))) {
                romName = "rom.iso";
            }
            if (TextUtils.equals(STARFISH_TYPE_NDS, getStringColumn(cursor, "emulator"))) {
                // For example, NDS game 42 gets the file name "42.zip", giving
                // <external>/games/42/roms/42.zip.
                romName = String.valueOf(gameId) + ".zip";
            }
            cursor.close();
        }
        final File romsDir = new File(getGameDir(context, gameId), "roms");
        return new File(romsDir, romName).getAbsolutePath();
    }

    public static File getScreenshotsDir(Context context) {
        final File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return new File(directory, "Screenshots");
    }

    public static File getStashesDir(Context context) {
        return new File(getExternalFilesDir(context), "stashes");
    }

    public static File getStashPath(Context context, String inode) {
        // Stashes are split into subfolders by the first two characters: inode "ab12ef" maps to
        // stashes/ab/ab12ef. An inode shorter than two characters makes substring throw
        // StringIndexOutOfBoundsException.
        return new File(getStashesDir(context), inode.substring(0, 2) + File.separator + inode);
    }

    public static String getLibDir(Context context) {
        return new File(context.getFilesDir(), "lib").getAbsolutePath();
    }

    public static File getSaveDirectory(String romPath) {
        final File romFile = new File(romPath);
        final File parentFile = romFile.getParentFile();
        // The save folder is a sibling of the ROM named after its base name: /x/roms/rom.zip gives
        // /x/roms/rom_save.
        return new File(parentFile, Files.getNameWithoutExtension(romPath) + "_save");
    }

    public static File getBundleFile(String romPath) {
        final File romFile = new File(romPath);
        final File parentFile = romFile.getParentFile();
        // Same rule as getSaveDirectory with an ".sb" suffix: /x/roms/rom.zip gives
        // /x/roms/rom.sb.
        return new File(parentFile, Files.getNameWithoutExtension(romPath) + ".sb");
    }

    public static String getImageUrl(String imageId) {
        // The id is joined in as given, with no escaping, so it must already be valid inside a URL
        // path.
        return "http://img.emuhub.example/api/imgs/" + imageId + ".ps";
    }

    public static String getButtonAssetUrl(String name) {
        return "http://static.emuhub.example/api/button_asset/" + name + "_v6.ps";
    }

    public static String getRomUrl(String romId) {
        return "http://panic.emuhub.example/api/roms/" + romId;
    }

    public static String getSerial() {
        return Build.SERIAL;
    }

    public static String getCompositeId(Context context) {
        final String openid = AppPrefs.getOauthOpenid(context);
        final String type = AppPrefs.getOauthType(context);
        // Returns "openid@type", or an empty string if either part is missing, so the header built
        // from it is never null.
        if (TextUtils.isEmpty(openid) || TextUtils.isEmpty(type)) {
            return "";
        }
        return openid + "@" + type;
    }

    public static String getRomUrlById(int romId) {
        return getRomUrl(String.valueOf(romId));
    }

    public static String rsaSign(Context context, String data) {
        try {
            // Double-checked lazy load: the key is read from the package once under the class
            // lock. If loading yields null, the field stays null and every later call tries to
            // load it again.
            if (signingKey == null) {
                synchronized (StarfishUtils.class) {
                    if (signingKey == null) {
                        signingKey = loadPublicKey(context);
                    }
                }
            }
            // A missing key or empty input is turned into an IllegalArgumentException so that it
            // reaches the shared catch chain and ends in the failure string below.
            if (signingKey == null || TextUtils.isEmpty(data)) {
                throw new IllegalArgumentException();
            }
            // The cipher follows the certificate key's algorithm and encrypts the UTF-8 bytes with
            // the public key; the input must fit in one block, or doFinal throws
            // IllegalBlockSizeException.
            Cipher rsa = Cipher.getInstance(signingKey.getAlgorithm());
            rsa.init(Cipher.ENCRYPT_MODE, signingKey);
            final byte[] bytes = rsa.doFinal(data.getBytes(Charset.forName("UTF-8")));
            // Guava's base16 encoding writes uppercase hex, two characters per encrypted byte.
            return BaseEncoding.base16().encode(bytes).toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Every failure returns this fixed text rather than null, so headers built from it are
        // still sent, carrying a value that is not hex.
        return "FAILED TO SIGN";
    }

    public static void updateDownloadViews(Context context, int gameId, TextView progressText, ProgressBar progressBar, Button actionText, String download, String downloading) {
        final DownloadManager2 downloader = DownloadManager2.getInstance(context);

        final int status = downloader.getState(gameId);
        final long totalSize = downloader.getTotalSize(gameId);
        final long downloadedSize = downloader.getDownloadedSize(gameId);
        final long speed = downloader.getTaskSize(gameId);
        // The error code is fixed at 0, so a failed task (state -1) shows the generic "download
        // failed" text from getProgressText.
        final int errorCode = 0;

        updateProgressViews(progressText, progressBar, actionText, download, downloading, status, totalSize, downloadedSize, speed, errorCode);
    }

    public static void updateProgressViews(TextView progressText, ProgressBar progressBar, Button actionText, String download, String downloading, int status, long totalSize, long downloadedSize, long speed, int errorCode) {
        if (progressBar != null) {
            // Sizes are cast to int for the bar, so the max and progress values match the byte
            // counts only up to Integer.MAX_VALUE.
            progressBar.setMax((int) totalSize);
            progressBar.setProgress((int) downloadedSize);
        }

        if (progressText != null) {
            progressText.setText(getProgressText(status, totalSize, downloadedSize, speed, errorCode));
        }

        if (actionText != null) {
            // Each view is optional; a null argument just skips that view's update.
            actionText.setText(selectByState(status, download, downloading));
        }
    }

    public static File getButtonsDir(Context context) {
        return new File(getExternalFilesDir(context), "buttons");
    }

    public static File getButtonFile(Context context, String style)
    {
        // The style name is used directly as the child folder name under the buttons directory.
        return new File(getButtonsDir(context), style);
    }

    public static File getCurrentButtonsDir(Context context)
    {
        // Resolves the folder of the style currently chosen in preferences; hasDpadNoneFlag looks
        // for its file here.
        return getButtonFile(context, AppPrefs.getButtonStyle(context));
    }

    public static String[] getSupportedAbis() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 the list holds the 64-bit ABIs first, then the 32-bit ones, so index 0
            // is the preferred ABI on 64-bit devices.
            return ObjectArrays.concat(android.os.Build.SUPPORTED_64_BIT_ABIS, android.os.Build.SUPPORTED_32_BIT_ABIS, String.class);
        } else {
            // Before API 23 the array always has two entries, and the second one may be empty when
            // the device reports only one ABI.
            return new String[]{android.os.Build.CPU_ABI, android.os.Build.CPU_ABI2};
        }
    }

    /**
     * Error (-1), idle (0) and paused (2) show the "download" label; waiting (1), downloading (3),
     * verifying (4) and unpacking (5) show the "downloading" label; any other state shows an empty
     * string.
     */
    private static String selectByState(int state, String download, String downloading) {
        switch (state) {
            case -1:
            case 0:
            case 2:
                return download;
            case 1:
            case 3:
            case 4:
            case 5:
                return downloading;
            default:
                return "";
        }
    }

    /**
     * Returns Guava's lowercase MD5 hex, or null on a read error, so callers must check for null
     * before comparing.
     */
    public static String getFileMd5(File file) {
        try {
            return Files.hash(file, Hashing.md5()).toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean writeBytesToFile(byte[] bytes, File file) {
        final File parentFile = file.getParentFile();
        // Missing parent folders are created first; the method returns false if that fails, so
        // Files.write only runs once its folder exists.
        if (!parentFile.exists() && !parentFile.mkdirs()) {
            return false;
        }

        try {
            Files.write(bytes, file);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public static void startLogin(Activity context, boolean reactive) {
        final Intent intent = new Intent(context, LoginActivity.class);
        // The extra is added only when true, so a receiver that reads it with a default of false
        // sees the same result for false as for a missing extra.
        if (reactive) {
            intent.putExtra("reactive_auth", true);
        }
        context.startActivity(intent);
    }

    public static String getGameTypeName(Context context, String gameType) {
        // A switch on a String throws NullPointerException for null, so gameType must be non-null;
        // unknown types return an empty string.
        switch (gameType) {
            case STARFISH_TYPE_GBA: {
                final Resources resources = context.getResources();
                return resources.getString(R.string.game_type_gba);
            }
            case STARFISH_TYPE_GBC: {
                final Resources resources = context.getResources();
                return resources.getString(R.string.game_type_gbc);
            }
            case STARFISH_TYPE_ONS: {
                final Resources resources = context.getResources();
                return resources.getString(R.string.game_type_ons);
            }
            case STARFISH_TYPE_FC: {
                final Resources resources = context.getResources();
                return resources.getString(R.string.game_type_fc);
            }
            case STARFISH_TYPE_ARCADE: {
                final Resources resources = context.getResources();
                return resources.getString(R.string.game_type_arcade);
            }
            case STARFISH_TYPE_PS: {
                final Resources resources = context.getResources();
                return resources.getString(R.string.game_type_ps);
            }
            case STARFISH_TYPE_PSP: {
                final Resources resources = context.getResources();
                return resources.getString(R.string.game_type_psp);
            }
            case STARFISH_TYPE_MD: {
                final Resources resources = context.getResources();
                return resources.getString(R.string.game_type_md);
            }
            // FBA reuses the arcade label, so both types show the same name in the UI.
            case STARFISH_TYPE_FBA: {
                final Resources resources = context.getResources();
                return resources.getString(R.string.game_type_arcade);
            }
            case STARFISH_TYPE_SFC: {
                final Resources resources = context.getResources();
                return resources.getString(R.string.game_type_sfc);
            }
            case STARFISH_TYPE_GB: {
                final Resources resources = context.getResources();
                return resources.getString(R.string.game_type_gb);
            }
            case STARFISH_TYPE_NDS: {
                final Resources resources = context.getResources();
                return resources.getString(R.string.game_type_NDS);
            }
            case STARFISH_TYPE_N64: {
                final Resources resources = context.getResources();
                return resources.getString(R.string.game_type_N64);
            }
            case STARFISH_TYPE_JAVA: {
                final Resources resources = context.getResources();
                return resources.getString(R.string.game_type_JAVA);
            }
            default:
                return "";
        }
    }

    public static boolean isTvDevice(Context context) {
        final String forceMode = AppPrefs.getForceMode(context);
        // A forced "phone" or "tv" preference wins; any other value falls back to detecting the
        // hardware. The preference value must not be null, because the switch would then throw.
        switch (forceMode) {
            case "phone":
                return false;
            case "tv":
                return true;
            default:
                return hasTvFeatures(context);
        }
    }

    public static boolean hasTvFeatures(Context context) {
        final UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // Any one of three signals marks a TV: television UI mode, a device name with a fixed
        // prefix, or the lack of a touchscreen feature.
        boolean uiModeTV = uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
        boolean deviceTV = Build.DEVICE != null && Build.DEVICE.startsWith("MagicBox_");
        PackageManager packageManager = context.getPackageManager();
        // Devices without a touchscreen count as TVs even when the UI mode is not television.
        boolean standardTV = !packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
        return uiModeTV || deviceTV || standardTV;
    }

    public static void openAbout(Activity activity) {
        final Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("web_url", "http://api.emuhub.example/web/about.html");
        activity.startActivity(intent);
    }

    public static void openAgreement(Activity activity) {
        final Intent intent = new Intent(activity, WebActivity.class);
        // The current time is appended as a query value, so each opening requests a different URL.
        intent.putExtra("web_url", "http://api.emuhub.example/web/agreement.html?t=" + System.currentTimeMillis());
        activity.startActivity(intent);
    }

    public static void openPrivacy(Activity activity) {
        final Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("web_url", "http://api.emuhub.example/web/privacy.html?t=" + System.currentTimeMillis());
        activity.startActivity(intent);
    }

    public static void openHelp(Activity activity) {
        final Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("web_url", "http://api.emuhub.example/web/help.html");
        activity.startActivity(intent);
    }

    /**
     * Returns if package name is installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        final PackageManager pm = context.getPackageManager();
        boolean installed;
        try {
            // A package that is not installed makes getPackageInfo throw NameNotFoundException,
            // and that case is caught below and reported as false.
            final PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                installed = true;
            } else {
                installed = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            installed = false;
        }
        return installed;
    }

    public static File getExternalFilesDir(Context context) {
        // ContextCompat returns one entry per storage volume and an entry is null when that volume
        // is unavailable, so the first non-null one is used.
        final File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(context, null);
        for (int i = 0, externalFilesDirsLength = externalFilesDirs.length; i < externalFilesDirsLength; i++) {
            File file = externalFilesDirs[i];
            if (file != null) {
                return file;
            }
        }
        // If no external volume is usable, app-internal storage takes its place, so every derived
        // folder moves there as well.
        return context.getFilesDir();
    }

    public static void purchaseOrLogin(final Activity activity) {
        // A signed-in user goes straight to the purchase screen; anyone else first sees a login
        // prompt and is sent to login only after pressing OK.
        final boolean authenticated = WechatLogin.hasAccountName(activity);
        if (authenticated) {
            final Intent intent = new Intent(activity, PurchaseActivity.class);
            activity.startActivity(intent);
        } else {
            StarfishUtils.confirmAsync(activity, "需要登录", "请先登录帐号，再购买会员").subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean shouldContinue) {
                    if (shouldContinue) {
                        startLogin(activity, false);
                    }
                }
            });
        }
    }

    /**
     * The observable is cold: each subscribe shows a new dialog, and OK emits true while Cancel or
     * dismissing emits false, each followed by completion. The dialog is built on the subscribing
     * thread, so subscribe from the main thread; observeOn only moves the emitted values to the
     * main thread.
     */
    public static Observable confirmAsync(final Context context, final String title, final String message) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                // The dialog class is chosen by whether the context's theme has a value at that
                // index of the AppCompat attribute array.
                final TypedArray attributes = context.obtainStyledAttributes(androidx.appcompat.R.styleable.AppCompatTheme);
                final boolean providesSupportToolbar = attributes.hasValue(111);
                // The TypedArray is recycled right after the check, before any dialog is built,
                // because it must not be used after recycle.
                attributes.recycle();
                if (providesSupportToolbar) {
                    showSupportDialog(context, subscriber, title, message);
                } else {
                    showFrameworkDialog(context, subscriber, title, message);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread());
    }

    private static void showFrameworkDialog(Context context, final Subscriber<? super Boolean> subscriber, String title, String message) {
        final android.app.AlertDialog dialog;
        final android.app.AlertDialog.Builder builder;
        builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A button press emits exactly one value and then completes, so a
                        // subscriber's call runs once for each click.
                        subscriber.onNext(true);
                        subscriber.onCompleted();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        subscriber.onNext(false);
                        subscriber.onCompleted();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Back press or an outside tap cancels the dialog, which is reported as false,
                    // the same as the Cancel button.
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        subscriber.onNext(false);
                        subscriber.onCompleted();
                    }
                });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Same contract as showFrameworkDialog, but built with the AppCompat AlertDialog for themes
     * that support it.
     */
    private static void showSupportDialog(Context context, final Subscriber<? super Boolean> subscriber, String title, String message) {
        final AlertDialog dialog;
        final AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        subscriber.onNext(true);
                        subscriber.onCompleted();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        subscriber.onNext(false);
                        subscriber.onCompleted();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        subscriber.onNext(false);
                        subscriber.onCompleted();
                    }
                });
        dialog = builder.create();
        dialog.show();
    }

    public static void startUploadRom(Context context) {
        final Intent intent = new Intent(context, UploadRomActivity.class);
        context.startActivity(intent);
    }

    public static void startUploadRomWithPath(Context context, String romPath, String emulatorName) {
        final Intent intent = new Intent(context, UploadRomActivity.class);
        // The ROM path and emulator name travel as intent extras under these keys; startUploadRom
        // opens the same screen without them.
        intent.putExtra("rom_path", romPath);
        intent.putExtra("rom_emulator", emulatorName);
        context.startActivity(intent);
    }

    public static String getLanguageName(String lang) {
        // Maps three-letter language codes to Chinese display names; a null or unknown code
        // returns an empty string.
        if ("chi".equals(lang)) {
            return "简体中文";
        } else if ("zhx".equals(lang)) {
            return "繁体中文";
        } else if ("eng".equals(lang)) {
            return "英文";
        } else if ("jpn".equals(lang)) {
            return "日文";
        } else if ("ger".equals(lang)) {
            return "德文";
        } else if ("fre".equals(lang)) {
            return "法文";
        }
        return "";
    }

    /**
     * Channels for which the button is hidden when the preference is unset; compared with
     * getChannel below.
     */
    private static List vendorChannels = ImmutableList.of("oppo", "mi");

    public static boolean isButtonVisible(Context context) {
        final String visibility = AppPrefs.getNavigateFindState(context);
        boolean result = false;
        // An explicit "hide" or "show" preference wins; "unknow", or any other value, falls back
        // to the channel check.
        switch (visibility) {
            case "hide": {
                result = false;
                break;
            }
            case "show": {
                result = true;
                break;
            }
            case "unknow":
            default: {
                // getChannel returns "myapp", which is not in vendorChannels, so this fallback
                // currently gives true.
                result = !vendorChannels.contains(StarfishUtils.getChannel());
            }
        }
        return result;
    }

    /**
     * Filled lazily by rsaSign under the class lock and then shared by all later calls.
     */
    private static PublicKey signingKey;

    /**
     * Returns the MD5 of the bytes as lowercase hex, for example 32 characters for a signature.
     */
    public static String hashToHex(byte[] data) {
        return Hashing.md5().hashBytes(data).toString();
    }

    public static int getActionBarSize(Context context) {
        final TypedValue actionBarHeightValue = new TypedValue();
        // Returns 0 if the theme does not define the AppCompat action bar size; otherwise converts
        // the dimension to pixels for the current display metrics.
        if (context.getTheme().resolveAttribute(androidx.appcompat.R.attr.actionBarSize, actionBarHeightValue, true)) {
            return TypedValue.complexToDimensionPixelSize(
                    actionBarHeightValue.data, context.getResources().getDisplayMetrics()
            );
        }
        return 0;
    }

    public static String getStringColumn(Cursor cursor, String columnName) {
        // The column must be present: a missing name gives index -1, and reading with that index
        // is not a valid column access.
        final int index = cursor.getColumnIndex(columnName);
        return cursor.getString(index);
    }

    public static int getIntColumn(Cursor cursor, String columnName) {
        final int index = cursor.getColumnIndex(columnName);
        return cursor.getInt(index);
    }

    public static long getLongColumn(Cursor cursor, String columnName) {
        final int index = cursor.getColumnIndex(columnName);
        return cursor.getLong(index);
    }

    public static String getLibUrl(String emulatorName) {
        // GBA and GBC share the GB libraries, so their names are rewritten before both the URL and
        // the id lookup.
        if (TextUtils.equals(emulatorName, STARFISH_TYPE_GBA) || TextUtils.equals(emulatorName, STARFISH_TYPE_GBC)) {
            emulatorName = STARFISH_TYPE_GB;
        }
        // A 64-bit ARM device downloads the 32-bit ARM library. For example, "GBA" on arm64-v8a
        // yields GB@armeabi-v7a@ followed by GB's id from emulatorIds.
        String arch = StarfishUtils.getSupportedAbis()[0];
        if ("arm64-v8a".equals(arch)) {
            arch = "armeabi-v7a";
        }
        final int emulatorId = getEmulatorId(emulatorName);
        return "https://panic.emuhub.example/api/libs/" + emulatorName + "@" + arch + "@" + emulatorId;
    }

    /**
     * Types that share another type's assets; it is read only through resolveGameType.
     */
    private static ImmutableMap aliases = ImmutableMap.builder()
            .put(StarfishUtils.STARFISH_TYPE_GBA, StarfishUtils.STARFISH_TYPE_GB)
            .put(StarfishUtils.STARFISH_TYPE_GBC, StarfishUtils.STARFISH_TYPE_GB)
            .put(StarfishUtils.STARFISH_TYPE_FBA, StarfishUtils.STARFISH_TYPE_ARCADE).build();

    public static String resolveGameType(String emulator) {
        // Types without an alias are returned unchanged, for example "FC" stays "FC" and "GBA"
        // becomes "GB".
        return aliases.containsKey(emulator) ? (String) aliases.get(emulator) : emulator;
    }

    /**
     * 返回模拟器id，GBA 和 GBC 使用 GB 的id，未知类型返回0。
     */
    public static int getEmulatorId(String emulator) {
        // Unlike resolveGameType, FBA is not mapped to ARCADE here, because FBA has its own entry
        // in emulatorIds.
        final String type = TextUtils.equals(emulator, STARFISH_TYPE_GBA) || TextUtils.equals(emulator, STARFISH_TYPE_GBC)
                ? STARFISH_TYPE_GB : emulator;
        final Integer emulatorId = (Integer) emulatorIds.get(type);
        return emulatorId == null ? 0 : emulatorId.intValue();
    }

    /**
     * Server-side emulator ids used in library URLs; a type missing here makes getEmulatorId
     * return 0.
     */
    private static ImmutableMap emulatorIds = ImmutableMap.builder()
            .put(StarfishUtils.STARFISH_TYPE_GB, 136)
            .put(StarfishUtils.STARFISH_TYPE_FC, 161)
            .put(StarfishUtils.STARFISH_TYPE_ARCADE, 189)
            .put(StarfishUtils.STARFISH_TYPE_MD, 215)
            .put(StarfishUtils.STARFISH_TYPE_SFC, 164)
            .put(StarfishUtils.STARFISH_TYPE_PSP, 73)
            .put(StarfishUtils.STARFISH_TYPE_PS, 271)
            .put(StarfishUtils.STARFISH_TYPE_ONS, 83)
            .put(StarfishUtils.STARFISH_TYPE_FBA, 191)
            .put(StarfishUtils.STARFISH_TYPE_NDS, 265)
            .put(StarfishUtils.STARFISH_TYPE_N64, 138)
            .put(StarfishUtils.STARFISH_TYPE_JAVA, 185)
            .build();

    /**
     * The list order is the order callers get from getGameTypes.
     */
    private static List gameTypes = ImmutableList.builder()
            .add(StarfishUtils.STARFISH_TYPE_FC)
            .add(StarfishUtils.STARFISH_TYPE_ARCADE)
            .add(StarfishUtils.STARFISH_TYPE_GBA)
            .add(StarfishUtils.STARFISH_TYPE_N64)
            .add(StarfishUtils.STARFISH_TYPE_PSP)
            .add(StarfishUtils.STARFISH_TYPE_NDS)
            .add(StarfishUtils.STARFISH_TYPE_ONS)
            .add(StarfishUtils.STARFISH_TYPE_PS)
            .add(StarfishUtils.STARFISH_TYPE_SFC)
            .add(StarfishUtils.STARFISH_TYPE_GBC)
            .add(StarfishUtils.STARFISH_TYPE_MD)
            .add(StarfishUtils.STARFISH_TYPE_GB)
            .add(StarfishUtils.STARFISH_TYPE_FBA)
            .add(StarfishUtils.STARFISH_TYPE_JAVA)
            .build();

    public static List getGameTypes() {
        return gameTypes;
    }

    /**
     * Types grouped for gamepad handling; callers read the list through getGamepadEmulators.
     */
    private static final List gamepadEmulators = ImmutableList.of(
            StarfishUtils.STARFISH_TYPE_PSP,
            StarfishUtils.STARFISH_TYPE_ONS,
            StarfishUtils.STARFISH_TYPE_NDS,
            StarfishUtils.STARFISH_TYPE_N64,
            StarfishUtils.STARFISH_TYPE_JAVA
    );

    public static List getGamepadEmulators() {
        return gamepadEmulators;
    }

    public static final boolean isPairKeyCode(int keyCode) {
        // Only the 7 and 8 keys count as pair keys.
        return keyCode == KeyEvent.KEYCODE_7 || keyCode == KeyEvent.KEYCODE_8;
    }

    public static final boolean isConfirmKeyCode(final int keyCode) {
        // D-pad center, both Enter keys and both thumbstick buttons all count as confirm.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
            case KeyEvent.KEYCODE_BUTTON_THUMBL:
            case KeyEvent.KEYCODE_BUTTON_THUMBR:
                return true;
            default:
                return false;
        }
    }

    /**
     * These are compile-time constants, so the maps and lists built earlier in the class can use
     * them even though they are declared later; making them non-constant would make those earlier
     * initializers read null.
     */
    public static final String STARFISH_TYPE_ARCADE = "ARCADE";

    public static final String STARFISH_TYPE_FBA = "FBA";

    public static final String STARFISH_TYPE_FC = "FC";

    public static final String STARFISH_TYPE_GB = "GB";

    public static final String STARFISH_TYPE_GBA = "GBA";

    public static final String STARFISH_TYPE_GBC = "GBC";

    public static final String STARFISH_TYPE_MD = "MD";

    public static final String STARFISH_TYPE_N64 = "N64";

    public static final String STARFISH_TYPE_NDS = "NDS";

    public static final String STARFISH_TYPE_ONS = "ONS";

    public static final String STARFISH_TYPE_PS = "PS";

    public static final String STARFISH_TYPE_PSP = "PSP";

    public static final String STARFISH_TYPE_SFC = "SFC";

    public static final String STARFISH_TYPE_JAVA = "JAVA";

    /**
     * Default ROM file name used by getRomPath for types that have no name of their own.
     */
    public static final String STARFISH_ID_DOWNLOADED_ROM = "rom.zip";

    public static File getStarfishDir() {
        // Top-level folder on shared external storage, separate from the app-specific directory
        // used by the other path helpers.
        return new File(Environment.getExternalStorageDirectory(), "Starfish");
    }

    /**
     * Counter for nextViewId; it starts at 15000000, which leaves 1,777,215 ids before the wrap to
     * 1.
     */
    private static final AtomicInteger viewIdCounter = new AtomicInteger(15000000);

    /**
     * Compare-and-set loop: it returns the current value and stores the next one, retrying if
     * another thread changed the counter in between, so concurrent callers never receive the same
     * id.
     */
    private static int nextViewId() {
        while (true) {
            final int result = viewIdCounter.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (viewIdCounter.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    private static String getProgressText(int status, long totalSize, long downloadedSize, long speed, int errorCode) {
        // Same state codes as selectByState: 1 waiting, 3 downloading, -1 error, 2 paused, 4
        // verifying the ROM, 5 unpacking it.
        switch (status) {
            case 1:
                return "等待下载";
            case 3: {
                final String downloadedSizeText = formatSize(downloadedSize);
                final String totalSizeText = formatSize(totalSize);
                // The speed is multiplied by 1000 before formatting; for example, 2 becomes 2000
                // bytes, shown as "2.0KB".
                final String speedText = formatSize(speed * 1000);
                return String.format("%s/%s  %s/s", downloadedSizeText, totalSizeText, speedText);
            }
            case -1: {
                // Error codes 0 to 3 have their own texts; any other code shows "unknown error".
                switch (errorCode) {
                    case 2:
                        return "下载错误: 合并失败";
                    case 3:
                        return "下载错误: 解压缩失败";
                    case 1:
                        return "下载错误: 校验失败，重新下载错误部分";
                    case 0:
                        return "下载错误: 下载失败";
                    default:
                        return "下载错误: 未知错误";
                }
            }
            case 2: {
                return "暂停下载 " + String.format("%s/%s", formatSize(downloadedSize), formatSize(totalSize));
            }
            case 4:
                return "验证ROM完整性...";
            case 5:
                return "解压缩ROM...";
            default:
                return "";
        }

    }

    /**
     * The size is split into GB, MB, KB and byte parts, and only the largest nonzero part is
     * shown. 1,572,864 bytes gives 1 MB and 512 KB, so "1.5MB".
     */
    public static String formatSize(long size) {
        long gb = 1024 * 1024 * 1024;
        long mb = gb / 1024;
        long kb = mb / 1024;

        long gbNumber = size / gb;
        long mbNumber = size % gb / mb;
        long kbNumber = size % mb / kb;
        long bNumber = size % kb;

        if (0 < gbNumber) {
            if (mbNumber > 100) {
                // The remainder is divided by 1000, not 1024, and shown as one decimal only if it
                // exceeds 100; otherwise a whole number is shown, for example 1 MB plus 50 KB
                // gives "1MB".
                return String.format("%.1fGB", gbNumber + mbNumber / 1000f);
            }
            return gbNumber + "GB";
        } else if (0 < mbNumber) {
            if (kbNumber > 100) {
                return String.format("%.1fMB", mbNumber + kbNumber / 1000f);
            }
            return mbNumber + "MB";
        } else if (0 < kbNumber) {
            if (bNumber > 100) {
                return String.format("%.1fKB", kbNumber + bNumber / 1000f);
            }
            return kbNumber + "KB";
        } else {
            // Sizes from 101 to 1023 bytes are shown as a fraction of a KB: 500 gives "0.5KB".
            if (bNumber > 100) {
                return String.format("%.1fKB", bNumber / 1000f);
            }
        }

        // Reached for sizes up to 100 bytes, for example "50byte".
        return size + "byte";
    }

    public static List buildHeaders(Context context) {
        // getDeviceId returns an empty string, so the signed text is the install id followed by
        // "@".
        final String deviceId = getDeviceId(context);
        final String installId = getInstallId(context);
        final List headerSet = new ArrayList();
        // The header order is fixed by the order of these adds; every value is a string, with
        // rsaSign's failure text possible in the first.
        headerSet.add(new Pair("X-Starfish-Sign", rsaSign(context, installId + "@" + deviceId)));
        headerSet.add(new Pair("X-Starfish-Channel", getChannel()));
        headerSet.add(new Pair("X-Starfish-Version", String.valueOf(281)));
        // Uses isTvDevice, so a forced mode preference also changes this header.
        headerSet.add(new Pair("X-Starfish-Platform", StarfishUtils.isTvDevice(context) ? "TV" : "PHONE"));
        headerSet.add(new Pair("X-Starfish-Install-Id", installId));
        headerSet.add(new Pair("X-Starfish-Device-Id", deviceId));
        headerSet.add(new Pair("X-Starfish-Open-Id", getCompositeId(context)));
        return headerSet;
    }

    public static String getDeviceId(Context context) {
        // Returns an empty string for every context.
        return "";
    }

    private static PublicKey loadPublicKey(Context context) {
        try {
            final ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), 0
            );
            // Reads the signing certificate from the installed package file at publicSourceDir;
            // any failure along the way returns null, which rsaSign then reports as its failure
            // string.
            final Certificate certificate = readCertificate(applicationInfo.publicSourceDir);
            if (certificate != null) {
                return certificate.getPublicKey();
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Scans the package's entries in order and returns the first certificate of the first file
     * entry that has one, or null if none does or the file cannot be read.
     */
    private static Certificate readCertificate(String sourceDir) {
        Certificate certificate = null;
        byte[] readBuffer = new byte[8192];
        JarFile jarFile = null;
        try {
            jarFile = new JarFile(sourceDir);
            Enumeration<JarEntry> jarEntries = jarFile.entries();
            while (jarEntries.hasMoreElements()) {
                JarEntry jarEntry = jarEntries.nextElement();
                // Directory entries have no certificates, so they are skipped.
                if (jarEntry.isDirectory()) {
                    continue;
                }
                Certificate[] certs = getEntryCertificates(jarFile, jarEntry, readBuffer);
                if (certs != null && certs.length > 0) {
                    certificate = certs[0];
                    break;
                }
            }
        } catch (IOException e) {
        } finally {
            // The jar is closed in every case, including after an IOException, which is otherwise
            // ignored here.
            closeQuietly(jarFile);
        }
        return certificate;
    }

    private static Certificate[] getEntryCertificates(JarFile jarFile, JarEntry jarEntry, byte[] readBuffer) {
        Certificate[] certificates = null;
        try {
            InputStream jarIn = jarFile.getInputStream(jarEntry);
            int count = 0;
            // JarEntry.getCertificates returns a value only after the entry's stream has been read
            // to the end, so the content is read fully and thrown away.
            while ((count = jarIn.read(readBuffer, 0, readBuffer.length)) != -1) {
            }
            jarIn.close();
            if (jarEntry != null) {
                certificates = jarEntry.getCertificates();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return certificates;
    }


    public static void closeQuietly(Closeable closeable) {
        try {
            // A null closeable is ignored; an IOException from close is printed and not rethrown.
            if (closeable != null && closeable instanceof Closeable) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getChannel() {
        // Fixed channel name; it is sent in the channel header and checked against vendorChannels.
        return "myapp";
    }

    /**
     * 递归复制文件和目录
     */
    public static void copyRecursive(File source, File target) throws IOException {
        // A directory is copied by creating the target and recursing into each child; source.list
        // must not return null, as the loop does not check it.
        if (source.isDirectory()) {
            if (!target.exists()) {
                // mkdir creates one level only, so the target's parent must already exist.
                target.mkdir();
            }
            final String[] list = source.list();
            for (String child : list) {
                final File sourceChild = new File(source, child);
                final File targetChild = new File(target, child);
                copyRecursive(sourceChild, targetChild);
            }
        } else {
            // Guava's Files.copy overwrites an existing target file.
            Files.copy(source, target);
        }
    }

    /**
     * 递归删除文件或目录
     */
    public static boolean deleteRecursive(File directory) {
        if (null == directory) {
            return false;
        }

        if (directory.isDirectory()) {
            File[] children = directory.listFiles();
            // Children are deleted depth-first, because File.delete removes a directory only when
            // it is empty.
            for (File child : children) {
                final boolean success = deleteRecursive(child);
                // The first failure stops the walk and returns false, leaving the remaining
                // entries in place.
                if (!success) {
                    return false;
                }
            }
        }
        try {
            return directory.delete();
        } catch (SecurityException e) {
            return false;
        }
    }

    public static int dpToPx(Context context, float dp) {
        // The pixel value is truncated, not rounded: 10 dp at density 1.5 gives 15, and 1.3 dp at
        // density 1.5 gives 1.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int distance(Point fs, Point ls) {
        // Euclidean distance truncated to int: (0,0) to (3,4) gives 5.
        return (int) Math.sqrt(Math.pow(fs.x - ls.x, 2) + Math.pow(fs.y - ls.y, 2));
    }

    public static String makePlaceholders(final int length) {
        // Zero or a negative count throws, so callers must not build an empty IN list.
        if (length < 1) {
            throw new RuntimeException("No placeholders");
        } else {
            // The capacity fits exactly: for 3 the result "?,?,?" has 3 * 2 - 1 = 5 characters.
            StringBuilder sb = new StringBuilder(length * 2 - 1);
            sb.append("?");
            for (int i = 1; i < length; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    public static Object getFieldValue(Object instance, Class clazz, String name) {
        final Object object;
        try {
            // getDeclaredField finds only fields declared on this exact class, not inherited ones;
            // for a static field the instance may be null.
            final Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            object = field.get(instance);
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure returns null, which looks the same as a field whose value is null.
            return null;
        }
        return object;
    }

}
