/*
 * Gathers the ids of the selected friends in grid order and records them through ViewUtil. It then
 * starts the sign-in activity with the invite request built from those ids and closes the picker.
 * It does nothing before the friend list has loaded.
 */
package com.veltevia.toptenz.ui.share;

import android.view.View;

import com.veltevia.toptenz.net2.RankApi;
import com.veltevia.toptenz.i.ViewUtil;
import com.veltevia.toptenz.model.SelectableItem;
import com.veltevia.toptenz.sign.FacebookSignInActivity;

import java.util.ArrayList;

class ShareClickListener implements View.OnClickListener {
	final SharePickerView picker;

	ShareClickListener(SharePickerView _picker) {
		this.picker = _picker;
	}

	@Override
	public void onClick(View v) {
		if (picker.adapter != null) {
			ArrayList selectedIds = new ArrayList();
			// When nothing is selected, an empty list is still recorded and sent.
			for (int i = 0; i < picker.adapter.getItems().size(); i++) {
				if (((SelectableItem) picker.adapter
						.getItems().get(i)).isSelected()) {
					selectedIds.add(((SelectableItem) picker.adapter.getItems()
                            .get(i)).getItem().getId());
				}
			}
			ViewUtil.setList(selectedIds);
			FacebookSignInActivity.start(picker.context,
					RankApi.inviteFriends(
							picker.context, "2", selectedIds));
			picker.dialog.dismiss();
		}
	}
}
