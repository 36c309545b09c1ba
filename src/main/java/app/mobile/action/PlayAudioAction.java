/*
 * Defines a device action that has a connected mobile device play a local audio file. The settings
 * pane stores a device token and name and a file path chosen with an mp3, wav, m4a or aac filter.
 * At run time, execute checks the token, resolves variables in the path and confirms that it names
 * an existing regular file. It then derives a key from the file's SHA-256 digest and lowercased
 * extension. The file is registered with MobileAudioSender under that key before ConnectionManager
 * requests playback with the same key, so a later request for that key can be matched to the file.
 */
package app.mobile.action;

import app.core.ui.ActionPaneBuilder;
import app.core.actions.base.ActionBase;
import app.core.connection.ConnectionManager;
import app.core.connection.DeviceEntry;
import app.core.launcher.ActionContext2;
import app.core.logging.Logger;
import app.desktop.VariableResolver;
import app.frames.Messages;
import app.mobile.audio.MobileAudioSender;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;

import javafx.scene.layout.Pane;

public class PlayAudioAction extends ActionBase {

    public static String actionType = "MOBILE_ACTION_PLAY_AUDIO";
    public static final HashSet<Integer> IS_ALLOWED_IN = new HashSet<>();

    static {
        // trigger groups in which this action may run
        IS_ALLOWED_IN.add(0);
        IS_ALLOWED_IN.add(10);
        IS_ALLOWED_IN.add(1);
        IS_ALLOWED_IN.add(9);
        IS_ALLOWED_IN.add(5);
        IS_ALLOWED_IN.add(4);
    }

    public PlayAudioAction() {
        setProperty("kActionType", actionType);
        setProperty("kName", "Play Mobile Audio File");
        setProperty("kMN", Messages.get("MenuItem.Mobile.play_audio_file"));
        setProperty("kCI", 23);
        setProperty("kColorIndex", 23);
        setProperty("kIsEvent", false);
        setProperty("kIsEdit", false);
        setProperty("kIsOnHoldReady", false);
        setProperty("orderNr", 1);
        setProperty("link_ref", "mobile-play-audio-file");

        setDefaultSetting("kF", "");
        setDefaultSetting("kDAC", "");
        setDefaultSetting("kDN", "");
    }

    @Override
    public final void execute(ActionContext2 actionContext2) {
        String filePathInput = (String) getSetting("kF");
        String token = (String) getSetting("kDAC");

        if (token == null || token.isBlank()) {
            Logger.getInstance().warn("Mobile", "Action does not appear to have a valid connection to a mobile device, skipping action");
            return;
        }

        String real = VariableResolver.resolve(filePathInput, actionContext2);
        File file = new File(real);
        // isFile is false both for directories and for paths that do not exist, so both cases are
        // skipped, with the resolved path in the log.
        if (!file.isFile()) {
            Logger.getInstance().warn("Mobile", "Action does not appear to have a valid existing file, skipping action. Filepath (raw): " + real);
            return;
        }

        // The file is offered under its SHA-256 hash plus original extension, and resolvable by that same key in MobileAudioSender
        String hash = computeSha256(file);
        String fileName = file.getName();
        int dot = fileName.lastIndexOf('.');
        // The extension is the text after the last dot, lowercased, and is empty when there is no
        // dot or the dot is the final character. For example, song.MP3 gives mp3 and a key made of
        // the hex digest plus .mp3, while track or track. gives just the digest.
        String ext = (dot >= 0 && dot < fileName.length() - 1) ? fileName.substring(dot + 1).toLowerCase() : "";
        String offeredKey = ext.isEmpty() ? hash : (hash + "." + ext);

        // Registration must come before the playback request, because MobileAudioSender only
        // serves keys already in its map when the device asks for the file.
        MobileAudioSender.getInstance().registerFile(offeredKey, file);
        ConnectionManager.getInstance().requestAudioPlayback(token, offeredKey);
    }

    /**
     * Streams the file through SHA-256 in 8 KB reads, so memory use does not grow with file size.
     * The digest is returned as lowercase hex with two digits per byte, giving 64 characters for
     * 32 bytes, and masking with 0xFF keeps negative bytes from formatting as sign-extended
     * values. Any exception is logged and yields an empty string, and the finally block logs the
     * elapsed milliseconds on both paths.
     */
    private static String computeSha256(File file) {
        long start = System.nanoTime();
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            Logger.getInstance().warn("Mobile", "Failed to create file hash: " + e.getMessage());
            return "";
        } finally {
            double elapsedMs = (System.nanoTime() - start) / 1_000_000.0;
            Logger.getInstance().info("Mobile", "Creating SHA-256 hash for " + file.getName() + " took " + String.format("%.3f", elapsedMs) + " ms");
        }
    }

    @Override
    public final String describe() {
        String action = (String) getSetting("kF");
        String deviceName = (String) getSetting("kDN");
        return "Play Audio file '" + action + "' on device '" + deviceName + "'";
    }

    @Override
    public final Pane createSettingsPane(int a, int x, int y, int width, int height) {
        if (settingsPane != null) return settingsPane;
        settingsPane = new ActionPaneBuilder(this);

        // Device Dropdown
        settingsPane.addLabel(1, Messages.get("MobilePlayAudioFileAction.prefix_device"));
        ArrayList items = ConnectionManager.getInstance().getDeviceEntries();
        settingsPane.addDropdown(2, DeviceEntry.getOrCreate((String) getSetting("kDAC"), (String) getSetting("kDN")), items, item -> {
            setSetting("kDAC", ((DeviceEntry) item).getId());
            setSetting("kDN", ((DeviceEntry) item).getDisplayName());
        });

        // File select
        settingsPane.addLabel(2, Messages.get("MobilePlayAudioFileAction.prefix_file"));
        // These patterns only filter the file chooser; execute does not check the extension of the
        // resolved path against them.
        ArrayList<String> extensions = new ArrayList<>();
        extensions.add("*.mp3");
        extensions.add("*.wav");
        extensions.add("*.m4a");
        extensions.add("*.aac");
        settingsPane.addFileSelector(3, (String) getSetting("kF"), extensions, value -> setSetting("kF", (String) value), 1);
        return settingsPane;
    }
}
