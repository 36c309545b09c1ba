package app.core.pages;

import app.core.config.ActionDefaults;
import app.core.launcher.ButtonList;
import app.core.launcher.ItemInfo;
import app.core.logging.Logger;
import app.desktop.TrayManager;
import app.services.flows.ElementQuery;
import app.gui.values.model.ElementFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;

import javafx.scene.control.TreeItem;

/**
 * Tree node representing a directory in the page storage hierarchy.
 */
public final class PageFolder {

    /**
     * Folder display name.
     */
    private String folderName = "";

    /**
     * Child folder nodes.
     */
    private ArrayList<PageFolder> folders = new ArrayList<>();

    /**
     * Page entries directly contained in this folder.
     */
    private ArrayList<Page> pages = new ArrayList<>();

    /**
     * Folder path relative to the pages root. Empty string denotes root folder.
     */
    private String folderPath = "";

    /**
     * Creates a new empty page folder node.
     */
    public PageFolder() {
        // empty
    }

    /**
     * @return pages directly contained in this folder
     */
    public final ArrayList<Page> getPages() {
        return pages;
    }

    /**
     * Sets display name for this folder node.
     *
     * @param fn folder display name
     */
    public final void setFolderName(String fn) {
        folderName = fn;
    }

    /**
     * Recursively clears folders and pages from this node.
     */
    public final void clear() {
        for (PageFolder f : folders) {
            f.clear();
        }

        for (Page p : pages) {
        }

        folders.clear();
        pages.clear();
    }

    /**
     * Loads pages and nested folders from a filesystem directory.
     *
     * @param dir source directory
     * @param rootFolder root pages folder used to derive relative path
     */
    public final void loadDirectory(File dir, String rootFolder) {
        File[] files;

        // A missing directory is created once and listed again; if it still cannot be listed, the
        // error below is logged.
        if ((files = dir.listFiles()) == null) {
            dir.mkdirs();
            files = dir.listFiles();
        }

        if (files != null) {
            if (TrayManager.isMac()) {
                // Only on Mac is the listing sorted: folders first, since false sorts before true
                // for isFile, then by name ignoring case. Elsewhere the file system order is kept.
                Arrays.sort(files, Comparator.comparing(File::isFile).thenComparing(File::getName, String.CASE_INSENSITIVE_ORDER));
            }

            for (File file : files) {
                if (file.isDirectory()) {
                    PageFolder pf = new PageFolder();
                    pf.folderName = file.getName();
                    // Paths are built from rootFolder plus separator, so with the root "" a
                    // top-level folder "x" gets the path "/x" on a '/' system. findPage and
                    // addPage expect this leading separator.
                    pf.folderPath = rootFolder + File.separator + file.getName();
                    folders.add(pf);
                    pf.loadDirectory(file, rootFolder + File.separator + file.getName());
                } else {
                    // Matched anywhere in the absolute path, so a folder named with "null.tml" or
                    // "DS_Store" also excludes its files.
                    if (!file.getAbsolutePath().contains("null.tml") && !file.getAbsolutePath().contains("DS_Store")) {
                        Page p = new Page();
                        p.setPageName(file.getName());
                        p.setFilePath(rootFolder + File.separator + file.getName());
                        p.load();
                        // Runs even when load failed, using the pageData that load created.
                        p.getPageData().setPath(p.getFilePath());
                        pages.add(p);
                    }
                }
            }
        } else {
            Logger.getInstance().error("Pages", "Could not load the page manager. Base folder is not accessible.");
        }
    }

    /**
     * Recursively builds a tree item and keeps only matching pages when a filter is active.
     *
     * @param s case-insensitive path filter
     * @return tree item for this folder, or null when filter excludes all content
     */
    private TreeItem<TreeNode> buildFilteredItem(String s) {
        TreeNode folder = new TreeNode();
        folder.setName(folderName);
        folder.setPath(folderPath);
        folder.setFolder(true);

        TreeItem<TreeNode> item = new TreeItem(folder);

        for (PageFolder f : folders) {
            TreeItem<TreeNode> subItem;
            if ((subItem = f.buildFilteredItem(s)) != null) {
                // Subfolders are expanded only while a filter is active.
                subItem.setExpanded(!s.isEmpty());
                item.getChildren().add(subItem);
            }
        }

        item.getChildren().addAll(buildPageItems(s));

        // With an empty filter the folder is kept even when empty; with a filter it is dropped
        // when nothing inside matches.
        if (item.getChildren().size() > 0 || s.isEmpty()) {
            return item;
        }

        return null;
    }

