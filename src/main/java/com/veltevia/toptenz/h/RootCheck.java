/*
 * Lazily created shared instance whose root check simply delegates to RootChecker's single
 * instance.
 */
package com.veltevia.toptenz.h;

public class RootCheck
{

	private static RootCheck instance = null;

	public static synchronized RootCheck getInstance()
	{
		if (instance == null)
			instance = new RootCheck();
		return instance;
	}

	public boolean isRooted()
	{
		return RootChecker.getInstance().isRooted();
	}
}
