package app.core.ui;

/**
 * Called with the new value when an editor control of an action changes.
 */
@FunctionalInterface
public interface ValueListener2<T> {
	void valueChanged(T value);
}
