/*
 * Keeps a two-socket, line-based link to Lightroom alive on a background thread, turns incoming
 * lines into registry variables and bus events, and sends queued outgoing lines. The constructor
 * schedules a check task and registers the event relay. start() then enters run(), which keeps
 * calling ensureConnected() until connectWriter() and connectReader() have together raised
 * connectionStage to 2. While connected, each cycle of about 100 ms drains readable lines into
 * handleMessage(), writes at most one message from the queue that enqueue() fills, and calls
 * checkTimeout(). Any 10 s without a connect or incoming line makes closeConnections() reset all
 * socket state and reconnect at once; shutdown() does the same reset but ends the loop instead.
 */
package app.lightroom;

import app.integrations.lightroom.events.ModuleChangeEvent;
import app.integrations.lightroom.events.PhotoChangeEvent;
import app.integrations.lightroom.events.ConnectedEvent;
import app.integrations.lightroom.events.LightroomEventRelay;
import app.core.logging.Logger;
import app.core.launcher.ActionContext2;
import app.core.localstates.VariableRegistry;
import app.core.utilities.Pref;
import app.frames.Messages;
import app.desktop.StringUtils;
import app.desktop.EventBusHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Runs its own thread that keeps two sockets to Lightroom on the host Pref names (this machine by
 * default): one it writes to on port 14157 and one it reads from on port 14158. Traffic is
 * line-based, one message per line in UTF-8. The connection only counts as up once both sockets
 * are open, which is when connectionStage reaches 2.
 */
