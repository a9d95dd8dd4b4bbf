/*
 * Asks the RTSP client for the server's "channel_name" parameter and shows a non-empty answer in
 * the given text view as "Channel name: <value>", while ResetDisplayId clears that view. Both text
 * updates are posted with runOnUiThread, so they run on the UI thread whichever thread calls them.
 * The context must therefore be an Activity, or the casts fail.
 */
package net.lorvora.simplertspclient;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import net.ixvaza.streaming.rtsp.RtspClient;

public class DisplayIdHandler {

	private RtspClient mRtspClient;
	private Context mContext;
	private TextView mChannelIdTextView;
	
	public DisplayIdHandler(RtspClient rtspClient, Context context, TextView channelIdTextView) {
		mRtspClient = rtspClient;
		mContext = context;
		mChannelIdTextView = channelIdTextView;
	}
	
	public void ReadDisplayIdFromServer() {
		mRtspClient.getParameter("channel_name", new RtspClient.GetParametersCallback() {
			@Override
			public void onGetParametersComplete(String parameterName, String parameterValue) {
				// A null or empty value is ignored, so the view keeps whatever it showed before.
				if (parameterName == "channel_name" && parameterValue != null && !parameterValue.isEmpty())
					ShowDisplayId(parameterValue);
			}
		});
	}
	
	public void ResetDisplayId() {
		Activity activity = (Activity) mContext;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				mChannelIdTextView.setText("");
			}
		});
	}
	
	private void ShowDisplayId(final String displayId) {
		Activity activity = (Activity) mContext;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				mChannelIdTextView.setText("Channel name: " + displayId);
			}
		});
	}

}
