package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game server: speaks the client's login handshake (InputHandler.
 * updateLoginState), decrypts the login block with the private half of the client's RSA key,
 * answers a set error code for a set username, and after a good login sends the region packet
 * (34) for its map region, then each 600 ms tick a player update (90). One GameSession per
 * connection; both packet directions use the client's ISAAC.
 *
 * How to add what the server sends or handles, in a file of its own (a class in package stubs):
 * give it a static method {@code static void install()} and list its name in EXTENSIONS below.
 * In install():
 * - a sender: {@code GameServer.onLogin.add(s -> s.send(op, payload))} (once after login) or
 *   {@code GameServer.onTick.add(...)} (each tick, before the player update); GameSession.send
 *   frames the payload by the client's UiStyle.packetSizes (fixed, u8 or u16 size);
 * - a handler of a client packet: {@code GameServer.onPacket(op, size, "name", (s, in) -> ...)}
 *   with the packet's size as the client writes it (-1 a u8 size byte, -2 a u16 size);
 * - a command: {@code GameServer.commands.put("name", (s, args) -> ...)}; client packet 211
 *   carries "::name args".
 * The player update (90) and the NPC update (224) are built by GamePlayers.update.
 * Commands of its own: ::drop (closes the connection; the player stays game.linger ms, so the
 * client's reconnect is answered 15) and ::logout (sends 242).
 *
 * Settings (system properties): game.host (127.0.0.1), game.port (43594) and game.port2 (the
 * client's alternate port; by default the same), game.errors ("name:code,...": login answers
 * by username; besides, "error<N>" answers N and "wait" answers 21 once), game.rights
 * ("name:rights,..."), game.x / game.y / game.plane (where players log in), game.linger.
 * Run: java -cp target/classes:target/test-classes stubs.GameServer
 */
public final class GameServer {

	/** Classes whose static install() adds senders, handlers and commands. */
	static final String[] EXTENSIONS = { "stubs.GamePlayers", "stubs.WalkAndInterfaces",
			"stubs.ChatCommands", "stubs.ZoneCommands", "stubs.GameSounds" };

	/** The private half of the client's login key (ClientConfig.rsaModulus, exponent 65537). */
	static final BigInteger RSA_MODULUS = new BigInteger(
			"115991052278535222595340948119305241551066726659797386956390472221444629845731593662476253759428265274864424703861847424032867445815658829253950397191035089795483850174231492732976798008121721718269446586392263790278981855788433117977285927586243768778283080627068076778552921844345757672940362844979858399393");
	static final BigInteger RSA_PRIVATE = new BigInteger(
			"71284489870188796564880103871114900193056053064324875329089507448664500302066487601561805890847799570864007107396487918241173720419263784821724524278854989453839936025502835839647778758904773130480272330982823005148590776223573321014474886559384644560568876847494461512007332186242605095994247908136312776961");

	/** A client packet's payload handler. */
	interface Handler {
		void handle(GameSession session, Packet in) throws IOException;
	}

	/** A "::" command's handler: args is the text after the name (maybe empty). */
	interface Command {
		void run(GameSession session, String args) throws IOException;
	}

	/** Work done for a session once after login, or each tick. */
	public interface Hook {
		void run(GameSession session) throws IOException;
	}

	public static final List<Hook> onLogin = new ArrayList<Hook>();
	public static final List<Hook> onTick = new ArrayList<Hook>();
	static final Map<String, Command> commands = new ConcurrentHashMap<String, Command>();
	/** Size of each client packet as the client writes it: -1 u8 size, -2 u16 size; null unknown. */
	static final Integer[] clientSizes = new Integer[256];
	static final Handler[] handlers = new Handler[256];
	static final String[] handlerNames = new String[256];

	/** Registers the handler of client packet opcode, whose size is size (see clientSizes). */
	static void onPacket(int opcode, int size, String name, Handler handler) {
		clientSizes[opcode] = size;
		handlers[opcode] = handler;
		handlerNames[opcode] = name;
	}

	/**
	 * The client's packets as its writers send them (IsaacRandom.processOpcode, ActorManager,
	 * ClientStateHandler, MapLoader, PendingQueue, TitleScreen): {opcode, size}. Until an
	 * extension registers a handler they are read and ignored, so the stream stays in step.
	 */
	private static final int[][] CLIENT_PACKETS = { { 2, 8 }, { 3, 6 }, { 20, 8 }, { 21, 8 }, { 26, 6 }, { 32, 6 },
			{ 37, 6 }, { 40, 0 }, { 42, 8 }, { 43, 8 }, { 44, 4 }, { 56, 2 }, { 60, 16 }, { 61, 6 }, { 62, 2 },
			{ 63, 14 }, { 73, 14 }, { 77, 6 }, { 81, 8 }, { 84, 8 }, { 87, 8 }, { 93, 3 }, { 100, -1 }, { 105, 6 },
			{ 111, 2 }, { 114, 2 }, { 115, 6 }, { 119, 2 }, { 122, 2 }, { 126, 8 }, { 127, 6 }, { 128, 2 }, { 130, 6 },
			{ 139, 6 }, { 145, -1 }, { 149, 6 }, { 150, 6 }, { 151, 6 }, { 153, 6 }, { 155, 12 }, { 156, 2 },
			{ 158, 6 }, { 160, 2 }, { 161, 2 }, { 162, 14 }, { 163, 8 }, { 164, 2 }, { 170, 4 }, { 172, 4 },
			{ 180, 2 }, { 187, 6 }, { 188, 6 }, { 196, 8 }, { 204, 2 }, { 207, 6 }, { 212, 10 }, { 227, 8 },
			{ 233, 8 }, { 235, 10 }, { 236, 8 }, { 245, 12 }, { 250, 8 }, { 251, 12 }, { 253, 6 } };

	static {
		for (int[] packet : CLIENT_PACKETS) {
			onPacket(packet[0], packet[1], "ignored", (s, in) -> { });
		}
		onPacket(225, 0, "keep-alive", (s, in) -> { });
		onPacket(211, -1, "command", (s, in) -> s.command(in.string()));
		commands.put("drop", (s, args) -> s.close());
		commands.put("logout", (s, args) -> s.send(242, new byte[0]));
	}

	/** The logged-in sessions by player name. */
	private final Map<String, GameSession> sessions = new ConcurrentHashMap<String, GameSession>();

	/** The session of the named player, or null when not logged in. */
	public GameSession session(String name) {
		return sessions.get(name);
	}

	/** Login answers by base-37 username (lower case, spaces as underscores). */
	final Map<String, Integer> errors = new HashMap<String, Integer>();
	final Map<String, Integer> rights = new HashMap<String, Integer>();
	/** Names that are answered 21 once more. */
	final Map<String, Boolean> waits = new ConcurrentHashMap<String, Boolean>();
	final int x = Integer.getInteger("game.x", 3222);
	final int y = Integer.getInteger("game.y", 3222);
	final int plane = Integer.getInteger("game.plane", 0);
	/** The player slots in use (1 to 2046); the index goes to the client in the login reply. */
	private final boolean[] slots = new boolean[2047];
	private final List<ServerSocket> listeners = new ArrayList<ServerSocket>();
	private final SecureRandom random = new SecureRandom();
	private volatile boolean stopped;

	GameServer() {
		parse(System.getProperty("game.errors", ""), errors);
		parse(System.getProperty("game.rights", ""), rights);
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.getInteger("game.port", 43594);
		int port2 = Integer.getInteger("game.port2", port);
		GameServer server = port2 == port ? start(port) : start(port, port2);
		System.out.println("game server on " + server.listeners);
		try {
			Thread.currentThread().join(); // the listeners are daemon threads: serve until killed
		} catch (InterruptedException ex) {
			server.stop();
		}
	}

	/** Starts a server listening on the given ports (0 picks a free one) of game.host. */
	public static GameServer start(int... ports) throws IOException {
		installExtensions();
		GameServer server = new GameServer();
		InetAddress host = InetAddress.getByName(System.getProperty("game.host", "127.0.0.1"));
		for (int port : ports) {
			ServerSocket listener = new ServerSocket(port, 50, host);
			server.listeners.add(listener);
			Thread thread = new Thread(() -> server.accept(listener), "game server " + listener.getLocalPort());
			thread.setDaemon(true);
			thread.start();
		}
		return server;
	}

	/** The port the n-th listener is bound to. */
	public int port(int n) {
		return listeners.get(n).getLocalPort();
	}

	public void stop() throws IOException {
		stopped = true;
		for (ServerSocket listener : listeners) {
			listener.close();
		}
	}

	private static boolean installed;

	private static synchronized void installExtensions() {
		if (installed) {
			return;
		}
		installed = true;
		for (String name : EXTENSIONS) {
			try {
				Class.forName(name).getDeclaredMethod("install").invoke(null);
			} catch (ReflectiveOperationException ex) {
				throw new IllegalStateException("cannot install " + name, ex);
			}
		}
	}

	private static void parse(String table, Map<String, Integer> into) {
		for (String entry : table.split(",")) {
			int colon = entry.indexOf(':');
			if (colon > 0) {
				into.put(entry.substring(0, colon).trim().toLowerCase(), Integer.parseInt(entry.substring(colon + 1).trim()));
			}
		}
	}

	private void accept(ServerSocket listener) {
		while (!stopped) {
			try {
				Socket socket = listener.accept();
				Thread thread = new Thread(() -> serve(socket), "game session");
				thread.setDaemon(true);
				thread.start();
			} catch (IOException ex) {
				if (!stopped) {
					System.err.println("game server: " + ex);
				}
			}
		}
	}

	/** One connection: the handshake, then the session until the socket closes. */
	private void serve(Socket socket) {
		try {
			socket.setTcpNoDelay(true);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			if (in.readUnsignedByte() != 14) {
				return;
			}
			in.readUnsignedByte(); // a few bits of the name hash: which login server to use
			long serverSeed = random.nextLong();
			Packet hello = new Packet(9);
			hello.p1(0);
			hello.p8(serverSeed);
			out.write(hello.bytes());
			out.flush();

			int type = in.readUnsignedByte();
			int length = in.readUnsignedByte();
			byte[] blockBytes = new byte[length];
			in.readFully(blockBytes);
			Packet block = new Packet(blockBytes);
			int revision = block.g4();
			block.g1(); // members world flag
			for (int archive = 0; archive < 13; archive++) {
				block.g4(); // archive checksums; the update server serves the same data
			}
			byte[] secret = new byte[block.g1()];
			block.read(secret);
			Packet rsa = new Packet(new BigInteger(secret).modPow(RSA_PRIVATE, RSA_MODULUS).toByteArray());
			int magic = rsa.g1();
			int[] seeds = { rsa.g4(), rsa.g4(), rsa.g4(), rsa.g4() };
			rsa.g4(); // the machine uid
			String name = Base37.decode(rsa.g8());
			rsa.string(); // any password is accepted
			int code = answer(type, revision, magic, seeds, serverSeed, name);
			System.out.println("game server: " + (type == 18 ? "reconnect " : "login ") + name + ": " + code);
			if (code != 2 && code != 15) {
				out.write(code);
				if (code == 21) {
					out.write(0); // wait 0 minutes: the client's 3-minute base (180 ticks)
				}
				out.flush();
				return;
			}
			GameSession previous = sessions.get(name);
			boolean resumed = code == 15 && previous != null;
			int slot = resumed ? previous.index : claimSlot();
			if (slot < 0) {
				out.write(7); // the world is full
				out.flush();
				return;
			}
			GameSession session = new GameSession(this, socket, in, out, seeds, name, slot);
			sessions.put(name, session);
			if (previous != null) {
				previous.close();
				if (!resumed) {
					releaseSlot(previous.index);
				}
			}
			if (resumed) {
				// The same player goes on where the lost connection left it.
				session.x = previous.x;
				session.y = previous.y;
				session.plane = previous.plane;
				session.baseX = previous.baseX;
				session.baseY = previous.baseY;
				out.write(15);
				out.flush();
			} else {
				Packet header = new Packet(6);
				header.p1(2);
				header.p1(rights.getOrDefault(name, 0));
				header.p1(0); // not flagged
				header.p2(slot);
				header.p1(0); // not a member: a stand-in grants no paid membership
				out.write(header.bytes());
				session.login();
			}
			try {
				session.run();
			} finally {
				linger(session);
			}
		} catch (IOException ex) {
			// The client went away.
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		} finally {
			try {
				socket.close();
			} catch (IOException ex) {
				// Closed already.
			}
		}
	}

	/** The login reply code for a decoded login block. */
	int answer(int type, int revision, int magic, int[] seeds, long serverSeed, String name) {
		if (revision != 440) {
			return 6; // the game was updated: reload
		}
		if (magic != 10 || seeds[2] != (int) (serverSeed >> 32) || seeds[3] != (int) serverSeed) {
			return 10; // a bad session: the block was not made for this connection
		}
		if (type == 18 && sessions.containsKey(name)) {
			return 15; // the player is still in the world: the session goes on
		}
		Integer set = errors.get(name);
		if (set != null) {
			return set;
		}
		if (name.startsWith("error") && name.length() > 5 && name.substring(5).chars().allMatch(Character::isDigit)) {
			return Integer.parseInt(name.substring(5));
		}
		if (name.equals("wait") && waits.put(name, Boolean.TRUE) == null) {
			return 21;
		}
		waits.remove(name);
		return 2;
	}

	/**
	 * A player whose connection dropped stays in the world for game.linger ms (30000), so that
	 * the client's reconnect (login block 18) picks the session up again (reply 15).
	 */
	private void linger(GameSession session) {
		Thread thread = new Thread(() -> {
			try {
				Thread.sleep(Long.getLong("game.linger", 30000L));
			} catch (InterruptedException ex) {
				return;
			}
			if (sessions.remove(session.name, session)) {
				releaseSlot(session.index);
			}
		}, "game session linger");
		thread.setDaemon(true);
		thread.start();
	}

	private synchronized int claimSlot() {
		for (int slot = 1; slot < slots.length; slot++) {
			if (!slots[slot]) {
				slots[slot] = true;
				return slot;
			}
		}
		return -1;
	}

	private synchronized void releaseSlot(int slot) {
		if (slot > 0) {
			slots[slot] = false;
		}
	}
}
