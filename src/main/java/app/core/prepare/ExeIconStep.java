package app.core.prepare;

import app.core.launcher.AppEntry;
import app.core.logging.Logger;
import app.desktop.EventBusHolder;
import app.desktop.JsonAccess;
import app.desktop.StringUtils;
import app.events.requests.FileInfoRequest;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collects the main exe and the exes listed by the exe scan into "app-icons.local.icons".
 */
public final class ExeIconStep extends PrepareStep {
	
	private String pendingInfo = "";
	
	@Override
	public final int getStepId() {
		return 10003;
	}
	
	@Override
	public final void apply(AppEntry appEntry, JSONObject appJson) {
		
		Logger.getInstance().info("Smart Systems", "Executing Prepare Step: Scanning installation folder for additional exe files...");
		Logger.getInstance().info("Smart Systems", " - Searching folder: " + appEntry.getInstallLocation());
		
		JSONArray icons = new JSONArray();
		
		ArrayList<String> exePaths = new ArrayList<>();
		exePaths.add(appEntry.getExecutablePath()); //Add the main exe.
		
		// Reads the output of the exe scan step, so that step has to run before this one. The scan
		// lists the main exe too when it lies in the install folder; it is taken once.
		JSONArray otherExes = JsonAccess.query(appJson, q -> q.navigate("documentation", "local", "exes").asArray());
		for (int i = 0; i < otherExes.length(); i++) {
			String exePath = otherExes.getJSONObject(i).optString("path");
			if (exePath != null && !exePath.isBlank() && !exePath.equalsIgnoreCase(appEntry.getExecutablePath())) {
				exePaths.add(exePath);
			}
		}
		
		for (String path : exePaths) {
			
			JSONObject fileInfo = findIconInfo(path);
			if (fileInfo == null) {
				continue;
			}
			
			String iconBase64 = fileInfo.optString("icon");
			if (iconBase64 == null || iconBase64.isBlank()) {
				continue;
			}
			
			try {
				
				// A case-insensitive comparison, so a path that differs from the main exe only in
				// case still counts as "main".
				boolean isMainExe = path.equalsIgnoreCase(appEntry.getExecutablePath());
				
				JSONObject iconObj = new JSONObject();
				iconObj.put("name", "");
				iconObj.put("base64", iconBase64);
				iconObj.put("file", "");
				iconObj.put("type", isMainExe ? "main" : "extra");
				icons.put(iconObj);
				
			} catch (Exception e) {
				System.err.println("Could not create icon from base64... Error: " + e.getMessage());
			}
			
		}
		
		JSONObject appIcons = appJson.optJSONObject("app-icons");
		if (appIcons == null) {
			appIcons = new JSONObject();
			appJson.put("app-icons", appIcons);
		}
		
		JSONObject local = appIcons.optJSONObject("local");
		if (local == null) {
			local = new JSONObject();
			appIcons.put("local", local);
		}
		
		// Replaces any earlier icon list, so running this step again does not duplicate entries.
		local.put("icons", icons);
		
	}
	
	/**
	 * Posts a file info request and polls pendingInfo, filled by setInput, for up to 3 seconds in
	 * steps of 100 ms, so each exe can block for about 3 s.
	 */
	private JSONObject findIconInfo(String fileStr) {
		
		File file = new File(fileStr);
		
		if (!file.exists()) {
			
			Logger.getInstance().warn("Smart Systems", "An exe that was found does not exist, skipped: " + fileStr);
			
			return null;
			
		}
		
		String filename = file.getName();
		
		EventBusHolder.getInstance().post(new FileInfoRequest(file.getAbsolutePath()));
		
		int MAX_WAIT = 3000; //3 seconds.
		long startTime = System.currentTimeMillis();
		
		JSONObject fileData = new JSONObject();
		boolean success = false;
		
		//Wait for the file info to arrive through setInput.
		while (true) {
			
			if (System.currentTimeMillis() >= startTime + MAX_WAIT) {
				break;
			}
			
			StringUtils.sleep(100L);
			
			String txt = pendingInfo.trim();
			
			if (!txt.isBlank()) {
				try {
					fileData = new JSONObject(txt);
					success = true;
					// Cleared once it has been consumed, so a late reply is not picked up for the
					// next exe.
					pendingInfo = "";
				} catch (Exception e) {
					Logger.getInstance().warn("Smart Systems", "Could not parse the received file info to JSON: " + e.getMessage());
					Logger.getInstance().warn("Smart Systems", "Raw text: " + pendingInfo);
				}
				break;
			}
			
		}
		
		pendingInfo = "";
		
		if (!success) {
			Logger.getInstance().warn("Services", "Could not retrieve icon, button is created without icon. See error above for more information.");
		}
		
		// On timeout an object is still returned, without "icon", and the caller skips it.
		fileData.put("filename", filename);
		fileData.put("filepath", file.getAbsolutePath());
		
		return fileData;
		
	}
	
	@Override
	public final void setInput(Object input) {
		// Only String input is taken; anything else, including null, is ignored.
		if (input != null && input instanceof String s) {
			pendingInfo = s;
		}
	}
	
}
