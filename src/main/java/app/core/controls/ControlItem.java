package app.core.controls;

import app.core.premade.PremadeControl;

import javafx.scene.Node;

/**
 * One row of the plug and play tree: a group, or a premade control.
 */
public final class ControlItem {
	private String name = "";
	private PremadeControl control = null;
	private boolean group = false;

	public ControlItem() {
	}

	public ControlItem(String groupName) {
		this.name = groupName;
		this.group = true;
	}

	public ControlItem(PremadeControl control) {
		this.control = control;
		this.name = control.getName();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isGroup() {
		return group;
	}

	public PremadeControl getControl() {
		return control;
	}

	public int getId() {
		return control == null ? -1 : control.getId();
	}

	/** No picture is drawn beside the name. */
	public Node getGraphic() {
		return null;
	}

	@Override
	public String toString() {
		return name;
	}
}
