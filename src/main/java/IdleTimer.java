/**
 * Counts title-screen output flushes; one is forced every 50 calls.
 */
final class IdleTimer {

	/**
	 * Counts calls towards the output flush forced every 50.
	 */
	static int sortCount;
}
