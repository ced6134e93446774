/*
 * Ranking for sort 0: getUrl asks RankApi for the invitable-friends URL using ViewUtil's context,
 * and parse turns the JSON reply into an ArrayList of FriendInfo or null.
 */
package com.veltevia.toptenz.rank;

import android.util.Log;

import com.veltevia.toptenz.i.ViewUtil;
import com.veltevia.toptenz.model.FriendInfo;
import com.veltevia.toptenz.net2.RankApi;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendRanking extends BaseRanking{
	public FriendRanking(int level, int sort, HashMap hashMap){
		super(level, sort, hashMap);
	}
	/**
	 * Expects an object with a data array, e.g. {"data":[{"id":"7","name":"A"}]} gives one
	 * FriendInfo with id 7, name A and a null picture. The list is created lazily, so an empty
	 * data array returns null, not an empty list; any JSON error also returns null, dropping
	 * entries already read.
	 */
	private ArrayList parseFriends(String dataString){
		int len;
		JSONObject jsonObject;
		JSONArray jsonArray;
		ArrayList friends = null;
		try{
			jsonObject = new JSONObject(dataString);
			jsonArray = jsonObject.getJSONArray("data");
			friends = null;
			len = jsonArray.length();
			for (int i = 0; i < len; i++){
				FriendInfo friend = new FriendInfo();
				JSONObject friendJson = jsonArray.getJSONObject(i);
				if (!friendJson.isNull("id"))
					friend.setId(friendJson.getString("id"));
				if (!friendJson.isNull("picture"))
					friend.setPicture(friendJson.getString("picture"));
				if (!friendJson.isNull("name"))
					friend.setName(friendJson.getString("name"));
				if (friends == null)
					friends = new ArrayList();
				friends.add(friend);
			}
		} catch (Exception e){
			friends = null;
		}
		return friends;
	}
	@Override
	public Object parse(String dataString){
		return parseFriends(dataString);
	}
	@Override
	public String getUrl(){
		Log.i("ly", "== "+RankApi.fetchInvitableFriends(ViewUtil.getContext()));
		return RankApi.fetchInvitableFriends(ViewUtil.getContext());
	}
}
