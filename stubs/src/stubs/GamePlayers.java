package stubs;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the game-server stand-in (GameServer): the player update (90) and the NPC update (224)
 * that GameSession sends each tick, in the layouts the client reads (PlayerMovement.read,
 * CollisionMap.updateLocations/loadLocations, MaskDecoder.decode; NpcMovement, NpcAdditions,
 * NpcMasks).
 *
 * The local player is placed (a teleport, with its appearance) after login and each region
 * load, then walks one tile a tick along the tiles queued by World.walk. Each other logged-in
 * player within the client's view (-16 to 15 tiles, same plane) is added with its appearance,
 * walks as it moves and carries its update blocks (chat, animations, hits, forced moves); at login
 * the client gets the player options (239: Trade with, Follow, Challenge), and a trade (56) or
 * challenge (62) of another player sends that player the request line, or accepts its request.
 * One NPC, the Guide (type 0 of MakeActors, index 1), stands two tiles east of where the
 * player logged in and paces one tile east and back, a step every fourth tick. Commands: "::walk
 * dx dy" walks the player by an offset; "::anim id", "::spot id", "::say text" and "::hit damage"
 * (health 10 - damage of 10) send that update block of the local player; "::force dx dy
 * [cycles]" moves it by a forced move (mask 0x200). A mistyped command answers its usage line.
 * Ground items: the pick-up (188, Take) removes the item from its tile (122) once the player
 * has walked there; an item examine (128) is answered with a game message.
 */
public final class GamePlayers {

	/**
	 * One player's world as the client has been told it: where the player stands and walks,
	 * and the Guide.
	 */
	public static final class World {
		final String name;
		/** The player's connection; a resumed connection gets a world of its own. */
		GameSession session;
		/** The player's position (absolute tiles), plane and the base of the loaded area. */
		int x;
		int y;
		int plane;
		int baseX;
		int baseY;
		/** False until the player has been placed in the loaded area (again). */
		boolean placed;
		/** The tiles still to walk, oldest first. */
		final ArrayDeque<int[]> path = new ArrayDeque<int[]>();
		/** The NPC's home tile and where it stands; whether the client knows it. */
		final int npcHomeX;
		final int npcHomeY;
		int npcX;
		int npcY;
		boolean npcAdded;
		int ticks;
		/** Update blocks of the local player for the next player update, by mask bit. */
		final TreeMap<Integer, byte[]> blocks = new TreeMap<Integer, byte[]>();
		/** A forced move for the next update: x and y offset, cycles; null when none. */
		int[] force;
		/** A ground item to take once the player stands on its tile: item, x, y; or null. */
		int[] take;
		/** The other players the client has been told of, in the order it lists them. */
		final LinkedHashMap<World, Seen> others = new LinkedHashMap<World, Seen>();

		/** A player called name on tile (x, y, plane), in the area the region packet loads. */
		public World(String name, int x, int y, int plane) {
			this.name = name;
			this.x = x;
			this.y = y;
			this.plane = plane;
			baseX = ((x >> 3) - 6) * 8;
			baseY = ((y >> 3) - 6) * 8;
			npcHomeX = npcX = x + 2;
			npcHomeY = npcY = y;
		}

		/**
		 * Queues a walk from where the player stands (or will once its queue is walked) to
		 * (x, y): diagonal first, then straight, a tile a tick.
		 */
		public synchronized void walk(int toX, int toY) {
			int[] from = path.isEmpty() ? new int[] { x, y } : path.peekLast();
			int cx = from[0], cy = from[1];
			while (cx != toX || cy != toY) {
				cx += Integer.signum(toX - cx);
				cy += Integer.signum(toY - cy);
				path.add(new int[] { cx, cy });
			}
		}

