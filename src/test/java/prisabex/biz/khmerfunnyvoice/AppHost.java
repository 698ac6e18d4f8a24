/*
 * Shared set-up for the Robolectric tests and the launcher. serve starts the voice host on a data
 * file and reports a connected WIFI network. start then builds MainActivity and blocks until the
 * first toast. idleUntil pumps the main looper while background work finishes. serve must come
 * before start, because the sync runs during start-up and needs both the host and the network.
 */
package prisabex.biz.khmerfunnyvoice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import voicehost.VoiceHost;

/**
 * The host's part, for the launcher and the tests: the device's networks, the start of
 * MainActivity, and waiting on the main looper for work that real threads hand back to it.
 */
final class AppHost {

	private AppHost() {
	}

	/** Writes the voice host's data file, one item a line. */
	static void write(Path data, String... items) throws IOException {
		// Every item ends with a newline, so write(p, "a", "b") stores "a\nb\n".
		Files.write(data, (String.join("\n", items) + "\n").getBytes(StandardCharsets.UTF_8));
	}

	/** Starts the voice host stand-in on this data file, reached through a connected WIFI network. */
	static VoiceHost serve(Path data) throws IOException {
		VoiceHost host = new VoiceHost(data);
		// Both the proxy and the network must be in place before AppHost.start, or the first sync
		// fails.
		host.useAsProxy();
		network(true);
		return host;
	}

	/** Reports a WIFI network, connected or not, and a disconnected MOBILE one. */
	static void network(boolean wifiConnected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				networkInfo(ConnectivityManager.TYPE_WIFI, "WIFI", wifiConnected));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				networkInfo(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
	}

	private static NetworkInfo networkInfo(int type, String typeName, boolean connected) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		// The type name is written by reflection because newInstance takes no argument for it.
		ReflectionHelpers.setField(info, "mTypeName", typeName);
		return info;
	}

	/** Starts MainActivity as the host does and waits for the sync that its menu starts. */
	static ActivityController<MainActivity> start() {
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		// Zero, so the first toast of the test, which the sync shows when it ends, ends the wait.
		awaitToast(0);
		return app;
	}

	/** Waits until more than the given number of toasts were shown: a sync ends with one. */
	static void awaitToast(int shownBefore) {
		idleUntil(() -> ShadowToast.shownToastCount() > shownBefore);
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		// Idles once before the first check, so work that is already posted runs before the
		// condition is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Polls every 10 ms and idles after each sleep, so results that other threads posted
		// meanwhile get run. After 10 s the test fails with "timed out", and an interrupted sleep
		// also fails it.
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
