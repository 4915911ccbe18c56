package stubs;

/**
 * Part of the game-server stand-in (GameServer): the sound packets in the layouts the client's
 * PacketHandler reads, and "::" commands that send them. Sound effect (49): u16 effect id (group
 * of archive 4), u8 loop count, u16 delay in client ticks of 20 ms. Jingle (146): u16 (with 128
 * added to the low byte) milliseconds the jingle holds the song back, then u16 jingle id (group
 * of archive 11, 65535 none). No packet starts a song: "::song id" asks for it in a varp
 * (MakeInterfaces.SONG_VARP; 125, or 105 past a byte) and opens the walkable interface (115)
 * MakeInterfaces.SONG, whose timer hook runs the client script that switches to that song (op
 * 3201). To plug it in, list "stubs.GameSounds" in GameServer.EXTENSIONS.
 */
final class GameSounds {

	/** The payload of packet 49: play effect id loops times after delay ticks. */
	static byte[] sound(int id, int loops, int delay) {
		return new Packet(5).p2(id).p1(loops).p2(delay).bytes();
	}

	/** The payload of packet 146: play jingle id, pausing the song for millis ms. */
	static byte[] jingle(int id, int millis) {
		return new Packet(4).p2add(millis).p2(id).bytes();
	}

	/** "::sound id [loops [delay]]", "::jingle id [ms]" and "::song id". */
	static void install() {
		GameServer.commands.put("sound", (s, args) -> {
			int[] values = numbers(args, 0, 1, 0);
			s.send(49, sound(values[0], values[1], values[2]));
		});
		GameServer.commands.put("jingle", (s, args) -> {
			int[] values = numbers(args, 0, 2000);
			s.send(146, jingle(values[0], values[1]));
		});
		GameServer.commands.put("song", (s, args) -> {
			int id = numbers(args, 1)[0];
			// u16 little-endian varp id, then the value: a negated byte (125) or a middle-endian int (105).
			if (id < 128)
				s.send(125, new Packet(3).p2le(MakeInterfaces.SONG_VARP).p1(-id).bytes());
			else
				s.send(105, new Packet(6).p2le(MakeInterfaces.SONG_VARP).p1(id >> 8).p1(id).p1(id >> 24).p1(id >> 16).bytes());
			s.send(115, new Packet(2).p2add(MakeInterfaces.SONG).bytes());
		});
	}

	/** The numbers in args, in order; a default where args has none or no number. */
	private static int[] numbers(String args, int... defaults) {
		String[] words = args.trim().isEmpty() ? new String[0] : args.trim().split("\\s+");
		for (int i = 0; i < defaults.length && i < words.length; i++) {
			if (words[i].matches("\\d{1,5}"))
				defaults[i] = Integer.parseInt(words[i]);
		}
		return defaults;
	}
}
