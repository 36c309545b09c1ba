package app.core.state;

/**
 * The receiver the variable menus hand a picked state to.
 */
public interface MenuContext extends StateSelector {
}
