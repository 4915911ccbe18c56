/**
 * Month names for dates formatted by client scripts.
 */
final class DateText {

	/**
	 * Twelve abbreviations in calendar order, indexed from 0, so index 0 gives "Jan" and index 11
	 * "Dec"; a month numbered from 1 needs one subtracted first.
	 */
	static StringNode[] monthNames = {
		TextFactory.create(0, "Jan"), TextFactory.create(0, "Feb"), TextFactory.create(0, "Mar"),
		TextFactory.create(0, "Apr"), TextFactory.create(0, "May"), TextFactory.create(0, "Jun"),
		TextFactory.create(0, "Jul"), TextFactory.create(0, "Aug"), TextFactory.create(0, "Sep"),
		TextFactory.create(0, "Oct"), TextFactory.create(0, "Nov"), TextFactory.create(0, "Dec")
	};
}
