/*
 * Maintains one TCP link to a dispatcher and exchanges framed messages over it: each frame is an
 * 8-byte zero-padded tag, a 4-byte big-endian length, then that many data bytes. The connect
 * methods open the socket and streams, the static send writes a frame, and getMessage reads one
 * frame by calling get_tag and then get_data, which share the inp_datalen field to enforce that
 * order. The identity fields are static, so every new instance overwrites the DispID, user and
 * display that register and getDispID use for all instances. The whereis method opens its own
 * short-lived socket instead.
 */
package ice.communication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Random;

import org.apache.log4j.Logger;

public class DispatcherConnection {
	
	private static Logger logger = Logger.getLogger("NetworkLogger");
	private static final int tagFieldLen  = 8;
	private static final int lenFieldLen  = 4;
	private int port;
	private static String   DispID;
	private static String   user;
	private static String   hostname;
	private static String   display;
	private static int     PID;
	private static boolean debug=false;
	public static final int DEFAULTPORT = 5553;
	private Socket s;
	private InputStream in;
	private OutputStream out;
	/**
	 * Length of the data still to be read after a tag, or -1 when no frame is pending; get_data
	 * resets it to -1.
	 */
	private int inp_datalen = -1;
	/**
	 * Reused 12-byte buffer holding the tag and length fields of each incoming frame.
	 */
	private byte[] prefix = new byte[tagFieldLen+lenFieldLen];
	
	public DispatcherConnection(String newUser, String newDisplay) {
		port = DEFAULTPORT;
		user = newUser;
		display = newDisplay;
		
		// The ID is the first up to four characters of the upper-cased user name plus a random
		// number from 0 to 998; for example, user "ab" with PID 42 gives "AB42".
		Random r = new Random();
		PID = r.nextInt (999);
		int stringLength = 4;
		if (stringLength > user.length()) {
			stringLength = user.length();
		}
		DispID = user.toUpperCase().substring(0,stringLength)+PID;
        logger.debug("DispID: " + DispID);
	}

	public boolean connected() {
		if ( s != null )
			return true;
		else
			return false;
	}

	public synchronized void	connect(String disphost)
		throws IOException, UnknownHostException, SocketException {
		// Closing any earlier link first stops old streams from staying open when the socket field
		// is replaced.
		disconnect();
		s = new Socket(disphost, port);
		in = s.getInputStream();
		out = s.getOutputStream(); 
        logger.debug("s: " + s);
        logger.debug("in: " + in);
        logger.debug("out: " + out);
	}
	
	/**
	 * Connect to host with specified timeout.
	 * 
	 * @param disphost
	 *            Hostname (or IP) to connect to.
	 * @param timeout
	 *            Timeout in milliSeconds.
	 * @throws IOException
	 * @throws UnknownHostException
	 * @throws SocketException
	 */
	public synchronized void	connect(String disphost, int timeout)
		throws IOException, UnknownHostException, SocketException {
		disconnect();
		SocketAddress address = new InetSocketAddress(disphost, port);
		s = new Socket();
		try {
			s.connect(address, timeout);
		} catch (IOException e) {
			// On failure the socket is closed and nulled so that connected() reports false, and
			// the original error is rethrown.
			try { s.close(); }
			catch ( Exception ce ) {};
			s = null;
			throw e;
		}
		in = s.getInputStream();
		out = s.getOutputStream(); 
        logger.debug("s: " + s);
        logger.debug("in: " + in);
        logger.debug("out: " + out);
	}

	public synchronized void   reconnect()
		throws IOException, UnknownHostException, SocketException {
		// The address is taken from the current socket, so this must be called while connected.
		InetAddress addr = s.getInetAddress();
		disconnect();
		s = new Socket(addr, port);
		in = s.getInputStream();
		out = s.getOutputStream();
	}

	public synchronized void    disconnect() {		
		// Each close is wrapped on its own so that a failure in one step does not stop the rest
		// from running.
		if (connected()) {
			try { in.close(); }
			catch ( Exception e) {};
			in = null;
			try { out.flush(); }
			catch ( Exception e ) {};
			try { out.close(); }
			catch ( Exception e) {};
			out = null;
			try { s.close(); }
			catch ( Exception e) {};
			s = null;
		}
	}
  
	public void send(String tag, String data) throws IOException {
		byte[] bdata = data.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		boolean sos    = s.isOutputShutdown();
		boolean closed = s.isClosed();
		boolean conn   = s.isConnected();
		boolean bound  = s.isBound();
		send(out, tag, bdata, bdata.length);
	}
  
	public void send(String tag, byte[] data, int datalen) throws IOException {
	    send(out, tag, data, datalen);
	}

	/**
	 * Reads one whole frame; the tag must be read first because it sets the data length that
	 * get_data consumes.
	 */
	public synchronized ServerMessage getMessage() throws IOException {
		ServerMessage sm = null;
		String tag = null;
		byte[] m = null;
		tag = get_tag();
		m = get_data();
		sm = new ServerMessage(tag,m);
		return sm;
	}

