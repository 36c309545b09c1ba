package app.services.windows;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Waits for the answer to a request posted on EventBusHolder's bus, by the request's id. The
 * service that handles the request calls complete(id, text); the bus delivers synchronously, so
 * the answer may come before anyone waits and is kept until it is fetched.
 */
public class ResponseWaiter {

	private static final Map<String, CompletableFuture<String>> responses = new ConcurrentHashMap<>();

	protected ResponseWaiter() {
	}

	/** Hands over the answer (JSON text) to the request of this id. */
	public static void complete(String id, String response) {
		responses.computeIfAbsent(id, k -> new CompletableFuture<>()).complete(response);
	}

	/** The answer to the request of this id, or null when none came within the time (ms). */
	public static String waitFor(String id, int timeoutMillis) {
		CompletableFuture<String> future = responses.computeIfAbsent(id, k -> new CompletableFuture<>());
		try {
			return future.get(timeoutMillis, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			return null;
		} finally {
			responses.remove(id);
		}
	}

	public static String awaitResponse(String id, int timeoutMillis) {
		return waitFor(id, timeoutMillis);
	}
}
