/**
 * Holds menu, chat and input state that the action handlers set.
 */
final class Scheduler {

	/**
	 * Screen x of the click cross drawn where a menu action was chosen.
	 */
	static int clickX;
	/**
	 * Id of the chat target taken when a reply is started; -1 when none.
	 */
	static int currentId = -1;
	/**
	 * Action text of the selected spell (the menu option of a spell on a target).
	 */
	static StringNode spellActionLabel;
	/**
	 * Shown after the name of a friend who logged out.
	 */
	static StringNode loggedOutText = TextFactory.create(0, " has logged out.");
	/**
	 * Key of the position reports that the map editor mode sends.
	 */
	static int schedulerRef;
}
