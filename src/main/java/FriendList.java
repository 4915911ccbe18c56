/**
 * The friend list's world numbers.
 */
final class FriendList {

	/**
	 * World of each friend, in friend-list order; 0 when offline.
	 */
	static int[] friendWorlds = new int[200];
}
