package app.core.launcher;

import javafx.animation.PauseTransition;
import javafx.util.Duration;

/**
 * Title, message and documentation link of an info popup, with the timer that hides the popup
 * some time after the pointer left it (the action set with setOnTimeout).
 */
public final class InfoContent {
	private String title = "";
	private String message = "";
	private String link = "";
	private final PauseTransition hideTimer = new PauseTransition(Duration.seconds(2));

	public InfoContent() {
	}

	public InfoContent(String title, String message, String link) {
		this.title = title;
		this.message = message;
		this.link = link;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setOnTimeout(Runnable action) {
		hideTimer.setOnFinished(e -> action.run());
	}

	public void startHideTimer() {
		hideTimer.play();
	}

	public void stopHideTimer() {
		hideTimer.stop();
	}

	public void resetHideTimer() {
		hideTimer.stop();
		hideTimer.jumpTo(Duration.ZERO);
	}
}
