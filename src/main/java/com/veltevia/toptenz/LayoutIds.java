package com.veltevia.toptenz;

/**
 * Fixed layout resource id; it must match the generated resource table.
 */
public final class LayoutIds{
	public static final int layoutId=0x7f040001;
}
