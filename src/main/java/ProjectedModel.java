/**
 * The ground of a scene tile that an overlay shape splits into several coloured or textured
 * triangles. Vertices are kept in scene units; the static arrays hold the projection of the tile
 * being drawn.
 */
final class ProjectedModel {
	/** View-space x, y and depth of each vertex of the tile being drawn (textured tiles only). */
	static int[] viewX = new int[6];
	static int[] viewY = new int[6];
	static int[] viewDepth = new int[6];
	/** Screen position of each vertex of the tile being drawn. */
	static int[] screenX = new int[6];
	static int[] screenY = new int[6];
	int[] vertexX;
	int[] vertexY;
	int[] vertexZ;
	/** Vertex indices of each triangle. */
	int[] faceA;
	int[] faceB;
	int[] faceC;
	/** HSL colour of each triangle at its three corners; 12345678 marks a hidden face. */
	int[] colorA;
	int[] colorB;
	int[] colorC;
	/** Texture of each triangle, -1 for none; null when no face is textured. */
	int[] textures;
	/** True when textures span the whole tile (corners 0, 1 and 3) rather than each face. */
	boolean quad = true;
	int shape;
	int rotation;
	/** Minimap colours of the two parts of the tile. */
	int underlay;
	int overlay;

	ProjectedModel(int shape, int rotation, int textureId, int x, int y, int heightA, int heightB, int heightC, int heightD, int colorA, int colorB, int colorC, int colorD, int overlayColorA, int overlayColorB, int overlayColorC, int overlayColorD, int underlayRgb, int overlayRgb) {
		throw new UnsupportedOperationException("issue 7: build the vertices and triangles of overlay shape " + shape + " turned by rotation, with corner heights and colours, the texture and the minimap colours");
	}
}
