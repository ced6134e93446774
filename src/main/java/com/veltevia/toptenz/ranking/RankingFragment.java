/*
 * Top-level ranking screen: a list of four fixed catalogs, plus logout and close buttons. Each
 * catalog is parsed from a "name:query" string into the list that the RankingItemAdapter displays,
 * and the host activity receives selections as a CatalogSelectListener. Logout opens a
 * confirmation dialog with this fragment as its callback. Confirming clears the stored user and
 * web cookies, posts a hide message when ViewUtil.callback exists, and finishes the activity.
 * Screen views and logout taps are reported as area 4 events.
 */
package com.veltevia.toptenz.ranking;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ListView;

import com.veltevia.toptenz.LayoutIds;
import com.veltevia.toptenz.ResId;
import com.veltevia.toptenz.ui.dialog.DialogBuilder;
import com.veltevia.toptenz.ui.dialog.DialogCallback;
import com.veltevia.toptenz.ui.dialog.DialogManager;
import com.veltevia.toptenz.i.RankingStore;
import com.veltevia.toptenz.i.ViewUtil;
import com.drarivik.common.kinfoc.InfocHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankingFragment extends Fragment
        implements View.OnClickListener, DialogCallback {

    private ListView listView = null;
    private RankingItemAdapter adapter = null;
    private List items = new ArrayList();
    private DialogBuilder dialog;
    /**
     * Created when the fragment is constructed; it calls ViewUtil.callback.onHide() for any
     * message it receives.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new FragmentHandler(this);

    private void loadDefaultItems() {
        // Cleared first so a recreated view does not list the catalogs twice. For example,
        // "E.T.:4" gives name "E.T." and query "4".
        items.clear();
        items.add(CatalogBean.parse("FREAK:1"));
        items.add(CatalogBean.parse("MONSTER:2"));
        items.add(CatalogBean.parse("DEVIL:3"));
        items.add(CatalogBean.parse("E.T.:4"));
        // Needs the adapter from onCreateView, which is why it is called after setAdapter.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPositiveClick() {
        // Sign out: forget the stored user and drop all web cookies
        RankingStore.getInstance(getActivity()).clearUser();
        // The sync manager is created before CookieManager is used, as older Android releases
        // require.
        CookieSyncManager.createInstance(getActivity());
        CookieManager cm = CookieManager.getInstance();
        cm.removeAllCookie();
        // From now on cookies are also refused, not just deleted.
        cm.setAcceptCookie(false);


        // Guards the handler, which calls ViewUtil.callback.onHide() without a null check; that
        // call runs later, from the message queue.
        if (ViewUtil.callback != null) {
            handler.sendEmptyMessage(1);
        }

        // The dialog is dismissed before the activity finishes.
        dialog.dismiss();
        getActivity().finish();
    }

    @Override
    public void onNegativeClick() {
        dialog.dismiss();
    }

    @Override
    public void onNeutralClick() {
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResId.logoutButton) {
            DialogManager.getInstance(this.getActivity());
            // createDialog receives this fragment as its DialogCallback, and the builder is stored
            // so the button handlers can dismiss it.
            dialog = DialogManager.createDialog(this.getActivity(), this);

            Map params = new HashMap();
            params.put("area", String.valueOf(4));
            params.put("viewtype", String.valueOf(0));
            params.put("site", String.valueOf(0));
            // Action 4 marks the logout tap, while onResume uses action 1 for showing this screen.
            params.put("action", String.valueOf(4));
            params.put("remark", "n");
            InfocHelper.reportTabShow(this.getActivity(), params);
        } else if (v.getId() == ResId.closeButton) {
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.rankingFragment, null);

        view.findViewById(ResId.logoutButton).setOnClickListener(this);
        view.findViewById(ResId.closeButton).setOnClickListener(this);

        listView = (ListView) view.findViewById(ResId.catalogList);
        // The host activity must implement CatalogSelectListener, or this cast throws.
        adapter = new RankingItemAdapter(getActivity(), items, (CatalogSelectListener) getActivity());
        listView.setAdapter(adapter);

        loadDefaultItems();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Map params = new HashMap();
        params.put("area", String.valueOf(4));
        params.put("viewtype", String.valueOf(0));
        params.put("site", String.valueOf(0));
        params.put("action", String.valueOf(1));
        params.put("remark", "n");
        InfocHelper.reportTabShow(this.getActivity(), params);

    }
}
