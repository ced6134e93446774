/*
 * Click handler set on every ranking row so that taps on the row body do nothing.
 */
package com.veltevia.toptenz.ranking;

import android.view.View;

class NoopClickListener implements View.OnClickListener {
    final RankingAdapter adapter;

    NoopClickListener(RankingAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
    }
}
