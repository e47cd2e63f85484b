// Stand-in for the chat SDK extension's ImageCache: decoded chat images kept in memory by path
// (an LruCache of an eighth of the heap).
package easemob.ext.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

public class ImageCache {
    private static ImageCache instance;
    private final LruCache<String, Bitmap> cache;

    private ImageCache() {
        int kb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(kb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    public static synchronized ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    public Bitmap get(String key) {
        return key == null ? null : cache.get(key);
    }

    public Bitmap put(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return null;
        }
        return cache.put(key, bitmap);
    }
}
