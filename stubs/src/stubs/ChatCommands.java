package stubs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the game-server stand-in (GameServer): chat, friends and ignore, settings. It returns
 * public chat (client packet 100) to the client as the player's chat (player update block 0x100,
 * through GamePlayers), echoes private messages (145) as "To" lines (53), keeps each player's
 * friend and ignore lists as the client edits them (120 add friend, 163 remove friend, 34 add
 * ignore, 43 remove ignore: each an 8-byte base-37 name) and sends them at login (37 per
 * friend, 137), and answers "::" commands that name a server packet by sending it, so each
 * incoming packet can be tried from the running client ("::help" lists them).
 */
final class ChatCommands {

	/** A player's lists, kept by name across sessions. */
	static final class Lists {
		final List<Long> friends = new ArrayList<Long>();
		final List<Long> ignores = new ArrayList<Long>();
	}

	static final Map<String, Lists> lists = new ConcurrentHashMap<String, Lists>();
	/** Public chat blocks waiting for the next player update, by player name. */
	private static final Map<String, byte[]> pendingChat = new ConcurrentHashMap<String, byte[]>();
	/** The named commands and what they take, for "::help". */
	private static final Map<String, String> usage = new TreeMap<String, String>();
	/** The world number sent for friends who are online (the stand-in's own players). */
	static final int WORLD = 1;

	static Lists lists(GameSession session) {
		return lists.computeIfAbsent(session.name, name -> new Lists());
	}

	/**
	 * The public chat block the next player update of the named player carries (mask 0x100),
	 * or null; taken once.
	 */
	static byte[] takeChat(String name) {
		return pendingChat.remove(name);
	}

	static void install() {
		GameServer.onPacket(100, -1, "public chat", (s, in) -> {
			// u8 colour, u8 effect, then the Huffman-coded text: passed on as the block with
			// the player's rights between (0: the stand-in's players have none).
			Packet block = new Packet(in.remaining() + 1);
			block.p1(in.g1()).p1(in.g1()).p1(s.server.rights.getOrDefault(s.name, 0));
			byte[] text = new byte[in.remaining()];
			in.read(text);
			pendingChat.put(s.name, block.pbytes(text).bytes());
		});
		GameServer.onPacket(145, -1, "private message", (s, in) -> {
			long to = in.g8();
			byte[] text = new byte[in.remaining()];
			in.read(text);
			s.send(53, new Packet(8 + text.length).p8(to).pbytes(text).bytes());
			GameSession other = s.server.session(Base37.decode(to));
			if (other != null) {
				other.send(231, privateMessage(Base37.encode(s.name), s.server.rights.getOrDefault(s.name, 0), text));
			}
		});
		GameServer.onPacket(93, 3, "chat modes", (s, in) -> s.send(65, new Packet(3).p1(in.g1()).p1(in.g1()).p1(in.g1()).bytes()));
		GameServer.onPacket(44, 4, "amount", (s, in) -> message(s, "Amount: " + in.g4()));
		GameServer.onPacket(227, 8, "name", (s, in) -> message(s, "Name: " + Base37.decode(in.g8())));
		GameServer.onPacket(120, 8, "add friend", (s, in) -> {
			long name = in.g8();
			Lists mine = lists(s);
			synchronized (mine) {
				if (!mine.friends.contains(name)) {
					mine.friends.add(name);
				}
			}
			s.send(37, friendStatus(name, s.server.session(Base37.decode(name)) != null ? WORLD : 0));
		});
		GameServer.onPacket(163, 8, "remove friend", (s, in) -> {
			Lists mine = lists(s);
			synchronized (mine) {
				mine.friends.remove(in.g8());
			}
		});
		GameServer.onPacket(34, 8, "add ignore", (s, in) -> {
			long name = in.g8();
			Lists mine = lists(s);
			synchronized (mine) {
				if (!mine.ignores.contains(name)) {
					mine.ignores.add(name);
				}
			}
		});
		GameServer.onPacket(43, 8, "remove ignore", (s, in) -> {
			Lists mine = lists(s);
			synchronized (mine) {
				mine.ignores.remove(in.g8());
			}
		});
		GameServer.onLogin.add(s -> {
			s.send(65, new byte[3]); // every chat mode on
			sendLists(s);
			message(s, "Welcome to the stand-in. Type ::help for its commands.");
		});

		command("help", "", (s, a) -> {
			for (Map.Entry<String, String> entry : usage.entrySet()) {
				message(s, "::" + entry.getKey() + " " + entry.getValue());
			}
		});
		command("msg", "text (39)", (s, a) -> message(s, a));
		command("trade", "name (39)", (s, a) -> message(s, a.trim() + ":tradereq:"));
		command("duel", "name (39)", (s, a) -> message(s, a.trim() + ":duelreq:"));
		command("challenge", "name text (39)", (s, a) -> {
			String[] w = words(a, 2);
			// The client cuts the 9-character suffix and shows what lies between the colon and it.
			message(s, w[0] + ":" + w[1] + ":chalreq:");
		});
		command("pm", "name text (231)", (s, a) -> {
			String[] w = words(a, 2);
			s.send(231, privateMessage(Base37.encode(w[0]), 0, huffman(w[1])));
		});
		command("online", "name world (37; world 0 logs out)", (s, a) -> {
			String[] w = words(a, 2);
			s.send(37, friendStatus(Base37.encode(w[0]), Integer.parseInt(w[1].isEmpty() ? "1" : w[1])));
		});
		command("lists", "(37 per friend, 137)", (s, a) -> sendLists(s));
		command("modes", "public private trade (65)", (s, a) -> {
			int[] v = numbers(a, 3);
			s.send(65, new Packet(3).p1(v[0]).p1(v[1]).p1(v[2]).bytes());
		});
		command("varp", "id value (125, or 105 past a byte)", (s, a) -> {
			int[] v = numbers(a, 2);
			if (v[1] >= -128 && v[1] <= 127) {
				// u16 little-endian id; the client negates the byte it reads
				s.send(125, new Packet(3).p2le(v[0]).p1(-v[1]).bytes());
			} else {
				s.send(105, new Packet(6).p2le(v[0]).p1(v[1] >> 8).p1(v[1]).p1(v[1] >> 24).p1(v[1] >> 16).bytes());
			}
		});
		command("varps", "(215: server varps to the client)", (s, a) -> s.send(215, new byte[0]));
		command("resetvarps", "(95)", (s, a) -> s.send(95, new byte[0]));
		command("amount", "(139: the amount prompt)", (s, a) -> s.send(139, new byte[0]));
		command("nameprompt", "(235: the name prompt)", (s, a) -> s.send(235, new byte[0]));
		command("skill", "id level xp (152)", (s, a) -> {
			int[] v = numbers(a, 3);
			s.send(152, new Packet(6).p1(v[0] + 128).p1(v[2]).p1(v[2] >> 8).p1(v[2] >> 16).p1(v[2] >> 24).p1(v[1] + 128).bytes());
		});
		command("update", "seconds (249)", (s, a) -> s.send(249, new Packet(2).p2le(numbers(a, 1)[0] * 50 / 30).bytes()));
		command("logout", "(242)", (s, a) -> s.send(242, new byte[0]));
		command("packet", "opcode byte... (any packet, bytes in decimal or 0x hex)", (s, a) -> {
			String[] w = a.trim().split("\\s+");
			Packet body = new Packet(w.length);
			for (int i = 1; i < w.length; i++) {
				body.p1(Integer.decode(w[i]));
			}
			s.send(Integer.decode(w[0]), body.bytes());
		});
	}

