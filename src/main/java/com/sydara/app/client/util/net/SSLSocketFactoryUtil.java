package com.sydara.app.client.util.net;

import android.content.Context;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Socket factory that trusts only the server certificate bundled in assets (yanbaba.cc.cer).
 */
public class SSLSocketFactoryUtil {

    private static SSLSocketFactory mFactory;

    /**
     * Builds the factory once and reuses it; returns null when the setup fails, so xUtils falls
     * back to its default TLS handling and the next call retries.
     */
    public static SSLSocketFactory getSSLSocketFactory(Context context) {
        if (mFactory == null) {
            try {
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                InputStream inputStream = context.getAssets().open("yanbaba.cc.cer");
                Certificate cer;
                try {
                    cer = certificateFactory.generateCertificate(inputStream);
                } finally {
                    inputStream.close();
                }
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                keyStore.load(null, null);
                keyStore.setCertificateEntry("trust", cer);
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(keyStore);
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, tmf.getTrustManagers(), new SecureRandom());
                mFactory = sslContext.getSocketFactory();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mFactory;
    }
}