		/**
		 * The player update: the local player's movement (a teleport with its appearance and a
		 * spot animation when not yet placed, else the next queued step), the other players
		 * (see others), the end marker 2047 in 11 bits, then the update blocks in that order.
		 * The local player's blocks go to the other clients that see it as well. Called with
		 * the lock on GamePlayers.class held.
		 */
		synchronized byte[] playerUpdate() {
			Packet body = new Packet(64).bitStart();
			byte[] chat = ChatCommands.takeChat(name);
			if (chat != null)
				blocks.put(0x100, chat);
			if (force != null) {
				int direction = force[0] > 0 ? 0 : force[1] > 0 ? 1 : force[0] < 0 ? 2 : 3;
				blocks.put(0x200, new Packet(5).p1(force[0]).p1(force[1]).p2(force[2]).p1(direction).bytes());
			}
			if (!placed) {
				path.clear();
				byte[] appearance = appearance(name);
				blocks.put(0x1, new Packet(64).p1(appearance.length).pbytes(appearance).bytes());
				blocks.put(0x40, new Packet(6).p2(0).p2(0).p2(0).bytes());
				body.bits(1, 1).bits(2, 3).bits(2, plane).bits(1, 1).bits(1, 1).bits(7, x - baseX).bits(7, y - baseY);
				placed = true;
			} else if (!path.isEmpty()) {
				int[] step = path.poll();
				body.bits(1, 1).bits(2, 1).bits(3, direction(step[0] - x, step[1] - y)).bits(1, blocks.isEmpty() ? 0 : 1);
				x = step[0];
				y = step[1];
			} else if (!blocks.isEmpty()) {
				body.bits(1, 1).bits(2, 0);
			} else {
				body.bits(1, 0);
			}
			if (force != null) {
				x += force[0];
				y += force[1];
				path.clear();
			}
			List<Seen> updated = others(body);
			body.bits(11, 2047).bitEnd();
			if (!blocks.isEmpty()) {
				blocks(body, blocks);
				for (World viewer : worlds.values()) {
					Seen seen = viewer.others.get(this);
					if (seen != null) {
						seen.blocks.putAll(blocks);
						if (force != null) {
							// The client moves the player by the block, not by a step.
							seen.x += force[0];
							seen.y += force[1];
						}
					}
				}
				blocks.clear();
			}
			force = null;
			for (Seen seen : updated) {
				blocks(body, seen.blocks);
				seen.blocks.clear();
			}
			return body.bytes();
		}

		/**
		 * The other players: 8 bits how many the client knows, then for each 1 bit moved or
		 * updated, 2 bits type (0 blocks only, 1 a step, 2 two steps, 3 removed: out of view,
		 * logged out or moved further); then each player newly in view: 11 bits index, 5 bits x
		 * and 5 bits y offset from the local player, 1 bit placed at once, 3 bits direction
		 * faced, 1 bit (its appearance follows). Returns those whose blocks follow, in order.
		 */
		private List<Seen> others(Packet body) {
			List<Seen> updated = new ArrayList<Seen>();
			body.bits(8, others.size());
			for (Iterator<Map.Entry<World, Seen>> i = others.entrySet().iterator(); i.hasNext();) {
				Map.Entry<World, Seen> entry = i.next();
				World other = entry.getKey();
				Seen seen = entry.getValue();
				int dx = other.x - seen.x;
				int dy = other.y - seen.y;
				int update = seen.blocks.isEmpty() ? 0 : 1;
				if (!sees(other) || other.plane != seen.plane || Math.max(Math.abs(dx), Math.abs(dy)) > 2) {
					body.bits(1, 1).bits(2, 3);
					i.remove();
					continue;
				}
				if (dx == 0 && dy == 0) {
					body.bits(1, update);
					if (update == 1)
						body.bits(2, 0);
				} else if (Math.abs(dx) <= 1 && Math.abs(dy) <= 1) {
					body.bits(1, 1).bits(2, 1).bits(3, direction(dx, dy)).bits(1, update);
				} else {
					int sx = Integer.signum(dx);
					int sy = Integer.signum(dy);
					body.bits(1, 1).bits(2, 2).bits(3, direction(sx, sy)).bits(3, direction(Integer.signum(dx - sx), Integer.signum(dy - sy)))
							.bits(1, update);
				}
				seen.x = other.x;
				seen.y = other.y;
				if (update == 1)
					updated.add(seen);
			}
			for (World other : worlds.values()) {
				if (others.size() < 255 && !others.containsKey(other) && sees(other)) {
					Seen seen = new Seen(other);
					byte[] appearance = appearance(other.name);
					seen.blocks.put(0x1, new Packet(64).p1(appearance.length).pbytes(appearance).bytes());
					others.put(other, seen);
					body.bits(11, other.session.index).bits(5, other.x - x).bits(5, other.y - y).bits(1, 1).bits(3, 6).bits(1, 1);
					updated.add(seen);
				}
			}
			return updated;
		}

		/** Whether other is a logged-in player this client sees: on its plane, -16 to 15 tiles off. */
		private boolean sees(World other) {
			int dx = other.x - x;
			int dy = other.y - y;
			return other != this && other.session != null && other.session.server.session(other.name) == other.session
					&& other.plane == plane && dx >= -16 && dx <= 15 && dy >= -16 && dy <= 15;
		}


