package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Part of the stand-in control server (stands in for the instrument-control server). One client
 * connection: reads the frames of DispatcherConnection (8-byte NUL-padded tag, 4-byte big-endian
 * length, payload) and hands each CONTROL payload to the server.
 */
public class Session implements Runnable {

	private final StandInServer server;
	private final Socket socket;
	private final DataInputStream in;
	private final OutputStream out;
	/** The client's DispID, the tag of replies to it; known after Register. */
	public volatile String id;
	/** User name sent with Register. */
	public volatile String user;
	volatile boolean registered;

	Session(StandInServer server, Socket socket) throws IOException {
		this.server = server;
		this.socket = socket;
		in = new DataInputStream(socket.getInputStream());
		out = socket.getOutputStream();
	}

	/** Sends one frame; a failed send is dropped, the reader notices the closed socket. */
	public synchronized void send(String tag, String text) {
		byte[] payload = text.getBytes(StandardCharsets.UTF_8);
		byte[] prefix = new byte[12];
		byte[] t = tag.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(t, 0, prefix, 0, Math.min(8, t.length));
		int n = payload.length;
		prefix[8] = (byte) (n >>> 24);
		prefix[9] = (byte) (n >>> 16);
		prefix[10] = (byte) (n >>> 8);
		prefix[11] = (byte) n;
		try {
			out.write(prefix);
			out.write(payload);
			out.flush();
		} catch (IOException e) {
			close();
		}
	}

	public void run() {
		byte[] tag = new byte[8];
		try {
			while (true) {
				in.readFully(tag);
				int end = 0;
				while (end < 8 && tag[end] != 0)
					end++;
				int n = in.readInt();
				if (n < 0)
					break;
				byte[] payload = new byte[n];
				in.readFully(payload);
				if (new String(tag, 0, end, StandardCharsets.US_ASCII).equals("CONTROL"))
					server.received(this, new String(payload, StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			// client gone
		} finally {
			close();
			server.closed(this);
		}
	}

	void close() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
