/**
 * Reports a failed login: the server's reply code, or -2 for a lost connection and -3 for a
 * timeout.
 */
final class LoginErrors {

	/**
	 * Shows the message for the code in the login box and ends the attempt: the connection is
	 * closed, the handshake starts over next time, and the client goes back to the title screen
	 * (from a reconnect, through the logout).
	 */
	static final void handle(int check, int code) {
		StringNode[] lines = message(code);
		// The stream is closed and cleared so that the next attempt opens a new connection.
		if (ClientState.stream != null) {
			ClientState.stream.close(1);
			ClientState.stream = null;
		}
		// Stage 0 makes the next attempt connect anew, and the retry count starts again.
		Login.stage = 0;
		ServerConfig.retryCount = 0;
		// State 40 is a reconnect; it goes back through the logout rather than straight to the
		// title screen, which is state 10.
		if (LoginState.stage == 40) {
			AudioResampler.flushAll(false);
		} else {
			NetworkClient.resetFocus(false, 10);
		}
		LoginDialog.showMessage((byte) 96, lines[0], lines[1], lines[2]);
	}

	/**
	 * The three login box lines for a reply code, made of the client's own texts; a code without
	 * a text of its own shows the unexpected-answer line and the code.
	 */
	static StringNode[] message(int code) {
		StringNode blank = BaseSprite.emptyText;
		switch (code) {
		// A timeout and reply 23 share the no-reply text.
		case -3:
		case 23:
			return new StringNode[] { ClientStateHandler.serverNoReplyMessage, MapLoader.activeText, blank };
		case -2:
			return new StringNode[] { CollisionMap.unableLabel, SceneRenderer.menuSprite, blank };
		case 6:
			return new StringNode[] { TitleScreen.currentText, IsaacRandom.fallbackText, blank };
		case 7:
			return new StringNode[] { MapRenderer.differentWorldText, blank, blank };
		case 12:
		case 17:
			StringNode world = MapRenderer.differentWorldText;
			return new StringNode[] { MembershipPanel.membershipMessage, world, blank };
		case 13:
			return new StringNode[] { SceneRenderer.menuSprite, blank, blank };
		case 14:
			return new StringNode[] { LocDefinition.labelText, MapLoader.activeText, blank };
		case 16:
			return new StringNode[] { FileCache.failedLabel, MapLoader.activeText, blank };
		case 18:
			return new StringNode[] { IntHashMap.msgPasswordHint, CollisionMap.warningLabel, blank };
		case 22:
			return new StringNode[] { ByteReader.loginErrorCopy, SceneRenderer.menuSprite, blank };
		case 24:
			return new StringNode[] { IsaacRandom.errorText, Trajectory.errorMessage, blank };
		default:
			// An unlisted code shows the generic line followed by the code's digits.
			return new StringNode[] { ResourceTables.errorMessage, Config.intToText(code, true), blank };
		}
	}
}
