/**
 * Read side of the 128-entry key queue (the key listener writes at ClientState.keyQueueTail).
 */
final class EventQueue {

	/** Next entry to read; equal to the write index when the queue is empty. */
	static int readIndex = 0;
}
