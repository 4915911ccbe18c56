/**
 * A URL request that the platform thread (Platform.signlink.openUrl) carries out: status is 0 while
 * it runs, 1 when result holds the open stream, 2 when it failed.
 */
final class UrlRequest {

	/**
	 * Volatile: the platform thread writes these while the game thread polls them.
	 */
	volatile int status;
	volatile Object result;
}
