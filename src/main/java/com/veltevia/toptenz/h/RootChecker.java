/*
 * Decides whether the device is rooted by looking for an su binary in three fixed system
 * directories. It uses one lazily created shared instance behind a private constructor.
 */
package com.veltevia.toptenz.h;

import java.io.File;

public class RootChecker
{

	private RootChecker()
	{

	}

	private static RootChecker instance = null;

	public static synchronized RootChecker getInstance()
	{
		if (instance == null)
		{
			instance = new RootChecker();
		}
		return instance;
	}

	private static final String[] binPaths = new String[] { "/system/sbin/", "/system/xbin/", "/system/bin/" };

	private String resolveBinary(String binary)
	{
		String result = null;
		// A name without '/' is tried in each binPaths directory in order, and the first existing
		// file wins. An exception for one directory only moves on to the next. A name containing
		// '/' is returned unchanged, without checking that the file exists.
		if (binary.indexOf('/') == -1)
		{
			for (int i = 0; i < binPaths.length; i++)
			{
				try
				{
					String suBinaryPath = binPaths[i] + binary;
					File suFile = new File(suBinaryPath);
					if (suFile.exists())
					{
						result = suBinaryPath;
						break;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			result = binary;
		}
		return result;
	}

	public boolean isRooted()
	{
		return resolveBinary("su") != null;
	}

}
