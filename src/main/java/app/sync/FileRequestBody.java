package app.sync;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;

import okhttp3.RequestBody;
import okhttp3.MediaType;

/**
 * Streams a file as the request body. Progress callbacks are posted to the main looper, so the
 * listener runs on the main thread while writeTo runs on OkHttp's thread.
 */
public class FileRequestBody extends RequestBody {
    private File file;
    private Handler handler;

    public FileRequestBody(File file, ProgressListener progressListener) {
        this.file = file;
        handler = new UploadHandler(progressListener, Looper.getMainLooper());
    }

    @Override
    public MediaType contentType() {
        String ext = null;
        try {
            // If the URL cannot be formed, ext stays null and the fallback type below is used.
            ext = MimeTypeMap.getFileExtensionFromUrl(file.toURI().toURL().toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        String mimeType = null;
        if (ext != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        // Fall back to the app's own ROM type when the extension is not known
        if (mimeType == null) {
            mimeType = "application/vnd.starfish-rom";
        }
        return MediaType.parse(mimeType);
    }

    @Override
    public void writeTo(okio.BufferedSink bufferedSink) throws IOException {
        // Total size is read once when writing starts. Each call to writeTo reads the file from
        // the start, so progress restarts at zero.
        long fileLength = file.length();
        // 2 KiB chunks with one progress message each, e.g. a 1 MiB file sends 512 messages.
        byte[] buffer = new byte[1024 * 2];
        FileInputStream inputStream = new FileInputStream(file);
        long uploaded = 0;
        try {
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                uploaded += read;
                bufferedSink.write(buffer, 0, read);
                notifyProgress(uploaded, fileLength);
            }
        } finally {
            inputStream.close();
        }
    }

    private void notifyProgress(long uploaded, long fileLength) {
        Message msg = handler.obtainMessage(1);
        Bundle bundle = new Bundle();
        bundle.putLong("total_size", fileLength);
        bundle.putLong("uploaded_size", uploaded);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    public interface ProgressListener {
        void onProgress(long uploadSize, long totalSize);
    }

    private class UploadHandler extends Handler {
        private ProgressListener listener;

        public UploadHandler(ProgressListener listener, Looper looper) {
            super(looper);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            // Only what == 1, the code notifyProgress uses, reaches the listener. Other messages
            // go to the default Handler.
            if (msg.what != 1) {
                super.handleMessage(msg);
            } else {
                Bundle bundle = msg.getData();
                long totalSize = bundle.getLong("total_size");
                long uploadSize = bundle.getLong("uploaded_size");
                listener.onProgress(uploadSize, totalSize);
            }
        }
    }

    @Override
    public long contentLength() {
        return file.length();
    }
}
