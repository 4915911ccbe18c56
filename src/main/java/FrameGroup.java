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
}
