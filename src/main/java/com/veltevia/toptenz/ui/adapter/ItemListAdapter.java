/*
 * Feeds a list of selectable friend entries to an adapter view. Each entry is drawn with an
 * ItemView, and a recycled view is rebound instead of a new one being inflated.
 */
package com.veltevia.toptenz.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.veltevia.toptenz.model.SelectableItem;
import com.veltevia.toptenz.ui.widget.ItemView;

import java.util.ArrayList;

public class ItemListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList items = new ArrayList();

	public ItemListAdapter(Context context, ArrayList items) {
		this.context = context;
		// Keeps the caller's list itself, not a copy, so changes made through getItems reach the
		// views on the next notifyDataSetChanged.
		this.items = items;
	}

	public SelectableItem getListItem(int position) {
		return (SelectableItem) items.get(position);
	}

	public ArrayList getItems() {
		return items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getListItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView v;
		if (convertView == null) {
			v = new ItemView(context);
		} else {
			// A recycled view is cast back to ItemView because this adapter only ever creates
			// ItemViews.
			v = (ItemView) convertView;
		}
		v.bind(getListItem(position));
		return v;
	}

}
