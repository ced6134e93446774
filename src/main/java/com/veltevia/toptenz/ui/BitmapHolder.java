/*
 * Keeps one decoded bitmap together with the list of request/view bindings that show it, and
 * releases or uncaches it when the bindings run out. showIn puts the bitmap in an ImageView, tags
 * the view with this holder and records the binding. unbind and removeBindings drop entries and
 * clear their views, and a holder whose type is outside 0–4 is also removed from CacheManager once
 * it has no bindings left. recycleIfUnused and clearAll recycle the bitmap.
 */
package com.veltevia.toptenz.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.veltevia.toptenz.cache.CacheManager;
import com.veltevia.toptenz.i.LogUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * 描述图片显示控件：就是绑定传入的View
 */

public class BitmapHolder {
	private List bindings = null;

	private Bitmap bitmap = null;

	private int type = -1;

	private String key = "";

	/**
	 * Registers a placeholder binding with a null view for the requesting id, so the holder counts
	 * as used before any view shows it; a negative id adds nothing.
	 */
	public BitmapHolder(Bitmap bitmap, int requestId, String key, int type) {
		bindings = new LinkedList(); //LinkedList是一个双向链表

		addBinding(requestId, null);
		this.bitmap = bitmap;
		this.key = key;
		this.type = type;

	}

	private void clearView(Object o) {
		if (o != null) {
			if (o instanceof ImageView) {
				ImageView v = ((ImageView) o);
				v.setImageBitmap(null);
				v.setTag(0x7f000000, null);
			}
		}
	}

	// 类型0~4的缓存在解绑后不从缓存中移除
	private boolean isOtherType() {
		return type != 0
				&& type != 1
				&& type != 2
				&& type != 3
				&& type != 4;
	}

	public void recycleIfUnused() {
		if (bindings.size() <= 0) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
		}
	}

	/**
	 * Skips exact duplicates and replaces the placeholder of the same code when a real view
	 * arrives: with [(7,null)], addBinding(7, view) removes the placeholder and appends (7, view).
	 */
	void addBinding(int requestCode, Object bindingObject) {
		if (requestCode < 0)
			return;

		int nSize = bindings.size();
		int i = 0;
		int nDup = -1;
		for (i = 0; i < nSize; i++) {
			BindingEntry b = (BindingEntry) bindings.get(i);
			if (b != null) {
				if (bindingObject != null && requestCode == b.code
						&& b.target == null) {
					nDup = i;
				}
				if (requestCode == b.code && bindingObject == b.target)
					break;
			}
		}

		if (nDup >= 0) {
			bindings.remove(nDup);
		}

		if (i >= nSize) {
			BindingEntry entry = new BindingEntry(this, requestCode,
					bindingObject);
			bindings.add(entry);
			
		}
	}

	public void showIn(ImageView view, int requestId) {
		if (view == null || requestId < 0)
			return;

		// A view already showing another holder's bitmap is unbound from that holder first, so it
		// drops its binding and clears the view before this bitmap is set.
		BitmapHolder holder = (BitmapHolder) view.getTag(0x7f000000);
		if (holder != null) {
			if (holder.bitmap != bitmap) {
				holder.unbind(requestId, view);
				LogUtil.info("Cache", "set bitmap:" + view.toString());
			}
		}
		if (bitmap != null && !bitmap.isRecycled()) {
			view.setImageBitmap(bitmap);
			LogUtil.debug("UBitmap",  "this.bitmap////////////////////"+bitmap);
		} else {
			view.setImageBitmap(null);
		}
		view.setTag(0x7f000000, this);
		addBinding(requestId, view);
	}

	public boolean removeBindings(int requestId) {
		if (requestId < 0)
			return false;

		int i = 0;
		while (i < bindings.size()) {
			BindingEntry entry = (BindingEntry) bindings.get(i);
			if (entry == null) {
				bindings.remove(i);
			} else {
				if (requestId == entry.code) {
					clearView(entry.target);
					bindings.remove(i);
				} else {
					i++;
				}
			}
		}

		return bindings.size() <= 0;
	}

	public void clearAll() {
		int i = 0;
		while (i < bindings.size()) {
			BindingEntry entry = (BindingEntry) bindings.get(i);
			if (entry == null) {
				bindings.remove(i);
			} else {
				clearView(entry.target);
				bindings.remove(i);
			}
		}

		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	/**
	 * Removes only the first entry with this code whose target matches or is the placeholder, and
	 * returns true once no bindings remain.
	 */
	boolean unbind(int requestId, Object bindingObject) {
		if (requestId < 0)
			return false;
		boolean empty = false;
		int i = 0;
		while (i < bindings.size()) {
			BindingEntry entry = (BindingEntry) bindings.get(i);
			if (entry == null) {
				bindings.remove(i);
			} else {
				if (requestId == entry.code
						&& (bindingObject == entry.target || entry.target == null)) {
					clearView(entry.target);
					bindings.remove(i);
					break;
				} else {
					i++;
				}
			}
		}

		empty = bindings.size() <= 0;
		if (empty && isOtherType()) {
			CacheManager.remove(this.type, this.key);
		}
		return empty;
	}

	public int getBitmapHeight() {
		return bitmap == null ? 0 : bitmap.getHeight();
	}

	public int getBitmapRowBytes() {
		return bitmap == null ? 0 : bitmap.getRowBytes();
	}

	/**
	 * A bitmap already released and nulled reports false, the same as a live one.
	 */
	public boolean isRecycled() {
		return bitmap == null ? false : bitmap.isRecycled();
	}
}
