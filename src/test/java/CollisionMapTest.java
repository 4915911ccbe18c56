import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CollisionMapTest {

	private static CollisionMap openMap() {
		CollisionMap map = new CollisionMap(104, 104);
		// Border tiles stay fully blocked (0xffffff); the loop runs from 1 to 102, leaving rows
		// and columns 0 and 103 as they are.
		assertEquals(0xffffff, map.tileFlags[0][50]);
		// Tiles a terrain file covers lose the "no terrain" bit, as the region loader does.
		for (int x = 1; x < 103; x++) {
			for (int y = 1; y < 103; y++) {
				map.tileFlags[x][y] &= ~0x1000000;
			}
		}
		return map;
	}

	@Test
	public void wallsSetTheirSideOnBothTilesAndReachChecksHonourThem() {
		CollisionMap map = openMap();
		// A wall on the west side of (10, 10) that blocks projectiles, added as placeLoc adds it.
		map.addWallFlags(123, true, 0, 10, 10, 0);
		// The wall's side bit is 0x80 on its own tile and the opposite side 0x08 on the western
		// neighbour; blocking projectiles adds 0x10000 and 0x1000.
		assertEquals(0x80 | 0x10000, map.tileFlags[10][10]);
		assertEquals(0x08 | 0x1000, map.tileFlags[9][10]);
		// Reached from its open (west) side and from the north, not from the east...
		assertTrue(map.canMoveStep((byte) 91, 0, 10, 10, 0, 9, 10));
		assertTrue(map.canMoveStep((byte) 91, 0, 10, 10, 0, 10, 11));
		assertFalse(map.canMoveStep((byte) 91, 0, 10, 10, 0, 11, 10));
		// ...but not across a wall on the south side of the northern tile.
		map.addWallFlags(123, false, 0, 11, 10, 3);
		assertFalse(map.canMoveStep((byte) 91, 0, 10, 10, 0, 10, 11));
		assertFalse(map.reachedWallDecoration(10, (byte) -26, 10, 0, 11, 10, 8));
		assertTrue(map.reachedWallDecoration(10, (byte) -26, 10, 0, 9, 10, 8));
		// Removing the first wall (as a zone update does) clears exactly its bits.
		map.addWallDecorFlags(0, 10, 10, 0, true, (byte) -127);
		// The 0x02 that stays on (10, 10) was set by the second wall, so removing the first one
		// must not touch it.
		assertEquals(0x02, map.tileFlags[10][10]);
		assertEquals(0, map.tileFlags[9][10]);
	}

	@Test
	public void locsBlockTheirTurnedFootprintAndAreReachedFromItsOpenSides() {
		CollisionMap map = openMap();
		// A 2 by 1 loc turned a quarter covers (20, 20) and (20, 21).
		map.addBlockFlags(2, 1, 1, true, -4, 20, 20);
		// 0x100 marks the footprint and 0x20000 is added because the loc blocks projectiles. (21,
		// 20) stays 0 because the quarter turn runs the footprint north, not east.
		assertEquals(0x20100, map.tileFlags[20][21]);
		assertEquals(0, map.tileFlags[21][20]);
		assertTrue(map.isBlockedRect(20, 0, 21, 1, 19, 20, 2, -1));
		assertTrue(map.isBlockedRect(20, 0, 22, 1, 20, 20, 2, -1));
		// The loc's access mask shuts its west side; a wall on the east side shuts that one.
		assertFalse(map.isBlockedRect(20, 8, 21, 1, 19, 20, 2, -1));
		map.addWallFlags(123, false, 0, 20, 21, 0);
		assertFalse(map.isBlockedRect(20, 0, 20, 1, 21, 20, 2, -1));
		// A wall can't be reached from a tile the loc stands on, until the loc goes.
		assertFalse(map.canMoveStep((byte) 91, 0, 21, 21, 1, 20, 21));
		// Taking the loc off clears its footprint bits, which opens (20, 21) again.
		map.addFlagsForBlock(1, 20, 20, true, 1, 16799, 2);
		assertTrue(map.canMoveStep((byte) 91, 0, 21, 21, 1, 20, 21));
	}
}
