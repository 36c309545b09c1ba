package app.core.launcher;

/**
 * One upgrade as a phone reports it: its id and whether it is bought.
 */
public class UpgradeItem {

    private final String id;
    private final boolean enabled;

    public UpgradeItem(final String id, final boolean enabled) {
        this.id = id;
        this.enabled = enabled;
    }

    public final String getId() {
        return this.id;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }
}
