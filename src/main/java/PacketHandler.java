/*
 * Reads one server packet per call from the client's stream, decodes its opcode and length, and
 * applies it to shared static client state such as interfaces, item containers, variables, camera,
 * friends and chat. processPackets keeps the pending opcode in Skeleton.packetType and the
 * resolved length in ClientStateHandler.packetSize between calls, so a packet that has only partly
 * arrived is picked up again on the next call. Each handled branch sets packetType back to -1
 * before returning. buildMapRegion draws the minimap for a plane and places map icons.
 * handleButtonClicks turns a click into a sidebar tab choice, and processPackets calls it partway
 * through dispatch when its flag is true. clearState drops the static labels and buffers.
 */
import java.io.IOException;

final class PacketHandler {
	int tickCount;
	/**
	 * Refers to the same object as loadingLabel, set in the static block below, so clearState
	 * nulls both names.
	 */
	static StringNode loadingLabelCopy;
	static StringNode promptLabel;
	static int resetTimer;
	private static StringNode flashLabel;
	static StringNode compassLabel;
	static StringNode redTagLabel;
	int rowIndex;
	/**
	 * Refers to the same object as flashLabel once the static block runs.
	 */
	static StringNode secondaryFlashLabel;
	private static StringNode loadingLabel;
	int packetCounter;
	static StringNode tagLabel;
	int lastFlag;
	/**
	 * Starts at -1, set in the static block.
	 */
	static int lastCachedIndex;
	int scrollOffset;
	static int callCounter;
	static int pendingCount;
	static int[] recentSizes;
	static int frameTick;
	Renderable inBuffer;
	Renderable outBuffer;
	static int updateCount;
	Renderable socketStream;
	/**
	 * Camera position on the second horizontal axis. Opcode 40 writes it and opcode 76 reads it to
	 * work out the look-at angle.
	 */
	static int centerZ;
	static LocalConfig menuState;

	static {
		// Each label is built by TextFactory.create from a numeric argument and a literal; the
		// strings are kept exactly as written.
		promptLabel = TextFactory.create(41, "Ausw-=hlen");
		tagLabel = TextFactory.create(-125, "(X100(U(Y");
		flashLabel = TextFactory.create(-83, "flash2:");
		secondaryFlashLabel = flashLabel;
		compassLabel = TextFactory.create(-96, "compass");
		loadingLabel = TextFactory.create(112, "Loading sprites )2 ");
		redTagLabel = TextFactory.create(83, "@red@");
		loadingLabelCopy = loadingLabel;
		lastCachedIndex = -1;
		resetTimer = 0;
		// Allocated with 128 slots here and released by clearState.
		recentSizes = new int[128];
	}

