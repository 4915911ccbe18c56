/**
 * Starts background tasks on threads of their own.
 */
final class TaskScheduler {

	/**
	 * The scheduler used by the client.
	 */
	static TaskScheduler queue = new TaskScheduler();

	/**
	 * Runs the task on a new daemon thread with the given priority (1 to 10).
	 */
	void schedule(int priority, Runnable task, byte check) {
		Thread thread = new Thread(task);
		// A daemon thread does not keep the JVM alive while its task still runs.
		thread.setDaemon(true);
		// setPriority throws IllegalArgumentException for a value outside 1 to 10.
		thread.setPriority(priority);
		thread.start();
	}
}
