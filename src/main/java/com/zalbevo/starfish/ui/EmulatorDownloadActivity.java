/*
 * Downloads an emulator's dependency archive into a cache file named by the current time, shows
 * its progress, and then installs the result. The emulator kind comes from the "emulator" intent
 * extra. For NDS the download is treated as an installer package and passed to the system
 * installer after a confirmation. For other kinds it is unzipped into the library directory, and
 * the expected bios or asset file is copied into that emulator's directory. Every successful or
 * failed path ends in finishAndLaunch, which records the library version, may launch the game and
 * then closes the activity.
 */
package com.zalbevo.starfish.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.core.content.FileProvider;
import androidx.appcompat.app.AppCompatActivity;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalbevo.starfish.R;
import com.zalbevo.starfish.download.DownloadManager;
import com.zalbevo.starfish.util.GameHelper;

import app.common.AppPrefs;
import app.common.StarfishUtils;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import rx.functions.Action1;

public class EmulatorDownloadActivity extends AppCompatActivity implements DownloadManager.DownloadListener {

    @BindView(R.id.pg_bar)
    ProgressBar mProgressBar;
    @BindView(R.id.tv_info)
    TextView mTvInfo;

    /**
     * Set in onCreate and read again when the finish status arrives, because the callbacks only
     * receive the task id.
     */
    private String downloadPath;
    private long downloadId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_emulator_download);
        ButterKnife.bind(this);

        setTitle("下载游戏依赖文件");
        String url = StarfishUtils.getLibUrl(getIntent().getStringExtra("emulator"));
        // The file name is the current time in milliseconds, for example
        // getCacheDir()/1700000000000, so each start writes to a fresh file.
        downloadPath = new File(getCacheDir(), String.valueOf(new Date().getTime())).getAbsolutePath();
        // The returned id is the only way the callbacks below tell this task apart from others
        // reported by the shared manager.
        downloadId = DownloadManager.getInstance(getApplicationContext()).addTask(url, downloadPath, null, null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener is attached only between onStart and onStop.
        DownloadManager.getInstance(getApplicationContext()).addListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DownloadManager.getInstance(getApplicationContext()).removeListener(this);
    }

    @Override
    public void onStatusChanged(long id, DownloadManager.Status status) {
        // The manager reports on all its tasks, so events for other ids are dropped.
        if (id != downloadId) return;
        // Only FINISH is acted on here, and every other status is ignored.
        if (DownloadManager.Status.FINISH == status) {

            // For NDS the download is not unzipped, and the file itself is copied out as the
            // installer package.
            if ("NDS".equals(getIntent().getStringExtra("emulator"))) {
                StarfishUtils.confirmAsync(this, "安装Drastic模拟器", "NDS游戏由Drastic模拟器提供支持，请安装Drastic后再运行游戏")
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                // The copy goes to the external cache under a fixed name, so a
                                // later download overwrites the earlier package.
                                File drasticApk = new File(getExternalCacheDir(), "drastic.apk");
                                try {
                                    Files.copy(new File(downloadPath), drasticApk);
                                    Intent intent;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        Uri apkUri = FileProvider.getUriForFile(EmulatorDownloadActivity.this, "com.zalbevo.starfish.fileprovider", drasticApk);
                                        intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                                        intent.setData(apkUri);
                                        // The read grant lets the installer open the content URI.
                                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    } else {
                                        Uri apkUri = Uri.fromFile(drasticApk);
                                        intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    }
                                    startActivity(intent);
                                    // The version is recorded, but no game is launched, because
                                    // the emulator app still has to be installed.
                                    finishAndLaunch(true, false);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    finishWithStatus(false);
                                }
                            }
                        });

                // Returns here so the unzip path below never runs for NDS, while the confirmation
                // finishes on its own later.
                return;
            }

            File gameLibDir = new File(StarfishUtils.getLibDir(this));
            if (!gameLibDir.exists()) gameLibDir.mkdirs();

            // A false result from unzip counts as a failed download and ends with the failure
            // toast.
            if (!StarfishUtils.unzip(downloadPath, gameLibDir.getAbsolutePath())) {
                finishWithStatus(false);
                return;
            }

            String emulator = getIntent().getStringExtra("emulator");
            // Each known kind checks that its expected file came out of the archive, creates the
            // emulator directory if needed and copies the file there. A kind not listed here skips
            // the switch and succeeds with only the unzip.
            switch (emulator) {
                case "PS":
                    File psBiosFile = new File(gameLibDir, "bios.bin");
                    if (!psBiosFile.exists()) {
                        finishWithStatus(false);
                        return;
                    }

                    // The returned File is used as a directory: it is created if absent and the
                    // bios is placed inside it.
                    File emulatorPsAssets = StarfishUtils.getEmulatorFile(EmulatorDownloadActivity.this, "PS");
                    if (!emulatorPsAssets.exists()) emulatorPsAssets.mkdirs();
                    File dstPsBiosFile = new File(emulatorPsAssets, "bios.bin");
                    try {
                        Files.copy(psBiosFile, dstPsBiosFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                        finishWithStatus(false);
                        return;
                    }
                    break;
                case "FC":
                    File fcBiosFile = new File(gameLibDir, "disksys.rom");
                    if (!fcBiosFile.exists()) {
                        finishWithStatus(false);
                        return;
                    }

                    File emulatorFcAssets = StarfishUtils.getEmulatorFile(EmulatorDownloadActivity.this, "FC");
                    if (!emulatorFcAssets.exists()) emulatorFcAssets.mkdirs();
                    File dstFcBiosFile = new File(emulatorFcAssets, "disksys.rom");
                    try {
                        Files.copy(fcBiosFile, dstFcBiosFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                        finishWithStatus(false);
                        return;
                    }
                    break;
                case "N64":
                    File n64AssetsFile = new File(gameLibDir, "assets");
                    if (!n64AssetsFile.exists()) {
                        finishWithStatus(false);
                        return;
                    }
                    File emulatorN64Assets = StarfishUtils.getEmulatorFile(EmulatorDownloadActivity.this, "N64");
                    if (!emulatorN64Assets.exists()) emulatorN64Assets.mkdirs();
                    File dstN64AssetsFile = new File(emulatorN64Assets, "assets");
                    try {
                        // The assets tree is copied first and then removed from the library
                        // directory, so a failed copy leaves the source in place.
                        StarfishUtils.copyRecursive(n64AssetsFile, dstN64AssetsFile);
                        StarfishUtils.deleteRecursive(n64AssetsFile);
                    } catch (RuntimeException e) {
                        // Runtime exceptions are rethrown so that only checked failures reach the
                        // failure finish below.
                        throw e;
                    } catch (Exception e) {
                        // these helpers can throw an IOException without declaring it
                        e.printStackTrace();
                        finishWithStatus(false);
                        return;
                    }
                    break;
                case "PSP":
                    File pspAssetsZipFile = new File(gameLibDir, "assets.zip");
                    if (!pspAssetsZipFile.exists()) {
                        finishWithStatus(false);
                        return;
                    }
                    File emulatorPspBiosFile = StarfishUtils.getEmulatorFile(EmulatorDownloadActivity.this, "PSP");
                    if (!emulatorPspBiosFile.exists()) emulatorPspBiosFile.mkdirs();
                    File dstPspAssetsFile = new File(emulatorPspBiosFile, "assets.zip");
                    try {
                        Files.copy(pspAssetsZipFile, dstPspAssetsFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                        finishWithStatus(false);
                        return;
                    }
                    break;
            }
            // Reached by every case that did not return early, including kinds not named in the
            // switch.
            finishWithStatus(true);
        }
    }

    @Override
    public void onError(long id, DownloadManager.ErrorType errorType) {
        // Any error on this task shows the failure toast and closes the activity without recording
        // a version.
        if (id != downloadId) return;
        Toast.makeText(this, "下载游戏依赖文件失败，请稍后重试", Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onProgress(long id, long fileSize, long downloadedSize) {
        if (id != downloadId) return;

        // ProgressBar takes int values, so both sizes are cast. For example, 2,500,000 of
        // 10,000,000 bytes sets max 10000000 and progress 2500000.
        mProgressBar.setMax((int) fileSize);
        mProgressBar.setProgress((int) downloadedSize);
        mTvInfo.setText(StarfishUtils.formatSize((int) downloadedSize) + "/" + StarfishUtils.formatSize((int) fileSize));
    }

    /**
     * Success both records the version and launches the game, while failure does neither.
     */
    private void finishWithStatus(boolean install) {
        finishAndLaunch(install, install);
    }

    /**
     * updated decides between recording the version and showing the failure toast, and launch only
     * matters when updated is true.
     */
    private void finishAndLaunch(boolean updated, boolean launch) {
        if (updated) {
            int gameId = getIntent().getIntExtra("game_id", -1);
            String emulator = getIntent().getStringExtra("emulator");
            String gamePath = getIntent().getStringExtra("game_path");
            // Stores the emulator's current id as its library version, so later checks can see
            // that this library is installed.
            AppPrefs.setEmuLibVersion(this, emulator, StarfishUtils.getEmulatorId(emulator));
            if (launch) {
                // The extra defaults to -1 when absent. For example, game_id 12 launches game 12,
                // while no extra launches by the "game_path" extra.
                if (-1 != gameId)
                    GameHelper.launchGameWithoutView(EmulatorDownloadActivity.this, gameId);
                else GameHelper.launchGameByPath(EmulatorDownloadActivity.this, emulator, gamePath);
            }
        } else
            Toast.makeText(this, "下载游戏依赖文件失败，请稍后重试", Toast.LENGTH_LONG).show();
        // Every outcome closes the activity, after the toast or the launch call.
        finish();
    }
}
