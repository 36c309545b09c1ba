package app.upgrade;

/**
 * One upgrade of a connected phone: whether the phone reported it bought.
 */
public class UpgradeState {

    private final int id;
    private boolean enabled = false;

    public UpgradeState(final int id) {
        this.id = id;
    }

    public final void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    /** Upgrades are only ever bought on the phone; the desktop grants none. */
    public final boolean isGranted() {
        return false;
    }
}
