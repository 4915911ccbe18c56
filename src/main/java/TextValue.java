/**
 * The text type that StringNode (the byte string) implements.
 */
interface TextValue {
}
