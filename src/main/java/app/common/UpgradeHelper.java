/*
 * Runs version-gated data migrations and an interactive app upgrade flow. checkUpgradeSilently
 * reads the stored version code and, when it is not -1 and below 281, runs migrateData on an io
 * thread and then stores 281, so later calls return early. checkUpgrade asks the server for an
 * upgrade and passes a non-empty url to showUpdateDialog. On confirmation that calls
 * downloadAndInstall, which downloads the package and, only if isSignedAsInstalled finds a
 * matching package name and signature set, opens the installer. With force set, declining, a
 * finished download or a failed download ends the process.
 */
package app.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import model.ButtonEntry;
import app.storage.ButtonStore;
import app.sync.ApiClients;
import app.sync.SyncScheduler;

import com.google.common.io.Files;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalbevo.starfish.R;
import com.zalbevo.starfish.download.DownloadManager;
import com.zalbevo.starfish.emulator.EmulatorFactory;
import com.zalbevo.starfish.provide.ContentContract;
import com.zalbevo.starfish.sync.model.Boot;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * Used only through its static methods; it keeps no instance state.
 */
public abstract class UpgradeHelper {

    private static final String TAG = Logger.tagOf(UpgradeHelper.class);

    /**
     * Applies, in ascending order, every block whose threshold is above currentVersionCode, so an
     * older install gets all later steps. For example, 70 skips the <5, <10 and <66 blocks and
     * runs the <73, <75, <142, <215 and <218 ones. The blocks are separate ifs, not else-ifs,
     * which is what makes them add up. An exception in any block stops the remaining blocks, and
     * the caller catches it.
     */
    private static void migrateData(Context context, int currentVersionCode) {

        // Deletes the whole library dir, then sets download_state to 0 on ARCADE rows whose state
        // is 2, and schedules a game sync.
        if(currentVersionCode < 5) {
            String baseDir = StarfishUtils.getLibDir(context);
            StarfishUtils.deleteRecursive(new File(baseDir));
            ContentValues values = new ContentValues();
            values.put("download_state", 0);
            context.getContentResolver().update(ContentContract.GameTable.uri, values
                    , "emulator=? and download_state=?"
                    , new String[]{"ARCADE", String.valueOf(2)});
            SyncScheduler.startGameSync(context);
        }
        if(currentVersionCode < 10) {
            // Only a stored false is copied into AppPrefs; a missing key defaults to true, so
            // nothing changes in that case.
            SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
            if (!prefs.getBoolean("vibrate_enable",true)) {
                AppPrefs.setVibrate(context,"off");
            }
            if(!prefs.getBoolean("sound_enable",true)) {
                AppPrefs.setSoundEnabled(context,false);
            }
        }

        if(currentVersionCode<66) {
            File buttonsDir = StarfishUtils.getButtonsDir(context);
            StarfishUtils.deleteRecursive(buttonsDir);
        }

        if(currentVersionCode < 73) {
            // Removes only the PSP emulator's dependency libraries; the delete results are
            // ignored, so files that are already gone are fine.
            for(String library : EmulatorFactory.getEmulator("PSP").dependencyLibraries(context)) {
                File file = new File(StarfishUtils.getLibDir(context), library);
                file.delete();
            }
        }

        if(currentVersionCode <75) {
            // Deletes the entire library dir, which also covers what the <73 block removed;
            // installs below 73 run both blocks.
            StarfishUtils.deleteRecursive(new File(StarfishUtils.getLibDir(context)));
        }

        if(currentVersionCode<142) {
            // Reads every super-button row, parses its super_buttons JSON, converts each element
            // and stores the result through ButtonStore, keyed by game id and emulator. A null
            // cursor skips the loop, and closeQuietly is still reached.
            Cursor cursor = context.getContentResolver().query(ContentContract.SuperButtonTable.uri,
                    null, null, null, null);
            while (cursor != null && cursor.moveToNext()) {

                int gameId = StarfishUtils.getIntColumn(cursor, "game");
                String emulator = StarfishUtils.getStringColumn(cursor, "emulator");
                String buttonsString = StarfishUtils.getStringColumn(cursor, "super_buttons");

                // With Object as the element type, Gson turns each JSON object into a map, so
                // convertSuperButton receives untyped data.
                Type buttonListType = new TypeToken<List<Object>>() {}.getType();
                List<Object> buttons = new Gson().fromJson(buttonsString, buttonListType);

                ButtonStore.saveButtons(context, gameId, emulator, null, convertButtons(buttons));

            }
            StarfishUtils.closeQuietly(cursor);

            // .sb files anywhere under the storage root are rewritten in the converted format as
            // well.
            File root = StarfishUtils.getStarfishDir();
            convertFileRecursively(root);
        }

        if(currentVersionCode<215) {
            // Drops the button files and all super-button rows, then empties and deletes each
            // shared-preferences file whose name starts with layer_.
            File buttonsDir = StarfishUtils.getButtonsDir(context);
            StarfishUtils.deleteRecursive(buttonsDir);
            context.getContentResolver().delete(ContentContract.SuperButtonTable.uri, null, null);
            File prefsDir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
            if(prefsDir.exists() && prefsDir.isDirectory()) {
                String[] list = prefsDir.list();
                if(list != null) {
                    for(int i=0;i<list.length;i++) {
                        // Turns a file name such as layer_x.xml into layer_x, the name
                        // getSharedPreferences expects.
                        String prefsName = Files.getNameWithoutExtension(list[i]);
                        if(prefsName.startsWith("layer_")) {
                            SharedPreferences layerPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                            // Clearing through the SharedPreferences API before deleting the file
                            // also empties the in-memory copy for that name.
                            layerPrefs.edit().clear().commit();
                            File file = new File(prefsDir, list[i]);
                            file.delete();
                        }
                    }
                }
            }
        }

        if(currentVersionCode<218) {
            // Clears the buttons dir again, which also reaches installs at 215 to 217 that skipped
            // the block above.
            File root = StarfishUtils.getButtonsDir(context);
            StarfishUtils.deleteRecursive(root);
        }

    }

