/*
 * Holds a recycled catalog row's name view and the adapter that created it.
 */
package com.veltevia.toptenz.ranking;

import android.widget.TextView;

class ItemViewHolder {
    public TextView nameView;
    final RankingItemAdapter adapter;

    ItemViewHolder(RankingItemAdapter adapter) {

        this.adapter = adapter;

    }
}
