/*
 * Resolves and caches the path to a services executable. On macOS the path is an app bundle under
 * the application directory; on Linux it is the first existing file among fixed candidates. The
 * cache is filled on the first call that finds it blank, so an empty Linux result is searched
 * again on every call. On any other system the path stays empty.
 */
package app.core.paths;

import app.core.MainJavaFXApp;
import app.core.config.ActionDefaults;
import app.core.versioning.Version;
import app.desktop.TrayManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public final class StoragePaths {

    private static String cachedPath = "";
    public static Version version = Version.parse("0.0.0.0.0");

    public static String getStoragePath() {

        if (cachedPath == null || cachedPath.isBlank()) {
            if (TrayManager.isMac()) {
                cachedPath = ActionDefaults.getApplicationDirectory() + File.separator + "Touch Portal Services BG.app";
            } else if (TrayManager.isLinux()) {
                cachedPath = findServiceBinary();
            }
        }
        return cachedPath;
    }

    /**
     * Returns the absolute path of the first existing services executable, or an empty string.
     */
    private static String findServiceBinary() {
        List<String> candidates = Arrays.asList(
                MainJavaFXApp.j + File.separator + "tp-services",
                MainJavaFXApp.j + File.separator + "usr" + File.separator + "bin" + File.separator + "tp-services",
                MainJavaFXApp.j + File.separator + "usr" + File.separator + "share" + File.separator + "applications" + File.separator + "tp-services"
        );

        // Candidates are tried in list order, and the first one that is a regular file wins.
        for (String candidate : candidates) {
            File file = new File(candidate);
            if (file.isFile()) {
                return file.getAbsolutePath();
            }
        }

        return "";
    }
}
