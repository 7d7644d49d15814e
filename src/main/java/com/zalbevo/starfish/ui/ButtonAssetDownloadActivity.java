/*
 * Downloads the archive for the button style saved in AppPrefs, shows its progress, and unzips it
 * into that style's asset folder. onCreate queues one DownloadManager task and keeps its id. The
 * listener callbacks are registered only between onStart and onStop, and they ignore every other
 * task id. On finish or error, finishWithResult may launch a game from the intent extras, then
 * posts AssetDownloadEvent and closes the activity.
 */
package com.zalbevo.starfish.ui;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalbevo.starfish.R;
import com.zalbevo.starfish.download.DownloadManager;
import com.zalbevo.starfish.util.GameHelper;

import event.AssetDownloadEvent;

import app.common.AppPrefs;
import app.common.StarfishUtils;

import java.io.File;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class ButtonAssetDownloadActivity extends AppCompatActivity implements DownloadManager.DownloadListener {

    @BindView(R.id.pg_bar)
    ProgressBar mProgressBar;
    @BindView(R.id.tv_info)
    TextView    mTvInfo;

    /**
     * Style name read from prefs at creation; it picks both the download URL and the unzip target.
     */
    private String  assetDir;
    /**
     * Cache file that the download is written to, named by the creation time in milliseconds.
     */
    private String  tempFilePath;
    /**
     * Id returned by addTask, used to filter out callbacks that belong to other downloads.
     */
    private long    downloadTaskId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emulator_download);

        ButterKnife.bind(this);

        final String title = "下载按键皮肤";
        setTitle(title);

        assetDir = AppPrefs.getButtonStyle(this);

        String url = StarfishUtils.getButtonAssetUrl(assetDir);
        tempFilePath = new File(getCacheDir(), String.valueOf(new Date().getTime())).getAbsolutePath();
        downloadTaskId = DownloadManager.getInstance(getApplicationContext())
                .addTask(url, tempFilePath, null, null);

        // Announces that an asset download has started; finishWithResult posts the matching end
        // event.
        EventBus.getDefault().post(new AssetDownloadEvent(true));

    }

    @Override
    protected void onStart() {
        super.onStart();
        DownloadManager.getInstance(getApplicationContext()).addListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Callbacks that arrive while the activity is stopped are not delivered here.
        DownloadManager.getInstance(getApplicationContext()).removeListener(this);
    }

    @Override
    public void onStatusChanged(long id, DownloadManager.Status status) {
        if (id != downloadTaskId) return;
        // Only FINISH is acted on; every other status is ignored.
        if (DownloadManager.Status.FINISH != status) return;

        File dst = StarfishUtils.getButtonFile(this, assetDir);
        // Creates the target folder, including any parents, before unzipping into it.
        if (!dst.exists()) {
            dst.mkdirs();
        }

        final boolean ok = StarfishUtils.unzip(tempFilePath, dst.getAbsolutePath());
        finishWithResult(ok);
    }

    @Override
    public void onError(long id, DownloadManager.ErrorType error) {
        if (id != downloadTaskId) return;
        finishWithResult(false);
    }

    @Override
    public void onProgress(long id, long total, long loaded) {
        if (id != downloadTaskId) return;
        // Both values are cast to int. For example, total 2048 and loaded 512 set the bar a
        // quarter full and set the text to the two formatted sizes joined by a slash.
        mProgressBar.setMax((int)total);
        mProgressBar.setProgress((int)loaded);

        String txt = StarfishUtils.formatSize((int)loaded) + "/" + StarfishUtils.formatSize((int)total);
        mTvInfo.setText(txt);
    }

    private void finishWithResult(boolean success) {

        if (success) {
            final int gameId = getIntent().getIntExtra("game_id", -1);
            final String emulatorName = getIntent().getStringExtra("emulator");
            final String gamePath = getIntent().getStringExtra("game_path");

            // A game id other than -1 takes priority. Otherwise both the path and emulator extras
            // must be non-empty, and if neither condition holds, no game is launched.
            if (-1 != gameId) {
                GameHelper.launchGameWithoutView(this, gameId);
            } else if (!TextUtils.isEmpty(gamePath) && !TextUtils.isEmpty(emulatorName)){
                GameHelper.launchGameByPath(this, emulatorName, gamePath);
            }
        } else {
            Toast.makeText(this, "下载按键皮肤失败，请稍后重试", Toast.LENGTH_LONG).show();
        }

        // Posted for both outcomes, with the second flag true on failure.
        EventBus.getDefault().post(new AssetDownloadEvent(false, !success));
        finish();
    }

}
