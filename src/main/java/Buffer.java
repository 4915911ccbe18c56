/**
 * A node that can be linked into a list or kept in a cache. Most of the game's types extend it.
 */
class Buffer {
}
