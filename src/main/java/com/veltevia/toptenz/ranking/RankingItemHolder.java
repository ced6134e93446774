/*
 * Plain holder for the compare dialog's views, filled by RankingListView and rebound each time the
 * dialog shows.
 */
package com.veltevia.toptenz.ranking;

import android.widget.TextView;

import com.veltevia.toptenz.ui.RoundImageView;

class RankingItemHolder {
	public TextView titleText;
	public RoundImageView myAvatar;
	public TextView myName;
	public TextView myRank;
	public TextView myRecord;
	public RoundImageView otherAvatar;
	public TextView otherName;
	public TextView otherRank;
	public TextView otherRecord;
}
