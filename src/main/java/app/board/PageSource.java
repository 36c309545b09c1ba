package app.board;

import app.core.launcher.Page;

/**
 * Follows the page the editor shows: the page view hands itself over, then each page it opens,
 * and asks for a refresh after changes.
 */
public interface PageSource {

	void setPageView(PageView pageView);

	void setPage(Page page);

	void refresh();
}
