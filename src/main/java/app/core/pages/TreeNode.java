package app.core.pages;

/**
 * A folder or page in the page tree: its name and its path relative to the pages folder.
 */
public final class TreeNode {

	private String name = "";
	private String path = "";
	private boolean folder = false;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isFolder() {
		return folder;
	}

	public void setFolder(boolean folder) {
		this.folder = folder;
	}

	@Override
	public String toString() {
		return name;
	}
}
