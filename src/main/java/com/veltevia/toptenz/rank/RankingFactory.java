/*
 * Picks the ranking type from sort: 0 gives FriendRanking, 1 EmptyRanking, and 2 to 4
 * RankingRequest; any other sort returns null, so callers must check.
 */
package com.veltevia.toptenz.rank;

import com.veltevia.toptenz.ranking.RankingRequest;

import java.util.HashMap;

public class RankingFactory{
	public static RankingData create(int level, int sort, HashMap hashMap){
		BaseRanking ranking = null;
		switch (sort)
		{
		case 0:
			ranking = new FriendRanking(level, sort, hashMap);
			break;
		case 1:
			ranking = new EmptyRanking(level, sort, hashMap);
			break;
		case 2:
		case 3:
		case 4:
			ranking= new RankingRequest(level, sort, hashMap);
		}
		return ranking;
	}
}
