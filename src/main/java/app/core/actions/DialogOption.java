package app.core.actions;

/**
 * One choice of an OptionDialog: a title, a line that describes it, and what it does.
 */
public final class DialogOption {

	private final String title;
	private final String description;
	private final Runnable action;

	public DialogOption(String title, String description, Runnable action) {
		this.title = title;
		this.description = description;
		this.action = action;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public void run() {
		if (action != null) {
			action.run();
		}
	}
}
