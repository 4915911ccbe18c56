/*
 * Runs the client's login handshake as a stage machine kept in Login.stage, and receives AWT
 * keyboard, focus and mouse events for the game frame. updateLoginState moves the handshake
 * forward on each call as far as the bytes already received allow. It retries once on the other
 * port after a timeout or I/O failure. Key presses and releases go into 128-slot ring buffers that
 * other code reads. The mouse handlers write the pointer position and button state into shared
 * static fields. Most handlers are synchronized on the listener instance, and the static counters
 * count calls.
 */
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.net.Socket;
import java.security.SecureRandom;

final class InputHandler implements KeyListener, FocusListener, MouseListener, MouseMotionListener {
	static int keyPressCount;
	static int stepCount;
	static StringNode title;
	static int keyReleaseCount;
	static int tickCount;
	static Archive loginState;
	static BaseSprite sessionHandle;
	static int keyTypedCount;
	static int focusLostCount;
	static SceneList[] actorSlots = new SceneList[50];
	static int slotIndex;
	static int updateCount;
	static int focusGainCount;
	static int[] pressedKeys;
	static int idleFlag;
	static int spareCountUnused = 0;
	static StringNode[] pendingMessages;
	static int spareCount;
	static int[] keyCodes;

	/**
	 * Sets GameState.currentSession and counts each assignment in updateCount. A nonzero flag
	 * first clears the session through a nested call with flag 0, which does not nest again, so
	 * such a call adds 2 to updateCount.
	 */
	static final void setCurrentSession(Archive session, int flag) {
		try {
			if (flag != 0) {
				setCurrentSession(null, 0);
			}

			GameState.currentSession = session;
			updateCount++;
		} catch (RuntimeException ex) {
			throw ErrorWrapper.wrapException(ex, new StringBuffer("ca.A(").append(session != null ? "{...}" : "null").append(',').append(flag).append(')').toString());
		}
	}

	public InputHandler() {
	}

	/**
	 * Does nothing unless check is 90; otherwise drops the static arrays and references so they
	 * can be released.
	 */
	public static void resetState(byte check) {
		try {
			if (check != 90) {
				return;
			}

			actorSlots = null;
			keyCodes = null;
			sessionHandle = null;
			pendingMessages = null;
			loginState = null;
			title = null;
			pressedKeys = null;
		} catch (RuntimeException ex) {
			throw ErrorWrapper.wrapException(ex, new StringBuffer("ca.B(").append(check).append(')').toString());
		}
	}

