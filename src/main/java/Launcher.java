import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * Does the applet host's part: a window for the 765x503 applet, a stub whose code base is a
 * setting (the system property client.codebase, by default this machine), then init and start.
 */
public final class Launcher implements AppletStub {

	private final URL codeBase;

	Launcher(URL codeBase) {
		this.codeBase = codeBase;
	}

	public static void main(String[] args) throws MalformedURLException {
		// Without the client.codebase setting, the code base is this machine's HTTP root.
		launch(new URL(System.getProperty("client.codebase", "http://localhost/")));
	}

	/**
	 * Shows the client in a new window and starts it.
	 */
	static client launch(URL codeBase) {
		client applet = new client();
		applet.setStub(new Launcher(codeBase));
		Frame window = new Frame("Game client");
		GameShell.frame = window;
		window.setResizable(false);
		window.add(applet);
		window.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent event) {
				// The applet is stopped and destroyed before the window goes away and the process
				// exits.
				applet.stop();
				applet.destroy();
				window.dispose();
				System.exit(0);
			}
		});
		applet.init();
		// The preferred size must be set before pack, which sizes the window to fit the 765x503
		// applet.
		applet.setPreferredSize(new Dimension(GameShell.WIDTH, GameShell.HEIGHT));
		window.pack();
		window.setVisible(true);
		applet.start();
		return applet;
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public URL getDocumentBase() {
		return codeBase;
	}

	@Override
	public URL getCodeBase() {
		return codeBase;
	}

	/**
	 * The applet parameters' defaults for this machine: world 1 (the game server stand-in's), not
	 * a members world, full detail.
	 */
	private static final Map<String, String> PARAMETERS = Map.of("worldid", "1", "members", "0", "lowmem", "0");

	/**
	 * The applet parameter name: the setting client.name, else its default.
	 */
	@Override
	public String getParameter(String name) {
		// A client.name setting wins over the default; a name with neither a setting nor a default
		// gives null.
		return System.getProperty("client." + name, PARAMETERS.get(name));
	}

	@Override
	public AppletContext getAppletContext() {
		return null;
	}

	@Override
	public void appletResize(int width, int height) {
	}
}
