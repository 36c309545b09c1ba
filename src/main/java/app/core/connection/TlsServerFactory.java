/*
 * Builds the TLS server socket for the phone link. The PKCS12 key store holds the desktop's own
 * key, which feeds the key managers. The JKS trust store holds the certificates that the trust
 * managers check peers against. Both stores are opened with one shared password. Callers pass in
 * open streams and must handle the many checked exceptions, and the socket listens only on the
 * loopback address.
 */
package app.core.connection;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Builds the phone link's TLS server socket from a key store (the desktop's key) and a trust store
 * (the phone certificates it accepts), bound to this machine only.
 */
public final class TlsServerFactory {

    private TlsServerFactory() {
    }

    public static SSLServerSocket createServerSocket(final int port, final InputStream keyStoreInput, final InputStream trustStoreInput, final String password)
            throws IOException, KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, CertificateException, KeyStoreException {
        final char[] pwd = password.toCharArray();

        final KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(keyStoreInput, pwd);
        final KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // The same password must also unlock the private key entry, otherwise init throws
        // UnrecoverableKeyException.
        kmf.init(keyStore, pwd);

        final KeyStore trustStore = KeyStore.getInstance("JKS");
        trustStore.load(trustStoreInput, pwd);
        final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trustStore);

        final SSLContext context = SSLContext.getInstance("TLS");
        // A null SecureRandom makes the context use the platform's default source of randomness.
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // 50 is the backlog of pending connections; binding to the loopback address means only
        // processes on this machine can reach the socket.
        return (SSLServerSocket) context.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }
}
