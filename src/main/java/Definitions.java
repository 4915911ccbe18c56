/**
 * An input value written by the input listener and copied by ClientStateHandler.saveState.
 */
final class Definitions {

	/**
	 * Stays 0 until the input listener first writes it.
	 */
	static int defaultDef = 0;
}
