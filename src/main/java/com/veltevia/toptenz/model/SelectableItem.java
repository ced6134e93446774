/*
 * Pairs a FriendInfo with a selection flag that starts false, so a friend list can track which
 * entries are picked.
 */
package com.veltevia.toptenz.model;

public class SelectableItem{
	private FriendInfo item;
	private boolean selected;
	
	public SelectableItem(){
		this.selected=false;
	}
	public FriendInfo getItem() {
		return item;
	}
	public void setItem(FriendInfo item){
		this.item=item;
	}
	public void setSelected(boolean selected){
		this.selected=selected;
	}
	public boolean isSelected(){
		return selected;
	}
}