	/**
	 * Returns false when there is no stream, not enough bytes yet, or after opcode 242; otherwise
	 * true, including after an IO failure or a reported error. A caller can therefore loop while
	 * it returns true to drain all complete packets. When bool is true, handleButtonClicks(false)
	 * runs after the 53 and 230 branches have had their chance. All parsing reads from
	 * Buffer.incoming, whose position is reset to 0 before each payload.
	 */
	static final boolean processPackets(boolean bool) {
		int debugFlag = client.flowFlag;
		try {
			// Counts every call, including calls that return early with no data.
			callCounter++;
			if (ClientState.stream == null) {
				return false;
			}
			try {
				int available = ClientState.stream.available(1);
				// ~available == -1 holds only when available is 0, so an empty stream leaves all
				// state untouched.
				if (~available == -1) {
					return false;
				}

				// A value of -1 means no opcode is pending. Once the opcode byte has been read,
				// packetType keeps it across calls until its payload is handled, so the opcode is
				// never read twice.
				if (Skeleton.packetType == -1) {
					ClientState.stream.readFully(-24993, 1, 0, Buffer.incoming.buffer);
					Buffer.incoming.position = 0;
					Skeleton.packetType = Buffer.incoming.readOpcode(-102);
					// The opcode byte has been used up, so the count of bytes still to read drops
					// by one.
					available--;
					// A table entry gives the fixed payload length, or -1 and -2 for lengths sent
					// as one or two bytes ahead of the payload.
					ClientStateHandler.packetSize = UiStyle.packetSizes[Skeleton.packetType];
				}

				// size -1: the length follows as one byte
				if (~ClientStateHandler.packetSize == 0) {
					if (available <= 0) {
						return false;
					}
					ClientState.stream.readFully(-24993, 1, 0, Buffer.incoming.buffer);
					ClientStateHandler.packetSize = Buffer.incoming.buffer[0] & 0xff;
					available--;
					if (debugFlag != 0) return false;
				}

				// size -2: the length follows as two bytes
				if (ClientStateHandler.packetSize == -2) {
					// Both length bytes must already be there, because reading them is not
					// resumable halfway.
					if (available <= 1) {
						return false;
					}
					ClientState.stream.readFully(-24993, 2, 0, Buffer.incoming.buffer);
					available -= 2;
					Buffer.incoming.position = 0;
					ClientStateHandler.packetSize = Buffer.incoming.readUnsignedShortBig((byte) 98);

					if (debugFlag != 0)
						return false;
				}

				// Written with complements, this returns when available is smaller than
				// packetSize, for example 5 bytes against a 12-byte payload. Opcode and length
				// stay stored, so the next call waits for the rest.
				if (~available > ~ClientStateHandler.packetSize) {
					return false;
				}

				Buffer.incoming.position = 0;
				// The whole payload is read in one step to offset 0, so every branch below parses
				// from the start of the buffer.
				ClientState.stream.readFully(-24993, ClientStateHandler.packetSize, 0, Buffer.incoming.buffer);
				// Shifts a three-deep history of opcodes; the T1 and T2 error reports below
				// include these three values.
				Skeleton.olderPacketType = Skeleton.previousPacketType;
				Skeleton.previousPacketType = InputHandler.spareCount;
				InputHandler.spareCount = Skeleton.packetType;
				// Reset on every packet that has been fully read.
				AudioResampler.flushCount = 0;

				// Opcode 53: an 8-byte name id followed by text read through
				// FileCache.readFileBuffer with a limit of 80. The id is turned back into a
				// display name with decodeBase37Name and uppercased, then added as a message of
				// type 6.
				if (Skeleton.packetType == 53) {
					long id = Buffer.incoming.readLong((byte) 1);
					StringNode text = FileCache.readFileBuffer(Buffer.incoming, (byte) -127, 80).capitalize((byte) -85);
					BufferAllocator.addMessage(6, IsaacRandom.decodeBase37Name(id, 0).toUpperCaseLatin(-14211), (byte) 77, text);

					Skeleton.packetType = -1;
					return true;
				}

				// Opcode 230 (~type == -231). Four bytes are read: index, intensity, amplitude and
				// speed. The index is checked against all five parallel arrays before any write,
				// so an index out of range is consumed and ignored. The shake cycle restarts at 0.
				if (~Skeleton.packetType == -231) {
					int index = Buffer.incoming.readUnsignedByte(-1025);
					int intensity = Buffer.incoming.readUnsignedByte(-1025);
					int amplitude = Buffer.incoming.readUnsignedByte(-1025);
					int speed = Buffer.incoming.readUnsignedByte(-1025);

					if (index < SceneRenderer.cameraShakeEnabled.length
							&& index < InputHandler.pressedKeys.length
							&& index < ShakeData.shakeAmplitude.length
							&& index < Drawing.shakeSpeed.length
							&& index < HuffmanCodec.shakeCycle.length) {
						SceneRenderer.cameraShakeEnabled[index] = true;
						InputHandler.pressedKeys[index] = intensity;
						ShakeData.shakeAmplitude[index] = amplitude;
						Drawing.shakeSpeed[index] = speed;
						HuffmanCodec.shakeCycle[index] = 0;
					}

					Skeleton.packetType = -1;
					return true;
				}

				// Only reached for opcodes other than 53 and 230, which have already returned.
				if (bool) {
					handleButtonClicks(false);
				}

				// Opcode 237 picks the selected tab. A value outside tabInterfaceIds is read but
				// changes nothing.
				if (~Skeleton.packetType == -238) {
					int selected = Buffer.incoming.readNegatedUnsignedByte(-15850);
					if (selected >= 0 && selected < HashTable.tabInterfaceIds.length) {
						KeyState.selectedTab = selected;
						Flags.redrawSidebar = true;
						TabArea.redrawTabs = true;
					}

					Skeleton.packetType = -1;
					return true;
				}

				// Opcode 161. The value 65535 stands for none and becomes -1 before
				// setWalkableOverlay is called.
				if (Skeleton.packetType == 161) {
					int overlayId = Buffer.incoming.readUnsignedShort((byte) -110);

					// ~overlayId == -65536 holds only when overlayId is 65535.
					if (~overlayId == -65536)
						overlayId = -1;

					Drawing.setWalkableOverlay(overlayId, (byte) -74);

					Skeleton.packetType = -1;
					return true;
				}

				// Opcode 146 reads a widget id and a target id. As elsewhere, a target of 65535
				// becomes -1.
				if (~Skeleton.packetType == -147) {
					int widgetId = Buffer.incoming.readUnsignedShortAdd(-957401312);
					int targetId = Buffer.incoming.readUnsignedShortBig((byte) -116);

					if (~targetId == -65536) {
						targetId = -1;
					}

					IsaacRandom.refreshEntry(widgetId, targetId, (byte) 52);

					Skeleton.packetType = -1;
					return true;
				}

				// Opcode 209 sets typeFlag 2 and stores the model id in overlayId. Opcodes 19, 63
				// and 225 use typeFlag 1, 3 and 4/0 on the same fields.
				if (Skeleton.packetType == 209) {
					int widgetId = Buffer.incoming.readIntMixed(bool);
					int modelId = Buffer.incoming.readUnsignedShortLittleAdd(-95);

					NpcDefinition widget = EntityRegistry.lookup((byte) -38, widgetId);
					widget.typeFlag = 2;

					Skeleton.packetType = -1;

					widget.overlayId = modelId;
					return true;
				}

				// Opcode 206 opens a main interface and an overlay. The pattern matches the other
				// open-interface opcodes: each slot whose id is not -1 is passed to updateState
				// before being cleared or replaced, so the old interface is always released before
				// a new id is stored. renderModelSet then runs for the two resulting ids.
				if (Skeleton.packetType == 206) {
					int mainId = Buffer.incoming.readUnsignedShortBig((byte) 97);
					int overlayId = Buffer.incoming.readUnsignedShortAdd(-957401312);

					MapRenderer.loadInterface(-1, mainId);
					if (~overlayId != 0) {
						MapRenderer.loadInterface(-1, overlayId);
					}

					if (~RegionData.secondaryInterfaceId != 0) {
						TitleScreen.updateState(RegionData.secondaryInterfaceId, (byte) -22);
						RegionData.secondaryInterfaceId = -1;
					}

					if (~MembershipPanel.lastSlotState != 0) {
						TitleScreen.updateState(MembershipPanel.lastSlotState, (byte) -22);
						MembershipPanel.lastSlotState = -1;
					}

					if (~MapState.fullscreenInterfaceId != 0) {
						TitleScreen.updateState(MapState.fullscreenInterfaceId, (byte) -22);
						MapState.fullscreenInterfaceId = -1;
					}

					// Focus is reset only when the main interface actually changes.
					if (NpcDefinition.lastSelected != mainId) {
						TitleScreen.updateState(NpcDefinition.lastSelected, (byte) -22);
						NpcDefinition.lastSelected = mainId;
						NetworkClient.resetFocus(false, 35);
					}

					if (mainId != Archive.sidebarOverlayId) {
						TitleScreen.updateState(Archive.sidebarOverlayId, (byte) -22);
						Archive.sidebarOverlayId = overlayId;
					}

					// Every open-interface opcode clears continueState to -1.
					Archive.continueState = -1;
					ModelDefinition.idleCount = 0;

					TextStrings.renderModelSet(NpcDefinition.lastSelected, true);
					TextStrings.renderModelSet(Archive.sidebarOverlayId, true);

					Skeleton.packetType = -1;
					return true;
				}

				// Opcode 3. The flag is true only when the byte read is 1 (~x == -2). The widget
				// id is read after that byte.
				if (~Skeleton.packetType == -4) {
					boolean hasAlpha = ~Buffer.incoming.readUnsignedByteAdd(false) == -2;

					NpcDefinition widget = EntityRegistry.lookup((byte) -38, Buffer.incoming.readIntMixed(bool));
					widget.hasAlpha = hasAlpha;

					Skeleton.packetType = -1;
					return true;
				}

				// Opcode 249. The short is multiplied by 30, so a value of 10 stores 300.
				if (~Skeleton.packetType == -250) {
					Renderable.systemUpdateTimer = Buffer.incoming.readUnsignedShort((byte) -86) * 30;

					Skeleton.packetType = -1;
					return true;
				}

				// Opcode 137 fills the ignore list with 8-byte entries. The count is packetSize /
				// 8, capped at the array length. A 24-byte payload gives 3 entries, and any bytes
				// left over are not read.
				if (Skeleton.packetType == 137) {
					Locations.ignoreCount = Math.min(ClientStateHandler.packetSize / 8, ActorManager.ignoreList.length);

					for (int i = 0; i < Locations.ignoreCount; ++i) {
						ActorManager.ignoreList[i] = Buffer.incoming.readLong((byte) 1);
					}

					Skeleton.packetType = -1;
					return true;
				}

				// Opcode 114 sets the dialog interface from a signed short. An old dialog id is
				// passed to updateState only when it differs from the new one.
				if (~Skeleton.packetType == -115) {
					int interfaceId = Buffer.incoming.readShort((byte) 60);

					if (~interfaceId != ~InputBuffer.dialogInterfaceId) {
						TitleScreen.updateState(InputBuffer.dialogInterfaceId, (byte) -22);
						InputBuffer.dialogInterfaceId = interfaceId;
					}

					InputState.redrawChat = true;

					TextStrings.renderModelSet(InputBuffer.dialogInterfaceId, true);

					Skeleton.packetType = -1;
					return true;
				}

				// Opcode 76 aims the camera at a tile. It stores the tile x, tile y, height
				// offset, speed and acceleration.
				if (~Skeleton.packetType == -77) {
					MenuOptions.customCamera = true;
					StreamLoader.fileCount = Buffer.incoming.readUnsignedByte(-1025);
					Trajectory.lookAtY = Buffer.incoming.readUnsignedByte(-1025);
					LookAtState.height = Buffer.incoming.readUnsignedShortBig((byte) 13);
					MinimapState.lookAtSpeed = Buffer.incoming.readUnsignedByte(-1025);
					SceneList.lookAtAccel = Buffer.incoming.readUnsignedByte(-1025);

					// The angle is worked out here only when acceleration is 100 or more. Smaller
					// values are only stored.
					if (SceneList.lookAtAccel >= 100) {
						// A tile index becomes a world coordinate at the tile's middle: tile 10
						// gives 10*128+64 = 1344.
						int targetX = StreamLoader.fileCount * 128 - -64;
						int targetY = 128 * Trajectory.lookAtY - -64;
						// The target height is the ground height at the target minus the offset
						// that was sent.
						int targetHeight = Interpolator.getTileHeight(Camera.plane, targetY, targetX, (byte) -56) - LookAtState.height;
						int dx = targetX + -ViewState.cameraX;
						int dy = targetHeight - HeightState.cameraZ;
						int dz = -PacketHandler.centerZ + targetY;
						// Distance in the horizontal plane from camera to target, used as the
						// second argument for the pitch angle.
						int distance = (int) Math.sqrt((double) (dx * dx - -(dz * dz)));
						// 325.949 converts radians to the 2048-step angle scale
						SidebarState.cameraPitch = 2047 & (int) (325.949 * Math.atan2((double) dy, (double) distance));
						YawState.cameraYaw = 2047 & (int) (-325.949 * Math.atan2((double) dx, (double) dz));
						// Pitch below 128 is raised to 128, and pitch above 383 is lowered to 383
						// at the next check.
						if (~SidebarState.cameraPitch > -129) {
							SidebarState.cameraPitch = 128;
						}

						if (~SidebarState.cameraPitch < -384) {
							SidebarState.cameraPitch = 383;
						}
					}

					Skeleton.packetType = -1;
					return true;
				}

				// Opcode 155 clears every tileIds slot of the widget. Each slot ends up as 0.
				if (~Skeleton.packetType == -156) {
					NpcDefinition widget = EntityRegistry.lookup((byte) -38, Buffer.incoming.readIntLittle(true));

					for (int i = 0; widget.tileIds.length > i; ++i) {
						widget.tileIds[i] = -1;
						widget.tileIds[i] = 0;
					}

					Skeleton.packetType = -1;
					return true;
				}

				// Opcode 84. Worked example: color 0x7FFF gives 31<<3 = 0xF8, 31<<19 = 0xF80000
				// and (0x3E6>>5)<<11 = 0xF800, for 0xF8F8F8 in all.
				if (~Skeleton.packetType == -85) {
					int color = Buffer.incoming.readUnsignedShortBig((byte) -105);

					// 15-bit RGB expanded to 24-bit RGB
					NpcDefinition widget = EntityRegistry.lookup((byte) -38, Buffer.incoming.readIntMixed(false));
					widget.baseLevel = ((color & 0x1f) << 3) + (((color >> 10 & 0x1f) << 19) + ((color & 0x3e6) >> 5 << 11));

					Skeleton.packetType = -1;
					return true;
				}

				// Opcode 95. Every variable up to varpCount whose cached definition exists and has
				// selectedOption 0 is zeroed in both the server and client arrays. Entries with no
				// definition are kept.
				if (Skeleton.packetType == 95) {
					// The complement comparison reads as i < varpCount.
					for (int i = 0; ~ClientUtil.varpCount < ~i; ++i) {
						MenuOptions definition = ClientStateHandler.loadCachedEntry(43, i);
						if (definition != null && definition.selectedOption == 0) {
							Cursor.serverVarps[i] = 0;
							Ticker.clientVarps[i] = 0;
						}
					}

					Flags.redrawSidebar = true;

					// Records the cycle of the last variable change; opcodes 125, 215 and 105 do
					// the same.
					EntityList.lastVarpUpdate = GameState.cycle;
					Skeleton.packetType = -1;
					// Chat is redrawn only while a dialog interface is open. The function returns
					// true either way.
					if (InputBuffer.dialogInterfaceId == -1) {
						return true;
					}

					InputState.redrawChat = true;

					return true;
				}

				// Region opcodes 18, 112, 12, 179, 122, 251, 169, 205, 31, 92 and 212 go to
				// handleRegionPacket, which runs while packetType still holds the opcode. The
				// reset comes only after it returns.
				if (Skeleton.packetType == 18 || Skeleton.packetType == 112 || Skeleton.packetType == 12 || ~Skeleton.packetType == -180 || Skeleton.packetType == 122 || Skeleton.packetType == 251 || Skeleton.packetType == 169 || Skeleton.packetType == 205 || Skeleton.packetType == 31 || ~Skeleton.packetType == -93 || ~Skeleton.packetType == -213) {
					InputBuffer.handleRegionPacket(false);

					Skeleton.packetType = -1;
					return true;
				}

				// Opcode 235 closes the fullscreen interface, clears the input text and menu, and
				// sets idleCount to 2. Opcode 139 does the same with 1.
				if (Skeleton.packetType == 235) {
					if (MapState.fullscreenInterfaceId != -1) {
						TitleScreen.updateState(MapState.fullscreenInterfaceId, (byte) -22);
						MapState.fullscreenInterfaceId = -1;
					}

					TextInputs.inputText = BaseSprite.emptyText;
					ActorManager.menuOpen = false;

					InputState.redrawChat = true;

					Skeleton.packetType = -1;
					ModelDefinition.idleCount = 2;
					return true;
				}

				// Opcode 128. The sidebar is redrawn only if tab 12 is selected (~tab == -13).
				if (Skeleton.packetType == 128) {
					if (~KeyState.selectedTab == -13) {
						Flags.redrawSidebar = true;
					}

					client.sidebarValue = Buffer.incoming.readShortOffset(1);

					Skeleton.packetType = -1;
					return true;
				}

				// Opcode 1 gives a tab index and an interface id, with 65535 becoming -1. An index
				// out of range is read but ignored. A tab whose id changes has its old interface
				// passed to updateState first.
				if (~Skeleton.packetType == -2) {
					int tab = Buffer.incoming.readUnsignedByteAdd(bool);
					int interfaceId = Buffer.incoming.readUnsignedShortBig((byte) 79);
					if (interfaceId == 65535) {
						interfaceId = -1;
					}

					if (tab >= 0 && tab < HashTable.tabInterfaceIds.length) {
						if (HashTable.tabInterfaceIds[tab] != interfaceId) {
							TitleScreen.updateState(HashTable.tabInterfaceIds[tab], (byte) -22);
							HashTable.tabInterfaceIds[tab] = interfaceId;
						}

						Flags.redrawSidebar = true;
						TabArea.redrawTabs = true;

						TextStrings.renderModelSet(HashTable.tabInterfaceIds[tab], true);
					}

					Skeleton.packetType = -1;
					return true;
				}

				// Opcode 224 carries no payload.
				if (Skeleton.packetType == 224) {
					StringNode.clearEntries(0);

					Skeleton.packetType = -1;
					return true;
				}

				// Opcode 63 shows the local player's head model on the widget, with typeFlag 3.
				if (~Skeleton.packetType == -64) {
					NpcDefinition widget = EntityRegistry.lookup((byte) -38, Buffer.incoming.readIntMixed(false));

					widget.typeFlag = 3;

					widget.overlayId = MapRenderer.localEntity.appearance.getHeadModelId(27721);

					Skeleton.packetType = -1;
					return true;
				}

				// Opcode 170 turns off the custom camera and disables shake slots 0 to 4 (~i > -6
				// means i < 5).
				if (~Skeleton.packetType == -171) {
					MenuOptions.customCamera = false;

					for (int i = 0; ~i > -6; ++i) {
						SceneRenderer.cameraShakeEnabled[i] = false;
					}

					Skeleton.packetType = -1;
					return true;
				}

				// Opcode 178. Fields come in this order: idle animation, widget id, animation
				// frame, respawn time. The read order must match what is sent.
				if (Skeleton.packetType == 178) {
					int idleAnim = Buffer.incoming.readUnsignedShort((byte) -83);
					int widgetId = Buffer.incoming.readIntMixedAlt((byte) -125);

					int animFrame = Buffer.incoming.readUnsignedShortLittleAdd(-84);
					int respawnTime = Buffer.incoming.readUnsignedShortBig((byte) -107);

					NpcDefinition widget = EntityRegistry.lookup((byte) -38, widgetId);

					widget.respawnTime = respawnTime;
					Skeleton.packetType = -1;
					widget.idleAnim = idleAnim;
					widget.animFrame = animFrame;

					return true;
				}

				// Opcodes 34 and 60 both call loadMapData and differ only in the first argument.
				if (~Skeleton.packetType == -35) {
					StringNode.loadMapData(false, true);

					Skeleton.packetType = -1;
					return true;
				}

				// Opcode 115 loads the walkable interface only when the id is 0 or more (~id <=
				// -1), but it stores any value, including -1.
				if (~Skeleton.packetType == -116) {
					int interfaceId = Buffer.incoming.readShort((byte) 61);
					if (~interfaceId <= -1) {
						MapRenderer.loadInterface(-1, interfaceId);
					}

					if (~FileBuffer.walkableInterfaceId != ~interfaceId) {
						TitleScreen.updateState(FileBuffer.walkableInterfaceId, (byte) -22);
						FileBuffer.walkableInterfaceId = interfaceId;
					}

					TextStrings.renderModelSet(FileBuffer.walkableInterfaceId, true);

					Skeleton.packetType = -1;
					return true;
				}

				if (Skeleton.packetType == 98) {
					Skeleton.packetType = -1;
					Trajectory.state = 0;

					return true;
				}

				// Opcode 11. The order on the wire is deltaY, widget id, deltaX. Each delta is
				// added to a field the widget already holds.
				if (Skeleton.packetType == 11) {
					int deltaY = Buffer.incoming.readShortOffset(1);
					int widgetId = Buffer.incoming.readIntMixedAlt((byte) -125);
					int deltaX = Buffer.incoming.readShort((byte) 78);
					NpcDefinition widget = EntityRegistry.lookup((byte) -38, widgetId);

					widget.width = widget.height + deltaX;

					Skeleton.packetType = -1;
					widget.bodyWidth = widget.anchorX + deltaY;

					return true;
				}

				// Opcode 65 stores three bytes of chat settings and asks for both chat redraws.
				if (~Skeleton.packetType == -66) {
					DrawState.drawState = Buffer.incoming.readUnsignedByte(-1025);
					ErrorWrapper.errorCode = Buffer.incoming.readUnsignedByte(-1025);
					Mode.modeValue = Buffer.incoming.readUnsignedByte(-1025);

					Skeleton.packetType = -1;

					InputState.redrawChat = true;

					ChatSettings.redrawRequested = true;

					return true;
				}

				// Opcode 19 sets a model with typeFlag 1. The widget id comes before the model id.
				if (~Skeleton.packetType == -20) {
					int widgetId = Buffer.incoming.readIntLittle(true);
					int modelId = Buffer.incoming.readUnsignedShort((byte) -116);
					NpcDefinition widget = EntityRegistry.lookup((byte) -38, widgetId);

					widget.typeFlag = 1;

					Skeleton.packetType = -1;
					widget.overlayId = modelId;

					return true;
				}

				// Opcode 225 shows an item model on a widget. The item id is 65535 for none,
				// followed by the widget id and a zoom.
				if (Skeleton.packetType == 225) {
					int itemId = Buffer.incoming.readUnsignedShortAdd(-957401312);

					if (itemId == 65535) {
						itemId = -1;
					}

					int widgetId = Buffer.incoming.readIntLittle(!bool);
					int zoom = Buffer.incoming.readIntLittle(true);

					NpcDefinition widget = EntityRegistry.lookup((byte) -38, widgetId);

					// Only a widget that is not visible gets its model fields set. A visible
					// widget just records the item and zoom.
					if (!widget.isVisible) {
						// No item (-1) clears the widget to typeFlag 0 and leaves the model fields
						// as they were.
						if (~itemId == 0) {
							Skeleton.packetType = -1;

							widget.typeFlag = 0;

							return true;
						}

						ModelDefinition model = AnimationSet.get(itemId, 1);
						widget.animFrame = model.lightingMode;
						widget.typeFlag = 4;
						// The size is scaled by zoom: heightOffset 2000 at zoom 200 gives 1000. A
						// zoom of 0 throws ArithmeticException, which the generic catch below
						// reports as T2.
						widget.respawnTime = 100 * model.heightOffset / zoom;
						widget.idleAnim = model.originX;

						widget.overlayId = itemId;

						if (debugFlag != 0) {
							widget.targetX = itemId;
							widget.animIndex = zoom;
						}
					} else {
						widget.targetX = itemId;
						widget.animIndex = zoom;
					}

					Skeleton.packetType = -1;
					return true;
				}

				// Opcode 202 sets the flashing tab. If it is the selected tab, the selection
				// moves: from tab 3 to tab 1, from any other tab to tab 3.
				if (Skeleton.packetType == 202) {
					LocalConfig.flashingTab = Buffer.incoming.readUnsignedByteAdd(bool);

					Skeleton.packetType = -1;

					if (LocalConfig.flashingTab == KeyState.selectedTab) {
						Flags.redrawSidebar = true;

						if (LocalConfig.flashingTab == 3) {
							KeyState.selectedTab = 1;
							if (debugFlag == 0)
								return true;
						}

						KeyState.selectedTab = 3;
						return true;
					}

					return true;
				}

				// Opcode 94 replaces a whole item container. A widget is looked up only for ids of
				// 0 or more, its slots are cleared, and the container is emptied with clearItems
				// before the items are read.
				if (Skeleton.packetType == 94) {
					Flags.redrawSidebar = true;

					int widgetId = Buffer.incoming.readIntMixed(false);
					int containerId = Buffer.incoming.readUnsignedShortBig((byte) 39);
					NpcDefinition widget;

					if (~widgetId <= -1) {
						widget = EntityRegistry.lookup((byte) -38, widgetId);
					} else {
						widget = null;
						if (debugFlag != 0) {
							widget = EntityRegistry.lookup((byte) -38, widgetId);
						}
					}

					if (widget != null) {
						for (int i = 0; widget.tileIds.length > i; ++i) {
							widget.tileIds[i] = 0;
							widget.colors[i] = 0;
						}
					}

					Drawing.clearItems(containerId, -1);

					// Item count, then for each item a short id and a byte amount.
					int count = Buffer.incoming.readUnsignedShortBig((byte) 13);

					for (int i = 0; ~count < ~i; ++i) {
						int itemId = Buffer.incoming.readUnsignedShort((byte) -123);
						int amount = Buffer.incoming.readUnsignedByteNeg((byte) -112);
						// 255 marks an amount that follows as an int
						if (~amount == -256) {
							amount = Buffer.incoming.readIntMixedAlt((byte) -125);
						}

						// Slots beyond the widget's length still go to the container through
						// setItemSlot but are not mirrored on the widget.
						if (widget != null && i < widget.tileIds.length) {
							widget.tileIds[i] = itemId;
							widget.colors[i] = amount;
						}

						// Ids arrive one higher than stored, so an id of 0 becomes -1, which marks
						// an empty slot; 996 is stored as 995.
						BaseBuffer.setItemSlot(itemId - 1, containerId, i, bool, amount);
					}

					Skeleton.packetType = -1;
					KeyState.lastItemUpdate = GameState.cycle;

					return true;
				}

				// Opcode 186 opens an interface in the slot held by MembershipPanel.lastSlotState
				// and closes every other open slot first.
				if (Skeleton.packetType == 186) {
					int interfaceId = Buffer.incoming.readUnsignedShort((byte) -112);
					MapRenderer.loadInterface(-1, interfaceId);

					if (~MapState.fullscreenInterfaceId != 0) {
						TitleScreen.updateState(MapState.fullscreenInterfaceId, (byte) -22);
						MapState.fullscreenInterfaceId = -1;

						InputState.redrawChat = true;
					}

					if (~NpcDefinition.lastSelected != 0) {
						TitleScreen.updateState(NpcDefinition.lastSelected, (byte) -22);
						NpcDefinition.lastSelected = -1;
						NetworkClient.resetFocus(false, 30);
					}

					if (Archive.sidebarOverlayId != -1) {
						TitleScreen.updateState(Archive.sidebarOverlayId, (byte) -22);
						Archive.sidebarOverlayId = -1;
					}

					if (~RegionData.secondaryInterfaceId != 0) {
						TitleScreen.updateState(RegionData.secondaryInterfaceId, (byte) -22);
						RegionData.secondaryInterfaceId = -1;
					}

					if (MembershipPanel.lastSlotState != interfaceId) {
						TitleScreen.updateState(MembershipPanel.lastSlotState, (byte) -22);
						MembershipPanel.lastSlotState = interfaceId;
					}

					Archive.continueState = -1;

					Flags.redrawSidebar = true;
					TabArea.redrawTabs = true;

					// Chat is redrawn and idleCount cleared only when idleCount was not 0.
					if (~ModelDefinition.idleCount != -1) {
						InputState.redrawChat = true;

						ModelDefinition.idleCount = 0;
					}

					TextStrings.renderModelSet(MembershipPanel.lastSlotState, true);

					Skeleton.packetType = -1;
					return true;
				}

				// Opcode 125 sets a variable to a signed byte. The server copy is always updated.
				// The client copy, applySetting and the redraws happen only when the value
				// changed, so a repeated value does no work.
				if (~Skeleton.packetType == -126) {
					int varpId = Buffer.incoming.readUnsignedShort((byte) -81);
					byte value = Buffer.incoming.readSignedByte(-49);
					if (varpId >= 0 && varpId < Cursor.serverVarps.length && varpId < Ticker.clientVarps.length) {
						Cursor.serverVarps[varpId] = value;
						if (~Ticker.clientVarps[varpId] != ~value) {
							Ticker.clientVarps[varpId] = value;

							FileCache.applySetting(125, varpId);

							Flags.redrawSidebar = true;
							if (InputBuffer.dialogInterfaceId != -1) {
								InputState.redrawChat = true;
							}
						}
					}

					Skeleton.packetType = -1;
					EntityList.lastVarpUpdate = GameState.cycle;

					return true;
				}

				// Opcode 17 opens a dialog and marks the item-update cycle.
				if (~Skeleton.packetType == -18) {
					EntityRegistry.openDialog(Buffer.incoming.readUnsignedShortLittleAdd(-70), false);

					KeyState.lastItemUpdate = GameState.cycle;

					Skeleton.packetType = -1;

					return true;
				}

				if (~Skeleton.packetType == -91) {
					ActorManager.updatePlayers(-3761);

					Skeleton.packetType = -1;
					return true;
				}

				// Opcode 141 sets the animation of every player and every other entity that is
				// present back to -1; null slots are skipped.
				if (Skeleton.packetType == 141) {
					for (int i = 0; i < PlayerList.players.length; ++i) {
						if (PlayerList.players[i] != null) {
							PlayerList.players[i].animation = -1;
						}
					}

					for (int i = 0; i < TextFactory.entities.length; ++i) {
						if (TextFactory.entities[i] != null) {
							TextFactory.entities[i].animation = -1;
						}
					}

					Skeleton.packetType = -1;
					return true;
				}

				if (Skeleton.packetType == 60) {
					StringNode.loadMapData(true, true);

					Skeleton.packetType = -1;
					return true;
				}

				// Opcode 75 passes the whole payload length to loadEntries, which parses the
				// buffer itself.
				if (~Skeleton.packetType == -76) {
					StreamLoader.loadEntries(OutputPort.registry, Buffer.incoming, ClientStateHandler.packetSize, 10348);

					Skeleton.packetType = -1;
					return true;
				}

				// Opcode 215 copies each server variable value over its client copy where they
				// differ, calling applySetting for each change.
				if (Skeleton.packetType == 215) {
					for (int i = 0; Ticker.clientVarps.length > i; ++i) {
						if (Cursor.serverVarps[i] != Ticker.clientVarps[i]) {
							Ticker.clientVarps[i] = Cursor.serverVarps[i];

							FileCache.applySetting(126, i);

							Flags.redrawSidebar = true;
						}
					}

					EntityList.lastVarpUpdate = GameState.cycle;
					Skeleton.packetType = -1;

					return true;
				}

				// Opcode 88 sets a widget's text. widgetId >> 16 is the interface part of the id,
				// for example 0x00C80005 >> 16 = 200. The sidebar is redrawn if that interface is
				// the one shown for the selected tab.
				if (Skeleton.packetType == 88) {
					StringNode text = Buffer.incoming.readString(1);

					int widgetId = Buffer.incoming.readIntLittle(true);

					NpcDefinition widget = EntityRegistry.lookup((byte) -38, widgetId);
					widget.minimapIcon = text;

					if (HashTable.tabInterfaceIds[KeyState.selectedTab] == widgetId >> 16) {
						Flags.redrawSidebar = true;
					}

					Skeleton.packetType = -1;
					return true;
				}

				// Opcode 242 is the only handled opcode that returns false, so a draining loop
				// stops after flushAll.
				if (Skeleton.packetType == 242) {
					AudioResampler.flushAll(false);

					Skeleton.packetType = -1;
					return false;
				}

				if (Skeleton.packetType == 160) {
					TitleScreen.tick = Buffer.incoming.readUnsignedByte(-1025);

					Skeleton.packetType = -1;
					Flags.redrawSidebar = true;
					return true;
				}

				if (Skeleton.packetType == 30) {
					InputState.statusValue = Buffer.incoming.readUnsignedShortLittleAdd(-120);

					Skeleton.packetType = -1;
					return true;
				}

				if (~Skeleton.packetType == -14) {
					Archive.mode = Buffer.incoming.readUnsignedByte(-1025);

					Skeleton.packetType = -1;
					return true;
				}

				// Opcode 37 updates a friend's world. A known friend whose world changes gets a
				// log-in message (world above 0) or a log-out message (world 0).
				if (Skeleton.packetType == 37) {
					long id = Buffer.incoming.readLong((byte) 1);
					int world = Buffer.incoming.readUnsignedShortBig((byte) 92);

					StringNode text = IsaacRandom.decodeBase37Name(id, 0).toUpperCaseLatin(-14211);

					// NpcDefinition.lastAnim works here as the number of friend entries in use.
					for (int i = 0; ~i > ~NpcDefinition.lastAnim; ++i) {
						if (~UiStyle.friendNames[i] == ~id) {
							if (~FriendList.friendWorlds[i] != ~world) {
								FriendList.friendWorlds[i] = world;

								Flags.redrawSidebar = true;
								if (world > 0) {
									BufferAllocator.addMessage(5, BaseSprite.emptyText, (byte) 86, Cache.concat(new StringNode[]{text, ClientStateHandler.loginLabel},
											true));
								}

								if (world == 0) {
									BufferAllocator.addMessage(5, BaseSprite.emptyText, (byte) 64, Cache.concat(new StringNode[]{text, Scheduler.loggedOutText},
											true));
								}
							}

							// Clearing text marks the friend as found, so the append below is
							// skipped.
							text = null;

							break;
						}
					}

					// An unknown friend is added only while fewer than 200 are stored (~count >
					// -201).
					if (text != null && ~NpcDefinition.lastAnim > -201) {
						UiStyle.friendNames[NpcDefinition.lastAnim] = id;

						IsaacRandom.friendDisplayNames[NpcDefinition.lastAnim] = text;

						FriendList.friendWorlds[NpcDefinition.lastAnim] = world;
						Flags.redrawSidebar = true;
						NpcDefinition.lastAnim++;
					}

					// friends on the current world first, then those online elsewhere
					boolean sorted = false;
					while (!sorted) {
						sorted = true;
						for (int i = 0; NpcDefinition.lastAnim - 1 > i; ++i) {
							// A swap happens when a friend not on the current world comes before
							// one on it, or when an offline friend (world 0) comes before one
							// online. The world, name and id arrays are swapped together so they
							// stay aligned.
							if (~NetworkClient.currentWorld != ~FriendList.friendWorlds[i] && FriendList.friendWorlds[i + 1] == NetworkClient.currentWorld || ~FriendList.friendWorlds[i] == -1 && ~FriendList.friendWorlds[1 + i] != -1) {
								int tmpWorld = FriendList.friendWorlds[i];
								FriendList.friendWorlds[i] = FriendList.friendWorlds[i - -1];
								FriendList.friendWorlds[1 + i] = tmpWorld;

								StringNode tmpName = IsaacRandom.friendDisplayNames[i];
								IsaacRandom.friendDisplayNames[i] = IsaacRandom.friendDisplayNames[1 + i];
								IsaacRandom.friendDisplayNames[1 + i] = tmpName;

								long tmpId = UiStyle.friendNames[i];
								UiStyle.friendNames[i] = UiStyle.friendNames[1 + i];
								UiStyle.friendNames[1 + i] = tmpId;

								Flags.redrawSidebar = true;
								sorted = false;
							}
						}
					}

					Skeleton.packetType = -1;

					return true;
				}

				if (Skeleton.packetType == 139) {
					if (MapState.fullscreenInterfaceId != -1) {
						TitleScreen.updateState(MapState.fullscreenInterfaceId, (byte) -22);
						MapState.fullscreenInterfaceId = -1;
					}

					ModelDefinition.idleCount = 1;
					TextInputs.inputText = BaseSprite.emptyText;

					Skeleton.packetType = -1;
					ActorManager.menuOpen = false;

					InputState.redrawChat = true;

					return true;
				}

				// Opcode 218 joins two shorts into one value: low 5 and high 2 give 5 + (2<<16) =
				// 131077.
				if (Skeleton.packetType == 218) {
					int low = Buffer.incoming.readUnsignedShortBig((byte) -91);

					int widgetId = Buffer.incoming.readIntMixedAlt((byte) -125);

					int high = Buffer.incoming.readUnsignedShortAdd(-957401312);

					NpcDefinition widget = EntityRegistry.lookup((byte) -38, widgetId);

					Skeleton.packetType = -1;

					widget.sideSpeed = low + (high << 16);

					return true;
				}

				// Opcode 172 clears an 8x8 chunk on the current plane. The chunk base is stored
				// for later region packets too.
				if (Skeleton.packetType == 172) {
					TileData.chunkY = Buffer.incoming.readUnsignedByte(-1025);
					Cursor.chunkX = Buffer.incoming.readUnsignedByteAdd(false);

					for (int x = Cursor.chunkX; x < Cursor.chunkX + 8; ++x) {
						for (int y = TileData.chunkY; TileData.chunkY + 8 > y; ++y) {
							// Only cached tiles are cleared and refreshed. A base within 8 of the
							// grid edge would index past tileCache and go to the generic catch.
							if (SceneLocRenderer.tileCache[Camera.plane][x][y] != null) {
								SceneLocRenderer.tileCache[Camera.plane][x][y] = null;
								Skeleton.refreshTile(7928, y, x);
							}
						}
					}

					Ticker obj = (Ticker) GameState.pendingSpawns.first(-14156);

					for (; obj != null; obj = (Ticker) GameState.pendingSpawns.next(true)) {
						// Pending spawns on this plane whose column and row fall within the chunk
						// get duration 0.
						if (Cursor.chunkX <= obj.column && Cursor.chunkX + 8 > obj.column
								&& ~TileData.chunkY >= ~obj.row && TileData.chunkY + 8 > obj.row
								&& Camera.plane == obj.layer) {
							obj.duration = 0;
						}
					}

					Skeleton.packetType = -1;

					return true;
				}

				// Opcode 39 is a game message. Text ending in the trade, duel or challenge suffix
				// becomes a request from the name before the separator. Such a request is dropped
				// when the name is on the ignore list or when chatFilter is not 0. Any other text
				// is added as message type 0.
				if (Skeleton.packetType == 39) {
					StringNode text = Buffer.incoming.readString(1);

					if (text.endsWith(Locations.tradeSuffix, (byte) 112)) {
						StringNode name = text.copyRange(text.indexOf(-34, TextStrings.separatorLabel), (byte) 116, 0);
						boolean ignored = false;
						// The name is turned into a base-37 long so it can be compared with the
						// ignore list entries.
						long nameLong = name.parseBase37((byte) 53);

						for (int i = 0; Locations.ignoreCount > i; ++i) {
							if (ActorManager.ignoreList[i] == nameLong) {
								ignored = true;
								break;
							}
						}

						if (!ignored && TextStrings.chatFilter == 0) {
							BufferAllocator.addMessage(4, name, (byte) 67, IntHashMap.msgTrade);
						}

						Skeleton.packetType = -1;
						return true;
					}

					if (text.endsWith(TextFactory.duelSuffix, (byte) 112)) {
						boolean ignored = false;
						StringNode name = text.copyRange(text.indexOf(-34, TextStrings.separatorLabel), (byte) 116, 0);
						long nameLong = name.parseBase37((byte) 114);

						for (int i = 0; ~i > ~Locations.ignoreCount; ++i) {
							if (ActorManager.ignoreList[i] == nameLong) {
								ignored = true;
								break;
							}
						}

						if (!ignored && TextStrings.chatFilter == 0) {
							BufferAllocator.addMessage(8, name, (byte) 84, StringDecoder.duelRequestText);
						}

						Skeleton.packetType = -1;
						return true;
					}

					if (text.endsWith(EntityList.challengeSuffix, (byte) 112)) {
						StringNode name = text.copyRange(text.indexOf(-34, TextStrings.separatorLabel), (byte) 116, 0);
						boolean ignored = false;
						long nameLong = name.parseBase37((byte) 60);
						for (int i = 0; ~Locations.ignoreCount < ~i; ++i) {
							if (~nameLong == ~ActorManager.ignoreList[i]) {
								ignored = true;
								break;
							}
						}

						if (!ignored && ~TextStrings.chatFilter == -1) {
							// The challenge text shown is the range from just after the separator
							// up to the length minus 9.
							BufferAllocator.addMessage(8, name, (byte) 112,
									text.copyRange(text.length(-123) - 9, (byte) 116, text.indexOf(-34, TextStrings.separatorLabel) + 1));
						}

						Skeleton.packetType = -1;
						return true;
					}

					BufferAllocator.addMessage(0, BaseSprite.emptyText, (byte) 117, text);

					Skeleton.packetType = -1;

					return true;
				}

				// Opcode 180 updates single slots of a container until the payload has been read
				// to packetSize.
				if (~Skeleton.packetType == -181) {
					Flags.redrawSidebar = true;
					NpcDefinition widget;

					int widgetId = Buffer.incoming.readIntMixed(bool);
					int containerId = Buffer.incoming.readUnsignedShortBig((byte) -109);

					if (~widgetId <= -1) {
						widget = EntityRegistry.lookup((byte) -38, widgetId);
						if (debugFlag != 0) {
							widget = null;
						}
					} else {
						widget = null;
					}

					while (~Buffer.incoming.position > ~ClientStateHandler.packetSize) {
						int slot = Buffer.incoming.readSmart(-64);
						int amount = 0;
						// A non-zero item id is followed by an amount byte, with 255 followed by
						// an int. Id 0 sends no amount and stores 0.
						int itemId = Buffer.incoming.readUnsignedShortBig((byte) -99);
						if (itemId != 0) {
							amount = Buffer.incoming.readUnsignedByte(-1025);
							if (amount == 255) {
								amount = Buffer.incoming.readIntMixed(false);
							}
						}

						// The slot must lie in 0..length-1 of the widget's tileIds; the container
						// update below runs either way.
						if (widget != null
								&& slot >= 0
								&& ~slot > ~widget.tileIds.length) {
							widget.tileIds[slot] = itemId;
							widget.colors[slot] = amount;
						}

						BaseBuffer.setItemSlot(-1 + itemId, containerId, slot, false, amount);
					}

					Skeleton.packetType = -1;

					KeyState.lastItemUpdate = GameState.cycle;
					return true;
				}

				// Opcode 102 sets a widget's scroll. Only widgets with size 0 are affected, and
				// the value is clamped to 0..(colorIndex - gridHeight).
				if (Skeleton.packetType == 102) {
					int scroll = Buffer.incoming.readUnsignedShortBig((byte) 79);
					NpcDefinition widget = EntityRegistry.lookup((byte) -38, Buffer.incoming.readIntMixed(bool));
					Skeleton.packetType = -1;
					if (widget != null && ~widget.size == -1) {
						if (~scroll > -1) {
							scroll = 0;
						}

						// With colorIndex 300 and gridHeight 100 the limit is 200. If colorIndex
						// is below gridHeight, this clamp runs second and leaves a negative value.
						if (scroll > widget.colorIndex - widget.gridHeight) {
							scroll = widget.colorIndex - widget.gridHeight;
						}

						widget.pitch = scroll;
					}

					return true;
				}

				// Opcode 82 opens the fullscreen interface and closes the other slots first.
				if (~Skeleton.packetType == -83) {
					int interfaceId = Buffer.incoming.readUnsignedShortBig((byte) 18);
					MapRenderer.loadInterface(-1, interfaceId);

					if (~MembershipPanel.lastSlotState != 0) {
						TitleScreen.updateState(MembershipPanel.lastSlotState, (byte) -22);
						TabArea.redrawTabs = true;
						MembershipPanel.lastSlotState = -1;
						Flags.redrawSidebar = true;
					}

					if (~NpcDefinition.lastSelected != 0) {
						TitleScreen.updateState(NpcDefinition.lastSelected, (byte) -22);
						NpcDefinition.lastSelected = -1;
						NetworkClient.resetFocus(false, 30);
					}

					if (~Archive.sidebarOverlayId != 0) {
						TitleScreen.updateState(Archive.sidebarOverlayId, (byte) -22);
						Archive.sidebarOverlayId = -1;
					}

					if (~RegionData.secondaryInterfaceId != 0) {
						TitleScreen.updateState(RegionData.secondaryInterfaceId, (byte) -22);
						RegionData.secondaryInterfaceId = -1;
					}

					if (~MapState.fullscreenInterfaceId != ~interfaceId) {
						TitleScreen.updateState(MapState.fullscreenInterfaceId, (byte) -22);
						MapState.fullscreenInterfaceId = interfaceId;
					}

					Archive.continueState = -1;

					TextStrings.renderModelSet(MapState.fullscreenInterfaceId, true);

					Skeleton.packetType = -1;
					InputState.redrawChat = true;
					return true;
				}

				// Opcode 105 is the int version of opcode 125, with the same checks and the same
				// rule that only changes are applied.
				if (~Skeleton.packetType == -106) {
					int varpId = Buffer.incoming.readUnsignedShort((byte) -113);
					int value = Buffer.incoming.readIntLittle(true);
					if (varpId >= 0 && varpId < Cursor.serverVarps.length && varpId < Ticker.clientVarps.length) {
						Cursor.serverVarps[varpId] = value;
						if (~value != ~Ticker.clientVarps[varpId]) {
							Ticker.clientVarps[varpId] = value;

							FileCache.applySetting(118, varpId);

							if (~InputBuffer.dialogInterfaceId != 0) {
								InputState.redrawChat = true;
							}

							Flags.redrawSidebar = true;
						}
					}

					EntityList.lastVarpUpdate = GameState.cycle;

					Skeleton.packetType = -1;
					return true;
				}

				// Opcode 69 resets depth and combatLevel when the animation id changes, or
				// whenever -1 is sent.
				if (~Skeleton.packetType == -70) {
					int animId = Buffer.incoming.readShortLittle(13800);
					NpcDefinition widget = EntityRegistry.lookup((byte) -38, Buffer.incoming.readIntLittle(true));
					if (~widget.overlayIndex != ~animId || animId == -1) {
						widget.overlayIndex = animId;
						widget.depth = 0;
						widget.combatLevel = 0;
					}

					Skeleton.packetType = -1;
					return true;
				}

				// Opcode 231 is a private message: sender id, a 16-bit high part and a 24-bit low
				// part of the message id, and a rights byte.
				if (~Skeleton.packetType == -232) {
					long id = Buffer.incoming.readLong((byte) 1);
					long high = (long) Buffer.incoming.readUnsignedShortBig((byte) 66);
					long low = Buffer.incoming.readMediumSigned((byte) -128);
					int rights = Buffer.incoming.readUnsignedByte(-1025);
					// With high 1 and low 5 the message id is 4294967301.
					long messageId = low + (high << 32);

					boolean ignored = false;

					// A message whose id is among the last 100 accepted is dropped as a duplicate.
					for (int i = 0; i < 100; ++i) {
						if (Cursor.recentMessageIds[i] == messageId) {
							ignored = true;
							break;
						}
					}

					// The ignore list applies only when rights is below 2 (~rights > -3).
					if (~rights > -3) {
						for (int i = 0; Locations.ignoreCount > i; ++i) {
							if (ActorManager.ignoreList[i] == id) {
								ignored = true;
								break;
							}
						}
					}

					if (!ignored && TextStrings.chatFilter == 0) {
						// Accepted ids go into a 100-entry ring: nextIndex 99 wraps to 0 and
						// overwrites the oldest.
						Cursor.recentMessageIds[MessageLog.nextIndex] = messageId;
						MessageLog.nextIndex = (1 + MessageLog.nextIndex) % 100;

						// Text is read only for accepted messages. Unread bytes do no harm because
						// the next packet resets the position.
						StringNode text = FileCache.readFileBuffer(Buffer.incoming, (byte) -125, 80).capitalize((byte) 104);

						// Rights 2 and 3 add a type 7 message with the admin prefix; rights 1 adds
						// type 7 with the tag sprite; any other value adds type 3 with the plain
						// name.
						if (rights == 2 || ~rights == -4) {
							BufferAllocator.addMessage(7,
									Cache.concat(new StringNode[]{RankIcons.adminPrefix, IsaacRandom.decodeBase37Name(id, 0).toUpperCaseLatin(-14211)}, true),
									(byte) 86,
									text);

							if (debugFlag == 0) {
								Skeleton.packetType = -1;
								return true;
							}
						}

						if (rights != 1) {
							BufferAllocator.addMessage(3, IsaacRandom.decodeBase37Name(id, 0).toUpperCaseLatin(-14211), (byte) 103, text);
							if (debugFlag != 0) {
								BufferAllocator.addMessage(7, Cache.concat(new StringNode[]{SceneRenderer.tagSprite, IsaacRandom.decodeBase37Name(id, 0).toUpperCaseLatin(-14211)},
										true), (byte) 95, text);
							}
						} else {
							BufferAllocator.addMessage(7,
									Cache.concat(new StringNode[]{SceneRenderer.tagSprite, IsaacRandom.decodeBase37Name(id, 0).toUpperCaseLatin(-14211)}, true),
									(byte) 95,
									text);
						}
					}

					Skeleton.packetType = -1;

					return true;
				}

				// Opcode 203 opens the secondary interface after closing the other slots.
				if (~Skeleton.packetType == -204) {
					int interfaceId = Buffer.incoming.readUnsignedShort((byte) -71);
					MapRenderer.loadInterface(-1, interfaceId);

					if (~MembershipPanel.lastSlotState != 0) {
						TitleScreen.updateState(MembershipPanel.lastSlotState, (byte) -22);
						TabArea.redrawTabs = true;
						MembershipPanel.lastSlotState = -1;
						Flags.redrawSidebar = true;
					}

					if (~MapState.fullscreenInterfaceId != 0) {
						TitleScreen.updateState(MapState.fullscreenInterfaceId, (byte) -22);
						MapState.fullscreenInterfaceId = -1;

						InputState.redrawChat = true;
					}

					if (~NpcDefinition.lastSelected != 0) {
						TitleScreen.updateState(NpcDefinition.lastSelected, (byte) -22);
						NpcDefinition.lastSelected = -1;
						NetworkClient.resetFocus(false, 30);
					}

					if (~Archive.sidebarOverlayId != 0) {
						TitleScreen.updateState(Archive.sidebarOverlayId, (byte) -22);
						Archive.sidebarOverlayId = -1;
					}

					if (~RegionData.secondaryInterfaceId != ~interfaceId) {
						TitleScreen.updateState(RegionData.secondaryInterfaceId, (byte) -22);
						RegionData.secondaryInterfaceId = interfaceId;
					}

					Archive.continueState = -1;

					if (ModelDefinition.idleCount != 0) {
						InputState.redrawChat = true;

						ModelDefinition.idleCount = 0;
					}

					TextStrings.renderModelSet(RegionData.secondaryInterfaceId, true);

					Skeleton.packetType = -1;
					return true;
				}

				// Opcode 45 only sets the chunk base that the region packets which follow use.
				if (Skeleton.packetType == 45) {
					TileData.chunkY = Buffer.incoming.readUnsignedByte(-1025);

					Cursor.chunkX = Buffer.incoming.readUnsignedByteAdd(false);

					Skeleton.packetType = -1;
					return true;
				}

				// Opcode 152 is a skill update: index, experience int and level. An index out of
				// range is read but ignored.
				if (Skeleton.packetType == 152) {
					Flags.redrawSidebar = true;
					int skill = Buffer.incoming.readUnsignedByteAdd(false);
					int experience = Buffer.incoming.readIntLittleEndian(29943);
					int level = Buffer.incoming.readUnsignedByteAdd(false);
					if (skill >= 0
							&& skill < InputState.skillExperience.length
							&& skill < Cache.skillLevels.length
							&& skill < TileData.skillBaseLevels.length) {
						InputState.skillExperience[skill] = experience;
						Cache.skillLevels[skill] = level;
						TileData.skillBaseLevels[skill] = 1;

						// The base level starts at 1 and becomes 2+i for the highest of the 98
						// thresholds reached. Experience at xpTable[0] but below xpTable[1] gives
						// 2, and reaching every threshold gives 99.
						for (int i = 0; i < 98; ++i) {
							if (~experience <= ~Renderable.xpTable[i]) {
								TileData.skillBaseLevels[skill] = 2 + i;
							}
						}
					}

					Skeleton.packetType = -1;

					return true;
				}

				// Opcode 44 puts a chat interface and a secondary interface on screen together,
				// closing the other slots first.
				if (~Skeleton.packetType == -45) {
					int chatId = Buffer.incoming.readUnsignedShortAdd(-957401312);
					int interfaceId = Buffer.incoming.readUnsignedShort((byte) -86);
					if (MapState.fullscreenInterfaceId != -1) {
						TitleScreen.updateState(MapState.fullscreenInterfaceId, (byte) -22);
						MapState.fullscreenInterfaceId = -1;

						InputState.redrawChat = true;
					}

					if (~NpcDefinition.lastSelected != 0) {
						TitleScreen.updateState(NpcDefinition.lastSelected, (byte) -22);
						NpcDefinition.lastSelected = -1;
						NetworkClient.resetFocus(false, 30);
					}

					if (Archive.sidebarOverlayId != -1) {
						TitleScreen.updateState(Archive.sidebarOverlayId, (byte) -22);
						Archive.sidebarOverlayId = -1;
					}

					if (RegionData.secondaryInterfaceId != interfaceId) {
						TitleScreen.updateState(RegionData.secondaryInterfaceId, (byte) -22);
						RegionData.secondaryInterfaceId = interfaceId;
					}

					if (~chatId != ~MembershipPanel.lastSlotState) {
						TitleScreen.updateState(MembershipPanel.lastSlotState, (byte) -22);
						MembershipPanel.lastSlotState = chatId;
					}

					if (~ModelDefinition.idleCount != -1) {
						InputState.redrawChat = true;

						ModelDefinition.idleCount = 0;
					}

					Archive.continueState = -1;

					TabArea.redrawTabs = true;
					Flags.redrawSidebar = true;

					TextStrings.renderModelSet(RegionData.secondaryInterfaceId, true);

					TextStrings.renderModelSet(MembershipPanel.lastSlotState, true);

					Skeleton.packetType = -1;
					return true;
				}

				if (Skeleton.packetType == 52) {
					Interpolator.areaFlag = Buffer.incoming.readUnsignedByte(-1025);

					Skeleton.packetType = -1;
					return true;
				}

				// Opcode 189 places the local player. flags 5 gives plane 2 (5 >> 1) and passes
				// true because the low bit is 1.
				if (Skeleton.packetType == 189) {
					int tileY = Buffer.incoming.readUnsignedByteAdd(false);
					int tileX = Buffer.incoming.readUnsignedByte(-1025);
					int flags = Buffer.incoming.readUnsignedByte(-1025);
					Camera.plane = flags >> 1;
					MapRenderer.localEntity.setPosition(~(flags & 1) == -2, tileX, 0, tileY);

					Skeleton.packetType = -1;

					return true;
				}

				// Opcode 239 sets a player option. The slot must be 1..5 and is stored at slot-1.
				// A text equal to nullText is stored as null. The option's flag is true when
				// priority is 0.
				if (Skeleton.packetType == 239) {
					int priority = Buffer.incoming.readNegatedUnsignedByte(-15850);

					StringNode text = Buffer.incoming.readString(1);

					int slot = Buffer.incoming.readUnsignedByte(-1025);

					if (~slot <= -2
							&& ~slot >= -6) {
						if (text.equalsIgnoreCase(BaseSprite.nullText, (byte) -38)) {
							text = null;
						}

						SceneLocRenderer.labelTexts[slot - 1] = text;
						ModelDefinition.flagTable[slot - 1] = priority == 0;
					}

					Skeleton.packetType = -1;

					return true;
				}

				// Opcode 220. The sidebar is redrawn only if tab 12 is selected.
				if (Skeleton.packetType == 220) {
					if (~KeyState.selectedTab == -13) {
						Flags.redrawSidebar = true;
					}

					Flags.sidebarPercent = Buffer.incoming.readUnsignedByte(-1025);

					Skeleton.packetType = -1;

					return true;
				}

				if (Skeleton.packetType == 49) {
					int soundId = Buffer.incoming.readUnsignedShortBig((byte) -86);
					int volume = Buffer.incoming.readUnsignedByte(-1025);
					int delay = Buffer.incoming.readUnsignedShortBig((byte) -105);

					SceneUtil.playSound(soundId, 0, volume, delay);

					Skeleton.packetType = -1;
					return true;
				}

				// Opcode 89 selects a registry entry by an int id.
				if (~Skeleton.packetType == -90) {
					int entryId = Buffer.incoming.readIntLittleEndian(29943);
					Renderable.selectedEntry = OutputPort.registry.lookup(entryId, 10954);

					Skeleton.packetType = -1;

					return true;
				}

				// Opcode 40 moves the camera to a tile. The position is set right away only when
				// acceleration is 100 or more, using the same tile-centre formula as opcode 76.
				if (Skeleton.packetType == 40) {
					MenuOptions.customCamera = true;

					FileBuffer.cameraTargetX = Buffer.incoming.readUnsignedByte(-1025);
					CameraTarget.tileY = Buffer.incoming.readUnsignedByte(-1025);
					Display.cameraTargetHeight = Buffer.incoming.readUnsignedShortBig((byte) -103);
					LocalConfig.cameraMoveSpeed = Buffer.incoming.readUnsignedByte(-1025);
					Cursor.cameraMoveAccel = Buffer.incoming.readUnsignedByte(-1025);

					if (Cursor.cameraMoveAccel >= 100) {
						ViewState.cameraX = 64 + FileBuffer.cameraTargetX * 128;
						PacketHandler.centerZ = 64 + CameraTarget.tileY * 128;
						// The camera height is the ground height at that point minus the sent
						// height.
						HeightState.cameraZ = Interpolator.getTileHeight(Camera.plane, PacketHandler.centerZ, ViewState.cameraX, (byte) -45) - Display.cameraTargetHeight;
					}

					Skeleton.packetType = -1;

					return true;
				}

				// Opcode 91 is a hint arrow. Type 1 reads one short. Types 2 to 6 pick an offset
				// within the tile (0, 64 or 128 on each axis), are then stored as type 2, and read
				// x, y and a byte. Type 10 reads one short.
				if (~Skeleton.packetType == -92) {
					RegionData.hintType = Buffer.incoming.readUnsignedByte(-1025);

					if (RegionData.hintType == 1) {
						ClientStateHandler.loadTickCount = Buffer.incoming.readUnsignedShortBig((byte) 86);
					}

					if (~RegionData.hintType <= -3 && RegionData.hintType <= 6) {
						if (RegionData.hintType == 2) {
							HintArrow.offsetX = 64;
							HintArrowState.offsetY = 64;
						}

						if (RegionData.hintType == 3) {
							HintArrowState.offsetY = 64;
							HintArrow.offsetX = 0;
						}

						if (~RegionData.hintType == -5) {
							HintArrowState.offsetY = 64;
							HintArrow.offsetX = 128;
						}

						if (RegionData.hintType == 5) {
							HintArrowState.offsetY = 0;
							HintArrow.offsetX = 64;
						}

						if (RegionData.hintType == 6) {
							HintArrow.offsetX = 64;
							HintArrowState.offsetY = 128;
						}

						// Because the type becomes 2 here, the type-10 check below cannot match
						// after this block.
						RegionData.hintType = 2;
						Skeleton.hintX = Buffer.incoming.readUnsignedShortBig((byte) 60);
						HintState.tileY = Buffer.incoming.readUnsignedShortBig((byte) -110);
						ObjectDefinition.unusedCounter = Buffer.incoming.readUnsignedByte(-1025);
					}

					if (~RegionData.hintType == -11) {
						HintConfig.resetFlag = Buffer.incoming.readUnsignedShortBig((byte) -105);
					}

					Skeleton.packetType = -1;

					return true;
				}

				// Opcode 43 sets the chunk base, then runs region sub-packets, each starting with
				// its own opcode byte, until the payload has been read to packetSize.
				if (Skeleton.packetType == 43) {
					TileData.chunkY = Buffer.incoming.readUnsignedByteNeg((byte) -103);
					Cursor.chunkX = Buffer.incoming.readUnsignedByteNeg((byte) -119);

					// a batch of region packets, each prefixed with its opcode
					while (Buffer.incoming.position < ClientStateHandler.packetSize) {
						Skeleton.packetType = Buffer.incoming.readUnsignedByte(-1025);
						InputBuffer.handleRegionPacket(false);
					}

					Skeleton.packetType = -1;

					return true;
				}

				// Opcode 38 closes every interface slot and clears idleCount.
				if (Skeleton.packetType == 38) {
					if (~MembershipPanel.lastSlotState != 0) {
						TitleScreen.updateState(MembershipPanel.lastSlotState, (byte) -22);
						MembershipPanel.lastSlotState = -1;

						TabArea.redrawTabs = true;
						Flags.redrawSidebar = true;
					}

					if (~MapState.fullscreenInterfaceId != 0) {
						TitleScreen.updateState(MapState.fullscreenInterfaceId, (byte) -22);

						InputState.redrawChat = true;

						MapState.fullscreenInterfaceId = -1;
					}

					if (~NpcDefinition.lastSelected != 0) {
						TitleScreen.updateState(NpcDefinition.lastSelected, (byte) -22);
						NpcDefinition.lastSelected = -1;
						NetworkClient.resetFocus(false, 30);
					}

					if (Archive.sidebarOverlayId != -1) {
						TitleScreen.updateState(Archive.sidebarOverlayId, (byte) -22);
						Archive.sidebarOverlayId = -1;
					}

					if (~RegionData.secondaryInterfaceId != 0) {
						TitleScreen.updateState(RegionData.secondaryInterfaceId, (byte) -22);
						RegionData.secondaryInterfaceId = -1;
					}

					if (ModelDefinition.idleCount != 0) {
						InputState.redrawChat = true;

						ModelDefinition.idleCount = 0;
					}

					Skeleton.packetType = -1;

					Archive.continueState = -1;

					return true;
				}

				// An unknown opcode is reported with the opcode history and size, then flushAll is
				// called.
				MapLoader.reportError("T1 - " + Skeleton.packetType + "," + Skeleton.previousPacketType + "," + Skeleton.olderPacketType + " - " + ClientStateHandler.packetSize, null, (byte) 106);
				AudioResampler.flushAll(false);

			} catch (IOException ioException) {
				// An IO failure hands over to the disconnect handling and the method still returns
				// true.
				ClientUtil.handleDisconnect(-8455);

			} catch (Exception exception) {
				// The report holds the opcode history, the size and the local player's first path
				// point plus the region base.
				String message = "T2 - " + Skeleton.packetType + "," + Skeleton.previousPacketType + "," + Skeleton.olderPacketType + " - " + ClientStateHandler.packetSize + "," + (CameraState.baseX + MapRenderer.localEntity.xPath[0]) + "," + (MembershipPanel.viewOffset - -MapRenderer.localEntity.yPath[0]) + " - ";
				// append at most the first 50 payload bytes
				for (int i = 0; ClientStateHandler.packetSize > i && ~i > -51; ++i) {
					message = message + Buffer.incoming.buffer[i] + ",";
				}
				MapLoader.reportError(message, exception, (byte) 72);
				AudioResampler.flushAll(false);
				return true;
			}
			return true;
		} catch (RuntimeException runtimeException) {
			// Runtime exceptions that escape are rethrown wrapped, tagged with the method and its
			// argument.
			throw ErrorWrapper.wrapException(runtimeException, "r.B(" + bool + ')');
		}
	}

