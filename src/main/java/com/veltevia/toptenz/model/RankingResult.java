/*
 * Result of one ranking page: a raw List of items, a PlayerRecord kept apart in info, page number,
 * page size and a hasMore flag; each is set independently, so nothing ties pageSize to the list's
 * length.
 */
package com.veltevia.toptenz.model;

import java.util.List;

public class RankingResult{
	private PlayerRecord info;
	private List items;
	private boolean hasMore;
	private int page;
	private int pageSize;

	public void setPage(int page){
		this.page=page;
	}
	public void setInfo(PlayerRecord info){
		this.info=info;
	}
	public void setItems(List items){
		this.items=items;
	}
	public  void setHasMore(boolean hasMore){
		this.hasMore=hasMore;
	}

	public boolean isHasMore(){
		return hasMore;
	}
	public int getPage(){
		return page;
	}

	public void setPageSize(int pageSize){
		this.pageSize=pageSize;
	}

	public int getPageSize(){
		return pageSize;
	}

	public PlayerRecord getInfo(){
		return info;
	}
	public List getItems(){
		return items;
	}
}
