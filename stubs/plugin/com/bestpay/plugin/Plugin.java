/*
 * STAND-IN for the BestPay payment plug-in (a billing service that can't be had here).
 * It takes the call, starts itself for a result and answers through the caller's
 * onActivityResult with the extra "result". Every payment is answered unpaid;
 * only a test's own call to setAnswer may make it answer otherwise.
 */
package com.bestpay.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Hashtable;

public class Plugin extends Activity {
	public static final String UNPAID = "支付未完成";
	private static String answer = UNPAID;

	/** For tests only. */
	public static void setAnswer(String result) {
		answer = result;
	}

	public static void pay(Activity activity, Hashtable<String, String> params) {
		start(activity, "pay", params.get("ORDERAMOUNT"));
	}

	public static void yzfClientRecharge(Activity activity, String account) {
		start(activity, "yzfClientRecharge", account);
	}

	public static void userClientRecharge(Activity activity, String account) {
		start(activity, "userClientRecharge", account);
	}

	private static void start(Activity activity, String action, String value) {
		activity.startActivityForResult(new Intent(activity, Plugin.class)
				.putExtra("action", action).putExtra("value", value), 1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("result", answer));
		finish();
	}
}
