/*
 * Entry screen: onCreate shows the main layout, hands ViewUtil the application context and
 * attaches ButtonClickListener to a button; onComplete opens RankingFragmentActivity, while the
 * three dialog callbacks do nothing.
 */
package com.veltevia.toptenz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.veltevia.toptenz.i.CompleteListener;
import com.veltevia.toptenz.i.ViewUtil;
import com.veltevia.toptenz.ranking.RankingFragmentActivity;
import com.veltevia.toptenz.ui.dialog.DialogCallback;

public class MainActivity extends Activity implements CompleteListener, DialogCallback{

	@Override
	public void onComplete(){
		startActivity(new Intent(this,RankingFragmentActivity.class));
	}
	@Override
	public void onPositiveClick(){}
	@Override
	public void onNegativeClick(){}
	@Override
	public void onNeutralClick(){}
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.main);
		// getApplicationContext rather than this gives ViewUtil a context that outlives the
		// activity; FriendRanking.getUrl later takes its Context from ViewUtil.getContext().
		ViewUtil.setContext(getApplicationContext());
		Button facebook=(Button)findViewById(ResId.facebookButton);
		facebook.setOnClickListener(new ButtonClickListener(this));
	}
	@Override
	protected void onDestroy(){
		ViewUtil.releaseCurrent();
		super.onDestroy();
	}
}
