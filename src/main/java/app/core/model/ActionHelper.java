package app.core.model;

/**
 * Passed with the window expression to VariableResolver.evaluate by ActionUtils.evaluateCondition.
 */
public class ActionHelper {
}
