package com.veltevia.toptenz;

/**
 * Dimensions the code names, aliased to the ids aapt generates in R.
 */
public final class ImageDimens{
	/**
	 * These are resource ids, not sizes. Resolve them through Resources, for example
	 * getDimensionPixelSize.
	 */
	public static final int catalogItemWidth=R.dimen.catalogItemWidth;
	public static final int catalogLeftSpace=R.dimen.catalogLeftSpace;
	public static final int resultTopMargin=R.dimen.resultTopMargin;
	public static final int type1Height=R.dimen.type1Height;
	public static final int type1Width=R.dimen.type1Width;
	public static final int type2Size=R.dimen.type2Size;
	public static final int type3Size=R.dimen.type3Size;
	public static final int type4Size=R.dimen.type4Size;
}
