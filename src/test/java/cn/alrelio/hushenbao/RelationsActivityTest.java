/*
 * Drives RelationsActivity under Robolectric against the local WebService, whose data is reset to
 * its seed before each test. The tests expect that seed to hold one relation each way for the
 * signed-in user: one user it watches and one user that watches it. Each test opens the screen,
 * lets the main looper deliver what the app's network threads post, and then checks list rows,
 * toasts, dialogs and the service's relations. open and waitForReload call getLatestDialog without
 * a null check, so they need a progress dialog to have been shown.
 */
package cn.alrelio.hushenbao;

import static cn.alrelio.hushenbao.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.alrelio.cjmm.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import service.WebService;

@RunWith(RobolectricTestRunner.class)
public class RelationsActivityTest {
	private WebService service;

	@Before
	public void signIn() throws Exception {
		service = TestSupport.service();
		// Both values are static in PalData and outlive a test, so every test sets them again.
		PalData.setUserid("13800000001");
		// The tests treat state "2" as the low-fee case that makes add_new refuse; "1" lets it
		// start AddJianHu.
		PalData.setState("1");
	}

	/** Opens the screen and waits until both lists are loaded and the progress dialog is gone. */
	private RelationsActivity open() throws InterruptedException {
		RelationsActivity activity = Robolectric.setupActivity(RelationsActivity.class);
		// setupActivity returns before the lists are filled, so waitFor keeps turning the looper
		// until the dialog closes.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return activity;
	}

	private static ListView list(RelationsActivity activity, int id) {
		ListView list = activity.findViewById(id);
		// Robolectric runs no layout, so populateItems must run before getChildAt returns the row
		// views that text reads.
		shadowOf(list).populateItems();
		return list;
	}

