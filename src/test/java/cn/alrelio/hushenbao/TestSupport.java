/*
 * Shared helpers for the Robolectric tests. service resets the local WebService. waitFor polls a
 * condition while letting the main looper run what the app's background threads post.
 */
package cn.alrelio.hushenbao;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import service.WebService;

public class TestSupport {
	/** The stand-in web service on port 80, its data put back to the seed. */
	public static WebService service() throws Exception {
		return WebService.start(80);
	}

	/** Lets the app's threads work and its main looper run until done, for ten seconds at most. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			// Idling before each check delivers posted results first, and a condition that already
			// holds passes with no sleep. The 500 rounds of 20 ms give the limit.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
