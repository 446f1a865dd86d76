/*
 * Drives the payment screen MainActivity. Each test opens it with the amount, the receiving phone
 * number and a code as extras, and with the payer's number saved in preferences. The pay button
 * then goes through the order check of the local WebService, the payment plug-in and a result
 * dialog. answerThroughPlugin plays the plug-in's part, because Robolectric starts no activity.
 * The tests expect a paid answer to record a recharge and a message on the service before the
 * screen finishes, and an unpaid answer to record nothing.
 */
package com.example.bestpaytest;

import static cn.alrelio.hushenbao.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import cn.alrelio.cjmm.R;
import cn.alrelio.hushenbao.TestSupport;

import com.bestpay.plugin.Plugin;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import service.WebService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private WebService service;

	@Before
	public void signIn() throws Exception {
		service = TestSupport.service();
		RuntimeEnvironment.getApplication().getSharedPreferences("saveUserNamePwd", Context.MODE_PRIVATE)
				.edit().putString("username", "13800000001").commit();
		// The plug-in keeps its answer in a static field, so each test resets it to unpaid.
		Plugin.setAnswer(Plugin.UNPAID);
	}

	private static MainActivity open(String jine) {
		return open(jine, "13800000002");
	}

	private static MainActivity open(String jine, String phonenumber) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("jine", jine).putExtra("phonenumber", phonenumber).putExtra("jilima", "J01");
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** Runs the plug-in that the activity started and hands its answer back; returns what it was asked. */
	private static Intent answerThroughPlugin(MainActivity activity) throws InterruptedException {
		// The plug-in Intent appears only after the order reply, so this polls for it instead of
		// reading it at once.
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// Setting up the plug-in runs its onCreate, which sets the result and finishes; its shadow
		// keeps the code and Intent that receiveResult passes to onActivityResult.
		Plugin plugin = Robolectric.buildActivity(Plugin.class, started.intent).setup().get();
		shadowOf(activity).receiveResult(started.intent, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
		return started.intent;
	}

	private static void pay(MainActivity activity) {
		activity.findViewById(R.id.button).performClick();
	}

	/** Pays, hands back the plug-in's answer and taps 确定 on the result. */
	private static void payAndConfirm(MainActivity activity) throws InterruptedException {
		pay(activity);
		answerThroughPlugin(activity);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void anUnpaidAnswerShowsAndRecordsNothing() throws InterruptedException {
		MainActivity activity = open("10.00");
		assertEquals("13800000002", ((TextView) activity.findViewById(R.id.to)).getText().toString());
		assertEquals("10.00", ((TextView) activity.findViewById(R.id.amount)).getText().toString());
		pay(activity);
		Intent asked = answerThroughPlugin(activity);
		assertEquals("pay", asked.getStringExtra("action"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("支付结果", shadowOf(dialog).getTitle().toString());
		assertEquals(Plugin.UNPAID, shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After the button, the latest dialog is still the result dialog and not a progress
		// dialog, which shows that no recording began.
		assertFalse("nothing is recorded", ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aPaidAnswerRecordsTheRechargeAndTheMessageAndCloses() throws InterruptedException {
		Plugin.setAnswer("支付成功");
		MainActivity activity = open("10.00");
		payAndConfirm(activity);
		waitFor(activity::isFinishing);
		// Read only after the screen finishes, which the tests treat as the end of recording.
		Map<String, String> recharge = service.recharges.get(0);
		assertEquals("13800000002", recharge.get("tophonenumber"));
		assertEquals("10.00", recharge.get("jine"));
		assertEquals("13800000001", recharge.get("fromphonenumber"));
		Map<String, String> message = service.messages.get(0);
		assertEquals("13800000002", message.get("sphonenumber"));
		assertTrue(message.get("ssmsneirong").contains("13800000001") && message.get("ssmsneirong").contains("10.00元"));
	}

	@Test
	public void aRefusedRecordOrMessageClosesTheProgressAndTells() throws InterruptedException {
		Plugin.setAnswer("支付成功");
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("saveUserNamePwd", Context.MODE_PRIVATE);
		// An empty username is not a known user, so WebService answers "1" to the recharge and the
		// screen stays open.
		sp.edit().putString("username", "").commit();
		MainActivity unknownPayer = open("10.00");
		payAndConfirm(unknownPayer);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("充值记录失败", ShadowToast.getTextOfLatestToast());
		assertTrue(service.recharges.isEmpty());
		assertFalse(unknownPayer.isFinishing());

		sp.edit().putString("username", "13800000001").commit();
		// "80000000" fails WebService's check for a 1 followed by ten digits. The recharge is
		// kept, the message is refused, and the screen still finishes.
		MainActivity notAMobile = open("10.00", "80000000");
		payAndConfirm(notAMobile);
		waitFor(notAMobile::isFinishing);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("短信通知发送失败", ShadowToast.getTextOfLatestToast());
		assertEquals(1, service.recharges.size());
		assertTrue(service.messages.isEmpty());
	}

	@Test
	public void aRefusedOrderToasts() throws InterruptedException {
		// An amount of "0" fails the order's check for a positive amount, so the reply starts with
		// "01&" and the plug-in is never started.
		MainActivity activity = open("0");
		pay(activity);
		waitFor(() -> "下单失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void theRechargeButtonsHandTheTypedAccountToThePlugin() {
		MainActivity activity = open("10.00");
		((EditText) activity.findViewById(R.id.account_id)).setText("18900000001");
		// No wait is needed here, since these buttons start the plug-in straight away without an
		// order.
		activity.findViewById(R.id.client_recharge_button).performClick();
		Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("yzfClientRecharge", asked.getStringExtra("action"));
		assertEquals("18900000001", asked.getStringExtra("value"));
		activity.findViewById(R.id.user_recharge_button).performClick();
		asked = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("userClientRecharge", asked.getStringExtra("action"));
		assertEquals("18900000001", asked.getStringExtra("value"));
	}
}
