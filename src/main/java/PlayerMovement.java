/** The player update step that moves the local player (issue 8). */
final class PlayerMovement {
	static final void read(int mode) {
		throw new UnsupportedOperationException("issue 8: start the bit block of the player update packet and read the local player's movement (none, walk, run or teleport with plane and position) and update flag");
	}
}
