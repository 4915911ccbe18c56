/**
 * Per-column hue sums of the underlay blend of the region build.
 */
final class BlendArrays {
	static int[] blendHue;
}
