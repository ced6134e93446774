/*
 * Names the string resources the code uses; each field is a compile-time copy of its R.string id
 * and can be passed wherever a string resource id is taken, such as getString.
 */
package com.veltevia.toptenz;

/**
 * Strings the code names, aliased to the ids aapt generates in R.
 */
public final class ResString{
	public static final int challengeLose=R.string.challengeLose;
	public static final int challengeShare=R.string.challengeShare;
	public static final int challengeWin=R.string.challengeWin;
	public static final int compareShare=R.string.compareShare;
	public static final int dialog_message_text=R.string.dialog_message_text;
	public static final int dialog_negative_text=R.string.dialog_negative_text;
	public static final int dialog_positive_text=R.string.dialog_positive_text;
	/**
	 * The load_more and refresh groups keep the resource's underscore names while the others use
	 * camel case; each right-hand side must match the R.string name exactly or the class does not
	 * compile.
	 */
	public static final int load_more_hint=R.string.load_more_hint;
	public static final int load_more_loading=R.string.load_more_loading;
	public static final int load_more_no_more=R.string.load_more_no_more;
	public static final int noScore=R.string.noScore;
	/**
	 * The fields are sorted by name, so randomText10 sits between randomText1 and randomText2; the
	 * R ids need not run in number order either, so code picking one of the ten should list the
	 * fields rather than add an offset to randomText1.
	 */
	public static final int randomText1=R.string.randomText1;
	public static final int randomText10=R.string.randomText10;
	public static final int randomText2=R.string.randomText2;
	public static final int randomText3=R.string.randomText3;
	public static final int randomText4=R.string.randomText4;
	public static final int randomText5=R.string.randomText5;
	public static final int randomText6=R.string.randomText6;
	public static final int randomText7=R.string.randomText7;
	public static final int randomText8=R.string.randomText8;
	public static final int randomText9=R.string.randomText9;
	public static final int rankHintFormat=R.string.rankHintFormat;
	public static final int rankItemFormat=R.string.rankItemFormat;
	public static final int refresh_loading=R.string.refresh_loading;
	public static final int refresh_pull_back_hint=R.string.refresh_pull_back_hint;
	public static final int refresh_pull_hint=R.string.refresh_pull_hint;
	public static final int refresh_release_hint=R.string.refresh_release_hint;
	public static final int rowStatusDone=R.string.rowStatusDone;
	public static final int signedInAction=R.string.signedInAction;
	public static final int signedInPrefix=R.string.signedInPrefix;
	public static final int signedOutAction=R.string.signedOutAction;
	public static final int signedOutHint=R.string.signedOutHint;
}
