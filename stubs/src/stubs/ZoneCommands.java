package stubs;

import java.io.IOException;

/**
 * Part of the game-server stand-in (GameServer): the zone updates. "::" commands send the zone
 * packets as the client's InputBuffer.handleRegionPacket reads them (its javadoc gives each
 * layout): the zone's base (45) then one sub-packet, or a batch (43) of sub-packets, or a zone
 * clear (172). Tiles are world coordinates; left out, the tile is the player's own. The zone of a
 * tile is its 8 x 8 chunk, as a local tile of the region the client has loaded (GameSession.baseX,
 * baseY).
 *
 * Commands: loc id [x y [shape rotation]] (18), delloc [x y [shape]] (112), tmploc id delay
 * duration [x y] (12: client ticks), item id [x y [count]] (179), reveal id owner [x y] (169),
 * delitem id [x y] (122), count id old new [x y] (251), clearitems [x y] (212), pile id... (43: a
 * batch of 179s on the player's tile), gfx id [x y [height delay]] (205), areasound id [x y
 * [radius loops]] (31), proj id x y [target] (92 from the player's tile), clearzone [x y] (172),
 * locanim sequence [x y [shape rotation]] (24 in a batch: the loc plays the sequence), takeloc id
 * ticks x y [shape rotation] (a batch of 12, which takes the loc off its tile for the time, and 25:
 * the player shows the loc meanwhile).
 */
final class ZoneCommands {

	/** In numbers' defaults: a number that must be given, the player's x, the player's y. */
	private static final Integer NEEDED = null, X = Integer.MIN_VALUE, Y = Integer.MIN_VALUE + 1;

	static void install() {
		put("loc", (s, a) -> {
			int[] n = numbers(a, s, NEEDED, X, Y, 10, 0);
			sub(s, n[1], n[2], 18, new Packet(3).p1(n[3] << 2 | n[4] & 3).p2(n[0]));
		});
		put("delloc", (s, a) -> {
			int[] n = numbers(a, s, X, Y, 10);
			sub(s, n[0], n[1], 112, new Packet(1).p1(n[2] << 2));
		});
		put("tmploc", (s, a) -> {
			int[] n = numbers(a, s, NEEDED, NEEDED, NEEDED, X, Y);
			sub(s, n[3], n[4], 12, new Packet(7).p1(10 << 2).p2(n[0]).p2(n[1]).p2(n[2]));
		});
		put("item", (s, a) -> {
			int[] n = numbers(a, s, NEEDED, X, Y, 1);
			sub(s, n[1], n[2], 179, new Packet(6).p2(n[0]).p4(n[3]));
		});
		put("reveal", (s, a) -> {
			int[] n = numbers(a, s, NEEDED, NEEDED, X, Y);
			sub(s, n[2], n[3], 169, new Packet(8).p2(n[0]).p4(1).p2(n[1]));
		});
		put("delitem", (s, a) -> {
			int[] n = numbers(a, s, NEEDED, X, Y);
			sub(s, n[1], n[2], 122, new Packet(2).p2(n[0]));
		});
		put("count", (s, a) -> {
			int[] n = numbers(a, s, NEEDED, NEEDED, NEEDED, X, Y);
			sub(s, n[3], n[4], 251, new Packet(10).p2(n[0]).p4(n[1]).p4(n[2]));
		});
		put("clearitems", (s, a) -> {
			int[] n = numbers(a, s, X, Y);
			sub(s, n[0], n[1], 212, new Packet(0));
		});
		put("pile", (s, a) -> {
			Packet batch = new Packet(64);
			batch.p1(128 - zone(s.y - s.baseY)).p1(128 - zone(s.x - s.baseX));
			for (String id : a.trim().split("\\s+"))
				batch.p1(179).p1(tile(s, s.x, s.y)).p2(Integer.parseInt(id)).p4(1);
			s.send(43, batch.bytes());
		});
		put("gfx", (s, a) -> {
			int[] n = numbers(a, s, NEEDED, X, Y, 0, 0);
			sub(s, n[1], n[2], 205, new Packet(5).p2(n[0]).p1(n[3]).p2(n[4]));
		});
		put("areasound", (s, a) -> {
			int[] n = numbers(a, s, NEEDED, X, Y, 5, 1);
			sub(s, n[1], n[2], 31, new Packet(6).p2(n[0]).p1(n[3]).p1(n[4]).p2(0));
		});
		put("proj", (s, a) -> {
			int[] n = numbers(a, s, NEEDED, NEEDED, NEEDED, 0);
			// From the player's tile (43 units up) to the given one (31 up), 30 ticks a tile.
			int distance = Math.max(Math.abs(n[1] - s.x), Math.abs(n[2] - s.y));
			Packet body = new Packet(14).p1(n[1] - s.x).p1(n[2] - s.y).p2(n[3]).p2(n[0]).p1(43).p1(31);
			sub(s, s.x, s.y, 92, body.p2(0).p2(30 * Math.max(1, distance)).p1(16).p1(64));
		});
		put("locanim", (s, a) -> {
			int[] n = numbers(a, s, NEEDED, X, Y, 10, 0);
			Packet batch = new Packet(7).p1(128 - zone(n[2] - s.baseY)).p1(128 - zone(n[1] - s.baseX));
			s.send(43, batch.p1(24).p1(tile(s, n[1], n[2])).p1(n[3] << 2 | n[4] & 3).p2(n[0]).bytes());
		});
		put("takeloc", (s, a) -> {
			int[] n = numbers(a, s, NEEDED, NEEDED, NEEDED, NEEDED, 10, 0);
			int shape = n[4] << 2 | n[5] & 3, tile = tile(s, n[2], n[3]);
			Packet batch = new Packet(22).p1(128 - zone(n[3] - s.baseY)).p1(128 - zone(n[2] - s.baseX));
			batch.p1(12).p1(tile).p1(shape).p2(65535).p2(0).p2(n[1]);
			s.send(43, batch.p1(25).p1(tile).p1(shape).p2(n[0]).p2(s.index).p2(0).p2(n[1]).bytes());
		});
		put("clearzone", (s, a) -> {
			int[] n = numbers(a, s, X, Y);
			s.send(172, new Packet(2).p1(zone(n[1] - s.baseY)).p1(zone(n[0] - s.baseX) + 128).bytes());
		});
	}

