import java.util.HashMap;
import java.util.Map;

/**
 * Builds the icon sprites of items for interface components.
 */
final class SpriteLoader {

	/**
	 * Icons built so far, by item, count, outline and shadow; emptied when the brightness changes.
	 */
	static Map<String, Sprite> icons = new HashMap<String, Sprite>();

	/**
	 * Returns the 32x32 icon of the item: its model drawn from the item type's view angles, with
	 * the stack size written on it when the item stacks, outlined (1 black, 2 white) and with a
	 * drop shadow of the given colour (0 for none); null while the model is not loaded.
	 */
	static Sprite loadSpriteById(int count, byte check, boolean noted, int itemId, int shadowColor, int outline) {
		// count is part of the key, so each stack size of an item gets an icon of its own.
		String key = itemId + ":" + count + ":" + outline + ":" + shadowColor;
		Sprite icon = icons.get(key);
		if (icon != null)
			return icon;
		ModelDefinition item = AnimationSet.get(itemId, 1);
		Model model = item.buildAnimated(true, count, true);
		// A missing model caches nothing, so a later call builds the icon once the model loads.
		if (model == null)
			return null;
		icon = new Sprite(32, 32);
		// The bound buffer, its size, the clip and the 3D centre are saved because the icon is
		// drawn into its own 32x32 buffer; all of them are put back before returning.
		int[] pixels = Raster2.pixels;
		int width = Raster2.canvasWidth;
		int height = Raster2.canvasHeight;
		int[] clip = new int[4];
		Raster2.getClip(clip);
		int centerX = Rasterizer3D.centerX;
		int centerY = Rasterizer3D.centerY;
		Raster2.bindBuffer(icon.pixels, 32, 32);
		Rasterizer3D.setViewportToClip(null);
		// The model is seen from zoom units away, turned by the item type's three view angles
		// (xan: originX, yan: lightingMode, zan: textureId) and moved by its offsets (originY,
		// depthOffset).
		int zoom = item.heightOffset;
		// zoom is split by the first view angle into a lift and a depth, each table product
		// shifted down 16 bits: a table entry of 32768 with zoom 2000 gives 1000.
		int lift = Rasterizer3D.sine[item.originX] * zoom >> 16;
		int depth = Rasterizer3D.cosine[item.originX] * zoom >> 16;
		model.computeBounds();
		model.drawOriented(0, item.lightingMode, item.textureId, item.originX, item.originY,
				lift + model.extentUp / 2 + item.depthOffset, depth + item.depthOffset);
		// Outline 2 adds both borders, first the colour 1 one and then the white one.
		if (outline >= 1)
			icon.addBorder(1);
		if (outline >= 2)
			icon.addBorder(0xffffff);
		if (shadowColor != 0)
			icon.addOutline(shadowColor);
		// The count is written only for items with renderMode 1, and only once Fonts.small exists.
		if (item.renderMode == 1 && Fonts.small != null) {
			Raster2.bindBuffer(icon.pixels, 32, 32);
			Fonts.small.drawText(Config.intToText(count, true), 0, 9, 0xffff00, true);
		}
		Raster2.bindBuffer(pixels, width, height);
		Raster2.restoreClip(clip);
		Rasterizer3D.setViewportToClip(null);
		Rasterizer3D.setViewCenter(centerX + clip[0], centerY + clip[1]);
		icons.put(key, icon);
		return icon;
	}
}
