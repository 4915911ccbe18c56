/**
 * The IIR filter of a synthesized tone. Direction 0 holds the zeros (feed-forward), direction 1
 * the poles (feedback). Each direction has up to 4 second-order stages; a stage is a conjugate
 * pair at radius r and angle theta, giving the factor 1 - 2 r cos(theta) z^-1 + r^2 z^-2. Every
 * stage and the gain have a start and an end state, and the sweep envelope moves the filter from
 * one to the other over the tone.
 *
 * Stored form: u8 stage counts (zeros << 4 | poles); nothing more when that is 0. Else u16 start
 * gain, u16 end gain (32768 = unity), then per direction and stage u16 angle (65536 = pi) and u16
 * radius (65536 = 1) of the start state, then a u8 flag; when the flag is non-zero the end state
 * follows in the same layout and then the sweep envelope's segments, else the end state equals
 * the start state.
 */
final class SynthFilter {

	/**
	 * Number of stages per direction.
	 */
	int[] stageCounts = new int[2];
	/**
	 * Coefficients per direction (16.16 fixed point), filled by computeCoefficients: for
	 * direction 0 multiplied by the gain, for direction 1 the feedback terms.
	 */
	int[][] coefficients = new int[2][8];
	/**
	 * The gain (16.16 fixed point) that the current input sample is weighted by.
	 */
	int fixedGain;

	/**
	 * Start gain [0] and end gain [1]; 32768 is unity, so 16384 halves the input.
	 */
	private int[] gains = new int[2];
	/**
	 * Indexed [direction][state][stage]: state 0 is the start of the sweep, state 1 the end.
	 */
	private int[][][] angles = new int[2][2][4];
	private int[][][] radii = new int[2][2][4];

	/**
	 * Reads the filter; the sweep envelope gets its segments when the filter moves.
	 */
	final void decode(ByteReader reader, Envelope sweep) {
		int counts = reader.readUnsignedByte(-1025);
		stageCounts[0] = counts >> 4;
		stageCounts[1] = counts & 15;
		if (counts == 0) {
			// A count byte of 0 stores nothing more; with both gains 0, computeCoefficients(0, t)
			// sets fixedGain to 0 for any t.
			gains[0] = gains[1] = 0;
			return;
		}
		gains[0] = reader.readUnsignedShortBig((byte) -96);
		gains[1] = reader.readUnsignedShortBig((byte) -96);
		readState(reader, 0);
		if (reader.readUnsignedByte(-1025) != 0) {
			readState(reader, 1);
			sweep.decodeSegments(reader);
		} else {
			// No end state is stored, so the start is copied and the interpolation gives the start
			// values at any t.
			for (int direction = 0; direction < 2; direction++) {
				for (int stage = 0; stage < stageCounts[direction]; stage++) {
					angles[direction][1][stage] = angles[direction][0][stage];
					radii[direction][1][stage] = radii[direction][0][stage];
				}
			}
		}
	}

	private void readState(ByteReader reader, int state) {
		for (int direction = 0; direction < 2; direction++) {
			for (int stage = 0; stage < stageCounts[direction]; stage++) {
				angles[direction][state][stage] = reader.readUnsignedShortBig((byte) -96);
				radii[direction][state][stage] = reader.readUnsignedShortBig((byte) -96);
			}
		}
	}

	/**
	 * Fills coefficients[direction] for the point t (0 start, 1 end) of the sweep and returns
	 * their count, twice the number of stages. For direction 0 it also sets fixedGain.
	 */
	final int computeCoefficients(int direction, float t) {
		int stages = stageCounts[direction];
		// Product of the stage factors, lowest power first; poly[0] stays 1.
		double[] poly = new double[2 * stages + 1];
		poly[0] = 1.0D;
		int degree = 0;
		for (int stage = 0; stage < stages; stage++) {
			// Linear between start and end; e.g. angle 16384 to 32768 at t = 0.5 gives 24576, that
			// is 0.375 pi.
			double angle = (angles[direction][0][stage] + (angles[direction][1][stage] - angles[direction][0][stage]) * t) / 65536.0D * Math.PI;
			double radius = (radii[direction][0][stage] + (radii[direction][1][stage] - radii[direction][0][stage]) * t) / 65536.0D;
			double b1 = -2.0D * radius * Math.cos(angle);
			double b2 = radius * radius;
			// Multiplies poly by 1 + b1 z^-1 + b2 z^-2 in place; going from high k down keeps
			// poly[k - 1] and poly[k - 2] unchanged until read. After the first stage poly is {1,
			// b1, b2}.
			for (int k = degree + 2; k >= 1; k--) {
				double value = poly[k];
				value += b1 * poly[k - 1];
				if (k >= 2)
					value += b2 * poly[k - 2];
				poly[k] = value;
			}
			degree += 2;
		}
		double gain = 1.0D;
		if (direction == 0) {
			// Gains 32768 to 16384 at t = 0.5 give 0.75, so fixedGain is 49152.
			gain = (gains[0] + (gains[1] - gains[0]) * t) / 32768.0D;
			fixedGain = (int) (gain * 65536.0D);
		}
		// poly[0] is always 1 and is not stored, so coefficients[k - 1] holds poly[k]; only the
		// first degree slots are written.
		for (int k = 1; k <= degree; k++)
			coefficients[direction][k - 1] = (int) (poly[k] * gain * 65536.0D);
		return degree;
	}
}
