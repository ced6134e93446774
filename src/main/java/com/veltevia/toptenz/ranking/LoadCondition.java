/*
 * Yes/no gate RankingListView checks before opening its comparison dialog.
 */
package com.veltevia.toptenz.ranking;

public interface LoadCondition {
	public boolean canLoadMore();
}
