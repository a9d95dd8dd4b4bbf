/*
 * Starts an RTSP stream from a primary URL and, if that fails, from a secondary one, keeping the
 * URLs in a queue and the credentials for reuse. ConnectToUrls queues both URLs and calls
 * ConnectToNextUrl, which polls one URL and hands it to connectStream. connectStream parses the
 * URL, configures the client and starts the stream; on any exception it records the error and
 * moves on to the next queued URL. IsNextUrlAvailable and ConnectToNextUrl are public, so a
 * failure reported later can still move on to the queued URL. FinishConnection clears the queue,
 * the current URL, the error and the state.
 */
package net.lorvora.simplertspclient;

import android.app.AlertDialog;
import android.content.Context;

import java.util.LinkedList;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.ixvaza.streaming.rtsp.RtspClient;

public class RtspConnector {

	enum ConnectorState {
		STATE_IDLE,
		STATE_CONNECTING
	};
	
	enum ConnectionError {
		NONE,
		NO_CHANNEL,
		NO_CONNECTION
	};
	
	private ErrorLogger mErrorLogger;
	private ConnectorState mConnectorState;
	private RtspClient mClient;
	private Queue<CharSequence> mUrlQueue;
	private CharSequence mCurrentUrl;
	/**
	 * Worst error of the current attempt: NO_CHANNEL outranks NO_CONNECTION and, once set, stays
	 * until FinishConnection resets it to NONE.
	 */
	private ConnectionError mHighestConnectionError;
	private String mUserName;
	private String mPassword;
	
	RtspConnector(ErrorLogger errorLogger, RtspClient client) {
		mErrorLogger = errorLogger;
		mClient = client;
		mConnectorState = ConnectorState.STATE_IDLE;
		mUrlQueue = new LinkedList<CharSequence>();
		mCurrentUrl = null;
		mHighestConnectionError = ConnectionError.NONE;
	}
	
	public boolean ConnectToUrls(CharSequence primaryUrl, 
									   CharSequence secondaryUrl,
									   String userName,
									   String password) {
		// A new request during an attempt is refused with false, so queued URLs from two requests
		// never mix. False also means that no URL could be started.
		if (mConnectorState == ConnectorState.STATE_CONNECTING)
			return false;
		
		mUserName = userName;
		mPassword = password;
		
		// Null URLs are queued as well, and ConnectToNextUrl treats a polled null as the end of
		// the queue.
		mUrlQueue.add(primaryUrl);
		mUrlQueue.add(secondaryUrl);
			
		return ConnectToNextUrl();
	}
	
	/**
	 * Returns true once a URL starts. Returns false when the queue runs dry, which also sets the
	 * state back to idle so that a new ConnectToUrls is accepted.
	 */
	public boolean ConnectToNextUrl() {
		mCurrentUrl = mUrlQueue.poll();
		if(mCurrentUrl == null) {
			mConnectorState = ConnectorState.STATE_IDLE;
			return false;
		}
		
		return connectStream(mCurrentUrl, mUserName, mPassword);
	}
	
	public String GetCurrentURL() {
		return (mCurrentUrl == null ? null : mCurrentUrl.toString());
	}
	
	public String GetNextURL() {
		return (mUrlQueue.peek().toString());
	}
	
	public boolean IsNextUrlAvailable() {
		return (mUrlQueue.peek() != null);
	}
	
	public void FinishConnection() {
		mConnectorState = ConnectorState.STATE_IDLE;
		mUrlQueue.clear();
		mCurrentUrl = null;
		mHighestConnectionError = ConnectionError.NONE;
	}
	
	/**
	 * Only NO_CHANNEL sticks. An exception whose getMessage() is "Not enough resources !" sets
	 * NO_CHANNEL, and any other sets NO_CONNECTION. For example, if the primary fails with that
	 * message and the secondary then times out, the error stays NO_CHANNEL.
	 */
	public void ReportErrorOnCurrentUrl(Exception e) {
		if (mHighestConnectionError != ConnectionError.NO_CHANNEL) {
			if (e.getMessage() == "Not enough resources !") {
				mHighestConnectionError = ConnectionError.NO_CHANNEL;
			}
			else {
				mHighestConnectionError = ConnectionError.NO_CONNECTION;
			}
		}
	}
	
	public void ShowErrorsReport(Context context) {
		
		String errorMessage;
		// NONE returns without showing any dialog.
		switch (mHighestConnectionError) {
			case NONE: {
				return;
			}
			case NO_CONNECTION:
				errorMessage = "No connection to primary and secondary servers";
				break;
			case NO_CHANNEL:
				errorMessage = "No available transfer channel";
				break;
			default:
				errorMessage = "Unrecognized error";	
		}

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle("Cannot start connection");
		alertDialogBuilder
				.setMessage(errorMessage)
				.setCancelable(true);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * Sets values of selected Stream, streaming path and login credentials
	 */
	private boolean connectStream(CharSequence url, String userName, String password) {
		
        Pattern uri = Pattern.compile("rtsp://(.+):(\\d*)(\\/.+)");
        
        // If find() fails, group() throws IllegalStateException, and the catch below logs it and tries the next URL.
        Matcher m = uri.matcher(url); m.find();
        
        try{
			// Setting destination of the stream 
            String ip = m.group(1);
            String port = m.group(2);
            String path = m.group(3);
            mClient.setCredentials(userName, password);
            mClient.setServerAddress(ip, Integer.parseInt(port));
            mClient.setStreamPath(path);
            
    		mClient.startStream();
                
            // The state changes only after startStream returns without throwing.
            mConnectorState = ConnectorState.STATE_CONNECTING;
            return true;
        } catch (Exception e){
        	mErrorLogger.logError(e.toString());
        	ReportErrorOnCurrentUrl(e);
        	// This recursion goes no deeper than the number of queued URLs, two per request,
        	// before polling empties the queue and false is returned.
        	return ConnectToNextUrl();
        }
    }
}
