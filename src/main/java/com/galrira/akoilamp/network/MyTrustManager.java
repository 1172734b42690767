/*
 * Checks TLS certificate chains with the platform's default X509 trust manager, taken from a
 * TrustManagerFactory initialised with no key store so that it uses the system's trusted
 * authorities. Client and server checks go straight to that manager. The list of accepted issuers
 * is the one read in the constructor.
 */
package com.galrira.akoilamp.network;

import android.content.Context;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class MyTrustManager implements X509TrustManager{

    /**
     * Never null after construction, because the constructor throws IOException when the factory
     * offers no X509TrustManager.
     */
    private X509TrustManager defaultTrustManager;
    /**
     * Read once in the constructor and returned by getAcceptedIssuers.
     */
    private X509Certificate[] acceptedIssuers;
    private KeyStore keyStore;
    private String serverURL;

    public MyTrustManager() throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
        this(null);
    }

    public MyTrustManager(Context context) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
        defaultTrustManager = getDefaultManager();

        if (defaultTrustManager == null) {
            throw new IOException("Couldn't load X509TrustManager");
        }
        acceptedIssuers = defaultTrustManager.getAcceptedIssuers();
    }

    private void addToAccepted(ArrayList<X509Certificate> accepted, X509TrustManager manager) {
        X509Certificate[] certs = manager.getAcceptedIssuers();
        for (X509Certificate cert : certs) {
            accepted.add(cert);
        }
    }

    /**
     * Returns the first X509TrustManager the factory offers, or null when there is none.
     */
    private X509TrustManager getX509TrustManager(TrustManagerFactory factory) {
        for (TrustManager tm : factory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager)tm;
            }
        }
        return null;
    }

    private X509TrustManager getDefaultManager() throws KeyStoreException, NoSuchAlgorithmException {
        String algorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(algorithm);
        // A null KeyStore makes the factory use the system's default trust anchors.
        tmf.init((KeyStore)null);
        return getX509TrustManager(tmf);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        defaultTrustManager.checkClientTrusted(chain, authType);

    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        // A rejection by the default manager reaches the TLS layer as its CertificateException.
        defaultTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return acceptedIssuers;
    }

    /**
     * For a URL with a scheme, host, port and path, only the host part is kept; a malformed URL is
     * logged and the previous value stays.
     */
    public void setServerURL(String url){
        try {
            serverURL = (new URL(url)).getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public KeyStore getKeyStore(){
        return keyStore;
    }

}
