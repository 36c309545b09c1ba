package app.core.pages;

import app.core.config.ActionDefaults;
import app.core.logging.Logger;

/**
 * Wrapper object for loading, tracking and reloading a page definition.
 */
public final class Page {

    /**
     * Wrapped page definition model.
     */
    private app.core.launcher.Page pageData;

    /**
     * Display name of the page.
     */
    private String pageName;

    /**
     * Path of the page definition file relative to the pages folder.
     */
    private String filePath;

    /**
     * @return display name of the page
     */
    public final String getPageName() {
        return pageName;
    }

    /**
     * Sets page display name and removes the {@code .tml} suffix.
     *
     * @param value page name
     */
    public final void setPageName(String value) {
        // Every ".tml" in the name is removed, not only a trailing one; for example "a.tml.tml"
        // becomes "a".
        pageName = value.replace(".tml", "");
    }

    /**
     * @return page file path
     */
    public final String getFilePath() {
        return filePath;
    }

    /**
     * Sets page file path.
     *
     * @param value page file path
     */
    public final void setFilePath(String value) {
        filePath = value;
    }

    /**
     * @return wrapped page definition
     */
    public final app.core.launcher.Page getPageData() {
        return pageData;
    }

    /**
     * Sets wrapped page definition.
     *
     * @param value page definition
     */
    public final void setPageData(app.core.launcher.Page value) {
        pageData = value;
    }

    /**
     * Clears loaded items and reloads content from file.
     */
    public final void reload() {
        // Throws if load has never run, since pageData is still null then. load replaces pageData
        // anyway, so clear only affects the old instance.
        pageData.clear();
        load();
    }

    /**
     * Loads page content from configured file path and registers dependent links.
     *
     * @return true when loading succeeded
     */
    public final boolean load() {
        // A new model is made every call, so anyone holding the previous pageData keeps the old
        // content.
        pageData = new app.core.launcher.Page();
        int lok = pageData.load(ActionDefaults.getPagesFolder() + this.filePath);

        // Only a result of 1 counts as success; any other value is logged and gives false, but
        // pageData is still the new, partly loaded instance.
        if (lok == 1) {
            if (pageData.isNavigationMode()) {
                PageManager.getInstance().addNavigationPage(filePath);
            }

            switch (pageData.getFileAction()) {
                case 1 -> {
                    if ((pageData.getFilename() != null) && !pageData.getFilename().trim().isEmpty()) {
                        // Filename holds several targets separated by ';'; for example
                        // "a.tml;;b.tml" registers "a.tml" and "b.tml", and blank parts are
                        // skipped. Links are registered untrimmed.
                        String[] links = pageData.getFilename().split(";");

                        if ((links != null) && (links.length > 0)) {
                            for (String link : links) {
                                if ((link != null) && !link.trim().isEmpty()) {
                                    PageManager.getInstance().addBackLink(link, pageData);
                                }
                            }
                        }
                    }
                }

                case 2 -> {
                    if ((pageData.getFilename() != null) && !pageData.getFilename().trim().isEmpty()) {
                        String[] links = pageData.getFilename().split(";");

                        if ((links != null) && (links.length > 0)) {
                            for (String link : links) {
                                if ((link != null) && !link.trim().isEmpty()) {
                                    PageManager.getInstance().addTriggerLink(link, pageData);
                                }
                            }
                        }
                    }
                }

                case 3 -> {
                    // Other file action values register nothing.
                    PageManager.getInstance().addWebsitePage(filePath);
                }
            }

            return true;
        } else {
            Logger.getInstance().error("Pages", "Failed loading page: " + filePath);
        }

        return false;
    }
}
