/*
 * Delivers a loaded avatar bitmap to a RoundImageView, but only while that view still expects the
 * same id.
 */
package com.veltevia.toptenz.ranking;

import com.veltevia.toptenz.imageloader.ImageTarget;
import com.veltevia.toptenz.ui.BitmapHolder;
import com.veltevia.toptenz.ui.RoundImageView;

public class RoundImageCallback implements ImageTarget {
	private RoundImageView imageView = null;
	private int mode = -1;
	private String url = "";

	public RoundImageCallback(RoundImageView imageView, int mode, String url) {
		this.imageView = imageView;
		this.mode = mode;
		this.url = url;
	}

	@Override
	public Object getTag() {
		return imageView;
	}

	@Override
	public void setImage(BitmapHolder imageHolder) {
		if (imageView != null && imageHolder != null) {
			imageView.loadBitmap(url, imageHolder, mode);
		}
	}

	@Override
	public boolean isReady() {
		// Compares with the id set by setImageUrl, so a view rebound to another id rejects the
		// stale image.
		return url.equals(imageView.getImageUrl());
	}
}
