/*
 * Keeps decoded bitmaps in a two-level memory cache keyed by tag and name. The first level is a
 * SizedLruCache bounded by bytes. Entries it evicts for size go, through its entryRemoved hook,
 * into tempSoftCache as soft references. get looks in the first level, then moves a still-live
 * soft entry back into it. evictByType and remove drop entries and release their bitmaps. Until
 * init runs, get returns null and put does nothing. tempSoftCache is guarded by synchronizing on
 * itself, the same lock SizedLruCache takes.
 */
package com.veltevia.toptenz.cache;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;

import com.veltevia.toptenz.i.LogUtil;
import com.veltevia.toptenz.ui.BitmapHolder;

import java.lang.ref.SoftReference;
import java.util.Set;

public class CacheManager {
    /**
     * 最大内存空间到15M
     */
    private static int cacheSize = 0;

    private static SizedLruCache memoryCache = null;

    /**
     * The map is access-ordered, so the eldest entry is the least recently used one.
     */
    static TempCacheMap tempSoftCache = new TempCacheMap(15, 0.75f, true);

    /**
     * 建立Tag与名称的对应关系
     */
    private static String buildKey(int tag, String key) {
        // The tag prefix keeps equal names under different tags apart: tag 2 with "a.png" gives
        // "2_a.png". A tag outside 0 to 4 gives null, which get, put and remove treat as a miss or
        // a no-op.
        String newKey = null;
        switch (tag) {
            case 0:
                newKey = "0_" + key;
                break;
            case 1:
                newKey = "1_" + key;
                break;
            case 2:
                newKey = "2_" + key;
                break;
            case 3:
                newKey = "3_" + key;
                break;
            case 4:
                newKey = "4_" + key;
                break;
        }

        return newKey;
    }

    public static BitmapHolder get(int tag, String key) {
        if (key == null)
            return null;
        BitmapHolder holder = null;
        /**
         * 找到Tag与名字对应的key
         */
        String newKey = buildKey(tag, key);
        if (newKey == null)
            return null;
        /**
         * 从内存中取
         */
        if (memoryCache != null) {
            holder = (BitmapHolder) memoryCache.get(newKey);
            if (holder != null) {
                // Removing and re-putting makes the entry the most recent. Both steps report
                // evicted as false to entryRemoved, so the holder is not copied into
                // tempSoftCache.
                memoryCache.remove(newKey);
                memoryCache.put(newKey, holder);
                LogUtil.info("Cache", "Cache_加载:tag:" + tag + "key:" + newKey + " >> map size:" + memoryCache.size());
            } else {
                //从临时队列中取
                synchronized (tempSoftCache) {
                    SoftReference sr = (SoftReference) tempSoftCache.get(newKey);
                    if (sr != null) {
                        holder = (BitmapHolder) sr.get();
                        if (holder != null) {
                            // This put may push other entries out into tempSoftCache, and that
                            // path takes this same lock again. Java monitors are re-entrant, so
                            // this does not block.
                            put(tag, key, holder);
                            tempSoftCache.remove(newKey);
                            LogUtil.info("Cache", "Cache_加载__临时队列:tag:" + tag + "kay:" + newKey
                                    + " >> map size:" + tempSoftCache.size());
                            return holder;

                        } else {
                            tempSoftCache.remove(newKey);
                        }
                    }
                    holder = null;
                }
            }
        }
        return holder;
    }

    /**
     * 释放没有使用的绑定的bitmap.
     */
    public static void evictByType(int type) {
        Set<String> keys = (Set<String>) memoryCache.snapshot().keySet();
        for (String key : keys) {
            if (key == null)
                continue;

            BitmapHolder holder = (BitmapHolder) memoryCache.get(key);
            if (holder == null)
                continue;
            /**
             * 释放缓存中没有绑定的bitmap.
             */
            if (holder.removeBindings(type)) {
                memoryCache.remove(key);
                holder.recycleIfUnused();
                LogUtil.debug("Cache", "Cache_销毁:" + key + " map size:" + memoryCache.size());
            }
        }

        synchronized (tempSoftCache) {
            // The loop walks a copy because tempSoftCache is access-ordered. Even its get changes
            // the map, so iterating it directly while calling get or remove would throw
            // ConcurrentModificationException.
            TempCacheMap tempSoftCacheTemp = new TempCacheMap(tempSoftCache);

            keys = tempSoftCacheTemp.keySet();

            for (String key : keys) {
                if (key == null)
                    continue;

                SoftReference sr = (SoftReference) tempSoftCache.get(key);
                if (sr == null)
                    continue;
                // Held strongly, so the collector cannot clear it between the calls below.
                BitmapHolder holder = (BitmapHolder) sr.get();
                if (holder == null) {
                    continue;
                }

                /**
                 * 释放临时队列中没有绑定的bitmap.
                 */
                if (holder.removeBindings(type)) {
                    tempSoftCache.remove(key);
                    holder.recycleIfUnused();
                    sr.clear();
                    LogUtil.debug("Cache", "Cache_销毁__临时队列:" + key + " map size:" + tempSoftCacheTemp.size());
                }
            }
        }

        System.gc();
    }

    public static void put(int tag, String key, BitmapHolder img) {
        if (key == null || img == null)
            return;
        if (memoryCache == null)
            return;
        String newKey = buildKey(tag, key);
        if (newKey == null)
            return;
        // Replacing an existing key drops the old holder instead of moving it to tempSoftCache.
        // Going over the byte budget evicts the least recently used entries into tempSoftCache.
        memoryCache.put(newKey, img);
        LogUtil.info("Cache", "Cache_加入缓存:" + memoryCache.size() + ", Key is:" + newKey);
    }

    @SuppressLint("NewApi")
    public static void init(Context context) {
        // This is the fallback memory class in MB, used when there is no ActivityManager or
        // getMemoryClass throws. A non-positive result becomes 12.
        int memClass = 24;
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            try {
                memClass = activityManager.getMemoryClass();
            } catch (Exception e) {
            }

            if (memClass <= 0) {
                memClass = 12;
            }
        }

        // The budget is one sixth of the heap class in bytes, capped at 15 MB. A 64 MB class gives
        // 11184810 bytes; a 128 MB class gives 22369621, which is cut to 15728640.
        cacheSize = memClass * 1024 * 1024 / 6;

        // 限制最大缓存空间为15M
        if (cacheSize > 15 * 1024 * 1024) {
            cacheSize = 15 * 1024 * 1024;
        }
        memoryCache = new SizedLruCache(cacheSize);
    }

    public static void remove(int tag, String key) {
        if (key == null)
            return;
        String newKey = buildKey(tag, key);

        if (newKey == null)
            return;
        // The holder is fetched first so its bitmap can be released with clearAll after removal.
        BitmapHolder holder = (BitmapHolder) memoryCache.get(newKey);
        memoryCache.remove(newKey);
        if (holder != null) {
            holder.clearAll();
        }

        synchronized (tempSoftCache) {
            SoftReference sr = (SoftReference) tempSoftCache.get(newKey);
            if (sr != null) {
                if (sr.get() != null) {
                    BitmapHolder ho = (BitmapHolder) sr.get();
                    ho.clearAll();
                    sr.clear();
                }
            }
            tempSoftCache.remove(newKey);
        }
    }
}
