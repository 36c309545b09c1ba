package app.desktop;

/**
 * Fetches a web address as text; "error" when it cannot be fetched (see HttpClient).
 */
public final class HttpFetcher {

	public static String fetch(String url) {
		return HttpClient.get(url, "", "", null);
	}
}
