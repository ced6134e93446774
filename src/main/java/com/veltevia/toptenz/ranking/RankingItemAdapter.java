/*
 * Positions catalog entries across the screen, giving each name view a left margin computed from
 * its position, the item width, a fixed left space and the screen width. A click on a name is
 * passed, with the item and its position, to the CatalogSelectListener given at construction.
 */
package com.veltevia.toptenz.ranking;

import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltevia.toptenz.ImageDimens;
import com.veltevia.toptenz.LayoutIds;
import com.veltevia.toptenz.ResId;

import java.util.List;

public class RankingItemAdapter extends ArrayAdapter {

    private Context context = null;
    CatalogSelectListener itemListener = null;
    private float itemWidth = 0;
    private float leftSpace = 0;
    private float screen = 0;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder viewHolder;
        // Row views are reused through their tag, so text, click listener and margin are all set
        // again on every bind.
        if (convertView == null) {
            viewHolder = new ItemViewHolder(this);
            convertView = View.inflate(context, LayoutIds.catalogItem, null);
            viewHolder.nameView = (TextView) convertView.findViewById(ResId.catalogName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ItemViewHolder) convertView.getTag();
        }

        final CatalogBean item = (CatalogBean) getItem(position);

        // set item info

        viewHolder.nameView.setText(item.name);
        viewHolder.nameView.setOnClickListener(new RankingItemClickListener(this, item, position));

        // adjust ui position

        float left = position * itemWidth + (screen - leftSpace - itemWidth * getCount()) / 2f;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.nameView.getLayoutParams();
        params.leftMargin = (int) left;
        viewHolder.nameView.setLayoutParams(params);

        return convertView;
    }

    public RankingItemAdapter(Context context, List data, CatalogSelectListener listener) {

        super(context, 0, data);
        this.context = context;
        this.itemListener = listener;
        itemWidth = context.getResources().getDimension(ImageDimens.catalogItemWidth);
        leftSpace = context.getResources().getDimension(ImageDimens.catalogLeftSpace);

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // The screen width is read once here and reused for every row.
        screen = display.getWidth();
    }
}
