package storage;

/**
 * 存储空间中找到的一个本地ROM.
 */
public class CacheEntry {
    public String name;
    public String path;
    public long size;
    /**
     * Name of the game-type directory the ROM was found in, such as "FC". size is in bytes, from
     * File.length().
     */
    public String emulator;

    public CacheEntry(String name, String path, long size, String emulator) {
        this.name = name;
        this.path = path;
        this.size = size;
        this.emulator = emulator;
    }
}
