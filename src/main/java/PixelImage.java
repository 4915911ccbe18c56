/*
 * Wraps an int pixel array in a BufferedImage with a direct 32-bit colour model (red, green and
 * blue masks), so writes to pixels appear when the image is painted on the stored component.
 * initBuffer must run before paintBuffer, which draws the image at x j, y i.
 */
import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.Hashtable;

final public class PixelImage extends BaseSprite {

	final void initBuffer(int i, int code, int w, Component c) {
		try {
			this.width = w;
			// The array has one element more than width times height; the sample model covers only
			// width by height.
			pixels = new int[width * i + 1];
			this.height = i;
			DataBufferInt dbi = new DataBufferInt(this.pixels, this.pixels.length);
			ColorModel cm = new DirectColorModel(32, 16711680, 65280, 255);
			WritableRaster wr = Raster.createWritableRaster(cm.createCompatibleSampleModel(this.width, this.height), dbi, null);
			this.image = new BufferedImage(cm, wr, false, new Hashtable());
			if (code > -122)
				canvas = null;
			canvas = c;
			makeTarget(55);
		} catch (RuntimeException runtimeexception) {
			throw runtimeexception;
		}
	}

	final void paintBuffer(int i, int j, byte parameter, Graphics graphics) {
		try {
			if (parameter != -12)
				initBuffer(75, 80, -23, null);
			graphics.drawImage(image, j, i, canvas);
		} catch (RuntimeException runtimeexception) {
			throw runtimeexception;
		}
	}

	private Component canvas;
}
