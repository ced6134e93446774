/*
 * Shows a grid of up to eleven friends inside a dialog, with close, select-all and share controls
 * wired to listener classes that read and change its package-level fields. Construction inflates
 * the layout and submits a request whose result arrives in onResult. onResult builds the adapter,
 * preselects every friend and turns the select-all icon on. Until that result arrives the adapter
 * is null, which is why the select-all and share listeners check it first.
 */
package com.veltevia.toptenz.ui.share;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.veltevia.toptenz.DrawableIds;
import com.veltevia.toptenz.LayoutIds;
import com.veltevia.toptenz.ResId;
import com.veltevia.toptenz.fetch.queue.AppManager;
import com.veltevia.toptenz.model.FriendInfo;
import com.veltevia.toptenz.model.SelectableItem;
import com.veltevia.toptenz.net.ProgressListener;
import com.veltevia.toptenz.net.http.NetResponse;
import com.veltevia.toptenz.net.http.ResultCode;
import com.veltevia.toptenz.ui.adapter.ItemListAdapter;

import java.util.ArrayList;

public class SharePickerView extends LinearLayout implements ProgressListener {
	private GridView gridView;
	/**
	 * Null until a successful result with a payload arrives.
	 */
	ItemListAdapter adapter;
	private Button confirmButton;
	ImageButton selectAllButton;
	/**
	 * Shared with SelectAllClickListener, which reads and flips it.
	 */
	boolean allSelected = false;
	/**
	 * Set from outside through setDialog after construction; the close and share listeners dismiss
	 * it.
	 */
	Dialog dialog;
	Context context;

	public SharePickerView(Context context) {
		super(context);
		this.context = context;
		initViews();
		loadItems();
	}

	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View balanceView = inflater.inflate(LayoutIds.share_picker, this);
		gridView = (GridView) balanceView.findViewById(ResId.friend_grid);
		confirmButton = (Button) balanceView.findViewById(ResId.share_button);
		// A transparent selector removes the grid's default press highlight, so the check badge
		// alone shows selection.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		findViewById(ResId.close_button).setOnClickListener(
				new DismissClickListener(this));
		gridView.setOnItemClickListener(new ItemCheckListener(this));
		confirmButton.setOnClickListener(new ShareClickListener(this));
		selectAllButton = (ImageButton) balanceView
				.findViewById(ResId.select_all_icon);
		findViewById(ResId.select_all_layout).setOnClickListener(
				new SelectAllClickListener(this));

	}

	private void loadItems() {
		AppManager.getInstance().submitRequest(0, this, 0);
	}

	@Override
	public void onProgress(int errCode, int position, int responseCode,
			long totalLength, long currentLength) {
	}

	@Override
	public void onResult(int requestId, int resultCode,
			NetResponse response) {
		// A failed or empty response leaves the grid without an adapter and the friend list
		// unloaded.
		if (response != null && response.getState() == ResultCode.Succeed) {
			if (response.getPayload() != null) {
				ArrayList items = new ArrayList();
				int index = 0;
				// at most eleven friends are offered, all preselected
				for (FriendInfo friend : (ArrayList<FriendInfo>)response.getPayload()) {
					SelectableItem item = new SelectableItem();
					item.setItem(friend);
					item.setSelected(true);
					items.add(item);
					index++;
					if (index > 10) {
						break;
					}
				}
				adapter = new ItemListAdapter(getContext(), items);
				gridView.setAdapter(adapter);
				allSelected = true;
				selectAllButton.setBackgroundResource(DrawableIds.select_all_on);
			}

		}

	}

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

}
