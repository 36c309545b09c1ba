/*
 * Sends audio files to a mobile device in Base64 chunks and holds pending popup responses. An
 * action first registers a file under the key it offers the device. When sendAudioFile is later
 * called with a token and that key, the file is looked up and checked to be present, non-empty and
 * at most 1 MB. It then goes out as one start message followed by one message per 128 KB chunk,
 * each built by DialogFactory and passed to ConnectionManager.sendMessage, and failures go back to
 * the device as an error message carrying the same key. Separately, callers park
 * CompletableFutures by component id and later complete or drop them.
 */
package app.mobile.audio;

import app.core.connection.ConnectionManager;
import app.core.localstates.StateKey;
import app.core.logging.Logger;
import app.core.dialog.DialogFactory;
import app.frames.Messages;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobileAudioSender {

    /**
     * State keys for a popup's result status and value, each with an id, a localized label and a
     * $local placeholder.
     */
    public static StateKey popupResultStatus = new StateKey("mobilePopupResultStatus", Messages.get("Mobile.Popup.result_status"), "$local{mobilePopupResultStatus}");
    public static StateKey popupResultValue = new StateKey("mobilePopupResultValue", Messages.get("Mobile.Popup.result_value"), "$local{mobilePopupResultValue}");

    private static final int chunkSize = 128 * 1024; // 128 KB chunks

    private AtomicBoolean busy = new AtomicBoolean(false);

    private static MobileAudioSender instance;

    /**
     * Maps offered keys to files. Entries are added by registerFile and removed only when
     * sendAudioFile finds the file gone from disk.
     */
    private final ConcurrentHashMap<String, File> registeredFiles = new ConcurrentHashMap<>();
    /**
     * Maps component ids to futures completed with a Pair of (status, value). Entries leave the
     * map on completion or cancellation.
     */
    private final ConcurrentHashMap<String, CompletableFuture<javafx.util.Pair<String, String>>> pendingResponses = new ConcurrentHashMap<>();

    private MobileAudioSender() {
        // private constructor for singleton
    }

    /**
     * Creates the single instance lazily, repeating the null check inside a lock on the class so
     * that two first callers do not both construct one.
     */
    public static MobileAudioSender getInstance() {
        if (instance == null) {
            synchronized (MobileAudioSender.class) {
                if (instance == null) {
                    instance = new MobileAudioSender();
                }
            }
            if (instance != null) {
                if (instance.busy.compareAndSet(false, true)) {
                    instance.busy.set(false);
                }
            }
        }
        return instance;
    }

    // Register a file under the key offered to the device so only offered files can be sent back
    public final void registerFile(String sha256, File file) {
        // Blank keys and paths that are not existing regular files are ignored, and registering an
        // existing key again replaces its file.
        if (sha256 == null || sha256.isBlank() || !file.isFile()) return;
        registeredFiles.put(sha256, file);
    }

    /**
     * A missing token is only logged, since there is no device to reply to. An unknown or vanished
     * key instead gets an error message sent back to the device.
     */
    public final void sendAudioFile(String token, String requestedFileId) {
        if (token == null || token.isBlank()) {
            Logger.getInstance().warn("Mobile", "Cannot send requested audio file because the device access token is missing");
            return;
        }

        if (requestedFileId == null || requestedFileId.isBlank()) {
            Logger.getInstance().warn("Mobile", "Cannot send requested audio file because the file name is missing");
            return;
        }

        File audioFile = null;
        String key = requestedFileId;
        if (key != null && !key.isBlank()) {
            File registered = registeredFiles.get(key);
            if (registered != null) {
                // The two-argument remove deletes the entry only if the key still maps to this
                // same File, so a replacement registered in the meantime survives.
                if (registered.isFile()) {
                    audioFile = registered;
                } else {
                    // Registered but no longer on disk; clean up the stale mapping
                    registeredFiles.remove(key, registered);
                }
            }
        }

        if (audioFile == null) {
            Logger.getInstance().warn("Mobile", "Requested audio file is not registered or no longer exists: " + requestedFileId);
            sendErrorMessage(token, requestedFileId, "File is no longer available");
            return;
        }

        Logger.getInstance().info("Mobile", "Sending file to mobile: " + audioFile.getName());
        final File finalAudioFile = audioFile;
        // The requested key, not the file's own name, is sent as fileName in every message,
        // matching what the device asked for.
        sendFileInChunks(token, requestedFileId, finalAudioFile);
    }

    private void sendFileInChunks(String token, String fileName, File file) {
        try {
            long fileSize = file.length();

            if (fileSize <= 0) {
                Logger.getInstance().warn("Mobile", "Cannot send empty audio file: " + file.getAbsolutePath());
                sendErrorMessage(token, fileName, "Audio file is empty");
                return;
            }

            // The limit is 1,048,576 bytes: a file of exactly that size passes, and both checks
            // reply with an error before any start message is sent.
            if (fileSize > (long) 1 * 1024 * 1024) {
                Logger.getInstance().warn("Mobile", "Cannot send audio file larger than 1 MB: " + file.getAbsolutePath());
                sendErrorMessage(token, fileName, "Audio file exceeds the 1 MB limit");
                return;
            }

            byte[] fileBytes = Files.readAllBytes(file.toPath());

            // Ceiling division: 300,000 bytes gives (300,000 + 131,071) / 131,072 = 3 chunks, the
            // last holding 300,000 - 262,144 = 37,856 bytes, and the 1 MB maximum gives exactly 8.
            int totalChunks = (fileBytes.length + chunkSize - 1) / chunkSize;

            // Send start signal with metadata
            try {
                JSONObject startData = new JSONObject();
                startData.put("fileName", fileName);
                // fileSize is taken from the bytes actually read, not from the earlier length
                // check, so the metadata matches what is sent.
                startData.put("fileSize", (long) fileBytes.length);
                startData.put("totalChunks", totalChunks);

                JSONArray startArray = new JSONArray();
                startArray.put(startData);
                DialogFactory dialogFactory = new DialogFactory("audioFileStart");
                dialogFactory.setArguments(startArray);
                String startMessage = dialogFactory.build();

                Logger.getInstance().info("Mobile", "Sending file, total chunks: " + totalChunks);
                sendToDevice(token, startMessage);
            } catch (Exception e) {
                // A start message that fails to build is only logged, and the chunks are still
                // sent afterwards.
                Logger.getInstance().warn("Mobile", "Failed to create audio file start message: " + e.getMessage());
            }


            // Send file chunks
            for (int i = 0; i < totalChunks; i++) {
                int start = i * chunkSize;
                int end = Math.min(start + chunkSize, fileBytes.length);
                int currentChunkSize = end - start;

                byte[] chunkBytes = new byte[currentChunkSize];
                System.arraycopy(fileBytes, start, chunkBytes, 0, currentChunkSize);

                String base64Chunk = Base64.getEncoder().encodeToString(chunkBytes);

                // A chunk whose message fails to build is logged and skipped, and the loop goes on
                // with the next index.
                try {
                    JSONObject chunkData = new JSONObject();
                    chunkData.put("fileName", fileName);
                    chunkData.put("chunkIndex", i);
                    chunkData.put("data", base64Chunk);

                    JSONArray chunkArray = new JSONArray();
                    chunkArray.put(chunkData);
                    DialogFactory dialogFactory = new DialogFactory("audioFileChunk");
                    dialogFactory.setArguments(chunkArray);
                    String chunkMessage = dialogFactory.build();
                    Logger.getInstance().info("Mobile", "Sending chunk: " + i);
                    sendToDevice(token, chunkMessage);
                } catch (Exception e) {
                    Logger.getInstance().warn("Mobile", "Failed to create audio file chunk message: " + e.getMessage());
                }
            }
        } catch (Exception e) {
            // A read or send failure here may come after a start message or some chunks have
            // already gone out, yet the device is still sent an error for the key.
            Logger.getInstance().warn("Mobile", "Failed to send audio file " + fileName + ": " + e.getMessage());
            sendErrorMessage(token, fileName, "Failed to read or send audio file");
        }
    }

    /**
     * Wraps the key and reason in an audioFileError message. If building it fails, the failure is
     * only logged and nothing reaches the device.
     */
    private void sendErrorMessage(String token, String fileName, String errorMessage) {
        try {
            JSONObject errorObj = new JSONObject();
            errorObj.put("fileName", fileName);
            errorObj.put("error", errorMessage);
            JSONArray errorArray = new JSONArray();
            errorArray.put(errorObj);
            DialogFactory dialogFactory = new DialogFactory("audioFileError");
            dialogFactory.setArguments(errorArray);
            String errorMsg = dialogFactory.build();
            sendToDevice(token, errorMsg);
        } catch (Exception e) {
            Logger.getInstance().warn("Mobile", "Failed to create audio file error message: " + e.getMessage());
        }
    }

    private static void sendToDevice(String token, String message) {
        ConnectionManager.getInstance().sendMessage(token, message);
    }

    /**
     * Complete and remove a pending popup response.
     *
     * @param componentId The unique componentId of the popup instance
     * @param value       The user-entered value (may be null)
     * @param status      The status of the popup result
     */
    public final void completeResponse(String componentId, String value, String status) {
        // Removing the entry before completing it means a second call for the same id, or a call
        // for an unknown or cancelled id, does nothing.
        CompletableFuture<javafx.util.Pair<String, String>> future = pendingResponses.remove(componentId);
        if (future != null) future.complete(new javafx.util.Pair<>(status, value));
    }

    // Register a future in the pending response map.
    public final void registerResponse(String componentId, CompletableFuture<javafx.util.Pair<String, String>> future) {
        // Registering an id again replaces the earlier future, which this class then never
        // completes.
        pendingResponses.put(componentId, future);
    }

    // Remove a pending response without completing it.
    public final void cancelResponse(String componentId) {
        // The removed future is left incomplete, so this class never releases anything waiting on
        // it.
        pendingResponses.remove(componentId);
    }
}
