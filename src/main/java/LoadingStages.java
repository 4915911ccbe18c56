import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The client's loading, game states 0 and 5: opens the cache and the update server's connection,
 * then one stage a tick until what the title screen and the game frame need is loaded (the
 * archives' tables, fonts, title art, the game-frame sprites, huffman table, config, interfaces,
 * textures); each stage moves LoadProgress.percent and, where the client has a text for it, sets
 * client.loadingText; the last moves to the title screen (state 10).
 */
final class LoadingStages {

	/** The update server's connection the archives share. */
	static UpdateClient server;
	/** The archives by number. */
	static Archive[] archives;
	/** The stage reached. */
	static int stage;
	private static final StringNode PERCENT_SIGN = TextFactory.create(0, "%");

	/** The font groups of the sprite archive that Fonts.load reads. */
	private static final String[] FONTS = { "p11_full", "p12_full", "b12_full" };
	/** The title screen's groups of the sprite archive (the logo, login box, its button, runes). */
	private static final StringNode[] TITLE_SPRITES = { Setup.titleId, TextFactory.primaryAssetId, Scene.secondaryAssetId,
			TitleAssets.assetId };

	/**
	 * Opens the signlink over the cache folder, the disk stores and the update server's
	 * connection, and asks the server for its table checksums.
	 */
	static final void open(java.applet.Applet applet) throws IOException {
		Platform.signlink = Platform.open(applet);
		server = new UpdateClient();
		server.request(255, 255);
		stage = 0;
		LoginState.stage = 0;
	}

	/**
	 * Runs the current stage; returns when it must wait for data.
	 */
	static final void tick() {
		server.pump();
		// A stage that completes falls straight into the next one in the same tick. A stage that
		// must wait returns and is run again next tick.
		if (stage == 0) {
			// The client's own loading text while the update server answers.
			show(5, IsaacRandom.textCopy);
			// Loading goes on once the checksums arrive or the request has failed, so a failed
			// server does not stall it here.
			if (server.checksums == null && !server.failed)
				return;
			try {
				openArchives();
			} catch (IOException ex) {
				// tick cannot throw IOException, so a failure opening the stores ends loading as
				// an unchecked exception.
				throw new RuntimeException(ex);
			}
			stage = 1;
		}
		if (stage == 1) {
			int ready = 0;
			for (Archive archive : archives) {
				if (archive.isReady())
					ready++;
			}
			// The archives' tables fill 5 to 10 percent. For example, 6 of 13 ready gives 5 + 30 /
			// 13 = 7.
			LoadProgress.percent = 5 + ready * 5 / archives.length;
			if (ready < archives.length)
				return;
			stage = 2;
		}
		if (stage == 2) {
			int ready = 0;
			for (String name : FONTS) {
				if (archives[8].fetch(TextFactory.create(0, name)))
					ready++;
			}
			// Shows how many of the three fonts have been fetched, so 2 of 3 shows 66. Fonts.load
			// must still succeed before the stage ends.
			show(20, TextStrings.keyLabel, ready * 100 / FONTS.length);
			if (!Fonts.load(archives[8]))
				return;
			stage = 3;
		}
		if (stage == 3) {
			LoadProgress.percent = 30;
			boolean ready = archives[10].fetch(TitleScreen.titleText);
			for (StringNode name : TITLE_SPRITES)
				ready &= archives[8].fetch(name);
			// The title song, when the music archive has it.
			ready &= archives[6].getFileIds(MusicState.titleSong, 0) == null || archives[6].fetch(MusicState.titleSong);
			if (!ready)
				return;
			// The title art is now there; in state 5, draw shows the progress on the title screen.
			NetworkClient.resetFocus(false, 5);
			stage = 4;
		}
		if (stage == 4) {
			int total = SceneLocRenderer.countPresentFlags(false, archives[8]);
			// The names that countPresentFlags counts.
			StringNode[] names = { ClientStateHandler.loadingScrollLabel, RegionData.chatBackName, FileCache.mapbackArchiveName,
					GameState.gameStateKey, NameTable.baseName, MapFlags.baseName, Layout.borderName, FrameNames.borderName,
					TitleScreen.backRightImage, ModelDefinition.backRight2, Layer.borderName, Interpolator.borderName,
					LinkedListHolder.borderName, AnimationLoader.borderName, MinimapState.borderName, Buffer.bufferKey,
					FileCache.redstoneArchiveName, StringNode.redstone3Name, ByteReader.sideIconsText };
			int ready = 0;
			for (StringNode name : names) {
				if (archives[8].fetch(name))
					ready++;
			}
			// A total of 0 would divide by zero, so it counts as 100 percent.
			show(40, PacketHandler.loadingLabelCopy, total == 0 ? 100 : ready * 100 / total);
			if (ready < total)
				return;
			stage = 5;
		}
		if (stage == 5) {
			boolean ready = archives[10].fetch(TextFactory.create(0, "huffman"));
			show(50, ActorManager.loadingWordpackText, ready ? 100 : 0);
			if (!ready)
				return;
			ModelDefinition.cacheTable = new HuffmanCodec(archives[10].getFile(TextFactory.create(0, "huffman"), (byte) 0, client.defaultKey));
			stage = 6;
		}
		if (stage == 6) {
			if (!fetchAll(archives[2], 50, 60))
				return;
			show(60, MapLoader.emptyText);
			ClientUtil.varpCount = archives[2].getFileCount(true, 16); // the varp types
			stage = 7;
		}
		if (stage == 7) {
			if (!fetchAll(archives[3], 60, 70))
				return;
			show(70, Trajectory.interfaceLabel);
			int count = archives[3].getGroupCount();
			Interfaces.components = new NpcDefinition[count][];
			InterfaceState.loaded = new boolean[count];
			stage = 8;
		}
		if (stage == 8) {
			if (!fetchAll(archives[9], 70, 90))
				return;
			// The texture source is made only when archive 9 has group 0.
			if (archives[9].getFileIds(0, 0) != null)
				Rasterizer3D.setTextureSource(new ActorManager(archives[9], archives[8], 20, 0.8, 128));
			stage = 9;
		}
		if (stage == 9) {
			LoadProgress.percent = 100;
			NetworkClient.resetFocus(false, 10);
		}
	}

