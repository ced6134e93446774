/*
 * Persists ranking data in the private preferences file "cm_ranking_u" through one lazily created
 * instance and a shared editor. It holds the signed-in user (id, name, pic_url), a score per game
 * under "score_" plus the game id, a rank per game read from "rank_" keys, the selected game
 * index, and one opponent record under "pk_" keys. A user counts as logged in while an id is
 * stored, and clearUser ends that. Every setter commits synchronously and returns whether the
 * write succeeded.
 */
package com.veltevia.toptenz.i;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltevia.toptenz.model.FriendInfo;
import com.veltevia.toptenz.model.PlayerRecord;

public class RankingStore
{
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private static RankingStore instance;

    /**
     * The context passed on the first call fixes the preferences; contexts passed on later calls
     * are ignored.
     */
    public static RankingStore getInstance(Context context)
    {

        if (instance == null)
            instance = new RankingStore(context);

        return instance;
    }

    private RankingStore(Context context)
    {
        prefs = context.getSharedPreferences("cm_ranking_u", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public String getId()
    {
        return prefs.getString("id", null);
    }

    public String getName()
    {
        return prefs.getString("name", null);
    }

    /**
     * Example: gameId "3" reads key "score_3"; null means no score was saved for that game.
     */
    public String getScore(String gameId)
    {
        return prefs.getString("score_" + gameId, null);
    }

    public FriendInfo getUser()
    {

        FriendInfo user = new FriendInfo();

        user.setId(prefs.getString("id", null));
        user.setName(prefs.getString("name", null));
        user.setPicture(prefs.getString("pic_url", null));

        return user;
    }

    /**
     * Shares the user and score keys with getUser and getScore; the rank is 0 when no "rank_"
     * entry exists for the game.
     */
    public PlayerRecord getRankInfo(String gameId)
    {
        PlayerRecord friend = new PlayerRecord();
        friend.setName(prefs.getString("id", null));
        friend.setPicture(prefs.getString("name", null));
        friend.setOpenId(prefs.getString("pic_url", null));
        friend.setLevel(prefs.getString("score_" + gameId, null));
        friend.setRank(prefs.getInt("rank_" + gameId, 0));


        return friend;
    }


    public boolean setWhichGame(int which)
    {
        editor.putInt("which_game", which);
        return editor.commit();
    }

    /**
     * Each field goes to the key getPkInfo reads it from, so a saved record reads back with the
     * same values.
     */
    public boolean savePkInfo(PlayerRecord friend)
    {
        editor.putString("pk_id", friend.getName());
        editor.putString("pk_name", friend.getPicture());
        editor.putString("pk_pic_url", friend.getOpenId());
        editor.putString("pk_score", friend.getLevel());
        editor.putInt("pk_rank", friend.getRank());

        return editor.commit();
    }

    public boolean saveUser(FriendInfo user)
    {
        editor.putString("id", user.getId());
        editor.putString("name", user.getName());
        editor.putString("pic_url", user.getPicture());

        return editor.commit();
    }


    public boolean saveScore(String gameId, String score)
    {
        editor.putString("score_" + gameId, score);
        return editor.commit();
    }


    /**
     * Removes only the user keys, so isLoggedIn becomes false while scores, which_game and the pk
     * record stay.
     */
    public boolean clearUser()
    {
        editor.remove("id");
        editor.remove("name");
        editor.remove("pic_url");

        return editor.commit();
    }

    public int getWhichGame()
    {
        return prefs.getInt("which_game", 0);
    }

    public boolean isLoggedIn()
    {
        return getId() != null;
    }

    public PlayerRecord getPkInfo()
    {
        PlayerRecord friend = new PlayerRecord();

        friend.setName(prefs.getString("pk_id", null));
        friend.setPicture(prefs.getString("pk_name", null));
        friend.setOpenId(prefs.getString("pk_pic_url", null));
        friend.setLevel(prefs.getString("pk_score", null));
        friend.setRank(prefs.getInt("pk_rank", 0));

        return friend;
    }

}
