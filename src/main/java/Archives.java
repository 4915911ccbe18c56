/**
 * Archives that the interface and model code read.
 */
final class Archives {
	/**
	 * The interfaces archive (3).
	 */
	static Archive interfaceArchive;

	/**
	 * The models archive (7).
	 */
	static Archive modelArchive;
}
