/*
 * Builds the streaming screen around one RtspClient that the connector and both handlers share,
 * and registers the activity as the client's callback. Start toggles the stream. While streaming,
 * it stops the client and clears the channel name; otherwise it hands the four text fields to the
 * connector. Each outcome returns through onStreamStarted or onStreamFailed and runs on the UI
 * thread. Success sends the number, reads the channel name and ends the attempt. Failure logs the
 * error and tries the next URL; once none is left, it shows the error report and ends the attempt.
 */
package net.lorvora.simplertspclient;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import net.ixvaza.streaming.rtsp.RtspClient;

/**
 * The app's start: creates the client, the connector and both handlers, and joins them.
 */
public class MainActivity extends Activity implements ErrorLogger, RtspClient.Callback {

	private RtspClient mClient;
	private RtspConnector mConnector;
	private TelephoneIdHandler mTelephoneIdHandler;
	private DisplayIdHandler mDisplayIdHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		mClient = new RtspClient();
		// The callback is registered before the click listener exists, so no stream can start
		// without a callback to report to.
		mClient.setCallback(this);
		mConnector = new RtspConnector(this, mClient);
		mTelephoneIdHandler = new TelephoneIdHandler(PreferenceManager.getDefaultSharedPreferences(this), mClient, this);
		mDisplayIdHandler = new DisplayIdHandler(mClient, this, findViewById(R.id.channel_name));

		findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mClient.isStreaming()) {
					mClient.stopStream();
					mDisplayIdHandler.ResetDisplayId();
				}
				// A refused request keeps the running attempt's URL; when every URL failed at once, none is left.
				else if (!mConnector.ConnectToUrls(getInput(R.id.uri), getInput(R.id.secondaryUri),
						getInput(R.id.username), getInput(R.id.password)) && mConnector.GetCurrentURL() == null) {
					mConnector.ShowErrorsReport(MainActivity.this);
					mConnector.FinishConnection();
				}
			}
		});
	}

	private String getInput(int id) {
		// Returns the field's text untrimmed; an empty field gives an empty string.
		return ((EditText) findViewById(id)).getText().toString();
	}

	@Override
	public void logError(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onStreamStarted() {
		// The client calls back on its own thread; the connector and the views live on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				mTelephoneIdHandler.SendTelephoneNumber();
				mDisplayIdHandler.ReadDisplayIdFromServer();
				mConnector.FinishConnection();
			}
		});
	}

	@Override
	public void onStreamFailed(final Exception e) {
		runOnUiThread(new Runnable() {
			public void run() {
				mConnector.ReportErrorOnCurrentUrl(e);
				logError(mConnector.GetCurrentURL() + ": " + e.getMessage()
						+ (mConnector.IsNextUrlAvailable() ? ", trying " + mConnector.GetNextURL() : ""));
				if (!mConnector.ConnectToNextUrl()) {
					mConnector.ShowErrorsReport(MainActivity.this);
					mConnector.FinishConnection();
				}
			}
		});
	}
}