		/**
		 * The NPC update: the Guide paces between its home tile and the tile east of it, a step
		 * every fourth tick; it is added (with overhead text) once within 15 tiles of the player
		 * and dropped when it is not.
		 */
		public synchronized byte[] npcUpdate() {
			Packet body = new Packet(32).bitStart();
			int dx = npcX - x;
			int dy = npcY - y;
			boolean near = dx >= -16 && dx <= 15 && dy >= -16 && dy <= 15;
			boolean blocks = false;
			if (npcAdded) {
				body.bits(8, 1);
				if (!near) {
					body.bits(1, 1).bits(2, 3);
					npcAdded = false;
				} else if (ticks % 4 == 0) {
					int toX = npcX == npcHomeX ? npcHomeX + 1 : npcHomeX;
					body.bits(1, 1).bits(2, 1).bits(3, direction(toX - npcX, 0)).bits(1, 0);
					npcX = toX;
				} else {
					body.bits(1, 0);
				}
			} else {
				body.bits(8, 0);
			}
			if (!npcAdded && near) {
				body.bits(15, 1).bits(5, dx).bits(5, dy).bits(1, 1).bits(1, 1).bits(14, 0);
				npcAdded = true;
				blocks = true;
			}
			body.bits(15, 32767).bitEnd();
			if (blocks)
				body.p1(0x8).pstring("Welcome!");
			ticks++;
			return body.bytes();
		}
	}

	/** Another player as a client has been told of it: where it stands, its blocks to send. */
	static final class Seen {
		int x;
		int y;
		final int plane;
		final TreeMap<Integer, byte[]> blocks = new TreeMap<Integer, byte[]>();

		Seen(World other) {
			x = other.x;
			y = other.y;
			plane = other.plane;
		}
	}

	static final Map<GameSession, World> worlds = new ConcurrentHashMap<GameSession, World>();
	/** Trade and challenge requests not yet answered: "from:to:kind". */
	private static final Set<String> requests = ConcurrentHashMap.newKeySet();
	/** The player options (239) of the client: slot (1 to 5) and text; their menu actions send 56, 160 and 62. */
	private static final Object[][] OPTIONS = { { 2, "Trade with" }, { 3, "Follow" }, { 5, "Challenge" } };

	/** Direction codes of the update packets by step (dx + 1, dy + 1). */
	private static final int[][] DIRECTIONS = { { 5, 3, 0 }, { 6, -1, 1 }, { 7, 4, 2 } };

