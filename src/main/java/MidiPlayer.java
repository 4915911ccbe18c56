import java.util.Arrays;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Synthesizer;

/**
 * Plays songs and jingles, which are standard MIDI files: TickScheduler reads their events and the
 * player sends each one, when its time comes, to the javax.sound.midi synthesizer. The player is a
 * source of the mixer (SoundSystem.start adds it), so the sample pump is its clock: the device
 * player, or the silent one where no line opens, moves the song on at the real sample rate. Where
 * no synthesizer opens, the events go nowhere. An instance is the device (AnimationSet.player);
 * the static play loads a song from a music archive and hands it to ObjectDefinition.writeBuffer,
 * which drives the device.
 */
final class MidiPlayer extends SoundSource {

	/**
	 * Where the events go; null plays silently.
	 */
	Receiver receiver;

	/**
	 * Reads the loaded file's tracks; while isLoaded is false nothing plays and advance returns at
	 * once.
	 */
	private final TickScheduler song = new TickScheduler();
	/**
	 * Kept so that a looping song can be read again from the start when all its tracks end.
	 */
	private byte[] data;
	private boolean loop;
	/**
	 * Music volume, 0 to 255; it scales every channel's volume.
	 */
	private int volume = 255;
	/**
	 * The main volume (controller 7) that the song gave each channel.
	 */
	private final int[] channelVolumes = new int[16];
	/**
	 * Samples pumped since the song started.
	 */
	private long samples;

	/**
	 * Opens the default synthesizer; silent when none opens.
	 */
	MidiPlayer() {
		// Any failure to open leaves receiver null: every send is then dropped, but the song still
		// advances by the sample clock.
		try {
			Synthesizer synthesizer = MidiSystem.getSynthesizer();
			synthesizer.open();
			receiver = synthesizer.getReceiver();
		} catch (Exception e) {
			receiver = null;
		}
	}

	/**
	 * Plays the MIDI file in data from the start, looping it if loop is set, at volume (0 to
	 * 255). A file that TickScheduler cannot read is not played.
	 */
	final synchronized void play(boolean loop, int check, byte[] data, int volume) {
		// The old song is stopped first, so its sounding notes are silenced before the new file is
		// read.
		stop(check);
		try {
			song.load(data);
			song.restart(0L);
		} catch (RuntimeException e) {
			// A file that failed to read is released, so isLoaded is false and advance plays
			// nothing.
			song.release();
			return;
		}
		this.data = data;
		this.loop = loop;
		samples = 0L;
		// Every channel starts at main volume 100 until the song sets controller 7; e.g. at volume
		// 128 setVolume sends 100 * 128 / 255 = 50.
		Arrays.fill(channelVolumes, 100);
		setVolume(volume, check);
	}

	/**
	 * Sets the music volume (0 to 255): each channel plays at its own volume scaled by it.
	 */
	final synchronized void setVolume(int volume, int check) {
		this.volume = volume;
		for (int channel = 0; channel < 16; channel++)
			send(ShortMessage.CONTROL_CHANGE | channel, 7, channelVolumes[channel] * volume / 255);
	}

	/**
	 * Stops the song that is playing and silences its notes.
	 */
	final synchronized void stop(int check) {
		if (!song.isLoaded())
			return;
		song.release();
		// Controller 123 is the MIDI standard's All Notes Off, sent on all 16 channels.
		for (int channel = 0; channel < 16; channel++)
			send(ShortMessage.CONTROL_CHANGE | channel, 123, 0);
	}

	/**
	 * Adds nothing to the mix (the synthesizer sounds on its own); the samples pumped move the
	 * song on.
	 */
	final int mixSamples(int[] dst, int dstStart, int mixLen) {
		advance(mixLen);
		return mixLen;
	}

