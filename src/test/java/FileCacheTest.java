/*
 * Opens a cache over a sector file and an index file in a temporary folder, writes groups of
 * several sectors, closes both files and reopens them. It then checks the file lengths and reads
 * the groups back. open() reassigns the two buffer fields each time, so the test can close the
 * buffers of the cache it is using.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileCacheTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private FileBuffer sectors;
	private FileBuffer index;

	private FileCache open() throws Exception {
		sectors = new FileBuffer(new FileStore(new File(folder.getRoot(), "main_file_cache.dat2"), "rw", -1L), 5200, 1040);
		index = new FileBuffer(new FileStore(new File(folder.getRoot(), "main_file_cache.idx7"), "rw", -1L), 6000, 60);
		return new FileCache(7, sectors, index, 1000000);
	}

	private static byte[] bytes(int length, int seed) {
		byte[] data = new byte[length];
		for (int i = 0; i < length; i++) {
			data[i] = (byte) (i * seed);
		}
		return data;
	}

	@Test
	public void groupsWrittenAcrossSeveralSectorsReadBackAfterReopening() throws Exception {
		FileCache cache = open();
		// 1200 bytes take three sectors (512, 512, 176), 600 bytes two.
		assertTrue(cache.writeBlockChecked(1200, (byte) -116, 3, bytes(1200, 7)));
		assertTrue(cache.writeBlockChecked(600, (byte) -116, 1, bytes(600, 5)));
		// Rewriting group 3 longer reuses its chain and appends a sector.
		assertTrue(cache.writeBlockChecked(1800, (byte) -116, 3, bytes(1800, 3)));
		// Group 2 was never written, so reading it gives null.
		assertNull(cache.readBlock(2, -5989));
		// Both buffers are closed so that the reopened cache reads what was written from the
		// files.
		sectors.close(-27669);
		index.close(-27669);

		cache = open();
		// Index entries are 6 bytes each, and group 3 is the highest written, so entries 0 to 3
		// make 24 bytes.
		assertEquals(6 * 4, index.getLength((byte) 100));
		// Sectors 1 to 3 and 6 hold group 3 (6 is its 264 bytes left), 4 and 5 group 1.
		assertEquals(520 * 6 + 8 + 264, sectors.getLength((byte) 100));
		assertArrayEquals(bytes(1800, 3), cache.readBlock(3, -5989));
		assertArrayEquals(bytes(600, 5), cache.readBlock(1, -5989));
		sectors.close(-27669);
		index.close(-27669);
	}
}
