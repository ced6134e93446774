/*
 * Forwards a click on a catalog name to the adapter's listener, with the item and position
 * captured when the row was bound.
 */
package com.veltevia.toptenz.ranking;

import android.view.View;

class RankingItemClickListener implements View.OnClickListener {
    private final CatalogBean item;
    private final int position;
    final RankingItemAdapter adapter;

    RankingItemClickListener(RankingItemAdapter adapter, CatalogBean item, int position) {

        this.adapter = adapter;
        this.item = item;
        this.position = position;

    }

    @Override
    public void onClick(View v) {
        // The listener is read at click time; when it is null the click is ignored.
        if (adapter.itemListener != null) {
            adapter.itemListener.onCatalogSelected(item, position);
        }
    }
}
