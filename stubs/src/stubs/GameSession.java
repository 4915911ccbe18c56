package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Part of the game-server stand-in (GameServer): one logged-in player's connection. It sends
 * packets framed as the client's UiStyle.packetSizes says, reads the client's packets through
 * GameServer's handlers, and runs a 600 ms tick that ends in the player update (90).
 */
public final class GameSession {
	/** Milliseconds a server tick lasts. */
	static final int TICK = 600;
	/** Packet sizes of the client's incoming side (UiStyle.packetSizes), read by name. */
	private static final int[] SIZES = clientPacketSizes();

	final GameServer server;
	final String name;
	/** The player's index; the client keeps itself in slot 2047. */
	final int index;
	/** Where the player stands (absolute tiles) and the region base the client has loaded. */
	int x;
	int y;
	int plane;
	int baseX;
	int baseY;
	/** True while the client still needs the local player placed (after login and teleports). */
	boolean placed;
	private final Socket socket;
	private final DataInputStream in;
	private final OutputStream out;
	private final Isaac encoder;
	private final Isaac decoder;

	GameSession(GameServer server, Socket socket, DataInputStream in, OutputStream out, int[] seeds, String name, int index) {
		this.server = server;
		this.socket = socket;
		this.in = in;
		this.out = out;
		this.name = name;
		this.index = index;
		decoder = new Isaac(seeds);
		int[] outSeeds = seeds.clone();
		for (int i = 0; i < 4; i++) {
			outSeeds[i] += 50;
		}
		encoder = new Isaac(outSeeds);
		x = server.x;
		y = server.y;
		plane = server.plane;
	}

	/**
	 * Sends one packet: the opcode (ISAAC-encoded), then its size if packetSizes says it varies,
	 * then the payload.
	 */
	public synchronized void send(int opcode, byte[] payload) throws IOException {
		int size = SIZES[opcode];
		Packet frame = new Packet(payload.length + 3);
		frame.p1(opcode + encoder.next());
		if (size == -1) {
			frame.p1(payload.length);
		} else if (size == -2) {
			frame.p2(payload.length);
		} else if (size != payload.length) {
			throw new IllegalArgumentException("packet " + opcode + " is " + size + " bytes, not " + payload.length);
		}
		frame.pbytes(payload);
		out.write(frame.bytes());
		out.flush();
	}

	/** After the login header: the region around the player, then the login hooks. */
	void login() throws IOException {
		sendRegion();
		for (GameServer.Hook hook : GameServer.onLogin) {
			hook.run(this);
		}
	}

	/**
	 * The region packet (34, whose body PacketHandler hands to StringNode.loadMapData): the
	 * player's tile within the 104 x 104 area, the centre chunk, the plane, then four key words
	 * for each region the client will load (MakeRegion.keys: those of its scenery file).
	 */
	void sendRegion() throws IOException {
		int chunkX = x >> 3;
		int chunkY = y >> 3;
		baseX = (chunkX - 6) * 8;
		baseY = (chunkY - 6) * 8;
		Packet body = new Packet(160);
		body.p2add(x - baseX);
		body.p2add(chunkY);
		body.p2add(chunkX);
		body.p2le(y - baseY);
		body.p2add(plane);
		// In the client's order (StringNode.loadMapData): region x outer, region y inner.
		for (int regionX = (chunkX - 6) / 8; regionX <= (chunkX + 6) / 8; regionX++) {
			for (int regionY = (chunkY - 6) / 8; regionY <= (chunkY + 6) / 8; regionY++) {
				for (int key : MakeRegion.keys(regionX, regionY))
					body.p4(key);
			}
		}
		placed = false;
		// After the login header this is the packet whose opcode and u16 size end the header.
		send(34, body.bytes());
	}

	/**
	 * The player update (90) and the NPC update (224) of this tick, built by GamePlayers.
	 */
	void playerUpdate() throws IOException {
		GamePlayers.update(this);
	}

	/** Ends the connection (the run loop then returns). */
	void close() {
		try {
			socket.close();
		} catch (IOException ex) {
			// Closed already.
		}
	}

	/** Runs a "::" command from packet 211 ("name args"). */
	void command(String text) throws IOException {
		int space = text.indexOf(' ');
		String command = (space < 0 ? text : text.substring(0, space)).toLowerCase();
		GameServer.Command handler = GameServer.commands.get(command);
		if (handler != null) {
			handler.run(this, space < 0 ? "" : text.substring(space + 1));
		} else {
			System.err.println("game server: no command ::" + command);
		}
	}

	/** Reads and handles the client's packets and ticks until the connection closes. */
	void run() throws IOException {
		socket.setSoTimeout(TICK);
		long nextTick = System.currentTimeMillis();
		while (!socket.isClosed()) {
			long now = System.currentTimeMillis();
			if (now >= nextTick) {
				for (GameServer.Hook hook : GameServer.onTick) {
					hook.run(this);
				}
				playerUpdate();
				nextTick = now + TICK;
			}
			socket.setSoTimeout((int) Math.max(1, nextTick - System.currentTimeMillis()));
			int raw;
			try {
				raw = in.read();
			} catch (java.net.SocketTimeoutException idle) {
				continue;
			}
			if (raw < 0) {
				return;
			}
			socket.setSoTimeout(0);
			readPacket(raw - decoder.next() & 0xff);
		}
	}

	private void readPacket(int opcode) throws IOException {
		Integer size = GameServer.clientSizes[opcode];
		if (size == null) {
			// Without its size the stream cannot be followed: drop what has arrived.
			System.err.println("game server: unknown client packet " + opcode + ", skipping " + in.available() + " bytes");
			in.skipBytes(in.available());
			return;
		}
		int length = size == -1 ? in.readUnsignedByte() : size == -2 ? in.readUnsignedShort() : size;
		byte[] payload = new byte[length];
		in.readFully(payload);
		GameServer.handlers[opcode].handle(this, new Packet(payload));
	}

	/** The client's UiStyle.packetSizes (its incoming side). */
	private static int[] clientPacketSizes() {
		try {
			java.lang.reflect.Field field = Class.forName("UiStyle").getDeclaredField("packetSizes");
			field.setAccessible(true);
			return (int[]) field.get(null);
		} catch (ReflectiveOperationException ex) {
			throw new ExceptionInInitializerError(ex);
		}
	}
}
