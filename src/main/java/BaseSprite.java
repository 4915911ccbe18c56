import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

/**
 * A frame buffer: an int pixel array with an image that shows it. The 2D and 3D rasters draw into
 * its pixels once it is made their target, and the image is drawn onto a component.
 */
abstract class BaseSprite {

	int[] pixels;
	int width;
	int height;
	Image image;

	abstract void initBuffer(int height, int code, int width, Component component);

	/**
	 * Draws the image with its top-left corner at x = j and y = i.
	 */
	abstract void paintBuffer(int i, int j, byte check, Graphics graphics);

	/**
	 * Makes these pixels the target that Raster2 and Rasterizer3D draw into.
	 */
	final void makeTarget(int check) {
		Raster2.bindBuffer(pixels, width, height);
	}
}