	/**
	 * Moves the song on by numSamples and sends the events that are due: a track's event is due
	 * when TickScheduler's time of its tick (microseconds times ticks a quarter note) is reached.
	 * At the end of all tracks a song starts again and a jingle stops.
	 */
	final synchronized void advance(int numSamples) {
		if (!song.isLoaded())
			return;
		samples += numSamples;
		// The song's time in microseconds times ticks a quarter note; e.g. 22050 samples at 22050
		// Hz with count 480 give 480,000,000.
		long now = samples * 1000000L * song.count / SoundSystem.sampleRate;
		// Allows one restart a call, so a looping song whose tracks are already at their end stops
		// rather than restarting forever.
		boolean restarted = false;
		while (true) {
			int track = song.nextIndex();
			if (track == -1) {
				if (!loop || restarted) {
					stop(0);
					return;
				}
				song.load(data);
				// The new pass starts at the current time, as play starts a song at 0.
				song.restart(now);
				restarted = true;
				continue;
			}
			// The track is not due yet; a later advance sends it.
			if (song.timeAt(song.ticks[track]) > now)
				return;
			song.restoreState(track);
			int event = song.readNext(track);
			// Value 1 is kept apart: the track's state is stored without adding its ticks, and
			// nothing is sent.
			if (event == 1) {
				song.invalidate();
				song.storeState(track);
				continue;
			}
			song.addTicks(track);
			song.storeState(track);
			// Only values with the status bit set are sent to the synthesizer.
			if ((event & 0x80) != 0)
				dispatch(event);
		}
	}

	/**
	 * Sends a channel or system event (status byte, then its two data bytes, from the low byte
	 * up); a song's own channel volumes are scaled by the music volume.
	 */
	private void dispatch(int event) {
		// Packed from the low byte up; e.g. 0x403C90 gives status 0x90, data1 0x3C, data2 0x40.
		int status = event & 0xff;
		int data1 = event >> 8 & 0xff;
		int data2 = event >> 16 & 0xff;
		if ((status & 0xf0) == ShortMessage.CONTROL_CHANGE && data1 == 7) {
			// The unscaled value is kept so that a later setVolume can scale it again.
			channelVolumes[status & 15] = data2;
			data2 = data2 * volume / 255;
		}
		send(status, data1, data2);
	}

	private void send(int status, int data1, int data2) {
		if (receiver == null)
			return;
		try {
			ShortMessage message = new ShortMessage();
			message.setMessage(status, data1, data2);
			receiver.send(message, -1L);
		} catch (Exception e) {
			// An event the synthesizer does not take is dropped.
		}
	}

	/**
	 * A song or jingle asked for before its group arrived: its archive (null for none), group,
	 * once flag and volume.
	 */
	private static Archive pendingArchive;
	private static int pendingGroup;
	private static int pendingOnce;
	private static int pendingVolume;

	/**
	 * Plays file 0 of group in the archive: a song (once 0, repeated until stopped) or a jingle
	 * (once 1, played one time). A group not yet in the cache is fetched and played by
	 * playPending once it arrives.
	 */
	static final void play(boolean fade, Archive archive, int group, int once, int volume, boolean flag, int check) {
		try {
			// Any earlier pending request is dropped, even when this one ends up pending as well.
			pendingArchive = null;
			byte[] data = archive.getFile((byte) 68, group, 0);
			// The group is not in the cache yet: playPending retries it each tick.
			if (data == null) {
				pendingArchive = archive;
				pendingGroup = group;
				pendingOnce = once;
				pendingVolume = volume;
				return;
			}
			// Only once 0, a song, is passed as true; a jingle gets false.
			ObjectDefinition.writeBuffer(data, once == 0, volume, 100);
		} catch (RuntimeException e) {
			throw ErrorWrapper.wrapException(e, "MidiPlayer.play(" + fade + ',' + (archive != null ? "{...}" : "null") + ','
					+ group + ',' + once + ',' + volume + ',' + flag + ',' + check + ')');
		}
	}

	/**
	 * Each game tick: plays the song or jingle that play had to wait for, once its group has
	 * arrived, if it is still wanted: a song while it is the current song and no jingle plays, a
	 * jingle while its time (CacheNode.retryDelay) lasts.
	 */
	static final void playPending() {
		Archive archive = pendingArchive;
		if (archive == null)
			return;
		// A song is wanted only while it is still the current song and no jingle time is left; a
		// jingle only while that time lasts.
		boolean wanted = pendingOnce == 0 ? Flag.currentSong == pendingGroup && CacheNode.retryDelay == 0
				: CacheNode.retryDelay > 0;
		if (!wanted)
			pendingArchive = null;
		else
			play(false, archive, pendingGroup, pendingOnce, pendingVolume, true, 0);
	}
}