public final class LightroomConnection
	extends Thread {

	/** Keeps the connection loop running. */
	private boolean running = true;

	/** <b>W</b>riter socket to LR. */
	private Socket writerSocket = null;

	/** <b>W</b>riter stream. */
	private PrintWriter writer = null;

	/** <b>W</b>riter has connected? */
	private boolean writerConnected = false;

	/** <b>R</b>eader socket to LR. */
	private Socket readerSocket = null;

	/** <b>R</b>eader stream. */
	private BufferedReader reader = null;

	/** <b>R</b>eader has connected? */
	private boolean readerConnected = false;

	/** Thread-safe message queue. Enqueue/dequeue from anywhere. */
	private LinkedBlockingQueue<String> pendingMessages;

	/** Determines if both reader and writer has connected. */
	private int connectionStage = 0;

	/** Task timer. */
	private Timer timer;

	/**
	 * Time for last activity, set when {@link #readerConnected}/{@link #writerConnected}
	 * becomes {@code true} and when a message is received.
	 */
	private long lastActivity = -1;

	/** Writer connection in progress. */
	private AtomicBoolean writerConnecting = new AtomicBoolean(false);

	/** Reader connection in progress. */
	private AtomicBoolean readerConnecting = new AtomicBoolean(false);

	/**
	 * Initializes the connection class. To start the communication, {@link #start()} must be called.
	 */
	public LightroomConnection() {
		// Unbounded queue, so enqueue() never blocks or rejects; callers on any thread add to it
		// and only the run() loop takes from it.
		pendingMessages = new LinkedBlockingQueue<String>();
		timer = new Timer();
		// ConnectionCheckTask gets this instance and runs on the timer's own thread, first after 1
		// s and then every 2 s, whether or not start() has been called yet.
		timer.schedule(new ConnectionCheckTask(this), 1000, 2000);
		LightroomEventRelay.register();
	}

	/**
	 * Loops until shutdown() clears running. The first ensureConnected() comes before any sleep,
	 * so a listening Lightroom is connected straight away.
	 */
	@Override
	public final void run() {
		ensureConnected();
		while (running) {
			// Half-connected or disconnected: retry the missing side every 4 s, and leave the
			// queue untouched so messages pile up. Example: the writer connects but the reader is
			// refused, so connectionStage stays 1; each pass retries only the reader, and once 10
			// s have passed since the writer connected, checkTimeout() drops the writer too and
			// both sides start over.
			if (connectionStage != 2) {
				ensureConnected();
				StringUtils.sleep(4000);
				checkTimeout();
				continue;
			}
			
			// Listen to incoming messages
			try {
				String incomingMessage;
				// ready() is true only when data is buffered, so an idle socket does not stall the
				// loop and the queue still gets served; every line already readable is handled in
				// this one pass.
				while (reader.ready()) {
					incomingMessage = reader.readLine();
					// null means the peer closed the stream; reading stops here, and since no more
					// lines arrive the timeout later tears the connection down.
					if (incomingMessage == null) {
						break;
					}
					// Keep-alive replies are left out so they don't flood stderr.
					if (!incomingMessage.startsWith("TPPONG")) {
						System.err.println("Incoming message: " + incomingMessage);
					}
					// Only incoming lines refresh lastActivity, so Lightroom must send something
					// at least every 10 s for the link to stay up; writing does not count.
					lastActivity = System.currentTimeMillis();
					handleMessage(incomingMessage);
				}
			}
			catch (IOException | RuntimeException ioe) {
				// A failing line, including a parse error thrown out of handleMessage(), is logged
				// and skipped; any remaining buffered lines are read on the next cycle.
				Logger.getInstance().error("Lightroom", "Failed reading the data from the incoming socket: " + ioe.getMessage());
			}
			
			// Send one queued message per cycle
			String queuedMessage;
			// poll() removes the message even if sendMessage() then drops it for lack of a writer.
			// At one message per cycle of about 100 ms, 50 queued messages take at least 5 s to go
			// out.
			if ((queuedMessage = pendingMessages.poll()) != null) {
				sendMessage(queuedMessage);
			}
			
			checkTimeout();
			
			StringUtils.sleep(100);
		}
	}

	/**
	 * Called from both branches of run(). lastActivity starts at -1, so a check before any socket
	 * has connected always triggers closeConnections(), which doubles as a reconnect attempt.
	 */
	private final void checkTimeout() {
		
		// Timeout check
		if (System.currentTimeMillis() > lastActivity + 10000) {
			closeConnections();
		}
	}

	/**
	 * Handles incoming messages.
	 */
	private final void handleMessage(final String incomingMessage) {

		// Keep-alive exchange: a TPPONG line is answered at once with TPPING2, bypassing the
		// queue, while TPPONG2 needs no reply. These two checks ignore case, unlike the prefix
		// checks below.
		if (incomingMessage.equalsIgnoreCase("TPPONG")) {
			sendMessage("TPPING2");
		}
		else if (incomingMessage.equalsIgnoreCase("TPPONG2")) {
			// Do nothing
		}
		else if (incomingMessage.startsWith("IAc|")) {
			// The expected form is "IAc|<key>|<number>". If the number part is missing, or is not
			// a number, the resulting exception is not caught here; run() logs it and goes on. Note
			// that replace removes every "IAc|" in the line, not just the prefix.
			String[] split = incomingMessage.replace("IAc|", "").split("\\|");
			
			// Example: "IAc|Exposure|0.35" splits into ["Exposure", "0.35"], so key is Exposure
			// and value 0.35; any parts after the second are ignored.
			String key = split[0];
			double value = Double.parseDouble(split[1]);
			
			// With key Exposure this gives LR_DEVELOP_STANDARD_Exposure_; the empty string adds
			// nothing.
			String actualKey = "LR_DEVELOP_STANDARD_" + key + "" + "_";
			VariableRegistry.getInstance().setNumber(actualKey, value, true);
			
		}
		else if (incomingMessage.startsWith("MOD|")) {
			
			// Example: "MOD|Develop" yields Develop. The module is stored globally first and also
			// travels in the event's own context.
			String module = incomingMessage.replace("MOD|", "");
			VariableRegistry.getInstance().setText(LightroomState.CURRENT_MODULE.stateName, module);
			
			// A context to attach.
			ActionContext2 ctx = new ActionContext2();
			ctx.put(LightroomState.LOCAL_CURRENT_MODULE.contextName, module);
			
			ModuleChangeEvent moduleChangeEvent = new ModuleChangeEvent(module);
			moduleChangeEvent.setContext(ctx);
			EventBusHolder.getBus().post(moduleChangeEvent);
			
		}
		else if (incomingMessage.startsWith("E_CAT|")) {
			
			// Only the catalog state changes; no event is posted for it.
			String currentCatalog = incomingMessage.replace("E_CAT|", "");
			VariableRegistry.getInstance().setText(LightroomState.CURRENT_CATALOG.stateName, currentCatalog);
			
		}
		else if (incomingMessage.startsWith("E_PI|")) { // Photo-Info
			
			// The rest of the line is parsed as one JSON object. Each field below is written to
			// both the global state and the event context, with a fixed placeholder when it is
			// absent, so no value from the previous photo survives.
			String message = incomingMessage.replace("E_PI|", "");
			
			// A context to attach.
			ActionContext2 ctx = new ActionContext2();
			
			// If a typed getter fails part way, states already written keep their new values,
			// later ones keep the old, and no PhotoChangeEvent is posted.
			try {
				
				// Invalid JSON throws here, before any state changes.
				JSONObject obj = new JSONObject(message);
				
				if (obj.has("path")) {
					String path = obj.getString("path");
					VariableRegistry.getInstance().setText(LightroomState.PHOTO_INFO_PATH.stateName, path);
					ctx.put(LightroomState.LOCAL_PHOTO_INFO_PATH.contextName, path);
				}
				else {
					VariableRegistry.getInstance().setText(LightroomState.PHOTO_INFO_PATH.stateName, "-");
					ctx.put(LightroomState.LOCAL_PHOTO_INFO_PATH.contextName, "-");
				}
				
				if (obj.has("width")) {
					int width = obj.getInt("width");
					VariableRegistry.getInstance().setText(LightroomState.PHOTO_INFO_WIDTH.stateName, width + "");
					ctx.put(LightroomState.LOCAL_PHOTO_INFO_WIDTH.contextName, width + "");
				}
				else {
					// A missing width or height is stored as "0", not "-" as for several other
					// numeric fields.
					VariableRegistry.getInstance().setText(LightroomState.PHOTO_INFO_WIDTH.stateName, 0 + "");
					ctx.put(LightroomState.LOCAL_PHOTO_INFO_WIDTH.contextName, 0 + "");
				}
				
				if (obj.has("height")) {
					int height = obj.getInt("height");
					VariableRegistry.getInstance().setText(LightroomState.PHOTO_INFO_HEIGHT.stateName, height + "");
					ctx.put(LightroomState.LOCAL_PHOTO_INFO_HEIGHT.contextName, height + "");
				}
				else {
					VariableRegistry.getInstance().setText(LightroomState.PHOTO_INFO_HEIGHT.stateName, 0 + "");
					ctx.put(LightroomState.LOCAL_PHOTO_INFO_HEIGHT.contextName, 0 + "");
				}
				
				if (obj.has("rating")) {
					int rating = obj.getInt("rating");
					VariableRegistry.getInstance().setText(LightroomState.PHOTO_INFO_RATING.stateName, rating + "");
					ctx.put(LightroomState.LOCAL_PHOTO_INFO_RATING.contextName, rating + "");
				}
				else {
					// -1 marks a missing rating, which keeps it apart from a rating of 0.
					VariableRegistry.getInstance().setText(LightroomState.PHOTO_INFO_RATING.stateName, -1 + "");
					ctx.put(LightroomState.LOCAL_PHOTO_INFO_RATING.contextName, -1 + "");
				}
				
				if (obj.has("aspectRatio")) {
					// getDouble turns whole numbers into doubles, so an aspect ratio of 1 is
					// stored as "1.0".
					double ratio = obj.getDouble("aspectRatio");
					VariableRegistry.getInstance().setText(LightroomState.PHOTO_INFO_ASPECT_RATIO.stateName, ratio + "");
					ctx.put(LightroomState.LOCAL_PHOTO_INFO_ASPECT_RATIO.contextName, ratio + "");
				}
				else {
					VariableRegistry.getInstance().setText(LightroomState.PHOTO_INFO_ASPECT_RATIO.stateName, "-");
					ctx.put(LightroomState.LOCAL_PHOTO_INFO_ASPECT_RATIO.contextName, "-");
				}
				
				if (obj.has("shutterSpeed")) {
					double shutter = obj.getDouble("shutterSpeed");
					VariableRegistry.getInstance().setText(LightroomState.PHOTO_INFO_SHUTTER_SPEED.stateName, shutter + "");
					ctx.put(LightroomState.LOCAL_PHOTO_INFO_SHUTTER_SPEED.contextName, shutter + "");
				}
				else {
					// The placeholder text depends on the active language, so code reading these
					// states cannot compare them against a fixed string.
					VariableRegistry.getInstance().setText(LightroomState.PHOTO_INFO_SHUTTER_SPEED.stateName, Messages.getString("General.unknown"));
					ctx.put(LightroomState.LOCAL_PHOTO_INFO_SHUTTER_SPEED.contextName, Messages.getString("General.unknown"));
				}
				
				if (obj.has("aperture")) {
					double aperture = obj.getDouble("aperture");
					VariableRegistry.getInstance().setText(LightroomState.PHOTO_INFO_APERTURE.stateName, aperture + "");
					ctx.put(LightroomState.LOCAL_PHOTO_INFO_APERTURE.contextName, aperture + "");
				}
				else {
					VariableRegistry.getInstance().setText(LightroomState.PHOTO_INFO_APERTURE.stateName, Messages.getString("General.unknown"));
					ctx.put(LightroomState.LOCAL_PHOTO_INFO_APERTURE.contextName, Messages.getString("General.unknown"));
				}
				
				if (obj.has("isoSpeedRating")) {
					int iso = obj.getInt("isoSpeedRating");					
					VariableRegistry.getInstance().setText(LightroomState.PHOTO_INFO_ISO.stateName, iso + "");
					ctx.put(LightroomState.LOCAL_PHOTO_INFO_ISO.contextName, iso + "");
				}
				else {
					VariableRegistry.getInstance().setText(LightroomState.PHOTO_INFO_ISO.stateName, "-");
					ctx.put(LightroomState.LOCAL_PHOTO_INFO_ISO.contextName, "-");
				}
				
				if (obj.has("focalLength")) {
					double focal = obj.getDouble("focalLength");
					VariableRegistry.getInstance().setText(LightroomState.PHOTO_INFO_FOCAL_LENGTH.stateName, focal + "");
					ctx.put(LightroomState.LOCAL_PHOTO_INFO_FOCAL_LENGTH.contextName, focal + "");
				}
				else {
					VariableRegistry.getInstance().setText(LightroomState.PHOTO_INFO_FOCAL_LENGTH.stateName, Messages.getString("General.unknown"));
					ctx.put(LightroomState.LOCAL_PHOTO_INFO_FOCAL_LENGTH.contextName, Messages.getString("General.unknown"));
				}
				
				if (obj.has("altitude")) {
					double altitude = obj.getDouble("altitude");
					VariableRegistry.getInstance().setText(LightroomState.PHOTO_INFO_GPS_ALTITUDE.stateName, altitude + "");
					ctx.put(LightroomState.LOCAL_PHOTO_INFO_GPS_ALTITUDE.contextName, altitude + "");
				}
				else {
					VariableRegistry.getInstance().setText(LightroomState.PHOTO_INFO_GPS_ALTITUDE.stateName, "-"); // N/A
					ctx.put(LightroomState.LOCAL_PHOTO_INFO_GPS_ALTITUDE.contextName, "-"); // N/A
				}
				
				if (obj.has("latitude")) {
					double latitude = obj.getDouble("latitude");
					VariableRegistry.getInstance().setText(LightroomState.PHOTO_INFO_GPS_LATITUDE.stateName, latitude + "");
					ctx.put(LightroomState.LOCAL_PHOTO_INFO_GPS_LATITUDE.contextName, latitude + "");
				}
				else {
					VariableRegistry.getInstance().setText(LightroomState.PHOTO_INFO_GPS_LATITUDE.stateName, "-"); // N/A
					ctx.put(LightroomState.LOCAL_PHOTO_INFO_GPS_LATITUDE.contextName, "-"); // N/A
				}
				
				if (obj.has("longitude")) {
					double longitude = obj.getDouble("longitude");
					VariableRegistry.getInstance().setText(LightroomState.PHOTO_INFO_GPS_LONGITUDE.stateName, longitude + "");
					ctx.put(LightroomState.LOCAL_PHOTO_INFO_GPS_LONGITUDE.contextName, longitude + "");
				}
				else {
					VariableRegistry.getInstance().setText(LightroomState.PHOTO_INFO_GPS_LONGITUDE.stateName, "-"); // N/A
					ctx.put(LightroomState.LOCAL_PHOTO_INFO_GPS_LONGITUDE.contextName, "-"); // N/A
				}
				
				if (obj.has("keywords")) {
					String keywords = obj.getString("keywords");
					// isBlank() keeps the empty string away from substring(0, -1), which would
					// throw; a non-blank value always loses its last character, e.g. "sky,sea,"
					// becomes "sky,sea".
					if (!keywords.isBlank()) {
						// Drop the trailing separator character
						keywords = keywords.substring(0, keywords.length() - 1);
					}
					VariableRegistry.getInstance().setText(LightroomState.PHOTO_INFO_KEYWORDS.stateName, keywords);
					ctx.put(LightroomState.LOCAL_PHOTO_INFO_KEYWORDS.contextName, keywords);
				}
				else {
					// Missing keywords give an empty string, unlike the "-" used for most other
					// text fields.
					VariableRegistry.getInstance().setText(LightroomState.PHOTO_INFO_KEYWORDS.stateName, "");
					ctx.put(LightroomState.LOCAL_PHOTO_INFO_KEYWORDS.contextName, "");
				}
				
				if (obj.has("fileFormat")) {
					String fileFormat = obj.getString("fileFormat");
					VariableRegistry.getInstance().setText(LightroomState.PHOTO_INFO_FILE_FORMAT.stateName, fileFormat);
					ctx.put(LightroomState.LOCAL_PHOTO_INFO_FILE_FORMAT.contextName, fileFormat);
				}
				else {
					VariableRegistry.getInstance().setText(LightroomState.PHOTO_INFO_FILE_FORMAT.stateName, Messages.getString("General.unknown"));
					ctx.put(LightroomState.LOCAL_PHOTO_INFO_FILE_FORMAT.contextName, Messages.getString("General.unknown"));
				}
				
				if (obj.has("dateTimeOriginal")) {
					String dateTime = obj.getString("dateTimeOriginal");
					VariableRegistry.getInstance().setText(LightroomState.PHOTO_INFO_DATETIME.stateName, dateTime);
					ctx.put(LightroomState.LOCAL_PHOTO_INFO_DATETIME.contextName, dateTime);
				}
				else {
					VariableRegistry.getInstance().setText(LightroomState.PHOTO_INFO_DATETIME.stateName, "-");
					ctx.put(LightroomState.LOCAL_PHOTO_INFO_DATETIME.contextName, "-");
				}
				
				if (obj.has("isVirtualCopy")) {
					// Stored as "true" or "false"; org.json's getBoolean also accepts those words
					// given as JSON strings.
					boolean isVirtualCopy = obj.getBoolean("isVirtualCopy");
					VariableRegistry.getInstance().setText(LightroomState.PHOTO_INFO_IS_VIRTUAL_COPY.stateName, isVirtualCopy + "");
					ctx.put(LightroomState.LOCAL_PHOTO_INFO_IS_VIRTUAL_COPY.contextName, isVirtualCopy + "");
				}
				else {
					VariableRegistry.getInstance().setText(LightroomState.PHOTO_INFO_IS_VIRTUAL_COPY.stateName, "-");
					ctx.put(LightroomState.LOCAL_PHOTO_INFO_IS_VIRTUAL_COPY.contextName, "-");
				}
				
				// Posted only after every field is written, so handlers reading the global states
				// see the same photo as the context.
				PhotoChangeEvent pci = new PhotoChangeEvent();
				pci.setContext(ctx);
				EventBusHolder.getBus().post(pci);
			}
			catch (Exception e) {
				// Any failure in this branch, including a non-number under a numeric key, ends
				// here instead of reaching run()'s handler.
				Logger.getInstance().error("Lightroom", "Could not parse the image data, failed to send Image-change-event and update all states: " + e.getMessage());
			}
		}
	}

	/**
	 * Ensure both reader and writer is connected, see {@link #connectReader()} and {@link #connectWriter()}.
	 */
	private final void ensureConnected() {

		// Make sure the writer connects first.
		if (!writerConnected) {
			// Whichever side connects first raises connectionStage to 1 and the second to 2. A
			// side whose flag is already set is skipped, so a retry touches only the missing
			// socket.
			connectWriter();
		}

		// Then reader.
		if (!readerConnected) {
			connectReader();
		}
	}

	/**
	 * Attempts to create a reader.
	 */
	private final void connectReader() {

		// Skip if a connection attempt is already in progress.
		if (!readerConnecting.compareAndSet(false, true)) {
			// compareAndSet lets only one caller run an attempt at a time; a second caller returns
			// at once without waiting. Every exit path below clears the flag again.
			return;
		}

		try {
			// Blocks until connected or refused; the port is fixed and the host comes from
			// preferences.
			readerSocket = new Socket(Pref.getInstance().getLightroomHost(), 14158);
			if (readerSocket == null) {
				Logger.getInstance().error("Lightroom", "Failed to set up a valid scoket to Lightroom for reader");
				readerConnecting.set(false);
				return;
			}

			Logger.getInstance().info("Lightroom", "Connection made with Reader, creating objects...");

			// UTF-8 is given explicitly so decoding does not depend on the platform default.
			reader = new BufferedReader(new InputStreamReader(readerSocket.getInputStream(), StandardCharsets.UTF_8));

			if (reader == null) {
				Logger.getInstance().error("Lightroom", "Failed to get stream from Writer");
				readerConnecting.set(false);
				return;
			}
			
			// This runs before readerConnected is set, so when the writer came first the
			// ConnectedEvent is posted while this flag is still false.
			onSocketConnected();

			readerConnected = true;

			Logger.getInstance().info("Lightroom", "Reader Connected!");
			
			// Starts the 10 s timeout window from this connect.
			lastActivity = System.currentTimeMillis();
		}
		catch (IOException ioe) {
			// A refused connection, with nothing listening on the port, stays silent; other IO
			// errors print a stack trace. Either way the connected flag stays false, so the next
			// ensureConnected() retries.
			if (ioe.getMessage().contains("Connection refused")) {
				// A refused connection is not reported.
			}
			else {
				ioe.printStackTrace();
			}
		}

		readerConnecting.set(false);
	}

	/**
	 * Attempts to create a writer.
	 */
	private final void connectWriter() {

		// Skip if a connection attempt is already in progress.
		if (!writerConnecting.compareAndSet(false, true)) {
			return;
		}

		try {
			// Port 14157 is the one written to; the reader uses 14158.
			writerSocket = new Socket(Pref.getInstance().getLightroomHost(), 14157);
			if (writerSocket == null) {
				Logger.getInstance().error("Lightroom", "Failed to set up a valid scoket to Lightroom for writer");
				writerConnecting.set(false);
				return;
			}

			Logger.getInstance().info("Lightroom", "Connection made with Writer, creating objects...");

			// This PrintWriter has no auto-flush, which is why sendMessage() flushes after every
			// line.
			writer = new PrintWriter(new OutputStreamWriter(writerSocket.getOutputStream(), StandardCharsets.UTF_8));

			if (writer == null) {
				Logger.getInstance().error("Lightroom", "Failed to get stream from Writer");
				writerConnecting.set(false);
				return;
			}
			// As with the reader, the stage count rises before writerConnected is set.
			onSocketConnected();

			writerConnected = true;

			Logger.getInstance().info("Lightroom", "Writer Connected!");
			
			lastActivity = System.currentTimeMillis();
		}
		catch (IOException ioe) {
			if (ioe.getMessage().contains("Connection refused")) {
				// A refused connection is not reported.
			}
			else {
				ioe.printStackTrace();
			}
		}

		writerConnecting.set(false);
	}
	
	/**
	 * When either writer or reader has connected.
	 */
	private void onSocketConnected() {
		// Counts connects, not sockets; the event is posted when the count reaches exactly 2, and
		// closeConnections() and shutdown() reset it to 0.
		connectionStage++;
		if (connectionStage == 2) {
			// Both reader and writer has connected.
			EventBusHolder.getBus().post(new ConnectedEvent());
		}
	}

	/**
	 * Closes all connections.
	 */
	private final void closeConnections() {
		// Each close has its own try so that a null field or a failing close does not stop the
		// remaining steps; exceptions are dropped.
		try {
			reader.close();
			reader = null;
		}
		catch (Exception ioe) {}
		try {
			writer.close();
			writer = null;
		}
		catch (Exception ioe) {}
		try {
			writerSocket.close();
			writerSocket = null;
		}
		catch (Exception ioe) {}
		try {
			readerSocket.close();
			readerSocket = null;
		}
		catch (Exception ioe) {}

		// Clearing both the in-progress and connected flags lets connectReader() and
		// connectWriter() start fresh attempts.
		writerConnecting.set(false);
		readerConnecting.set(false);

		writerConnected = false;
		readerConnected = false;
		
		connectionStage = 0;
		
		// Reconnects immediately instead of waiting for the next run() pass, so the caller blocks
		// until both attempts return.
		ensureConnected();
	}

	/**
	 * Sends a message to Lightroom.
	 * Use {@link #enqueue(String)}.
	 */
	final void sendMessage(final String msg) {
		// With no writer the message is dropped, not re-queued; only a ping, in any case, is
		// dropped without an error log.
		if (!writerConnected) {
			if (!msg.equalsIgnoreCase("tpping")) {
				Logger.getInstance().error("Lightroom", "Could not send message, not connected. MSG=" + msg);
			}
			return;
		}

		try {
			if (writerSocket != null && writer != null) {
				// Looser than the check above: any message containing tpping, such as TPPING2, is
				// left out of the info log.
				if (!msg.toLowerCase().contains("tpping")) {
					Logger.getInstance().info("Lightroom", "WRITING! MSG=" + msg);
				}
				// println appends the platform line separator, and flush pushes the line onto the
				// socket at once.
				writer.println(msg);
				writer.flush();
			}
			else {
				Logger.getInstance().error("Lightroom", "Could not send message because the socket is null.");
			}
		}
		catch (Exception e) {
			Logger.getInstance().error("Lightroom", "Could not send message: " + e.getMessage());
		}
	}

	/**
	 * Adds a message to the queue.
	 */
	public final void enqueue(final String msg) {
		// Callable from any thread and before start(); the message goes out from run() once both
		// sockets are up.
		pendingMessages.offer(msg);
	}

	/**
	 * Closes all connection and stops sending/receiving messages.
	 */
	public final void shutdown() {
		// Same teardown as closeConnections(), but with no reconnect afterwards.
		try {
			reader.close();
			reader = null;
		}
		catch (Exception ioe) {}
		try {
			writer.close();
			writer = null;
		}
		catch (Exception ioe) {}
		try {
			writerSocket.close();
			writerSocket = null;
		}
		catch (Exception ioe) {}
		try {
			readerSocket.close();
			readerSocket = null;
		}
		catch (Exception ioe) {}

		writerConnecting.set(false);
		readerConnecting.set(false);

		writerConnected = false;
		readerConnected = false;
		
		// Once running is false, run() exits after finishing its current cycle, which may include
		// a sleep of up to 4 s.
		connectionStage = 0;
		
		// Stop!
		running = false;
	}
}
