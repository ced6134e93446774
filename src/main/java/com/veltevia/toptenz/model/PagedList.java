/*
 * Holds one page of a list with its page number, page count and title; items is a raw List, so
 * readers cast elements themselves, and nothing checks that page stays within pageCount.
 */
package com.veltevia.toptenz.model;

import java.util.List;

public class PagedList{
	private int page;
	private int pageCount;
	private String title;
	private List items;

	public int getPage(){
		return page;
	}

	public void setPage(int page)
	{
		this.page = page;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setItems(List items)
	{
		this.items = items;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public List getItems(){
		return items;
	}
	public String getTitle(){
		return title;
	}
}
