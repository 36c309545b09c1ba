/*
 * Prepare step that walks an app's installation folder recursively and records each file whose
 * extension is in a fixed list as documentation.local.installationFolder. Each record holds the
 * name, the absolute path, the path relative to the install root and the size. An empty array is
 * written when the location is blank or missing, and partial results are written when the scan
 * fails.
 */
package app.core.prepare;

import app.core.launcher.AppEntry;
import app.core.logging.Logger;

import java.io.File;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TextFileScanStep extends PrepareStep {
	
	/**
	 * The lowercased last extension is checked against this set. It includes binary document
	 * formats such as pdf and docx, not only plain text.
	 */
	private static final Set<String> TEXT_EXTENSIONS = Set.of(
		"txt", "md", "markdown", "rst", "log", "json", "yaml", "yml", "xml", "xhtml",
		"csv", "tsv", "properties", "ini", "conf", "cfg",
		"doc", "docx", "pdf", "odt", "rtf", "html", "htm", "js", "css", "chm", "hlp"
	);
	
	@Override
	public final int getStepId() {
		return 10010;
	}
	
	@Override
	public final void apply(AppEntry appEntry, JSONObject appJson) {
		
		Logger.getInstance().info("Smart Systems", "Executing Prepare Step: Scanning installation folder for text files...");
		Logger.getInstance().info("Smart Systems", " - Searching folder: " + appEntry.getInstallLocation());
		
		JSONArray result = new JSONArray();
		
		try {
			
			String root = appEntry.getInstallLocation();
			
			if (root == null || root.isBlank()) {
				writeToJson(appJson, result);
				return;
			}
			
			File folder = new File(root);
			
			if (!folder.exists() || !folder.isDirectory()) {
				writeToJson(appJson, result);
				return;
			}
			
			// root is passed along unchanged, so paths stay relative to the install folder at any
			// depth, e.g. docs/readme.txt.
			scanDirectory(folder, folder, result);
			
			Logger.getInstance().info("Smart Systems", " - Found " + result.length() + " text files.");
			
		} catch (Exception e) {
			Logger.getInstance().warn("Smart Systems", "Failed scanning installation folder for text files. Error: " + e.getMessage());
		}
		
		writeToJson(appJson, result);
		
	}
	
	private void scanDirectory(File root, File folder, JSONArray result) {
		
		File[] files = folder.listFiles();
		
		// listFiles returns null for an unreadable folder, and that folder is skipped without
		// stopping the rest of the scan.
		if (files == null) return;
		
		for (File file : files) {
			// Subdirectories are descended into depth-first, in the order listFiles returns them.
			if (file.isDirectory()) {
				scanDirectory(root, file, result);
				continue;
			}
			if (!file.isFile()) {
				continue;
			}
			if (!hasKnownTextExtension(file)) {
				continue;
			}
			JSONObject fileInfo = new JSONObject();
			fileInfo.put("name", file.getName());
			fileInfo.put("path", file.getAbsolutePath());
			fileInfo.put("relativePath", root.toPath().relativize(file.toPath()).toString());
			fileInfo.put("size", file.length());
			result.put(fileInfo);
			Logger.getInstance().info("Smart Systems", " - Found " + fileInfo.optString("relativePath"));
		}
		
	}
	
	/**
	 * Uses the text after the last dot. 'Guide.PDF' gives 'pdf' and matches, 'data.tar.gz' checks
	 * only 'gz', and 'README' has no extension.
	 */
	private static boolean hasKnownTextExtension(File file) {
		
		String name = file.getName();
		int dotIndex = name.lastIndexOf('.');
		
		//No extension or a trailing dot.
		if (dotIndex < 0 || dotIndex == name.length() - 1) {
			return false;
		}
		
		return TEXT_EXTENSIONS.contains(name.substring(dotIndex + 1).toLowerCase());
		
	}
	
	/**
	 * Uses the same nesting as ExeScanStep but the installationFolder key, so the results of both
	 * steps coexist.
	 */
	private static void writeToJson(JSONObject appJson, JSONArray result) {
		
		JSONObject documentation = appJson.optJSONObject("documentation");
		if (documentation == null) {
			documentation = new JSONObject();
			appJson.put("documentation", documentation);
		}
		
		JSONObject local = documentation.optJSONObject("local");
		if (local == null) {
			local = new JSONObject();
			documentation.put("local", local);
		}
		
		local.put("installationFolder", result);
		
	}
	
	@Override
	public final void setInput(Object input) {}
	
}
