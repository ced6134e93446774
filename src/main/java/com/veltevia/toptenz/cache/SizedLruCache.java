/*
 * An LRU cache of BitmapHolder values measured in bytes; entries evicted for size are handed to
 * CacheManager.tempSoftCache as soft references.
 */
package com.veltevia.toptenz.cache;

import com.veltevia.toptenz.i.LogUtil;
import com.veltevia.toptenz.ui.BitmapHolder;

import java.lang.ref.SoftReference;

class SizedLruCache extends android.util.LruCache {

    public SizedLruCache(int cacheSize) {
        super(cacheSize);
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        // The size is the pixel bytes per row times the rows: 400 times 100 gives 40000. A null
        // holder counts as 0.
        return sizeOfImage((String) key, (BitmapHolder) value);
    }

    protected int sizeOfImage(String key, BitmapHolder value) {
        int size = 0;
        if (value != null)
            size = value.getBitmapRowBytes() * value.getBitmapHeight();
        return size;
    }

    @Override
    protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
        putTemp(evicted, (String) key, (BitmapHolder) oldValue, (BitmapHolder) newValue);
    }

    /** 临时缓存已经被释放的BitmapHolder.
     */
    protected void putTemp(boolean evicted, String key, BitmapHolder oldValue, BitmapHolder newValue) {
        if (oldValue == null)
            return;
        // Only size-driven evictions are kept. An explicit remove or a replacement reports evicted
        // as false, and the old holder is simply dropped.
        if (evicted){

            synchronized (CacheManager.tempSoftCache) {
                CacheManager.tempSoftCache.put(key, new SoftReference<BitmapHolder>(oldValue));
                LogUtil.info("Cache", "Cache_加入临时_"+"__缓存:" + CacheManager.tempSoftCache.size() + ", Key is:" + key);
            }
        }
    }


}
