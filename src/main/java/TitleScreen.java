/*
 * Holds title-screen state and helpers for the login and loading screens, packet flushing, input
 * listeners and stream parsing. drawScreen paints the current login stage into the lower box, then
 * copies the screen buffers onto the game canvas. readEntries reads a zero-terminated run of codes
 * from a ByteReader and passes each to readHeader, which fills the instance offsets. Each method
 * counts its calls in a static counter. Each method rethrows runtime errors through ErrorWrapper,
 * tagged with its arguments, where a non-null object shows as "{...}".
 */
import java.awt.Component;
import java.awt.Graphics;
import java.io.IOException;

final class TitleScreen extends Buffer
{
	static int drawCount;
	static StringNode titleText = TextFactory.create(122, "title)3jpg");
	static boolean ready;
	static StringNode worldText = TextFactory.create(57, "Welt");
	/**
	 * offsetY, offsetX and sizeHint are set only by readHeader, and only for a code equal to 1.
	 */
	int offsetY;
	int offsetX;
	static int updateCount;
	static int readCount;
	static int parseCount;
	static int listenerCount;
	static int flushCount;
	static int tick;
	static AnimationLoader emptyLoader;
	static BaseSprite cachedLabel;
	int sizeHint;
	static int spare;
	static StringNode selectedText;
	private static StringNode updatedMessage;
	static StringNode backRightImage;
	static StringNode currentText;
	static int[] slots;
	private static StringNode addFriendText;
	static long lastTime;

	static
	{
		ready = false;
		tick = 0;
		emptyLoader = new AnimationLoader();
		updatedMessage = TextFactory.create(33, "RuneScape has been updated(Q");
		slots = new int[50];
		backRightImage = TextFactory.create(-77, "backright1");
		// currentText and selectedText start as aliases of the update message and the add-friend
		// text.
		currentText = updatedMessage;
		addFriendText = TextFactory.create(120, "Add friend");
		selectedText = addFriendText;
	}
	
	
	public static void clearCaches(boolean keepMessage)
	{
		try
		{
			emptyLoader = null;
			backRightImage = null;
			cachedLabel = null;
			worldText = null;
			addFriendText = null;
			titleText = null;
			slots = null;
			selectedText = null;
			// updatedMessage and currentText are cleared only when the flag is true; the other
			// fields are cleared on every call.
			if (!keepMessage)
			{
				return;
			}
			updatedMessage = null;
			currentText = null;
		}
		catch (RuntimeException e)
		{
			throw ErrorWrapper.wrapException(e, "id.J(" + keepMessage + ')');
		}
	}
	
	
	/**
	 * The tag is not checked against the stream; readEntries always passes 125, so the tag test
	 * passes.
	 */
	private final void readHeader(ByteReader reader, int tag, int flags)
	{
		try
		{
			if (tag >= 123)
			{
				parseCount++;
				// Because ~x equals -x-1, this returns unless flags is 1; a code of 1 then reads a
				// big-endian unsigned short and two unsigned bytes, four bytes in all.
				if (~flags != -2)
				{
					return;
				}
				sizeHint = reader.readUnsignedShortBig((byte) -96);
				offsetX = reader.readUnsignedByte(-1025);
				offsetY = reader.readUnsignedByte(-1025);
			}
		}
		catch (RuntimeException e)
		{
			throw ErrorWrapper.wrapException(e, "id.L("
					+ (reader != null ? "{...}" : "null") + ',' + tag + ',' + flags + ')');
		}
	}

	
	final void readEntries(ByteReader reader, int kind)
	{
		
		int flag = client.flowFlag;
		try
		{
			readCount++;
			// Each nonzero byte is handed to readHeader as a code, and a zero byte ends the run;
			// the loop repeats only while the flow flag is 0.
			do
			{
				int code = reader.readUnsignedByte(-1025);
				if (~code == -1)
				{
					break;
				}
				readHeader(reader, 125, code);
			} while (flag == 0);
			// Any kind other than 90 also runs updateState with index -43.
			if (kind != 90)
			{
				updateState(-43, (byte) -85);
			}
		}
		catch (RuntimeException e)
		{
			throw ErrorWrapper.wrapException(e, "id.M(" + (reader != null ? "{...}" : "null") + ',' + kind
					+ ')');
		}

	}
	
