package app.core.actions;

import java.util.List;

import javafx.scene.control.ChoiceDialog;

/**
 * Asks which bridge to pair with: a header, a label and a list of bridge addresses, the first one
 * chosen; the answer is the chosen address.
 */
public final class BridgeSelectionDialog extends ChoiceDialog<String> {

	public BridgeSelectionDialog(String header, String label, List<String> addresses) {
		super(addresses.isEmpty() ? null : addresses.get(0), addresses);
		setHeaderText(header);
		setContentText(label);
	}
}
