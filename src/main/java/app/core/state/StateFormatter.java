package app.core.state;

/**
 * The formatter classes' name for ActionCallback.
 */
public interface StateFormatter extends ActionCallback {
}
