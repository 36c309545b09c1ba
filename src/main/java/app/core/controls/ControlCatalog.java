package app.core.controls;

import app.core.premade.PremadeControl;
import app.core.premade.PremadeControlRegistry;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import javafx.scene.control.TreeItem;

/**
 * The premade controls of one kind, grouped for the plug and play tree.
 */
public final class ControlCatalog {
	private static ControlCatalog instance = null;
	private final LinkedHashMap<String, ArrayList<TreeItem<ControlItem>>> cache = new LinkedHashMap<>();

	public static synchronized ControlCatalog getInstance() {
		if (instance == null) {
			instance = new ControlCatalog();
		}
		return instance;
	}

	/** One expanded group item per group, holding the controls of the kind whose name contains the filter. */
	public ArrayList<TreeItem<ControlItem>> getTreeItems(int type, String filter) {
		String key = type + "|" + filter;
		if (!cache.containsKey(key)) {
			LinkedHashMap<String, TreeItem<ControlItem>> groups = new LinkedHashMap<>();
			for (PremadeControl control : PremadeControlRegistry.get().getControls()) {
				if (control.getType() != type || !control.getName().toLowerCase().contains(filter.toLowerCase())) {
					continue;
				}
				TreeItem<ControlItem> group = groups.computeIfAbsent(control.getGroup(), name -> {
					TreeItem<ControlItem> item = new TreeItem<>(new ControlItem(name));
					item.setExpanded(true);
					return item;
				});
				group.getChildren().add(new TreeItem<>(new ControlItem(control)));
			}
			cache.put(key, new ArrayList<>(groups.values()));
		}
		return new ArrayList<>(cache.get(key));
	}

	public void clearCache() {
		cache.clear();
	}
}
