package stubs;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Part of the game-server stand-in (GameServer) for walking and interfaces: takes the client's
 * walk packets (TileData.route: 10 a click in the game view, 11 on the minimap with 14 bytes
 * more, 12 toward a target; u8 run, u16 x and y of the first waypoint, then a signed byte pair
 * a waypoint relative to it) and walks the player along them (GamePlayers.World.walk); after
 * login gives each tab its interface (packet 1, MakeInterfaces) and each skill of the skills
 * tab its experience and level (152); "::interface [text]" opens the message box in the game
 * view (186) and sets its line (88); "::hooks" opens the new-format interface whose components
 * have hooks (MakeInterfaces.HOOKS); a "continue" click (13: i32 component, u16 child;
 * EntityList.selectTarget) ends the dialogue by closing the open interfaces (38). Each player
 * starts with an inventory (ITEMS, {item, amount} a slot; kept by name) that login sends to the inventory tab's
 * item grid (94); an item swap (14: i32 component, u16 from, u16 to; GameInput.dragTick) swaps
 * the two slots of the player's copy.
 */
public final class WalkAndInterfaces {

	static void install() {
		for (int op = 10; op <= 12; op++) {
			int opcode = op;
			GameServer.onPacket(op, -1, "walk", (s, in) -> walk(s, in, opcode == 11 ? 14 : 0));
		}
		GameServer.onPacket(13, 6, "resume", (s, in) -> s.send(38, new byte[0]));
		GameServer.onPacket(14, 8, "swap items", (s, in) -> swap(s, in.g4(), in.g2(), in.g2()));
		GameServer.onLogin.add(WalkAndInterfaces::sendInventory);
		GameServer.onLogin.add(WalkAndInterfaces::sendTabs);
		GameServer.onLogin.add(WalkAndInterfaces::sendSkills);
		GameServer.commands.put("interface", (s, args) -> open(s, args.isEmpty() ? "Hello" : args));
		GameServer.commands.put("hooks", (s, args) -> openHooks(s));
	}

	/** The inventory a player starts with: {item type, amount} a slot, null for empty slots. */
	static final int[][] ITEMS = { { 0, 250 }, { 1, 1 }, null, { 1, 1 } };
	/** The inventory tab's item grid, and the container id its items are kept under. */
	public static final int INVENTORY = MakeInterfaces.INVENTORY << 16 | MakeInterfaces.INVENTORY_ITEMS;
	static final int CONTAINER = 93;

	/** Each player's inventory (kept while the server runs): item type + 1 (0 empty) and amount, by slot. */
	private static final Map<String, int[][]> inventories = new HashMap<String, int[][]>();

	/** The player's inventory, the starting one at first. */
	public static synchronized int[][] inventory(GameSession session) {
		return inventories.computeIfAbsent(session.name, name -> {
			int[][] slots = new int[2][MakeInterfaces.INVENTORY_WIDTH * MakeInterfaces.INVENTORY_HEIGHT];
			for (int slot = 0; slot < ITEMS.length; slot++) {
				if (ITEMS[slot] != null) {
					slots[0][slot] = ITEMS[slot][0] + 1;
					slots[1][slot] = ITEMS[slot][1];
				}
			}
			return slots;
		});
	}

	/**
	 * Packet 94, the whole inventory: i32 component, u16 container, u16 slot count, then each slot
	 * u16 little-endian item + 1 and its amount as 128 - amount (128 - 255, then an i32 with the
	 * middle-endian byte order 1 0 3 2, for 255 and more).
	 */
	static void sendInventory(GameSession session) throws IOException {
		int[][] slots = inventory(session);
		Packet out = new Packet(6 + slots[0].length * 7).p4(INVENTORY).p2(CONTAINER).p2(slots[0].length);
		synchronized (WalkAndInterfaces.class) {
			for (int slot = 0; slot < slots[0].length; slot++) {
				int amount = slots[1][slot];
				out.p1(slots[0][slot]).p1(slots[0][slot] >> 8).p1(128 - Math.min(amount, 255));
				if (amount >= 255)
					out.p1(amount >> 16).p1(amount >> 24).p1(amount).p1(amount >> 8);
			}
		}
		session.send(94, out.bytes());
	}

	/** Swaps two slots of the player's inventory (an item dragged in the inventory tab). */
	static synchronized void swap(GameSession session, int component, int from, int to) {
		int[][] slots = inventory(session);
		if (component != INVENTORY || from >= slots[0].length || to >= slots[0].length)
			return;
		for (int[] column : slots) {
			int kept = column[from];
			column[from] = column[to];
			column[to] = kept;
		}
	}

	/** The waypoints of a walk packet, queued from where the player will stand. */
	static void walk(GameSession session, Packet in, int extra) {
		int count = (in.remaining() - extra - 5) / 2;
		in.g1(); // run
		int x = in.g2();
		int y = in.g2();
		GamePlayers.World world = GamePlayers.world(session);
		synchronized (world) {
			world.path.clear();
			world.walk(x, y);
			for (int i = 0; i < count; i++) {
				int dx = (byte) in.g1();
				int dy = (byte) in.g1();
				world.walk(x + dx, y + dy);
			}
		}
	}

	/** Packet 1 for each tab: u8 tab + 128, u16 interface. */
	static void sendTabs(GameSession session) throws IOException {
		for (int tab = 0; tab < MakeInterfaces.TABS.length; tab++) {
			session.send(1, new Packet(3).p1(tab + 128).p2(MakeInterfaces.FIRST_TAB + tab).bytes());
		}
	}

	/**
	 * Packet 152 for each skill the skills tab lists: u8 skill + 128, i32 experience
	 * little-endian, u8 level + 128; Hitpoints starts at level 10, the others at 1.
	 */
	static void sendSkills(GameSession session) throws IOException {
		for (int skill = 0; skill < MakeInterfaces.SKILLS.length; skill++) {
			int experience = skill == 3 ? 1154 : 0;
			int level = skill == 3 ? 10 : 1;
			session.send(152, new Packet(6).p1(skill + 128).p1(experience).p1(experience >> 8).p1(experience >> 16)
					.p1(experience >> 24).p1(level + 128).bytes());
		}
	}

	/** Opens the message box in the game view (186: u16 little-endian) with text on its line. */
	public static void open(GameSession session, String text) throws IOException {
		int id = MakeInterfaces.MESSAGE_BOX;
		session.send(186, new Packet(2).p1(id).p1(id >> 8).bytes());
		setText(session, text);
	}

	/** Opens the interface with hooks in the game view (186). */
	public static void openHooks(GameSession session) throws IOException {
		int id = MakeInterfaces.HOOKS;
		session.send(186, new Packet(2).p1(id).p1(id >> 8).bytes());
	}

	/** Sets the text of the message box's line (88: string, then the component id middle-endian). */
	public static void setText(GameSession session, String text) throws IOException {
		int component = MakeInterfaces.MESSAGE_BOX << 16 | MakeInterfaces.MESSAGE_LINE;
		session.send(88, new Packet(16).pstring(text).p1(component >> 8).p1(component).p1(component >> 24)
				.p1(component >> 16).bytes());
	}
}
