/*
 * Holds the soft second level of CacheManager's bitmap cache, capped at 15 entries.
 */
package com.veltevia.toptenz.cache;

import com.veltevia.toptenz.i.LogUtil;
import com.veltevia.toptenz.ui.BitmapHolder;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

class TempCacheMap extends LinkedHashMap {

	public TempCacheMap(int initialCapacity, float loadFactor, boolean accessOrder) {
		super(initialCapacity, loadFactor, accessOrder);
	}

	public TempCacheMap(TempCacheMap tempSoftCache) {
		super(tempSoftCache);
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry eldest) {
		// This runs after each insertion. Past 15 entries, the least recently accessed entry is
		// dropped, and its bitmap is released with clearAll if the holder is still reachable.
		if (this.size() > 15) {
			SoftReference sr = (SoftReference) eldest.getValue();
			if (sr != null) {
				if(sr.get() != null) {
					((BitmapHolder)sr.get()).clearAll();
					sr.clear();
					LogUtil.info("Cache", "Cache_销毁__临时队列:" + eldest.getKey() + " map size:" + CacheManager.tempSoftCache.size());
				}
			}
			return true;
		}
		return false;
	}
}
