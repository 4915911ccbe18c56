import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sound effects, area sounds and songs from the update-server stand-in, played by the started
 * client's sound engine: its silent device player pumps the mixer, and the tests pump it too.
 */
public class SoundEffectTest {

	@BeforeClass
	public static void startTheClient() throws Exception {
		// The client start returns is not kept. The tests reach its sound engine through static
		// fields.
		StandIns.start();
		StandIns.logIn("singer", 30);
	}

	@AfterClass
	public static void stop() throws Exception {
		StandIns.stop();
	}

	/** The level of the next 256 samples that the pump produces. */
	private static long pump() {
		// The level is the sum of absolute values, so it is 0 only for 256 silent samples.
		int[] buffer = new int[256];
		SampleProducer.fillSamples(buffer, 256);
		long level = 0;
		for (int sample : buffer)
			level += Math.abs(sample);
		return level;
	}

	@Test
	public void packet49PlaysTheEffectThroughThePump() throws Exception {
		// Waits, without ticking, until earlier sound has died out, so the later nonzero level can
		// only come from packet 49.
		StandIns.waitFor(() -> pump() == 0);
		// u16 effect 0, u8 once, u16 no delay.
		StandIns.server.session("singer").send(49, new byte[] { 0, 0, 1, 0, 0 });
		StandIns.tickUntil(() -> pump() > 0);
	}

	@Test
	public void areaSoundFallsWithDistanceAndARegionChangeStopsIt() throws Exception {
		// Pumps until file 1 of that index is present and the output is silent.
		StandIns.waitFor(() -> StreamLoader.cachedHash.getFile((byte) 0, 1, 0) != null && pump() == 0);
		LocDefinition loc = new LocDefinition();
		// Opcode 78: effect 1 heard up to 10 tiles away.
		loc.decodeOpcodes(new ByteReader(new byte[] { 78, 0, 1, 10, 0 }), 100);
		LocUpdater.updateChildLocs(loc, true, 0, 0, 50, 50);
		long[] levels = new long[3];
		for (int tiles = 0; tiles < 3; tiles++) {
			// Each step puts the listener 3 more tiles away: 0, 3 and then 6 tiles, all inside the
			// 10-tile range, so every level stays above 0.
			SceneRenderer.updateAmbientSounds(0, 1, (byte) -128, 50 * 128 + tiles * 3 * 128, 50 * 128);
			levels[tiles] = pump();
		}
		assertTrue(levels[0] > levels[1] && levels[1] > levels[2] && levels[2] > 0);
		ByteReader.clearEntries(-6983);
		assertEquals(0, pump());
	}

	/** The notes that the MIDI player plays from now on. */
	private static List<Integer> notes() {
		// The receiver may be called from the player's thread while the test thread reads the
		// list.
		List<Integer> notes = new CopyOnWriteArrayList<Integer>();
		AnimationSet.player.receiver = new Receiver() {
			public void send(MidiMessage message, long time) {
				// Data byte 1 of a note-on message is the key number.
				if (message.getStatus() == ShortMessage.NOTE_ON)
					notes.add(((ShortMessage) message).getData1());
			}

			public void close() {
			}
		};
		return notes;
	}

	@Test
	public void songCommandSwitchesTheMidiPlayerToThatSong() throws Exception {
		List<Integer> notes = notes();
		StandIns.type("::song 2\n");
		// Song 2 falls from 72 to 60; 71 is in no other song.
		StandIns.tickUntil(() -> notes.contains(71));
	}
}
