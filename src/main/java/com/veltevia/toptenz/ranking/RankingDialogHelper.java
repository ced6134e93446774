/*
 * Builds the challenge views from the stored user and opponent records. One is a result dialog
 * comparing the player's time with the opponent's stored score; the other is a summary panel
 * showing only the opponent. One shared instance keeps the current dialog builder, which
 * createChallengeView titles, so showChallengeDialog creates the builder before building the view.
 * Avatars go through loadAvatar, which shows a bitmap the loader returns or a default image and
 * lets RoundImageCallback fill in a late one. In the opponent PlayerRecord, getName holds the
 * avatar id, getOpenId the picture, getPicture the display name and getLevel the score, matching
 * RankingRequest's field mapping.
 */
package com.veltevia.toptenz.ranking;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.veltevia.toptenz.DrawableIds;
import com.veltevia.toptenz.LayoutIds;
import com.veltevia.toptenz.ResId;
import com.veltevia.toptenz.ResString;
import com.veltevia.toptenz.StringIds;
import com.veltevia.toptenz.imageloader.ImageLoader;
import com.veltevia.toptenz.model.FriendInfo;
import com.veltevia.toptenz.model.PlayerRecord;
import com.veltevia.toptenz.i.RankingStore;
import com.veltevia.toptenz.ui.BitmapHolder;
import com.veltevia.toptenz.ui.RoundImageView;
import com.veltevia.toptenz.ui.dialog.DialogBuilder;
import com.veltevia.toptenz.ui.dialog.DialogCallback;

public class RankingDialogHelper {
    private DialogBuilder challengeDialog;

    private static RankingDialogHelper instance = null;

    /**
     * Created lazily on first use and then shared by every caller.
     */
    public static RankingDialogHelper getInstance() {
        if (instance == null) {
            instance = new RankingDialogHelper();
        }

        return instance;
    }

    private View createChallengeView(Context context, String time) {
        View view = View.inflate(context, LayoutIds.challengeDialog, null);

        FriendInfo userInfo = RankingStore.getInstance(context).getUser();
        PlayerRecord pkInfo = RankingStore.getInstance(context).getPkInfo();

        boolean success;
        // A win needs a strictly greater time: "20.5" against a stored "18" wins, and a tie at
        // "18" loses.
        if (Float.parseFloat(time) > Float.parseFloat(pkInfo.getLevel())) {
            success = true;
        } else {
            success = false;
        }

        // us

        View win = view.findViewById(ResId.winLayout);

        RoundImageView winPortrait = (RoundImageView) view.findViewById(ResId.winPortrait);
        TextView winName = (TextView) view.findViewById(ResId.winName);
        TextView winResult = (TextView) view.findViewById(ResId.winResult);

        // enemy

        View lose = view.findViewById(ResId.loseLayout);

        RoundImageView losePortrait = (RoundImageView) view.findViewById(ResId.losePortrait);
        TextView loseName = (TextView) view.findViewById(ResId.loseName);
        TextView loseResult = (TextView) view.findViewById(ResId.loseResult);

        if (success) {

            win.setVisibility(View.VISIBLE);
            lose.setVisibility(View.INVISIBLE);

            winPortrait.setBorderColor(context.getResources().getColor(StringIds.borderColor));
            losePortrait.setBorderColor(Color.WHITE);

            // Titles challengeDialog, so this works only after showChallengeDialog has assigned
            // the builder; the win title formats in the opponent's display name.
            challengeDialog.setTitle(context.getResources().getString(ResString.challengeWin,pkInfo.getPicture()));
        } else {

            win.setVisibility(View.INVISIBLE);
            lose.setVisibility(View.VISIBLE);

            winPortrait.setBorderColor(Color.WHITE);
            losePortrait.setBorderColor(context.getResources().getColor(StringIds.borderColor));

            challengeDialog.setTitle(context.getResources().getString(ResString.challengeLose));
        }

        // The player's avatar uses FriendInfo's id and picture; the opponent's uses getName as id
        // and getOpenId as picture.
        loadAvatar(winPortrait, userInfo.getId(), userInfo.getPicture());
        loadAvatar(losePortrait, pkInfo.getName(), pkInfo.getOpenId());

        winName.setText(userInfo.getName());
        winResult.setText(time + "\"");

        loseName.setText(pkInfo.getPicture());
        loseResult.setText(pkInfo.getLevel() + "\"");

        return view;
    }

    /**
     * The id goes on the view first so RoundImageCallback.isReady can later tell whether the view
     * still wants this image. A bitmap the loader returns at once is shown; otherwise the default
     * avatar stays until the callback delivers one.
     */
    private void loadAvatar(RoundImageView avatarView, String id, String picture) {
        avatarView.setImageUrl(id);

        int mode = 2;
        RoundImageCallback callback = new RoundImageCallback(avatarView, mode, id);
        BitmapHolder bitmapHolder = ImageLoader.getInstance().loadImage(mode, picture, id, 1, callback, true);
        if (bitmapHolder != null) {
            avatarView.loadBitmap(id, bitmapHolder, mode);
        } else {
            avatarView.setImageResource(DrawableIds.defaultAvatar);
        }
    }

    public Dialog showChallengeDialog(Context context, DialogCallback callback, String time) {
        // A new builder per dialog replaces the previous one, with the caller's callback handling
        // its buttons.
        challengeDialog = new DialogBuilder(context, callback);
        View content = createChallengeView(context, time);
        challengeDialog.setCustomView(content);
        challengeDialog.setPositiveText(context.getResources().getString(ResString.challengeShare));

        challengeDialog.setCancelable(true);

        return challengeDialog.show();
    }

    public View createSummaryView(Context context) {
        View view = View.inflate(context, LayoutIds.challengeSummary, null);

        PlayerRecord pkInfo = RankingStore.getInstance(context).getPkInfo();

        RoundImageView playerPortrait = (RoundImageView) view.findViewById(ResId.losePortrait);
        TextView playerName = (TextView) view.findViewById(ResId.loseName);
        TextView playerProgress = (TextView) view.findViewById(ResId.loseResult);

        loadAvatar(playerPortrait, pkInfo.getName(), pkInfo.getOpenId());

        playerName.setText(pkInfo.getPicture());
        playerProgress.setText(pkInfo.getLevel() + "\"");

        return view;
    }

    /**
     * Same binding as createSummaryView, applied to an existing summary so its opponent data is
     * refreshed without a new inflate.
     */
    public void bindSummaryView(Context context, View view) {
        PlayerRecord pkInfo = RankingStore.getInstance(context).getPkInfo();

        RoundImageView playerPortrait = (RoundImageView) view.findViewById(ResId.losePortrait);
        TextView playerName = (TextView) view.findViewById(ResId.loseName);
        TextView playerProgress = (TextView) view.findViewById(ResId.loseResult);

        loadAvatar(playerPortrait, pkInfo.getName(), pkInfo.getOpenId());

        playerName.setText(pkInfo.getPicture());
        playerProgress.setText(pkInfo.getLevel() + "\"");
    }
}
