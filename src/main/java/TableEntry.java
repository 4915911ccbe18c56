/**
 * An entry of a lookup table.
 */
final class TableEntry extends Buffer {

}
