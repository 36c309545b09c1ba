package app.modules.system.action;

import app.core.actions.base.ActionBase;
import app.core.launcher.ActionContext2;
import app.desktop.VariableResolver;

public class GetAllOBSScenesAction extends ActionBase {
	private String filePath;

	/**
	 * The path with the Values and $local{} names in it replaced from the given run's context.
	 */
	public String getFilePath(ActionContext2 context) {
		return VariableResolver.resolve(filePath, context);
	}
}
