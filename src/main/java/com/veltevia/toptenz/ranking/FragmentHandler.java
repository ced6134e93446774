/*
 * Handler that, for any message, calls ViewUtil.callback.onHide() and ignores what the message
 * contains.
 */
package com.veltevia.toptenz.ranking;

import android.os.Handler;
import android.os.Message;

import com.veltevia.toptenz.i.ViewUtil;

class FragmentHandler extends Handler {
    final RankingFragment fragment;

    FragmentHandler(RankingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message message) {
        ViewUtil.callback.onHide();
    }
}
