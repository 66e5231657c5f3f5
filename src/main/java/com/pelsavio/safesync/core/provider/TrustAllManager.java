/*
 * Performs X509 certificate checks by delegating to the platform's default trust manager, which is
 * looked up once when the object is built. The lookup initialises a TrustManagerFactory with the
 * default algorithm and the system key store, then keeps the first X509TrustManager it offers. If
 * none is found, or the factory throws, the delegate stays null. In that case both trust checks
 * reject every chain with a CertificateException, and the accepted issuer list is empty.
 */
package com.pelsavio.safesync.core.provider;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class TrustAllManager implements X509TrustManager {

	final HttpManager httpManager;
	private final X509TrustManager systemTrustManager;

	TrustAllManager(HttpManager httpManager) {
		this.httpManager = httpManager;
		this.systemTrustManager = findSystemTrustManager();
	}

	// Trust manager backed by the platform's default key store
	private static X509TrustManager findSystemTrustManager() {
		try {
			TrustManagerFactory factory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trusted certificates.
			factory.init((KeyStore) null);
			// The first X509TrustManager returned by the factory becomes the delegate.
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (GeneralSecurityException e) {
			// Setup errors are not thrown here; they show up later as failed certificate checks.
			return null;
		}
		return null;
	}

	private X509TrustManager requireSystemTrustManager()
			throws CertificateException {
		// Without a delegate, every check throws instead of accepting the chain.
		if (systemTrustManager == null) {
			throw new CertificateException("no system trust manager");
		}
		return systemTrustManager;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		requireSystemTrustManager().checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		requireSystemTrustManager().checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		// Without a delegate, an empty array is returned rather than null.
		if (systemTrustManager == null) {
			return new X509Certificate[0];
		}
		return systemTrustManager.getAcceptedIssuers();
	}
}