	// Sends the queued outgoing packet every 50 calls, or at once when forced
	static final void flushOutput(byte mode, boolean force)
	{
		try
		{
			flushCount++;
			// IdleTimer.sortCount is shared, so the 50-call interval counts every caller of this
			// method.
			IdleTimer.sortCount++;
			if (IdleTimer.sortCount >= 50 || force)
			{
				// The counter is reset only when mode is below -90, so with a higher mode a due
				// flush does nothing and the count keeps growing.
				if (mode < -90)
				{
					IdleTimer.sortCount = 0;
					// After one failed write the errored flag stays set, and later flushes send
					// nothing.
					if (!NetStatus.errored && ClientState.stream != null)
					{
						MinimapState.outPacket.writeOpcode(225, -105);
						PacketStats.counter++;
						try
						{
							// The packet is sent from offset 0 up to its write position, and the
							// position is cleared only when the write succeeds.
							ClientState.stream.write(MinimapState.outPacket.buffer, 1885, MinimapState.outPacket.position, 0);
							MinimapState.outPacket.position = 0;
						}
						catch (IOException e)
						{
							NetStatus.errored = true;
						}
					}
				}
			}
		}
		catch (RuntimeException e)
		{
			throw ErrorWrapper.wrapException(e, "id.N(" + mode + ',' + force + ')');
		}
	}

	static final void addInputListeners(int kind, Component component)
	{
		try
		{
			// Only kind 92 registers listeners without first making a recursive call with a null
			// component.
			if (kind != 92)
			{
				addInputListeners(-54, (Component) null);
			}
			listenerCount++;
			// One shared ticker object receives mouse, mouse-motion and focus events.
			component.addMouseListener(MapLoader.ticker);
			component.addMouseMotionListener(MapLoader.ticker);
			component.addFocusListener(MapLoader.ticker);
		}
		catch (RuntimeException e)
		{
			throw ErrorWrapper.wrapException(e, "id.H(" + kind + ','
					+ (component != null ? "{...}" : "null") + ')');
		}
	}

