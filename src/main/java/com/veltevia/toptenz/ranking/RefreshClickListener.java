package com.veltevia.toptenz.ranking;

import android.view.View;

/**
 * Click handler for PullToRefreshListView. It does nothing while the list's state is LOADING;
 * otherwise it calls startRefreshing() and then onRefresh() in that order.
 */
class RefreshClickListener implements View.OnClickListener {
    final PullToRefreshListView listView;

    RefreshClickListener(PullToRefreshListView listView) {
        this.listView = listView;
    }

    @Override
    public void onClick(View view) {
        if (this.listView.state != PullToRefreshListView.LOADING) {
            this.listView.startRefreshing();
            this.listView.onRefresh();
        }
    }
}
