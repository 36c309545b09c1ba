/*
 * Loads the premade controls once, on the first call to get(), by reading the class-path JSON
 * array and building one PremadeControl per element. Callers then read the whole list or look one
 * up by id. A missing resource leaves the list empty. A read or parse error is logged, and any
 * controls built before the failure stay in the list.
 */
package app.core.premade;

import app.core.logging.Logger;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The premade controls shipped in the class-path resource /premade/controls.json.
 */
public final class PremadeControlRegistry {
	private static PremadeControlRegistry instance = null;
	private final ArrayList<PremadeControl> controls = new ArrayList<>();

	private PremadeControlRegistry() {
		try (InputStream in = PremadeControlRegistry.class.getResourceAsStream("/premade/controls.json")) {
			if (in != null) {
				JSONArray array = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				for (int i = 0; i < array.length(); i++) {
					controls.add(new PremadeControl(array.getJSONObject(i)));
				}
			}
		} catch (Exception ex) {
			Logger.getInstance().error("Premade Controls", "Could not read the premade controls: " + ex.getMessage());
		}
	}

	public static synchronized PremadeControlRegistry get() {
		if (instance == null) {
			instance = new PremadeControlRegistry();
		}
		return instance;
	}

	public ArrayList<PremadeControl> getControls() {
		return controls;
	}

	/**
	 * Scans the controls in order and returns the first one with a matching id, so a later
	 * duplicate id is never found; returns null when none match.
	 */
	public PremadeControl findById(int id) {
		for (PremadeControl control : controls) {
			if (control.getId() == id) {
				return control;
			}
		}
		return null;
	}
}