	/**
	 * Draws the loading progress: in state 5, once the title art is there, on the title screen;
	 * before that with the shell's AWT bar.
	 */
	static final void draw(GameShell shell) {
		if (LoginState.stage == 5) {
			shell.loadingText = null;
			TitleState.draw();
			return;
		}
		StringNode text = client.loadingText;
		// loadingText must not be null here. Its bytes are read as ISO-8859-1, one char for each
		// byte.
		shell.drawLoadingBar(LoadProgress.percent, new String(text.bytes, 0, text.length(-123), StandardCharsets.ISO_8859_1));
	}

	/**
	 * Fetches every group of archive, moving the bar from one percent to the other as they
	 * arrive; the text stays what the last stage finished. True once all have arrived.
	 */
	private static boolean fetchAll(Archive archive, int from, int to) {
		boolean ready = true;
		for (int group = 0; group < archive.getGroupCount(); group++) {
			// Groups without files are skipped, so gaps in the group numbers do not hold loading
			// up.
			if (archive.getFileIds(group, 0) != null)
				ready &= archive.fetch(group);
		}
		// Maps the archive's readiness into the stage's range. For example, 50 to 60 at 45 percent
		// ready gives 50 + 10 * 45 / 100 = 54.
		LoadProgress.percent = from + (to - from) * archive.percentReady() / 100;
		return ready;
	}

	/**
	 * Shows label, one of the client's own loading texts, followed by value and a percent sign.
	 */
	private static void show(int percent, StringNode label, int value) {
		LoadProgress.percent = percent;
		client.loadingText = Cache.concat(new StringNode[] { label, Config.intToText(value, true), PERCENT_SIGN }, false);
	}

	/**
	 * Shows text, one of the client's own loading texts.
	 */
	private static void show(int percent, StringNode text) {
		LoadProgress.percent = percent;
		client.loadingText = text;
	}

	/**
	 * Makes the 13 archives over the disk stores and hands each to the names callers know it by.
	 */
	private static void openArchives() throws IOException {
		Platform link = Platform.signlink;
		// One data store is shared by all 13 archives and by the tables; only the index files
		// differ.
		FileBuffer data = new FileBuffer(link.cacheData, 5200, 0);
		// Store 255 holds the archives' tables, the same number as the first request in open.
		FileCache tables = new FileCache(255, data, new FileBuffer(link.cacheMeta, 6000, 0), 1000000);
		archives = new Archive[13];
		for (int i = 0; i < 13; i++)
			archives[i] = new Archive(i, new FileCache(i, data, new FileBuffer(link.cacheIndexes[i], 6000, 0), 1000000), tables, server);
		// Login block order (InputHandler) is the archive order.
		Packets.configIndex = archives[0];
		client.interfaceIndex = archives[1];
		Textures.textureIndex = archives[2];
		MapRenderer.mapOwner = archives[3];
		StreamLoader.cachedHash = archives[4];
		CacheIndex.mapIndex = archives[5];
		NpcDefinition.clipCache = archives[6];
		KeyMapper.binaryIndex = archives[7];
		Packets.soundIndex = archives[8];
		GameState.musicIndex = archives[9];
		Animations.animationIndex = archives[10];
		WorldInfo.scriptIndex = archives[11];
		InputHandler.loginState = archives[12];
		// The other names, by what their callers read from them.
		client.resourceCache = archives[0];
		MapState.archive = archives[2];
		Archives.interfaceArchive = archives[3];
		Archives.modelArchive = archives[7];
		ByteReader.cachedNode = archives[7];
		Skeleton.modelArchive = archives[7];
		ByteReader.archive = archives[8];
		ClientStateHandler.previousState = archives[8];
		IsaacRandom.loader = archives[9];
		TitleState.binaryArchive = archives[10];
		MapState.cache = archives[11];
	}
}