	/** Registers a command; a mistyped one is reported here and leaves the session running. */
	private static void put(String name, GameServer.Command command) {
		GameServer.commands.put(name, (s, a) -> {
			try {
				command.run(s, a);
			} catch (RuntimeException ex) {
				System.err.println("game server: ::" + name + " " + a + ": " + ex);
			}
		});
	}

	/** Sends the base (45) of the zone of world tile (x, y), then the sub-packet for that tile. */
	private static void sub(GameSession s, int x, int y, int opcode, Packet body) throws IOException {
		s.send(45, new Packet(2).p1(zone(y - s.baseY)).p1(zone(x - s.baseX) + 128).bytes());
		byte[] rest = body.bytes();
		s.send(opcode, new Packet(rest.length + 1).p1(tile(s, x, y)).pbytes(rest).bytes());
	}

	/** The first local coordinate of the zone that holds local coordinate c. */
	private static int zone(int c) {
		return c & ~7;
	}

	/** The tile byte of world tile (x, y) within its zone: x << 4 | y. */
	private static int tile(GameSession s, int x, int y) {
		return (x - s.baseX & 7) << 4 | y - s.baseY & 7;
	}

	/**
	 * The command's numbers, one for each default: NEEDED ones must be given, X and Y stand for
	 * the player's tile when left out.
	 */
	private static int[] numbers(String args, GameSession s, Integer... defaults) {
		String[] words = args.trim().isEmpty() ? new String[0] : args.trim().split("\\s+");
		int[] n = new int[defaults.length];
		for (int i = 0; i < n.length; i++) {
			if (i < words.length)
				n[i] = Integer.parseInt(words[i]);
			else if (defaults[i] == NEEDED)
				throw new IllegalArgumentException("missing number " + (i + 1) + " in: " + args);
			else
				n[i] = defaults[i].equals(X) ? s.x : defaults[i].equals(Y) ? s.y : defaults[i];
		}
		return n;
	}
}
