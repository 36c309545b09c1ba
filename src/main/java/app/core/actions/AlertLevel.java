/*
 * Three alert levels, each carrying the JavaFX AlertType that AlertDialog passes to
 * Dialogs.create.
 */
package app.core.actions;

import javafx.scene.control.Alert.AlertType;

/**
 * How an alert looks.
 */
public enum AlertLevel {
	NORMAL(AlertType.INFORMATION), WARNING(AlertType.WARNING), ERROR(AlertType.ERROR);

	final AlertType type;

	AlertLevel(AlertType type) {
		this.type = type;
	}
}
