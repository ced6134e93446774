/*
 * Shows one catalog's ranking: a header with the signed-in user's avatar, name, stored value,
 * total and hint, and below it a pull-to-refresh list filled page by page. onCreateView reads the
 * CatalogBean from the arguments, binds the views and requests page 1. loadPage submits the
 * request through AppManager, and onResult merges the payload into items, which is the same list
 * the RankingAdapter shows. The page field drives the flow: onRefresh resets it to 1, onLoadMore
 * increments it, retry reloads it, and any page above 1 means results are appended rather than
 * replacing the list.
 */
package com.veltevia.toptenz.ranking;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.veltevia.toptenz.DrawableIds;
import com.veltevia.toptenz.LayoutIds;
import com.veltevia.toptenz.ResId;
import com.veltevia.toptenz.ResString;
import com.veltevia.toptenz.net2.RankApi;
import com.veltevia.toptenz.imageloader.ImageLoader;
import com.veltevia.toptenz.fetch.queue.AppManager;
import com.veltevia.toptenz.model.FriendInfo;
import com.veltevia.toptenz.model.PagedList;
import com.veltevia.toptenz.model.PlayerRecord;
import com.veltevia.toptenz.net.ProgressListener;
import com.veltevia.toptenz.net.http.NetResponse;
import com.veltevia.toptenz.net.http.ResultCode;
import com.veltevia.toptenz.sign.FacebookSignInActivity;
import com.veltevia.toptenz.ui.BitmapHolder;
import com.veltevia.toptenz.ui.RoundImageView;
import com.veltevia.toptenz.i.RankingStore;
import com.veltevia.toptenz.i.StringUtils;
import com.veltevia.toptenz.i.ViewUtil;
import com.drarivik.common.kinfoc.InfocHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RankingDetailFragment extends Fragment
        implements View.OnClickListener, ProgressListener, RefreshCallback {

    private CatalogBean catalog = null;
    private RoundImageView avatarView = null;
    private TextView nameView = null;
    private TextView keywordView = null;
    private TextView countView = null;
    private TextView hintView = null;
    private View countContainer = null;
    private View loadingContainer = null;
    private View retryView = null;
    private View progressView = null;
    private View progressIcon = null;
    private PullToRefreshListView listView = null;
    private RankingAdapter adapter = null;
    /**
     * Shared by reference with the adapter, so clear and addAll here appear in the list after
     * notifyDataSetChanged.
     */
    private List items = new ArrayList();
    /**
     * The 1-based page last requested. isLoadingMore treats any value above 1 as appending.
     */
    private int page = 1;
    /**
     * totalText and hintText come from the last successful reply; an empty value hides its header
     * view.
     */
    private String totalText = "";
    private String hintText = "";
    /**
     * The title from the last reply. When it is not blank, refreshHeader shows it and saves it
     * under the catalog query.
     */
    private String cachedQuery = "";

    private void loadPage(int pageIndex) {
        // The spinner replaces only an empty list, so a refresh or load-more keeps the current
        // rows visible while waiting.
        if (this.items.size() <= 0) {
            showLoading();
        }

        HashMap params = new HashMap();
        params.put("page", pageIndex);
        params.put("query", this.catalog.query);
        // This fragment is passed as the ProgressListener whose onResult receives the reply.
        AppManager.getInstance().submitRequest(2, this, 2, params);
    }

    /**
     * Same event shape as RankingAdapter.reportAction but with a site chosen by the caller.
     * onResult passes the count of score-1 items here; for example, three such items give site
     * "3".
     */
    private void reportEvent(int site, int action) {
        Map params = new HashMap();
        params.put("area", String.valueOf(5));
        params.put("viewtype", String.valueOf(2));
        params.put("site", String.valueOf(site));
        params.put("action", String.valueOf(action));
        params.put("remark", this.catalog.name);
        InfocHelper.reportTabShow(this.getActivity(), params);
    }

    /**
     * Touches only header views, so onCreateView can call it before the list and loading views are
     * looked up.
     */
    private void refreshHeader() {
        FriendInfo user = RankingStore.getInstance(this.getActivity()).getUser();
        nameView.setText(user.getName());

        String query = "";
        // A blank cachedQuery falls back to the value stored for this catalog's query. A non-blank
        // one takes priority and is saved, so a later reply with a blank title still shows it.
        if (StringUtils.isBlank(cachedQuery)) {
            query = RankingStore.getInstance(this.getActivity()).getScore(this.catalog.query);
        } else {
            query = cachedQuery;
            RankingStore.getInstance(this.getActivity()).saveScore(this.catalog.query, cachedQuery);
        }

        // Shown with a trailing double quote, or as the noScore string when nothing is known.
        if (TextUtils.isEmpty(query)) {
            keywordView.setText(ResString.noScore);
        } else {
            keywordView.setText(new StringBuilder(String.valueOf(query)).append("\"").toString());
        }

        // Here user.getId() is the avatar URL, and getPicture() is the key handed to the loader.
        String url = user.getId();
        avatarView.setImageUrl(url);
        RoundImageCallback callback = new RoundImageCallback(avatarView, 2, url);
        BitmapHolder holder = ImageLoader.getInstance().loadImage(2, user.getPicture(), url,
                1, callback, true);
        if (holder != null) {
            avatarView.loadBitmap(url, holder, 2);
        } else {
            avatarView.setImageResource(DrawableIds.defaultAvatar);
        }

        // INVISIBLE keeps the count area's space in the layout, while the hint below is removed
        // with GONE.
        if (TextUtils.isEmpty(this.totalText)) {
            countContainer.setVisibility(View.INVISIBLE);
            countView.setText("");
        } else {
            countContainer.setVisibility(View.VISIBLE);
            countView.setText(this.totalText);
        }

        if (TextUtils.isEmpty(this.hintText)) {
            hintView.setVisibility(View.GONE);
            hintView.setText("");
        } else {
            hintView.setVisibility(View.VISIBLE);
            // The hint value is formatted into rankHintFormat and rendered as HTML.
            String value = this.getActivity().getResources()
                    .getString(ResString.rankHintFormat, new Object[]{this.hintText});
            hintView.setText(Html.fromHtml(value));
        }
    }

    /**
     * Counts items whose score is 1; the result becomes the site of the success event.
     */
    private int countNewItems() {
        int i = 0;
        Iterator iterator = this.items.iterator();

        while (iterator.hasNext()) {
            if (((PlayerRecord) iterator.next()).getScore() == 1) {
                ++i;
            }
        }

        return i;
    }

    /**
     * True for any page after the first. onResult uses it to append instead of replacing, and to
     * skip event reporting.
     */
    private boolean isLoadingMore() {
        return this.page > 1;
    }

    /**
     * showLoading, showEmpty and showList each switch between the list and the loading area; only
     * showLoading runs the spin animation, restarting it on each call.
     */
    private void showLoading() {
        listView.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        retryView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        progressIcon.clearAnimation();
        Animation animation = AnimationUtils.loadAnimation(getActivity(),
                LayoutIds.loadingAnimation);
        progressIcon.startAnimation(animation);
    }

    private void showEmpty() {
        listView.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        // retryView is the retry button, whose click reloads the current page.
        retryView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        progressIcon.clearAnimation();
    }

    private void showList() {
        listView.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);
        retryView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        progressIcon.clearAnimation();
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes onResult replace the list and call onRefreshComplete.
        page = 1;
        loadPage(page);
    }

    @Override
    public void onProgress(int id, int kind, int action, long total, long count) {

    }

    @Override
    public void onResult(int id, int kind, NetResponse resp) {
        // Replies that arrive after the fragment has left its activity are dropped.
        if (this.getActivity() != null) {
            boolean more = false;
            if (kind == 2) {
                if (resp.getState() == ResultCode.Succeed) {
                    // Page 1 replaces the list; later pages append to it.
                    if (!this.isLoadingMore()) {
                        this.items.clear();
                    }

                    if (resp.getPayload() != null) {
                        PagedList pagedList = (PagedList) resp.getPayload();
                        this.items.addAll(pagedList.getItems());
                        // a full page of 20 means there may be more to load
                        more = pagedList.getItems().size() >= 20;

                        // getPage() becomes the total text and getPageCount() the hint text; a
                        // value of zero or less clears each one, which hides its view.
                        if (pagedList.getPage() > 0) {
                            this.totalText = String.valueOf(pagedList.getPage());
                        } else {
                            this.totalText = "";
                        }

                        if (pagedList.getPageCount() > 0) {
                            this.hintText = String.valueOf(pagedList.getPageCount());
                        } else {
                            this.hintText = "";
                        }

                        // Stored before refreshHeader runs, so the header shows this title and
                        // saves it.
                        this.cachedQuery = pagedList.getTitle();
                        this.refreshHeader();
                    }

                    // Created on the first successful reply. The host activity must implement
                    // ItemActionListener, or the cast throws.
                    if (adapter == null) {
                        adapter = new RankingAdapter(this.getActivity(), this.items, (ItemActionListener) this.getActivity());
                        adapter.setCatalog(this.catalog);
                        listView.setAdapter(adapter);
                    }

                    adapter.notifyDataSetChanged();
                    // A first-page load calls onRefreshComplete() before onLoadMoreComplete(more);
                    // load-more calls only onLoadMoreComplete(more).
                    if (!this.isLoadingMore()) {
                        listView.onRefreshComplete();
                        listView.onLoadMoreComplete(more);
                    } else {
                        listView.onLoadMoreComplete(more);
                    }

                    // An empty result shows the retry state instead of an empty list.
                    if (this.items.size() > 0) {
                        this.showList();
                    } else {
                        this.showEmpty();
                    }
                } else {
                    // Any failed reply switches to the retry state.
                    this.showEmpty();
                }
            }

            // Events are reported only for first-page replies. Success sends action 100 with the
            // new-item count as site; failure sends action 101 with site 0. This check runs for
            // replies of any kind, not only kind 2.
            if (!this.isLoadingMore()) {
                if (resp.getState() == ResultCode.Succeed) {
                    this.reportEvent(this.countNewItems(), 100);
                } else {
                    this.reportEvent(0, 101);
                }
            }
        }
    }

    @Override
    public void onLoadMore() {
        // page is advanced before the request, so after a failed load-more it stays advanced and
        // retry requests that same page.
        ++page;
        loadPage(page);
    }

    @Override
    public void onClick(View v) {
        // Login state is read once per click and decides between the feature and the login page
        // for both the action and share buttons.
        boolean logined = RankingStore
                .getInstance(this.getActivity()).isLoggedIn();
        if (v.getId() == ResId.backButton) {
            this.getActivity().getSupportFragmentManager().popBackStack();
        } else if (v.getId() == ResId.actionButton) {
            if (logined) {
                ViewUtil.showDialog(getActivity());
            } else {
                // Signed-out users are sent to the login page URL inside FacebookSignInActivity;
                // action 7 is reported either way.
                String url = RankApi.fetchLoginPage(this.getActivity());
                FacebookSignInActivity.start(this.getActivity(), url);
            }

            this.reportEvent(0, 7);
        } else if (v.getId() == ResId.shareButton) {
            if (logined) {
                String score = RankingStore
                        .getInstance(this.getActivity()).getScore(this.catalog.query);
                // The feed receives the total text, the catalog name, a fixed string and this
                // catalog's stored value, in that order.
                String url = RankApi.publishFeed(this
                                .getActivity(), "3",
                        new String[]{this.totalText, this.catalog.name, "Crazy Run",
                                score});

                FacebookSignInActivity.start(this.getActivity(), url);
            } else {
                String url = RankApi.fetchLoginPage(this.getActivity());
                FacebookSignInActivity.start(this.getActivity(), url);
            }

            // Action 9 is reported whether or not the user was signed in.
            this.reportEvent(0, 9);
        } else if (v.getId() == ResId.retryButton) {
            this.loadPage(this.page);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.rankingDetailFragment, null);

        Bundle bundle = this.getArguments();
        // Without a catalog_bean argument, catalog stays null and the title line below throws, so
        // the fragment must be created with one.
        if (bundle != null) {
            this.catalog = (CatalogBean) bundle.getSerializable("catalog_bean");
        }

        ((TextView) view.findViewById(ResId.titleText)).setText(this.catalog.name);

        avatarView = (RoundImageView) view.findViewById(ResId.myAvatar);
        nameView = (TextView) view.findViewById(ResId.myName);
        keywordView = (TextView) view.findViewById(ResId.myScore);
        countView = (TextView) view.findViewById(ResId.rankCount);
        hintView = (TextView) view.findViewById(ResId.rankHint);
        countContainer = view.findViewById(ResId.rankCountLayout);
        // The header lookups above must come first; the list and loading views are not assigned
        // yet.
        refreshHeader();

        listView = (PullToRefreshListView) view.findViewById(ResId.rankList);
        // Registers this fragment's RefreshCallback methods with the list.
        listView.setOnRefreshListener(this);

        loadingContainer = view.findViewById(ResId.loadingLayout);
        retryView = view.findViewById(ResId.retryButton);
        progressView = view.findViewById(ResId.progressLayout);
        progressIcon = view.findViewById(ResId.progressIcon);
        retryView.setOnClickListener(this);
        // Starts in the list state; loadPage below switches to the spinner because items is still
        // empty.
        showList();

        view.findViewById(ResId.backButton).setOnClickListener(this);
        view.findViewById(ResId.actionButton).setOnClickListener(this);
        view.findViewById(ResId.shareButton).setOnClickListener(this);

        loadPage(page);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reports action 1 for this catalog.
        this.reportEvent(0, 1);
    }
}
