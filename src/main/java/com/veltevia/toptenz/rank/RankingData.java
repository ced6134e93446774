/*
 * Contract for a ranking source: level, sort and parameters, a request URL, a parser for the
 * response text, and paging and display settings.
 */
package com.veltevia.toptenz.rank;

import java.util.HashMap;

public interface RankingData{
	public abstract int getLevel();
	public abstract int getSort();
	public abstract HashMap getParams();
	public abstract String getUrl();
	public abstract Object parse(String data);
	public abstract boolean isRefreshable();
	public abstract int getMaxPages();
	public abstract String getTitle();
	public abstract int getDefaultCount();
}
