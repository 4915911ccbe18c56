/**
 * The ground of a scene tile that an overlay shape splits into several coloured or textured
 * triangles. Vertices are kept in scene units; the static arrays hold the projection of the tile
 * being drawn.
 */
final class ProjectedModel {
	/** View-space x, y and depth of each vertex of the tile being drawn (textured tiles only). */
	static int[] viewX = new int[25];
	static int[] viewY = new int[25];
	static int[] viewDepth = new int[25];
	/** Screen position of each vertex of the tile being drawn. */
	static int[] screenX = new int[25];
	static int[] screenY = new int[25];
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

	/**
	 * For each shape (Scene's ground shapes: 0 underlay only, 1 overlay only, 2-12 split tiles),
	 * the 4 x 4 cells of the tile, rows from the north edge, columns from the west: 1 where the
	 * overlay is. The same masks draw the tile on the minimap (Scene.fillTileShades).
	 */
	private static final int[][] SHAPES = { new int[16], { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 0, 0, 0, 1, 1, 0, 0, 1, 1, 1, 0, 1, 1, 1, 1 }, { 1, 1, 0, 0, 1, 1, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0 },
			{ 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 0, 1, 0, 0, 0, 1 }, { 0, 1, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 },
			{ 1, 1, 1, 0, 1, 1, 1, 0, 1, 1, 1, 1, 1, 1, 1, 1 }, { 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0, 0 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 1, 0, 0 }, { 1, 1, 1, 1, 1, 1, 1, 1, 0, 1, 1, 1, 0, 0, 1, 1 },
			{ 1, 1, 1, 1, 1, 1, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 1, 1, 0, 1, 1, 1, 0, 1, 1, 1 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 1, 1, 1, 1 } };

	/** The cell order of each rotation (a quarter turn each), as in Scene.fillTileShades. */
	private static final int[][] ROTATIONS = { { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 },
			{ 12, 8, 4, 0, 13, 9, 5, 1, 14, 10, 6, 2, 15, 11, 7, 3 }, { 15, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0 },
			{ 3, 7, 11, 15, 2, 6, 10, 14, 1, 5, 9, 13, 0, 4, 8, 12 } };

	/**
	 * Builds the tile as a 5 x 5 grid of points (the four corners first: 0 south-west, 1
	 * south-east, 2 north-east, 3 north-west), two triangles a cell, each cell in the overlay or the
	 * underlay as the shape's mask says. Heights and colours inside the tile are interpolated from
	 * the corners. The corner arguments come in Scene's ground order: A (x+1, y+1), B (x, y+1),
	 * C (x+1, y), D (x, y). A hidden layer (12345678) stays hidden.
	 */
	ProjectedModel(int shape, int rotation, int textureId, int x, int y, int heightA, int heightB, int heightC, int heightD, int colorA, int colorB, int colorC, int colorD, int overlayColorA, int overlayColorB, int overlayColorC, int overlayColorD, int underlayRgb, int overlayRgb) {
		this.shape = shape;
		this.rotation = rotation;
		this.underlay = underlayRgb;
		this.overlay = overlayRgb;
		// Grid point (i, j): i steps east, j steps north, 32 units each.
		int[] pointX = new int[25];
		int[] pointY = new int[25];
		int[] index = new int[25];
		// Ids 0 to 3 are kept for the corners; the other points are numbered from 4 in scan order.
		int count = 4;
		for (int j = 0; j <= 4; j++) {
			for (int i = 0; i <= 4; i++) {
				// The four corners keep ids 0 to 3 wherever they fall in the scan.
				int corner = j == 0 && i == 0 ? 0 : j == 0 && i == 4 ? 1 : j == 4 && i == 4 ? 2 : j == 4 && i == 0 ? 3 : -1;
				int id = corner >= 0 ? corner : count++;
				index[j * 5 + i] = id;
				pointX[id] = i;
				pointY[id] = j;
			}
		}
		// One entry for each of the 25 points of the 5 x 5 grid.
		vertexX = new int[25];
		vertexY = new int[25];
		vertexZ = new int[25];
		int[] under = new int[25];
		int[] over = new int[25];
		for (int v = 0; v < 25; v++) {
			// A tile is 128 units wide (x << 7), and each grid step is a quarter of it, 32 units.
			vertexX[v] = (x << 7) + pointX[v] * 32;
			vertexZ[v] = (y << 7) + pointY[v] * 32;
			// bilinear takes sw, se, ne, nw, which are the corners D, C, A, B.
			vertexY[v] = bilinear(heightD, heightC, heightA, heightB, pointX[v], pointY[v]);
			// A layer hidden at corner A is hidden over the whole tile and is not blended.
			under[v] = colorA == 12345678 ? 12345678 : bilinear(colorD, colorC, colorA, colorB, pointX[v], pointY[v]);
			over[v] = overlayColorA == 12345678 ? 12345678 : bilinear(overlayColorD, overlayColorC, overlayColorA, overlayColorB, pointX[v], pointY[v]);
		}
		// 16 cells of two triangles each make 32 faces.
		faceA = new int[32];
		faceB = new int[32];
		faceC = new int[32];
		this.colorA = new int[32];
		this.colorB = new int[32];
		this.colorC = new int[32];
		if (textureId != -1)
			textures = new int[32];
		int[] mask = SHAPES[shape];
		// Only the low two bits of rotation are used, so rotation 4 acts as 0.
		int[] order = ROTATIONS[rotation & 3];
		int face = 0;
		for (int row = 0; row < 4; row++) {
			for (int column = 0; column < 4; column++) {
				// The mask is read in the rotation's cell order, so the overlay shape turns with
				// the tile.
				boolean overlayCell = mask[order[row * 4 + column]] != 0;
				int[] colours = overlayCell ? over : under;
				// Row 0 is the north edge of the tile, grid row 4.
				int south = 3 - row;
				int sw = index[south * 5 + column], se = index[south * 5 + column + 1];
				int nw = index[(south + 1) * 5 + column], ne = index[(south + 1) * 5 + column + 1];
				// Both triangles share the diagonal from se to nw and keep the same winding.
				int[][] triangles = { { sw, se, nw }, { ne, nw, se } };
				for (int[] t : triangles) {
					faceA[face] = t[0];
					faceB[face] = t[1];
					faceC[face] = t[2];
					this.colorA[face] = colours[t[0]];
					this.colorB[face] = colours[t[1]];
					this.colorC[face] = colours[t[2]];
					if (textures != null)
						textures[face] = overlayCell ? textureId : -1;
					face++;
				}
			}
		}
	}

	/** The value at grid point (i, j) of 0..4 between corner values sw, se, ne and nw. */
	private static int bilinear(int sw, int se, int ne, int nw, int i, int j) {
		// The weights sum to 16, so the centre (2, 2) gives the mean of the four corners. Integer
		// division truncates toward zero, also for negative heights.
		int south = sw * (4 - i) + se * i;
		int north = nw * (4 - i) + ne * i;
		return (south * (4 - j) + north * j) / 16;
	}
}
