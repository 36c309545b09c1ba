package app.actions.ifstatement;

import app.core.actions.base.ActionBase;
import app.core.launcher.ActionContext2;

import java.util.HashSet;

/**
 * Stub action without behaviour of its own
 */
public class IfStatementPlaceholder extends ActionBase {
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    @Override
    public final void onUpdate(ActionContext2 actionContext) {}

    /**
     * Contexts this action is allowed in
     */
    static {
        // These are the same allowed contexts as ExtendedIfStatement.
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(10);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(9);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }
}
