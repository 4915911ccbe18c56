import java.applet.Applet;
import java.io.DataInputStream;
import java.net.Socket;
import java.net.URL;

/**
 * The platform link of the applet: opens game sockets and URL streams on worker threads, so the
 * game loop only polls the returned request, and carries the applet and the machine uid.
 */
final class Platform {
	/** The link the client uses; set once at startup. */
	static Platform signlink;
	/** A type cache that logging out empties. */
	static PendingQueue cache;
	/** The applet being run; its code base names the game server. */
	Applet applet;
	/** Identifies this machine in the login block. */
	int uid;

	Platform(Applet applet, int uid) {
		this.applet = applet;
		this.uid = uid;
	}

	/**
	 * Starts opening a socket to the game server on port. The request's status turns 1 with the
	 * Socket as result, or 2 when the connection fails.
	 */
	final UrlRequest openSocket(final int port, int mode) {
		final String host = serverHost();
		return start(new Opener() {
			public Object open() throws Exception {
				Socket socket = new Socket(host, port);
				socket.setSoTimeout(30000);
				socket.setTcpNoDelay(true);
				return socket;
			}
		});
	}

	/**
	 * Starts opening a stream on url. The request's status turns 1 with a DataInputStream as
	 * result, or 2 on failure.
	 */
	final UrlRequest openUrl(final URL url, int mode) {
		return start(new Opener() {
			public Object open() throws Exception {
				return new DataInputStream(url.openStream());
			}
		});
	}

	/** The host of the applet's code base, or the local machine when there is none. */
	private String serverHost() {
		if (applet != null) {
			try {
				String host = applet.getCodeBase().getHost();
				if (host != null && host.length() > 0) {
					return host;
				}
			} catch (RuntimeException ex) {
				// No applet stub: fall back to the local machine.
			}
		}
		return "127.0.0.1";
	}

	/** One blocking open, run on a worker thread. */
	private interface Opener {
		Object open() throws Exception;
	}

	private static UrlRequest start(final Opener opener) {
		final UrlRequest request = new UrlRequest();
		Thread worker = new Thread(new Runnable() {
			public void run() {
				try {
					request.result = opener.open();
					request.status = 1;
				} catch (Exception ex) {
					request.status = 2;
				}
			}
		});
		worker.setDaemon(true);
		worker.start();
		return request;
	}
}
