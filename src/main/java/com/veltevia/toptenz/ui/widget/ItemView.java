/*
 * Shows one friend in the picker grid: name, round avatar, and a check badge drawn as selected or
 * unselected. bind can run again on a recycled view, so it resets the avatar and records the new
 * friend's id as the avatar's url before requesting the picture. As a result,
 * ImageLoadCallback.isReady reports false for callbacks made for the earlier friend.
 */
package com.veltevia.toptenz.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltevia.toptenz.DrawableIds;
import com.veltevia.toptenz.LayoutIds;
import com.veltevia.toptenz.ResId;
import com.veltevia.toptenz.model.SelectableItem;
import com.veltevia.toptenz.imageloader.ImageLoader;
import com.veltevia.toptenz.ui.BitmapHolder;
import com.veltevia.toptenz.ui.RoundImageView;

public class ItemView extends LinearLayout {
	private SelectableItem item;
	private RoundImageView avatar;
	private ImageView badge;
	private TextView nameView;

	public ItemView(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View balanceView = inflater.inflate(LayoutIds.item_friend, this);
		avatar = (RoundImageView) balanceView.findViewById(ResId.item_avatar);
		badge = (ImageView) balanceView.findViewById(ResId.item_check);
		nameView = (TextView) balanceView.findViewById(ResId.item_name);

	}

	private void setBadgeSelected(boolean isSelected) {
		if (isSelected) {
			badge.setBackgroundResource(DrawableIds.item_selected);
		} else {
			badge.setBackgroundResource(DrawableIds.item_unselected);
		}

	}

	public void bind(SelectableItem item) {
		this.item = item;
		nameView.setText(this.item.getItem().getName());
		setBadgeSelected(item.isSelected());
		// Clearing the drawable keeps the previous friend's picture from showing while the new one
		// loads.
		avatar.setImageDrawable(null);
		avatar.setImageUrl(this.item.getItem().getId());
		BitmapHolder bitmap = ImageLoader.getInstance().loadImage(0,
				this.item.getItem().getPicture(), this.item.getItem().getId(), 2, new ImageLoadCallback(this,
						avatar, this.item.getItem(), 0), true);
		// A non-null return is shown right away; otherwise showing the picture is left to
		// ImageLoadCallback.setImage.
		if (bitmap != null) {
			avatar.loadBitmap(this.item.getItem().getId(), bitmap, 0);
			bitmap.showIn(avatar, 0);
		}

	}

}
