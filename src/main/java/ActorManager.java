/*
 * Serves texture pixels to the renderer from a table of Texture objects decoded once from group 0
 * of an archive. Pixel data is loaded lazily, and at most capacity textures hold pixels at once;
 * when no free slot is left, the texture at the head of the recently-used queue is released.
 * setBrightness and clear release every texture and refill the free-slot count, so pixels are
 * rebuilt on the next request. Static helpers beside the cache work on shared client state: they
 * read player updates, unload interface groups, write option packets and null the static text and
 * slot tables.
 */
import java.awt.Component;

final class ActorManager implements TextureProvider {
	/**
	 * Nulls the static text, slot, hash and sprite fields; closeInterfaceText is cleared further
	 * down whatever i is.
	 */
	public static void reset(int i) {
		try {
			wordpackLoadingText = null;
			slotIds = null;
			if (i > -59)
				closeInterfaceText = null;
			slotValues = null;
			slotX = null;
			loadingWordpackText = null;
			slotY = null;
			slotTimes = null;
			slotTypes = null;
			slotFlags = null;
			cancelText = null;
			sharedArchive = null;
			slotLabels = null;
			itemNotFoundText = null;
			selectedSprite = null;
			closeInterfaceText = null;
			closeInterfaceMessage = null;
			hashes = null;
			interfaceLoadedText = null;
			return;
		} catch (RuntimeException runtimeexception) {
			// Rethrows through the wrapper with a method tag and the argument, so a failure report
			// shows which call failed and with what.
			throw ErrorWrapper.wrapException(runtimeexception, ("nb.J(" + i + ')'));
		}
	}

