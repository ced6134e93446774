package com.veltevia.toptenz.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;

import com.veltevia.toptenz.DrawableIds;
import com.veltevia.toptenz.ResId;
import com.veltevia.toptenz.TestSupport;
import com.veltevia.toptenz.i.ViewUtil;
import com.veltevia.toptenz.model.SelectableItem;
import com.veltevia.toptenz.sign.FacebookSignInActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import standin.LeaderboardStandIn;

@RunWith(RobolectricTestRunner.class)
public class InvitePickerTest {
	@ClassRule
	public static final TestSupport.StandIn standIn = new TestSupport.StandIn();

	@Before
	public void reset() throws Exception {
		TestSupport.resetSingletons();
	}

	/** Signed in, the detail screen's action button opens the picker. */
	private static SharePickerView openPicker(Activity catalogs) throws Exception {
		TestSupport.signIn();
		android.widget.ListView list = (android.widget.ListView) catalogs.findViewById(ResId.catalogList);
		list.getAdapter().getView(2, null, list).findViewById(ResId.catalogName).performClick();
		((android.support.v4.app.FragmentActivity) catalogs).getSupportFragmentManager().executePendingTransactions();
		catalogs.findViewById(ResId.actionButton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return (SharePickerView) ((GridView) dialog.findViewById(ResId.friend_grid)).getParent().getParent();
	}

	private static SelectableItem item(SharePickerView picker, int position) {
		return picker.adapter.getListItem(position);
	}

	@Test
	public void thePickerOffersTheFriendsPreselectedAndSharesTheChosenOnes() throws Exception {
		Activity catalogs = TestSupport.openCatalogs();
		final SharePickerView picker = openPicker(catalogs);
		TestSupport.settle(() -> picker.adapter != null);
		GridView grid = (GridView) picker.findViewById(ResId.friend_grid);
		// the stand-in has 13 friends to invite; at most 11 are offered
		assertEquals(11, grid.getAdapter().getCount());
		assertEquals("Ada", item(picker, 0).getItem().getName());

		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertFalse(item(picker, 0).isSelected());
		android.view.View badge = grid.getAdapter().getView(0, null, grid).findViewById(ResId.item_check);
		assertEquals(DrawableIds.item_unselected, shadowOf(badge.getBackground()).getCreatedFromResId());
		picker.findViewById(ResId.share_button).performClick();

		Intent next = shadowOf(catalogs).getNextStartedActivity();
		assertEquals(FacebookSignInActivity.class.getName(), next.getComponent().getClassName());
		String url = next.getStringExtra("key_open_webview_url");
		String ids = "f02,f03,f04,f05,f06,f07,f08,f09,f10,f11";
		assertTrue(url, url.contains("to=" + ids.replace(",", "%2C")) && url.contains("tpl=2") && url.contains("api=invite"));
		assertEquals(Arrays.asList(ids.split(",")), ViewUtil.getList());
		assertFalse(picker.dialog.isShowing());

		assertEquals("https://ranking-server.example/facebook/complete.php?api=invite", TestSupport.follow(url));
		assertTrue(standIn.server.invitesSent.contains(ids));
	}

	@Test
	public void selectAllFlipsEveryFriendAndCloseOrBackDismiss() throws Exception {
		Activity catalogs = TestSupport.openCatalogs();
		final SharePickerView picker = openPicker(catalogs);
		TestSupport.settle(() -> picker.adapter != null);
		grid(picker).performItemClick(null, 3, 3);

		picker.findViewById(ResId.select_all_layout).performClick();
		for (int i = 0; i < 11; i++) {
			assertFalse(item(picker, i).isSelected());
		}
		assertEquals(DrawableIds.select_all_off, shadowOf(picker.selectAllButton.getBackground()).getCreatedFromResId());
		picker.findViewById(ResId.select_all_layout).performClick();
		for (int i = 0; i < 11; i++) {
			assertTrue(item(picker, i).isSelected());
		}
		assertEquals(DrawableIds.select_all_on, shadowOf(picker.selectAllButton.getBackground()).getCreatedFromResId());

		picker.findViewById(ResId.close_button).performClick();
		assertFalse(picker.dialog.isShowing());
		catalogs.findViewById(ResId.actionButton).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		assertTrue(again.isShowing());
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(again.isShowing());
	}

	@Test
	public void withoutAnAnswerThePickerStaysEmpty() throws Exception {
		Activity catalogs = TestSupport.openCatalogs();
		standIn.server.stop();
		SharePickerView picker;
		try {
			picker = openPicker(catalogs);
			Thread.sleep(500);
			TestSupport.settle(() -> true);
		} finally {
			standIn.server = LeaderboardStandIn.start();
		}
		assertNull(picker.adapter);
		assertNull(grid(picker).getAdapter());
	}

	private static GridView grid(SharePickerView picker) {
		return (GridView) picker.findViewById(ResId.friend_grid);
	}
}
