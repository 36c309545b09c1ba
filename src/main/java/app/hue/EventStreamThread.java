package app.hue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/*
    Connects to the Hue event stream and forwards raw SSE data strings to
    the listener.

    Uses an X509TrustManager that trusts all certs (ie, ignores self-signed cert)

    This thread only does:
      1. Read SSE lines from the stream
      2. Extract the data line, ignore everything else
      3. Pass the raw JSON to the listener
 */

public final class EventStreamThread extends Thread
{
    private final String host;
    private final String applicationKey;
    private final HueEventListener listener;
    private volatile boolean running = true;

    public EventStreamThread(String host, String applicationKey, HueEventListener listener)
    {
        this.host = host;
        this.applicationKey = applicationKey;
        this.listener = listener;
    }

    public final void stopStream()
    {
        running = false;
        interrupt();
    }

    @Override
    public final void run()
    {
        try
        {
            // Accept Hue's self-signed certificate via TrustManager
            TrustManager[] trustAll = new TrustManager[]{ new EventStreamTrustManager(this),
            };

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustAll, new SecureRandom());

            URL url = new URL("https://" + host + "/eventstream/clip/v2");

            HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();
            conn.setSSLSocketFactory(sslContext.getSocketFactory());
            conn.setHostnameVerifier((hostname,session) -> true);
            conn.setRequestProperty("hue-application-key",applicationKey);
            conn.setRequestProperty("Accept","text/event-stream");
            conn.setDoInput(true);

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream())))
            {
                String line;

                while (running && (line = reader.readLine()) != null)
                {
                    // --- Data line - extract JSON and forward ---
                    if (line.startsWith("data: "))
                    {
                        String dataLine = line.substring(6).trim();
                        listener.onEvent(this.host,dataLine);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
