/*
 * Hosts the ranking screens in one container: on first creation it adds a RankingFragment, and
 * each catalog selection replaces it with a RankingDetailFragment on the back stack. It implements
 * the catalog and item listener interfaces: the primary item action stores the player through
 * RankingStore, returns RESULT_OK with the catalog query under level, and finishes; the secondary
 * action builds an invite for the player's name through RankApi and passes it to
 * FacebookSignInActivity.start.
 */
package com.veltevia.toptenz.ranking;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.veltevia.toptenz.LayoutIds;
import com.veltevia.toptenz.ResId;
import com.veltevia.toptenz.cache.CacheManager;
import com.veltevia.toptenz.imageloader.ImageConvertEngine;
import com.veltevia.toptenz.model.PlayerRecord;
import com.veltevia.toptenz.net2.RankApi;
import com.veltevia.toptenz.sign.FacebookSignInActivity;
import com.veltevia.toptenz.i.RankingStore;

import java.util.ArrayList;

public class RankingFragmentActivity extends FragmentActivity implements CatalogSelectListener, ItemActionListener {
	
	@Override
	public void onItemPrimaryAction(PlayerRecord player,CatalogBean catalogBean, final int position) {
		Log.d(getClass().getSimpleName(), "onChallenge.onClick()");
		RankingStore rankingStore = RankingStore.getInstance(getApplicationContext());
		rankingStore.savePkInfo(player);
		
		Intent intent = new Intent();
		intent.putExtra("level", catalogBean.query);
		setResult(RESULT_OK, intent);
		RankingFragmentActivity.this.finish();
	}
	
	@Override
	public void onItemSecondaryAction(PlayerRecord player, CatalogBean catalogBean, final int position) {
		Log.d(getClass().getSimpleName(), "onInvite.onClick()");
		ArrayList<String> msgDestIds = new ArrayList<String>();
		msgDestIds.add(player.getName());
		String textMsg = "1";
		FacebookSignInActivity.start(this, RankApi.inviteFriends(this, textMsg, msgDestIds));
	}
	
	@Override
	public void onCatalogSelected(final CatalogBean catalogBean, final int position) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		RankingDetailFragment detailFragment = new RankingDetailFragment();
		Bundle args = new Bundle();
		args.putSerializable("catalog_bean", catalogBean);
		detailFragment.setArguments(args);
		ft.replace(ResId.ranking_container, detailFragment);
		ft.addToBackStack(null);
		// The catalog travels as a serializable argument under catalog_bean. addToBackStack lets
		// Back return to the list, and commitAllowingStateLoss permits a commit after state is
		// saved, at the cost of losing the change if the activity is restored.
		ft.commitAllowingStateLoss();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activity_ranking);
		// A re-created activity gets its fragments back from the saved state.
		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			RankingFragment rankingFragement = new RankingFragment();
			ft.add(ResId.ranking_container, rankingFragement);
			ft.commitAllowingStateLoss();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs on every destroy, including recreation after a configuration change; the same value
		// 2 goes to the image engine's cancel and the cache's evictByType.
		ImageConvertEngine.getInstance().cancel(2);
		CacheManager.evictByType(2);
	}
}