	/**
	 * Each call handles the current stage and returns; the caller must call it repeatedly. Stages
	 * 0 to 5 can all run in one call, because each one ends by setting the next stage. From stage
	 * 6 on, each stage waits on ClientState.stream.available. Stages 8 and 10 always return before
	 * the timeout counter below.
	 */
	static final void updateLoginState(int check) {
		int flowFlag = client.flowFlag;
		try {
			stepCount++;

			try {
				// Stage 0: drop any old connection and start over
				if (Login.stage == 0) {
					if (ClientState.stream != null) {
						ClientState.stream.close(1);
						ClientState.stream = null;
					}

					LoginFlags.active = false;
					Login.stage = 1;
					tickCount = 0;
					Requests.socketRequest = null;
				}

				// Stage 1: wait for the socket to open
				if (Login.stage == 1) {
					if (Requests.socketRequest == null) {
						// The request is created once. A status of 1 means the socket opened and 2
						// means it failed; any other status leaves stage 1 in place for the next
						// call.
						Requests.socketRequest = Platform.signlink.openSocket(ServerConfig.port, 1);
					}

					if (Requests.socketRequest.status == 2) {
						// A failed open is thrown so it takes the same port-switch retry path as
						// any other I/O error.
						throw new IOException();
					}

					if (Requests.socketRequest.status == 1) {
						ClientState.stream = new SocketStream((Socket)Requests.socketRequest.result, Platform.signlink);
						Requests.socketRequest = null;
						Login.stage = 2;
					}
				}

				if (Login.stage == 2) {
					long hash = StringNode.nameHash = client.usernameInput.parseBase37((byte)77);
					MinimapState.outPacket.position = 0;
					// Java uses only the low six bits of a long shift distance; 26784080 & 63 is
					// 16. The result is bits 16 to 20 of the name hash, a value from 0 to 31.
					int hashBits = (int)(hash >> 26784080 & 31L);
					MinimapState.outPacket.writeByte(-2, 14);
					MinimapState.outPacket.writeByte(-2, hashBits);
					// Sends the 2 bytes just written: the byte 14 and the 5-bit hash.
					ClientState.stream.write(MinimapState.outPacket.buffer, 1885, 2, 0);
					Login.stage = 3;
					Buffer.incoming.position = 0;
				}

				int value;
				if (Login.stage == 3) {
					// The server answers with one byte; any value other than 0 goes to
					// LoginErrors.handle and ends this call.
					value = ClientState.stream.read(0);
					if (value != 0) {
						LoginErrors.handle(117, value);
						return;
					}

					Buffer.incoming.position = 0;
					Login.stage = 4;
				}

				// Stage 4: read the 8-byte server seed
				if (Login.stage == 4) {
					// Reads only what has arrived, capped at what the 8-byte seed still needs. For
					// example, with 5 bytes held and 6 available, it reads 3.
					if (Buffer.incoming.position < 8) {
						value = ClientState.stream.available(1);
						if (value > 8 - Buffer.incoming.position) {
							value = 8 - Buffer.incoming.position;
						}

						if (value > 0) {
							ClientState.stream.readFully(check - 24993, value, Buffer.incoming.position, Buffer.incoming.buffer);
							Buffer.incoming.position += value;
						}
					}

					if (Buffer.incoming.position == 8) {
						Buffer.incoming.position = 0;
						ArchiveIndex.serverSeed = Buffer.incoming.readLong((byte)1);
						Login.stage = 5;
					}
				}

				// Stage 5: send the login block and set up both ciphers
				if (Login.stage == 5) {
					SecureRandom random = new SecureRandom();
					// Two random ints below 99,999,999, then the server seed split in two. The
					// shift distance -1574815136 has low six bits equal to 32, so seeds[2] is the
					// high 32 bits and seeds[3] is the low 32 bits.
					int[] seeds = new int[]{(int)(9.9999999E7D * random.nextDouble()), (int)(random.nextDouble() * 9.9999999E7D), (int)(ArchiveIndex.serverSeed >> -1574815136), (int)ArchiveIndex.serverSeed};
					MinimapState.outPacket.position = 0;
					MinimapState.outPacket.writeByte(-2, 10);
					MinimapState.outPacket.writeInt(seeds[0], true);
					MinimapState.outPacket.writeInt(seeds[1], true);
					MinimapState.outPacket.writeInt(seeds[2], true);
					MinimapState.outPacket.writeInt(seeds[3], true);
					MinimapState.outPacket.writeInt(Platform.signlink.uid, true);
					MinimapState.outPacket.writeLong(-125, client.usernameInput.parseBase37((byte)105));
					MinimapState.outPacket.writeStream(2, client.passwordInput);
					// Encrypts the seeds, uid, name and password. The length byte below is
					// computed from the position after this call.
					MinimapState.outPacket.encryptRsa(check - 6342, ClientConfig.rsaModulus, Buffers.rsaExponent);
					LoginBlock.buffer.position = 0;
					// World type 40 starts the block with 18, plus 16 when flowFlag is nonzero;
					// every other world type writes only 16.
					if (WorldInfo.worldType == 40) {
						LoginBlock.buffer.writeByte(-2, 18);
						if (flowFlag != 0) {
							LoginBlock.buffer.writeByte(check - 2, 16);
						}
					} else {
						LoginBlock.buffer.writeByte(check - 2, 16);
					}

					// After this length byte come a 4-byte int, a 1-byte members flag and 13
					// checksums of 4 bytes each, which is 57 bytes, followed by the encrypted
					// block. The byte therefore counts everything after itself.
					LoginBlock.buffer.writeByte(check - 2, 57 - -MinimapState.outPacket.position);
					LoginBlock.buffer.writeInt(440, true);
					LoginBlock.buffer.writeByte(-2, WorldInfo.membersWorld ? 1 : 0);
					LoginBlock.buffer.writeInt(Packets.configIndex.checksum, true);
					LoginBlock.buffer.writeInt(client.interfaceIndex.checksum, true);
					LoginBlock.buffer.writeInt(Textures.textureIndex.checksum, true);
					LoginBlock.buffer.writeInt(MapRenderer.mapOwner.checksum, true);
					LoginBlock.buffer.writeInt(StreamLoader.cachedHash.checksum, true);
					LoginBlock.buffer.writeInt(CacheIndex.mapIndex.checksum, true);
					LoginBlock.buffer.writeInt(NpcDefinition.clipCache.checksum, true);
					LoginBlock.buffer.writeInt(KeyMapper.binaryIndex.checksum, true);
					LoginBlock.buffer.writeInt(Packets.soundIndex.checksum, true);
					LoginBlock.buffer.writeInt(GameState.musicIndex.checksum, true);
					LoginBlock.buffer.writeInt(Animations.animationIndex.checksum, true);
					LoginBlock.buffer.writeInt(WorldInfo.scriptIndex.checksum, true);
					LoginBlock.buffer.writeInt(InputHandler.loginState.checksum, true);
					LoginBlock.buffer.writeBytes(MinimapState.outPacket.buffer, MinimapState.outPacket.position, -120, 0);
					ClientState.stream.write(LoginBlock.buffer.buffer, check + 1885, LoginBlock.buffer.position, 0);
					// The outgoing cipher is keyed with the seeds before they change. The incoming
					// cipher then gets each seed plus 50, so a seed of 1000 becomes 1050 for
					// input.
					MinimapState.outPacket.initCipher(seeds, -22668);

					for (int index = 0; index < 4; ++index) {
						seeds[index] += 50;
					}

					Buffer.incoming.initCipher(seeds, check ^ 0xffffa774);
					Login.stage = 6;
				}

				// Stage 6: read the server's response code
				handshake: {
					if (Login.stage == 6 && ClientState.stream.available(check ^ 1) > 0) {
						value = ClientState.stream.read(0);
						// A 21 on world type 20 moves to stage 7 for a delayed retry. When
						// flowFlag is 0, a 2 moves to stage 9 for the account details. A 15 on
						// world type 40 is handled as a redirect. A 23 restarts the handshake
						// once; every other code, or a second 23, is reported as an error.
						if (value != 21 || WorldInfo.worldType != 20) {
							if (value == 2) {
								Login.stage = 9;
								if (flowFlag == 0) {
									break handshake;
								}
							}

							if (value == 15 && WorldInfo.worldType == 40) {
								LoginEvents.handleRedirect((byte)-18);
								return;
							}

							if (value != 23 || ServerConfig.retryCount >= 1) {
								LoginErrors.handle(122, value);
								return;
							}

							Login.stage = 0;
							++ServerConfig.retryCount;
							if (flowFlag != 0) {
								LoginErrors.handle(122, value);
								return;
							}
						} else {
							Login.stage = 7;
						}
					}
				}

				if (Login.stage == 7 && ClientState.stream.available(1) > 0) {
					// For example, a byte of 2 gives 2*60+180 = 300. Stage 8 shows 300/60 = 5 and
					// counts down one per call, so each shown unit lasts 60 calls.
					NumberText.reconnectDelay = ClientState.stream.read(0) * 60 + 180;
					Login.stage = 8;
				}

				// Stage 8: count down before trying again
				if (Login.stage == 8) {
					tickCount = 0;
					LoginDialog.showMessage((byte)96, LoginMessages.retryMessage, Cache.concat(new StringNode[]{Config.intToText(NumberText.reconnectDelay / 60, true), Buffers.secondsSuffix}, true), BaseSprite.emptyText);
					--NumberText.reconnectDelay;
					if (NumberText.reconnectDelay < 1) {
						Login.stage = 0;
					}

					return;
				}

				// Eight bytes are read here: rights, a flag that is true only for the value 1, a
				// 2-byte big-endian index, the member flag, one opcode byte and a 2-byte payload
				// size.
				if (Login.stage == 9 && ClientState.stream.available(1) >= 8) {
					ArchiveIndex.playerRights = ClientState.stream.read(0);
					Login.flagged = ~ClientState.stream.read(0) == -2;
					StreamLoader.lastIndex = ClientState.stream.read(0);
					StreamLoader.lastIndex <<= 8;
					StreamLoader.lastIndex += ClientState.stream.read(0);
					PlayerInfo.memberFlag = ClientState.stream.read(check);
					ClientState.stream.readFully(-24993, 1, 0, Buffer.incoming.buffer);
					Buffer.incoming.position = 0;
					Skeleton.packetType = Buffer.incoming.readOpcode(-102);
					ClientState.stream.readFully(-24993, 2, 0, Buffer.incoming.buffer);
					Buffer.incoming.position = 0;
					ClientStateHandler.packetSize = Buffer.incoming.readUnsignedShortBig((byte)105);
					Login.stage = 10;
				}

				if (Login.stage == 10) {
					// Waits until the whole payload given by the stage 9 size has arrived, then
					// finishes login and loads the map. It resets the packet type to -1 so no
					// packet is shown as pending.
					if (ClientState.stream.available(1) >= ClientStateHandler.packetSize) {
						Buffer.incoming.position = 0;
						ClientState.stream.readFully(-24993, ClientStateHandler.packetSize, 0, Buffer.incoming.buffer);
						Sequence.finishLogin(false);
						InputHandler.spareCount = -1;
						StringNode.loadMapData(false, true);
						Skeleton.packetType = -1;
					}

					return;
				}

				// Counts calls that stop between stages 0 and 7; stages 0 and 8 reset the count.
				// ~tickCount < -2001 holds once tickCount passes 2000.
				++tickCount;
				if (~tickCount < -2001) {
					if (ServerConfig.retryCount < 1) {
						++ServerConfig.retryCount;
						// Swaps between the two ports TextStrings.bufferSize and Ports.alternate,
						// then restarts from stage 0. Only one retry is allowed before the error
						// code -3 is reported.
						if (ServerConfig.port == TextStrings.bufferSize) {
							ServerConfig.port = Ports.alternate;
							if (flowFlag != 0) {
								ServerConfig.port = TextStrings.bufferSize;
							}
						} else {
							ServerConfig.port = TextStrings.bufferSize;
						}

						Login.stage = 0;
					} else {
						LoginErrors.handle(-78, -3);
					}
				}
			} catch (IOException ex) {
				// Holds when retryCount is below 1. I/O failures get the same single port swap;
				// the next failure reports error code -2.
				if (~ServerConfig.retryCount > -2) {
					++ServerConfig.retryCount;
					if (ServerConfig.port == TextStrings.bufferSize) {
						ServerConfig.port = Ports.alternate;
						if (flowFlag != 0) {
							ServerConfig.port = TextStrings.bufferSize;
						}
					} else {
						ServerConfig.port = TextStrings.bufferSize;
					}

					Login.stage = 0;
				} else {
					LoginErrors.handle(121, -2);
				}
			}
		} catch (RuntimeException ex) {
			throw ErrorWrapper.wrapException(ex, new StringBuffer("ca.C(").append(check).append(')').toString());
		}
	}

