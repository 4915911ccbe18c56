import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;

/**
 * The frame buffer used when PixelImage cannot be loaded: an animated MemoryImageSource over the
 * pixel array, whose image is refreshed from the pixels before each draw.
 */
final class FallbackSprite extends BaseSprite {

	private Component component;
	private MemoryImageSource source;

	final void initBuffer(int height, int code, int width, Component component) {
		this.width = width;
		this.height = height;
		// One int more than width times height, as PixelImage allocates.
		pixels = new int[width * height + 1];
		// The masks read each pixel as 0xRRGGBB. The top byte is ignored.
		source = new MemoryImageSource(width, height, new DirectColorModel(32, 16711680, 65280, 255), pixels, 0, width);
		// Animated with full-buffer updates, so newPixels() resends the whole array.
		source.setAnimated(true);
		source.setFullBufferUpdates(true);
		image = component.createImage(source);
		this.component = component;
		makeTarget(55);
	}

	/**
	 * Draws the image with its top-left corner at x = j and y = i.
	 */
	final void paintBuffer(int i, int j, byte check, Graphics graphics) {
		// Pushes the current pixels to the image before it is drawn.
		source.newPixels();
		// j is the x and i is the y.
		graphics.drawImage(image, j, i, component);
	}
}
