/*
 * Runs the whole app once against servers chosen with -Dprimary, -Dsecondary, -Duser, -Dpassword
 * and -Dphone. It reuses MainActivityTest's start and wait helpers, then prints the channel label,
 * the latest toast and any dialog.
 */
package net.lorvora.simplertspclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app on Robolectric, the Android host here, with the settings given as system properties,
 * taps Start and prints what the screen then shows. The README runs it; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

	@Test
	public void run() {
		// The number is stored before the activity is created, because onCreate builds the
		// TelephoneIdHandler from these preferences. Without -Dphone, an empty string is stored.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("telephone_number", System.getProperty("phone", "")).commit();
		MainActivity activity = MainActivityTest.start(System.getProperty("primary"), System.getProperty("secondary"),
				System.getProperty("user"), System.getProperty("password"));
		// waitForChannel gives up after about five seconds, so an empty Screen line means no
		// channel name arrived.
		System.out.println("Screen: " + MainActivityTest.waitForChannel(activity));
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null)
			System.out.println("Dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
	}
}
