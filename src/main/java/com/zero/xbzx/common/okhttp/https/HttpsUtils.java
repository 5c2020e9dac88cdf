/*
 * Turns one or more X.509 certificate streams into a TLS socket factory that trusts only those
 * certificates. The certificates go into a fresh in-memory key store, a TrustManagerFactory built
 * on that store supplies the X509TrustManager, and an SSLContext wrapping it yields the factory.
 * The factory and the trust manager are returned together in SSLParams.
 */
package com.zero.xbzx.common.okhttp.https;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpsUtils {

    public static class SSLParams {
        /**
         * Both are kept because a client may need the trust manager alongside the factory it
         * belongs to.
         */
        public SSLSocketFactory sSLSocketFactory;
        public X509TrustManager trustManager;
    }

    /**
     * Builds a TLS socket factory that trusts only the given X.509 certificates. The streams are
     * closed. Throws IllegalStateException when a certificate cannot be read.
     */
    public static SSLParams getSslSocketFactory(InputStream... certificates) {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty key store; without this step setCertificateEntry
            // would throw KeyStoreException.
            keyStore.load(null);
            int index = 0;
            try {
                for (InputStream certificate : certificates) {
                    try {
                        Certificate cert = certificateFactory.generateCertificate(certificate);
                        // Aliases run cert0, cert1 and so on in argument order, so each
                        // certificate gets its own entry.
                        keyStore.setCertificateEntry("cert" + index++, cert);
                    } finally {
                        certificate.close();
                    }
                }
            } finally {
                for (InputStream certificate : certificates) {
                    closeQuietly(certificate);
                }
            }
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore);
            X509TrustManager trustManager = null;
            // The first X509TrustManager offered is used; if there is none, the method throws
            // IllegalStateException.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) manager;
                    break;
                }
            }
            if (trustManager == null) {
                throw new IllegalStateException("no X509TrustManager");
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Passing no key managers means no client certificate is offered; a null random source
            // lets the context pick its default.
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            SSLParams params = new SSLParams();
            params.sSLSocketFactory = sslContext.getSocketFactory();
            params.trustManager = trustManager;
            return params;
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException("cannot load certificates", e);
        }
    }

    private static void closeQuietly(InputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException ignored) {
        }
    }
}
