/**
 * Holds shared StringNode labels built by TextFactory.create from fixed text, plus counters bumped
 * by its two helper methods. The static initializer creates a few distinct nodes and points most
 * labels at the single emptyText node, so they share one object. clearStrings later drops every
 * label reference. renderModelSet runs the scripts attached to the components of one interface,
 * and stopThread detaches MapLoader.ticker. Each method rethrows any RuntimeException through
 * ErrorWrapper.wrapException, with a tag and its argument values.
 */
final class TextStrings {

	static StringNode defaultText;

	static int stopCount;

	static int startCount;

	static StringNode loadingLabel;

	static StringNode friendLabel;

	static StringNode frameLabel;

	static StringNode greetingLabel;

	static StringNode hintLabel;

	static StringNode infoLabel;

	static int keyCode;

	static int modeIndex;

	static StringNode titleLabel;

	private static StringNode friendListLabel;

	static StringNode nameLabel;

	static StringNode outputLabel;

	static StringNode promptLabel;

	static StringNode quitLabel;

	static StringNode resetLabel;

	private static StringNode moderatorLabel;

	static StringNode tooltipLabel;

	static StringNode userLabel;

	/**
	 * Increments renderCount on every call, even when it returns early. A false render clears
	 * gameLabel before anything else. An index of -1, or a false result from
	 * MapRenderer.loadInterface, ends the call without running any scripts.
	 */
	static final void renderModelSet(int modelIndex, boolean render) {
		try {
			TextStrings.renderCount++;
			if (!render) {
				TextStrings.gameLabel = null;
			}
			if (modelIndex == -1) {
				return;
			}
			if (!MapRenderer.loadInterface(-1, modelIndex)) {
				return;
			}
			NpcDefinition[] models = Interfaces.components[modelIndex];
			for (int index = 0; index < models.length; index++) {
				NpcDefinition model = models[index];
				// Only components with a non-null objectCache get a runScript call, each passing
				// the component itself and the fixed arguments 0, 0, 0 and 100.
				if (model.objectCache != null) {
					FileBuffer.runScript(model.objectCache, 0, 0, 0, 100, model);
				}
			}
		} catch (RuntimeException runtimeexception) {
			// The wrapped exception's message records the method tag and both argument values, so
			// a failure report shows which interface index was being processed.
			throw ErrorWrapper.wrapException(runtimeexception, new StringBuffer("ja.C(").append(modelIndex).append(',').append(render).append(')').toString());
		}
	}

