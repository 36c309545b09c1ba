/*
 * Prepare step that lists the .exe files lying directly in an app's installation folder and stores
 * them as documentation.local.exes in the app JSON. apply writes the array on every path, and it
 * is empty when the location is blank, missing or unreadable. Each entry holds the name, the
 * absolute path, the relative path and the size.
 */
package app.core.prepare;

import app.core.launcher.AppEntry;
import app.core.logging.Logger;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ExeScanStep extends PrepareStep {
	
	@Override
	public final int getStepId() {
		return 10011;
	}
	
	@Override
	public final void apply(AppEntry appEntry, JSONObject appJson) {
		
		Logger.getInstance().info("Smart Systems", "Executing Prepare Step: Scanning installation folder for additional exe files...");
		Logger.getInstance().info("Smart Systems", " - Searching folder: " + appEntry.getInstallLocation());
		
		JSONArray result = new JSONArray();
		
		try {
			
			String root = appEntry.getInstallLocation();
			
			// An empty array is written on these early exits, so the key is present even when
			// nothing was scanned.
			if (root == null || root.isBlank()) {
				writeToJson(appJson, result);
				return;
			}
			
			File folder = new File(root);
			
			if (!folder.exists() || !folder.isDirectory()) {
				writeToJson(appJson, result);
				return;
			}
			
			ExeScanStep.collectExes(folder, result);
			
			Logger.getInstance().info("Smart Systems", " - Found " + result.length() + " text files.");
			
		} catch (Exception e) {
			Logger.getInstance().warn("Smart Systems", "Failed scanning installation folder for text files. Error: " + e.getMessage());
		}
		
		writeToJson(appJson, result);
		
	}
	
	/**
	 * Only the folder's direct children are checked, without recursion, so relativePath equals the
	 * file name.
	 */
	private static void collectExes(File folder, JSONArray result) {
		
		File[] files = folder.listFiles();
		
		if (files == null) return;
		
		for (File file : files) {
			
			// Skips directories, names not ending in lowercase '.exe', and any name containing
			// 'uninst' (checked case-sensitively).
			if (!file.isFile() || !file.getAbsolutePath().endsWith(".exe") || file.getName().contains("uninst")) {
				continue;
			}
			
			JSONObject exeInfo = new JSONObject();
			exeInfo.put("name", file.getName());
			exeInfo.put("path", file.getAbsolutePath());
			exeInfo.put("relativePath", folder.toPath().relativize(file.toPath()).toString());
			exeInfo.put("size", file.length());
			result.put(exeInfo);
			
			Logger.getInstance().info("Smart Systems", " - Found " + exeInfo.optString("relativePath"));
			
		}
		
	}
	
	/**
	 * Creates documentation and local when they are absent and replaces only the exes key. Keys
	 * that other steps write there, such as installationFolder, are kept.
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
		
		local.put("exes", result);
		
	}
	
	@Override
	public final void setInput(Object input) {}
	
}
