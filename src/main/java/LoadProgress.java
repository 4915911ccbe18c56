/**
 * Progress of the loading bar.
 */
final class LoadProgress {

	/**
	 * Percent shown by the loading bar, 0 to 100.
	 */
	static int percent;
}