	static {
		pendingMessages = new StringNode[100];
		tickCount = 0;
		slotIndex = 0;
		pressedKeys = new int[5];
		title = TextFactory.create(-122, "Handel)4Duell");
		idleFlag = 0;
	}

	public final synchronized void keyPressed(KeyEvent event) {
		int flowFlag = client.flowFlag;
		try {
			// With no frame, the event is still counted and consumed, but no key is queued.
			if (GameShell.frame != null) {
				Globals.idleCycles = 0;
				int keyCode = event.getKeyCode();
				int key = -1;
				// Key codes outside the table give -1, and table entries with bit 0x80 set are not
				// reported on press.
				if (keyCode >= 0 && KeyTables.keyCodeMap.length > keyCode) {
					key = KeyTables.keyCodeMap[keyCode];
					if ((key & 0x80) != 0) {
						key = -1;
					}
				}

				int ch;
				// ~key == -102 means key 101. These five keys, including 0, get no character
				// unless flowFlag is nonzero.
				if (key == 85 || key == 80 || key == 84 || key == 0 || ~key == -102) {
					ch = -1;
					if (flowFlag != 0) {
						ch = KeyMapper.keyChar((byte)63, event);
					}
				} else {
					ch = KeyMapper.keyChar((byte)63, event);
				}

				// A negative index turns off the event queue. Writes wrap at 128 slots, and
				// reaching MapRenderer.odFlag sets the index to -1, which stops further writes.
				if (KeyState.eventIndex >= 0 && ~key <= -1) {
					KeyTables.eventQueue[KeyState.eventIndex] = key;
					KeyState.eventIndex = KeyState.eventIndex + 1 & 127;
					if (~KeyState.eventIndex == ~MapRenderer.odFlag) {
						KeyState.eventIndex = -1;
					}
				}

				// An entry is queued if either the key or the character is valid. The queue counts
				// as full when the next tail equals EventQueue.readIndex, so one slot stays empty
				// and a new entry is then dropped.
				if (~key <= -1 || ch >= 0) {
					int next = 1 + ClientState.keyQueueTail & 127;
					if (~EventQueue.readIndex != ~next) {
						KeyBuffer.codes[ClientState.keyQueueTail] = key;
						PacketHandler.recentSizes[ClientState.keyQueueTail] = ch;
						ClientState.keyQueueTail = next;
					}
				}
			}

			++keyPressCount;
			event.consume();
		} catch (RuntimeException ex) {
			throw ErrorWrapper.wrapException(ex, new StringBuffer("ca.keyPressed(").append(event != null ? "{...}" : "null").append(')').toString());
		}
	}

