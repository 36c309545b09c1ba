package app.plugins;

/**
 * The installed plugins. The tree has no plugin loader, so none is installed: the variable menus
 * show no plugin states and there is nothing to refresh or register.
 */
public final class PluginManager {

	private static final PluginManager INSTANCE = new PluginManager();

	private PluginManager() {
	}

	public static PluginManager getInstance() {
		return INSTANCE;
	}

	/** The installed plugin with this id, or null. */
	public final Plugin getPlugin(String id) {
		return null;
	}

	/** Whether the plugin list must be read again before the menus are built. */
	public final boolean needsRefresh() {
		return false;
	}

	public final void refresh() {
	}

	/** Registers the states of the installed plugins. */
	public final void registerStates() {
	}
}
