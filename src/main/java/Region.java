/** A loaded map region; the scene keeps a reference to the one it shows. */
final class Region {
}
