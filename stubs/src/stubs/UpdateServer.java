package stubs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import javax.imageio.ImageIO;

/**
 * Stand-in for the update server: serves the 13 archives from the data folder (setting
 * stubs.data, default stubs/data; layout <archive>/<group id>[-<name>]/<file id>[-<name>]) on the
 * port that the setting client.updateport names (default 43595), the client's Archive and
 * UpdateClient formats: a request is [u8 archive][u16 group] (archive 255: the reference table of
 * archive group, or with group 255 the 13 table checksums), an answer repeats it and adds an s32
 * length (-1: none) and the bytes. Tables and containers are built at start from the files found.
 * A group that the client asks for by name and the folder lacks (sprites, fonts, the title image) is
 * served as a blank placeholder of a usable size. Start:
 * java -cp target/classes:target/test-classes stubs.UpdateServer
 */
public final class UpdateServer {

	/** Blank sprite placeholders of archive 8: name, width, height, sprite count. */
	private static final Object[][] SPRITES = { { "invback", 190, 261, 1 }, { "chatback", 479, 96, 1 },
			{ "mapback", 172, 156, 1 }, { "backbase1", 269, 37, 1 }, { "backbase2", 249, 45, 1 }, { "backleft1", 4, 334, 1 },
			{ "backleft2", 17, 96, 1 }, { "backright1", 43, 156, 1 }, { "backright2", 22, 261, 1 }, { "backtop1", 765, 4, 1 },
			{ "backvmid1", 34, 156, 1 }, { "backvmid2", 37, 261, 1 }, { "backvmid3", 20, 109, 1 }, { "backhmid1", 516, 19, 1 }, { "redstone1", 36, 36, 1 },
			{ "redstone2", 36, 36, 1 }, { "redstone3", 36, 36, 1 }, { "sideicons", 24, 24, 13 }, { "logo", 200, 60, 1 },
			{ "titlebox", 360, 200, 1 }, { "titlebutton", 144, 40, 1 }, { "runes", 24, 24, 12 }, { "p11_full", 6, 11, 256 },
			{ "p12_full", 7, 12, 256 }, { "b12_full", 7, 12, 256 }, { "q8_full", 9, 14, 256 } };

	/** The reference table of each archive, and its containers by group. */
	private final byte[][] tables = new byte[13][];
	private final List<Map<Integer, byte[]>> groups = new ArrayList<Map<Integer, byte[]>>();
	private final byte[] checksums;
	private final ServerSocket listener;
	/** Requests answered, other than the checksum list. */
	public final AtomicInteger served = new AtomicInteger();

	public static void main(String[] args) throws IOException {
		UpdateServer server = new UpdateServer(new File(System.getProperty("stubs.data", "stubs/data")),
				Integer.getInteger("client.updateport", 43595));
		System.out.println("update server on port " + server.port());
		server.serve();
	}

	public UpdateServer(File data, int port) throws IOException {
		ByteArrayOutputStream list = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(list);
		for (int archive = 0; archive < 13; archive++) {
			build(new File(data, String.valueOf(archive)), archive);
			out.writeInt(crc(tables[archive]));
		}
		checksums = list.toByteArray();
		listener = new ServerSocket(port);
	}

	public int port() {
		return listener.getLocalPort();
	}

	/** Answers connections until close, each on its own thread. */
	public void serve() {
		try {
			for (;;) {
				final Socket socket = listener.accept();
				Thread thread = new Thread(() -> answer(socket));
				thread.setDaemon(true);
				thread.start();
			}
		} catch (IOException closed) {
			// close() ends the loop.
		}
	}

	public void close() throws IOException {
		listener.close();
	}

	private void answer(Socket socket) {
		try (Socket open = socket) {
			DataInputStream in = new DataInputStream(open.getInputStream());
			DataOutputStream out = new DataOutputStream(open.getOutputStream());
			for (;;) {
				int archive = in.readUnsignedByte();
				int group = in.readUnsignedShort();
				byte[] data;
				if (archive == 255 && group == 255) {
					data = checksums;
				} else {
					data = archive == 255 ? (group < 13 ? tables[group] : null) : archive < 13 ? groups.get(archive).get(group) : null;
					served.incrementAndGet();
				}
				out.writeByte(archive);
				out.writeShort(group);
				out.writeInt(data == null ? -1 : data.length);
				if (data != null)
					out.write(data);
				out.flush();
			}
		} catch (EOFException end) {
			// The client hung up.
		} catch (IOException ex) {
			System.err.println("update server: " + ex);
		}
	}

