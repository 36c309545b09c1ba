/*
 * Wraps one application record held as a JSON object and fills in its executable and install
 * folder from the AppID key. expandInfo picks a route by the shape of the AppID: an id with '!' is
 * split and looked up through a PowerShell query of installed packages, an id starting with '{' is
 * resolved under a Program Files environment variable, and anything else is taken as an absolute
 * file path. The two path routes then climb from the executable past architecture folders to find
 * the install root. The display name from toString also drives compareTo, so sorted entries order
 * by that name.
 */
package app.core.launcher;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Scanner;
import java.util.Set;

import app.core.logging.Logger;
import app.desktop.CommandLine;

import org.json.JSONObject;

public class AppEntry implements Comparable {

	/**
	 * Shared entry over an empty object, so its string getters and toString all give empty
	 * strings.
	 */
	public static final AppEntry EMPTY = new AppEntry("{}");
	
	/**
	 * Folder names that findInstallRoot climbs past; it lower-cases each name before the lookup,
	 * so Bin and X64 match too.
	 */
	private static final Set<String> ARCH_FOLDERS = Set.of("bin", "x86", "x64", "win32", "win64", "amd64");
	
	private JSONObject json;
	
	/**
	 * A blank string gives an empty object instead of reaching the JSON parser; any other text
	 * must be valid JSON or the org.json constructor throws.
	 */
	private AppEntry(String jsonString) {
		json = new JSONObject();
		if(!jsonString.isBlank())
			json = new JSONObject(jsonString);
	}
	
	public static AppEntry parse(String jsonString) {
		return new AppEntry(jsonString);
	}
	
	/**
	 * An entry for a file picked by hand: the file is its executable and its folder (past
	 * architecture folders) its install location.
	 */
	public static AppEntry fromFile(File file) {
		// The absolute path as AppID sends expandInfo down its plain-file route; if the file is
		// missing, the false result is ignored and the entry keeps only its AppID.
		AppEntry entry = new AppEntry(new JSONObject().put("AppID", file.getAbsolutePath()).toString());
		entry.expandInfo();
		return entry;
	}
	
	@Override
	public String toString() {
		// Picks the label in order: Name, then for entries without InstallLocation the GogAppName
		// or an empty string, and otherwise the last folder of InstallLocation, so C:\Games\Foo
		// gives Foo.
		try {
			if(json.has("Name"))
				return json.optString("Name");
			
			if(!json.has("InstallLocation")) {
				if(json.has("GogAppName"))
					return json.optString("GogAppName");
				
				return "";
			}
			
			try {
				return new File(json.optString("InstallLocation")).getName();
			}
			catch(Exception e) {}
			
			return json.optString("InstallLocation");
		}
		catch(Exception e) {e.printStackTrace();}
		
		return "";
	}
	
	public final String getDisplayName() {
		return toString();
	}
	
	public final String getAppId() {
		try {
			if(!json.has("AppID"))
				return "";
			
			return json.optString("AppID");
		}
		catch(Exception e) {e.printStackTrace();}
		
		return "";
	}
	
	public final String getName() {
		try {
			if(!json.has("Name"))
				return "";
			
			return json.optString("Name");
		}
		catch(Exception e) {e.printStackTrace();}
		
		return "";
	}
	
	public final String getInstallLocation() {
		// optString gives an empty string while the key is absent, as it is before any expansion.
		return json.optString("InstallLocation");
	}
	
	public final String getExecutablePath() {
		return json.optString("ExecutablePath");
	}

	public final File getExecutableFile() {
		return new File(json.optString("ExecutablePath"));
	}
	
	public final String toJson() {
		return json.toString();
	}
	
	/**
	 * Joins NamespaceId, ItemId and ArtifactId with %3A, the percent-encoded colon; absent keys
	 * add nothing, so an entry with none of them gives %3A%3A.
	 */
	public final String getStoreKey() {
		String secretKey = "";
		
		secretKey += json.optString("NamespaceId");
		secretKey += "%3A";
		secretKey += json.optString("ItemId");
		secretKey += "%3A";
		secretKey += json.optString("ArtifactId");
		
		return secretKey;
	}
	
