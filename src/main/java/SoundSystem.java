/**
 * The output device's settings and the start of the sound engine.
 */
final class SoundSystem {

	/**
	 * Samples a second that the mixer produces.
	 */
	static int sampleRate = 22050;

	/**
	 * The device player's thread; null until start.
	 */
	private static Thread device;

	/**
	 * Starts the sound engine, once: effects are resampled from 22050 Hz to the output rate, the
	 * mixer (with the MIDI player in it) becomes what the sample pump plays, and the device player
	 * (silent where no line opens) starts pumping it.
	 */
	static final synchronized void start() {
		// Only the first call builds the engine; synchronized keeps two callers from both passing
		// this test.
		if (device != null)
			return;
		AudioConfig.resampler = new AudioResampler(22050, sampleRate);
		AnimationSet.player = new MidiPlayer();
		AudioMixer.mixer.add(AnimationSet.player);
		SampleProducer.source = AudioMixer.mixer;
		SoundDevice player = new SoundDevice();
		if (!player.isAudible())
			System.err.println("sound: no audio line opens; the mix is pumped silently at " + sampleRate + " Hz");
		device = new Thread(player, "sound");
		// Daemon, so the pump thread does not keep the JVM running once the other threads end.
		device.setDaemon(true);
		device.start();
	}

	/**
	 * One game tick of sound, while in the game: queued effects play when due, a song or jingle
	 * that waited for its data plays, and the area sounds follow the local player (fine position
	 * and plane); their delays count in ticks.
	 */
	static final void tick() {
		PendingQueue.tickEffects((byte) -80);
		MidiPlayer.playPending();
		// With no local entity the area sounds are not updated this tick, while effects and
		// pending music still are.
		Locations self = MapRenderer.localEntity;
		if (self != null)
			SceneRenderer.updateAmbientSounds(Camera.plane, 1, (byte) -128, self.fineX, self.fineY);
	}
}
