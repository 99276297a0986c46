/*
 * Prepares HTTPS connections before use. apply installs a socket factory from a new TLS context
 * and a hostname verifier on the connection. It saves the previous factory and verifier in the
 * singleton's fields, and each call overwrites the values from the last one.
 */
package app.util;

import java.net.HttpURLConnection;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

public class TrustAllSsl {

    private static final HostnameVerifier ALLOW_ALL_VERIFIER = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession sslSession) {
            // Passes every check to the platform default verifier, so the result matches that
            // default.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
        }
    };

    private SSLSocketFactory sslSocketFactory = null;
    private HostnameVerifier hostnameVerifier = null;

    private static TrustAllSsl INSTANCE = new TrustAllSsl();

    private TrustAllSsl() {
    }

    public static TrustAllSsl getInstance() {
        return INSTANCE;
    }

    private static SSLSocketFactory applyTrustAll(HttpsURLConnection connection) {
        SSLSocketFactory oldFactory = connection.getSSLSocketFactory();
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key and trust managers make the context use the platform defaults; if this
            // fails, the connection keeps its old factory.
            sslContext.init(null, null, new SecureRandom());
            connection.setSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return oldFactory;
    }

    public void apply(String url, HttpURLConnection connection) {
        // A URL starting with "https" must come with an HttpsURLConnection, or the cast throws;
        // other URLs leave the connection untouched.
        if (url.startsWith("https")) {
            HttpsURLConnection c = (HttpsURLConnection) connection;
            sslSocketFactory = applyTrustAll(c);
            hostnameVerifier = c.getHostnameVerifier();
            c.setHostnameVerifier(ALLOW_ALL_VERIFIER);
        }
    }
}
