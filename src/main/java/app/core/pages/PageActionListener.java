package app.core.pages;

/**
 * The page bar's listener as the page view writes it: each bar request under its own name.
 */
public interface PageActionListener extends StateFormatter {

	void onAddPage();

	void onRemovePage();

	void onShowMenu();

	void onZoomChanged(double zoomLevel);

	@Override
	default void addPage() {
		onAddPage();
	}

	@Override
	default void deletePage() {
		onRemovePage();
	}

	@Override
	default void managePages() {
		onShowMenu();
	}

	@Override
	default void setRatio(double ratio) {
		onZoomChanged(ratio);
	}
}
