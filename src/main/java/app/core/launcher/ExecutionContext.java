package app.core.launcher;

/**
 * The local values an action reads when it is run in its execute(ExecutionContext) or
 * run(ExecutionContext) form: a copy of the run's ActionContext2.
 */
public class ExecutionContext extends ActionContext2 {

	public ExecutionContext() {
		super();
	}

	public ExecutionContext(ActionContext2 from) {
		super(from);
	}

	/** The context itself when it already is one, else a copy of its values. */
	public static ExecutionContext of(ActionContext2 context) {
		if (context instanceof ExecutionContext) {
			return (ExecutionContext) context;
		}
		return new ExecutionContext(context);
	}
}
