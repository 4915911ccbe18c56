/**
 * Per-column hue divisors of the underlay blend of the region build.
 */
final class BlendDivisors {
	static int[] blendHueDivisor;
}
