/*
 * Gives the code short names for drawable resources; each field holds the same int as its
 * R.drawable entry, so renaming a drawable file means changing the right-hand side here.
 */
package com.veltevia.toptenz;

/**
 * Drawables the code names, aliased to the ids aapt generates in R.
 */
public final class DrawableIds{
	/**
	 * The Java name may differ from the resource name, as defaultAvatar does from default_avatar.
	 */
	public static final int defaultAvatar=R.drawable.default_avatar;
	public static final int defaultImage=R.drawable.default_image;
	public static final int item_selected=R.drawable.item_selected;
	public static final int item_unselected=R.drawable.item_unselected;
	public static final int refresh_arrow=R.drawable.refresh_arrow;
	public static final int rowStarDoneIcon=R.drawable.row_star_done_icon;
	public static final int rowStarIcon=R.drawable.row_star_icon;
	public static final int select_all_off=R.drawable.select_all_off;
	public static final int select_all_on=R.drawable.select_all_on;
	public static final int signedInIcon=R.drawable.signed_in_icon;
	public static final int signedOutIcon=R.drawable.signed_out_icon;
}
