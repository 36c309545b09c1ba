package app.desktop;

import app.core.config.ActionDefaults;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Base64;

import javax.imageio.ImageIO;

import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;

/**
 * Images from base64 data, from the data folder by name, and as writable copies.
 */
public final class ImageDecoder {

	private ImageDecoder() {
	}

	/** The image in base64 text (PNG, JPEG ...); null when the text is not a readable image. */
	public static BufferedImage decodeBase64(String data) {
		if (data == null) {
			return null;
		}
		try {
			return ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(data)));
		} catch (IOException | IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * The image file with this name (no extension) in the icons or images folder, as .png or .jpg;
	 * when there is none, the .png path in the icons folder (which does not exist).
	 */
	public static File findImage(String name) {
		String[] folders = { ActionDefaults.getIconDirectory(), ActionDefaults.getImagesDirectory() };
		for (String folder : folders) {
			for (String extension : new String[] { ".png", ".jpg" }) {
				File file = new File(folder, name + extension);
				if (file.exists()) {
					return file;
				}
			}
		}
		return new File(ActionDefaults.getIconDirectory(), name + ".png");
	}

	/** A writable copy of the image, pixel for pixel. */
	public static WritableImage toWritableImage(Image image) {
		return new WritableImage(image.getPixelReader(), (int) image.getWidth(), (int) image.getHeight());
	}
}
