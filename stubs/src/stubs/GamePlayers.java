package stubs;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the game-server stand-in (GameServer): the player update (90) and the NPC update (224)
 * that GameSession sends each tick, in the layouts the client reads (PlayerMovement.read,
 * CollisionMap.updateLocations/loadLocations, MaskDecoder.decode; NpcMovement, NpcAdditions,
 * NpcMasks).
 *
 * The local player is placed (a teleport, with its appearance) after login and each region
 * load, then walks one tile a tick along the tiles queued by World.walk.
 * One NPC, the Guide (type 0 of MakeActors, index 1), stands two tiles east of where the
 * player logged in and paces one tile east and back, a step every fourth tick. Commands: "::walk
 * dx dy" walks the player by an offset; "::anim id", "::spot id", "::say text" and "::hit damage"
 * (health 10 - damage of 10) send that update block of the local player.
 */
public final class GamePlayers {

	/**
	 * One player's world as the client has been told it: where the player stands and walks,
	 * and the Guide.
	 */
	public static final class World {
		final String name;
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
		 * spot animation when not yet placed, else the next queued step), no other
		 * players (8 bits 0) and the end marker 2047 in 11 bits, then the update blocks.
		 */
		public synchronized byte[] playerUpdate() {
			Packet body = new Packet(64).bitStart();
			byte[] chat = ChatCommands.takeChat(name);
			if (chat != null)
				blocks.put(0x100, chat);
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
			body.bits(8, 0).bits(11, 2047).bitEnd();
			if (!blocks.isEmpty()) {
				int mask = 0;
				for (int bit : blocks.keySet())
					mask |= bit;
				// Bits from 0x100 up (0x100 public chat, ChatCommands) go in a second byte (0x80).
				body.p1(mask > 0xff ? mask & 0xff | 0x80 : mask);
				if (mask > 0xff)
					body.p1(mask >> 8);
				for (byte[] block : blocks.values())
					body.pbytes(block);
				blocks.clear();
			}
			return body.bytes();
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

	static final Map<GameSession, World> worlds = new ConcurrentHashMap<GameSession, World>();

	/** Direction codes of the update packets by step (dx + 1, dy + 1). */
	private static final int[][] DIRECTIONS = { { 5, 3, 0 }, { 6, -1, 1 }, { 7, 4, 2 } };

	static void install() {
		GameServer.commands.put("walk", (s, args) -> {
			String[] parts = args.trim().split("\\s+");
			World world = world(s);
			world.walk(world.x + Integer.parseInt(parts[0]), world.y + Integer.parseInt(parts[1]));
		});
		GameServer.commands.put("anim", (s, args) -> block(s, 0x2, new Packet(3).p2(Integer.parseInt(args.trim())).p1(0)));
		GameServer.commands.put("say", (s, args) -> block(s, 0x8, new Packet(32).pstring(args)));
		GameServer.commands.put("hit", (s, args) -> {
			int damage = Integer.parseInt(args.trim());
			block(s, 0x10, new Packet(4).p1(damage).p1(1).p1(Math.max(0, 10 - damage)).p1(10));
		});
		GameServer.commands.put("spot", (s, args) -> block(s, 0x40, new Packet(6).p2(Integer.parseInt(args.trim())).p2(0).p2(0)));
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
		return worlds.computeIfAbsent(session, s -> new World(s.name, s.x, s.y, s.plane));
	}

	/**
	 * Sends the tick's player update (90) and NPC update (224). A region load (placed false)
	 * places the player again; the session learns where the player walked.
	 */
	static void update(GameSession session) throws IOException {
		World world = world(session);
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
			session.send(90, world.playerUpdate());
			session.send(224, world.npcUpdate());
			session.x = world.x;
			session.y = world.y;
		}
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
