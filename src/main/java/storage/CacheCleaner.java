package storage;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.google.common.io.Files;

import app.common.StarfishUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 本地ROM: 存储空间 Starfish/&lt;游戏类型&gt;/ 目录里的ROM文件 (搜索一次后缓存), 以及ROM旁 &lt;rom&gt;_save/ 里的存档.
 */
public class CacheCleaner {

    /**
     * Cached search result. Null means not searched yet or reset. It is only touched under the
     * class lock of the synchronized methods.
     */
    private static List<CacheEntry> entries;

    /**
     * 搜索到的本地ROM, 目录名即模拟器类型.
     */
    public static synchronized List<CacheEntry> listEntries() {
        // The search runs once. Later calls return the same list until clear() or delete() sets it
        // back to null.
        if (entries == null) {
            entries = new ArrayList<>();
            for (Object type : StarfishUtils.getGameTypes()) {
                File[] files = new File(StarfishUtils.getStarfishDir(), (String) type).listFiles();
                // listFiles gives null when the type's directory is missing or unreadable, and
                // that type is then skipped.
                if (files == null) {
                    continue;
                }
                // Sorted by pathname, so the order is the same on every search.
                Arrays.sort(files);
                for (File file : files) {
                    // ONS、JAVA 游戏是一个目录; 跳过存档目录(_save)和超级按键文件(.sb)
                    if (file.isDirectory() ? ("ONS".equals(type) || "JAVA".equals(type)) && !file.getName().endsWith("_save")
                            : !"sb".equals(Files.getFileExtension(file.getName()))) {
                        // The extension is dropped from the shown name: "mario.nes" becomes
                        // "mario".
                        entries.add(new CacheEntry(Files.getNameWithoutExtension(file.getName()),
                                file.getAbsolutePath(), file.length(), (String) type));
                    }
                }
            }
        }
        return entries;
    }

    /**
     * 清除缓存的搜索结果, 下次重新搜索存储空间.
     */
    public static synchronized void clear() {
        entries = null;
    }

    /**
     * 本地ROM菜单的"删除"(经 GameHelper.deleteLocalGameAsync): 删除ROM文件或目录, 存在并已删除时返回 true.
     */
    public static synchronized boolean delete(String path) {
        // The cache is reset before deleting, so the next listing searches again whatever the
        // deletion returns.
        entries = null;
        return StarfishUtils.deleteRecursive(new File(path));
    }

    /**
     * ROM的存档: &lt;rom&gt;_save/&lt;time&gt;.sav 及其截图 &lt;time&gt;.jpg, 每个存档一行.
     */
    public static Cursor queryStashes(String romPath) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"stash_id", "stash_size", "time", "shot", "stash"});
        // With no save directory the cursor is empty but keeps its columns.
        File[] files = StarfishUtils.getSaveDirectory(romPath).listFiles();
        if (files == null) {
            return cursor;
        }
        Arrays.sort(files);
        for (File file : files) {
            if ("sav".equals(Files.getFileExtension(file.getName()))) {
                // The screenshot path is built without checking that it exists: "123.sav" gives
                // "123.jpg" in the same directory.
                String shot = new File(file.getParentFile(), Files.getNameWithoutExtension(file.getName()) + ".jpg").getAbsolutePath();
                // stash_id and time are both the file's modification time.
                cursor.addRow(new Object[] {file.lastModified(), file.length(), file.lastModified(), shot, file.getAbsolutePath()});
            }
        }
        return cursor;
    }
}
