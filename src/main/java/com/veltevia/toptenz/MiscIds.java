package com.veltevia.toptenz;

/**
 * Fixed style resource id (the dialog theme); it must match the generated resource table.
 */
public final class MiscIds{
	public static final int dialogTheme=0x7f080001;
}
