package app.core.filter;

/**
 * Passed to ActionBase.getChildren when the editor rows of an action list are built.
 */
public interface ActionFilter {
}
