package app.services.flows.events;

/**
 * Posted on the UI event bus when the File Flows change on macOS: the command ("addFileFlow",
 * "removeFileFlow", "addAllFileFlows") and its data (a path, a flow id or the JSON list).
 */
public class FileFlowEvent {
	private String command;
	private Object data;

	public FileFlowEvent(String command, Object data) {
		this.command = command;
		this.data = data;
	}
}
