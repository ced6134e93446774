/*
 * Binds PlayerRecord items to ranking rows. Each row shows a 1-based rank, an avatar, name and
 * note text, and exactly one of two buttons, chosen by the record's score. Rows are recycled
 * through a ViewHolder kept in the view's tag, and new click listeners are attached on every bind
 * so that they carry the current record and position. Button taps go to the ItemActionListener
 * together with the catalog set by setCatalog, and are then reported to InfocHelper through
 * reportAction.
 */
package com.veltevia.toptenz.ranking;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltevia.toptenz.DrawableIds;
import com.veltevia.toptenz.LayoutIds;
import com.veltevia.toptenz.ResId;
import com.veltevia.toptenz.ResString;
import com.veltevia.toptenz.imageloader.ImageLoader;
import com.veltevia.toptenz.model.PlayerRecord;
import com.veltevia.toptenz.ui.BitmapHolder;
import com.veltevia.toptenz.ui.RoundImageView;
import com.drarivik.common.kinfoc.InfocHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankingAdapter extends ArrayAdapter {
    private Context context = null;
    ItemActionListener listener = null;
    /**
     * Set by setCatalog. reportAction reads its name, so it must be set before any button in a row
     * is tapped.
     */
    CatalogBean catalog;

    public RankingAdapter(Context context, List list,
                          ItemActionListener listener) {
        super(context, 0, list);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Sends one tab event with area 5, viewtype 2 and site 0. The action is 5 for the primary
     * button and 6 for the secondary one, and the remark is the catalog name.
     */
    void reportAction(int action) {
        Map params = new HashMap();
        params.put("area", String.valueOf(5));
        params.put("viewtype", String.valueOf(2));
        params.put("site", String.valueOf(0));
        params.put("action", String.valueOf(action));
        params.put("remark", this.catalog.name);
        InfocHelper.reportTabShow(this.context, params);
    }

    public void setCatalog(CatalogBean catalog) {
        this.catalog = catalog;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder(this);
            view = View.inflate(context,
                    LayoutIds.rankingListItem, null);
            holder.rankView = ((TextView) view.findViewById(ResId.rankNumber));
            holder.avatarView = ((RoundImageView) view.findViewById(ResId.avatar));
            holder.nameView = ((TextView) view.findViewById(ResId.nameText));
            holder.noteView = ((TextView) view.findViewById(ResId.scoreText));
            holder.primaryButton = ((TextView) view.findViewById(ResId.primaryButton));
            holder.secondaryButton = view.findViewById(ResId.actionButton);
            holder.badgeView = ((ImageView) view.findViewById(ResId.badgeImage));
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Taps on the row body are swallowed, so only the two buttons act.
        view.setOnClickListener(new NoopClickListener(this));
        Log.d("SubBoardFriendsAdapter", "getView(" + position + ")");

        // getName() supplies the avatar URL and getPicture() the displayed name, while the loader
        // also receives getOpenId().
        PlayerRecord info = (PlayerRecord) getItem(position);
        String url = info.getName();
        RoundImageView avatar = holder.avatarView;
        avatar.setImageUrl(url);
        RoundImageCallback callback = new RoundImageCallback(avatar,
                2, url);
        BitmapHolder bitmap = ImageLoader.getInstance().loadImage(2, info.getOpenId(), url,
                1, callback, true);
        // A bitmap returned right away is shown now; otherwise the default avatar fills the slot.
        if (bitmap != null) {
            avatar.loadBitmap(url, bitmap, 2);
        } else {
            avatar.setImageResource(DrawableIds.defaultAvatar);
        }

        String text = "";
        if (!TextUtils.isEmpty(info.getLevel())) {
            text = info.getLevel();
        }

        // from rank 100 on, the rank goes in the name slot and name and score share one line
        if (position >= 99) {
            // Example: position 99 leaves the rank column blank, puts "100" in the name view, and
            // formats the name and the quoted level into the note view with rankItemFormat.
            holder.rankView.setText("");
            holder.nameView.setText(String.valueOf(1 + position));
            holder.noteView.setText(this.context.getResources()
                    .getString(ResString.rankItemFormat, info.getPicture(), new StringBuilder(String.valueOf(text)).append("\"").toString()));
        } else {
            holder.rankView.setText(String.valueOf(1 + position));
            holder.nameView.setText(info.getPicture());
            // With no level the note is cleared, which also removes text left over from a recycled
            // row.
            if (TextUtils.isEmpty(text)) {
                holder.noteView.setText("");
            } else {
                holder.noteView.setText(new StringBuilder(String.valueOf(text)).append("\"").toString());
            }
        }

        // Replaced on every bind, because a recycled row would otherwise keep the listeners of the
        // record it showed before.
        holder.primaryButton.setOnClickListener(new PrimaryClickListener(this,
                info, position));
        holder.secondaryButton.setOnClickListener(new SecondaryClickListener(
                this, info, position));
        // Score 2 shows only the secondary button; any other score shows only the primary one.
        if (info.getScore() == 2) {
            holder.primaryButton.setVisibility(View.GONE);
            holder.secondaryButton.setVisibility(View.VISIBLE);
        } else {
            holder.primaryButton.setVisibility(View.VISIBLE);
            holder.secondaryButton.setVisibility(View.GONE);
        }

        return view;
    }
}
