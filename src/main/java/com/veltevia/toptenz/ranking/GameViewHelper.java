/*
 * Drives the ranking panel around a game screen by switching among three views. The first is a
 * lazily built sign view. The second is a content layout whose index-0 child is the primary
 * ranking list, a sign-in view or a challenge summary, above a button. The third is a placeholder
 * holding the secondary list or a second sign-in view. onGameStart shows the content layout and
 * loads the list for the level, while onGameEnd hides it, keeps the local best score, shows the
 * placeholder and either submits the score or, for levels above 4, opens the challenge result
 * dialog. currentStatus records what sits at content index 0 and gameState records which view
 * onShow reveals; both are shared by the game callbacks and by onShow and onHide. getSignView,
 * createContentView and createPlaceholderView must all run before any of those callbacks, since
 * they dereference the views these create.
 */
package com.veltevia.toptenz.ranking;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.veltevia.toptenz.ImageDimens;
import com.veltevia.toptenz.LayoutIds;
import com.veltevia.toptenz.ResId;
import com.veltevia.toptenz.StringIds;
import com.veltevia.toptenz.i.LogUtil;
import com.veltevia.toptenz.i.RankingStore;
import com.veltevia.toptenz.i.ViewCallback;
import com.veltevia.toptenz.i.ViewUtil;
import com.veltevia.toptenz.sign.ShowFacebookSignView;
import com.veltevia.toptenz.ui.dialog.DialogBuilder;
import com.veltevia.toptenz.ui.dialog.DialogCallback;

public class GameViewHelper implements ViewCallback, LoadCondition, DialogCallback {
    private static final String TAG = "GameViewHelper";

    /**
     * What occupies index 0 of the content layout: 0 a sign-in view, 1 the primary ranking list, 2
     * the challenge summary; list loads run only at 1 or 2.
     */
    private int currentStatus;

    private LayoutInflater inflater;

    private LinearLayout contentLayout;
    private ViewGroup parentGroup;

    private Button button;

    private RankingListView primaryList;
    private ViewResetListener resetListener;
    private View challengeView;

    /**
     * Package-visible, like activity, level and dialog, because ShareDialogListener reads it when
     * the challenge dialog is answered.
     */
    RankingStore scoreStore;

    private ShowFacebookSignView signViewOff;

    Activity activity;

    private ShowFacebookSignView signView;

    /**
     * gameState values: GAME_PLAY makes onShow reveal the content layout, GAME_ENDED reveals the
     * placeholder and also lets the lists load more, and any other value reveals the sign view.
     */
    private static final int GAME_PLAY = 1;
    private static final int GAME_LOADING = 2;
    private static final int GAME_ENDED = 3;
    private static final int GAME_SIGN_OFF = 4;
    private int gameState;

    private View placeholderView;
    private RankingListView secondaryList;
    String level;
    private ShowFacebookSignView signViewAlt;
    private DialogBuilder dialogFirst;
    private DialogBuilder dialogSecond;

    /**
     * The challenge result dialog opened by onGameEnd, kept so ShareDialogListener can dismiss it.
     */
    Dialog dialog;
    /**
     * used to avoid user clicking the button too many times in a short interval.
     */
    private long lastStartTime;

    /**
     * Registers itself with ViewUtil so onShow and onHide can be called back, and takes its
     * starting currentStatus from the current login state.
     */
    public GameViewHelper(Activity activity, String currentLevel) {
        this.level = currentLevel;

        this.activity = activity;
        inflater = LayoutInflater.from(activity);

        // Both lists start on the constructor's level and take this helper as their LoadCondition,
        // answered by canLoadMore.
        primaryList = new RankingListView(this.activity, currentLevel);
        secondaryList = new RankingListView(this.activity, currentLevel);

        primaryList.setLoadCondition(this);
        secondaryList.setLoadCondition(this);

        scoreStore = RankingStore.getInstance(activity);

        ViewUtil.setCallback(this);

        if (RankingStore.getInstance(this.activity).isLoggedIn()) {
            currentStatus = 1;
        } else {
            currentStatus = 0;
        }
    }

    /**
     * Built once and reused, with the login page loaded only on first creation; every game and
     * sign-in callback touches signView, so this must run before them.
     */
    public View getSignView() {
        if (signView == null) {
            signView = new ShowFacebookSignView(activity);
            signView.loadLoginPage();
        }
        return signView;
    }

