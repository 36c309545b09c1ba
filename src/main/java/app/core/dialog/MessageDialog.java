/*
 * Shows a message box on the JavaFX thread and reports its closing through a CompletableFuture
 * that show(stage) returns at once. The 4-argument constructor selects the plain OK mode, and the
 * 5-argument one selects a list of buttons handed to ListDialogs. In OK mode the future completes
 * with null; in button mode it completes with a DialogResult holding the response.
 */
package app.core.dialog;

import app.core.actions.Dialogs;
import app.core.actions.ListDialogs;
import app.core.actions.MessageButton;
import app.frames.Messages;

import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;

import javafx.application.Platform;
import javafx.stage.Stage;

public final class MessageDialog {
	
	private String resultId = "";
	
	/**
	 * 1 selects OK mode and 4 selects button mode; the constructors set it and show(stage)
	 * switches on it.
	 */
	private int mode = 0;
	private String title = "Title";
	private String body = "Body Text";
	private ArrayList<String> buttons = new ArrayList<>();
	
	public MessageDialog(int number, int button1, String title, String body) {
		this.mode = 1;
		this.title = title;
		this.body = body;
	}
	
	public MessageDialog(int number, int button1, String title, String body, ArrayList<String> buttons) {
		this.mode = 4;
		this.title = title;
		this.body = body;
		this.buttons = buttons;
	}
	
	/**
	 * Shows a message with an OK button; done runs once it is closed.
	 */
	public static void show(Stage stage, String message, Runnable done) {
		// The OK-mode future completes with null and then done runs; if that future completes
		// exceptionally, thenRun skips done.
		new MessageDialog(0, 0, "", message).show(stage).thenRun(done);
	}
	
	public final CompletableFuture<DialogResult> show(Stage stage) {
		
		CompletableFuture<DialogResult> future = new CompletableFuture<>();
		
		switch (mode) {
		
			case 1: //Ok.
				
				// The dialog is built inside Platform.runLater, so show can be called from any
				// thread and returns before the dialog appears.
				Platform.runLater(() -> {
					try {
						CompletableFuture<Void> futureOk = new CompletableFuture<Void>();
						futureOk.thenRun(() -> {
							future.complete(null);
						});
						Dialogs.show(stage, title, body, futureOk, new MessageButton(Messages.get("General_OK"), () -> {}));
					} catch (Exception e) {
						future.completeExceptionally(e);
					}
				});
				
				break;
				
			case 4: //Buttons.
				
				// A null or empty button list shows nothing and completes the future with null at
				// once.
				if (buttons != null && !buttons.isEmpty()) {
					Platform.runLater(() -> {
						try {
							CompletableFuture<String> futureButtons = new CompletableFuture<>();
							futureButtons.whenComplete((response, error) -> {
								if (error != null) {
									future.completeExceptionally(error);
								} else {
									future.complete(new DialogResult(resultId, response));
								}
							});
							ListDialogs.show(stage, title, body, futureButtons, buttons);
						} catch (Exception e) {
							future.completeExceptionally(e);
						}
					});
				} else {
					future.complete(null);
				}
				
				break;
				
			default:
				
				future.complete(null);
				break;
			
		}
		
		return future;
		
	}
	
}
