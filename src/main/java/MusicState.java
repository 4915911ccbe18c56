/**
 * The title song and a work buffer of the title screen's flames.
 */
final class MusicState {

	/**
	 * Group of the song played on the title screen in the music archive (group 1), or 0 for none
	 * (NpcDefinition.loadResources plays it when it is not 0).
	 */
	static int titleSong = 1;

	/**
	 * 32768 ints of flame state, allocated with the title screen.
	 */
	static int[] workBuffer;
}