	/**
	 * Returns true only when a route filled in the record; a blank AppID, or a relative or missing
	 * path, returns false, and any exception is logged as a warning and also returns false.
	 */
	public final boolean expandInfo() {
		try {
			String appId = json.optString("AppID");
			if(appId.isBlank())
				return false;
			
			// The '!' test runs first, so an id holding both '!' and a leading brace is treated as
			// a package.
			if(appId.contains("!"))
				return expandPackage(appId);
			
			if(appId.startsWith("{"))
				return expandKnownFolder(appId);
			
			File execFile = new File(appId);
			if(!execFile.isAbsolute() || !execFile.isFile())
				return false;
			
			json.put("ExecutablePath", execFile.getAbsolutePath());
			
			// findInstallRoot returns null only for a file without a parent folder, which leaves
			// InstallLocation unset.
			File installLocation = findInstallRoot(execFile);
			if(installLocation != null)
				json.put("InstallLocation", installLocation.getAbsolutePath());
			
			return true;
		}
		catch(Exception e) {
			Logger.getInstance().warn("System", "Failed expanding Windows application information - " + e.getMessage());
		}
		
		return false;
	}
	
	private boolean expandPackage(String appId) {
		try {
			// Splits at the first '!': Family_x!App gives family Family_x and application App, and
			// anything after a second '!' stays in the application id.
			int separatorIndex = appId.indexOf('!');
			String packageFamilyName = appId.substring(0, separatorIndex);
			String applicationId = appId.substring(separatorIndex + 1);
			
			if(packageFamilyName.isBlank() || applicationId.isBlank())
				return false;
			
			JSONObject packageInfo = queryPackage(packageFamilyName, applicationId);
			if(packageInfo == null)
				return false;
			
			String installLocation = packageInfo.optString("InstallLocation");
			String executable = packageInfo.optString("Executable");
			
			// Only a missing install location fails here; the executable is optional.
			if(installLocation.isBlank())
				return false;
			
			json.put("PackageFamilyName", packageFamilyName);
			json.put("ApplicationId", applicationId);
			json.put("InstallLocation", installLocation);
			
			// Store executable path if available
			if(!executable.isBlank()) {
				File execFile = new File(executable);
				// A relative manifest executable is resolved against the install location, so
				// bin\app.exe under C:\Pkg becomes C:\Pkg\bin\app.exe.
				if(!execFile.isAbsolute())
					execFile = new File(installLocation, executable);
				
				json.put("ExecutablePath", execFile.getAbsolutePath());
			}
			
			return true;
		}
		catch(Exception e) {
			Logger.getInstance().warn("System", "Failed expanding Windows package information - " + e.getMessage());
		}
		
		return false;
	}
	
	private boolean expandKnownFolder(String appId) {
		try {
			int braceEnd = appId.indexOf('}');
			if(braceEnd < 0)
				return false;
			
			// Need known folder id and the relative executable path
			String knownRoot = appId.substring(0, braceEnd + 1);
			String relativePath = appId.substring(braceEnd + 1);
			
			// Strip leading separators
			while(relativePath.startsWith("\\"))
				relativePath = relativePath.substring(1);
			
			// Resolve known folder GUID to environment variable
			String basePath = null;
			// Each listed id maps to an environment variable; an unlisted id, or an unset
			// variable, leaves basePath null or blank and the expansion fails.
			if(knownRoot.equalsIgnoreCase("{6D809377-6AF0-444B-8957-A3773F02200E}"))
				basePath = System.getenv("ProgramFiles");
			else if(knownRoot.equalsIgnoreCase("{7C5A40EF-A0FB-4BFC-874A-C0F2E0B9FA8E}"))
				basePath = System.getenv("ProgramFiles(x86)");
			else if(knownRoot.equalsIgnoreCase("{905E63B6-C1BF-494E-B29C-65B732D3D21A}"))
				basePath = System.getenv("ProgramFiles");
			
			if(basePath == null || basePath.isBlank())
				return false;
			
			File execFile = new File(basePath, relativePath);
			if(!execFile.isFile())
				return false;
			
			json.put("ExecutablePath", execFile.getAbsolutePath());
			
			File installLocation = findInstallRoot(execFile);
			if(installLocation != null)
				json.put("InstallLocation", installLocation.getAbsolutePath());
			
			return true;
		}
		catch(Exception e) {
			Logger.getInstance().warn("System", "Failed expanding Windows known folder information - " + e.getMessage());
		}
		
		return false;
	}
	