	static void install() {
		command("walk", "dx dy", (s, args) -> {
			String[] parts = args.trim().split("\\s+");
			World world = world(s);
			world.walk(world.x + Integer.parseInt(parts[0]), world.y + Integer.parseInt(parts[1]));
		});
		command("anim", "id", (s, args) -> block(s, 0x2, new Packet(3).p2(Integer.parseInt(args.trim())).p1(0)));
		command("say", "text", (s, args) -> block(s, 0x8, new Packet(32).pstring(args)));
		command("hit", "damage", (s, args) -> {
			int damage = Integer.parseInt(args.trim());
			block(s, 0x10, new Packet(4).p1(damage).p1(1).p1(Math.max(0, 10 - damage)).p1(10));
		});
		command("spot", "id", (s, args) -> block(s, 0x40, new Packet(6).p2(Integer.parseInt(args.trim())).p2(0).p2(0)));
		command("force", "dx dy [cycles]", (s, args) -> {
			String[] parts = args.trim().split("\\s+");
			World world = world(s);
			synchronized (world) {
				world.force = new int[] { Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), parts.length > 2 ? Integer.parseInt(parts[2]) : 40 };
			}
		});
		GameServer.onLogin.add(s -> {
			for (Object[] option : OPTIONS)
				s.send(239, new Packet(16).p1(0).pstring((String) option[1]).p1((Integer) option[0]).bytes());
		});
		GameServer.onPacket(56, 2, "trade", (s, in) -> request(s, addShort(in), "trade", ":tradereq:"));
		GameServer.onPacket(62, 2, "challenge", (s, in) -> request(s, addShort(in), "duel", ":duelreq:"));
		GameServer.onPacket(188, 6, "take", (s, in) -> {
			int y = in.g2();
			int item = in.g2();
			World world = world(s);
			synchronized (world) {
				world.take = new int[] { item, addShort(in), y };
			}
		});
		GameServer.onPacket(128, 2, "examine item", (s, in) -> ChatCommands.message(s, "It is item " + addShort(in) + "."));
	}

	/** Registers a command; a mistyped one is answered with its usage line. */
	private static void command(String name, String usage, GameServer.Command command) {
		GameServer.commands.put(name, (s, args) -> {
			try {
				command.run(s, args);
			} catch (RuntimeException bad) {
				ChatCommands.message(s, "::" + name + " " + usage);
			}
		});
	}

	/** A u16 the client writes high byte first, the low one plus 128 (writeByteOffset). */
	private static int addShort(Packet in) {
		return in.g1() << 8 | in.g1() - 128 & 0xff;
	}

	/**
	 * A trade or challenge (kind) of the player with index by session's player: accepts that
	 * player's own request of session's player, else sends it the request line (suffix).
	 */
	private static void request(GameSession session, int index, String kind, String suffix) throws IOException {
		GameSession other = null;
		for (World world : worlds.values())
			if (world.session != null && world.session.index == index && session.server.session(world.name) == world.session)
				other = world.session;
		if (other == null || other == session)
			return;
		if (requests.remove(other.name + ":" + session.name + ":" + kind)) {
			ChatCommands.message(session, "You accept the " + kind + " with " + other.name + ".");
			ChatCommands.message(other, session.name + " accepts your " + kind + ".");
		} else {
			requests.add(session.name + ":" + other.name + ":" + kind);
			ChatCommands.message(session, "Sending " + kind + " request...");
			ChatCommands.message(other, session.name + suffix);
		}
	}

	/** Sends the block of mask bit with the local player's next update (a "::" command's). */
	private static void block(GameSession session, int bit, Packet block) {
		World world = world(session);
		synchronized (world) {
			world.blocks.put(bit, block.bytes());
		}
	}

	/** The world of session; its player stands where the session says. */
	public static World world(GameSession session) {
		return worlds.computeIfAbsent(session, s -> {
			World world = new World(s.name, s.x, s.y, s.plane);
			world.session = s;
			return world;
		});
	}

	/**
	 * Sends the tick's player update (90) and NPC update (224). A region load (placed false)
	 * places the player again; the session learns where the player walked. A ground item to
	 * take goes from its tile (zone 45, then 122) once the player has walked to it.
	 */
	static void update(GameSession session) throws IOException {
		World world = world(session);
		byte[] players;
		byte[] npcs;
		int[] take = null;
		synchronized (GamePlayers.class) {
			synchronized (world) {
				if (!session.placed) {
					world.x = session.x;
					world.y = session.y;
					world.plane = session.plane;
					world.baseX = session.baseX;
					world.baseY = session.baseY;
					world.placed = false;
					session.placed = true;
				}
				players = world.playerUpdate();
				npcs = world.npcUpdate();
				session.x = world.x;
				session.y = world.y;
				if (world.take != null && world.path.isEmpty()) {
					if (Math.abs(world.take[1] - world.x) <= 1 && Math.abs(world.take[2] - world.y) <= 1)
						take = world.take;
					world.take = null;
				}
			}
			// Worlds of connections that are gone, and no longer shown, are dropped.
			worlds.values().removeIf(w -> w.session.server.session(w.name) != w.session && !shown(w));
		}
		session.send(90, players);
		session.send(224, npcs);
		if (take != null) {
			int x = take[1] - session.baseX;
			int y = take[2] - session.baseY;
			session.send(45, new Packet(2).p1(y & ~7).p1((x & ~7) + 128).bytes());
			session.send(122, new Packet(3).p1((x & 7) << 4 | y & 7).p2(take[0]).bytes());
		}
	}

	/** Whether a client still lists the player of world. */
	private static boolean shown(World world) {
		for (World viewer : worlds.values())
			if (viewer.others.containsKey(world))
				return true;
		return false;
	}

	/** Writes the update mask of blocks (bits from 0x100 up in a second byte, flagged 0x80), then the blocks. */
	static void blocks(Packet body, TreeMap<Integer, byte[]> blocks) {
		int mask = 0;
		for (int bit : blocks.keySet())
			mask |= bit;
		body.p1(mask > 0xff ? mask & 0xff | 0x80 : mask);
		if (mask > 0xff)
			body.p1(mask >> 8);
		for (byte[] block : blocks.values())
			body.pbytes(block);
	}

	/**
	 * The appearance block (Locations.applyDefinition): male, no head icon, the MakeActors kits
	 * in the head (8), body (4), arms (6) and legs (7) slots, colours 1, stand 0 and walk 1, the
	 * name and combat level 3.
	 */
	static byte[] appearance(String name) {
		Packet block = new Packet(64);
		block.p1(0).p1(-1);
		int[] kits = { -1, -1, -1, -1, 2, -1, 3, 5, 0, -1, -1, -1 };
		for (int kit : kits) {
			if (kit < 0) {
				block.p1(0);
			} else {
				block.p2(256 + kit);
			}
		}
		for (int i = 0; i < 5; i++) {
			block.p1(1);
		}
		int[] anims = { 0, 0, 1, 1, 1, 1, 1 };
		for (int anim : anims) {
			block.p2(anim);
		}
		block.pstring(name);
		block.p1(3);
		return block.bytes();
	}

	/** The 3-bit direction code of a one-tile step. */
	static int direction(int dx, int dy) {
		return DIRECTIONS[dx + 1][dy + 1];
	}
}
