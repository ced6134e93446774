/*
 * Builds ranking request URLs and parses the server's JSON replies into model objects, both chosen
 * by the inherited sort value. Sort 2 requests a page of rankings and parses into a PagedList.
 * Sort 3 requests a level's rankings and sort 4 submits a score; both parse into a RankingResult.
 * Players from the "data" and "inviteable" arrays go through parseUserFields, with setScore
 * flagging which array they came from. Other sort values give a null URL and a null result.
 */
package com.veltevia.toptenz.ranking;

import com.veltevia.toptenz.i.LogUtil;
import com.veltevia.toptenz.i.ViewUtil;
import com.veltevia.toptenz.model.PagedList;
import com.veltevia.toptenz.model.PlayerRecord;
import com.veltevia.toptenz.model.RankingResult;
import com.veltevia.toptenz.net2.RankApi;
import com.veltevia.toptenz.rank.BaseRanking;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingRequest extends BaseRanking {


    public RankingRequest(int requestType, int dataType, HashMap params) {
        super(requestType,dataType, params);

    }

    /**
     * Entries from the scored "data" array; the server's score string is stored as the record's
     * level.
     */
    private void parseRankingEntry(JSONObject user, PlayerRecord record)
            throws JSONException {
        if (user == null) {
            return;
        }

        record.setScore(1);//是有分数的

        parseUserFields(user, record);

        if (!user.isNull("score")) {
            record.setLevel(user.getString("score"));
        }
    }

    /**
     * All "data" entries come first, then all "inviteable" ones, each in array order; a
     * JSONException stops parsing but keeps what was already added.
     */
    private void parseRankingList(JSONObject json, ArrayList items) {
        try {
            if (json.has("data")) {
                JSONArray dataArray = json.getJSONArray("data");
                if (dataArray != null && dataArray.length() > 0) {
                    int count = dataArray.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject user = dataArray.getJSONObject(i);

                        PlayerRecord record = new PlayerRecord();
                        parseRankingEntry(user, record);

                        items.add(record);
                    }
                }
            }
            if (json.has("inviteable")) {
                JSONArray dataArray = json.getJSONArray("inviteable");
                if (dataArray != null && dataArray.length() > 0) {
                    int count = dataArray.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject user = dataArray.getJSONObject(i);

                        PlayerRecord record = new PlayerRecord();
                        parseInviteableEntry(user, record);

                        items.add(record);
                    }
                }
            }
        } catch (JSONException ex) {
            LogUtil.error("GetRankingMsg", "parseRankingList", ex);
        }
    }

    /**
     * Returns null only when data is not valid JSON; if a later field fails, the list comes back
     * with just the fields set before the failure and without items.
     */
    private Object parseRanking(String data) {
        LogUtil.debug("GetRankingMsg", "data:" + data);
        PagedList list = null;
        try {

            JSONObject json = new JSONObject(data);
            list = new PagedList();

            ArrayList<PlayerRecord> items = new ArrayList();
            parseRankingList(json, items);

            // get my position from server

            if (!json.isNull("me")) {
                JSONObject meJson = json.getJSONObject("me");
                if (!meJson.isNull("ranking")) {
                    // From "me": ranking goes to page, in_ranklist to pageCount, and the player's
                    // own score to title.
                    list.setPage(meJson.getInt("ranking"));
                }

                if (!meJson.isNull("in_ranklist")) {
                    list.setPageCount(meJson.getInt("in_ranklist"));
                }
                if (!meJson.isNull("score")) {
                    list.setTitle(meJson.getString("score"));
                }
            }

            list.setItems(items);
        } catch (JSONException ex) {
            LogUtil.error("GetRankingMsg", "parseRanking", ex);
        }

        return list;
    }

    private void parseInviteableEntry(JSONObject user, PlayerRecord record)
            throws JSONException {
        if (user == null) {
            return;
        }

        record.setScore(2);//是非有分数的

        parseUserFields(user, record);
    }

    /**
     * pageSize first takes the player's ranking from "me" and is overwritten by "cur" when the
     * request carried a score.
     */
    private Object parseTopten(String data) {
        LogUtil.debug("GetRankingMsg", "data:" + data);
        RankingResult result = null;
        try {

            JSONObject json = new JSONObject(data);
            result = new RankingResult();

            ArrayList<PlayerRecord> items = new ArrayList<PlayerRecord>();
            parseRankingList(json, items);
            result.setItems(items);

            // my rank
            if (!json.isNull("me")) {
                JSONObject meJson = json.getJSONObject("me");
                if (!meJson.isNull("ranking")) {
                    result.setPageSize(meJson.getInt("ranking"));
                }
            }

            if (!json.isNull("inviteall")) {
                // Any non-zero inviteall means hasMore.
                result.setHasMore(json.getInt("inviteall") != 0);
            }

            // Score-submit fields: pre goes to page, cur to pageSize, and "excceed" becomes the
            // info record only when it has both score and name.
            if (params != null && params.containsKey("score")) {
                if (!json.isNull("pre")) {
                    result.setPage(json.getInt("pre"));
                }

                if (!json.isNull("cur")) {
                    result.setPageSize(json.getInt("cur"));
                }

                if (!json.isNull("excceed")) {
                    JSONObject user = json.getJSONObject("excceed");
                    if (!user.isNull("score") && !user.isNull("name")) {
                        PlayerRecord info = new PlayerRecord();
                        parseRankingEntry(user, info);
                        result.setInfo(info);
                    }
                }
            }
        } catch (JSONException ex) {
            LogUtil.error("GetRankingMsg", "parseTopten", ex);
        }

        return result;
    }

    /**
     * Mapping: json id to name, picture to openId, name to picture, rank to rank; absent or null
     * keys leave the record's value unchanged.
     */
    private void parseUserFields(JSONObject json, PlayerRecord record) throws JSONException {
        if (json == null) {
            return;
        }

        if (!json.isNull("id")) {
            record.setName(json.getString("id"));
        }


        if (!json.isNull("picture")) {
            record.setOpenId(json.getString("picture"));
        }

        if (!json.isNull("name")) {
            record.setPicture(json.getString("name"));
        }

        if (!json.isNull("rank")) {
            record.setRank(json.getInt("rank"));
        }
    }

    @Override
    public Object parse(String data) {
        Object result = null;
        switch (sort) {
            case 2:

                result = parseRanking(data);
                break;

            case 3:
            case 4:

                result = parseTopten(data);
                break;
            default:
                break;
        }

        return result;
    }


    @Override
    public String getUrl() {
        String url = null;

        switch (sort) {

            case 2:
                // Sort 2 needs params "query" as a String and "page" as an Integer, and a missing
                // page fails when unboxed; sorts 3 and 4 need params present, with level and, for
                // 4, score.
                if (params != null) {
                    String query = (String) params.get("query");
                    int page = (Integer) params.get("page");
                    url = RankApi.fetchRankingPage(ViewUtil.getContext(), query, String.valueOf(page));
                }
                break;

            case 3:
                String level = (String) params.get("level");
                url = RankApi.fetchRankings(ViewUtil.getContext(), level);
                break;

            case 4:
                level = (String) params.get("level");
                String score = (String) params.get("score");
                url = RankApi.submitScore(ViewUtil.getContext(), level, score);
                break;
            default:
                break;
        }

        return url;
    }
}