	private static JSONObject queryPackage(String packageFamilyName, String applicationId) {
		StringBuilder strBuilder = new StringBuilder();
		
		try {
			// Escape single quotes for PowerShell literals
			String safeFamilyName = packageFamilyName.replace("'", "''");
			String safeAppId = applicationId.replace("'", "''");
			
			// Query package information using PowerShell
			String command = "$package = Get-AppxPackage | Where-Object { $_.PackageFamilyName -eq '" + safeFamilyName + "' } | Select-Object -First 1; "
				+ "if($package) { "
				+ "$manifest = $package | Get-AppxPackageManifest; "
				+ "$application = $manifest.Package.Applications.Application | Where-Object { $_.Id -eq '" + safeAppId + "' } | Select-Object -First 1; "
				+ "[PSCustomObject]@{ InstallLocation = $package.InstallLocation; Executable = if($application) { $application.Executable } else { $null } } | ConvertTo-Json -Compress "
				+ "}";
			
			// The script prints one compressed JSON object with InstallLocation and Executable, or
			// nothing when no package matches, which the blank check below turns into null.
			CommandLine commandLine = new CommandLine();
			commandLine.add("powershell.exe", command);
			
			Process p = Runtime.getRuntime().exec(commandLine.build(), null, null);
			
			// Read PowerShell output
			Scanner scanner = new Scanner(new InputStreamReader(p.getInputStream(), Charset.forName("Windows-1252")));
			// Lines are joined without separators, which fits the single-line output of
			// ConvertTo-Json -Compress.
			while(scanner.hasNextLine())
				strBuilder.append(scanner.nextLine());

			scanner.close();
			
			if(strBuilder.toString().isBlank())
				return null;
			
			return new JSONObject(strBuilder.toString());
		}
		catch(Exception e) {
			Logger.getInstance().warn("System", "Failed retrieving Windows package information - " + e.getMessage());
		}
		
		return null;
	}
	
	/**
	 * Starts at the executable's folder and climbs while that folder has a parent and an
	 * architecture name, so C:\Games\Foo\Bin\x64\foo.exe climbs from x64 to Bin to Foo and returns
	 * C:\Games\Foo.
	 */
	private static File findInstallRoot(File executableFile) {
		File installRoot = executableFile.getParentFile();
		if(installRoot == null)
			return null;
		
		// Skip architecture folders
		while (true) {
			File parent = installRoot.getParentFile();
			if(parent == null)
				break;
			
			String currentName = installRoot.getName().toLowerCase();
			if (!ARCH_FOLDERS.contains(currentName))
				break;
			
			installRoot = installRoot.getParentFile();
		}
		
		return installRoot;
	}
	
	/**
	 * Writes two log lines: a labelled summary of the keys present, then the whole JSON.
	 */
	public final void logInfo() {
		String info = "";
		
		if(json.has("Name"))
			info += "[Name] " + json.optString("Name") + " ";
		
		if(json.has("AppID"))
			info += "[AppID] " + json.optString("AppID") + " ";

		if(json.has("InstallLocation"))
			info += "[Install Location] " + json.optString("InstallLocation") + " ";

		if(json.has("ExecutablePath"))
			info += "[Executable Path] " + json.optString("ExecutablePath") + " ";

		if(json.has("GogAppName"))
			info += "[GoG Name] " + json.optString("GogAppName") + " ";
		
		Logger.getInstance().info("System", info);
		Logger.getInstance().info("System", json.toString());
	}

	@Override
	public int compareTo(Object compareTo) {
		// The raw Comparable takes Object, so any other type throws ClassCastException; names
		// compare case-sensitively.
		AppEntry path2 = (AppEntry) compareTo;
		AppEntry path1 = this;

		return path1.toString().compareTo(path2.toString());
	}
	
}
