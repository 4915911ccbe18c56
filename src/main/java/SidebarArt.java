/**
 * Background art of the inventory side panel.
 */
final class SidebarArt {
	/**
	 * The inventory panel background; null until assigned.
	 */
	static IndexedSprite inventoryBackground;
}