	/**
	 * Detaches the shared MapLoader.ticker from the component's mouse, motion and focus events; a
	 * b below 62 also runs reset(14), clearing the static tables.
	 */
	static final void removeListeners(byte b, Component component) {
		try {
			removeListenersCalls++;
			component.removeMouseListener(MapLoader.ticker);
			component.removeMouseMotionListener(MapLoader.ticker);
			component.removeFocusListener(MapLoader.ticker);
			if (b >= 62)
				return;
			reset(14);
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception,
					("nb.M(" + b + ',' + (component != null ? "{...}" : "null") + ')'));
		}
	}

	/**
	 * Decodes one player update packet: movement first, then location updates and masks from
	 * Buffer.incoming. After that it drops listed players that were not touched in the current
	 * cycle and checks the result.
	 */
	static final void updatePlayers(int i) {
		int flowState = client.flowFlag;
		try {
			// Both counters start at zero so the read calls below fill the removal and update
			// lists afresh for this packet.
			RemovalState.count = 0;
			updatePlayersCalls++;
			BaseSprite.updateCount = 0;
			PlayerMovement.read(i ^ 0xfffff148);
			CollisionMap.updateLocations(3);
			CollisionMap.loadLocations(false);
			MaskDecoder.decode(0);
			// a set flow state runs the first pass without the bound check
			boolean skipCheck = flowState != 0;
			for (int index = 0; skipCheck || index < RemovalState.count; index++) {
				skipCheck = false;
				int playerIndex = client.removedNpcs[index];
				// drop players that were not updated in this cycle
				if (PlayerList.players[playerIndex].lastUpdate != GameState.cycle)
					PlayerList.players[playerIndex] = null;
			}
			// Every byte of the packet must be consumed; a read position that differs from the
			// declared size means the decode went out of step, and the message gives both.
			if (Buffer.incoming.position != ClientStateHandler.packetSize)
				throw new RuntimeException("gpp1 pos:" + Buffer.incoming.position + " psize:" + ClientStateHandler.packetSize);
			skipCheck = flowState != 0;
			// Each slot listed in SceneList.entityIndices, ObjectDefinition.unusedIndex of them,
			// must still hold a player after the removals above.
			for (int index = 0; skipCheck || index < ObjectDefinition.unusedIndex; index++) {
				skipCheck = false;
				if (PlayerList.players[SceneList.entityIndices[index]] == null)
					throw new RuntimeException("gpp2 pos:" + index + " size:" + ObjectDefinition.unusedIndex);
			}
			if (i != -3761)
				itemNotFoundText = null;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, ("nb.G(" + i + ')'));
		}
	}

	/**
	 * Discards the archive group of a loaded interface and clears its decoded components, keeping
	 * those whose opcode is 2. Does nothing for id -1, for a group not marked loaded, or when no
	 * components were decoded.
	 */
	static final void unloadInterface(int id, byte b) {
		int flowState = client.flowFlag;
		try {
			unloadInterfaceCalls++;
			if (id == -1)
				return;
			if (!InterfaceState.loaded[id])
				return;
			Archives.interfaceArchive.discardGroup(id, -5141);
			if (Interfaces.components[id] == null)
				return;
			// Stays true only when every slot was null or cleared, so an empty component array is
			// dropped as well.
			boolean removeAll = true;
			boolean skipCheck = false;
			if (b >= -60) {
				sharedArchive = null;
				skipCheck = flowState != 0;
			}
			for (int index = 0; skipCheck || index < Interfaces.components[id].length; index++) {
				skipCheck = false;
				if (Interfaces.components[id][index] != null) {
					// components of type 2 are kept
					if (Interfaces.components[id][index].opcode != 2) {
						Interfaces.components[id][index] = null;
						if (flowState != 0)
							removeAll = false;
					} else
						removeAll = false;
				}
			}
			if (removeAll)
				Interfaces.components[id] = null;
			// MapRenderer.loadInterface skips files whose component is still set, so kept opcode-2
			// components survive when the group is decoded again.
			InterfaceState.loaded[id] = false;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, ("nb.E(" + id + ',' + b + ')'));
		}
	}

	static int slotCount = 50;
	static StringNode loadingWordpackText;
	static StringNode interfaceLoadedText;
	static int[] slotIds;
	static int smallSizeChecks;
	static int unloadInterfaceCalls;
	static StringNode itemNotFoundText;
	static int removeListenersCalls;
	static boolean active;
	static int mode;
	static int[] slotTypes;
	static int[] slotX;

	/**
	 * Storing the brightness and then clearing releases all loaded pixels, so each texture is
	 * rebuilt at the new brightness the next time getTexturePixels asks for it.
	 */
	final void setBrightness(double brightness, byte b) {
		try {
			setBrightnessCalls++;
			this.brightness = brightness;
			clear(50);
			if (b > 119)
				return;
			textures = null;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, ("nb.B(" + brightness + ',' + b + ')'));
		}
	}

	static int[] slotY = new int[ActorManager.slotCount];
	static int position;
	static int nextIdCalls;

	/**
	 * Returns cached pixels after re-queuing the texture, or tries to load them. Returns null when
	 * the id has no texture or the load fails.
	 */
	public final int[] getTexturePixels(int id, byte b) {
		try {
			if (b != -93)
				slotValues = null;
			getPixelsCalls++;
			Texture texture = textures[id];
			if (texture != null) {
				if (texture.pixels != null) {
					recentlyUsed.add(texture, (byte) 6);
					// used marks the texture for the next animate pass.
					texture.used = true;
					return texture.pixels;
				}
				if (texture.load(brightness, textureSize, spriteArchive)) {
					// once no free slots are left, the least recently used texture is released
					if (freeSlots != 0) {
						freeSlots--;
						if (client.flowFlag != 0)
							((Texture) recentlyUsed.poll(-111)).release();
					} else
						((Texture) recentlyUsed.poll(-111)).release();
					recentlyUsed.add(texture, (byte) -81);
					texture.used = true;
					return texture.pixels;
				}
			}
			return null;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, ("nb.I(" + id + ',' + b + ')'));
		}
	}

	/**
	 * Advances by delta only textures with a non-zero speed that were fetched since the previous
	 * pass, then clears their used flag so textures not on screen stay still. A check of 96 or
	 * less does nothing.
	 */
	final void animate(int check, int delta) {
		int flowState = client.flowFlag;
		try {
			if (check <= 96)
				return;
			boolean skipCheck = flowState != 0;
			for (int index = 0; skipCheck || index < textures.length; index++) {
				skipCheck = false;
				Texture texture = textures[index];
				if (texture != null && texture.speed != 0 && texture.used) {
					texture.animate(delta);
					texture.used = false;
				}
			}
			animateCalls++;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, ("nb.D(" + check + ',' + delta + ')'));
		}
	}

	/**
	 * Writes an option packet: an opcode chosen by option, the id as an int and value as a short,
	 * bumping that option's send counter. Options 8 to 10 are sent only when check is -1974; an
	 * option outside 1 to 10 writes nothing.
	 */
	static final void sendOption(int check, int id, int option, int value) {
		try {
			if (option == 1) {
				MinimapState.outPacket.writeOpcode(149, -109);
				OptionOne.sendCount++;
				MinimapState.outPacket.writeInt(id, true);
				MinimapState.outPacket.writeShort((byte) 38, value);
			}
			sendOptionCalls++;
			if (option == 2) {
				OptionTwo.sendCount++;
				MinimapState.outPacket.writeOpcode(207, -120);
				MinimapState.outPacket.writeInt(id, true);
				MinimapState.outPacket.writeShort((byte) 38, value);
			}
			if (option == 3) {
				MinimapState.outPacket.writeOpcode(153, -103);
				OptionThree.sendCount++;
				MinimapState.outPacket.writeInt(id, true);
				MinimapState.outPacket.writeShort((byte) 38, value);
			}
			if (option == 4) {
				MinimapState.outPacket.writeOpcode(158, -107);
				MinimapState.outPacket.writeInt(id, true);
				OptionFour.sendCount++;
				MinimapState.outPacket.writeShort((byte) 38, value);
			}
			if (option == 5) {
				OptionFive.sendCount++;
				MinimapState.outPacket.writeOpcode(61, -117);
				MinimapState.outPacket.writeInt(id, true);
				MinimapState.outPacket.writeShort((byte) 38, value);
			}
			if (option == 6) {
				client.option6Count++;
				MinimapState.outPacket.writeOpcode(130, -126);
				MinimapState.outPacket.writeInt(id, true);
				MinimapState.outPacket.writeShort((byte) 38, value);
			}
			if (option == 7) {
				InputHandler.option7Count++;
				MinimapState.outPacket.writeOpcode(115, -121);
				MinimapState.outPacket.writeInt(id, true);
				MinimapState.outPacket.writeShort((byte) 38, value);
			}
			if (check != -1974)
				return;
			if (option == 8) {
				OptionEight.sendCount++;
				// check is -1974 here, so the second argument is -104.
				MinimapState.outPacket.writeOpcode(3, check + 1870);
				MinimapState.outPacket.writeInt(id, true);
				MinimapState.outPacket.writeShort((byte) 38, value);
			}
			if (option == 9) {
				MinimapState.outPacket.writeOpcode(37, -125);
				MinimapState.outPacket.writeInt(id, true);
				OptionNine.sendCount++;
				MinimapState.outPacket.writeShort((byte) 38, value);
			}
			if (option != 10)
				return;
			MinimapState.outPacket.writeOpcode(32, -118);
			MinimapState.outPacket.writeInt(id, true);
			MinimapState.outPacket.writeShort((byte) 38, value);
			InterfaceState.option10Count++;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception,
					("nb.F(" + check + ',' + id + ',' + option + ',' + value + ')'));
		}
	}

	static StringNode cancelText = TextFactory.create(62, "Abbrechen");
	static IndexedSprite selectedSprite;
	/**
	 * Textures holding pixels, in use order; the head is released when freeSlots is zero.
	 */
	private NodeQueue recentlyUsed = new NodeQueue();
	static int transparencyChecks;
	static int updatePlayersCalls;
	static int animateCalls;
	static int clearCalls;
	static long[] hashes;
	private Texture[] textures;
	static int[] slotValues;
	static StringNode closeInterfaceText;
	static int[] slotFlags;
	static int getPixelsCalls;
	static int setBrightnessCalls;
	private static StringNode wordpackLoadingText;
	private static StringNode closeInterfaceMessage;
	static int colorLookups;
	/**
	 * Edge length in pixels; isSmallTexture reports true only for 64.
	 */
	private int textureSize = 128;
	private double brightness = 1.0;
	/**
	 * Most textures that may hold pixels at once; clear and the constructor set freeSlots from it.
	 */
	private int capacity;
	static int sendOptionCalls;
	static StringNode[] slotLabels;
	static int count;
	private int freeSlots = 0;
	static int[] slotTimes;
	private Archive spriteArchive;
	static int lastIndex;
	static Archive sharedArchive;
	static int lastValue;

	static {
		// Slot tables are sized by slotCount, which is 50 while the class initialises.
		slotTypes = new int[slotCount];
		slotValues = new int[slotCount];
		itemNotFoundText = TextFactory.create(-72, "Gegenstand konnte nicht gefunden werden)1 verk-Urzen Sie den Suchbegriff)3");
		interfaceLoadedText = TextFactory.create(95, "Benutzeroberfl-=che geladen)3");
		slotFlags = new int[slotCount];
		count = 0;
		slotIds = new int[slotCount];
		slotLabels = new StringNode[slotCount];
		wordpackLoadingText = TextFactory.create(56, "Loading wordpack )2 ");
		loadingWordpackText = wordpackLoadingText;
		slotTimes = new int[slotCount];
		hashes = new long[100];
		active = false;
		closeInterfaceMessage = TextFactory.create(-100, "Please close the interface you have open before using (Wreport abuse(W");
		closeInterfaceText = closeInterfaceMessage;
		slotX = new int[slotCount];
	}

	/**
	 * Returns Outgoing.idCounter before incrementing it, so a counter at 5 yields 5, 6, 7 on
	 * successive calls.
	 */
	static final int nextId(int i) {
		try {
			nextIdCalls++;
			if (i > -60)
				updatePlayers(122);
			return Outgoing.idCounter++;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, ("nb.H(" + i + ')'));
		}
	}

	/**
	 * Depends only on the provider-wide textureSize, not on id.
	 */
	public final boolean isSmallTexture(int check, int id) {
		try {
			if (check != 9517)
				animate(-92, 119);
			smallSizeChecks++;
			if (textureSize != 64)
				return false;
			return true;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, ("nb.A(" + check + ',' + id + ')'));
		}
	}

	/**
	 * 0 for an id with no texture, otherwise the colour stored on the texture.
	 */
	public final int getAverageColor(int check, int id) {
		try {
			colorLookups++;
			if (check != -19385)
				slotCount = 24;
			if (textures[id] == null)
				return 0;
			return textures[id].color;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, ("nb.L(" + check + ',' + id + ')'));
		}
	}

	/**
	 * Returns the texture's transparent flag; an id without a texture ends in a wrapped exception.
	 */
	public final boolean isOpaque(int id, int check) {
		try {
			if (check != -10535)
				updatePlayers(55);
			transparencyChecks++;
			return textures[id].transparent;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, ("nb.C(" + id + ',' + check + ')'));
		}
	}

	/**
	 * Releases every loaded texture, starts an empty queue and refills freeSlots to capacity, so
	 * later requests load pixels afresh.
	 */
	final void clear(int check) {
		int flowState = client.flowFlag;
		try {
			clearCalls++;
			boolean skipCheck = flowState != 0;
			for (int index = 0; skipCheck || index < textures.length; index++) {
				skipCheck = false;
				if (textures[index] != null)
					textures[index].release();
			}
			recentlyUsed = new NodeQueue();
			if (check != 50)
				recentlyUsed = null;
			freeSlots = capacity;
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception, ("nb.K(" + check + ')'));
		}
	}

	/**
	 * Decodes a Texture from each file of group 0 and stores it at its file id. The table is sized
	 * by the group's file count; ids without a file stay null, and getTexturePixels returns null
	 * for them.
	 */
	ActorManager(Archive archive, Archive spriteArchive, int capacity, double brightness, int size) {
		int flowState = client.flowFlag;
		try {
			this.capacity = capacity;
			freeSlots = this.capacity;
			this.spriteArchive = spriteArchive;
			this.brightness = brightness;
			textureSize = size;
			int[] fileIds = archive.getFileIds(0, -9058);
			int length = fileIds.length;
			textures = new Texture[archive.getFileCount(true, 0)];
			boolean skipCheck = flowState != 0;
			for (int index = 0; skipCheck || index < length; index++) {
				skipCheck = false;
				ByteReader buffer = new ByteReader(archive.getFile((byte) 104, 0, fileIds[index]));
				textures[fileIds[index]] = new Texture(buffer);
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrapException(runtimeexception,
					("nb.<init>(" + (archive != null ? "{...}" : "null") + ','
							+ (spriteArchive != null ? "{...}" : "null") + ',' + capacity + ',' + brightness + ','
							+ size + ')'));
		}
	}

	/**
	 * Names (base-37) on the ignore list; Locations.ignoreCount of them are in use.
	 */
	static long[] ignoreList = new long[100];
	/**
	 * Names (base-37) of the list that PendingQueue.removeKey edits; Locations.ignoreCount are in use.
	 */
	static long[] timeStamps = new long[100];
	static boolean menuOpen;
	static int castCount;
	static int useCount;
}
