/*
 * Ranking that RankingFactory makes for sort 1; it has no URL and parse always returns null.
 */
package com.veltevia.toptenz.rank;

import java.util.HashMap;

public class EmptyRanking extends BaseRanking
{
	public EmptyRanking(int level, int sort, HashMap data)
	{
		super(level, sort, data);
	}

	public String getUrl()
	{
		return null;
	}

	public Object parse(String data)
	{
		return null;
	}
}
