package stubs;

import java.io.IOException;

/**
 * Part of the game-server stand-in (GameServer) for walking and interfaces: takes the client's
 * walk packets (TileData.route: 10 a click in the game view, 11 on the minimap with 14 bytes
 * more, 12 toward a target; u8 run, u16 x and y of the first waypoint, then a signed byte pair
 * a waypoint relative to it) and walks the player along them (GamePlayers.World.walk); after
 * login gives each tab its interface (packet 1, MakeInterfaces) and each skill of the skills
 * tab its experience and level (152); "::interface [text]" opens the message box in the game
 * view (186) and sets its line (88); "::hooks" opens the new-format interface whose components
 * have hooks (MakeInterfaces.HOOKS); a "continue" click (13: i32 component, u16 child;
 * EntityList.selectTarget) ends the dialogue by closing the open interfaces (38). An item swap
 * (14: i32 component, u16 from, u16 to; GameInput.dragTick) is taken as it comes: the
 * stand-in keeps no inventories.
 */
public final class WalkAndInterfaces {

	static void install() {
		for (int op = 10; op <= 12; op++) {
			int opcode = op;
			GameServer.onPacket(op, -1, "walk", (s, in) -> walk(s, in, opcode == 11 ? 14 : 0));
		}
		GameServer.onPacket(13, 6, "resume", (s, in) -> s.send(38, new byte[0]));
		GameServer.onPacket(14, 8, "swap items", (s, in) -> { });
		GameServer.onLogin.add(WalkAndInterfaces::sendTabs);
		GameServer.onLogin.add(WalkAndInterfaces::sendSkills);
		GameServer.commands.put("interface", (s, args) -> open(s, args.isEmpty() ? "Hello" : args));
		GameServer.commands.put("hooks", (s, args) -> openHooks(s));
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
