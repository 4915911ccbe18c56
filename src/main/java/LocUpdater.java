/**
 * Registers the ambient sounds of placed locs.
 */
final class LocUpdater {

	/**
	 * Adds an ambient sound source for a loc placed at tile (x, y) on level whose type (or, for a
	 * loc with variants, its current variant) has sounds: the box covers the loc's tiles (its sizes
	 * swap for rotations 1 and 3), in fine units (128 a tile). The sound data sits in the loc
	 * type's op-78/79 fields: ambientSoundId the looping sound, ambientSoundRange its range in
	 * tiles, randomSoundMinDelay and randomSoundMaxDelay the random sounds' delay range,
	 * randomSoundIds the random sounds.
	 */
	static final void updateChildLocs(LocDefinition def, boolean check, int rotation, int level, int y, int x) {
		LocDefinition sounds = def.childIds != null ? def.getVariant(false) : def;
		// A loc with variants and no current variant gets no sound.
		if (sounds == null)
			return;
		int sizeX = def.multiplier;
		int sizeY = def.scale;
		// Rotations 1 and 3 turn the loc a quarter, so a 2x1 loc covers 1x2 tiles.
		if (rotation == 1 || rotation == 3) {
			sizeX = def.scale;
			sizeY = def.multiplier;
		}
		AmbientSound sound = new AmbientSound();
		sound.plane = level;
		sound.minX = x * 128;
		sound.minY = y * 128;
		// In fine units, a 2-wide loc at tile 3 spans 384 to 640.
		sound.maxX = (x + sizeX) * 128;
		sound.maxY = (y + sizeY) * 128;
		sound.soundId = sounds.ambientSoundId;
		sound.range = sounds.ambientSoundRange * 128;
		sound.minDelay = sounds.randomSoundMinDelay;
		sound.maxDelay = sounds.randomSoundMaxDelay;
		sound.randomSoundIds = sounds.randomSoundIds;
		if (sound.randomSoundIds != null)
			sound.delay = sound.minDelay + (int) ((sound.maxDelay - sound.minDelay) * Math.random());
		ResourceQueues.pending.add(0, sound);
	}
}
