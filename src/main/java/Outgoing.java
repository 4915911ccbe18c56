/** The counter behind ActorManager.nextId. */
final class Outgoing {
	/**
	 * Starts at zero; ActorManager.nextId draws each new id from it.
	 */
	static int idCounter;
}
