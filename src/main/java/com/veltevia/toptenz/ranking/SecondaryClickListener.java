/*
 * Handles the secondary button of one ranking row. It captures that row's record and position when
 * bound, passes them with the adapter's current catalog to onItemSecondaryAction if a listener is
 * set, and then reports action 6.
 */
package com.veltevia.toptenz.ranking;

import android.view.View;

import com.veltevia.toptenz.model.PlayerRecord;

class SecondaryClickListener implements View.OnClickListener {
    final RankingAdapter adapter;
    private final PlayerRecord item;
    private final int position;

    SecondaryClickListener(RankingAdapter adapter,
                           PlayerRecord item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        if (this.adapter.listener != null) {
            this.adapter.listener.onItemSecondaryAction(this.item,
                    this.adapter.catalog, this.position);
        }

        // This is reported even when no listener is set.
        this.adapter.reportAction(6);
    }
}
