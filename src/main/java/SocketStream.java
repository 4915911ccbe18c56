import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * The byte stream of the game connection. Reads block on the socket; writes go into a ring
 * buffer that a writer thread of its own sends, so the game thread never waits on the network.
 * After close, or after a failed write, every call throws IOException.
 */
final class SocketStream implements Runnable {

	/** Size of the ring buffer of bytes waiting to be sent. */
	private static final int PENDING_SIZE = 5000;

	private final Socket socket;
	private final InputStream in;
	private final OutputStream out;
	private final byte[] pending = new byte[PENDING_SIZE];
	/** Next free byte of the ring, and next byte to send; equal when nothing waits. */
	private int head;
	private int tail;
	private Thread writer;
	private boolean closed;
	/** Set by the writer thread when a send fails; the next write reports it. */
	private boolean writeFailed;

	SocketStream(Socket socket, Platform platform) throws IOException {
		this.socket = socket;
		// A blocking read throws SocketTimeoutException after 30 seconds without data.
		socket.setSoTimeout(30000);
		// Small packets go out at once rather than being held back to be joined.
		socket.setTcpNoDelay(true);
		in = socket.getInputStream();
		out = socket.getOutputStream();
	}

	/**
	 * Returns the number of bytes that can be read without blocking.
	 */
	int available(int check) throws IOException {
		if (closed)
			throw new IOException("closed");
		return in.available();
	}

	/**
	 * Reads one byte (0 to 255); throws EOFException at the end of the stream.
	 */
	int read(int check) throws IOException {
		if (closed)
			throw new IOException("closed");
		int value = in.read();
		if (value < 0)
			throw new EOFException();
		return value;
	}

	/**
	 * Reads exactly length bytes into dest from offset on.
	 */
	void readFully(int check, int length, int offset, byte[] dest) throws IOException {
		if (closed)
			throw new IOException("closed");
		while (length > 0) {
			int count = in.read(dest, offset, length);
			if (count < 0)
				throw new EOFException();
			offset += count;
			length -= count;
		}
	}

	/**
	 * Queues length bytes of data from offset on for the writer thread; throws when the
	 * connection is closed, a send failed, or the ring has no room left.
	 */
	synchronized void write(byte[] data, int check, int length, int offset) throws IOException {
		if (closed)
			throw new IOException("closed");
		if (writeFailed) {
			close(1);
			throw new IOException("write failed");
		}
		for (int index = 0; index < length; index++) {
			// One byte stays free, because head reaching tail would read as empty; at most 4999
			// bytes can wait.
			pending[head] = data[offset + index];
			head = (head + 1) % PENDING_SIZE;
			if (head == tail) {
				close(1);
				throw new IOException("send buffer full");
			}
		}
		// The writer starts on the first write, as a daemon so it cannot keep the JVM running.
		if (writer == null) {
			writer = new Thread(this, "game connection writer");
			writer.setDaemon(true);
			writer.start();
		}
		// Wakes the writer if it is waiting in run.
		notifyAll();
	}

	/**
	 * The writer thread: sends what waits in the ring, in one piece up to the ring's end at a
	 * time, until the stream is closed.
	 */
	public void run() {
		while (true) {
			int start;
			int count;
			synchronized (this) {
				while (head == tail && !closed) {
					try {
						wait();
					} catch (InterruptedException ex) {
						// Check again.
					}
				}
				if (closed)
					return;
				// The bytes from start to start + count stay untouched while the lock is released,
				// because head cannot move past tail.
				start = tail;
				// A wrapped ring goes in two sends. Example: tail 4990 and head 10 send 10 bytes
				// from 4990, then 10 from 0.
				count = head > tail ? head - tail : PENDING_SIZE - tail;
			}
			// Sent outside the lock, so write can keep queueing while this blocks.
			try {
				out.write(pending, start, count);
				out.flush();
			} catch (IOException ex) {
				synchronized (this) {
					// The thread ends; the next write sees the flag, closes the stream and throws.
					writeFailed = true;
				}
				return;
			}
			synchronized (this) {
				// tail moves only after the send, so write treats those bytes as occupied until
				// then.
				tail = (tail + count) % PENDING_SIZE;
			}
		}
	}

	/**
	 * Closes the connection; later calls throw.
	 */
	void close(int check) {
		synchronized (this) {
			closed = true;
			// Wakes the writer so that it sees closed and returns.
			notifyAll();
		}
		try {
			socket.close();
		} catch (IOException ex) {
			// Nothing more can be done with a socket that fails to close.
		}
	}
}
