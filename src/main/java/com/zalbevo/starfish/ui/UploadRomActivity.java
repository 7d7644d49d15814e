package com.zalbevo.starfish.ui;

import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.common.io.Files;
import com.google.gson.JsonObject;
import com.zalbevo.starfish.R;

import java.io.File;

import app.common.StarfishUtils;
import app.sync.ApiClients;
import app.sync.FileRequestBody;
import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 上传本地ROM: extras rom_path, rom_emulator 指定的ROM经 UploadApi 上传, 显示进度和结果.
 */
public class UploadRomActivity extends AppCompatActivity implements FileRequestBody.ProgressListener, Callback<JsonObject> {

    private ProgressBar pgBar;
    private TextView tvInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_rom);
        pgBar = findViewById(R.id.pg_bar);
        tvInfo = findViewById(R.id.tv_info);

        // rom_path must be present; a null extra makes the File constructor throw.
        File rom = new File(getIntent().getStringExtra("rom_path"));
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", rom.getName(), new FileRequestBody(rom, this));
        // The game is uploaded under the file name without its extension, together with the
        // emulator given in rom_emulator.
        ApiClients.getUploadApi(this)
                .uploadGame(Files.getNameWithoutExtension(rom.getName()), getIntent().getStringExtra("rom_emulator"), part)
                .enqueue(this);
    }

    @Override
    public void onProgress(long uploadSize, long totalSize) {
        // Multiplying before dividing gives a percent, for example 512 of 2048 gives 25. Math.max
        // stops a zero total from dividing by zero.
        pgBar.setProgress((int) (100 * uploadSize / Math.max(totalSize, 1)));
        tvInfo.setText("正在上传 " + StarfishUtils.formatSize(uploadSize) + "/" + StarfishUtils.formatSize(totalSize));
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        // Any non-2xx status counts as a failure and shows its code.
        tvInfo.setText(response.isSuccessful() ? "上传完成, 谢谢!" : "上传失败: " + response.code());
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        tvInfo.setText("上传失败: " + t.getMessage());
    }
}
