package app.core.launcher;

/**
 * Pairs a status code and message with an ActionContext; details default to a (-1, -1) context.
 */
public class StatusResult {

	private String message;
	private int code;
	private ActionContext details;
	
	public StatusResult(int status, String message) {
		this.message = "";
		this.code = 0;
		this.details = new ActionContext(-1, -1);
		
		this.code = status;
		this.message = message;
	}
	
	public StatusResult(int statusCode, String jsonResult, ActionContext input) {
		this.message = "";
		this.code = 0;
		this.details = new ActionContext(-1, -1);
		
		this.code = statusCode;
		this.message = jsonResult;
		this.details = input;
	}
	
	public final String getMessage() {
		return message;
	}

	public final int getCode() {
		return code;
	}

	public final ActionContext getDetails() {
		return details;
	}

}
