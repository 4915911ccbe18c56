import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

/**
 * A frame buffer: an int pixel array with an image that shows it. The 2D and 3D rasters draw into
 * its pixels once it is made their target, and the image is drawn onto a component.
 */
abstract class BaseSprite {

	int[] pixels;
	int width;
	int height;
	Image image;

	abstract void initBuffer(int height, int code, int width, Component component);

	/**
	 * Draws the image with its top-left corner at x = j and y = i.
	 */
	abstract void paintBuffer(int i, int j, byte check, Graphics graphics);

	/**
	 * Makes these pixels the target that Raster2 and Rasterizer3D draw into.
	 */
	final void makeTarget(int check) {
		Raster2.bindBuffer(pixels, width, height);
	}

	/**
	 * Client cycles since the last frame; animations and drag scrolling advance by it. The game
	 * ticks count it up and each frame of the game sets it back to 0 once drawn.
	 */
	static int scrollStep;
	/**
	 * Players listed for update masks in the current player update.
	 */
	static int updateCount;
	/**
	 * Scenery types of the region not yet loaded, counted by the readiness scan.
	 */
	static int checkCount;
	static int drawState;
	static int useCount;
	static StringNode emptyText = TextStrings.blankLabel;
	static StringNode nullText = CollisionMap.nullLabel;
	/**
	 * Second line of the title screen's new-user notice.
	 */
	static StringNode line2 = TextFactory.create(28, "Make one on the game's website,");
	/**
	 * Title of the input prompt a script opens.
	 */
	static StringNode promptTitle;
	/**
	 * Menu prefix of the selected spell ("Cast Name ->").
	 */
	static StringNode selectedSpellName;

	/**
	 * The terrain noise of grid point x, y smoothed with its neighbours: corners 1/16, sides 1/8,
	 * centre 1/4 (a value from 0 to 65535).
	 */
	static final int interpolate(int x, int check, int y) {
		// Each group is divided after it is summed. The weights 4/16, 4/8 and 1/4 add up to 1.
		int corners = noise(x - 1, y - 1) + noise(x + 1, y - 1) + noise(x - 1, y + 1) + noise(x + 1, y + 1);
		int sides = noise(x - 1, y) + noise(x + 1, y) + noise(x, y - 1) + noise(x, y + 1);
		int centre = noise(x, y);
		return corners / 16 + sides / 8 + centre / 4;
	}

	/**
	 * Integer hash noise of a grid point, 0 to 65535.
	 */
	private static final int noise(int x, int y) {
		int n = x + y * 57;
		n = n << 13 ^ n;
		// The int products may overflow. That wraparound is part of the hash, and the mask keeps
		// the result non-negative.
		int value = n * (n * n * 15731 + 789221) + 1376312589 & 0x7fffffff;
		return value >> 19 & 0xffff;
	}

	/**
	 * Index 0 is the farthest above and 8 the farthest below. levelColor depends on this order.
	 */
	private static final StringNode[] LEVEL_COLORS = { PacketHandler.redTagLabel, TextFactory.create(31, "@or3@"),
			TextFactory.create(32, "@or2@"), TextFactory.create(33, "@or1@"), TextFactory.create(34, "@yel@"),
			TextFactory.create(35, "@gr1@"), TextFactory.create(36, "@gr2@"), TextFactory.create(37, "@gr3@"),
			TextFactory.create(38, "@gre@") };

	/**
	 * Colour tag for a combat level against the local player's: red far above, orange above,
	 * yellow equal, green below, by steps of 3 levels.
	 */
	static final StringNode levelColor(int ownLevel, int check, int otherLevel) {
		// Example: own 50 against 58 gives -8 and the or3 tag. -4 to -6 gives or2, and only 0
		// gives yellow.
		int diff = ownLevel - otherLevel;
		if (diff < -9)
			return LEVEL_COLORS[0];
		if (diff < -6)
			return LEVEL_COLORS[1];
		if (diff < -3)
			return LEVEL_COLORS[2];
		if (diff < 0)
			return LEVEL_COLORS[3];
		if (diff > 9)
			return LEVEL_COLORS[8];
		if (diff > 6)
			return LEVEL_COLORS[7];
		if (diff > 3)
			return LEVEL_COLORS[6];
		if (diff > 0)
			return LEVEL_COLORS[5];
		return LEVEL_COLORS[4];
	}
}
