package com.veltevia.toptenz;

/**
 * Fixed resource id; it must match the generated resource table.
 */
public final class MiscIds{
	public static final int iconId=0x7f080001;
}