    /**
     * Recursively builds a full tree item hierarchy for this folder.
     *
     * @return tree item for this folder and all contained pages
     */
    private TreeItem<TreeNode> buildTreeItem() {
        TreeNode folder = new TreeNode();
        folder.setName(folderName);
        folder.setPath(folderPath);
        folder.setFolder(true);

        TreeItem<TreeNode> item = new TreeItem(folder);

        for (PageFolder f : folders) {
            item.getChildren().add(f.buildTreeItem());
        }

        item.setExpanded(true);
        return item;
    }

    /**
     * Builds tree items for pages in this folder matching an optional filter.
     *
     * @param s case-insensitive path filter
     * @return page tree items
     */
    private ArrayList<TreeItem<TreeNode>> buildPageItems(String s) {
        ArrayList<TreeItem<TreeNode>> list = new ArrayList<>();

        for (Page p : pages) {
            TreeNode page = new TreeNode();
            page.setName(p.getPageName());
            page.setPath(p.getFilePath());

            // The filter is not lowercased here, so callers must pass it in lower case for
            // matching to ignore case.
            if (p.getFilePath().toLowerCase().contains(s) || (s.isEmpty())) {
                TreeItem<TreeNode> pageItem = new TreeItem(page);
                list.add(pageItem);
            }
        }

        return list;
    }

    /**
     * Counts all pages in this folder and nested folders.
     *
     * @return total page count
     */
    public final int countPages() {
        int i = 0;

        for (PageFolder f : folders) {
            i = i + f.countPages();
        }

        i = i + pages.size();
        return i;
    }

