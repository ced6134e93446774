package com.veltevia.toptenz;

/**
 * Fixed color resource ids; they must match the generated resource table.
 */
public final class StringIds{
	public static final int borderColor=0x7f050005;
	public static final int panelBackground=0x7f050001;
}
