/*
 * Flips the selected state of the tapped friend and redraws the grid so its badge updates. The
 * picker's select-all flag is left unchanged.
 */
package com.veltevia.toptenz.ui.share;

import android.view.View;
import android.widget.AdapterView;

class ItemCheckListener implements AdapterView.OnItemClickListener {
	final SharePickerView picker;

	ItemCheckListener(SharePickerView _picker) {
		this.picker = _picker;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		boolean isSelected = picker.adapter.getListItem(position)
				.isSelected();
		picker.adapter.getListItem(position).setSelected(!isSelected);
		picker.adapter.notifyDataSetChanged();
	}
}
