package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the game's interface data: writes the interfaces of the game frame into
 * stubs/data/3/<interface>/<component>, one file a component in the old component format that
 * NpcDefinition.decodeDefinition reads (no leading 0xFF). Interface 0 is a message box the
 * server opens in the game view (component 3 is its text line, component 5 an icon whose sprite
 * is written to stubs/data/8/905 too); interfaces 1 to 14 are the
 * tabs 0 to 13, each a container with its name; the skills tab (2) lists levels through
 * condition scripts (%1 the current level, %2 the base level); the inventory tab (4) has an
 * item grid (component 2); the friends (9) and ignore (10) tabs list names and have add and
 * delete buttons (listTab). Interface 15 (HOOKS) is in the
 * new format (NpcDefinition.decodeState, first byte 0xFF) and its lines have hooks (client
 * scripts of archive 12, written here too: stubs/data/12/<script>/0, format in
 * HuffmanCodec.loadFloorDef): mouse over and leave, var change, inventory change and timer set
 * a line's text (InterfaceHooks fires them), and so does its menu option Ping. Run once:
 * java -cp target/classes:target/test-classes stubs.MakeInterfaces [data folder]
 */
public final class MakeInterfaces {

	/** The interface the server opens in the game view, and its changeable text line. */
	static final int MESSAGE_BOX = 0;
	static final int MESSAGE_LINE = 3;
	/** Tab i shows interface FIRST_TAB + i. */
	static final int FIRST_TAB = 1;
	static final String[] TABS = { "Combat", "Skills", "Quests", "Inventory", "Equipment", "Prayer", "Magic",
			"Clan", "Friends", "Ignores", "Logout", "Options", "Emotes", "Music" };
	/** The inventory tab's interface and its item grid (4 by 7 slots), and the items' container id. */
	static final int INVENTORY = FIRST_TAB + 3;
	static final int INVENTORY_ITEMS = 2;
	static final int INVENTORY_WIDTH = 4;
	static final int INVENTORY_HEIGHT = 7;
	static final String[] SKILLS = { "Attack", "Defence", "Strength", "Hitpoints", "Ranged", "Prayer", "Magic" };
	/** The friends and ignore tabs: their lines and buttons have content types (listTab). */
	static final int FRIENDS = FIRST_TAB + 8;
	static final int IGNORES = FIRST_TAB + 9;
	static final int LIST_ROWS = 12;
	/** The new-format interface with hooks; its line that hover, var and inventory hooks set. */
	static final int HOOKS = 15;
	static final int HOOK_LINE = 2;
	/** The varp whose value the var hook shows. */
	static final int HOOK_VARP = 1;
	/** Client scripts: set the text of a component; the same with a varp's value; count ticks. */
	static final int SET_TEXT = 0;
	static final int SHOW_VARP = 1;
	static final int COUNT_TICKS = 2;
	/** The argument marker FileBuffer.runScript replaces with the component's id. */
	static final int COMPONENT = -2147483645;
	/**
	 * The walkable interface "::song" opens (GameSounds): an empty container whose timer hook
	 * runs script SWITCH_SONG, which switches to the song that varp SONG_VARP asks for (op 3201)
	 * and sets the varp to -1 (no song asked for).
	 */
	static final int SONG = 16;
	static final int SWITCH_SONG = 3;
	static final int SONG_VARP = 20;
	/** The font of text components: group 1 of archive 8 (p12_full, MakeFonts). */
	static final int FONT = 1;
	/**
	 * The interface of the tries, for the game view (186): a scrolling list (component 1, lines 2
	 * to 21), a model that hops (TRIES_MODEL; sequence 2 on model 104, MakeActors; packet 218
	 * turns it), a spell (24, its flags let it target components) and a box it can be cast on
	 * (25), and a crate (28) to drag inside a container (27), where it stays once dropped (its
	 * drag end hook runs script DROP with the x and y it was dropped at).
	 */
	static final int TRIES = 20;
	static final int TRIES_MODEL = 23;
	static final int DROP = 20;
	/** A full-screen interface (206): a title and a Close button on a plain background. */
	static final int FULL_SCREEN = 21;
	/** The message box's icon: a sprite component (type 5) showing file 0 of this group of archive 8. */
	static final int ICON = 905;