	/** Waits until the progress dialog closes, checking before each turn of the main looper that each list has seen every change of its adapter. */
	private static void waitForReload(RelationsActivity activity) throws InterruptedException {
		ListView wjk = activity.findViewById(R.id.adviceListView), jkw = activity.findViewById(R.id.lv_jkw);
		for (int i = 0; i < 500 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			Thread.sleep(20);
			// A mismatch means the adapter's data changed without the list being told. On a
			// device, ListView throws at its next layout when that happens.
			assertEquals(wjk.getAdapter().getCount(), wjk.getCount());
			assertEquals(jkw.getAdapter().getCount(), jkw.getCount());
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Reached when the 500 turns of 20 ms run out, so a reload that never finishes fails here.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private static String text(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void bothListsLoadForTheSignedInUser() throws InterruptedException {
		RelationsActivity activity = open();
		ListView wjk = list(activity, R.id.adviceListView);
		assertEquals(1, wjk.getCount());
		assertEquals("13800000002", text(wjk, 0, R.id.name));
		assertEquals("小明", text(wjk, 0, R.id.time));
		ListView jkw = list(activity, R.id.lv_jkw);
		assertEquals(1, jkw.getCount());
		assertEquals("13800000003", text(jkw, 0, R.id.name));
		assertEquals("小明爸爸", text(jkw, 0, R.id.time));
		// WebService stores one XML entry for each get call, so an empty map means every entry was
		// removed through delete_xmlfile.
		assertTrue("the XML files are deleted", service.xmls.isEmpty());
		ImageView avatar = wjk.getChildAt(0).findViewById(R.id.image);
		// Avatars arrive on their own threads after the rows appear, so they need a wait of their
		// own.
		waitFor(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 80);
	}

	@Test
	public void deletingASelectedRelationRemovesItAndReloads() throws InterruptedException {
		RelationsActivity activity = open();
		// Row 0 of lv_jkw is the user who watches the signed-in user. delete_jkw asks through an
		// AlertDialog before deleting.
		shadowOf(list(activity, R.id.lv_jkw)).performItemClick(0);
		activity.delete_jkw(null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForReload(activity);
		assertEquals("关系删除成功.", ShadowToast.getTextOfLatestToast());
		// relations holds [watcher, watched] pairs, so this is the listed user watching the
		// signed-in one.
		assertFalse(service.relations.contains(List.of("13800000003", "13800000001")));
		assertEquals(0, list(activity, R.id.lv_jkw).getCount());
		// The other list keeps its one row, so only the chosen relation went.
		assertEquals(1, list(activity, R.id.adviceListView).getCount());
	}

	@Test
	public void theOtherListsButtonDeletesTheRelationItsDialogNames() throws InterruptedException {
		// With the reverse pair added, both directions exist between these two users, so the
		// asserts can tell which one delete_jkw removed after a selection made in the other list.
		service.relations.add(List.of("13800000002", "13800000001"));
		RelationsActivity activity = open();
		shadowOf(list(activity, R.id.adviceListView)).performItemClick(0);
		activity.delete_jkw(null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("亲，确认要删除13800000002和13800000001的位置关系？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForReload(activity);
		assertTrue(service.relations.contains(List.of("13800000001", "13800000002")));
		// The pair named in the dialog, selected number first, is the one removed; the signed-in
		// user's own watch of that number stays.
		assertFalse(service.relations.contains(List.of("13800000002", "13800000001")));
	}

	@Test
	public void anErrorAnswerBeforeSignInIsShownNotACrash() throws InterruptedException {
		// With an empty id, every get_ call to WebService answers 500. The test expects an error
		// toast instead of a crash.
		PalData.setUserid("");
		Robolectric.setupActivity(RelationsActivity.class);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("err is :"));
	}

	@Test
	public void deletingWithNothingSelectedOnlyToasts() throws InterruptedException {
		RelationsActivity activity = open();
		activity.delete_wjk(null);
		assertEquals("亲，请选择，再进行删除", ShadowToast.getTextOfLatestToast());
		// The latest dialog is still the closed progress dialog from open, so it not showing means
		// no confirmation appeared.
		assertFalse("no dialog asks", ShadowDialog.getLatestDialog().isShowing());
		// Two is the seeded count, one relation each way, so nothing was deleted.
		assertEquals(2, service.relations.size());
	}

	@Test
	public void addingIsRefusedWhenTheFeeIsLow() throws InterruptedException {
		PalData.setState("2");
		RelationsActivity activity = open();
		activity.add_new(null);
		assertEquals("亲，鹿费不足15元了，请充值。", ShadowToast.getTextOfLatestToast());
		// A null here means add_new started no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void addJianHuAddsBothWaysOnTheService() throws InterruptedException {
		RelationsActivity activity = open();
		activity.add_new(null);
		// Robolectric records the Intent but starts nothing, so the test builds AddJianHu from it.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddJianHu.class.getName(), started.getComponent().getClassName());
		AddJianHu add = Robolectric.buildActivity(AddJianHu.class, started).setup().get();
		((EditText) add.findViewById(R.id.et_phonenumber)).setText("13800000004");
		add.add_bjd(null);
		waitFor(() -> "关系添加成功.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(service.relations.contains(List.of("13800000001", "13800000004")));
		add.add_jhz(null);
		// Counted rather than read, because the second success shows the same text as the first.
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("关系添加成功.", ShadowToast.getTextOfLatestToast());
		assertTrue(service.relations.contains(List.of("13800000004", "13800000001")));
		// This pair now exists, so WebService answers "1" and the failure toast shows.
		add.add_jhz(null);
		waitFor(() -> ShadowToast.shownToastCount() == 3);
		assertEquals("关系添加失败，请检查手机号码.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineTheListsOnlyToastAndNothingIsSelected() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		RelationsActivity activity = Robolectric.setupActivity(RelationsActivity.class);
		// With no active network the activity is expected to toast instead of loading, so no
		// progress dialog was ever created and getLatestDialog is null.
		assertEquals("亲，没有联网哟~", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		// Nothing can have been selected, so deleting only toasts.
		activity.delete_wjk(null);
		assertEquals("亲，请选择，再进行删除", ShadowToast.getTextOfLatestToast());
	}
}
