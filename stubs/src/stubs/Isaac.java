package stubs;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Part of the game-server stand-in (GameServer): the client's own ISAAC key stream
 * (IsaacRandom, reached by name since the client's classes are in the default package), so
 * both ends of the connection share one implementation.
 */
final class Isaac {
	private static final Constructor<?> CREATE;
	private static final Method NEXT;

	static {
		try {
			Class<?> type = Class.forName("IsaacRandom");
			CREATE = type.getDeclaredConstructor(int[].class);
			CREATE.setAccessible(true);
			NEXT = type.getDeclaredMethod("nextRandom", int.class);
			NEXT.setAccessible(true);
		} catch (ReflectiveOperationException ex) {
			throw new ExceptionInInitializerError(ex);
		}
	}

	private final Object random;

	Isaac(int[] seeds) {
		try {
			random = CREATE.newInstance((Object) seeds.clone());
		} catch (ReflectiveOperationException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/** The next key of the stream (the client's nextRandom(-80)). */
	int next() {
		try {
			return (Integer) NEXT.invoke(random, -80);
		} catch (ReflectiveOperationException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
