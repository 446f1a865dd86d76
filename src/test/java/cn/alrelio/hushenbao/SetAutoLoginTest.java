/*
 * Checks SetAutoLogin's switch against the "autologin" entry of the "saveUserNamePwd" preferences.
 * open writes the saved value before the activity is created, so the screen starts in that state.
 * assertShows expects exactly one of seton and setoff to be visible. Tapping the visible view
 * flips the saved YES/NO value and swaps the views. With no active network, the tap leaves both
 * unchanged.
 */
package cn.alrelio.hushenbao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;

import cn.alrelio.cjmm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetAutoLoginTest {
	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("saveUserNamePwd", Context.MODE_PRIVATE);
	}

	private SetAutoLogin open(String saved) {
		// Written before setupActivity so the activity reads it while it is being created.
		prefs().edit().putString("autologin", saved).commit();
		return Robolectric.setupActivity(SetAutoLogin.class);
	}

	private static void assertShows(SetAutoLogin activity, boolean on) {
		assertEquals(on ? View.VISIBLE : View.GONE, activity.findViewById(R.id.seton).getVisibility());
		assertEquals(on ? View.GONE : View.VISIBLE, activity.findViewById(R.id.setoff).getVisibility());
	}

	@Test
	public void tappingTheOffSwitchTurnsAutoLoginOn() {
		SetAutoLogin activity = open("NO");
		assertShows(activity, false);
		activity.findViewById(R.id.setoff).performClick();
		assertEquals("YES", prefs().getString("autologin", ""));
		assertShows(activity, true);
		assertEquals("设置完成.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappingTheOnSwitchTurnsAutoLoginOff() {
		SetAutoLogin activity = open("YES");
		assertShows(activity, true);
		activity.findViewById(R.id.seton).performClick();
		assertEquals("NO", prefs().getString("autologin", ""));
		assertShows(activity, false);
	}

	@Test
	public void offlineNothingIsSaved() {
		SetAutoLogin activity = open("NO");
		// The network is removed only after the activity is up, so just the tap meets the offline
		// case.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity.findViewById(R.id.setoff).performClick();
		assertEquals("没有网络连接", ShadowToast.getTextOfLatestToast());
		assertEquals("NO", prefs().getString("autologin", ""));
		assertShows(activity, false);
	}
}
