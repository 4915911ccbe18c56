/**
 * The maps archive (5): terrain groups "m{x}_{y}" and scenery groups "l{x}_{y}".
 */
final class CacheIndex {
	static Archive mapIndex;
}