	public static void main(String[] args) throws IOException {
		File data = new File(args.length > 0 ? args[0] : "stubs/data", "3");
		write(data, MESSAGE_BOX, new byte[][] { container(0, 0, 512, 334),
				rect(106, 87, 300, 160, 0x5d5447), text(116, 97, 280, 20, "Welcome", 0xffff00, null),
				text(116, 127, 280, 20, "", 0xffffff, null), text(116, 217, 280, 20, "Close", 0xff981f, null, 3),
				sprite(372, 95, 24, 24, ICON) });
		// The icon: a gold disc with a dark rim.
		File icon = new File(data.getParentFile(), "8/" + ICON);
		icon.mkdirs();
		Files.write(new File(icon, "0").toPath(), MakeRegion.spriteGroup(new int[] { 0x6b4a10, 0xe8c030 },
				MakeRegion.sprite(24, 24, (x, y) -> {
					int d = (2 * x - 23) * (2 * x - 23) + (2 * y - 23) * (2 * y - 23);
					return d > 24 * 24 ? 0 : d > 18 * 18 ? 1 : 2;
				})));
		for (int tab = 0; tab < TABS.length; tab++) {
			int count = tab == 1 ? 2 + SKILLS.length : FIRST_TAB + tab == INVENTORY ? 3 : 2;
			byte[][] components = new byte[count][];
			components[0] = container(0, 0, 190, 261);
			components[1] = text(8, 8, 174, 20, TABS[tab], 0xff981f, null);
			for (int skill = 0; tab == 1 && skill < SKILLS.length; skill++) {
				components[2 + skill] = text(8, 32 + 16 * skill, 174, 16, SKILLS[skill] + ": %1/%2", 0xffff00,
						new int[][] { { 1, skill, 0 }, { 2, skill, 0 } });
			}
			if (FIRST_TAB + tab == INVENTORY)
				components[INVENTORY_ITEMS] = items(12, 24, INVENTORY_WIDTH, INVENTORY_HEIGHT);
			write(data, FIRST_TAB + tab, components);
		}
		write(data, FRIENDS, listTab("Friends", 1, 101, 201, "Add Friend", "Delete Friend"));
		write(data, IGNORES, listTab("Ignores", 401, 0, 501, "Add Name", "Delete Name"));
		Object[] none = null;
		write(data, HOOKS, new byte[][] { component(0, 0, 0, 512, 334, -1, null, null, null, null, null, null, null),
				component(3, 156, 117, 200, 100, 0, null, null, null, null, null, null, null),
				component(4, 166, 127, 180, 20, 0, "Hover here", new Object[] { SET_TEXT, COMPONENT, "Mouse over" },
						new Object[] { SET_TEXT, COMPONENT, "Mouse left" },
						new Object[] { SHOW_VARP, COMPONENT, "Varp " + HOOK_VARP + " = " },
						new Object[] { SET_TEXT, COMPONENT, "Inventory changed" },
						new Object[] { SET_TEXT, COMPONENT, "Option chosen" }, none),
				component(4, 166, 157, 180, 20, 0, "Ticks: 0", null, null, null, null, null, new Object[] { COUNT_TICKS, COMPONENT, "Ticks: " }) });
		File scripts = new File(data.getParentFile(), "12");
		// Op (u16) and operand (u8 for ops from 100 and 21, a string for 3, else s32); trailer:
		// s32 op count, u16 int locals, u16 string locals, u16 int args, u16 string args.
		// 35 push string local, 33 push int local, 2112 set the text of the popped component,
		// 1 push varp, 4100 string + int, 42/43 varc get/set, 0 push int, 4000 add, 21 return.
		write(scripts, SET_TEXT, new byte[][] { script(new int[][] { { 35, 0 }, { 33, 0 }, { 2112, 0 }, { 21, 0 } }) });
		write(scripts, SHOW_VARP, new byte[][] {
				script(new int[][] { { 35, 0 }, { 1, HOOK_VARP }, { 4100, 0 }, { 33, 0 }, { 2112, 0 }, { 21, 0 } }) });
		write(scripts, COUNT_TICKS, new byte[][] { script(new int[][] { { 42, 0 }, { 0, 1 }, { 4000, 0 }, { 43, 0 }, { 35, 0 },
				{ 42, 0 }, { 4100, 0 }, { 33, 0 }, { 2112, 0 }, { 21, 0 } }) });
		// 8 jumps (to the return) when the varp is -1, 3201 switches to the popped song, 2 sets a varp.
		write(data, SONG, new byte[][] { component(0, 0, 0, 0, 0, -1, null, null, null, null, null, null, new Object[] { SWITCH_SONG }) });
		write(scripts, SWITCH_SONG, new byte[][] { script(new int[][] { { 1, SONG_VARP }, { 0, -1 }, { 8, 4 }, { 1, SONG_VARP },
				{ 3201, 0 }, { 0, -1 }, { 2, SONG_VARP }, { 21, 0 } }) });
		tries(data, scripts);
	}

