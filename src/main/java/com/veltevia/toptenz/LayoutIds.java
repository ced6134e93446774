/*
 * Maps code-facing names to layout resource ids so other classes, such as MainActivity in
 * setContentView, refer to layouts through one place; every entry except loadingAnimation takes
 * its value from the generated R class.
 */
package com.veltevia.toptenz;

/**
 * loadingAnimation is a fixed anim id; it must match the generated resource table. The layouts the
 * code names are aliased to the ids aapt generates in R.
 */
public final class LayoutIds{
	public static final int loadingAnimation=0x7f040001;
	/**
	 * Each alias reads its value from R, so renaming or deleting a layout file removes the
	 * matching R field and breaks compilation here instead of failing at run time; the
	 * loadingAnimation literal above gets no such check.
	 */
	public static final int activity_ranking=R.layout.activity_ranking;
	public static final int catalogItem=R.layout.catalog_item;
	public static final int challengeDialog=R.layout.challenge_dialog;
	public static final int challengeSummary=R.layout.challenge_summary;
	public static final int compareDialog=R.layout.compare_dialog;
	public static final int dialog_common=R.layout.dialog_common;
	public static final int friendRankRow=R.layout.friend_rank_row;
	public static final int item_friend=R.layout.item_friend;
	public static final int main=R.layout.main;
	public static final int rankRow=R.layout.rank_row;
	public static final int rankingContent=R.layout.ranking_content;
	public static final int rankingDetailFragment=R.layout.ranking_detail_fragment;
	public static final int rankingFragment=R.layout.ranking_fragment;
	public static final int rankingListItem=R.layout.ranking_list_item;
	public static final int rankingPage=R.layout.ranking_page;
	public static final int refresh_list_footer=R.layout.refresh_list_footer;
	public static final int refresh_list_header=R.layout.refresh_list_header;
	public static final int selfRankRow=R.layout.self_rank_row;
	public static final int share_picker=R.layout.share_picker;
	public static final int signInActivity=R.layout.sign_in_activity;
	public static final int signPanel=R.layout.sign_panel;
}
