package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

/**
 * Stand-in for the game's sound art: writes two sound effects (archive 4: group 0 a rising beep,
 * group 1 a looping hum for area sounds), two short songs (archive 6, group 1: the title song,
 * MusicState.titleSong; group 2: a falling tune that "::song 2" switches to) and a jingle
 * (archive 11, group 0) into stubs/data/<archive>/<group>/0.
 * Effects are in the format that SoundEffect and SoundSynthesizer.load read (MAP.md "Sound
 * effect"); songs and jingles are standard MIDI files. Run once:
 * java -cp target/classes:target/test-classes stubs.MakeSounds [data folder]
 */
public final class MakeSounds {

	public static void main(String[] args) throws IOException, InvalidMidiDataException {
		File data = new File(args.length > 0 ? args[0] : "stubs/data");
		write(new File(data, "4/0/0"), effect(tone(2, 440, 880, 400, FADE), 0, 0));
		write(new File(data, "4/1/0"), effect(tone(1, 110, 110, 500, STEADY), 0, 500));
		write(new File(data, "6/1/0"), midi(new int[] { 60, 64, 67, 72, 67, 64, 60, 55 }, 240));
		write(new File(data, "6/2/0"), midi(new int[] { 72, 71, 69, 67, 65, 64, 62, 60 }, 240));
		write(new File(data, "11/0/0"), midi(new int[] { 67, 72, 76, 79 }, 120));
	}

	private static void write(File file, byte[] bytes) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
	}

	/**
	 * A sound effect: the tone in slot 0, slots 1 to 9 empty, then the loop range in ms.
	 */
	static byte[] effect(byte[] tone, int loopStart, int loopEnd) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.write(tone);
		for (int slot = 1; slot < 10; slot++)
			out.writeByte(0);
		out.writeShort(loopStart);
		out.writeShort(loopEnd);
		return bytes.toByteArray();
	}

	/** Volume envelopes (position, level pairs): a quick attack and a fade; a steady level. */
	static final int[] FADE = { 0, 0, 3000, 65535, 50000, 40000, 65535, 0 };
	static final int[] STEADY = { 0, 65535, 65535, 65535 };

	/**
	 * One tone of ms milliseconds: waveform (1 square, 2 sine) gliding from startHz to endHz, at
	 * the volume envelope; one voice, no LFOs, gate, echo or filter.
	 */
	static byte[] tone(int waveform, int startHz, int endHz, int ms, int[] volume) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		envelope(out, waveform, startHz, endHz, new int[] { 0, 0, 65535, 65535 });
		envelope(out, 1, 0, 0, volume);
		out.writeByte(0); // no pitch LFO
		out.writeByte(0); // no volume LFO
		out.writeByte(0); // no gate
		out.writeByte(100); // voice: volume 100 (smart), pitch 0 (signed smart), delay 0
		out.writeByte(64);
		out.writeByte(0);
		out.writeByte(0); // end of voices
		out.writeByte(0); // echo delay
		out.writeByte(0); // echo gain
		out.writeShort(ms);
		out.writeShort(0); // start offset
		out.writeByte(0); // no filter
		return bytes.toByteArray();
	}

	private static void envelope(DataOutputStream out, int waveform, int start, int end, int[] segments)
			throws IOException {
		out.writeByte(waveform);
		out.writeInt(start);
		out.writeInt(end);
		out.writeByte(segments.length / 2);
		for (int value : segments)
			out.writeShort(value);
	}

	/**
	 * A type 1 MIDI file: a tempo track and a piano track playing the notes an eighth apart.
	 */
	static byte[] midi(int[] notes, int eighth) throws IOException, InvalidMidiDataException {
		Sequence sequence = new Sequence(Sequence.PPQ, eighth * 2);
		Track tempo = sequence.createTrack();
		byte[] microseconds = { 0x07, (byte) 0xa1, 0x20 }; // 500000 per quarter
		tempo.add(event(new MetaMessage(0x51, microseconds, 3), 0));
		Track piano = sequence.createTrack();
		piano.add(event(new ShortMessage(ShortMessage.PROGRAM_CHANGE, 0, 0, 0), 0));
		piano.add(event(new ShortMessage(ShortMessage.CONTROL_CHANGE, 0, 7, 100), 0));
		for (int i = 0; i < notes.length; i++) {
			piano.add(event(new ShortMessage(ShortMessage.NOTE_ON, 0, notes[i], 96), i * eighth));
			piano.add(event(new ShortMessage(ShortMessage.NOTE_OFF, 0, notes[i], 0), (i + 1) * eighth - 10));
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		MidiSystem.write(sequence, 1, bytes);
		return bytes.toByteArray();
	}

	private static MidiEvent event(MidiMessage message, long tick) {
		return new MidiEvent(message, tick);
	}
}