    /**
     * The content layout is inflated once and reused; a list or sign view is inserted at index 0
     * on every call, in place of the one an earlier call put there.
     */
    public View createContentView(ViewGroup parent, boolean attachToRoot) {
        parentGroup = parent;

        // On the first call the layout is inflated and its button looked up; later calls keep both
        // and only drop the old index-0 child before a fresh one goes in.
        if (contentLayout == null) {
            contentLayout = (LinearLayout) inflater.inflate(LayoutIds.rankingContent, parent, attachToRoot);
            button = (Button) contentLayout.findViewById(ResId.rankingButton);
        } else {
            contentLayout.removeViewAt(0);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (RankingStore.getInstance(activity).isLoggedIn()) {
            contentLayout.addView(primaryList.getView(), 0, params);
        } else {
            // A new sign-in view on each signed-out call, so signViewOff names the one just
            // inserted.
            signViewOff = new ShowFacebookSignView(activity);
            signViewOff.setBackgroundResource(StringIds.panelBackground);
            contentLayout.addView(signViewOff, 0, params);
        }
        // Hidden until onGameStart or onShow reveals it.
        contentLayout.setVisibility(View.GONE);

        return contentLayout;
    }

    /**
     * Works only after createContentView, which looks up the button.
     */
    public void setButtonClickListener(View.OnClickListener listener) {
        button.setOnClickListener(listener);

    }

    public void setResetListener(ViewResetListener listener) {
        resetListener = listener;
    }

    public void onGameStart(String level) {
        LogUtil.debug(TAG, "gameStart :" + level);

        // The first start records the time; a start within 1000 ms returns without updating
        // lastStartTime, so starts at 5000, 5600 and 6100 ms run, are ignored and run, the last
        // measured from 5000.
        if (lastStartTime == 0) {
            lastStartTime = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - lastStartTime < 1000) { // ignore starts within a second of the last one
            return;
        } else {
            lastStartTime = System.currentTimeMillis();
        }

        gameState = GAME_PLAY;
        signView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        placeholderView.setVisibility(View.GONE);

        // levels above 4 are the challenge variants of levels 1 to 4
        int lev = Integer.parseInt(level);
        boolean isChallenge = lev > 4;
        // For example "6" becomes level "2" with isChallenge true, while "3" stays as it is.
        if (lev > 4) {
            lev = lev - 4;
            level = String.valueOf(lev);
        }

        this.level = level;

        // Leaving a challenge for a normal game swaps the summary back out for the ranking list,
        // or for the sign-in view when signed out.
        if (currentStatus == 2 && !isChallenge) {
            contentLayout.removeView(challengeView);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            boolean loggedIn = RankingStore.getInstance(activity).isLoggedIn();
            contentLayout.addView(loggedIn ? primaryList.getView() : signViewOff, 0, params);
            currentStatus = loggedIn ? 1 : 0;
        }

        if (isChallenge) {
            LogUtil.debug(TAG, "isChallenge gameStart :" + level + " mCurrentStatus:" + currentStatus);
            // Take out whichever view index 0 held, per currentStatus, before the summary goes in.
            if (currentStatus == 0) {
                contentLayout.removeView(signViewOff);
            } else if (currentStatus == 1) {
                contentLayout.removeView(primaryList.getView());
            }
            // A summary already in place is refilled with the current opponent record instead of
            // being rebuilt.
            if (currentStatus != 2) {
                challengeView = RankingDialogHelper.getInstance().createSummaryView(activity);
                challengeView.setBackgroundResource(StringIds.panelBackground);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                contentLayout.addView(challengeView, 0, params);

                currentStatus = 2;
            } else {
                RankingDialogHelper.getInstance().bindSummaryView(activity, challengeView);
            }
        } else {
            // Here currentStatus is 0 or 1, so the primary list loads only when it, not the
            // sign-in view, holds index 0.
            showRankingList(level);
        }
    }

    public void onGameEnd(String level, String score) {
        LogUtil.debug(TAG, "gameEnd :" + level);


        gameState = GAME_ENDED;

        signView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        placeholderView.setVisibility(View.VISIBLE);

        // The new score is kept only if it is numerically higher: stored "12.5" and new "13" saves
        // "13", new "12" keeps "12.5"; with no stored score the new one is saved unconditionally.
        String localBest = scoreStore.getScore(level);
        if (localBest != null) {
            try {
                float currentScore = Float.parseFloat(localBest);
                float newScore = Float.parseFloat(score);
                if (newScore > currentScore) {
                    scoreStore.saveScore(level, score);
                }
            } catch (NumberFormatException e) {
            }
        } else {
            scoreStore.saveScore(level, score);
        }

        int lev = Integer.parseInt(level);
        boolean isChallenge = lev > 4;
        if (lev > 4) {
            lev = lev - 4;
        }

        // this.level keeps the raw level, so a challenge level such as "6" stays "6", while
        // newLevel is reduced to "2".
        this.level = level;
        String newLevel = String.valueOf(lev);
        if (isChallenge) {
            LogUtil.debug(TAG, "isChallenge gameEnd :" + level + " mCurrentStatus:" + currentStatus);

            // The summary leaves index 0, and the primary list or the sign-in view replaces it
            // depending on login state.
            contentLayout.removeView(challengeView);
            // Signed out, the sign-in views stand where the lists would be.
            boolean loggedIn = RankingStore.getInstance(activity).isLoggedIn();
            if (loggedIn) {
                // Signed in, the secondary list shows its loading state until the dialog's
                // listener submits the score.
                secondaryList.showLoading();
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            contentLayout.addView(loggedIn ? primaryList.getView() : signViewOff, 0, params);
            currentStatus = loggedIn ? 1 : 0;


            if (gameState == GAME_ENDED) {

                // The listener carries the score and the reduced level and submits them when the
                // positive or neutral button is used.
                dialog = RankingDialogHelper.getInstance().showChallengeDialog(activity, new ShareDialogListener(this, score, newLevel), score);
            }
        } else {

            // Normal levels submit the score to the secondary list at once.
            showRankingResult(level, score);
        }
    }

    /**
     * Signed in, the placeholder is the secondary list; signed out, a new sign-in view is kept in
     * signViewAlt so onShow can later take it out of parentGroup. Either way it starts hidden.
     */
    public View createPlaceholderView(ViewGroup parent, boolean attachToRoot) {
        if (RankingStore.getInstance(activity).isLoggedIn()) {
            placeholderView = secondaryList.getView();
        } else {
            signViewAlt = new ShowFacebookSignView(activity);
            signViewAlt.setBackgroundResource(StringIds.panelBackground);
            placeholderView = signViewAlt;
        }

        placeholderView.setVisibility(View.GONE);

        return placeholderView;
    }

    public void showRankingList(String level) {
        // Runs at status 1 or 2, so nothing loads while a sign-in view holds index 0.
        if (currentStatus >= 1) {
            primaryList.loadLevel(level);
        }
    }

    public void showRankingResult(String level, String score) {
        if (currentStatus >= 1) {
            secondaryList.submitScore(level, score);
        }
    }

    @Override
    public void onPositiveClick() {
        if (dialogFirst != null) {
            dialogFirst.dismiss();
        }

        if (dialogSecond != null) {
            dialogSecond.dismiss();
        }
    }

    @Override
    public void onNegativeClick() {

    }

    /**
     * Reloads the secondary list, the one shown in the placeholder after a game ends.
     */
    public void updateRankingList(String level) {
        if (currentStatus >= 1) {
            secondaryList.loadLevel(level);
        }
    }

    @Override
    public void onNeutralClick() {
        if (dialogFirst != null) {
            dialogFirst.dismiss();
        }

        if (dialogSecond != null) {
            dialogSecond.dismiss();
        }
    }

    /**
     * Shows only the sign view and records GAME_SIGN_OFF, which makes a later onShow keep the sign
     * view visible.
     */
    public void showSignState() {
        gameState = GAME_SIGN_OFF;
        signView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        placeholderView.setVisibility(View.GONE);
    }

    /**
     * Hides all three views; a later onShow treats GAME_LOADING like GAME_SIGN_OFF and reveals the
     * sign view.
     */
    public void showLoadingState() {
        gameState = GAME_LOADING;
        signView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        placeholderView.setVisibility(View.GONE);
    }

    @Override
    public void onShow() {
        // Coming from signed out, both sign-in views give way to the lists: signViewOff at content
        // index 0 and signViewAlt in parentGroup. This needs createPlaceholderView to have built
        // signViewAlt while signed out, and parentGroup to still hold it.
        if (currentStatus == 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            contentLayout.removeView(signViewOff);
            contentLayout.addView(primaryList.getView(), 0, params);

            signViewAlt.getLayoutParams();
            parentGroup.removeView(signViewAlt);

            RelativeLayout.LayoutParams paramsAlt = new RelativeLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The replacement placeholder gets RelativeLayout params with a top margin from the
            // resultTopMargin dimension.
            paramsAlt.setMargins(0, activity.getResources().getDimensionPixelSize(ImageDimens.resultTopMargin), 0, 0);
            placeholderView = secondaryList.getView();
            parentGroup.addView(placeholderView, paramsAlt);
            placeholderView.setVisibility(View.GONE);
        }
        // Set to 1 on every call, even when a challenge summary held index 0.
        currentStatus = 1;

        // gameState picks the view to reveal and the list to reload: playing reloads the primary
        // list, ended reloads the secondary one.
        if (gameState == GAME_PLAY) {
            showRankingList(level);

            signView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            placeholderView.setVisibility(View.GONE);
        } else if (gameState == GAME_ENDED) {
            updateRankingList(level);

            signView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            placeholderView.setVisibility(View.VISIBLE);
        } else {
            signView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            placeholderView.setVisibility(View.GONE);
        }

        signView.refreshStatus();
    }

    @Override
    public boolean canLoadMore() {
        // Lists may load more only after a game has ended.
        return gameState == GAME_ENDED;
    }

    @Override
    public void onHide() {
        // Clears everything under parentGroup, placeholder included, and leaves rebuilding to the
        // reset listener when one is set.
        currentStatus = 0;
        signView.refreshStatus();
        parentGroup.removeAllViews();
        if (resetListener != null) {
            resetListener.resetView();
        }
    }


}
