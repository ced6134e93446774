/*
 * Handles the challenge result dialog's buttons. Positive starts the sign-in activity with a
 * friends feed naming the opponent, typed as a win or a loss. Neutral just closes the dialog. Both
 * then submit the score through GameViewHelper.showRankingResult.
 */
package com.veltevia.toptenz.ranking;

import com.veltevia.toptenz.i.RankingStore;
import com.veltevia.toptenz.model.PlayerRecord;
import com.veltevia.toptenz.net2.RankApi;
import com.veltevia.toptenz.sign.FacebookSignInActivity;
import com.veltevia.toptenz.ui.dialog.DialogCallback;

import java.util.ArrayList;

class ShareDialogListener implements DialogCallback {
    private final String score;
    private final String level;
    final GameViewHelper owner;

    ShareDialogListener(GameViewHelper owner, String onGameEndScore, String newLevel) {
        this.owner = owner;
        score = onGameEndScore;
        level = newLevel;
    }

    @Override
    public void onPositiveClick() {//按到ok

        PlayerRecord lastPlayer = owner.scoreStore.getPkInfo();

        ArrayList<String> lastPlayerIds = new ArrayList<String>();
        lastPlayerIds.add(lastPlayer.getName());

        PlayerRecord currentPlayer = RankingStore.getInstance(owner.activity).getPkInfo();
        float ss = Float.parseFloat(score);

        // Same rule as the dialog: only a strictly higher score than the opponent's stored one
        // counts as a win.
        boolean success;
        if (ss > Float.parseFloat(currentPlayer.getLevel())) {//我赢了
            success = true;
        } else {
            success = false;
        }

        if (success) {//我赢了
            ArrayList<String> currentPlayerIds = new ArrayList<String>();
            currentPlayerIds.add(lastPlayer.getName());

            // Feed type 4 is the win and also passes the opponent's stored score; type 5 is the
            // loss.
            FacebookSignInActivity.start(owner.activity, RankApi.feedFriends(owner.activity, "4", currentPlayerIds,
                    new String[]{lastPlayer.getPicture(), owner.level, "Crazy Run", ss + "", currentPlayer.getLevel()}));
        } else {

            ArrayList<String> currentPlayerIds = new ArrayList<String>();
            currentPlayerIds.add(lastPlayer.getName());

            FacebookSignInActivity.start(owner.activity, RankApi.feedFriends(owner.activity, "5", currentPlayerIds,
                    new String[]{lastPlayer.getPicture(), owner.level, "Crazy Run", ss + ""}));
        }

        // level is the reduced one, such as "2" for challenge level "6", while the feed above got
        // owner.level, which onGameEnd left as "6".
        owner.showRankingResult(level, score);
        owner.dialog.dismiss();
    }

    @Override
    public void onNegativeClick() {

    }

    @Override
    public void onNeutralClick() {
        if (owner.dialog != null) {
            owner.dialog.dismiss();
        }

        owner.showRankingResult(level, score);
    }
}
