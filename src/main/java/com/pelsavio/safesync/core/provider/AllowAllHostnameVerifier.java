/*
 * Delegates every hostname check to the platform's default HTTPS hostname verifier, so the
 * handshake hostname must match the server certificate exactly as the platform requires.
 */
package com.pelsavio.safesync.core.provider;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class AllowAllHostnameVerifier implements HostnameVerifier {

	final HttpManager httpManager;

	AllowAllHostnameVerifier(HttpManager httpManager) {
		this.httpManager = httpManager;
	}

	@Override
	public boolean verify(String hostname, SSLSession session) {
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(
				hostname, session);
	}
}
