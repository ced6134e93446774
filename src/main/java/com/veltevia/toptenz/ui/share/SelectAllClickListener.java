/*
 * Toggles every friend in the picker between all selected and none selected, swaps the select-all
 * icon to match, and redraws the grid. Nothing happens before the friend list has loaded.
 */
package com.veltevia.toptenz.ui.share;

import android.view.View;

import com.veltevia.toptenz.DrawableIds;
import com.veltevia.toptenz.model.SelectableItem;

import java.util.ArrayList;

class SelectAllClickListener implements View.OnClickListener {
	final SharePickerView picker;

	SelectAllClickListener(SharePickerView _picker) {
		this.picker = _picker;
	}

	@Override
	public void onClick(View v) {
		if (picker.adapter != null) {

			ArrayList temp = picker.adapter.getItems();
			int count = temp.size();
			// The branch follows the picker's flag rather than the items. After single taps, it
			// can therefore select all even when every item is already selected.
			if (!picker.allSelected) {
				picker.selectAllButton
						.setBackgroundResource(DrawableIds.select_all_on);
				picker.allSelected = true;
				for (int i = 0; i < count; i++) {
					((SelectableItem) temp.get(i))
							.setSelected(true);

				}
				picker.adapter.notifyDataSetChanged();
			} else {
				picker.selectAllButton
						.setBackgroundResource(DrawableIds.select_all_off);
				picker.allSelected = false;
				for (int i = 0; i < count; i++) {
					((SelectableItem) temp.get(i))
							.setSelected(false);

				}
				picker.adapter.notifyDataSetChanged();
			}
		}
	}
}