	public final synchronized void keyReleased(KeyEvent event) {
		try {
			++keyReleaseCount;
			if (GameShell.frame != null) {
				Globals.idleCycles = 0;
				int keyCode = event.getKeyCode();
				int key = -1;
				if (~keyCode <= -1 && KeyTables.keyCodeMap.length > keyCode) {
					// On release, the 0x80 bit is masked off instead of rejecting the key, so
					// every mapped key can queue a release.
					key = KeyTables.keyCodeMap[keyCode] & ~0x80;
					if (client.flowFlag != 0) {
						key = -1;
					}
				}

				// Releases are queued as the complement of the key
				if (~KeyState.eventIndex <= -1 && key >= 0) {
					// For example, key 12 is stored as -13, so readers can tell releases, which
					// are negative, from presses, which are zero or more.
					KeyTables.eventQueue[KeyState.eventIndex] = ~key;
					KeyState.eventIndex = KeyState.eventIndex - -1 & 127;
					if (~MapRenderer.odFlag == ~KeyState.eventIndex) {
						KeyState.eventIndex = -1;
					}
				}
			}

			event.consume();
		} catch (RuntimeException ex) {
			throw ErrorWrapper.wrapException(ex, new StringBuffer("ca.keyReleased(").append(event != null ? "{...}" : "null").append(')').toString());
		}
	}

