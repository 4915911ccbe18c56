/**
 * The title flames' colour fade: above 0 it counts down and blends toward the third palette.
 */
final class TitleFade {

	/**
	 * Zero or below means no fade is running.
	 */
	static int progress;
}
