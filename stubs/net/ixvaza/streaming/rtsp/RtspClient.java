/*
 * Stand-in for the RTSP client library that no registry serves: only the members the app calls,
 * speaking RTSP/1.0 over TCP on one worker thread, so requests keep their order. It publishes the
 * stream path but sends no media: the camera and microphone are a device.
 */
package net.ixvaza.streaming.rtsp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RtspClient {

	public interface GetParametersCallback {
		void onGetParametersComplete(String parameterName, String parameterValue);
	}

	/** Hears how startStream ended, on the client's thread. */
	public interface Callback {
		void onStreamStarted();
		void onStreamFailed(Exception e);
	}

	private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
	private Callback mCallback;
	private String mUserName, mPassword, mHost, mPath;
	private int mPort;
	private volatile boolean mStreaming;
	// Used on the worker thread only
	private Socket mSocket;
	private BufferedReader mReader;
	private String mUrl, mAuthorization;
	private int mCSeq;

	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	public void setCredentials(String userName, String password) {
		mUserName = userName;
		mPassword = password;
	}

	public void setServerAddress(String host, int port) {
		mHost = host;
		mPort = port;
	}

	public void setStreamPath(String path) {
		mPath = path;
	}

	public boolean isStreaming() {
		return mStreaming;
	}

	public void startStream() {
		final String host = mHost, path = mPath;
		final int port = mPort;
		final String authorization = mUserName == null || mUserName.isEmpty() ? null : "Basic "
				+ Base64.getEncoder().encodeToString((mUserName + ":" + mPassword).getBytes(StandardCharsets.UTF_8));
		mWorker.execute(new Runnable() {
			public void run() {
				try {
					close();
					mUrl = "rtsp://" + host + ":" + port + path;
					mAuthorization = authorization;
					mSocket = new Socket(host, port);
					mReader = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), StandardCharsets.ISO_8859_1));
					request("ANNOUNCE", "application/sdp", "v=0\r\no=- 0 0 IN IP4 " + host + "\r\ns=" + path + "\r\nt=0 0\r\n");
					request("RECORD", null, "");
					mStreaming = true;
					mCallback.onStreamStarted();
				} catch (Exception e) {
					close();
					mCallback.onStreamFailed(e);
				}
			}
		});
	}

	public void stopStream() {
		mStreaming = false;
		mWorker.execute(new Runnable() {
			public void run() {
				try {
					request("TEARDOWN", null, "");
				} catch (Exception e) {
					// The connection is closed below all the same.
				}
				close();
			}
		});
	}

	public void getParameter(final String name, final GetParametersCallback callback) {
		mWorker.execute(new Runnable() {
			public void run() {
				String value = null;
				try {
					for (String line : request("GET_PARAMETER", "text/parameters", name + "\r\n").split("\r\n")) {
						if (line.startsWith(name + ":"))
							value = line.substring(name.length() + 1).trim();
					}
				} catch (Exception e) {
					// A failed request answers null.
				}
				callback.onGetParametersComplete(name, value);
			}
		});
	}

	public void updateTelephoneNumber(final String number) {
		mWorker.execute(new Runnable() {
			public void run() {
				try {
					request("SET_PARAMETER", "text/parameters", "telephone_number: " + number + "\r\n");
				} catch (Exception e) {
					// Nobody waits for this answer.
				}
			}
		});
	}

	/** Sends one request and returns the body of a 200 answer. */
	private String request(String method, String contentType, String body) throws Exception {
		StringBuilder out = new StringBuilder(method + " " + mUrl + " RTSP/1.0\r\nCSeq: " + (++mCSeq) + "\r\n");
		if (mAuthorization != null)
			out.append("Authorization: " + mAuthorization + "\r\n");
		if (contentType != null)
			out.append("Content-Type: " + contentType + "\r\n");
		out.append("Content-Length: " + body.length() + "\r\n\r\n" + body);
		mSocket.getOutputStream().write(out.toString().getBytes(StandardCharsets.ISO_8859_1));

		String status = mReader.readLine();
		if (status == null)
			throw new IOException("Connection closed by server");
		int length = 0;
		for (String line = status; line != null && !line.isEmpty(); line = mReader.readLine()) {
			if (line.toLowerCase().startsWith("content-length:"))
				length = Integer.parseInt(line.substring(15).trim());
		}
		char[] answer = new char[length];
		for (int read = 0, n = 0; read < length && n >= 0; read += n)
			n = mReader.read(answer, read, length - read);
		if (status.startsWith("RTSP/1.0 453"))
			throw new Exception("Not enough resources !");
		if (!status.startsWith("RTSP/1.0 200"))
			throw new IOException(status);
		return new String(answer);
	}

	private void close() {
		try {
			if (mSocket != null)
				mSocket.close();
		} catch (IOException e) {
			// Already closed
		}
		mSocket = null;
	}
}