	/** Writes the interfaces TRIES and FULL_SCREEN and the script DROP. */
	static void tries(File data, File scripts) throws IOException {
		Object[] none = null;
		byte[][] components = new byte[29][];
		components[0] = container(0, 0, 512, 334);
		Out list = header(0, 0, 16, 16, 150, 120, 0, null);
		components[1] = list.p2(400).p1(0).bytes(); // scroll height, shown
		for (int line = 0; line < 20; line++)
			components[2 + line] = component(4, 4, 20 * line, 120, 20, 1, "Line " + (line + 1), none, none, none, none, none, none);
		// Model 104 (zoom 1000, seen from 100 above), sequence 2; its feet at the middle.
		components[TRIES_MODEL - 1] = rect(190, 40, 120, 150, 0x000000);
		components[TRIES_MODEL] = header(6, 0, 190, 40, 120, 150, 0, null).p2(104).p2(65535).p2(2).p2(65535).p2(1000).p2(100)
				.p2(0).bytes();
		// A spell (action 2): its text, then the menu option, its name and its target flags.
		Out spell = header(4, 2, 340, 16, 150, 20, 0, null).p1(0).p1(0).p1(0).p2(FONT).p1(1).pstring("Wind strike").pstring("");
		components[24] = spell.p4(0x00ffff).p4(0x00ffff).p4(0xffffff).p4(0xffffff).pstring("Cast").pstring("Wind strike").p2(32).bytes();
		components[25] = box(340, 50, 150, 60, 0, 0x305080, "Target box", true, -1, none);
		// The drag area: its background, then the container a crate is dragged in.
		components[26] = rect(190, 200, 300, 120, 0x203020);
		components[27] = component(0, 190, 200, 300, 120, 0, null, none, none, none, none, none, none);
		components[28] = box(10, 10, 60, 40, 27, 0xc08020, "Crate", false, 27, new Object[] { DROP, -2147483647, -2147483646, COMPONENT });
		write(data, TRIES, components);
		// Sets the position of a component (2000) to the x and y the drag end hook passes.
		write(scripts, DROP, new byte[][] { script(new int[][] { { 33, 0 }, { 33, 1 }, { 33, 2 }, { 2000, 0 }, { 21, 0 } }, 3, 0) });
		write(data, FULL_SCREEN, new byte[][] { container(0, 0, 765, 503), rect(0, 0, 765, 503, 0x2a1f14),
				text(520, 200, 240, 20, "A full-screen interface", 0xffff00, null), text(520, 260, 240, 20, "Close", 0xff981f, null, 3) });
	}

	/**
	 * A friends or ignore tab: its title, LIST_ROWS lines of names (content types from names on,
	 * AnimationLoader.processWidget fills them), beside them the friends' worlds (from worlds on;
	 * 0 for none), and the add and delete buttons (content types add and add + 1, ListActions.canUse).
	 * Names and worlds are buttons too: their menu options are FileCache.sendActionOption's.
	 */
	static byte[][] listTab(String title, int names, int worlds, int add, String addText, String deleteText) {
		byte[][] components = new byte[4 + LIST_ROWS * (worlds == 0 ? 1 : 2)][];
		components[0] = container(0, 0, 190, 261);
		components[1] = text(8, 8, 174, 20, title, 0xff981f, null);
		components[2] = button(8, 236, 84, add, addText, 0xff981f, addText);
		components[3] = button(98, 236, 84, add + 1, deleteText, 0xff981f, deleteText);
		for (int row = 0; row < LIST_ROWS; row++) {
			components[4 + row] = button(8, 30 + 16 * row, worlds == 0 ? 174 : 100, names + row, "", 0xffffff, null);
			if (worlds != 0)
				components[4 + LIST_ROWS + row] = button(110, 30 + 16 * row, 72, worlds + row, "", 0xffffff, null);
		}
		return components;
	}

