package app.services.flows;

/**
 * A File Flow as stored in the settings: its id and the title shown in the file manager's menu.
 */
public class ElementQuery {
	private int id;
	private String title;

	public ElementQuery(int id, String title) {
		this.id = id;
		this.title = title;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
