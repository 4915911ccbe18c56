/**
 * The region base, the selected-spell flag, the area-sound volume and interface text helpers.
 */
final class CameraState {
	/**
	 * Absolute tile x of the loaded region's south-west corner.
	 */
	static int baseX;

	/**
	 * Random offset added to the camera's follow target x.
	 */
	static int offsetX;

	/**
	 * 1 while a spell is selected for a target, else 0.
	 */
	static int spellSelected;

	/**
	 * Volume of area sounds (settings type 10): 127, 96, 64, 32 or 0.
	 */
	static int areaVolume = 127;

	/**
	 * 1 in the layout where the top-right tab row is not clickable.
	 */
	static int layoutMode;

	/**
	 * The redstone image mirrored, for the right-hand tab corners.
	 */
	static IndexedSprite redstoneCopy;

	/**
	 * Draws a component's scroll bar at x, y: height tall, for content scrollHeight tall scrolled
	 * to scrollPos.
	 */
	static final void drawHealthBar(int scrollHeight, int height, int scrollPos, int x, int check, int y) {
		// Two 16 x 16 arrow buttons, the track between them and a thumb sized to the visible part.
		int track = height - 32;
		Raster2.fillRect(x, y, 16, 16, 0x4d4233);
		Raster2.fillRect(x, y + height - 16, 16, 16, 0x4d4233);
		Raster2.fillRect(x, y + 16, 16, track, 0x23201b);
		// Example: height 100 and content 300 give a track of 68 and a thumb 68 * 100 / 300 = 22
		// tall. The thumb is never shorter than 8.
		int thumb = Math.max(8, track * height / Math.max(height, scrollHeight));
		// When the content is no taller than the box, the thumb stays at the top and the division
		// by zero is never reached.
		int thumbY = scrollHeight > height ? (track - thumb) * scrollPos / (scrollHeight - height) : 0;
		Raster2.fillRect(x, y + 16 + thumbY, 16, thumb, 0x4d4233);
		Raster2.drawRect(x, y + 16 + thumbY, 16, thumb, 0x766654);
	}

	/**
	 * text with its %1 to %5 replaced by the values of the component's scripts, as
	 * MembershipPanel.lookupMessage writes them.
	 */
	static final StringNode resolveName(NpcDefinition widget, int check, StringNode text) {
		String plain = new String(text.bytes, 0, text.length, java.nio.charset.StandardCharsets.ISO_8859_1);
		// Text without '%' is returned as it is, not copied.
		if (plain.indexOf('%') < 0)
			return text;
		for (int i = 1; i <= 5; i++) {
			String key = "%" + i;
			// Each %n is looked up only when present, and String.replace replaces every copy of
			// it.
			if (plain.contains(key)) {
				StringNode value = MembershipPanel.lookupMessage((byte) -92, Archive.conditionValue(false, widget, i - 1));
				plain = plain.replace(key, new String(value.bytes, 0, value.length, java.nio.charset.StandardCharsets.ISO_8859_1));
			}
		}
		return TextFactory.create(0, plain);
	}
}