	/**
	 * Reads the groups of one archive folder, adds the placeholders it lacks, and makes its table.
	 */
	private void build(File folder, int archive) throws IOException {
		TreeMap<Integer, Object[]> found = new TreeMap<Integer, Object[]>();
		File[] entries = folder.listFiles();
		for (File group : entries == null ? new File[0] : entries) {
			if (!group.isDirectory())
				continue;
			TreeMap<Integer, Object[]> files = new TreeMap<Integer, Object[]>();
			for (File file : group.listFiles())
				files.put(id(file), new Object[] { hash(file), Files.readAllBytes(file.toPath()) });
			found.put(id(group), new Object[] { hash(group), files });
		}
		List<Integer> names = new ArrayList<Integer>();
		for (Object[] group : found.values())
			names.add((Integer) group[0]);
		int next = found.isEmpty() ? 0 : found.lastKey() + 1;
		if (archive == 8) {
			for (Object[] sprite : SPRITES) {
				if (!names.contains(hash((String) sprite[0])))
					found.put(next++, placeholder((String) sprite[0], sprite((Integer) sprite[1], (Integer) sprite[2], (Integer) sprite[3])));
			}
		}
		// The client asks for the title image by its name as its text factory keeps it.
		if (archive == 10 && !names.contains(hash("title)3jpg")))
			found.put(next++, placeholder("title)3jpg", jpeg(765, 503)));
		Map<Integer, byte[]> containers = new TreeMap<Integer, byte[]>();
		ByteArrayOutputStream tableBytes = new ByteArrayOutputStream();
		DataOutputStream table = new DataOutputStream(tableBytes);
		table.writeShort(found.size());
		for (Map.Entry<Integer, Object[]> group : found.entrySet()) {
			@SuppressWarnings("unchecked")
			TreeMap<Integer, Object[]> files = (TreeMap<Integer, Object[]>) group.getValue()[1];
			ByteArrayOutputStream containerBytes = new ByteArrayOutputStream();
			DataOutputStream container = new DataOutputStream(containerBytes);
			for (Object[] file : files.values()) {
				container.writeInt(((byte[]) file[1]).length);
				container.write((byte[]) file[1]);
			}
			byte[] packed = containerBytes.toByteArray();
			containers.put(group.getKey(), packed);
			table.writeShort(group.getKey());
			table.writeInt((Integer) group.getValue()[0]);
			table.writeInt(crc(packed));
			table.writeShort(files.size());
			for (Map.Entry<Integer, Object[]> file : files.entrySet()) {
				table.writeShort(file.getKey());
				table.writeInt((Integer) file.getValue()[0]);
			}
		}
		tables[archive] = tableBytes.toByteArray();
		groups.add(containers);
	}

	/** A group of one unnamed file. */
	private static Object[] placeholder(String name, byte[] data) {
		TreeMap<Integer, Object[]> files = new TreeMap<Integer, Object[]>();
		files.put(0, new Object[] { 0, data });
		return new Object[] { hash(name), files };
	}

	/**
	 * A sprite group (SceneRenderer.decodeSprites) of count blank width x height sprites: pixels
	 * (a row-order byte, then all index 0), no palette colours, then the trailing header.
	 */
	static byte[] sprite(int width, int height, int count) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int i = 0; i < count; i++) {
			out.writeByte(0);
			out.write(new byte[width * height]);
		}
		out.writeShort(width);
		out.writeShort(height);
		out.writeByte(0);
		for (int block = 0; block < 4; block++)
			for (int i = 0; i < count; i++)
				out.writeShort(block == 2 ? width : block == 3 ? height : 0);
		out.writeShort(count);
		return bytes.toByteArray();
	}

	private static byte[] jpeg(int width, int height) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", bytes);
		return bytes.toByteArray();
	}

	/** The id before the first '-' of a group or file name. */
	private static int id(File file) {
		String name = file.getName();
		int dash = name.indexOf('-');
		return Integer.parseInt(dash < 0 ? name : name.substring(0, dash));
	}

	/** The name hash of a group or file: 0 when it has no name. */
	private static int hash(File file) {
		String name = file.getName();
		int dash = name.indexOf('-');
		return dash < 0 ? 0 : hash(name.substring(dash + 1));
	}

	/** The client's name hash (StringNode.computeHash over the lower-case bytes): h = 31 * h + byte. */
	static int hash(String name) {
		int h = 0;
		for (byte b : name.toLowerCase().getBytes(StandardCharsets.ISO_8859_1))
			h = 31 * h + (b & 0xff);
		return h;
	}

	private static int crc(byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(data);
		return (int) crc.getValue();
	}
}
