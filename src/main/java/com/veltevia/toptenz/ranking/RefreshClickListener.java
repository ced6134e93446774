package com.veltevia.toptenz.ranking;

import android.view.View;

/**
 * Click handler for PullToRefreshListView. It does nothing while the list's m field equals 4;
 * otherwise it calls h() and then i() in that order.
 */
class RefreshClickListener implements View.OnClickListener {
    final PullToRefreshListView listView;

    RefreshClickListener(PullToRefreshListView listView) {
        this.listView = listView;
    }

    @Override
    public void onClick(View view) {
        if (this.listView.m != 4) {
            this.listView.h();
            this.listView.i();
        }
    }
}
