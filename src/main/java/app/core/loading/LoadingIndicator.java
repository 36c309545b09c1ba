package app.core.loading;

import java.util.HashMap;

import javafx.animation.Timeline;

/**
 * The running tile animations of the shown page, one per tile position: a tile registers its
 * timeline, releases it when it is cleared, and all of them stop when another page loads.
 */
public final class LoadingIndicator {

	private static LoadingIndicator instance;

	private final HashMap<String, Timeline> timelines = new HashMap<>();

	private LoadingIndicator() {
	}

	public static synchronized LoadingIndicator getInstance() {
		if (instance == null) {
			instance = new LoadingIndicator();
		}
		return instance;
	}

	/** Keeps the timeline of the tile at row, column; one that was there before is stopped. */
	public synchronized void register(int row, int column, Timeline timeline) {
		Timeline old = timelines.put(row + ":" + column, timeline);
		if (old != null && old != timeline) {
			old.stop();
		}
	}

	/** Stops and forgets the timeline of the tile at row, column, if it has one. */
	public synchronized void release(int row, int column) {
		Timeline old = timelines.remove(row + ":" + column);
		if (old != null) {
			old.stop();
		}
	}

	/** A page starts loading: the animations of the tiles it replaces stop. */
	public synchronized void show() {
		for (Timeline timeline : timelines.values()) {
			timeline.stop();
		}
		timelines.clear();
	}
}
