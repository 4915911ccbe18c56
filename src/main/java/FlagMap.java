/**
 * Type of a reference that LocDefinition keeps and drops in its release; nothing else uses it
 * yet.
 */
final class FlagMap {
}
