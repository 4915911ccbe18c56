/**
 * Minimap and camera angles, the outgoing packet buffer, the selected item and the per-tile
 * occlusion flags of the scene being built.
 */
final class MinimapState {

	/**
	 * Name of the game frame border image after AnimationLoader.borderName in the sprite
	 * archive.
	 */
	static StringNode borderName = TextFactory.create(35, "backhmid1");

	/**
	 * Speed of the camera's turn toward the look-at target (packet 76).
	 */
	static int lookAtSpeed;

	/**
	 * The last value of client setting type 9.
	 */
	static int optionValue;

	/**
	 * The outgoing packet buffer: packets are written here with ISAAC-encoded opcodes and flushed
	 * to the connection each cycle. 5000 bytes.
	 */
	static PacketBuffer outPacket = new PacketBuffer(5000);

	static int reportCount;

	/**
	 * Added to yaw to give the camera's yaw (2048 steps a turn).
	 */
	static int rotationOffset;

	/**
	 * Slot of the item selected for "use" (sent with the item-on-... packets).
	 */
	static int selectedIndex;

	/**
	 * Occlusion flags of each tile corner, OR-ed in while scenery is placed: 585, 1170 and 2340
	 * mark walls along x, along y and floors. Planes 0-3, 105 x 105.
	 */
	static int[][][] shadowFlags = new int[4][105][105];

	/**
	 * The minimap's turn (2048 steps a turn); BufferPool.yawOffset is added when it is drawn.
	 */
	static int yaw;

	/**
	 * Cosine interpolation between a (at 0) and b (at size) for a position of offset:
	 * the weight of b rises as (1 - cos(pi * offset / size)) / 2.
	 */
	static final int interpolate(int b, int offset, int check, int size, int a) {
		try {
			// The subtraction comes before >> 1. Offset 0 to size maps to index 0 to 1024, half a
			// turn; e.g. offset = size / 2 gives cosine 0, so the weight is 32768. Offset must not
			// exceed size.
			int weight = 65536 - Rasterizer3D.cosine[offset * 1024 / size] >> 1;
			// Weights are in 16.16 fixed point, so weight 0 returns a and weight 65536 returns b.
			return (a * (65536 - weight) >> 16) + (b * weight >> 16);
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrapException(e, "MinimapState.interpolate(" + b + ',' + offset + ',' + check + ',' + size + ',' + a + ')');
		}
	}
}
