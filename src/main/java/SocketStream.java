import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * The byte stream of the game connection. Reads block on the socket; writes are sent at once.
 * After close, or after a failed write, every call throws IOException.
 */
final class SocketStream {

	private final Socket socket;
	private final InputStream in;
	private final OutputStream out;
	private boolean closed;

	SocketStream(Socket socket, Platform platform) throws IOException {
		this.socket = socket;
		socket.setSoTimeout(30000);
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
	 * Sends length bytes of data from offset on.
	 */
	void write(byte[] data, int check, int length, int offset) throws IOException {
		if (closed)
			throw new IOException("closed");
		try {
			out.write(data, offset, length);
			out.flush();
		} catch (IOException ex) {
			close(1);
			throw ex;
		}
	}

	/**
	 * Closes the connection; later calls throw.
	 */
	void close(int check) {
		closed = true;
		try {
			in.close();
		} catch (IOException ex) {
			// Closing the socket below releases it anyway.
		}
		try {
			out.close();
		} catch (IOException ex) {
			// As above.
		}
		try {
			socket.close();
		} catch (IOException ex) {
			// Nothing more can be done with a socket that fails to close.
		}
	}
}
