package com.veltevia.toptenz;

/**
 * Fixed string resource ids; they must match the generated resource table.
 */
public final class StringIds{
	public static final int titleId=0x7f050005;
	public static final int buttonId=0x7f050001;
}
