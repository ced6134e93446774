/*
 * Builds request URLs for the ranking service: each method fills a HashMap of query parameters,
 * pairs it with a two-element array of a path and a full URL prefix ending in '?', and returns
 * what SignedUrlBuilder.build produces from the Context, map and array. Except for fetchLoginPage,
 * which sends an empty map, each method sends the player's id from RankingStore as openid.
 */
package com.veltevia.toptenz.net2;

import android.content.Context;

import com.veltevia.toptenz.auth.SignedUrlBuilder;
import com.veltevia.toptenz.i.RankingStore;

import java.util.ArrayList;
import java.util.HashMap;

public class RankApi{
	public static String fetchLoginPage(Context context){
		HashMap params = new HashMap();
		// Index 0 holds the path and index 1 the absolute prefix; every method in this class
		// passes the array in this order.
		String[] urls= {
			"/facebook/facebook/login.php", "https://rank.leaderboard.example/facebook/facebook/login.php?"
		};
		return SignedUrlBuilder.build(context, params, urls);
	}
	public static String fetchRankings(Context context, String level){
		HashMap params = new HashMap();
		params.put("openid", RankingStore.getInstance(context).getId());
		// fetchRankings sends mode=top10, while fetchRankingPage sends page and a fixed pagecount
		// of 20 in its place; both send sort fixed at "0" and the level as given.
		params.put("mode", "top10");
		params.put("level", level);
		params.put("sort", "0");
		String[] urls= {
			"/facebook/rank.php", "https://rank.leaderboard.example/facebook/rank.php?"
		};
		return SignedUrlBuilder.build(context, params, urls);
	}
	public static String fetchRankingPage(Context context, String level, String page){
		HashMap params = new HashMap();
		params.put("openid", RankingStore.getInstance(context).getId());
		params.put("page", page);
		params.put("pagecount", "20");
		params.put("level", level);
		params.put("sort", "0");
		String[] urls= {
			"/facebook/rank.php", "https://rank.leaderboard.example/facebook/rank.php?"
		};
		return SignedUrlBuilder.build(context, params, urls);
	}
	public static String inviteFriends(Context context, String template, ArrayList friendIds){
		// The loop joins the ids with commas and no trailing one: ["a","b","c"] gives "a,b,c", one
		// id gives just that id, and an empty list gives "". Each element is cast to String, so a
		// non-String element throws ClassCastException.
		StringBuffer buffer = new StringBuffer();
		int size = friendIds.size();
		// comma-separated list of recipients
		for (int j = 0; j < size; j++)
		{
			if (j == size-1)
			{
				buffer.append((String)friendIds.get(j));
				break;
			}
			buffer.append((String)friendIds.get(j) + ",");
		}
		HashMap params = new HashMap();
		params.put("openid", RankingStore.getInstance(context).getId());
		params.put("to", buffer.toString());
		params.put("tpl", template);
		// api=invite names the action on the same login.php endpoint used by the feed and
		// invitable-friend calls; v1 and v2 both carry one fixed text.
		params.put("api", "invite");
		params.put("v1", "Crazy Run");
		params.put("v2", "Crazy Run");
		String[]urls=new String[2];
		urls[0]="/facebook/facebook/login.php";
		urls[1]="https://rank.leaderboard.example/facebook/facebook/login.php?";
		return SignedUrlBuilder.build(context, params, urls);
	}
	/**
	 * Like inviteFriends but with api=feed and caller-supplied values: values[0] becomes v1,
	 * values[1] v2 and so on, so {"x","y"} adds v1=x and v2=y. values must be non-null; an empty
	 * array adds no v keys.
	 */
	public static String feedFriends(Context context, String template, ArrayList friendIds, String[] values){
		StringBuffer buffer = new StringBuffer();
		int size = friendIds.size();
		int j = 0;
		// comma-separated list of recipients
		for (int k = 0; k < size; k++)
		{
			if (k == size-1)
			{
				buffer.append((String)friendIds.get(k));
				break;
			}
			buffer.append((String)friendIds.get(k) + ",");
		}
		HashMap params = new HashMap();
		params.put("openid", RankingStore.getInstance(context).getId());
		params.put("to", buffer.toString());
		params.put("tpl", template);
		params.put("api", "feed");
		while (true)
		{
			if (j >= values.length)
			{
				String[]urls=new String[2];
				urls[0]="/facebook/facebook/login.php";
				urls[1]="https://rank.leaderboard.example/facebook/facebook/login.php?";
				return SignedUrlBuilder.build(context, params, urls);
			}
			String key = "v" + (j + 1);
			String value = values[j];
			params.put(key, value);
			j++;
		}
	}
	/**
	 * Same as feedFriends without a to recipient list; values are numbered from v1 the same way.
	 */
	public static String publishFeed(Context context, String template, String[] values){
		HashMap params = new HashMap();
		params.put("openid", RankingStore.getInstance(context).getId());
		params.put("tpl", template);
		params.put("api", "feed");
		for (int i = 0; ; i++)
		{
			if (i >= values.length)
			{
				String[]urls=new String[2];
				urls[0]="/facebook/facebook/login.php";
				urls[1]="https://rank.leaderboard.example/facebook/facebook/login.php?";
				return SignedUrlBuilder.build(context, params, urls);
			}
			String key = "v" + (i + 1);
			String value = values[i];
			params.put(key, value);
		}
	}
	/**
	 * Sends only openid and api=invitable_friends; FriendRanking requests this URL and parses the
	 * reply.
	 */
	public static String fetchInvitableFriends(Context context){
		HashMap params = new HashMap();
		params.put("openid", RankingStore.getInstance(context).getId());
		params.put("api", "invitable_friends");
		String[] urls=new String[2];
		urls[0]="/facebook/facebook/login.php";
		urls[1]="https://rank.leaderboard.example/facebook/facebook/login.php?";
		return SignedUrlBuilder.build(context, params, urls);
	}
	/**
	 * Score and level arrive as strings and are sent unchanged, with sort fixed at "0" as in the
	 * ranking fetches.
	 */
	public static String submitScore(Context context, String level, String score){
		HashMap params = new HashMap();
		params.put("openid", RankingStore.getInstance(context).getId());
		params.put("level", level);
		params.put("sort", "0");
		params.put("score", score);
		String[] urls=new String[2];
		urls[0]="/facebook/score.php";
		urls[1]="https://rank.leaderboard.example/facebook/score.php?";
		return SignedUrlBuilder.build(context, params, urls);
	}
}
