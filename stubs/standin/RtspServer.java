/*
 * Stand-in for the RTSP server that the app publishes to, which can't be had here. It answers the
 * app's requests on this machine, one session per connection, hands out the named channels on
 * RECORD and receives no media.
 * Run: java -cp target/classes standin.RtspServer PORT [USER:PASSWORD] CHANNEL...
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Base64;
import java.util.Deque;

public class RtspServer implements Runnable {

	private final ServerSocket mServerSocket;
	private final String mAuthorization;
	private final Deque<String> mFreeChannels = new ArrayDeque<String>();
	private volatile String mTelephoneNumber;

	/** Listens on the loopback address; port 0 takes a free one. credentials is "user:password" or null. */
	public RtspServer(int port, String credentials, String... channels) throws IOException {
		mServerSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		mAuthorization = credentials == null ? null
				: "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
		mFreeChannels.addAll(Arrays.asList(channels));
		new Thread(this).start();
	}

	public static void main(String[] args) throws IOException {
		int channels = args.length > 1 && args[1].contains(":") ? 2 : 1;
		RtspServer server = new RtspServer(Integer.parseInt(args[0]), channels == 2 ? args[1] : null,
				Arrays.copyOfRange(args, channels, args.length));
		System.out.println("RTSP server on 127.0.0.1:" + server.getPort());
	}

	public int getPort() {
		return mServerSocket.getLocalPort();
	}

	public String getTelephoneNumber() {
		return mTelephoneNumber;
	}

	public void close() throws IOException {
		mServerSocket.close();
	}

	public void run() {
		try {
			while (true) {
				final Socket socket = mServerSocket.accept();
				new Thread(new Runnable() {
					public void run() {
						serve(socket);
					}
				}).start();
			}
		} catch (IOException e) {
			// The server was closed.
		}
	}

	private void serve(Socket socket) {
		String channel = null;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
			String line;
			while ((line = in.readLine()) != null) {
				if (line.isEmpty())
					continue;
				String method = line.split(" ")[0], cseq = "0", authorization = null;
				int length = 0;
				while ((line = in.readLine()) != null && !line.isEmpty()) {
					String name = line.substring(0, Math.max(0, line.indexOf(':'))).trim().toLowerCase();
					String value = line.substring(line.indexOf(':') + 1).trim();
					if (name.equals("cseq"))
						cseq = value;
					else if (name.equals("authorization"))
						authorization = value;
					else if (name.equals("content-length"))
						length = Integer.parseInt(value);
				}
				char[] body = new char[length];
				for (int read = 0, n = 0; read < length && n >= 0; read += n)
					n = in.read(body, read, length - read);

				String status = "200 OK", answer = "";
				if (mAuthorization != null && !mAuthorization.equals(authorization)) {
					status = "401 Unauthorized\r\nWWW-Authenticate: Basic realm=\"rtsp\"";
				} else if (method.equals("RECORD")) {
					if (channel == null)
						channel = takeChannel();
					if (channel == null)
						status = "453 Not Enough Bandwidth";
				} else if (method.equals("GET_PARAMETER")) {
					if (channel == null)
						status = "455 Method Not Valid in This State";
					else
						answer = "channel_name: " + channel + "\r\n";
				} else if (method.equals("SET_PARAMETER")) {
					for (String parameter : new String(body).split("\r\n")) {
						if (parameter.startsWith("telephone_number:")) {
							mTelephoneNumber = parameter.substring(17).trim();
							System.out.println("telephone_number: " + mTelephoneNumber);
						}
					}
				} else if (method.equals("TEARDOWN")) {
					freeChannel(channel);
					channel = null;
				} else if (!method.equals("ANNOUNCE") && !method.equals("OPTIONS")) {
					status = "501 Not Implemented";
				}
				socket.getOutputStream().write(("RTSP/1.0 " + status + "\r\nCSeq: " + cseq + "\r\n"
						+ (answer.isEmpty() ? "" : "Content-Type: text/parameters\r\n")
						+ "Content-Length: " + answer.length() + "\r\n\r\n" + answer).getBytes(StandardCharsets.ISO_8859_1));
				if (method.equals("TEARDOWN"))
					break;
			}
		} catch (IOException e) {
			// A closed connection ends the session like TEARDOWN.
		} finally {
			freeChannel(channel);
			try {
				socket.close();
			} catch (IOException e) {
				// Already closed
			}
		}
	}

	private synchronized String takeChannel() {
		return mFreeChannels.poll();
	}

	private synchronized void freeChannel(String channel) {
		if (channel != null)
			mFreeChannels.add(channel);
	}
}
