/*
 * Builds a bare RelativeLayout screen around a GameViewHelper for level "3" so tests can drive its
 * game start and end callbacks.
 */
package com.veltevia.toptenz.ranking;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.veltevia.toptenz.i.ViewUtil;
import com.veltevia.toptenz.ui.BasicActivity;

/** A game's screen as the README's example writes it. */
public class GameActivity extends BasicActivity {
	GameViewHelper panel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// ViewUtil is set up before the base class's onCreate runs.
		ViewUtil.init(getApplicationContext(), "123", "123", null, 1);
		super.onCreate(savedInstanceState);
		RelativeLayout root = new RelativeLayout(this);
		setContentView(root);
		panel = new GameViewHelper(this, "3");
		// The children go in a fixed order: sign view, content view, then placeholder. The tests
		// find them by index.
		root.addView(panel.getSignView());
		root.addView(panel.createContentView(root, false));
		root.addView(panel.createPlaceholderView(root, false),
				new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
	}
}
