package app.desktop;

import app.core.logging.Logger;

import java.io.File;
import java.net.URL;
import java.util.HashMap;

import javafx.scene.image.Image;
import javafx.scene.image.PixelReader;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;

/**
 * The program's own images, by file name, from the class-path folder /resources/; each name and
 * size is loaded once. A width and height of 0 keep the image's own size.
 */
public final class ImageLoader {

	private static ImageLoader instance;

	private final HashMap<String, Image> cache = new HashMap<>();

	private ImageLoader() {
	}

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/** The image scaled to fit width x height (ratio kept); null when there is no such image. */
	public synchronized Image getImage(String name, int width, int height) {
		String key = name + "@" + width + "x" + height;
		Image image = cache.get(key);
		if (image == null) {
			URL url = ImageLoader.class.getResource("/resources/" + name);
			if (url == null) {
				Logger.getInstance().warn("Images", "No image named " + name);
				return null;
			}
			image = new Image(url.toExternalForm(), width, height, true, true);
			cache.put(key, image);
		}
		return image;
	}

	public Image getImage(String name) { return getImage(name, 0, 0); }
	public Image loadImage(String name) { return getImage(name); }
	public Image loadImage(String name, int width, int height) { return getImage(name, width, height); }
	public Image load(String name) { return getImage(name); }
	public Image loadSized(String name, int width, int height) { return getImage(name, width, height); }
	public Image loadIcon(String name, int width, int height) { return getImage(name, width, height); }

	/** The image with every pixel in the given colour, keeping each pixel's transparency. */
	public Image getTintedImage(String name, int width, int height, Color color) {
		Image image = getImage(name, width, height);
		return image == null ? null : tint(image, color);
	}

	/** An image file from disk, scaled and tinted like getTintedImage. */
	public Image loadFile(File file, int width, int height, Color color) {
		return tint(new Image(file.toURI().toString(), width, height, true, true), color);
	}

	private static Image tint(Image image, Color color) {
		int w = (int) image.getWidth();
		int h = (int) image.getHeight();
		WritableImage result = new WritableImage(w, h);
		PixelReader reader = image.getPixelReader();
		PixelWriter writer = result.getPixelWriter();
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				double alpha = reader.getColor(x, y).getOpacity() * color.getOpacity();
				writer.setColor(x, y, new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha));
			}
		}
		return result;
	}
}
