import java.applet.Applet;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.URL;
import java.util.Random;

/**
 * The platform link of the applet: opens game sockets and URL streams on worker threads, so the
 * game loop only polls the returned request, starts threads, keeps the cache files (in the folder
 * that the setting client.cachedir names, by default .gameclient-cache in the home folder) and
 * carries the applet and the machine uid.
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

	/** The cache's sector file, shared by all archives. */
	FileStore cacheData;
	/** The index file of each archive 0 to 12. */
	FileStore[] cacheIndexes = new FileStore[13];
	/** The index of indexes: entry n locates the reference table of archive n. */
	FileStore cacheMeta;

	Platform(Applet applet, int uid) {
		this.applet = applet;
		this.uid = uid;
	}

	/**
	 * The link of applet over the cache folder: opens (or creates) the cache files and reads the
	 * machine uid, made once at random and kept in uid.dat.
	 */
	static Platform open(Applet applet) throws IOException {
		File dir = new File(System.getProperty("client.cachedir",
				new File(System.getProperty("user.home"), ".gameclient-cache").getPath()));
		// The result of mkdirs is not checked; if the folder cannot be made, opening the files
		// below throws.
		dir.mkdirs();
		int uid;
		try (RandomAccessFile file = new RandomAccessFile(new File(dir, "uid.dat"), "rw")) {
			// A file shorter than 4 bytes, whether new or cut short, gets a fresh random uid at
			// its start.
			if (file.length() < 4) {
				file.writeInt(new Random().nextInt());
			}
			// Rewinds after a possible write, so the read returns the uid at offset 0.
			file.seek(0L);
			uid = file.readInt();
		}
		Platform link = new Platform(applet, uid);
		link.cacheData = new FileStore(new File(dir, "main_file_cache.dat2"), "rw", 1L << 31);
		for (int i = 0; i < link.cacheIndexes.length; i++) {
			// One index file per archive, named idx0 to idx12.
			link.cacheIndexes[i] = new FileStore(new File(dir, "main_file_cache.idx" + i), "rw", 1L << 20);
		}
		link.cacheMeta = new FileStore(new File(dir, "main_file_cache.idx255"), "rw", 1L << 20);
		return link;
	}

	/**
	 * Starts task on a daemon thread of the given priority (1 to 10).
	 */
	static Thread startThread(Runnable task, int priority) {
		Thread thread = new Thread(task);
		// Daemon threads do not keep the JVM running once the other threads have ended.
		thread.setDaemon(true);
		thread.setPriority(priority);
		thread.start();
		return thread;
	}

	/**
	 * Starts opening a socket to the game server on port. The request's status turns 1 with the
	 * Socket as result, or 2 when the connection fails.
	 */
	final UrlRequest openSocket(final int port, int mode) {
		return openSocket(serverHost(), port);
	}

	/**
	 * Starts opening a socket to host on port, as openSocket(port, mode) does.
	 */
	final UrlRequest openSocket(final String host, final int port) {
		return start(new Opener() {
			public Object open() throws Exception {
				Socket socket = new Socket(host, port);
				// A read that blocks for over 30 seconds throws SocketTimeoutException.
				socket.setSoTimeout(30000);
				// Turns Nagle's algorithm off, so small packets are sent at once.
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
		// Used when there is no applet, no applet stub, or an empty host.
		return "127.0.0.1";
	}

	/** One blocking open, run on a worker thread. */
	private interface Opener {
		Object open() throws Exception;
	}

	private static UrlRequest start(final Opener opener) {
		final UrlRequest request = new UrlRequest();
		startThread(new Runnable() {
			public void run() {
				try {
					// The result is stored before the status turns 1.
					request.result = opener.open();
					request.status = 1;
				} catch (Exception ex) {
					// Any failure, such as an unknown host, a refused connection or a timeout,
					// ends as status 2 with no result.
					request.status = 2;
				}
			}
		}, Thread.NORM_PRIORITY);
		return request;
	}
}