    /**
     * Finds a page by its path relative to the pages root.
     *
     * @param path relative page path fragment
     * @return matching page, or null when none is found
     */
    public final Page findPage(String path) {
        PageFolder folder = this;
        String pathFix = path;

        while (true) {
            if ((pathFix == null) || pathFix.isBlank()) {
                break;
            }

            int pos = -1;
            // Paths must start with a separator; the search skips the first character. For
            // example, "/a/b.tml" finds "/" at 2 in "a/b.tml", so the name is "/a" without the
            // separator, "a", and the rest is "/b.tml".
            if ((pos = pathFix.substring(1).indexOf(File.separator)) >= 0) {
                String name = pathFix.substring(0, pos + 1);
                name = name.replace(File.separator, "");

                PageFolder folderCandidate = null;

                for (PageFolder f : folder.folders) {
                    if (f.folderName.equalsIgnoreCase(name)) {
                        folderCandidate = f;
                        break;
                    }
                }

                if (folderCandidate != null) {
                    folder = folderCandidate;
                    pathFix = pathFix.substring(pos + 1);
                    continue;
                } else {
                    return null;
                }
            } else {
                Page cpFile = null;

                for (Page p : folder.pages) {
                    // A substring match on the path, so the first page whose path contains the
                    // fragment is returned, in list order.
                    if (p.getFilePath().toLowerCase().contains(pathFix.toLowerCase())) {
                        cpFile = p;
                        break;
                    }
                }

                if (cpFile != null) {
                    return cpFile;
                } else {
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Counts references to a reference id in grid entries and navigation targets.
     *
     * @param path reference to count
     * @param id path of the page that is skipped while scanning
     * @return number of matches in this folder and nested folders
     */
    public final int countMatches(String path, String id) {
        int i = 0;

        for (PageFolder f : folders) {
            i = i + f.countMatches(path, id);
        }

        for (Page p : pages) {
            // The page whose path equals id, ignoring case, is skipped, so a page does not count
            // its own references.
            if (!p.getFilePath().equalsIgnoreCase(id)) {

                if (p.getPageData().getNavigationTarget().equalsIgnoreCase(path)) {
                    i++;
                }

                // Scans a fixed 15 by 15 grid, rows as y and columns as x.
                for (int y = 0; y < 15; y++) {
                    for (int x = 0; x < 15; x++) {
                        ButtonList btnList;

                        if ((btnList = p.getPageData().getButtonList(y, x)) != null) {
                            if (btnList.references(path)) {
                                i++;
                            }
                        }
                    }
                }
            }
        }

        return i;
    }

    /**
     * Checks whether any nested page matches an item filter.
     *
     * @param filter link/action filter
     * @return true when at least one page matches
     */
    public final boolean hasPageMatching(ElementFilter filter) {
        for (PageFolder f : folders) {
            if (f.hasPageMatching(filter)) {
                return true;
            }
        }

        for (Page p : pages) {
            if (p.getPageData().matches(filter)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds tree items for root-level filtered folder and page matches.
     *
     * @param s case-insensitive path filter
     * @return root tree items matching filter
     */
    public final ArrayList<TreeItem<TreeNode>> buildFilteredRootItems(String s) {
        ArrayList<TreeItem<TreeNode>> list = new ArrayList<>();

        // Returns an empty list unless called on the root, whose path is empty.
        if (folderPath.isEmpty()) {
            for (PageFolder f : folders) {
                TreeItem<TreeNode> folderItem;

                if ((folderItem = f.buildFilteredItem(s)) != null) {
                    folderItem.setExpanded(!s.isEmpty());
                    list.add(folderItem);
                }
            }

            list.addAll(buildPageItems(s));
        }
        
        return list;
    }
    
    /**
     * Builds full tree items for all root-level folders.
     *
     * @return root tree items
     */
    public final ArrayList<TreeItem<TreeNode>> buildRootItems() {
        ArrayList<TreeItem<TreeNode>> list = new ArrayList<>();

        for (PageFolder f : folders) {
            list.add(f.buildTreeItem());
        }

        return list;
    }
    
    /**
     * Refreshes or inserts one page and reloads deeper folder hierarchy when required.
     *
     * @param path full file path
     * @param relPath path relative to pages root
     */
    public final void addPage(String path, String relPath) {
        PageFolder branch = this;

        while (true) {
            int pos = -1;
            if ((pos = relPath.substring(1).indexOf(File.separator)) >= 0) {
                String name = relPath.substring(0, pos + 1);
                name = name.replace(File.separator, "");
                
                PageFolder branchNew = null;

                for (PageFolder f : branch.folders) {
                    if (f.folderName.equalsIgnoreCase(name)) {
                        branchNew = f;
                        break;
                    }
                }

                if (branchNew != null) {
                    branch = branchNew;
                    relPath = relPath.substring(pos + 1);
                    continue;
                } else {
                    // The folder does not exist, we need to add all sub folders
                    String pathNext = path.replace(relPath, "");
                    // Removes the remaining relative part from the full path to get the path of
                    // the current branch. For example, "/a/b/c.tml" with "/b/c.tml" left gives
                    // "/a".
                    File newFile = new File(ActionDefaults.getPagesFolder() + pathNext);
                    // The branch is emptied and loaded again from its own folder, with its own
                    // path as the root, so the missing folder and its pages come in once.
                    branch.clear();
                    branch.loadDirectory(newFile, pathNext);
                }

                return;
            } else {
                Page cpFile = null;

                for (Page p : branch.pages) {
                    // A substring match, case-sensitive here unlike findPage.
                    if (p.getFilePath().contains(path)) {
                        cpFile = p;
                        break;
                    }
                }

                if (cpFile != null) {
                    // The page exists, reload it
                    cpFile.reload();
                    return;
                } else {
                    // The page does not exist, we need to add it
                    Page p = new Page();
                    // The name comes from the last segment with separators and ".tml" removed, for
                    // example "/c.tml" becomes "c".
                    p.setPageName(relPath.replace(File.separator, "").replace(".tml", ""));
                    p.setFilePath(path);
                    p.load();
                    p.getPageData().setPath(p.getFilePath());
                    branch.pages.add(p);
                    return;
                }
            }
        }
    }
    
    /**
     * Recursively tests whether any page contains a reference id.
     *
     * @param id reference id to test
     * @return true when at least one page contains the reference
     */
    public final boolean containsReference(String id) {
        boolean found = false;

        // Unlike the methods that return early, this one visits every folder and page before
        // answering.
        for (PageFolder f : folders) {
            if (f.containsReference(id)) {
                found = true;
            }
        }

        for (Page p : pages) {
            if (p.getPageData().containsReference(id)) {
                found = true;
            }
        }

        return found;
    }

    /**
     * Replaces references to one id on all contained pages.
     *
     * @param oldId id to replace
     * @param newid replacement id
     * @return true when at least one reference was updated
     */
    public final boolean replaceReferences(String oldId, String newid) {
        boolean found = false;

        // Every page is visited, so all references get replaced, not just the first one found.
        for (PageFolder f : folders) {
            if (f.replaceReferences(oldId, newid)) {
                found = true;
            }
        }

        for (Page p : pages) {
            if (p.getPageData().replaceReferences(oldId, newid)) {
                found = true;
            }
        }

        return found;
    }
    
    /**
     * Removes an empty folder path.
     *
     * @param path folder path relative to pages root
     * @return true when folder was removed
     */
    public final boolean removeFolder(String path) {
        PageFolder branch = this;
        String pathFix = null;
        pathFix = path;

        while (true) {
            // Unlike findPage, a blank path is not caught here, and substring(1) throws on an
            // empty string.
            if (pathFix == null) {
                return false;
            }

            int pos = -1;
            if ((pos = pathFix.substring(1).indexOf(File.separator)) >= 0) {
                String name = pathFix.substring(0, pos + 1);
                name = name.replace(File.separator, "");
                PageFolder branchNew = null;

                for (PageFolder f : branch.folders) {
                    if (f.folderName.equalsIgnoreCase(name)) {
                        branchNew = f;
                        break;
                    }
                }

                if (branchNew != null) {
                    branch = branchNew;
                    pathFix = pathFix.substring(pos + 1);
                    continue;
                } else {
                    return false;
                }
            } else {
                PageFolder cpFile = null;

                Iterator itr = branch.folders.iterator();

                while (itr.hasNext()) {
                    PageFolder f = (PageFolder) itr.next();

                    // The last segment is compared without its leading separator, and a folder
                    // that has pages in it or below it is kept.
                    if (f.folderName.equalsIgnoreCase(pathFix.substring(1))) {
                        cpFile = f;
                        if (cpFile.countPages() > 0) {
                            return false;
                        }
                        itr.remove();
                        // The boolean result of delete is ignored, so the node is removed even
                        // when the directory stays on disk.
                        new File(ActionDefaults.getPagesFolder() + cpFile.folderPath).delete();
                        return true;
                    }
                }

                return false;
            }
        }
    }

    /**
     * Recursively tests whether a page references a linked file.
     *
     * @param id linked file id or path
     * @return true when at least one page references the linked file
     */
    public final boolean hasLinkedReference(String id) {
        for (PageFolder f : folders) {
            if (f.hasLinkedReference(id)) {
                return true;
            }
        }

        for (Page p : pages) {
            if (p.getPageData().referencesFile(id)) {
                return true;
            }
        }

        return false;
    }
    
    /**
     * Collects all pages from this folder and nested folders.
     *
     * @param pagesList list to receive pages
     */
    public final void collectPages(ArrayList<Page> pagesList) {
        for (PageFolder f : folders) {
            f.collectPages(pagesList);
        }

        for (Page p : pages) {
            pagesList.add(p);
        }
        
    }

    /**
     * Collects item matches for an item filter from all contained pages.
     *
     * @param filter link/action filter
     * @return matching item info entries
     */
    public final ArrayList<ItemInfo> collectMatches(ElementFilter filter) {
        ArrayList<ItemInfo> list = new ArrayList<>();

        for (PageFolder f : folders) {
            list.addAll(f.collectMatches(filter));
        }
        
        for (Page p : pages) {
            list.addAll(p.getPageData().findItems(filter));
        }
        
        return list;       
        
    }

    /**
     * Collects page elements for a query from all contained pages.
     *
     * @param query query object
     * @return matching element entries
     */
    public final ArrayList<ItemInfo> collectElements(ElementQuery query) {
        ArrayList<ItemInfo> list = new ArrayList<>();

        for (PageFolder f : folders) {
            list.addAll(f.collectElements(query));
        }
        
        for (Page p : pages) {
            list.addAll(p.getPageData().findElements(query));
        }
        
        return list;       
        
    }

    /**
     * Updates references from one linked file path to a replacement path in all affected pages.
     *
     * @param oldPath old file path
     * @param newPath new file path
     */
    public final void updateReferences(String oldPath, String newPath) {
        
        for (PageFolder f : folders) {
            f.updateReferences(oldPath, newPath);
        }
        
        for (Page p : pages) {
            // Only pages that reference oldPath are rewritten.
            if (p.getPageData().referencesFile(oldPath)) {
                p.getPageData().replaceFileReference(oldPath, newPath);
            }
        }
    }
}