	/**
	 * Sets every StringNode field to null, plus the textBox archive and scratchBytes, including
	 * the private fields and the shared emptyText node. After this, every label read gives null
	 * until it is assigned again.
	 */
	public static void clearStrings(int i) {
		try {
			TextStrings.defaultText = null;
			TextStrings.resetLabel = null;
			TextStrings.keyLabel = null;
			TextStrings.blankLabel = null;
			TextStrings.outputLabel = null;
			TextStrings.zoneLabel = null;
			TextStrings.fieldLabel = null;
			TextStrings.levelLabel = null;
			TextStrings.yesLabel = null;
			TextStrings.nameLabel = null;
			TextStrings.joinLabel = null;
			TextStrings.pathLabel = null;
			TextStrings.wordLabel = null;
			TextStrings.friendLabel = null;
			TextStrings.boxLabel = null;
			TextStrings.greetingLabel = null;
			TextStrings.moderatorLabel = null;
			TextStrings.listLabel = null;
			TextStrings.altLabel = null;
			TextStrings.extraLabel = null;
			TextStrings.hintLabel = null;
			TextStrings.warningLabel = null;
			TextStrings.quitLabel = null;
			TextStrings.infoLabel = null;
			TextStrings.titleLabel = null;
			TextStrings.gameLabel = null;
			TextStrings.separatorLabel = null;
			TextStrings.textBox = null;
			TextStrings.loadingLabel = null;
			TextStrings.tabLabel = null;
			TextStrings.enterNameLabel = null;
			TextStrings.connectingLabel = null;
			TextStrings.callbackLabel = null;
			TextStrings.fontsLabel = null;
			TextStrings.valueLabel = null;
			TextStrings.userLabel = null;
			TextStrings.dataLabel = null;
			TextStrings.emptyText = null;
			TextStrings.tooltipLabel = null;
			TextStrings.yieldLabel = null;
			TextStrings.cancelLabel = null;
			TextStrings.promptLabel = null;
			TextStrings.removeLabel = null;
			TextStrings.infoText = null;
			TextStrings.scratchBytes = null;
			TextStrings.headerLabel = null;
			TextStrings.menuLabel = null;
			TextStrings.colourTag = null;
			TextStrings.friendListLabel = null;
			TextStrings.footerLabel = null;
			if (i != 7759444) {
				TextStrings.cancelLabel = null;
			}
			TextStrings.frameLabel = null;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, new StringBuffer("ja.A(").append(i).append(')').toString());
		}
	}

	/**
	 * Static field initializers and the static block run in textual order, so fontsLabel is
	 * already built when the block below copies it into keyLabel.
	 */
	private static StringNode fontsLabel = TextFactory.create(123, "Loading fonts )2 ");

	static StringNode warningLabel;

	static StringNode extraLabel;

	static StringNode yieldLabel;

	private static StringNode connectingLabel;

	static StringNode altLabel;

	static int bufferSize;

	static StringNode cancelLabel;

	static StringNode dataLabel;

	static StringNode colourTag;

	static StringNode fieldLabel;

	static StringNode gameLabel;

	static StringNode headerLabel;

	static StringNode infoText;

	static StringNode joinLabel;

	static StringNode keyLabel;

	static StringNode listLabel;

	static StringNode menuLabel;

	static int renderCount;

	static byte[] scratchBytes;

	static StringNode pathLabel;

	static int queueSize;

	static StringNode blankLabel;

	static StringNode separatorLabel;

	static Archive textBox;

	static StringNode removeLabel;

	static StringNode valueLabel;

	static StringNode wordLabel;

	private static StringNode enterNameLabel;

	static StringNode yesLabel;

	static StringNode zoneLabel;

	static StringNode tabLabel;

	static StringNode boxLabel;

	static StringNode callbackLabel;

	static int dirtyCount;

	private static StringNode levelLabel;

	static StringNode footerLabel;

	private static StringNode emptyText;

	static {
		// Each label copied from another field is assigned after that field is created. Moving
		// such a copy above its source would store null instead.
		TextStrings.modeIndex = 0;
		TextStrings.connectingLabel = TextFactory.create(123, "Connecting to friendserver");
		TextStrings.startCount = 0;
		TextStrings.keyCode = 7759444;
		TextStrings.moderatorLabel = TextFactory.create(-128, "Moderator option: Mute player for 48 hours: <OFF>");
		TextStrings.keyLabel = fontsLabel;
		TextStrings.menuLabel = connectingLabel;
		TextStrings.enterNameLabel = TextFactory.create(-54, "Enter name:");
		TextStrings.valueLabel = moderatorLabel;
		TextStrings.separatorLabel = TextFactory.create(-75, ":");
		TextStrings.colourTag = TextFactory.create(-75, "@whi@");
		TextStrings.removeLabel = TextFactory.create(-87, "Wen m-Ochten Sie entfernen?");
		TextStrings.friendListLabel = TextFactory.create(31, "Loading friend list");
		TextStrings.levelLabel = TextFactory.create(71, "level)2");
		TextStrings.outputLabel = levelLabel;
		// One node made from the empty string; every field assigned from emptyText below refers to
		// this same object rather than to a separate empty label.
		TextStrings.emptyText = TextFactory.create(-101, "");
		TextStrings.blankLabel = emptyText;
		TextStrings.callbackLabel = emptyText;
		TextStrings.fieldLabel = emptyText;
		TextStrings.infoLabel = emptyText;
		TextStrings.listLabel = emptyText;
		TextStrings.headerLabel = emptyText;
		TextStrings.infoText = emptyText;
		TextStrings.warningLabel = emptyText;
		TextStrings.titleLabel = emptyText;
		TextStrings.hintLabel = emptyText;
		TextStrings.nameLabel = emptyText;
		TextStrings.defaultText = emptyText;
		TextStrings.promptLabel = emptyText;
		TextStrings.joinLabel = emptyText;
		// gameLabel shares the node created for enterNameLabel; renderModelSet and clearStrings
		// null only the field, not the shared node.
		TextStrings.gameLabel = enterNameLabel;
		TextStrings.extraLabel = emptyText;
		TextStrings.tooltipLabel = emptyText;
		TextStrings.dataLabel = emptyText;
		TextStrings.userLabel = emptyText;
		TextStrings.wordLabel = emptyText;
		TextStrings.frameLabel = emptyText;
		TextStrings.pathLabel = emptyText;
		TextStrings.quitLabel = emptyText;
		TextStrings.yieldLabel = emptyText;
		TextStrings.footerLabel = emptyText;
		TextStrings.boxLabel = emptyText;
		TextStrings.loadingLabel = friendListLabel;
		TextStrings.greetingLabel = emptyText;
		TextStrings.cancelLabel = emptyText;
		TextStrings.resetLabel = emptyText;
		TextStrings.altLabel = emptyText;
		TextStrings.tabLabel = emptyText;
		TextStrings.yesLabel = emptyText;
		TextStrings.friendLabel = emptyText;
		TextStrings.zoneLabel = emptyText;
	}

	/**
	 * Acts only when the argument is 0; any other value returns without touching the counter or
	 * the ticker. Otherwise it counts the call in stopCount and then clears MapLoader.ticker.
	 */
	static final void stopThread(int i) {
		try {
			if (i != 0) {
				return;
			}
			TextStrings.stopCount++;
			// The null check comes first because synchronizing on a null reference throws
			// NullPointerException. Locking the ticker object makes the clear wait for any block
			// already holding that monitor.
			if (MapLoader.ticker != null) {
				synchronized (MapLoader.ticker) {
					MapLoader.ticker = null;
				}
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, new StringBuffer("ja.B(").append(i).append(')').toString());
		}
	}

	/** 0 while trade, duel and challenge requests and private messages are shown. */
	static int chatFilter;
	/** Counts the "use on" actions sent. */
	static int useCount;
}