    /**
     * Shows a non-cancelable waiting dialog whose only exit is its cancel button, then enqueues
     * the request. The call object serves as the lock: the button cancels and dismisses while
     * holding it, and each callback checks isCanceled while holding it. A result that arrives
     * after cancel therefore returns without touching the dismissed dialog or showing a toast.
     */
    public static void checkUpgrade(final Activity activity) {
        final Call<Boot.Upgrade> call = ApiClients.getPanicApi(activity).fetchUpgrade();
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(R.layout.dialog_check_upgrade)
                .setCancelable(false)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        synchronized (call) {
                            call.cancel();
                            dialog.dismiss();
                        }
                    }
                })
                .create();
        dialog.show();
        call.enqueue(new Callback<Boot.Upgrade>() {
            @Override
            public void onFailure(Call<Boot.Upgrade> responseCall, Throwable e) {
                synchronized (call) {
                    if(call.isCanceled()) {
                        return;
                    }
                }
                dialog.dismiss();
                Toast.makeText(activity,"检测更新失败:"+e.toString(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(Call<Boot.Upgrade> responseCall, Response<Boot.Upgrade> response) {
                synchronized (call) {
                    if(call.isCanceled()) {
                        return;
                    }
                }
                dialog.dismiss();
                Boot.Upgrade upgrade = response.body();
                // A null body, as Retrofit gives for a non-2xx response, and an empty url both
                // mean no upgrade is offered.
                if(upgrade == null || TextUtils.isEmpty(upgrade.url)) {
                    Toast.makeText(activity, "您已经是最新版本", Toast.LENGTH_SHORT).show();
                } else {
                    showUpdateDialog(activity, upgrade.url, upgrade.desc, upgrade.force);
                }
            }
        });
    }

    public static void checkUpgradeSilently(final Context context) {
        // Returns at once when the stored code is -1 or is already 281 or more.
        final int versionCode = AppPrefs.getVersionCode(context);
        if (-1 == versionCode) {
            return;
        }
        if (281 <= versionCode) {
            return;
        }
        // Migration runs on the io scheduler with the application context, so the activity is not
        // held.
        Observable.just(context.getApplicationContext()).subscribeOn(Schedulers.io())
                .subscribe(new Action1<Context>() {
                    @Override
                    public void call(Context appContext) {
                        try {
                            migrateData(appContext, versionCode);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Stored whether or not migrateData threw, so the migrations are not run
                        // again for this install.
                        AppPrefs.setVersionCode(appContext, 281);
                    }
                });
    }

    /**
     * Walks the tree depth-first and rewrites in place each file with extension sb. Each file's
     * JSON array is read as generic objects, converted by convertButtons and written back as a
     * ButtonEntry list. A directory whose listFiles returns null falls into the else branch, where
     * only its extension is checked. A file that fails to parse or write is logged and skipped,
     * and the walk goes on.
     */
    private static void convertFileRecursively(File root) {
        if(root.isDirectory() && root.listFiles()!=null) {
            for(File file:root.listFiles()) {
                convertFileRecursively(file);
            }
        } else {
            if(TextUtils.equals("sb", Files.getFileExtension(root.getAbsolutePath()))) {
                try (BufferedReader reader = Files.newReader(root, Charset.forName("UTF-8"))) {
                    Type buttonListType = new TypeToken<List<Object>>() {}.getType();
                    List<Object> buttons = new Gson().fromJson(reader, buttonListType);
                    List<ButtonEntry> result = convertButtons(buttons);
                    String json = new Gson().toJson(result);
                    Files.write(json, root, Charset.forName("UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Maps elements one to one and keeps their order; an empty list gives an empty list.
     */
    private static List<ButtonEntry> convertButtons(List<Object> buttons) {
        List<ButtonEntry> result = new LinkedList<>();
        for(Object superButton:buttons) {
            result.add(ButtonEntry.convertSuperButton(superButton));
        }
        return result;
    }

    /**
     * Shows a non-cancelable horizontal progress dialog, queues a download to upgrade.apk in the
     * app's external downloads dir, and registers a listener on the shared DownloadManager
     * instance. Each callback compares the task id, so events for other downloads neither move
     * this dialog nor trigger the install.
     */
    private static void downloadAndInstall(final Activity activity, String url
            , final boolean force) {

        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("新版本");
        progressDialog.setIcon(activity.getApplicationInfo().icon);
        progressDialog.setMessage("正在下载新版本，请稍候");
        progressDialog.setProgress(0);
        progressDialog.setSecondaryProgress(0);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        final Context application = activity.getApplication();
        File downloadDir = application.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        final String path = new File(downloadDir, "upgrade.apk").getAbsolutePath();
        final long taskId = DownloadManager.getInstance(application)
                .addTask(url, path, null, null);
        DownloadManager.getInstance(application).addListener(new DownloadManager.DownloadListener() {
            @Override
            public void onProgress(long downloadTaskId, long fileSize, long downloadSize) {
                if(taskId != downloadTaskId) {
                    return;
                }
                // Sizes are cast to int, with the total as max and the bytes received as progress;
                // for example, 2,000,000 of 8,000,000 shows a quarter filled.
                progressDialog.setMax((int)fileSize);
                progressDialog.setProgress((int)downloadSize);
            }

            @Override
            public void onError(long downloadTaskId, DownloadManager.ErrorType errorType) {

            }

            @Override
            public void onStatusChanged(long downloadTaskId, DownloadManager.Status status) {
                if(taskId != downloadTaskId) {
                    return;
                }
                switch (status) {
                    // Opens the installer only if the file exists and passes the signature check,
                    // otherwise reports failure. Either way the dialog closes and the listener is
                    // removed so it does not stay registered, and a forced upgrade then ends the
                    // process.
                    case FINISH:
                        File file = new File(path);
                        if(file.exists() && isSignedAsInstalled(application, file)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setDataAndType(Uri.parse("file://" + file.getAbsolutePath())
                                    , "application/vnd.android.package-archive");
                            activity.startActivity(intent);
                        } else {
                            Toast.makeText(activity, "升级失败", Toast.LENGTH_LONG).show();
                        }
                        progressDialog.dismiss();
                        DownloadManager.getInstance(application).removeListener(this);
                        if(force) {
                            Process.killProcess(Process.myPid());
                        }
                        break;
                    // Same cleanup as FINISH: close the dialog, unregister the listener, and end
                    // the process when the upgrade is forced.
                    case ERROR:
                        Toast.makeText(activity, "升级失败", Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                        DownloadManager.getInstance(application).removeListener(this);
                        if(force) {
                            Process.killProcess(Process.myPid());
                        }
                        break;
                }
            }
        });
    }

    /**
     * Returns true only when the archive parses, has at least one signature, names this app's
     * package, and has a signature set equal to the installed app's. Comparing sets ignores order
     * and duplicates: {A,B} against {B,A} is true, and {A} against {A,B} is false. An installed
     * package that is not found, or null installed signatures, gives false.
     */
    private static boolean isSignedAsInstalled(Context context, File apk) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
                PackageManager.GET_SIGNATURES);
        if(archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if(installed.signatures == null) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void showUpdateDialog(final Activity activity
            , final String url, String desc, final boolean force) {
        // The prompt is a fixed question, followed by desc on a new line when desc is not empty.
        StringBuilder builder = new StringBuilder();
        builder.append("有新版本发布,是否下载安装更新？");
        if(!TextUtils.isEmpty(desc)) {
            builder.append("\n").append(desc);
        }
        StarfishUtils.confirmAsync(activity, "版本更新", builder.toString())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean confirmed) {
                        // Confirming starts the download and logs any exception from its setup.
                        // Declining a forced upgrade kills the process, while declining an
                        // optional one does nothing.
                        if (confirmed) {
                            try {
                                downloadAndInstall(activity, url, force);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if(force) {
                            Process.killProcess(Process.myPid());
                        }
                    }
                });
    }
}
