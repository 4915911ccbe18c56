import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;

/**
 * The applet base: it makes the game canvas (PendingQueue.gameCanvas) with its input listeners,
 * runs the game loop on its own thread, 50 ticks a second, and draws the loading bar with AWT
 * until the game draws for itself.
 */
abstract class GameShell extends Applet implements Runnable {

	static final int WIDTH = 765;
	static final int HEIGHT = 503;
	/**
	 * Milliseconds a game tick lasts.
	 */
	static final int TICK_LENGTH = 20;

	/**
	 * The window that shows the applet when the launcher starts it; null inside a browser.
	 */
	static Frame frame;

	private Thread thread;
	private volatile boolean stopping;
	private int loadingPercent;
	/**
	 * The loading bar's text; the bar is redrawn on exposure while this is not null, and null
	 * once the game draws for itself.
	 */
	String loadingText = "";

	/**
	 * Loads what the game needs before the loop starts. Runs on the game thread.
	 */
	abstract void startUp();

	/**
	 * One game tick: input, network, the world.
	 */
	abstract void processTick();

	/**
	 * Draws one frame.
	 */
	abstract void processFrame();

	@Override
	public final void init() {
		// The applet parameters the client has fields for: its world, a members world, low memory.
		NetworkClient.currentWorld = Integer.parseInt(getParameter("worldid"));
		// "1".equals is false for a missing parameter, so an absent flag counts as off.
		WorldInfo.membersWorld = "1".equals(getParameter("members"));
		if ("1".equals(getParameter("lowmem")))
			StringNode.clearState((byte) -6);
		setLayout(null);
		setSize(WIDTH, HEIGHT);
		Canvas canvas = new Canvas() {
			@Override
			public void update(Graphics graphics) {
				// Canvas.update clears the canvas before paint. Calling paint directly skips that
				// clear and its flicker.
				paint(graphics);
			}

			@Override
			public void paint(Graphics graphics) {
				if (loadingText != null) {
					drawLoadingBar(loadingPercent, loadingText);
				} else {
					// The game draws for itself: it draws the whole frame again.
					SceneState.running = true;
				}
			}
		};
		canvas.setBounds(0, 0, WIDTH, HEIGHT);
		// Stops Tab from moving focus, so the key listener receives Tab.
		canvas.setFocusTraversalKeysEnabled(false);
		add(canvas);
		canvas.addKeyListener(IntHashMap.menuState);
		canvas.addFocusListener(IntHashMap.menuState);
		TitleScreen.addInputListeners(92, canvas);
		PendingQueue.gameCanvas = canvas;
	}

	@Override
	public final synchronized void start() {
		// Synchronized, so two start calls cannot make two game threads. A start while the thread
		// runs does nothing.
		if (thread == null) {
			stopping = false;
			thread = new Thread(this, "game");
			thread.start();
		}
	}

	@Override
	public final void destroy() {
		stopping = true;
		Thread running = thread;
		// A thread cannot join itself, so the wait is skipped when destroy runs on the game
		// thread.
		if (running != null && running != Thread.currentThread()) {
			try {
				running.join(2000L);
			} catch (InterruptedException interrupted) {
				Thread.currentThread().interrupt();
			}
			// If the game thread still runs after 2 s, the static state is left in place because
			// that thread may still use it.
			if (running.isAlive())
				return;
		}
		// The game has stopped: its listeners leave the canvas, then the static state goes (the
		// key listener, IntHashMap.menuState, once it is off the canvas).
		Canvas canvas = PendingQueue.gameCanvas;
		if (canvas != null) {
			ActorManager.removeListeners((byte) 100, canvas);
			ByteReader.detachListeners(canvas, 100);
		}
		TextStrings.stopThread(0);
		AudioResampler.clearFields(-50);
		InputHandler.resetState((byte) 90);
		IntHashMap.clearReferences(-1);
		MembershipPanel.clearMessage(-4308);
		Model.releaseCaches();
		Raster2.releasePixels();
		SceneRenderer.resetStaticState(false);
		SoundSynthesizer.releaseBuffers();
		TextStrings.clearStrings(7759444);
		TickScheduler.clearTable();
		Trajectory.clearLabels(1024);
	}

	@Override
	public final void run() {
		try {
			startUp();
			GameTimer timer = new FrameTimer();
			Timers.timer = timer;
			while (!stopping) {
				// The number of 20 ms ticks due. Several ticks run before one frame when drawing
				// falls behind.
				int ticks = timer.waitForFrame(1, TICK_LENGTH, 0);
				for (int tick = 0; tick < ticks; tick++) {
					processTick();
				}
				processFrame();
			}
		} catch (Exception exception) {
			ErrorLogger.reportError("game loop", exception, (byte) 126);
			// The error shows in the bar. A null message gives "Error: null".
			drawLoadingBar(loadingPercent, "Error: " + exception.getMessage());
		} finally {
			// Cleared however the loop ends, so a later start can make a new thread.
			thread = null;
		}
	}

	/**
	 * Draws the loading bar: a red frame in the middle of the canvas, filled percent times 3
	 * pixels, with the text centred on it.
	 */
	final void drawLoadingBar(int percent, String text) {
		loadingPercent = percent;
		loadingText = text;
		Canvas target = PendingQueue.gameCanvas;
		if (target == null) {
			return;
		}
		Graphics graphics = target.getGraphics();
		if (graphics == null) {
			return;
		}
		try {
			Color red = new Color(0x8c1111);
			// Centres a 304 by 34 box: 765 / 2 - 152 = 230 and 503 / 2 - 18 = 233.
			int x = WIDTH / 2 - 152;
			int y = HEIGHT / 2 - 18;
			graphics.setColor(Color.black);
			graphics.fillRect(0, 0, WIDTH, HEIGHT);
			graphics.setColor(red);
			graphics.drawRect(x, y, 303, 33);
			// A percent of 0 to 100 fills 0 to 300 pixels inside the frame.
			graphics.fillRect(x + 2, y + 2, percent * 3, 30);
			graphics.setFont(new Font("Helvetica", Font.BOLD, 13));
			FontMetrics metrics = graphics.getFontMetrics();
			graphics.setColor(Color.white);
			graphics.drawString(text, (WIDTH - metrics.stringWidth(text)) / 2, y + 22);
		} finally {
			// Graphics from getGraphics must be disposed. Doing it in finally means an exception
			// does not keep it.
			graphics.dispose();
		}
	}
}
