/*
 * Reads a URL shortcut file into its url and icon path and tags it as an Epic or Steam link by
 * substrings of the url.
 */
package app.core.launcher;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;

public final class UrlShortcut {

	public static int TYPE_EPIC = 1;
	public static int TYPE_STEAM = 2;
	
	/**
	 * Type given to each new shortcut; 0 matches neither TYPE_EPIC nor TYPE_STEAM.
	 */
	private static int defaultKind = 0;
	
	private String path;
	private String url;
	private String iconPath;
	private int type;
	
	public UrlShortcut() {
		this.path = "";
		this.url = "";
		this.iconPath = "";
		this.type = defaultKind;
	}
	
	public final String getUrl() {
		return url;
	}
	
	public final String getIconFile() {
		return iconPath;
	}
	
	public final int getType() {
		return type;
	}
	
	public final String getPath() {
		return path;
	}
	
	public static UrlShortcut parse(String path) {
		UrlShortcut newLine = new UrlShortcut();
		
		newLine.path = path;
		
		// Any failure reading the file is swallowed: the shortcut keeps its path, an empty url and
		// type 0.
		try {
			File readFile = new File(path);
			
			for(String line : FileUtils.readLines(readFile, StandardCharsets.UTF_8)) {
				// Keys match case-insensitively through this lower-cased copy, while values are
				// cut from the original line to keep their case; a later url= line replaces the
				// url but keeps an earlier type unless it matches again.
				String clean = line.toLowerCase();
				
				if(clean.startsWith("url=")) {
					newLine.url = line.substring("url=".length());
					
					if(newLine.url.contains("com.epicgames.launcher"))
						newLine.type = UrlShortcut.TYPE_EPIC;
					else if(newLine.url.contains("steam:"))
						newLine.type = UrlShortcut.TYPE_STEAM;
				}
				else if(clean.startsWith("iconfile="))
					newLine.iconPath = line.substring("iconfile=".length());
				else if(clean.startsWith("workingdirectory="))
					line.substring("workingdirectory=".length());
			}
		}
		catch(Exception e){}
		
		// A shortcut without an IconFile is shown with its own icon, so a drop still has a file
		// to read the icon from.
		if(newLine.iconPath.isBlank())
			newLine.iconPath = path;
		
		return newLine;
	}
	
}
