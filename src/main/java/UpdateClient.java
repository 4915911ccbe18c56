import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.LinkedHashSet;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The connection to the update server, whose host and port are the settings client.updatehost
 * (default localhost) and client.updateport (default 43595). A request is three bytes: the archive
 * (255 asks for a reference table, whose archive is then the group; 255 and group 255 ask for the
 * 13 table checksums) and a u16 group. Each answer repeats the three bytes, then an s32 length (-1
 * when the server has no such group) and the bytes. The game thread sends requests and takes the
 * answers in pump; a worker thread reads them. Requests not answered when the connection drops are
 * sent again on the next connection. The archives change their state under this object's lock.
 */
final class UpdateClient {
	/** The archives that answers go to, by number. */
	final Archive[] archives = new Archive[13];
	/** CRC of each archive's reference table as the server has it; null until it arrives. */
	int[] checksums;
	/** True when the last attempt to connect failed. */
	boolean failed;
	private final String host;
	private final int port;
	/**
	 * Keeps request order and drops duplicates; a key stays until answered, so a reconnect resends
	 * it.
	 */
	private final LinkedHashSet<Integer> outstanding = new LinkedHashSet<Integer>();
	/**
	 * The worker adds and the game thread polls, without either taking this object's lock.
	 */
	private final ConcurrentLinkedQueue<Object[]> answers = new ConcurrentLinkedQueue<Object[]>();
	private UrlRequest opening;
	/**
	 * Volatile because the worker compares it with the socket it reads from.
	 */
	private volatile Socket socket;
	private OutputStream out;
	/**
	 * Set by the worker when its socket fails; pump closes on its next call.
	 */
	private volatile boolean lost;
	private long retryAt;

	UpdateClient() {
		host = System.getProperty("client.updatehost", "localhost");
		port = Integer.getInteger("client.updateport", 43595);
	}

	/**
	 * Asks for group of archive (see the class comment for archive 255), once until answered.
	 */
	final synchronized void request(int archive, int group) {
		// Archive above bit 16, group in the low 16 bits: archive 2, group 5 gives 131077.
		Integer key = archive << 16 | group;
		// Without a connection the key just waits; pump sends it once connected.
		if (outstanding.add(key) && out != null) {
			send(key);
		}
	}

	/**
	 * Keeps the connection up while requests are outstanding (a failed attempt is retried after 5
	 * seconds), hands the answers that arrived to their archives and the disk worker's results to
	 * theirs.
	 */
	final synchronized void pump() {
		// Close first, so out is null and the reconnect below can start in this same call.
		if (lost) {
			close();
		}
		if (out == null) {
			if (opening == null) {
				if (!outstanding.isEmpty() && System.currentTimeMillis() >= retryAt) {
					opening = Platform.signlink.openSocket(host, port);
				}
			} else if (opening.status == 1) {
				socket = (Socket) opening.result;
				opening = null;
				try {
					// No read timeout: the worker blocks until data arrives or the socket closes.
					socket.setSoTimeout(0);
					out = socket.getOutputStream();
					// Captured so the worker can tell whether its socket is still the current one.
					final Socket opened = socket;
					final DataInputStream in = new DataInputStream(socket.getInputStream());
					Platform.startThread(new Runnable() {
						public void run() {
							read(opened, in);
						}
					}, Thread.NORM_PRIORITY);
					failed = false;
					// Every unanswered key is sent again, including those sent on the dropped
					// connection.
					for (Integer key : outstanding) {
						send(key);
					}
				} catch (IOException ex) {
					lost = true;
				}
			} else if (opening.status == 2) {
				opening = null;
				failed = true;
				retryAt = System.currentTimeMillis() + 5000L;
			}
		}
		Object[] answer;
		while ((answer = answers.poll()) != null) {
			int key = (Integer) answer[0];
			byte[] data = (byte[]) answer[1];
			// Answered, so it is no longer resent on a reconnect.
			outstanding.remove(key);
			int archive = key >>> 16;
			int group = key & 0xffff;
			if (archive != 255) {
				// data is null when the server has no such group.
				archives[archive].receive(group, data);
			} else if (group == 255) {
				// 13 big-endian ints, 52 bytes in all.
				int[] list = new int[13];
				ByteBuffer reader = ByteBuffer.wrap(data);
				for (int i = 0; i < list.length; i++) {
					list[i] = reader.getInt();
				}
				checksums = list;
			} else {
				archives[group].receiveTable(data);
			}
		}
		SceneLocRenderer.drainPendingRequests((byte) -80);
	}

	/** True while a request is waiting for its answer. */
	final boolean isBusy() {
		return !outstanding.isEmpty();
	}

	/** Drops the connection (requests stay outstanding). */
	final void close() {
		// outstanding is kept, so the next pump reconnects and resends.
		lost = false;
		out = null;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException ex) {
				// Already closed.
			}
			// The old worker's socket no longer matches, so its failure after this close does not
			// set lost.
			socket = null;
		}
	}

	private void send(int key) {
		try {
			// Three bytes, high first: key 131077 is sent as 2, 0, 5.
			out.write(new byte[] { (byte) (key >> 16), (byte) (key >> 8), (byte) key });
			out.flush();
		} catch (IOException ex) {
			// Left to pump, which closes the connection on its next call.
			lost = true;
		}
	}

	/** The worker: reads answers until the connection ends. */
	private void read(Socket opened, DataInputStream in) {
		try {
			for (;;) {
				// Rebuilds the same key the request was stored under.
				int key = in.readUnsignedByte() << 16 | in.readUnsignedShort();
				int length = in.readInt();
				byte[] data = null;
				// A length of -1 passes null on as the data.
				if (length >= 0) {
					data = new byte[length];
					in.readFully(data);
				}
				answers.add(new Object[] { key, data });
			}
		} catch (IOException ex) {
			// A failure of a socket already replaced is ignored.
			if (socket == opened) {
				lost = true;
			}
		}
	}
}