	/**
	 * Draws the minimap for plane into the minimap image. If someFlag is false it stops after the
	 * tile shading, before walls and icons are drawn. Otherwise it draws walls and rebuilds the
	 * icon list from decoration tags on Camera.plane, which need not be the plane given.
	 */
	static final void buildMapRegion(int plane, boolean someFlag) {
		try {
			// Counts every call.
			frameTick++;

			int[] mapMinYs = Locations.minimapImage.pixels;
			int len = mapMinYs.length;
			for (int i = 0; len > i; ++i) {
				mapMinYs[i] = 0;
			}

			// Only tiles 1..102 on each axis are shaded, so the outer ring of the 104-tile grid
			// stays at 0.
			for (int y = 1; y < 103; ++y) {
				// rows run bottom-up in the 512-pixel-wide image, 4 pixels per tile
				int pixelOffset = 24628 - -(4 * (52736 + -(y * 512)));
				for (int x = 1; x < 103; ++x) {
					// A tile is shaded only when neither bit of 0x18 is set. Tiles on the plane
					// above with bit 8 set are also drawn onto this plane.
					if ((SceneFlags.tileFlags[plane][x][y] & 0x18) == 0) {
						Camera.scene.fillTileShades(mapMinYs, pixelOffset, 512, plane, x, y);
					}

					if (plane < 3
							&& ~(8 & SceneFlags.tileFlags[1 + plane][x][y]) != -1) {
						Camera.scene.fillTileShades(mapMinYs, pixelOffset, 512, 1 + plane, x, y);
					}
					pixelOffset += 4;
				}
			}

			// Each of the three 8-bit colour parts is 228..247, chosen at random, so the wall
			// colour varies a little between builds.
			int combined = (int) (Math.random() * 20.0) - -228
					+ ((238 + (int) (20.0 * Math.random()) - 10 << 8)
					+ (238 + (int) (Math.random() * 20.0) - 10 << 16));

			Locations.minimapImage.prepare();

			// Only the top 8-bit part is random here, 228..247 shifted left by 16.
			int shiftedTone = 238 + (int) (Math.random() * 20.0) - 10 << 16;

			if (!someFlag) {
				return;
			}

			for (int y = 1; y < 103; ++y) {
				for (int x = 1; x < 103; ++x) {
					if ((SceneFlags.tileFlags[plane][x][y] & 0x18) == 0) {
						SceneUtil.drawMinimapWall(plane, y, shiftedTone, -72, combined, x);
					}

					if (~plane > -4 && (SceneFlags.tileFlags[1 + plane][x][y] & 8) != 0) {
						SceneUtil.drawMinimapWall(plane + 1, y, shiftedTone, -114, combined, x);
					}
				}
			}

			// The icon list is rebuilt from scratch. The arrays below are filled from index 0
			// without a bound check on the count.
			Layer.mapIconCount = 0;

			for (int sx = 0; sx < 104; ++sx) {
				for (int sy = 0; sy < 104; ++sy) {
					int mapData = Camera.scene.getDecorationTag(Camera.plane, sx, sy);
					// A tag of 0 means no decoration (~tag != -1).
					if (~mapData != -1) {
						// Bits 14 to 28 of the tag select the definition: tag 0x8000 gives index
						// 2.
						int atlasIndex = mapData >> 14 & 0x7fff;

						int tileType = FileBuffer.loadDefinition(atlasIndex, (byte) 76).morphIndex;
						if (tileType >= 0) {
							int finalX = sx;
							int finalY = sy;

							// icons of these types stay on their tile, the rest wander a little
							if (tileType != 22 && ~tileType != -30 && ~tileType != -35 && tileType != 36
									&& tileType != 46 && ~tileType != -48 && ~tileType != -49) {
								int[][] clipGrid = Renderable.collisionMaps[Camera.plane].tileFlags;

								// Each step goes in one of four directions. It is taken only if it
								// stays inside the grid and within 3 tiles of the starting tile,
								// and only if the target tile has none of the blocking bits for
								// that direction set in the collision flags.
								for (int attempt = 0; attempt < 10; ++attempt) {
									int toggle = (int) (4.0 * Math.random());

									if (toggle == 0 && finalX > 0 && sx - 3 < finalX
											&& (0x1280108 & clipGrid[finalX - 1][finalY]) == 0) {
										--finalX;
									}

									if (~toggle == -2 && finalX < 103 && ~finalX > ~(3 + sx)
											&& ~(0x1280180 & clipGrid[1 + finalX][finalY]) == -1) {
										++finalX;
									}

									if (toggle == 2 && ~finalY < -1 && sy - 3 < finalY
											&& (0x1280102 & clipGrid[finalX][finalY - 1]) == 0) {
										--finalY;
									}

									if (toggle == 3 && finalY < 103 && sy + 3 > finalY
											&& (clipGrid[finalX][finalY - -1] & 0x1280120) == 0) {
										++finalY;
									}
								}
							}

							MapIconSprites.iconSprites[Layer.mapIconCount] = BufferAllocator.mapIconSprites[tileType];
							MapIconLayout.iconX[Layer.mapIconCount] = finalX;
							MapIconRows.iconY[Layer.mapIconCount] = finalY;
							++Layer.mapIconCount;
						}
					}
				}
			}
		} catch (RuntimeException runtimeException) {
			throw ErrorWrapper.wrapException(runtimeException, "r.A(" + plane + ',' + someFlag + ')');
		}
	}

