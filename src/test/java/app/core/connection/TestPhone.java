/*
 * Opens a TLS connection to the desktop on the configured port with the client key from a PKCS12
 * file, then talks in newline-terminated JSON objects. The constructor retries until the desktop
 * accepts, sends a hello, waits for "connected" and answers "ready". After that, tests use send
 * and next, and close ends the socket.
 */
package app.core.connection;

import app.core.utilities.Pref;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

/** A phone for the tests: the stand-in phone's certificate, the hello, one JSON object per line. */
public final class TestPhone implements AutoCloseable {

	/**
	 * Shared by all instances and touched only inside the synchronized startListener, so the
	 * listener thread is started at most once per JVM.
	 */
	private static boolean listening;

	private final SSLSocket socket;
	private final BufferedReader in;
	private final PrintWriter out;

	public TestPhone(String id) throws Exception {
		this(id, "");
	}

	/** A phone whose hello carries a deeplink, the message line to run once connected. */
	public TestPhone(String id, String deeplink) throws Exception {
		SSLSocket connected = null;
		// Each refused connection starts the listener if needed and waits 200 ms. Attempts 0 to 49
		// retry and the refusal at attempt 50 is rethrown, so a test gives up after about 10 s of
		// waiting (50 × 200 ms).
		for (int attempt = 0; connected == null; attempt++) {
			try {
				connected = (SSLSocket) context().getSocketFactory().createSocket("127.0.0.1", Pref.getInstance().getPort());
			} catch (ConnectException notYet) {
				if (attempt == 50) {
					throw notYet;
				}
				startListener();
				Thread.sleep(200);
			}
		}
		socket = connected;
		in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
		// An empty deeplink from the one-argument constructor is still sent under its key.
		send(new JSONObject().put("type", "hello").put("deviceName", "Test " + id).put("deviceId", id).put("deviceIp", "127.0.0.1")
				.put("platform", "ANDROID").put("protocolVersion", 1).put("width", 1000).put("height", 667)
				.put("connectionRole", 1).put("sessionId", id).put("upgrades", new JSONObject()).put("deeplink", deeplink));
		// The returned message is not checked: if no "connected" arrives within ten seconds, the
		// constructor still sends "ready".
		next("connected");
		send(new JSONObject().put("type", "ready"));
	}

	private static synchronized void startListener() {
		if (!listening) {
			listening = true;
			UsbConnectionListener listener = new UsbConnectionListener();
			listener.setDaemon(true);
			listener.start();
		}
	}

	private static SSLContext context() throws Exception {
		char[] password = Pref.getInstance().getStorePassword().toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		// The path is relative to the working directory, and the store password from Pref unlocks
		// both the store and its key.
		try (FileInputStream file = new FileInputStream("stubs/phone.p12")) {
			keys.load(file, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		TrustManager anyServer = new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String type) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String type) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), new TrustManager[] { anyServer }, null);
		return context;
	}

	/**
	 * The message goes out at once because the writer was created with autoflush on.
	 */
	public void send(JSONObject message) {
		out.println(message.toString());
	}

	/** The next message of this type; null when the desktop sends none for ten seconds. */
	public JSONObject next(String type) throws Exception {
		return next(type, 10000);
	}

	/**
	 * The timeout applies to each read, not in total, so a steady flow of other message types can
	 * keep this waiting longer than millis. A line that is not a JSON object makes the JSONObject
	 * constructor throw.
	 */
	public JSONObject next(String type, int millis) throws Exception {
		socket.setSoTimeout(millis);
		try {
			for (String line; (line = in.readLine()) != null;) {
				JSONObject message = new JSONObject(line);
				if (type.equals(message.optString("type"))) {
					return message;
				}
			}
		} catch (java.net.SocketTimeoutException none) {
			return null;
		}
		// Reached when the desktop closes the stream, which is reported the same way as a timeout.
		return null;
	}

	@Override
	public void close() throws Exception {
		socket.close();
	}
}
