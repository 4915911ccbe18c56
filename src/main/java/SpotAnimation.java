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
				int count = reader.readUnsignedByte(-1025);
				recolorFrom = new int[count];
				recolorTo = new int[count];
				for (int index = 0; index < count; index++) {
					recolorFrom[index] = reader.readUnsignedShortBig((byte) -96);
					recolorTo[index] = reader.readUnsignedShortBig((byte) -96);
				}
			} else {
				throw new IllegalStateException("spot animation " + id + ": unknown opcode " + opcode);
			}
		}
	}

	/**
	 * Returns the model posed at the frame of the sequence (any frame when there is no sequence),
	 * scaled, rotated, recoloured and lit; null while the model is not loaded.
	 */
	final Model getModel(int check, int frame) {
		throw new UnsupportedOperationException("issue 8: build the spot animation's posed, scaled and lit model");
	}
}
