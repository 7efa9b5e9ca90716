/*
 * Memory-bounded LRU cache of bitmaps keyed by string, holding each bitmap through a SoftReference
 * so the garbage collector can still reclaim it. Size is counted in kilobytes by sizeOf and capped
 * at one fifth of the heap limit. put and get add to the size, and trimToSize evicts the least
 * recently used entries until it fits. Map and counter updates happen under the object's lock,
 * while create and entryRemoved run outside it. Subclasses can override create to fill misses,
 * entryRemoved to observe removals and sizeOf to change the measure.
 */
package managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class BitmapCache {

    private static final String LOG_TAG = BitmapCache.class.getSimpleName();

    private int createCount;
    private int evictionCount;
    private int hitCount;
    private int maxSize;
    private int missCount;
    private final LinkedHashMap<String, SoftReference<Bitmap>> map;
    private int putCount;
    /**
     * Running total in KB of entries as measured when they were added or removed; it is not
     * recomputed when a soft reference is cleared.
     */
    private int size;

    public BitmapCache() {
        // Example: a 256 MB heap limit is 262144 KB, giving 52428 KB.
        maxSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 5;
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        // access-ordered, so the eldest entry is the least recently used
        map = new LinkedHashMap<String, SoftReference<Bitmap>>(0, 0.75f, true);
    }

    private int safeSizeOf(String key, Bitmap value) {
        int result = sizeOf(key, value);
        if (result < 0) {
            throw new IllegalStateException("Negative size: " + key + "=" + value);
        }
        return result;
    }

    /**
     * Evicts from the head of the access-ordered map until size is at most the limit; entryRemoved
     * runs after the lock is released on each pass.
     */
    private void trimToSize(int maxSize) {
        while (true) {
            String key;
            Bitmap value;
            synchronized (this) {
                // A negative size, or a nonzero size with no entries, is treated as a sizeOf
                // mismatch, so the count and the map are reset.
                if (size < 0 || (map.isEmpty() && size != 0)) {
                    Log.e(LOG_TAG, getClass().getName() + ".sizeOf() is reporting inconsistent results! size: " + size
                            + ", maxSize: " + maxSize);
                    size = 0;
                    map.clear();
                    return;
                }
                if (size <= maxSize || map.isEmpty()) {
                    return;
                }
                Map.Entry<String, SoftReference<Bitmap>> toEvict = map.entrySet().iterator().next();
                key = toEvict.getKey();
                SoftReference<Bitmap> valueReference = toEvict.getValue();
                if (valueReference != null) {
                    value = valueReference.get();
                } else {
                    value = null;
                }
                map.remove(key);
                size -= safeSizeOf(key, value);
                evictionCount++;
            }
            entryRemoved(true, key, value, null);
        }
    }

    protected Bitmap create(Context context, String key) {
        return null;
    }

    public final synchronized int createCount() {
        return createCount;
    }

    protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
    }

    /**
     * A limit of -1 can't be met by any non-negative size, so every entry is evicted.
     */
    public final void evictAll() {
        trimToSize(-1);
    }

    public final synchronized int evictionCount() {
        return evictionCount;
    }

    /**
     * A live referent counts as a hit; a cleared one is dropped, and the key is rebuilt by create
     * outside the lock.
     */
    public final Bitmap get(Context context, String key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }
        Bitmap mapValue = null;
        SoftReference<Bitmap> valueReference;
        synchronized (this) {
            valueReference = map.get(key);
            if (valueReference != null) {
                mapValue = valueReference.get();
            }
            if (mapValue != null) {
                hitCount++;
                return mapValue;
            }
            if (valueReference != null) {
                size -= safeSizeOf(key, null);
            }
            map.remove(key);
            missCount++;
        }
        // The default create returns null, so a miss returns null.
        Bitmap createdValue = create(context, key);
        if (createdValue == null) {
            return mapValue;
        }
        synchronized (this) {
            createCount++;
            // If another call stored a live bitmap for the key while create ran, that bitmap is
            // put back and returned, and the created one is reported through entryRemoved.
            valueReference = map.put(key, new SoftReference<Bitmap>(createdValue));
            mapValue = valueReference != null ? valueReference.get() : null;
            if (valueReference == null || mapValue == null) {
                size += safeSizeOf(key, createdValue);
            } else {
                map.put(key, valueReference);
            }
        }
        if (valueReference == null || mapValue == null) {
            trimToSize(maxSize);
            return createdValue;
        }
        entryRemoved(false, key, createdValue, mapValue);
        return mapValue;
    }

    public final synchronized int hitCount() {
        return hitCount;
    }

    public final synchronized int maxSize() {
        return maxSize;
    }

    public final synchronized int missCount() {
        return missCount;
    }

    /**
     * The new size is added before the old one is subtracted. The returned previous bitmap is null
     * when its reference was already cleared.
     */
    public final Bitmap put(String key, Bitmap value) {
        if (key == null || value == null) {
            throw new NullPointerException("key == null || value == null");
        }
        SoftReference<Bitmap> newValue = new SoftReference<Bitmap>(value);
        Bitmap previous = null;
        SoftReference<Bitmap> oldLink;
        synchronized (this) {
            putCount++;
            size += safeSizeOf(key, value);
            oldLink = map.put(key, newValue);
            if (oldLink != null) {
                previous = oldLink.get();
                size -= safeSizeOf(key, previous);
            }
        }
        if (oldLink != null) {
            entryRemoved(false, key, previous, value);
        }
        trimToSize(maxSize);
        return previous;
    }

    public final synchronized int putCount() {
        return putCount;
    }

    public final Bitmap remove(String key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }
        SoftReference<Bitmap> oldLink;
        Bitmap previous = null;
        synchronized (this) {
            oldLink = map.remove(key);
            if (oldLink != null) {
                previous = oldLink.get();
                size -= safeSizeOf(key, previous);
            }
        }
        if (oldLink != null) {
            entryRemoved(false, key, previous, null);
        }
        return previous;
    }

    public final synchronized int size() {
        return size;
    }

    protected int sizeOf(String key, Bitmap value) {
        // Example: a 100x100 bitmap at 4 bytes per pixel has 400 row bytes, or 40000 bytes, which
        // floors to 39 KB. A recycled or null bitmap counts as 0.
        return (value != null && !value.isRecycled()) ? (value.getRowBytes() * value.getHeight()) / 1024 : 0;
    }

    @Override
    public final synchronized String toString() {
        int accesses = hitCount + missCount;
        // Integer percent, so 3 hits and 1 miss give 75.
        int hitPercent = accesses != 0 ? (hitCount * 100) / accesses : 0;
        return "BitmapCache[size=" + size + ",mapSize=" + map.size() + ",maxSize=" + maxSize + ",hits=" + hitCount
                + ",misses=" + missCount + ",hitRate=" + hitPercent + "%]";
    }
}