	/**
	 * A text line with a click action (1 button) and content type, and the option of its menu
	 * entry (null for none).
	 */
	static byte[] button(int x, int y, int width, int contentType, String text, int colour, String option) {
		byte[] line = text(x, y, width, 16, text, colour, null, 1);
		Out out = new Out();
		// The header with the content type, then the line without its option "Ok".
		out.p1(line[0]).p1(line[1]).p2(contentType).write(line, 4, line.length - 7);
		return out.pstring(option == null ? "" : option).bytes();
	}

	/** A client script of one int local and one string local (its arguments), ops as {op, operand}. */
	static byte[] script(int[][] ops) {
		return script(ops, 1, 1);
	}

	/** A client script whose arguments are ints int locals and strings string locals. */
	static byte[] script(int[][] ops, int ints, int strings) {
		Out out = new Out();
		for (int[] op : ops) {
			out.p2(op[0]);
			if (op[0] >= 100 || op[0] == 21 || op[0] == 38 || op[0] == 39)
				out.p1(op[1]);
			else
				out.p4(op[1]);
		}
		out.p4(ops.length).p2(ints).p2(strings).p2(ints).p2(strings);
		return out.bytes();
	}

	/**
	 * A new-format component (type 0 container, 3 filled rectangle, 4 text and its text) with its
	 * parent (-1 for none) and hooks (script id then arguments; null for none) in the order decodeState
	 * reads them.
	 */
	static byte[] component(int type, int x, int y, int width, int height, int parent, String text, Object[] over, Object[] leave,
			Object[] var, Object[] inventory, Object[] option, Object[] timer) {
		Out out = new Out();
		out.p1(0xff).p1(type).p2(0).p2(x).p2(y).p2(width).p2(height).p2(parent & 0xffff).p1(0).p1(1);
		if (type == 0)
			out.p2(0).p2(0); // scroll x, y
		if (type == 3)
			out.p4(0x5d5447).p1(1).p1(0); // colour, filled, opaque
		if (type == 4)
			out.p2(FONT).pstring(text).p1(0).p1(0).p1(0).p1(1).p4(0xffff00); // align, shadow, colour
		out.p2(65535); // no drag parent
		// load, mouse over, mouse leave, target leave, var, inventory, menu option, timer, one more;
		// then the four of a component without a drag parent.
		for (Object[] hook : new Object[][] { null, over, leave, null, var, inventory, option, timer, null, null, null, null, null }) {
			out.p1(hook == null ? 0 : hook.length);
			for (int i = 0; hook != null && i < hook.length; i++) {
				if (hook[i] instanceof String)
					out.p1(1).pstring((String) hook[i]);
				else
					out.p1(0).p4((Integer) hook[i]);
			}
		}
		// Not moving, not draggable, the name in its menu entries, one menu option with a hook.
		out.p1(0).p1(0).pstring("Hooks").p1(option == null ? 0 : 1);
		if (option != null)
			out.pstring("Ping");
		return out.bytes();
	}

	/**
	 * A new-format filled rectangle (type 3) in component parent, named name in its menu entries:
	 * a spell can target it when spellTarget is set; with a drag parent (not -1) it can be dragged
	 * and runs dropped (a hook, or null) when a drag ends.
	 */
	static byte[] box(int x, int y, int width, int height, int parent, int colour, String name, boolean spellTarget, int dragParent,
			Object[] dropped) {
		Out out = new Out();
		out.p1(0xff).p1(3).p2(0).p2(x).p2(y).p2(width).p2(height).p2(parent & 0xffff).p1(0).p1(1);
		out.p4(colour).p1(1).p1(0).p2(dragParent & 0xffff); // filled, opaque
		// No hooks but the drag end (the second of the three a draggable one has: drag, drag end,
		// release; a component without a drag parent has four others).
		for (int hook = 0; hook < (dragParent == -1 ? 13 : 10); hook++)
			out.p1(0);
		if (dragParent != -1) {
			out.p1(dropped.length);
			for (Object argument : dropped)
				out.p1(0).p4((Integer) argument);
			out.p1(0);
		}
		out.p1(0); // drawn see-through while dragged
		if (dragParent != -1)
			out.p1(4).p1(0); // a drag starts past 4 pixels, at once
		return out.p1(spellTarget ? 1 : 0).pstring(name).p1(0).bytes();
	}

