/*
 * Records the total and free byte counts of the file system that holds a given path, read once
 * through Android's StatFs, and prints them as a summary.
 */
package logging;

import android.os.StatFs;

import java.io.File;

/**
 * 磁碟訊息類別物件
 */
public class DiskStats {
    private File file;
    private long totalBytes;
    private long availableBytes;

    public static DiskStats fromFile(File file) {
        DiskStats stats = new DiskStats();
        stats.setFile(file);

        StatFs stat = new StatFs(file.getAbsolutePath());
        @SuppressWarnings("deprecation")
        long blockSize = stat.getBlockSize();
        @SuppressWarnings("deprecation")
        long blockCount = stat.getBlockCount();
        @SuppressWarnings("deprecation")
        long availableBlocks = stat.getAvailableBlocks();

        stats.setTotalBytes(blockCount * blockSize);
        stats.setAvailableBytes(availableBlocks * blockSize);

        return stats;
    }

    @Override
    public String toString() {
        // Prints the path, then the available bytes, then the total bytes, for example "[/sdcard :
        // 4096000 / 8192000]".
        return String.format("[%s : %d / %d]", getFile().getAbsolutePath(), getAvailableBytes(), getTotalBytes());
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public long getAvailableBytes() {
        return availableBytes;
    }

    public void setAvailableBytes(long availableBytes) {
        this.availableBytes = availableBytes;
    }
}
