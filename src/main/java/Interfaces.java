/**
 * The loaded interfaces and the interface of drag area 1.
 */
final class Interfaces {

	/**
	 * The components of each loaded interface, by interface id then component index.
	 */
	static NpcDefinition[][] components;

	/**
	 * Interface whose dragged components count as drag area 1; -1 for none.
	 */
	static int openSidebarId = -1;
}
