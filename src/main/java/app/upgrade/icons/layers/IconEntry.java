package app.upgrade.icons.layers;

import javafx.scene.image.Image;
import javafx.scene.image.PixelReader;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;

import org.json.JSONObject;

/**
 * One layer of an edited icon: a colour ("c", web colour) laid over the icon's visible pixels
 * with an opacity ("o", 0..100).
 */
public final class IconEntry {
	private final String color;
	private final int opacity;

	private IconEntry(String color, int opacity) {
		this.color = color;
		this.opacity = opacity;
	}

	/** The layer a saved JSON object describes, or null when it has no colour. */
	public static IconEntry fromJson(JSONObject json) {
		String color = json.optString("c", "");
		if (color.isBlank()) {
			return null;
		}
		return new IconEntry(color, Math.max(0, Math.min(100, json.optInt("o", 100))));
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		json.put("c", color);
		json.put("o", opacity);
		return json;
	}

	public boolean isSameAs(IconEntry other) {
		return other != null && color.equalsIgnoreCase(other.color) && opacity == other.opacity;
	}

	/** Blends the colour over each pixel of the source that is not fully transparent. */
	public void draw(WritableImage target, Image source) {
		Color tint = Color.web(color);
		double f = opacity / 100d;
		PixelReader reader = source.getPixelReader();
		PixelWriter writer = target.getPixelWriter();
		int w = (int) Math.min(target.getWidth(), source.getWidth());
		int h = (int) Math.min(target.getHeight(), source.getHeight());
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				Color c = target.getPixelReader().getColor(x, y);
				if (reader.getColor(x, y).getOpacity() > 0) {
					writer.setColor(x, y, c.interpolate(new Color(tint.getRed(), tint.getGreen(), tint.getBlue(), c.getOpacity()), f));
				}
			}
		}
	}
}