	/**
	 * Releases the static labels, the size buffer and menuState by setting them to null. Any code
	 * that uses these fields afterwards sees null. A code other than -15552 also sets resetTimer
	 * to 56.
	 */
	public static void clearState(int code) {
		try {
			flashLabel = null;
			redTagLabel = null;
			tagLabel = null;
			secondaryFlashLabel = null;
			recentSizes = null;
			promptLabel = null;
			if (code != -15552) {
				PacketHandler.resetTimer = 56;
			}
			loadingLabelCopy = null;
			compassLabel = null;
			menuState = null;
			loadingLabel = null;
		} catch (RuntimeException runtimeException) {
			throw ErrorWrapper.wrapException(runtimeException, "r.C(" + code + ')');
		}
	}

	/**
	 * When skip is false and clickMode is 1 (~clickMode == -2), the click is tested against 14 tab
	 * rectangles: tabs 0 to 6 across the row near y 168..204 and tabs 7 to 13 across the row near
	 * y 466..503. A tab can be chosen only if its interface id is not -1. Every rectangle is
	 * tested in turn, so where edges overlap the later one wins: x=570 lies in both tab 0
	 * (539..573) and tab 1 (569..599), and ends on tab 1.
	 */
	static final void handleButtonClicks(boolean skip) {
		try {
			if (!skip) {

				// tab buttons: seven in the top row, seven in the bottom row
				if (~GameState.clickMode == -2) {

					if (
						~ClientUtil.clickX <= -540
						&& ~ClientUtil.clickX >= -574
						&& EntityRegistry.clickY >= 169
						&& EntityRegistry.clickY < 205
						&& HashTable.tabInterfaceIds[0] != -1
					) {
						TabArea.redrawTabs = true;
						KeyState.selectedTab = 0;
						Flags.redrawSidebar = true;
					}

					if (
						ClientUtil.clickX >= 569
						&& ~ClientUtil.clickX >= -600
						&& ~EntityRegistry.clickY <= -169
						&& ~EntityRegistry.clickY > -206
						&& HashTable.tabInterfaceIds[1] != -1
					) {
						TabArea.redrawTabs = true;
						KeyState.selectedTab = 1;
						Flags.redrawSidebar = true;
					}

					if (
						~ClientUtil.clickX <= -598
						&& ClientUtil.clickX <= 627
						&& EntityRegistry.clickY >= 168
						&& EntityRegistry.clickY < 205
						&& ~HashTable.tabInterfaceIds[2] != 0
					) {
						TabArea.redrawTabs = true;
						KeyState.selectedTab = 2;
						Flags.redrawSidebar = true;
					}

					if (
						~ClientUtil.clickX <= -626
						&& ClientUtil.clickX <= 669
						&& ~EntityRegistry.clickY <= -169
						&& ~EntityRegistry.clickY > -204
						&& HashTable.tabInterfaceIds[3] != -1
					) {
						KeyState.selectedTab = 3;
						TabArea.redrawTabs = true;
						Flags.redrawSidebar = true;
					}

					if (
						~ClientUtil.clickX <= -667
						&& ~ClientUtil.clickX >= -697
						&& ~EntityRegistry.clickY <= -169
						&& ~EntityRegistry.clickY > -206
						&& ~HashTable.tabInterfaceIds[4] != 0
					) {
						Flags.redrawSidebar = true;
						TabArea.redrawTabs = true;
						KeyState.selectedTab = 4;
					}

					if (
						ClientUtil.clickX >= 694
						&& ~ClientUtil.clickX >= -725
						&& EntityRegistry.clickY >= 168
						&& EntityRegistry.clickY < 205
						&& HashTable.tabInterfaceIds[5] != -1
					) {
						Flags.redrawSidebar = true;
						TabArea.redrawTabs = true;
						KeyState.selectedTab = 5;
					}

					if (
						~ClientUtil.clickX <= -723
						&& ClientUtil.clickX <= 756
						&& ~EntityRegistry.clickY <= -170
						&& EntityRegistry.clickY < 205
						&& HashTable.tabInterfaceIds[6] != -1
					) {
						TabArea.redrawTabs = true;
						Flags.redrawSidebar = true;
						KeyState.selectedTab = 6;
					}

					if (
						~ClientUtil.clickX <= -541
						&& ClientUtil.clickX <= 574
						&& ~EntityRegistry.clickY <= -467
						&& ~EntityRegistry.clickY > -503
						&& ~HashTable.tabInterfaceIds[7] != 0
					) {
						Flags.redrawSidebar = true;
						KeyState.selectedTab = 7;
						TabArea.redrawTabs = true;
					}

					if (
						ClientUtil.clickX >= 572
						&& ~ClientUtil.clickX >= -603
						&& ~EntityRegistry.clickY <= -467
						&& EntityRegistry.clickY < 503
						&& ~HashTable.tabInterfaceIds[8] != 0
					) {
						KeyState.selectedTab = 8;
						Flags.redrawSidebar = true;
						TabArea.redrawTabs = true;
					}

					if (ClientUtil.clickX >= 599
						&& ~ClientUtil.clickX >= -630
						&& EntityRegistry.clickY >= 466
						&& ~EntityRegistry.clickY > -504
						&& ~HashTable.tabInterfaceIds[9] != 0
					) {
						TabArea.redrawTabs = true;
						Flags.redrawSidebar = true;
						KeyState.selectedTab = 9;
					}

					if (
						ClientUtil.clickX >= 627
						&& ClientUtil.clickX <= 671
						&& EntityRegistry.clickY >= 467
						&& ~EntityRegistry.clickY > -503
						&& ~HashTable.tabInterfaceIds[10] != 0
					) {
						TabArea.redrawTabs = true;
						Flags.redrawSidebar = true;
						KeyState.selectedTab = 10;
					}

					if (
						~ClientUtil.clickX <= -670
						&& ClientUtil.clickX <= 699
						&& ~EntityRegistry.clickY <= -467
						&& EntityRegistry.clickY < 503
						&& ~HashTable.tabInterfaceIds[11] != 0
					) {
						Flags.redrawSidebar = true;
						KeyState.selectedTab = 11;
						TabArea.redrawTabs = true;
					}

					if (
						ClientUtil.clickX >= 696
						&& ClientUtil.clickX <= 726
						&& ~EntityRegistry.clickY <= -467
						&& ~EntityRegistry.clickY > -504
						&& HashTable.tabInterfaceIds[12] != -1
					) {
						TabArea.redrawTabs = true;
						KeyState.selectedTab = 12;
						Flags.redrawSidebar = true;
					}

					if (
						ClientUtil.clickX >= 724
						&& ~ClientUtil.clickX >= -759
						&& EntityRegistry.clickY >= 466
						&& ~EntityRegistry.clickY > -503
						&& ~HashTable.tabInterfaceIds[13] != 0
					) {
						TabArea.redrawTabs = true;
						Flags.redrawSidebar = true;
						KeyState.selectedTab = 13;
					}
				}

				// Counted on every call with skip false, whether or not a tab was hit.
				PacketHandler.updateCount++;
			}
		} catch (RuntimeException runtimeException) {
			throw ErrorWrapper.wrapException(runtimeException, "r.D(" + skip + ')');
		}
	}
}
