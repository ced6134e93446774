/*
 * Serializable holder for one friend's id, name and picture strings; FriendRanking fills it from
 * JSON fields that may be absent, so any getter can return null.
 */
package com.veltevia.toptenz.model;

import java.io.Serializable;

public class FriendInfo implements Serializable{
	private String id;
	private String name;
	private String picture;

	public String getId(){
		return id;
	}

	public void setId(String id){
		this.id = id;
	}

	public String getName(){
		return name;
	}

	public void setName(String name){
		this.name = name;
	}

	public String getPicture()
	{
		return picture;
	}

	public void setPicture(String picture)
	{
		this.picture = picture;
	}
}
