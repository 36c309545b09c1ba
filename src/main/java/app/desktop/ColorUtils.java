package app.desktop;

import java.util.ArrayList;

import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.paint.Color;

/**
 * Colour conversions between java.awt.Color, JavaFX Color and the CSS text the styles use
 * ("#rrggbb", or "#rrggbbaa" for a colour that is not opaque), and the list of recently
 * copied colours that the colour pickers offer to paste.
 */
public final class ColorUtils {

	private static final int RECENT_MAX = 10;
	private static final ArrayList<Color> recent = new ArrayList<>();

	private ColorUtils() {
	}

	/** CSS text of a colour: "#rrggbb" when opaque, else "#rrggbbaa". */
	public static String toHex(java.awt.Color color) {
		String hex = String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
		if (color.getAlpha() != 255) {
			hex += String.format("%02x", color.getAlpha());
		}
		return hex;
	}

	public static String toWebColor(java.awt.Color color) { return toHex(color); }
	public static String toWebColor(Color color) { return toHex(toAwt(color)); }
	public static String toHexString(Color color) { return toWebColor(color); }
	public static String toWebString(Color color) { return toWebColor(color); }
	public static String toCssColor(Color color) { return toWebColor(color); }

	/** A stored colour text in the CSS form the styles take. */
	public static String toCssColor(String color) { return toWebColor(toColor(color)); }

	/**
	 * Reads colour text as JavaFX does ("#rgb", "#rrggbb", "#rrggbbaa", names, "0x..."); null or
	 * blank text gives transparent.
	 */
	public static Color toColor(String color) {
		if (color == null || color.isBlank()) {
			return Color.TRANSPARENT;
		}
		return Color.web(color.trim());
	}

	public static java.awt.Color parseColor(String color) { return toAwt(toColor(color)); }

	public static Color toFx(java.awt.Color color) {
		return Color.rgb(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha() / 255.0);
	}

	public static Color toFxColor(java.awt.Color color) { return toFx(color); }
	public static Color toColor(java.awt.Color color) { return toFx(color); }

	/** A colour from an RGB int; the alpha byte is ignored, as TileView's new Color(int) does. */
	public static Color toFxColor(int rgb) { return toFx(new java.awt.Color(rgb)); }

	public static java.awt.Color toAwt(Color color) {
		return new java.awt.Color((float) color.getRed(), (float) color.getGreen(), (float) color.getBlue(),
				(float) color.getOpacity());
	}

	public static java.awt.Color toAwtColor(Color color) { return toAwt(color); }

	/** True when the colour is light enough that white on it is hard to see. */
	public static boolean isLight(java.awt.Color color) {
		double luminance = (0.299 * color.getRed() + 0.587 * color.getGreen() + 0.114 * color.getBlue()) / 255;
		return luminance > 0.5;
	}

	/** Puts the colour's CSS text on the system clipboard and keeps it in the recent colours. */
	public static void copyToClipboard(Color color) {
		ClipboardContent content = new ClipboardContent();
		content.putString(toWebColor(color));
		Clipboard.getSystemClipboard().setContent(content);
		addRecent(color);
	}

	/** Newest first; a colour already in the list moves to the front; at most ten are kept. */
	public static synchronized void addRecent(Color color) {
		recent.remove(color);
		recent.add(0, color);
		while (recent.size() > RECENT_MAX) {
			recent.remove(recent.size() - 1);
		}
	}

	public static synchronized ArrayList<Color> getRecent() {
		return new ArrayList<>(recent);
	}

	public static ArrayList<Color> getPalette() { return getRecent(); }
}
