/**
 * The paint of one flat tile: four corner colours (12345678 marks a hidden face), an optional
 * texture and the colour drawn on the minimap.
 */
final class GroundFace {

	/**
	 * The four corner colours; 12345678 in them marks a face that is not drawn.
	 */
	int colorA;
	int colorB;
	int colorC;
	int colorD;

	/**
	 * Texture id, -1 for none.
	 */
	int textureId;

	/**
	 * The tile's colour on the minimap, 0 for none.
	 */
	int underlayColor;

	/**
	 * True when all four corners are at one height.
	 */
	boolean flat;

	/**
	 * Stores the values as given, with no range checks on any of them.
	 */
	GroundFace(int colorA, int colorB, int colorC, int colorD, int textureId, int underlayColor, boolean flat) {
		this.colorA = colorA;
		this.colorB = colorB;
		this.colorC = colorC;
		this.colorD = colorD;
		this.textureId = textureId;
		this.underlayColor = underlayColor;
		this.flat = flat;
	}
}
