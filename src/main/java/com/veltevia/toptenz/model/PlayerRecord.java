/*
 * Serializable record of one player's ranking entry: openId, name, picture, a level kept as a
 * String, and integer rank and score that stay 0 until set. RankingResult carries one of these in
 * its info field alongside its item list.
 */
package com.veltevia.toptenz.model;

import java.io.Serializable;

public class PlayerRecord implements Serializable{
	private String level;
	private String openId;
	private String name;
	private String picture;
	private int rank;
	private int score;


	public String getLevel() {
		return level;
	}


	public void setLevel(String level) {
		this.level = level;
	}

	public void setRank(int rank){
		this.rank=rank;
	}

	public String getName(){
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setScore(int score){
		this.score=score;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture){
		this.picture=picture;
	}

	public String getOpenId(){
		return openId;
	}

	public void setOpenId(String  openId){
		this.openId = openId;
	}


	public int getRank(){
		return rank;
	}

	public int getScore(){
		return score;
	}
}
