package app.core.device.events;

/**
 * A phone connected (null) or reported its upgrades (whether the free upgrade is bought).
 */
public class ConnectionStateEvent {

    public final Boolean freeUpgrade;

    public ConnectionStateEvent(final Boolean freeUpgrade) {
        this.freeUpgrade = freeUpgrade;
    }
}
