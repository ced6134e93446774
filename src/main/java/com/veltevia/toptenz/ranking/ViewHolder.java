/*
 * Caches one ranking row's child views. It is stored as the row's tag so that recycled rows skip
 * the findViewById lookups in RankingAdapter.getView.
 */
package com.veltevia.toptenz.ranking;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltevia.toptenz.ui.RoundImageView;

class ViewHolder {
    RoundImageView avatarView;
    ImageView badgeView;
    TextView nameView;
    TextView noteView;
    TextView primaryButton;
    TextView rankView;
    View secondaryButton;
    final RankingAdapter adapter;

    ViewHolder(RankingAdapter adapter) {
        this.adapter = adapter;
    }
}
