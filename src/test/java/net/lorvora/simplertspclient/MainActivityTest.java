/*
 * Drives MainActivity on Robolectric against a local RtspServer that accepts demo:secret and holds
 * the single channel Studio-1. Each test fills the four fields and clicks Start through start. It
 * then waits with waitForChannel or waitForDialog, which alternate running the main looper with
 * short sleeps because the client answers on its own thread. closedUrl yields a URL that refuses
 * connections, so failover can be forced without a second server. setUp seeds the telephone
 * number; the tests that clear it check how the app fills it in.
 */
package net.lorvora.simplertspclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.RtspServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private RtspServer mServer;
	private String mUrl;

	@Before
	public void setUp() throws Exception {
		// Only one channel exists, so a session must give it back before another RECORD can take
		// it.
		mServer = new RtspServer(0, "demo:secret", "Studio-1");
		mUrl = "rtsp://127.0.0.1:" + mServer.getPort() + "/live";
		// The number is seeded so that onCreate finds one stored and opens no prompt; the dialog
		// assertNull checks rely on this.
		prefs().edit().putString("telephone_number", "0611").commit();
	}

	@After
	public void tearDown() throws Exception {
		mServer.close();
	}

	@Test
	public void connectsSendsNumberAndShowsChannelName() {
		// The secondary refuses connections, so success here must come from the primary.
		MainActivity activity = start(mUrl, closedUrl(), "demo", "secret");
		assertEquals("Channel name: Studio-1", waitForChannel(activity));
		assertEquals("0611", mServer.getTelephoneNumber());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void failsOverToSecondary() {
		MainActivity activity = start(closedUrl(), mUrl, "demo", "secret");
		assertEquals("Channel name: Studio-1", waitForChannel(activity));
	}

	@Test
	public void reportsNoConnectionWhenEveryUrlFails() {
		// The primary rejects the wrong password and the secondary refuses to connect, so both
		// URLs fail and the report names both servers.
		start(mUrl, closedUrl(), "demo", "wrong");
		assertEquals("No connection to primary and secondary servers", shadowOf(waitForDialog()).getMessage());
	}

	@Test
	public void noChannelReportIsSticky() throws Exception {
		// No credentials and no channels, so RECORD is refused for lack of a channel. Although the
		// secondary then fails with a refused connection, the dialog must still name the missing
		// channel.
		RtspServer full = new RtspServer(0, null);
		try {
			start("rtsp://127.0.0.1:" + full.getPort() + "/live", closedUrl(), "", "");
			assertEquals("No available transfer channel", shadowOf(waitForDialog()).getMessage());
		} finally {
			full.close();
		}
	}

	@Test
	public void logsMalformedUrlAndTriesTheNext() {
		// A URL without a port must surface as a toast naming IllegalStateException, and the
		// attempt must still go on to the secondary.
		MainActivity activity = start("rtsp://127.0.0.1/live", mUrl, "demo", "secret");
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("IllegalStateException"));
		assertEquals("Channel name: Studio-1", waitForChannel(activity));
	}

	@Test
	public void reportsMalformedSecondaryAndStartsAgain() {
		// The secondary's port is empty. After the failure report, fixing the primary and clicking
		// Start again must connect, so the failed attempt may not block a new one.
		MainActivity activity = start(closedUrl(), "rtsp://127.0.0.1:/live", "demo", "secret");
		assertEquals("No connection to primary and secondary servers", shadowOf(waitForDialog()).getMessage());
		((EditText) activity.findViewById(R.id.uri)).setText(mUrl);
		activity.findViewById(R.id.start).performClick();
		assertEquals("Channel name: Studio-1", waitForChannel(activity));
	}

	@Test
	public void takesLineNumberWhenNoneIsStored() {
		prefs().edit().clear().commit();
		Context context = RuntimeEnvironment.getApplication();
		// With no stored number, the device's line number is taken and saved, and no prompt
		// appears.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("0622");
		Robolectric.setupActivity(MainActivity.class);
		assertEquals("0622", prefs().getString("telephone_number", null));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void promptsForNumberAndSavesItWithoutSpaces() {
		prefs().edit().clear().commit();
		Robolectric.setupActivity(MainActivity.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Enter your number", shadowOf(dialog).getTitle());
		((EditText) shadowOf(dialog).getView()).setText("06 55 55");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The save runs on the main looper, so it is drained before the preference is read.
		idle();
		assertEquals("065555", prefs().getString("telephone_number", null));
	}

	@Test
	public void startWhileStreamingStopsAndClearsChannelName() {
		// The same URL is used for both fields, so a second start succeeds only if the first
		// session freed the channel.
		MainActivity activity = start(mUrl, mUrl, "demo", "secret");
		assertEquals("Channel name: Studio-1", waitForChannel(activity));
		activity.findViewById(R.id.start).performClick();
		// Lets the queued stop work and any posted UI tasks run before the label is checked.
		idle();
		assertEquals("", ((TextView) activity.findViewById(R.id.channel_name)).getText().toString());
		// The server got the channel back, so a new start takes it again.
		activity.findViewById(R.id.start).performClick();
		assertEquals("Channel name: Studio-1", waitForChannel(activity));
	}

	static MainActivity start(String primary, String secondary, String userName, String password) {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		((EditText) activity.findViewById(R.id.uri)).setText(primary);
		((EditText) activity.findViewById(R.id.secondaryUri)).setText(secondary);
		((EditText) activity.findViewById(R.id.username)).setText(userName);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		activity.findViewById(R.id.start).performClick();
		return activity;
	}

	/** Runs the main looper while the client's thread works, at most five seconds. */
	static String waitForChannel(MainActivity activity) {
		TextView channelName = activity.findViewById(R.id.channel_name);
		// Up to 100 rounds of idle plus a 50 ms sleep; the loop ends early once the label has text
		// and returns an empty string if none came.
		for (int i = 0; i < 100 && channelName.getText().length() == 0; i++)
			idle();
		return channelName.getText().toString();
	}

	static AlertDialog waitForDialog() {
		// Same polling as waitForChannel; returns null if no dialog appeared within the rounds.
		for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++)
			idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void idle() {
		// Runs the tasks queued on the main looper, including those posted with runOnUiThread from
		// the client's thread.
		shadowOf(Looper.getMainLooper()).idle();
		try {
			// The sleep gives the client's thread time to make progress between idles.
			Thread.sleep(50);
		} catch (InterruptedException e) {
			// Restores the interrupt flag instead of dropping it.
			Thread.currentThread().interrupt();
		}
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** A URL on a port where nothing listens. */
	private static String closedUrl() {
		// The socket takes a free port and is closed when the try ends, leaving that port with no
		// listener.
		try (ServerSocket socket = new ServerSocket(0)) {
			return "rtsp://127.0.0.1:" + socket.getLocalPort() + "/live";
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}
}
