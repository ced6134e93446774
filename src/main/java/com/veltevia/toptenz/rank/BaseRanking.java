/*
 * Base for RankingData types: stores level, sort and the parameter map and returns them as given,
 * and defaults to not refreshable, zero max pages, a null title and a default count of 1;
 * subclasses supply getUrl and parse.
 */
package com.veltevia.toptenz.rank;

import java.util.HashMap;

public abstract class BaseRanking implements RankingData
{
	protected int level;
	protected int sort;
	protected HashMap params;

	public BaseRanking(int level, int sort, HashMap params)
	{
		this.level = 0;
		this.sort = 0;

		this.params = null;
		this.level = level;
		this.sort = sort;
		this.params = params;
	}
	@Override
	public int getLevel()
	{
		return this.level;
	}

	@Override
	public boolean isRefreshable()
	{
		return false;
	}
	@Override
	public int getMaxPages(){
		return 0;
	}
	@Override
	public String getTitle(){
		return null;
	}
	@Override
	public int getSort(){
		return this.sort;
	}
	@Override
	public int getDefaultCount(){
		return 1;
	}
	@Override
	public HashMap getParams()
	{
		return this.params;
	}
}
