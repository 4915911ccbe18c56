/**
 * The icons of the thirteen sidebar tabs.
 */
final class SideIcons {
	/**
	 * One sprite per sidebar tab; null until assigned.
	 */
	static IndexedSprite[] tabIcons;
}
