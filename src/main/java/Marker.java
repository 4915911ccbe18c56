/**
 * Declares no members, so implementing it only gives a class this extra type.
 */
interface Marker {
}