	private static void write(File data, int id, byte[][] components) throws IOException {
		File group = new File(data, Integer.toString(id));
		group.mkdirs();
		for (int file = 0; file < components.length; file++) {
			Files.write(new File(group, Integer.toString(file)).toPath(), components[file]);
		}
	}

	/** A container (type 0) at the top level of its interface. */
	static byte[] container(int x, int y, int width, int height) {
		Out out = header(0, 0, x, y, width, height, 65535, null);
		out.p2(0).p1(0); // scroll height, hidden
		return out.bytes();
	}

	/** A filled rectangle (type 3) in component 0. */
	static byte[] rect(int x, int y, int width, int height, int colour) {
		Out out = header(3, 0, x, y, width, height, 0, null);
		out.p1(1); // filled
		out.p4(colour).p4(colour).p4(colour).p4(colour);
		return out.bytes();
	}

	/**
	 * An item grid (type 2) in component 0, width by height slots 10 pixels apart across and 2
	 * down: items can be swapped by dragging, have inventory options and can be used.
	 */
	static byte[] items(int x, int y, int width, int height) {
		Out out = header(2, 0, x, y, width, height, 0, null);
		out.p1(1).p1(1).p1(1).p1(0); // swappable, inventory options, usable, not replace mode
		out.p1(10).p1(2); // padding across, down
		for (int slot = 0; slot < 20; slot++)
			out.p1(0); // no slot sprite
		for (int option = 0; option < 5; option++)
			out.pstring("");
		out.pstring("").pstring("").p2(0); // no use-with action, spell name or spell flags
		return out.bytes();
	}

	/** A sprite (type 5) in component 0: the sprite group (file 0) shown, the same when its conditions hold. */
	static byte[] sprite(int x, int y, int width, int height, int group) {
		return header(5, 0, x, y, width, height, 0, null).p4(group).p4(group).bytes();
	}

	/** A text line (type 4) in component 0, with condition scripts (each ends in 0). */
	static byte[] text(int x, int y, int width, int height, String text, int colour, int[][] scripts) {
		return text(x, y, width, height, text, colour, scripts, 0);
	}

	/** A text line with a click action (1 button, 3 close). */
	static byte[] text(int x, int y, int width, int height, String text, int colour, int[][] scripts, int action) {
		Out out = header(4, action, x, y, width, height, 0, scripts);
		// Alignments left and top, no extra line height, the font, a shadow.
		out.p1(0).p1(0).p1(0).p2(FONT).p1(1);
		out.pstring(text).pstring("");
		out.p4(colour).p4(colour).p4(0xffffff).p4(0xffffff);
		if (action == 1)
			out.pstring("Ok");
		return out.bytes();
	}

	private static Out header(int type, int action, int x, int y, int width, int height, int parent, int[][] scripts) {
		Out out = new Out();
		out.p1(type).p1(action).p2(0).p2(x).p2(y).p2(width).p2(height).p1(0).p2(parent).p2(65535);
		out.p1(0); // no conditions
		out.p1(scripts == null ? 0 : scripts.length);
		for (int i = 0; scripts != null && i < scripts.length; i++) {
			out.p2(scripts[i].length);
			for (int value : scripts[i])
				out.p2(value);
		}
		return out;
	}

	private static final class Out extends ByteArrayOutputStream {
		Out p1(int v) {
			write(v);
			return this;
		}

		Out p2(int v) {
			return p1(v >> 8).p1(v);
		}

		Out p4(int v) {
			return p2(v >> 16).p2(v);
		}

		Out pstring(String s) {
			byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
			write(b, 0, b.length);
			return p1(0);
		}

		byte[] bytes() {
			return toByteArray();
		}
	}
}