	public final void keyTyped(KeyEvent event) {
		try {
			++keyTypedCount;
			// Characters are taken from keyPressed through KeyMapper.keyChar, so typed events are
			// only counted and consumed.
			event.consume();
		} catch (RuntimeException ex) {
			throw ErrorWrapper.wrapException(ex, new StringBuffer("ca.keyTyped(").append(event != null ? "{...}" : "null").append(')').toString());
		}
	}

	public final synchronized void focusLost(FocusEvent event) {
		try {
			++focusLostCount;
			if (GameShell.frame == null) {
				return;
			} else {
				// Turns off the key event queue in the same way as when it fills.
				KeyState.eventIndex = -1;
			}
		} catch (RuntimeException ex) {
			throw ErrorWrapper.wrapException(ex, new StringBuffer("ca.focusLost(").append(event != null ? "{...}" : "null").append(')').toString());
		}
	}

	public final void focusGained(FocusEvent event) {
		try {
			++focusGainCount;
		} catch (RuntimeException ex) {
			throw ErrorWrapper.wrapException(ex, new StringBuffer("ca.focusGained(").append(event != null ? "{...}" : "null").append(')').toString());
		}
	}

	/**
	 * The panel made from the second game-frame border sprite.
	 */
	static BaseSprite borderView;

	static int option7Count;
	static int useItemCount;

	/**
	 * Mouse events, for the instance registered as the mouse listener (MapLoader.ticker; its lock
	 * guards these values, which ClientStateHandler.saveState copies once per tick): the position
	 * in KeyDefaults.defaultKey (x) and FrameData.frameTick (y), the held button in
	 * NameList.status, the last press in PendingQueue.pendingHead (button, 1 left, 2 right),
	 * LoadStatus.loadState (x) and Animations.animName (y).
	 */
	public final synchronized void mousePressed(MouseEvent event) {
		// A press with meta held or with button 3 counts as 2; every other button, including the
		// middle one, counts as 1.
		int button = event.isMetaDown() || event.getButton() == MouseEvent.BUTTON3 ? 2 : 1;
		Globals.idleCycles = 0;
		LoadStatus.loadState = event.getX();
		Animations.animName = event.getY();
		PendingQueue.pendingHead = button;
		NameList.status = button;
		if (event.isPopupTrigger())
			event.consume();
	}

	public final synchronized void mouseReleased(MouseEvent event) {
		Globals.idleCycles = 0;
		// Clears only the held button; the last-press fields keep their values until the next
		// press.
		NameList.status = 0;
		if (event.isPopupTrigger())
			event.consume();
	}

	public final void mouseClicked(MouseEvent event) {
		if (event.isPopupTrigger())
			event.consume();
	}

	public final synchronized void mouseEntered(MouseEvent event) {
		// Entering and dragging update the pointer exactly as a move does.
		mouseMoved(event);
	}

	/**
	 * Leaving the canvas puts the position at -1, -1.
	 */
	public final synchronized void mouseExited(MouseEvent event) {
		Globals.idleCycles = 0;
		KeyDefaults.defaultKey = -1;
		FrameData.frameTick = -1;
	}

	public final synchronized void mouseDragged(MouseEvent event) {
		mouseMoved(event);
	}

	public final synchronized void mouseMoved(MouseEvent event) {
		Globals.idleCycles = 0;
		KeyDefaults.defaultKey = event.getX();
		FrameData.frameTick = event.getY();
	}
}
