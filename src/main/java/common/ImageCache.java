/*
 * Process-wide LRU cache of image bytes keyed by path, shared through getInstance.
 */
package common;

import android.util.LruCache;

/**
 * Decoded (decrypted) image bytes by path, up to 4 MB.
 */
public class ImageCache {
    private static final ImageCache INSTANCE = new ImageCache();

    private final LruCache<String, byte[]> cache = new LruCache<String, byte[]>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, byte[] value) {
            // Size is counted in bytes, so all entries together stay within 4 * 1024 * 1024 =
            // 4,194,304 bytes. Going past that evicts the least recently used entries.
            return value.length;
        }
    };

    public static ImageCache getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null when the path was never put or has been evicted.
     */
    public byte[] get(String path) {
        return cache.get(path);
    }

    public void put(String path, byte[] bytes) {
        cache.put(path, bytes);
    }
}
