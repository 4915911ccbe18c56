import java.io.IOException;

/**
 * The game connection's part of each tick: the login handshake in states 20 (login) and 40
 * (reconnect after a lost connection), and in the game (30, 35) the incoming packets and the
 * timeout count first, the flush of the outgoing buffer and the idle keep-alive last.
 */
final class GameConnection {

	/** Ticks without an incoming packet after which the connection counts as lost (15 s). */
	static final int TIMEOUT_TICKS = 750;

	/**
	 * States 20 and 40: one step of the handshake. The login tells the two apart by
	 * WorldInfo.worldType: 40 sends the reconnect block and takes reply 15.
	 */
	static void loginTick() {
		// Copies the state into WorldInfo.worldType, so the shared login code can tell 20 from 40.
		WorldInfo.worldType = LoginState.stage;
		InputHandler.updateLoginState(0);
	}

	/**
	 * States 30 and 35, first: handles every packet that has arrived and counts the ticks since
	 * the last one. False when the game was left (logout, packet 242, or a lost connection): the
	 * rest of the game's tick is then skipped.
	 */
	static boolean gameTick() {
		while (PacketHandler.processPackets(false)) {
			// Each call handles one packet.
		}
		// A packet may have logged out or dropped the connection. In that case the timeout count
		// must not run on.
		if (LoginState.stage != 30 && LoginState.stage != 35) {
			return false;
		}
		// processPackets sets the count back to 0 with each packet.
		if (++AudioResampler.flushCount > TIMEOUT_TICKS) {
			ClientUtil.handleDisconnect(-8455);
			return false;
		}
		return true;
	}

	/**
	 * States 30 and 35, last: sends the outgoing buffer if the tick wrote anything; after 50
	 * ticks with nothing to send, a keep-alive (225) goes out instead (TitleScreen.flushOutput).
	 */
	static void flush() {
		// An error flagged since the last flush disconnects before anything is written to the
		// stream.
		if (NetStatus.errored) {
			NetStatus.errored = false;
			ClientUtil.handleDisconnect(-8455);
			return;
		}
		PacketBuffer out = MinimapState.outPacket;
		if (ClientState.stream != null && out.position > 0) {
			try {
				ClientState.stream.write(out.buffer, 1885, out.position, 0);
				// The buffer is emptied only after a successful write. The idle count restarts
				// because this tick sent something.
				out.position = 0;
				IdleTimer.sortCount = 0;
			} catch (IOException ex) {
				ClientUtil.handleDisconnect(-8455);
				return;
			}
		}
		TitleScreen.flushOutput((byte) -100, false);
	}

	/**
	 * State 40: the game view as it was left, with "Connection lost" in a box over it.
	 */
	static void drawConnectionLost() {
		if (client.resourcesLoaded && MenuArea.gameView != null && Fonts.primary != null
				&& FileCache.lostLabel != null)
			StatusBox.show(true, (byte) 124, FileCache.lostLabel, Fonts.primary);
	}

	/**
	 * Starts the packet state over for a new connection: no packet half read, an empty outgoing
	 * buffer, the counts at 0, the next handshake from its first stage.
	 */
	static void resetPacketState() {
		// -1 marks that there is no current, previous or older packet type, so no packet counts as
		// half read.
		Skeleton.packetType = -1;
		Skeleton.previousPacketType = -1;
		Skeleton.olderPacketType = -1;
		InputHandler.spareCount = -1;
		AudioResampler.flushCount = 0;
		IdleTimer.sortCount = 0;
		NetStatus.errored = false;
		MinimapState.outPacket.position = 0;
		Login.stage = 0;
		ServerConfig.retryCount = 0;
	}
}
