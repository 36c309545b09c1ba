package app.upgrade;

import app.core.connection.ConnectionManager;
import app.core.connection.MobileConnection;

/**
 * Whether an upgrade is available: true only while a connected phone reports it bought.
 */
public class FeatureCheck {

    private final int id;

    public FeatureCheck(final int id) {
        this.id = id;
    }

    public final boolean isEnabled() {
        for (final MobileConnection connection : ConnectionManager.currentConnections()) {
            final UpgradeState state = connection.getUpgradeStates().get(this.id);
            if (state != null && state.isEnabled()) {
                return true;
            }
        }
        return false;
    }
}