	static final void drawScreen(int mode, BitmapFont snapshot, BitmapFont overlay)
	{
		int flag = client.flowFlag;
		try
		{
			drawCount++;
			OverlayArea.lowerBox.makeTarget(55);
			// The lower box becomes the draw target before the mode is checked, so a mode other
			// than 100 changes the target and draws nothing.
			if (mode != 100)
			{
				return;
			}
			// Stage 0 or 5 shows the loading bar. The outline is at y 62, and its inner fill is
			// three pixels per percent: at 50 percent, x 30 to 179 is filled and the 150 pixels
			// from x 180 are black.
			if (~LoginState.stage == -1 || LoginState.stage == 5)
			{
				int y = 20;
				snapshot.drawCentered(IsaacRandom.textCopy, 180, 74 - y, 16777215);
				int top = -y + 82;
				Raster2.drawRect(28, top, 304, 34, 9179409);
				Raster2.drawRect(29, 1 + top, 302, 32, 0);
				Raster2.fillRect(30, top - -2, LoadProgress.percent * 3, 30, 9179409);
				Raster2.fillRect(30 - -(LoadProgress.percent * 3), top + 2, -(3 * LoadProgress.percent) + 300, 30, 0);
				snapshot.drawCentered(client.loadingText, 180, 105 - y, 16777215);
			}
			// Stage 20 shows the header lines with the username and the password text.
			if (~LoginState.stage == -21)
			{
				Backgrounds.cachedModel.drawClipped(0, 0);
				int y = 40;
				snapshot.drawCentered(client.headerLine1, 180, y, 16776960, true);
				y += 15;
				snapshot.drawCentered(client.headerLine2, 180, y, 16776960, true);
				y += 15;
				snapshot.drawCentered(client.headerLine3, 180, y, 16776960, true);
				y += 15;
				y += 10;
				snapshot.drawText(Cache.concat(new StringNode[] { Buffer.firstPrompt, client.usernameInput }, true), 90, y, 16777215, true);
				y += 15;
				snapshot.drawText(Cache.concat(new StringNode[] { SceneRenderer.mainSprite, client.passwordInput.copy(102) }, true), 92, y,
						16777215, true);
				y += 15;
			}
		 label_1: {
				// Stage 10 picks a panel by login screen: 2 is the login form, 3 is a message with
				// a cancel button, and 0 is a title with two option buttons.
				if (~LoginState.stage == -11)
				{
					Backgrounds.cachedModel.drawClipped(0, 0);
					if (~Ticker.loginScreen != -1)
					{
						if (~Ticker.loginScreen == -3)
						{
							int y = 100;
							int top = 40;
							int mid = 150;
							snapshot.drawCentered(client.headerLine1, 180, top, 16776960, true);
							top += 15;
							snapshot.drawCentered(client.headerLine2, 180, top, 16776960, true);
							top += 15;
							snapshot.drawCentered(client.headerLine3, 180, top, 16776960, true);
							top += 15;
							top += 10;
							// The focused input line gets a blinking cursor
							snapshot.drawText(Cache.concat(new StringNode[] { Buffer.firstPrompt, client.usernameInput,
									((GameState.cycle % 40 >= 20 ? 0 : 1) & (~LoginFocus.activeField != -1 ? 0 : 1)) == 0 ? client.blankText
											: MenuOptions.textYellowStar }, true), 90, top, 16777215, true);
							top += 15;
							snapshot.drawText(Cache.concat(new StringNode[] { SceneRenderer.mainSprite, client.passwordInput.copy(102),
									((~(GameState.cycle % 40) <= -21 ? 0 : 1) & (~LoginFocus.activeField != -2 ? 0 : 1)) == 0 ? client.blankText
											: MenuOptions.textYellowStar }, true), 92, top, 16777215, true);
							top += 15;
							// A button sprite is drawn 73 pixels left of and 20 above its label's
							// centre, so a button centred at x 100 starts at x 27.
							Buttons.modelCache.drawClipped(y - 73, -20 + mid);
							snapshot.drawCentered(ButtonLabels.leftButtonText, y, 5 + mid, 16777215, true);
							int rightX = 260;
							Buttons.modelCache.drawClipped(-73 + rightX, -20 + mid);
							snapshot.drawCentered(GameString.cancelText, rightX, mid - -5, 16777215, true);
							// With flowFlag 0 control leaves the block here; otherwise it goes on
							// to the screen-3 test.
							if (flag == 0)
							{
								break label_1;
							}
						}
						if (~Ticker.loginScreen != -4)
						{
							break label_1;
						}
						snapshot.drawCentered(Prompts.heading, 180, 40, 16776960, true);
						int y = 65;
						int top = 180;
						snapshot.drawCentered(Messages.line1, 180, y, 16777215, true);
						y += 15;
						snapshot.drawCentered(BaseSprite.line2, 180, y, 16777215, true);
						y += 15;
						int mid = 150;
						snapshot.drawCentered(Hints.line3, 180, y, 16777215, true);
						y += 15;
						snapshot.drawCentered(Names.lastName, 180, y, 16777215, true);
						y += 15;
						Buttons.modelCache.drawClipped(-73 + top, -20 + mid);
						snapshot.drawCentered(GameString.cancelText, top, 5 + mid, 16777215, true);
						if (flag == 0)
						{
							break label_1;
						}
					}
					int y = 80;
					snapshot.drawCentered(Notices.title, 180, y, 16776960, true);
					y += 30;
					int top = 100;
					int mid = 120;
					Buttons.modelCache.drawClipped(top - 73, mid - 20);
					snapshot.drawTextInBox(Options.defaultLabel, -73 + top, mid - 20, 144, 40, 16777215, true, 1, 1,
							0);
					int rightX = 260;
					Buttons.modelCache.drawClipped(-73 + rightX, mid - 20);
					snapshot.drawTextInBox(AnimationLoader.secondOptionText, -73 + rightX, mid - 20, 144, 40, 16777215, true, 1, 1, 0);
				}
			}
			LocDefinition.blendPalettes((byte) -13);
			try
			{
				Graphics graphics = PendingQueue.gameCanvas.getGraphics();
				OverlayArea.lowerBox.paintBuffer(171, 202, (byte) -12, graphics);
				SceneLocRenderer.leftPanel.paintBuffer(0, 0, (byte) -12, graphics);
				DrawState.rightPanel.paintBuffer(0, 637, (byte) -12, graphics);
				// The side and top panels are painted only while SceneState.running is set;
				// clearing it limits that to one frame until it is set again.
				if (!SceneState.running)
				{
					return;
				}
				SceneState.running = false;
				TitleArea.topPanel.paintBuffer(0, 128, (byte) -12, graphics);
				LoginArea.upperBox.paintBuffer(371, 202, (byte) -12, graphics);
				BottomArea.leftStrip.paintBuffer(265, 0, (byte) -12, graphics);
				EntityLookup.rightStrip.paintBuffer(265, 562, (byte) -12, graphics);
				SideArea.leftCorner.paintBuffer(171, 128, (byte) -12, graphics);
				MenuParams.rightCorner.paintBuffer(171, 562, (byte) -12, graphics);
			}
			catch (Exception e)
			{
				PendingQueue.gameCanvas.repaint();
			}
		}
		catch (RuntimeException e)
		{
			throw ErrorWrapper.wrapException(e, "id.K(" + mode + ','
					+ (snapshot != null ? "{...}" : "null") + ','
					+ (overlay != null ? "{...}" : "null") + ')');
		}
	}

	static final void updateState(int index, byte guard)
	{
		try
		{
			// A guard other than -22 first calls addInputListeners with kind -94 and a null
			// component.
			if (guard != -22)
			{
				addInputListeners(-94, (Component) null);
			}
			updateCount++;
			ActorManager.unloadInterface(index, (byte) -86);
		}
		catch (RuntimeException e)
		{
			throw ErrorWrapper.wrapException(e, "id.I(" + index + ',' + guard + ')');
		}
	}

	public TitleScreen()
	{
	}

	/** The first frame border piece, sized to its sprite. */
	static BaseSprite borderView;
	/** Set once the title screen's assets are loaded (NpcDefinition.loadResources). */
	static boolean loaded;
	/** Width of the open right-click menu. */
	static int menuWidth;
}