	@SuppressWarnings("unused")
	private synchronized String get_tag() throws IOException {
		String returnValue = "";
		int rc;
		
		// A positive pending length means the previous frame's data was never read, so reading a
		// new prefix here would misalign the stream.
		if ( inp_datalen > 0 )
			throw new IOException("Trying to get the tag while data is not received yet");

		for ( int i = 0; i < prefix.length; i++ ) {
			prefix[i] = 0;
		}

		// read may return fewer bytes than requested, so the loop continues until all 12 prefix
		// bytes have arrived.
		for ( int pos = 0; (pos < prefix.length); pos += rc ) {
			rc = in.read(prefix, pos, prefix.length-pos);
			if ( rc < 0 )
				throw new IOException("DispatcherConnection.get_tag Could not read in the entire prefix");
		}

		int i = 0;
		inp_datalen = 0;
		// Decodes bytes 8 to 11 as a big-endian integer; for example, 0,0,1,44 gives 1*256+44 =
		// 300.
		for ( i = tagFieldLen; i < (tagFieldLen + lenFieldLen) ; i++) {
			inp_datalen = inp_datalen << 8;
			inp_datalen = inp_datalen + (prefix[i] & 0xFF);
		}

		// A set top bit in the first length byte yields a negative value, which cannot be a valid
		// length, so the link is dropped.
		if(inp_datalen<0) {
			disconnect();
			throw new IOException("Wrong data len arrived");
		}

		// The tag ends at the first zero byte or after eight bytes.
		for( i=0; (i < tagFieldLen) && (prefix[i] != 0); i++);
		returnValue = new String(prefix, 0, i);

		return returnValue;
	}

	private synchronized byte[] get_data () throws IOException {
		if (inp_datalen<0) {
			throw new IOException("Trying to get the data while tag is not received yet,"+inp_datalen);
		}
		
		if(inp_datalen==0) {
			inp_datalen = -1;
			return new byte[0];
		}
		
		// The data is read in pieces of at most 8192 bytes, so the buffer stays small even for
		// large frames.
		int chunkLen = Math.min(inp_datalen, 8192);
		ByteArrayOutputStream res = new ByteArrayOutputStream(chunkLen);
		byte[] chunk = new byte[chunkLen];
		int remaining = inp_datalen;
		int rc;
		while (remaining > 0) {
			rc = in.read(chunk, 0, Math.min(chunk.length, remaining));
			if ( rc < 0 ) {
				inp_datalen = -1;
				throw new IOException("Incomplete data block on input");
			}
			res.write(chunk, 0, rc);
			remaining -= rc;
		}
		
		inp_datalen = -1;
		return res.toByteArray();
	}

	public void always() throws IOException {
		send("Always", "");
	}

	public void gime() throws IOException {
		send("Gime", "");
	}

	public void myid(String id) throws IOException {
		send("MyId", id);
	}

	public String my_id() {
		return new String(DispID);
	}

	public void subscribe(String subscr) throws IOException {
		send("Subscribe", subscr);
	}

	public void trace(boolean dotrace) {
		debug = dotrace;
	}

	public String whereis(String disphost, String clientid)
		throws IOException,UnknownHostException,SocketException {
		String res = "";

		Socket disp = new Socket(disphost, port);
		try {
		disp.setTcpNoDelay(false);
		InputStream inp=disp.getInputStream();
		OutputStream out=disp.getOutputStream();

		// The reply is read as raw text rather than as a frame, in 100-byte blocks, until a block
		// comes back less than full.
		byte[] bid = clientid.getBytes();
		send(out, "WhereIs", bid, bid.length);

		byte[] buffer = new byte[100];
		int pos;
		
		do {
			int rc;
			for (pos = 0; pos < buffer.length; pos += rc) {
				// A negative count means end of stream; the break skips the pos increment, so pos
				// counts only the bytes received.
				rc = inp.read(buffer, pos, buffer.length - pos);
				if ( rc < 0 )
				   break;
			}
			
			res += new String(buffer, 0, pos);
			
		} while (pos == buffer.length);
		
		out.close();
		inp.close();
		} finally {
			disp.close();
		}
		return res;
	}

	protected void finalize() {
		disconnect();
	}

	/**
	 * Synchronizing on the class keeps one frame's prefix and data together on the stream when
	 * several threads send at once.
	 */
	protected static synchronized void send (OutputStream out, String tag, byte[] data, int datalen)
		throws IOException {
		byte[] prefix = new byte[tagFieldLen+lenFieldLen];

		if (datalen < 0) {
			throw new IOException("Wrong data length");
		}

		byte[] btag = tag.getBytes();
		int i, L = btag.length;

		// Tags longer than eight bytes are truncated and shorter ones are zero-padded; for
		// example, "Gime" becomes G,i,m,e,0,0,0,0.
		for (i = 0; i < L && i < tagFieldLen; i++) {
			prefix[i] = btag[i];
		}

		for (; i < tagFieldLen; i++) {
			prefix[i] = 0;
		}

		L = datalen;
		// Writes the length big-endian from the last byte backward; for example, 300 becomes
		// 0,0,1,44.
		for (i = tagFieldLen + lenFieldLen -1; i >= tagFieldLen; i--) {
			prefix[i] = (byte) L;
			L = L >> 8;
		}
		try {
			out.write(prefix);
			out.write (data, 0, datalen);
			out.flush();
		}
		catch(IOException e) {
			throw e;
		}
	}

	public void register () throws IOException, UnknownHostException{
		try {
			InetAddress addr = InetAddress.getLocalHost();
			hostname = addr.getHostName();
		} catch (UnknownHostException uhe) {
			logger.error("Unable to get local hostname.", uhe );
			throw uhe;
		}
		
		// The body is space-separated: ID, the word Register, user, host, display and PID, sent
		// under the tag CONTROL.
		String regmsg = DispID 
		+ " Register " + user + " " +
		hostname+" "+
		display+" "+PID;
		logger.debug("Registration message: " + regmsg);
		send("CONTROL", regmsg);
	}
  
	public static String getDispID() {
		return DispID;
	}

	public class ServerMessage {
		private String tag;
		private byte[] messageBuffer;

		ServerMessage(String tag, byte[] messageBuffer) {
			this.tag  = tag;
			this.messageBuffer = messageBuffer;
		}
		
		public String getTag() {
			return tag;
		}

		public byte[] getMessageBuffer() {
			return messageBuffer;
		}

	}
}
