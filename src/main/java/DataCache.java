/**
 * Type of a reference that MapRenderer keeps and drops with the region data; nothing else uses
 * it yet.
 */
final class DataCache {
}
