/*
 * ListView with a pull-down refresh header and a load-more footer. The header is list position 0
 * and is hidden by selecting position 1 on attach, on a new adapter, during a fling to the top and
 * after a refresh ends. Touch scrolling in onScroll moves state between DONE, PULL_TO_REFRESH and
 * RELEASE_TO_REFRESH and updates the header; ACTION_UP in onTouchEvent turns RELEASE_TO_REFRESH
 * into LOADING and calls the listener's onRefresh. When scrolling stops with the last row in view,
 * load-more starts. The owner must call onRefreshComplete or onLoadMoreComplete to restore the
 * idle header or footer.
 */
package com.veltevia.toptenz.ranking;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltevia.toptenz.DrawableIds;
import com.veltevia.toptenz.LayoutIds;
import com.veltevia.toptenz.ResId;
import com.veltevia.toptenz.ResString;

public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {
	
	private static final String TAG = PullToRefreshListView.class.getSimpleName();
	/**
	 * Caller's listener: this view registers itself with the base class and forwards each callback
	 * here after its own handling.
	 */
	private OnScrollListener scrollListener;
	private LayoutInflater inflater;
	
	/**
	 * One of the four constants below, DONE after initViews; LOADING blocks pull handling and a
	 * second refresh.
	 */
	int state;
	private final static int DONE = 1;
	private final static int PULL_TO_REFRESH = 2;
	private final static int RELEASE_TO_REFRESH = 3;
	final static int LOADING = 4;
	
	private RotateAnimation rotateUp;
	private RotateAnimation rotateDown;
	
	private TextView headerText;
	private RelativeLayout headerView;
	private View progressView;
	private ImageView arrowView;
	private int headerHeight;
	
	private RelativeLayout footerView;
	private TextView footerText;
	private View footerProgress;
	private boolean hasMoreData = true;
	private boolean loadingMore = false;
	
	private RefreshCallback listener;
	private int headerPaddingTop;
	private int touchStartY;
	/**
	 * Set when a fling reaches the top so later fling callbacks keep reselecting position 1;
	 * cleared on every touch event and when scrolling goes idle.
	 */
	private boolean ignoreNextScroll;
	private int scrollState;
	
	public PullToRefreshListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}
	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	public PullToRefreshListView(Context context) {
		super(context);
		initViews(context);
	}
	
	/**
	 * If the header row is still at the top, reselecting position 1 hides it again. The footer is
	 * reset too, so load-more works again even after an earlier no-more result.
	 */
	public void onRefreshComplete() {
		Log.d(TAG, "onRefreshComplete");
		resetHeaderState();
		
		if (getFirstVisiblePosition() == 0) {
			invalidateViews();
			setSelection(1);
		}
		
		resetFooterState();
	}
	
	public void onLoadMoreComplete(boolean hasMoreRecords) {
		Log.d(TAG, "onLoadMoreComplete");
		loadingMore = false;
		if (hasMoreRecords) {
			footerText.setText(ResString.load_more_hint);
		} else {
			footerText.setText(ResString.load_more_no_more);
			hasMoreData = false;
		}
		footerProgress.setVisibility(View.GONE);
	}
	
	public void setOnRefreshListener(RefreshCallback listener) {
		this.listener = listener;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		setSelection(1);
	}
	
	private void initViews(Context context) {		
		rotateUp = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateUp.setInterpolator(new LinearInterpolator());
		rotateUp.setDuration(250);
		rotateUp.setFillAfter(true);
		
		rotateDown = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateDown.setInterpolator(new LinearInterpolator());
		rotateDown.setDuration(250);
		rotateDown.setFillAfter(true);
		
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		headerView = (RelativeLayout)inflater.inflate(LayoutIds.refresh_list_header, this, false);
		headerText = (TextView)headerView.findViewById(ResId.refresh_header_text);
		arrowView = (ImageView)headerView.findViewById(ResId.refresh_header_arrow);
		progressView = headerView.findViewById(ResId.refresh_header_progress);
		arrowView.setMinimumHeight(50);
		headerView.setOnClickListener(new RefreshClickListener(this));
		headerPaddingTop = headerView.getPaddingTop();
		
		addHeaderView(headerView);
		
		footerView = (RelativeLayout)inflater.inflate(LayoutIds.refresh_list_footer, this, false);
		footerText = (TextView)footerView.findViewById(ResId.refresh_footer_text);
		footerProgress = footerView.findViewById(ResId.refresh_footer_progress);
		addFooterView(footerView);
		
		// The setOnScrollListener override below only stores the caller's listener, so the base
		// class must be given this view directly.
		super.setOnScrollListener(this);
		
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		state = DONE;
	}
	
	
	/**
	 * While state is RELEASE_TO_REFRESH, replays each historical sample and sets the header top
	 * padding to the pull distance beyond headerHeight divided by 1.7. Example: touchStartY 100, a
	 * sample at 300 and headerHeight 100 give (200 - 100) / 1.7 = 58.8, cast to 58. A pull shorter
	 * than headerHeight gives negative padding, and the event's current y is not applied.
	 */
	private void updateHeaderPadding(MotionEvent event) {
		int historySize = event.getHistorySize();
		for (int i = 0; i < historySize; i++) {
			if (state == RELEASE_TO_REFRESH) {
				if (isVerticalFadingEdgeEnabled()) {
					setVerticalScrollBarEnabled(false);
				}
				int topPadding = (int) ((((int) event.getHistoricalY(i) - touchStartY) - headerHeight) / 1.7);
				headerView.setPadding(headerView.getPaddingLeft(), topPadding, headerView
						.getPaddingRight(), headerView.getPaddingBottom());
			}
		}
	}
	
	/**
	 * Measures before layout so headerHeight is known. Height is exact when the layout params give
	 * a positive height and unspecified otherwise, so a wrap_content header reports its natural
	 * height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
		int lpHeight = lp.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
	
	private void resetHeaderPadding() {
		headerView.setPadding(headerView.getPaddingLeft(), headerPaddingTop, headerView
				.getPaddingRight(), headerView.getPaddingBottom());
	}
	
	private void resetHeaderState() {
		if (state != DONE) {
			state = DONE;
			resetHeaderPadding();
			headerText.setText(ResString.refresh_pull_hint);
			
			arrowView.setImageResource(DrawableIds.refresh_arrow);
			arrowView.clearAnimation();
			arrowView.setVisibility(View.GONE);
			progressView.setVisibility(View.GONE);
		}
	}
	
	private boolean isLastItemVisible() {
		// Counts include header and footer rows. Example: first visible 5 with 8 child views gives
		// 13, at least a count of 13, so true.
		return (getFirstVisiblePosition() + getChildCount()) >= getCount();
	}
	
	private void startLoadingMore() {
		loadingMore = true;
		footerText.setText(ResString.load_more_loading);
		footerProgress.setVisibility(View.VISIBLE);
	}
	
	private void onLoadMore() {
		Log.d(TAG, "onLoadMore");
		if (listener != null) {
			listener.onLoadMore();
		}
	}
	
	private void resetFooterState() {
		loadingMore = false;
		hasMoreData = true;
		footerText.setText(ResString.load_more_hint);
		footerProgress.setVisibility(View.GONE);
	}
	
	final void startRefreshing() {
		resetHeaderPadding();
		arrowView.setVisibility(View.GONE);
		arrowView.setImageDrawable(null);
		progressView.setVisibility(View.VISIBLE);
		
		headerText.setText(ResString.refresh_loading);
		state = LOADING;
	}
	
	final void onRefresh() {
		Log.d(TAG, "onRefresh");
		if (listener != null) {
			listener.onRefresh();
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL && state == LOADING) {
			// header stays as it is while refreshing
		} else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			if (firstVisibleItem == 0) {
				arrowView.setVisibility(View.VISIBLE);
				// Release is reached once the header bottom is 20 px past its height or its top is
				// on screen. Example with headerHeight 80: bottom 100 gives RELEASE_TO_REFRESH,
				// bottom 70 gives PULL_TO_REFRESH, and 80 to 99 with a negative top changes
				// nothing.
				if ((headerView.getBottom() >= headerHeight + 20 || headerView.getTop() >= 0) && state != RELEASE_TO_REFRESH) {
					headerText.setText(ResString.refresh_release_hint);
					arrowView.clearAnimation();
					arrowView.startAnimation(rotateUp);
					state = RELEASE_TO_REFRESH;
				} else if (headerView.getBottom() < headerHeight && state != PULL_TO_REFRESH) {
					headerText.setText(ResString.refresh_pull_back_hint);
					// The only other prior state possible here is RELEASE_TO_REFRESH, so the arrow
					// turns back only after having turned up.
					if (state != DONE) {
						arrowView.clearAnimation();
						arrowView.startAnimation(rotateDown);
					}
					
					state = PULL_TO_REFRESH;
				}
				
			} else if (this.isLastItemVisible()) {
				if (!loadingMore && hasMoreData) {
					footerText.setText(ResString.load_more_hint);
				}
			} else {
				arrowView.setVisibility(View.GONE);
				resetHeaderState();
			}
			
		} else if (scrollState == SCROLL_STATE_FLING && firstVisibleItem == 0 && state != LOADING) {
			// keep the header hidden while flinging
			setSelection(1);
			// Keeps the header hidden for the rest of this fling, even on callbacks whose first
			// visible item is no longer 0.
			ignoreNextScroll = true;
		} else if (ignoreNextScroll && scrollState == SCROLL_STATE_FLING) {
			setSelection(1);
		}
		
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		if (this.scrollState == SCROLL_STATE_IDLE) {
			ignoreNextScroll = false;
			// startLoadingMore sets loadingMore before the listener runs, so further idle stops
			// during the load do not start another.
			if (hasMoreData) {
    			if (isLastItemVisible() && !loadingMore) {// begin load
    				startLoadingMore();
    				onLoadMore();
    			}
    			
    		}
		}
		
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		ignoreNextScroll = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchStartY = y;
			break;
		case MotionEvent.ACTION_UP:
			if (!isVerticalScrollBarEnabled()) {
				setVerticalScrollBarEnabled(true);
			}
			
			// This release threshold is headerHeight itself, without the 20 px margin of onScroll,
			// but refresh also requires RELEASE_TO_REFRESH; any other release at the top hides the
			// header again.
			if (getFirstVisiblePosition() == 0 && state != LOADING) {
				if ((headerView.getBottom() >= headerHeight || headerView.getTop() >= 0) && state == RELEASE_TO_REFRESH) {
					// 已拉过阈值，开始刷新
					state = LOADING;
					// Control passes to the listener, which must later call onRefreshComplete to
					// leave LOADING.
					startRefreshing();
					onRefresh();
				} else if (headerView.getBottom() < headerHeight || headerView.getTop() <= 0) {
					// 收起头部
					resetHeaderState();
					setSelection(1);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (getFirstVisiblePosition() == 0) {
				updateHeaderPadding(event);
			}
			break;
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		setSelection(1);
	}
	
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		this.scrollListener = l;
	}
}
