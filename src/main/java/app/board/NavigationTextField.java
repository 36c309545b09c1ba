/*
 * A text field that, after each paste, sends the owner panel's filename text to the listener as
 * the navigation target; with a null listener only the paste happens.
 */
package app.board;

import javafx.scene.control.TextField;

final class NavigationTextField extends TextField {

	private NavigationSettings owner;
	private final NavigationListener listener;

	/**
	 * @param navigationSettings 
	 * @param pageListener
	 */
	NavigationTextField(NavigationSettings navigationSettings, NavigationListener pageListener) {
		this.owner = navigationSettings;
		this.listener = pageListener;
	}

	@Override
	public final void paste() {
		super.paste();
		if (listener != null) {
			listener.onNavigationTargetChanged(owner.filenameField.getText());
		}
	}

}
