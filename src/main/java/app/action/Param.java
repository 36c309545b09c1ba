/*
 * Parses one documentation line into a name and a description, after the "* @param " prefix is
 * removed.
 */
package app.action;

/**
 * One "@param" line of a documentation entry: "* @param name|description".
 */
public class Param {
	private String name;
	private String description = "";

	public static Param parse(String line) {
		String text = line.replace("* @param ", "").trim();
		Param param = new Param();
		// Only the first bar splits: "a|b|c" gives name "a" and description "b|c". With no bar the
		// whole text is the name and the description stays empty.
		int split = text.indexOf('|');
		if (split >= 0) {
			param.name = text.substring(0, split).trim();
			param.description = text.substring(split + 1).trim();
		} else {
			param.name = text;
		}
		return param;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
