import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.GameServer;
import stubs.UpdateServer;

/**
 * Sound effects, area sounds and songs from the update-server stand-in, played by the started
 * client's sound engine: its silent device player pumps the mixer, and the tests pump it too.
 */
public class SoundEffectTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	private static UpdateServer server;
	private static client program;

	@BeforeClass
	public static void startTheClient() throws Exception {
		server = new UpdateServer(new File("stubs/data"), 0);
		new Thread(server::serve).start();
		System.setProperty("client.updateport", String.valueOf(server.port()));
		System.setProperty("client.cachedir", folder.getRoot().getPath());
		program = new client();
		program.init();
		program.startUp();
		tickUntil(() -> LoadingStages.stage >= 2);
	}

	@AfterClass
	public static void stopTheServer() throws Exception {
		server.close();
		System.clearProperty("client.updateport");
		System.clearProperty("client.cachedir");
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000L;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5L);
		}
	}

	private static void tickUntil(BooleanSupplier done) throws InterruptedException {
		waitFor(() -> {
			program.processTick();
			return done.getAsBoolean();
		});
	}

	/** The level of the next 256 samples that the pump produces. */
	private static long pump() {
		int[] buffer = new int[256];
		SampleProducer.fillSamples(buffer, 256);
		long level = 0;
		for (int sample : buffer)
			level += Math.abs(sample);
		return level;
	}

	@Test
	public void queuedEffectIsSynthesizedAndMixedIntoThePump() throws Exception {
		waitFor(() -> StreamLoader.cachedHash.getFile((byte) 0, 0, 0) != null && pump() == 0);
		SceneUtil.playSound(0, 0, 1, 0);
		PendingQueue.tickEffects((byte) -80);
		assertTrue(pump() > 0);
	}

	@Test
	public void areaSoundFallsWithDistanceAndARegionChangeStopsIt() throws Exception {
		waitFor(() -> StreamLoader.cachedHash.getFile((byte) 0, 1, 0) != null && pump() == 0);
		LocDefinition loc = new LocDefinition();
		// Opcode 78: effect 1 heard up to 10 tiles away.
		loc.decodeOpcodes(new ByteReader(new byte[] { 78, 0, 1, 10, 0 }), 100);
		LocUpdater.updateChildLocs(loc, true, 0, 0, 50, 50);
		long[] levels = new long[3];
		for (int tiles = 0; tiles < 3; tiles++) {
			SceneRenderer.updateAmbientSounds(0, 1, (byte) -128, 50 * 128 + tiles * 3 * 128, 50 * 128);
			levels[tiles] = pump();
		}
		assertTrue(levels[0] > levels[1] && levels[1] > levels[2] && levels[2] > 0);
		ByteReader.clearEntries(-6983);
		assertEquals(0, pump());
	}

	/** The notes that the MIDI player plays from now on. */
	private static List<Integer> notes() {
		List<Integer> notes = new CopyOnWriteArrayList<Integer>();
		AnimationSet.player.receiver = new Receiver() {
			public void send(MidiMessage message, long time) {
				if (message.getStatus() == ShortMessage.NOTE_ON)
					notes.add(((ShortMessage) message).getData1());
			}

			public void close() {
			}
		};
		return notes;
	}

	@Test
	public void songBytesReachTheMidiPlayer() throws Exception {
		Drawing.apply(-1, (byte) 0);
		List<Integer> notes = notes();
		waitFor(() -> NpcDefinition.clipCache.getFile((byte) 0, 1, 0) != null);
		Drawing.apply(1, (byte) 0);
		// The device player moves the song on: eighth notes at 120 a minute.
		waitFor(() -> notes.size() >= 3);
		assertEquals(List.of(60, 64, 67), notes.subList(0, 3));
		Drawing.apply(-1, (byte) 0);
		int played = notes.size();
		Thread.sleep(600L);
		assertEquals(played, notes.size());
	}

	@Test
	public void songCommandSwitchesTheMidiPlayerToThatSong() throws Exception {
		GameServer game = GameServer.start(0);
		Frame shown = GameShell.frame;
		GameShell.frame = new Frame(); // the key listener takes keys only with a frame
		try {
			ServerConfig.port = TextStrings.bufferSize = Ports.alternate = game.port(0);
			tickUntil(() -> LoginState.stage == 10);
			client.usernameInput = TextFactory.create(0, "singer");
			client.passwordInput = TextFactory.create(0, "secret");
			NetworkClient.resetFocus(false, 20);
			List<Integer> notes = notes();
			tickUntil(() -> LoginState.stage == 30);
			for (char key : "::song 2\n".toCharArray())
				IntHashMap.menuState.keyPressed(new KeyEvent(GameShell.frame, KeyEvent.KEY_PRESSED, 0L, 0,
						key == '\n' ? KeyEvent.VK_ENTER : KeyEvent.VK_UNDEFINED, key));
			// Song 2 falls from 72 to 60; 71 is in no other song.
			tickUntil(() -> notes.contains(71));
		} finally {
			game.stop();
			GameShell.frame.dispose();
			GameShell.frame = shown;
		}
	}
}
