/*
 * Click handler that forwards each click to ViewUtil.init, passing the stored MainActivity in two
 * argument positions.
 */
package com.veltevia.toptenz;

import android.view.View;

import com.veltevia.toptenz.i.ViewUtil;

class ButtonClickListener implements View.OnClickListener{
	final MainActivity activity;
	ButtonClickListener(MainActivity activity){
		this.activity=activity;
	}
	@Override
	public void onClick(View v){
		ViewUtil.init(activity,"123","123",activity,1);
	}
}
