package com.fendatix.systemi.util;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Socket factories for the offline client's connections to the server, and the trust-all
 * setting it switches on with OVERRIDE_TRUST_MAN=y (for servers with self-signed certificates).
 */
public class Security {

	private Security() {
	}

	/**
	 * The factory for sockets of the given URL protocol: the default HTTPS factory for "https",
	 * else the plain one.
	 */
	public static SocketFactory getSocketFactory(String protocol) {
		if ("https".equalsIgnoreCase(protocol))
			return HttpsURLConnection.getDefaultSSLSocketFactory();
		return SocketFactory.getDefault();
	}

	/**
	 * Makes HTTPS connections accept every server certificate and host name.
	 */
	public static void installAllTrustManager() {
		TrustManager[] all = new TrustManager[] { new X509TrustManager() {
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}

			public void checkClientTrusted(X509Certificate[] certs, String authType) {
			}

			public void checkServerTrusted(X509Certificate[] certs, String authType) {
			}
		} };
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, all, new java.security.SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Can't install the trust manager: " + e);
		}
		HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
			public boolean verify(String host, SSLSession session) {
				return true;
			}
		});
	}
}
