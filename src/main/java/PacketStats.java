/** Counts of packets sent: keep-alives and region-loaded notices. */
final class PacketStats {
	/**
	 * Both counters start at zero when the class loads.
	 */
	static int counter;
	static int sentCount;
}
