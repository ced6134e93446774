/*
 * Refresh and load-more hooks; RankingDetailFragment uses them to fetch ranking pages.
 */
package com.veltevia.toptenz.ranking;

public abstract interface RefreshCallback {
    public abstract void onRefresh();

    public abstract void onLoadMore();

}
