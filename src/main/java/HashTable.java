/**
 * The interfaces shown in the side panel's tabs.
 */
final class HashTable {

	/**
	 * Interface id of each of the 14 tabs, -1 for an empty tab.
	 */
	static int[] tabInterfaceIds = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
}
