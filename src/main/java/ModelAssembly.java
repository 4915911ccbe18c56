/**
 * Scratch storage for the parts of a scenery model before they are merged into one.
 */
final class ModelAssembly {

	/**
	 * Room for the models of one scenery type: its model count is one byte.
	 */
	static Model[] parts = new Model[255];
}
