/**
 * The type of StringNode.cacheSlot, a slot that is only ever cleared.
 */
final class Cacheable {

}
