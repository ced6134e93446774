/*
 * Builds and drives a ranking page for one level. getView inflates the page once, and it must come
 * first because every later call touches the views it finds. loadLevel or submitScore shows the
 * spinner and submits a request through AppManager with this object as listener. onResult rereads
 * the user's stored record and renderPage rebuilds the rows, optionally opening a reusable compare
 * dialog. The dialog's share button, or a tapped highlight row, opens FacebookSignInActivity at a
 * RankApi URL.
 */
package com.veltevia.toptenz.ranking;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltevia.toptenz.DrawableIds;
import com.veltevia.toptenz.LayoutIds;
import com.veltevia.toptenz.ResId;
import com.veltevia.toptenz.ResString;
import com.veltevia.toptenz.imageloader.ImageLoader;
import com.veltevia.toptenz.fetch.queue.AppManager;
import com.veltevia.toptenz.model.PlayerRecord;
import com.veltevia.toptenz.model.RankingResult;
import com.veltevia.toptenz.net.ProgressListener;
import com.veltevia.toptenz.net.http.NetResponse;
import com.veltevia.toptenz.net.http.ResultCode;
import com.veltevia.toptenz.net2.RankApi;
import com.veltevia.toptenz.sign.FacebookSignInActivity;
import com.veltevia.toptenz.ui.BitmapHolder;
import com.veltevia.toptenz.ui.RoundImageView;
import com.veltevia.toptenz.ui.dialog.DialogBuilder;
import com.veltevia.toptenz.ui.dialog.DialogCallback;
import com.veltevia.toptenz.ui.dialog.StyledDialog;
import com.veltevia.toptenz.i.RankingStore;
import com.veltevia.toptenz.i.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RankingListView implements View.OnClickListener, ProgressListener, DialogCallback {
	private LayoutInflater inflater;
	private View rootView;
	private Button signButton;
	private LinearLayout listContainer;
	private ImageView loadingIcon;
	private TextView loadingText;
	private HorizontalScrollView scrollView;
	private final Activity activity;
	private String level;
	/**
	 * Created when the compare dialog is first built and reused by every later bindCompareViews
	 * call.
	 */
	private RankingItemHolder holder;
	/**
	 * The user's own record for the level, read from RankingStore; renderPage overwrites its level
	 * and rank before drawing it as the trailing row.
	 */
	private PlayerRecord rankData;
	/**
	 * Optional gate for the compare dialog; null counts as allowed.
	 */
	private LoadCondition loadCondition;
	private StyledDialog shareDialog;
	/**
	 * Last value given to submitScore, copied into rankData by renderPage; stays null until
	 * submitScore runs.
	 */
	private String score;
	/**
	 * Opponent record from the latest result that opened the compare dialog, read by
	 * onPositiveClick for the share request.
	 */
	private PlayerRecord currentUser;
	
	public RankingListView(Activity activity, String level) {
		this.activity = activity;
		this.level = level;
		inflater = LayoutInflater.from(activity);
		rankData = RankingStore.getInstance(activity).getRankInfo(this.level);
	}
	
	/**
	 * Stores the eight field views in a fresh holder; titleText is left for showCompareDialog to
	 * take from the builder.
	 */
	private View inflateCompareView(PlayerRecord mine, PlayerRecord other) {
		View view = inflater.inflate(LayoutIds.compareDialog, null);

		
		holder = new RankingItemHolder();
		holder.myAvatar = (RoundImageView) view.findViewById(ResId.compareMyAvatar);
		holder.myName = (TextView) view.findViewById(ResId.compareMyName);
		holder.myRank = (TextView) view.findViewById(ResId.compareMyRank);
		holder.myRecord = (TextView) view.findViewById(ResId.compareMyRecord);

		holder.otherAvatar = (RoundImageView) view.findViewById(ResId.compareOtherAvatar);
		holder.otherName = (TextView) view.findViewById(ResId.compareOtherName);
		holder.otherRank = (TextView) view.findViewById(ResId.compareOtherRank);
		holder.otherRecord = (TextView) view.findViewById(ResId.compareOtherRecord);

		return view;
	}
	
	private void addRankRow(PlayerRecord record, ViewGroup parent, int pos) {
		View view = inflater.inflate(LayoutIds.rankRow, parent, false);

		ImageView separator = (ImageView) view.findViewById(ResId.rowDivider);
		TextView rankText = (TextView) view.findViewById(ResId.rowRank);
		TextView timeText = (TextView) view.findViewById(ResId.rowTime);
		RoundImageView iconImage = (RoundImageView) view.findViewById(ResId.rowAvatar);
		TextView nameText = (TextView) view.findViewById(ResId.rowName);
		
		// The name field is filled from getPicture(), and the avatar gets getName() as its key and
		// getOpenId() as its URL, the same mapping every row builder uses.
		nameText.setText(record.getPicture());
		rankText.setText(String.valueOf(record.getRank()));
		timeText.setText(record.getLevel()+"\"");
		// Only the row at pos 0 hides its divider; pos keeps counting across all row kinds in
		// renderPage.
		if (pos == 0)
			separator.setVisibility(View.GONE);
		else separator.setVisibility(View.VISIBLE);
		
		loadAvatar(iconImage, 3, record.getName(), record.getOpenId(), 3, DrawableIds.defaultAvatar, true);
		parent.addView(view);
	}
	
	/**
	 * Shorter row for the user's own entry, without the time field; its avatar is requested with
	 * size 4 where other rows pass 3.
	 */
	private void addSimpleRow(PlayerRecord record, ViewGroup parent, int pos) {
		View view = inflater.inflate(LayoutIds.selfRankRow, parent, false);

		ImageView separator = (ImageView) view.findViewById(ResId.rowDivider);
		TextView rankText = (TextView) view.findViewById(ResId.rowRank);
		RoundImageView iconImage = (RoundImageView) view.findViewById(ResId.rowAvatar);
		TextView nameText = (TextView) view.findViewById(ResId.rowName);
		
		rankText.setText(String.valueOf(record.getRank()));
		nameText.setText(record.getPicture());
		if (pos == 0)
			separator.setVisibility(View.GONE);
		else separator.setVisibility(View.VISIBLE);
		
		loadAvatar(iconImage, 3, record.getName(), record.getOpenId(), 4, DrawableIds.defaultAvatar, true);
		parent.addView(view);
	}
	
	/**
	 * Requires showCompareDialog to have set holder.titleText; the title is picked again on every
	 * call.
	 */
	private void bindCompareViews(PlayerRecord mine, PlayerRecord other) {
		String title = ViewUtil.getRandomText(activity, other.getPicture());
		holder.titleText.setText(title);
		loadAvatar(holder.myAvatar, 3, mine.getName(), mine.getOpenId(), 3, DrawableIds.defaultAvatar, true);
		holder.myName.setText(mine.getPicture());
		holder.myRank.setText(String.valueOf(mine.getRank()));
		holder.myRecord.setText(mine.getLevel());
		
		loadAvatar(holder.otherAvatar, 3, other.getName(), other.getOpenId(), 3, DrawableIds.defaultAvatar, true);
		holder.otherName.setText(other.getPicture());
		// The opponent's rank is one more than the user's rather than read from other: a user at
		// rank 5 sees the opponent at 6.
		holder.otherRank.setText(String.valueOf(mine.getRank() + 1));
		holder.otherRecord.setText(other.getLevel());
		
	}
	
	private void addHighlightRow(PlayerRecord record, ViewGroup parent, int pos) {
		View view = inflater.inflate(LayoutIds.friendRankRow, parent, false);
		
		TextView statusText = (TextView) view.findViewById(ResId.rowStatus);
		ImageView separator = (ImageView) view.findViewById(ResId.rowDivider);
		ImageView starImage = (ImageView) view.findViewById(ResId.rowStar);

		RoundImageView iconImage = (RoundImageView) view.findViewById(ResId.rowAvatar);
		TextView nameText = (TextView) view.findViewById(ResId.rowName);
		
		// Starts from the plain star and switches to the done star and status text only when the
		// player's name is in ViewUtil's list; a null list keeps the defaults.
		starImage.setImageResource(DrawableIds.rowStarIcon);
		
		nameText.setText(record.getPicture());
		ArrayList<String> friendIds = ViewUtil.getList();
		if (friendIds != null && friendIds.contains(record.getName())) {
			starImage.setImageResource(DrawableIds.rowStarDoneIcon);
			statusText.setText(ResString.rowStatusDone);
		}
		if (pos == 0)
			separator.setVisibility(View.GONE);
		else separator.setVisibility(View.VISIBLE);
		loadAvatar(iconImage, 3, record.getName(), record.getOpenId(), 3, DrawableIds.defaultAvatar, true);
		
		// The tag lets onClick tell these rows from the action button and recover the record to
		// invite.
		view.setTag(record);
		view.setOnClickListener(this);
		
		parent.addView(view);
	}
	
	private void findViews() {
		signButton = (Button) rootView.findViewById(ResId.rankActionButton);
		listContainer = (LinearLayout) rootView.findViewById(ResId.rankList);
		loadingIcon = (ImageView) rootView.findViewById(ResId.loadingIcon);
		loadingText = (TextView) rootView.findViewById(ResId.loadingText);
		
		scrollView = (HorizontalScrollView) rootView.findViewById(ResId.rankScroll);
		signButton.setOnClickListener(this);
	}
	
	/**
	 * Inflates on first call and returns the same view afterwards.
	 */
	public View getView() {
		if (rootView == null) {
			rootView = inflater.inflate(LayoutIds.rankingPage, null); 
			findViews();
		}
		return rootView;
	}
	
	@Override
	public void onProgress(int type, int what, int page, long arg2,
			long arg3) {
		
	}

	/**
	 * Only a successful response with a payload is handled; a failure leaves the spinner running.
	 */
	@Override
	public void onResult(int type, int cmd, NetResponse data) {
		if (data.getState() == ResultCode.Succeed && data.getPayload() != null) {
			RankingResult lr = (RankingResult) data.getPayload();
			if (lr!=null) {
				hideLoading();
			}
			rankData = RankingStore.getInstance(activity).getRankInfo(this.level);
			renderPage(lr);
		}
		
	}
	
	public void setLoadCondition(LoadCondition loadCondition) {
		this.loadCondition = loadCondition;
	}
	
	/**
	 * Sets name as the view's URL key before loading; a BitmapHolder returned at once is drawn
	 * immediately, otherwise defaultResId is shown and the callback is left with the loader.
	 */
	public void loadAvatar(RoundImageView imageView, int type, String name, String url, int size, int defaultResId, boolean cacheable) {
		imageView.setImageUrl(name);
		RoundImageCallback callback = new RoundImageCallback(imageView, type, name);
		BitmapHolder holder = ImageLoader.getInstance().loadImage(type, url, name, size, callback, cacheable);
		if(holder != null)
			imageView.loadBitmap(name, holder, type);
		else
			imageView.setImageResource(defaultResId);
	}

	/**
	 * The reply returns through onResult; only the level is sent.
	 */
	public void loadLevel(String level) {
		showLoading();
		this.level = level;
		HashMap<String,Object> params = new HashMap<String,Object>();
		params.put("level", level);
		AppManager.getInstance().submitRequest(3, this, 3, params);
	}
	
	/**
	 * Also keeps the score so renderPage can write it into the user's own row.
	 */
	public void submitScore(String level, String score) {
		this.level = level;
		showLoading();
		HashMap<String,Object> params = new HashMap<String,Object>();
		params.put("level", level);
		params.put("score", score);
		this.score = score;
		AppManager.getInstance().submitRequest(3, this, 4, params);
	}
	
	/**
	 * Shows the action button only when the result has more, then clears the list. Each item
	 * becomes a highlight row when its getScore() is 2 and a rank row otherwise, followed by the
	 * self row and possibly the dialog.
	 */
	private void renderPage(RankingResult lr) {
		if (lr.isHasMore()) {
			signButton.setVisibility(View.VISIBLE);
		} else {
			signButton.setVisibility(View.INVISIBLE);
		}
		listContainer.removeAllViews();
		int pos = 0;
		if (lr.getItems()!=null) {
			for (PlayerRecord rd : (List<PlayerRecord>) lr.getItems()) {
				if (rd.getScore()==2) {
					addHighlightRow(rd, listContainer, pos++);
				} else {
					addRankRow(rd, listContainer, pos++);
				}
			}
		}
		
		// The user's record takes the submitted score as its level and the result's pageSize as
		// its rank.
		rankData.setLevel(score);
		rankData.setRank(lr.getPageSize());
		  
		// With pageSize 12 a self row is appended after the items; with 8 none is.
		if (lr.getPageSize() > 10) {
			addSimpleRow(rankData, listContainer, pos++);
		}
		
		// Opens only when the gate allows it or is absent, pageSize is below page, and info is
		// present: pageSize 4 with page 5 qualifies, 5 with 5 does not.
		if ((loadCondition == null || loadCondition.canLoadMore()) && lr.getPageSize() < lr.getPage()) {
			if (lr.getInfo() != null) {
					showCompareDialog(this, rankData, lr.getInfo());
					currentUser = lr.getInfo();
				}
		}
	}
	
	/**
	 * The dialog is built once with title, share button and cancelable flag; every call then
	 * rebinds the views and shows it. titleText must be taken from the builder here because
	 * bindCompareViews writes to it.
	 */
	public void showCompareDialog(DialogCallback callback, PlayerRecord mine, PlayerRecord other) {
		if (shareDialog == null) {
			DialogBuilder builder = new DialogBuilder(activity, callback);
			builder.setCustomView(inflateCompareView(mine, other));
			builder.setPositiveText(activity.getResources().getString(ResString.compareShare));
			String title = ViewUtil.getRandomText(activity, other.getPicture());
			builder.setTitle(title);
			builder.setCancelable(true);
			shareDialog = builder.create();
			holder.titleText = builder.getTitleView();
		}
		
		bindCompareViews(mine, other);
		shareDialog.show();
	}

	/**
	 * Clearing first restarts the animation when called while already loading.
	 */
	public void showLoading() {
		scrollView.setVisibility(View.INVISIBLE);
		loadingText.setVisibility(View.VISIBLE);
		loadingIcon.setVisibility(View.VISIBLE);
		
		loadingIcon.clearAnimation();
		Animation anim = AnimationUtils.loadAnimation(activity, LayoutIds.loadingAnimation);
		loadingIcon.startAnimation(anim);
	}
	
	/**
	 * Shows the list scrolled back to its start.
	 */
	public void hideLoading() {
		scrollView.setVisibility(View.VISIBLE);
		scrollView.scrollTo(0, 0);
		loadingText.setVisibility(View.GONE);
		loadingIcon.setVisibility(View.GONE);
		loadingIcon.clearAnimation();
	}

	/**
	 * Passes the opponent's name plus five strings (from currentUser, the level's game name, a
	 * fixed label, and the level values of rankData and currentUser) to RankApi.feedFriends, opens
	 * that URL, then closes the dialog.
	 */
	@Override
	public void onPositiveClick() {
		ArrayList<String> mst = new ArrayList<String>();
		if (currentUser != null) {
			mst.add(currentUser.getName());
		}
		FacebookSignInActivity.start(activity, RankApi.feedFriends(activity, "4", mst, new String[]{
				currentUser.getPicture(),ViewUtil.getGameName(level), "Crazy Run", rankData.getLevel(), currentUser.getLevel()
		}));
		if (shareDialog != null)
			shareDialog.dismiss();
	}

	@Override
	public void onNegativeClick() {
	}

	@Override
	public void onNeutralClick() {
		if (shareDialog != null)
			shareDialog.dismiss();
	}
	
	/**
	 * The action button opens ViewUtil's dialog; a tagged row opens the sign-in activity at the
	 * inviteFriends URL for that player's name.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == ResId.rankActionButton) {
			ViewUtil.showDialog(activity);
		} else if (v.getTag() instanceof PlayerRecord) {
			PlayerRecord rd = (PlayerRecord) v.getTag();
			ArrayList<String> mst = new ArrayList<String>();
			mst.add(rd.getName());
			FacebookSignInActivity.start(activity, RankApi.inviteFriends(activity, "1", mst));
		}
	}
}
