/**
 * A resource cache dropped when the title screen's resources are unloaded.
 */
final class Identities {

	/**
	 * Null until assigned; unloading the title screen's resources drops it.
	 */
	static PendingQueue cache;
}
