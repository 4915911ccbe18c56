import java.io.ByteArrayInputStream;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;

/**
 * Plays songs and jingles, which are standard MIDI files, through the Java sound sequencer. An
 * instance is the device (AnimationSet.player); where no sequencer can be opened it stays silent.
 * The static play loads a song from a music archive and hands it to ObjectDefinition.writeBuffer,
 * which drives the device.
 */
final class MidiPlayer {

	private Sequencer sequencer;
	private Receiver receiver;

	MidiPlayer() {
		try {
			sequencer = MidiSystem.getSequencer(true);
			sequencer.open();
			receiver = MidiSystem.getReceiver();
		} catch (Exception e) {
			sequencer = null;
			receiver = null;
		}
	}

	/**
	 * Plays the MIDI file in data from the start, looping it if loop is set, at volume (0 to
	 * 255).
	 */
	final void play(boolean loop, int check, byte[] data, int volume) {
		if (sequencer == null)
			return;
		try {
			Sequence sequence = MidiSystem.getSequence(new ByteArrayInputStream(data));
			sequencer.stop();
			sequencer.setSequence(sequence);
			sequencer.setTickPosition(0L);
			sequencer.setLoopCount(loop ? Sequencer.LOOP_CONTINUOUSLY : 0);
			setVolume(volume, check);
			sequencer.start();
		} catch (Exception e) {
			// A file the sequencer cannot read is not played.
		}
	}

	/**
	 * Sets the main volume (controller 7) of all 16 channels; 0 to 255 maps to 0 to 127.
	 */
	final void setVolume(int volume, int check) {
		if (receiver == null)
			return;
		int value = Math.max(0, Math.min(127, volume >> 1));
		try {
			for (int channel = 0; channel < 16; channel++) {
				ShortMessage message = new ShortMessage();
				message.setMessage(ShortMessage.CONTROL_CHANGE, channel, 7, value);
				receiver.send(message, -1L);
			}
		} catch (Exception e) {
			// An invalid message is not sent.
		}
	}

	/**
	 * Stops the song that is playing.
	 */
	final void stop(int check) {
		if (sequencer != null)
			sequencer.stop();
	}

	/**
	 * Plays file 0 of group in the archive: a song (once 0, repeated until stopped) or a jingle
	 * (once 1, played one time). Nothing plays while the group is not yet in the cache.
	 */
	static final void play(boolean fade, Archive archive, int group, int once, int volume, boolean flag, int check) {
		try {
			byte[] data = archive.getFile((byte) 68, group, 0);
			if (data == null)
				return;
			ObjectDefinition.writeBuffer(data, once == 0, volume, 100);
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrapException(e, "MidiPlayer.play(" + fade + ',' + (archive != null ? "{...}" : "null") + ','
					+ group + ',' + once + ',' + volume + ',' + flag + ',' + check + ')');
		}
	}
}
