/**
 * One animation frame: for each transformed vertex group of its skeleton, the group index and
 * the x, y and z values of the transform (a translation, rotation, scale or alpha step, by the
 * skeleton's type of that group).
 */
final class FrameGroup {

	/** The frame base: group types and vertex-label masks. */
	Skeleton skeleton;

	/** Number of transforms in the frame. */
	int count;

	/** Skeleton group of each transform. */
	int[] indices;

	/** Transform values. */
	int[] offsetsX;
	int[] offsetsY;
	int[] offsetsZ;

	/**
	 * Reads a frame after its base id: u8 count, then count x (u8 group, s16 x, s16 y, s16 z).
	 */
	static final FrameGroup decode(ByteReader reader, Skeleton skeleton) {
		FrameGroup frame = new FrameGroup();
		frame.skeleton = skeleton;
		// The count is one byte, so a frame holds at most 255 transforms. A count of 0 gives empty
		// arrays and no loop.
		frame.count = reader.readUnsignedByte(-1025);
		frame.indices = new int[frame.count];
		frame.offsetsX = new int[frame.count];
		frame.offsetsY = new int[frame.count];
		frame.offsetsZ = new int[frame.count];
		for (int i = 0; i < frame.count; i++) {
			frame.indices[i] = reader.readUnsignedByte(-1025);
			// The cast to short makes the unsigned 16-bit read signed: 0xFFFF becomes -1 and
			// 0x8000 becomes -32768.
			frame.offsetsX[i] = (short) reader.readUnsignedShortBig((byte) -96);
			frame.offsetsY[i] = (short) reader.readUnsignedShortBig((byte) -96);
			frame.offsetsZ[i] = (short) reader.readUnsignedShortBig((byte) -96);
		}
		return frame;
	}
}
