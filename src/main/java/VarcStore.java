/**
 * The client variables (varcs) that client scripts read and write.
 */
final class VarcStore {

	/**
	 * Ids 0-1999; the array does not grow.
	 */
	static int[] values = new int[2000];
}
