/**
 * A spot animation type (a graphic such as a spell effect): its model, animation sequence,
 * scale, rotation, lighting and recolouring. Stored form (config group 13, file = id), opcodes
 * until 0: 1 u16 model, 2 u16 sequence, 4 u16 horizontal scale, 5 u16 vertical scale (128 = 1),
 * 6 u16 rotation, 7 u8 ambient, 8 u8 contrast, 40 u8 count then count x (u16 from, u16 to)
 * colours.
 */
final class SpotAnimation extends Buffer {

	int id;
	int modelId;
	/**
	 * The animation sequence; -1 for a still graphic.
	 */
	int sequenceId = -1;
	int scaleXZ = 128;
	int scaleY = 128;
	int rotation;
	int ambient;
	int contrast;
	int[] recolorFrom;
	int[] recolorTo;

	final void decode(ByteReader reader) {
		while (true) {
			int opcode = reader.readUnsignedByte(-1025);
			if (opcode == 0)
				return;
			if (opcode == 1) {
				modelId = reader.readUnsignedShortBig((byte) -96);
			} else if (opcode == 2) {
				sequenceId = reader.readUnsignedShortBig((byte) -96);
				// 65535 is the u16 form of -1, the stored marker for no sequence.
				if (sequenceId == 65535)
					sequenceId = -1;
			} else if (opcode == 4) {
				scaleXZ = reader.readUnsignedShortBig((byte) -96);
			} else if (opcode == 5) {
				scaleY = reader.readUnsignedShortBig((byte) -96);
			} else if (opcode == 6) {
				rotation = reader.readUnsignedShortBig((byte) -96);
			} else if (opcode == 7) {
				ambient = reader.readUnsignedByte(-1025);
			} else if (opcode == 8) {
				contrast = reader.readUnsignedByte(-1025);
			} else if (opcode == 40) {
				// A count of 0 leaves empty arrays, so the recolour loop in getModel does nothing.
				int count = reader.readUnsignedByte(-1025);
				recolorFrom = new int[count];
				recolorTo = new int[count];
				for (int index = 0; index < count; index++) {
					recolorFrom[index] = reader.readUnsignedShortBig((byte) -96);
					recolorTo[index] = reader.readUnsignedShortBig((byte) -96);
				}
			} else {
				// The stored form carries no lengths, so an unknown opcode cannot be skipped, and
				// decoding stops with an exception naming the type.
				throw new IllegalStateException("spot animation " + id + ": unknown opcode " + opcode);
			}
		}
	}

	/**
	 * Returns the model posed at the frame of the sequence (any frame when there is no sequence),
	 * scaled, rotated, recoloured and lit; null while the model is not loaded.
	 */
	final Model getModel(int check, int frame) {
		// Lit models are cached by type id, so recolouring, scaling, rotation and lighting run
		// once per type until the cache drops it.
		Model model = (Model) models.findRecord(id, (byte) -100);
		if (model == null) {
			// Nothing is cached while the file is missing, so a later call loads the model once it
			// arrives.
			if (!Skeleton.modelArchive.isFileReady(modelId, 18345, 0))
				return null;
			model = Model.load(Skeleton.modelArchive, modelId, 0);
			if (model == null)
				return null;
			if (recolorFrom != null) {
				for (int i = 0; i < recolorFrom.length; i++)
					model.replaceFaceColor(recolorFrom[i], recolorTo[i]);
			}
			// 128 is scale 1, so only a changed scale runs the pass; scaleXZ applies to both x and
			// z.
			if (scaleXZ != 128 || scaleY != 128)
				model.scale(scaleXZ, scaleY, scaleXZ);
			// Only 90, 180 and 270 turn the model; any other rotation leaves it as loaded.
			if (rotation == 90)
				model.rotateY90();
			else if (rotation == 180)
				model.rotateY180();
			else if (rotation == 270)
				model.rotateYNeg90();
			model.buildGroups();
			// ambient and contrast are offsets from the bases 64 and 850, so an ambient of 10
			// lights with 74.
			model.applyLighting(64 + ambient, 850 + contrast, -30, -50, -30, true);
			models.putRecord(50, model, id);
		}
		// The posed copy is scratch B, so it can live beside the actor's posed model (scratch A).
		Model posed = model.copyToScratchB(true);
		// A negative frame, or a type with no sequence, returns the copy unanimated.
		if (sequenceId != -1 && frame >= 0) {
			Animation sequence = AnimationLoader.loadAnimation(5, sequenceId);
			// A frame past the end shows the last one: frame 9 of a 6-frame sequence shows frame
			// 5. The high 16 bits pick the frame set, the low 16 bits the frame in it.
			int packed = sequence.frames[Math.min(frame, sequence.frames.length - 1)];
			AnimationSet set = AnimationSet.loadFrames(packed >> 16, 0);
			// Frame set not loaded yet: the copy is returned unposed.
			if (set != null)
				posed.animate(set, packed & 0xffff);
		}
		return posed;
	}

	/**
	 * Lit models of the spot animations by id.
	 */
	static PendingQueue models = new PendingQueue(30);
}