	private static void command(String name, String args, GameServer.Command command) {
		usage.put(name, args);
		GameServer.commands.put(name, (s, a) -> {
			try {
				command.run(s, a);
			} catch (RuntimeException bad) {
				message(s, "::" + name + " " + args);
			}
		});
	}

	/** A game message (39): the text as a 0-ended string. */
	static void message(GameSession session, String text) throws IOException {
		session.send(39, new Packet(text.length() + 1).pstring(text).bytes());
	}

	/** 37 for each friend (online when logged in here), then the ignore list (137). */
	static void sendLists(GameSession session) throws IOException {
		Lists mine = lists(session);
		List<Long> friends;
		Packet ignores;
		synchronized (mine) {
			friends = new ArrayList<Long>(mine.friends);
			ignores = new Packet(mine.ignores.size() * 8);
			for (long name : mine.ignores) {
				ignores.p8(name);
			}
		}
		for (long name : friends) {
			session.send(37, friendStatus(name, session.server.session(Base37.decode(name)) != null ? WORLD : 0));
		}
		session.send(137, ignores.bytes());
	}

	/** Packet 37: u64 name, u16 world (0 offline). */
	static byte[] friendStatus(long name, int world) {
		return new Packet(10).p8(name).p2(world).bytes();
	}

	/** Message ids of packet 231 (the client shows each id once). */
	private static long nextMessageId = 1;

	/** Packet 231: u64 sender, u16 and u24 message id, u8 rights, then the coded text. */
	static synchronized byte[] privateMessage(long from, int rights, byte[] text) {
		long id = nextMessageId++;
		return new Packet(16 + text.length).p8(from).p2((int) (id >> 32)).p1((int) (id >> 16)).p2((int) id).p1(rights).pbytes(text).bytes();
	}

	/** Text coded as the client's FileCache.readFileBuffer reads it, with the served table. */
	static byte[] huffman(String text) throws IOException {
		return MakeHuffman.encode(MakeHuffman.served(), text.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
	}

	private static String[] words(String args, int count) {
		String[] w = args.trim().split("\\s+", count);
		String[] all = new String[count];
		for (int i = 0; i < count; i++) {
			all[i] = i < w.length ? w[i] : "";
		}
		return all;
	}

	private static int[] numbers(String args, int count) {
		String[] w = words(args, count);
		int[] v = new int[count];
		for (int i = 0; i < count; i++) {
			v[i] = w[i].isEmpty() ? 0 : Integer.parseInt(w[i].trim());
		}
		return v;
	}
}
