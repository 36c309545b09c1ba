package app.core.pages;

import app.core.config.ActionDefaults;
import app.core.connection.ConnectionManager;
import app.core.logging.Logger;
import app.core.utilities.Pref;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * All pages under the pages folder, as the folder tree PageFolder reads. The default page
 * (ActionDefaults.DEFAULT_PAGE) is made when it is missing. A page keeps its object while the
 * tree is read again, so whoever holds a page keeps editing the one the phones get.
 */
public final class PageManager {

	private static PageManager instance;

	private PageFolder root = new PageFolder();
	private final ArrayList<String> navigationPages = new ArrayList<>();
	private final ArrayList<String> websitePages = new ArrayList<>();
	private final ArrayList<String[]> backLinks = new ArrayList<>();
	private final ArrayList<String[]> triggerLinks = new ArrayList<>();
	private final HashSet<String> lockedPages = new HashSet<>();
	private String currentPage = ActionDefaults.DEFAULT_PAGE;

	private PageManager() {
	}

	public static synchronized PageManager getInstance() {
		if (instance == null) {
			// Set before reading: loading a page registers its links here.
			instance = new PageManager();
			instance.reloadPages();
		}
		return instance;
	}

	/** The path of the default page's file. */
	public static String getMainPagePath() {
		return File.separator + ActionDefaults.DEFAULT_PAGE + ".tml";
	}

	/** Reads the page tree from the pages folder again; pages already held are read in place. */
	public synchronized void reloadPages() {
		File main = new File(ActionDefaults.getPagesFolder() + getMainPagePath());
		if (!main.exists()) {
			app.core.launcher.Page page = new app.core.launcher.Page();
			page.setFileName(getMainPagePath());
			page.writeFile();
			Logger.getInstance().info("Pages", "Created the default page " + main);
		}

		ArrayList<Page> before = new ArrayList<>();
		root.collectPages(before);

		navigationPages.clear();
		websitePages.clear();
		backLinks.clear();
		triggerLinks.clear();

		PageFolder fresh = new PageFolder();
		fresh.loadDirectory(new File(ActionDefaults.getPagesFolder()), "");

		ArrayList<Page> after = new ArrayList<>();
		fresh.collectPages(after);
		for (Page page : after) {
			for (Page old : before) {
				if (old.getFilePath().equals(page.getFilePath()) && old.getPageData() != null) {
					old.getPageData().load(ActionDefaults.getPagesFolder() + page.getFilePath());
					old.getPageData().setPath(page.getFilePath());
					page.setPageData(old.getPageData());
					break;
				}
			}
		}
		root = fresh;
	}

	/** The tree follows the folders and page files on disk. */
	public void save() {
		reloadPages();
	}

	/** Writes every page that was read or written before. */
	public synchronized void saveAll() {
		ArrayList<Page> pages = new ArrayList<>();
		root.collectPages(pages);
		for (Page page : pages) {
			if (page.getPageData() != null && page.getPageData().isLoaded()) {
				page.getPageData().save();
			}
		}
	}

	/** Reads one page from its file again (a new file is added to the tree). */
	public synchronized void reload(String path) {
		app.core.launcher.Page page = getPage(path);
		if (page == null) {
			reloadPages();
		} else {
			page.reload();
		}
	}

	public PageFolder getRoot() {
		return root;
	}

	/** The page with this path (or a page whose path contains it, e.g. its name), or null. */
	public synchronized Page findPage(String path) {
		if (path == null || path.isBlank()) {
			return null;
		}
		return root.findPage(path);
	}

	public app.core.launcher.Page getPage(String path) {
		Page page = findPage(path);
		if (page == null) {
			return null;
		}
		currentPage = page.getFilePath();
		return page.getPageData();
	}

	public app.core.launcher.Page getMainPage() {
		return getPage(getMainPagePath());
	}

	/** The number of pages. */
	public synchronized int countPages() {
		return root.countPages();
	}

	/** The position of the page last asked for in the list of all pages. */
	public synchronized int getCurrentPageIndex() {
		ArrayList<Page> pages = new ArrayList<>();
		root.collectPages(pages);
		for (int i = 0; i < pages.size(); i++) {
			if (pages.get(i).getFilePath().equalsIgnoreCase(currentPage)) {
				return i;
			}
		}
		return -1;
	}

	/** Makes a new page file (the name is its title) and adds it to the tree. */
	public synchronized app.core.launcher.Page createPage(String name, File file) {
		app.core.launcher.Page page = new app.core.launcher.Page();
		String folder = new File(ActionDefaults.getPagesFolder()).getAbsolutePath();
		page.setFileName(file.getAbsolutePath().substring(folder.length()));
		page.setTitle(name);
		page.writeFile();
		reloadPages();
		app.core.launcher.Page added = getPage(page.getName());
		return added != null ? added : page;
	}

	/**
	 * Forgets a page that is being deleted; its file is deleted by the caller and the tree follows
	 * at the next save.
	 *
	 * @return true when the page was in the tree
	 */
	public synchronized boolean remove(String path) {
		Page page = findPage(path);
		if (page == null) {
			return false;
		}
		lockedPages.remove(page.getFilePath());
		return true;
	}

	/** Removes an empty folder. */
	public synchronized boolean removeFolder(String path) {
		return root.removeFolder(path);
	}

	/**
	 * Moves or renames a page file; buttons linking to it, the default page setting and the phones
	 * follow.
	 */
	public synchronized void movePage(String oldPath, String newPath) {
		File from = new File(ActionDefaults.getPagesFolder() + oldPath);
		File to = new File(ActionDefaults.getPagesFolder() + newPath);
		to.getParentFile().mkdirs();
		if (!from.renameTo(to)) {
			Logger.getInstance().error("Pages", "Could not move page " + oldPath + " to " + newPath);
			return;
		}
		Page page = findPage(oldPath);
		if (page != null && page.getPageData() != null) {
			page.getPageData().setPath(newPath);
		}
		root.updateReferences(oldPath, newPath);
		saveAll();
		if (Pref.getInstance().getDefaultPage().equalsIgnoreCase(oldPath)) {
			Pref.getInstance().setDefaultPage(newPath);
		}
		ConnectionManager.getInstance().renamePage(oldPath, newPath);
		reloadPages();
	}

	/**
	 * A page's settings changed.
	 *
	 * @return false when the page is not in the tree
	 */
	public synchronized boolean update(app.core.launcher.Page page) {
		return findPage(page.getName()) != null;
	}

	/** True when a page other than thisPageId uses the file (or link) name. */
	public synchronized boolean isUsedElsewhere(String file, String thisPageId) {
		return root.countMatches(file, thisPageId) > 0;
	}

	/** Pages that are the default page to go to. */
	public void addNavigationPage(String path) {
		navigationPages.add(path);
	}

	/** A file name that brings up the page. */
	public void addBackLink(String fileName, app.core.launcher.Page page) {
		backLinks.add(new String[] { fileName, page.getName() });
	}

	/** A window title that brings up the page. */
	public void addTriggerLink(String windowTitle, app.core.launcher.Page page) {
		triggerLinks.add(new String[] { windowTitle, page.getName() });
	}

	public void addWebsitePage(String path) {
		websitePages.add(path);
	}

	/** Auto navigation does not leave a locked page. */
	public void lockPage(String path) {
		lockedPages.add(path);
	}

	public void unlockPage(String path) {
		lockedPages.remove(path);
	}
}
