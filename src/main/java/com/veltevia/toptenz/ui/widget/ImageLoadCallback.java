/*
 * Receives an avatar bitmap for one friend and puts it into the round avatar view, keyed by the
 * friend's id. isReady is true only while the avatar's image url still equals that id, which
 * ItemView.bind sets. Once the view is rebound to another friend, isReady turns false.
 */
package com.veltevia.toptenz.ui.widget;

import com.veltevia.toptenz.imageloader.ImageTarget;
import com.veltevia.toptenz.model.FriendInfo;
import com.veltevia.toptenz.ui.BitmapHolder;
import com.veltevia.toptenz.ui.RoundImageView;

class ImageLoadCallback implements ImageTarget {
	private RoundImageView avatar;
	private FriendInfo item;
	private int position;
	final ItemView itemView;

	public ImageLoadCallback(ItemView _itemView, RoundImageView _avatar,
			FriendInfo _item, int _position) {
		this.itemView = _itemView;
		this.avatar = _avatar;
		this.item = _item;
		this.position = _position;
	}

	@Override
	public Object getTag() {
		return avatar;
	}

	@Override
	public void setImage(BitmapHolder bitmap) {
		if (bitmap != null) {
			avatar.loadBitmap(item.getId(), bitmap,
					position);
		}
	}

	@Override
	public boolean isReady() {
		return item.getId().equals(avatar.getImageUrl());
	}

}
