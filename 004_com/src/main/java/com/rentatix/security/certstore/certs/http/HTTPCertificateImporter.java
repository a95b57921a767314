/*
 * Imports one certificate downloaded from a URL into the virtual key store. The factory sets the
 * URL and an optional hostname verifier; importCertificates then fetches the response body, parses
 * it as a single X.509 certificate, wraps it as a certificate entry and returns it in a
 * one-element list. HTTPS connections get a socket factory from the shared SSL environment and the
 * verifier when these are available.
 */
package com.rentatix.security.certstore.certs.http;

import com.rentatix.security.certstore.certs.CommonCertificateImporter;
import com.rentatix.security.certstore.storage.VirtualKeyStoreEnvironment;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreEntry;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.ssl.SSLEnvironment;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HTTPCertificateImporter extends CommonCertificateImporter {

	/**
	 * Shared keys: HTTPAddressPage writes them and the factory reads them.
	 */
	static public final String ARG_URL = "url";
	static public final String ARG_HOSTNAMEVERIFIER = "hostnameVerifier";

	static private final IMessageBundle Msg = PACKAGE.Messages;
	static private final ILogger Log = PACKAGE.Log;

	private String url;
	private HostnameVerifier hostnameVerifier;

	public HTTPCertificateImporter(IFactory factory) {
		super(factory);
	}

	public HostnameVerifier getHostnameVerifier() {
		return hostnameVerifier;
	}

	/**
	 * Builds a new context per call; a failure is logged at WARN and returned as null, leaving the
	 * connection's default socket factory in place.
	 */
	public SSLContext getSslContext() {
		try {
			return SSLEnvironment.get().createSslContext();
		} catch (Exception e) {
			Log.log(Level.WARN, e.getMessage(), e);
			return null;
		}
	}

	public String getUrl() {
		return url;
	}

	@Override
	protected List<IVirtualKeyStoreEntry> importCertificates() throws Exception {
		IVirtualKeyStoreEntry entry = importEntry(retrieveCertificate());
		List<IVirtualKeyStoreEntry> entries = new ArrayList<IVirtualKeyStoreEntry>();
		entries.add(entry);
		return entries;
	}

	protected IVirtualKeyStoreEntry importEntry(IX509Certificate cert) throws IOException, GeneralSecurityException {
		return VirtualKeyStoreEnvironment.get().createCertificateEntry(cert);
	}

	protected IX509Certificate retrieveCertificate() throws IOException, GeneralSecurityException {
		URL url = new URL(this.url);
		HttpURLConnection httpsURLConnection = (HttpURLConnection) url.openConnection();
		// Plain http connections are no HttpsURLConnection, so the SSL settings are skipped for
		// them.
		if (httpsURLConnection instanceof HttpsURLConnection) {
			if (getSslContext() != null) {
				((HttpsURLConnection) httpsURLConnection)
					.setSSLSocketFactory(getSslContext().getSocketFactory());
			}
			if (getHostnameVerifier() != null) {
				((HttpsURLConnection) httpsURLConnection).setHostnameVerifier(getHostnameVerifier());
			}
		}
		// This call sends the request; any status but 200, for example 404, becomes an IOException
		// carrying code and message.
		int responseCode = httpsURLConnection.getResponseCode();
		if (responseCode != HttpURLConnection.HTTP_OK) {
			String responseMessage = httpsURLConnection.getResponseMessage();
			throw new IOException("Bad Response: " + responseCode + " (" + responseMessage + ")");
		}
		InputStream content = null;
		try {
			// The finally block closes the body even when parsing fails; content stays null if
			// getContent throws.
			content = (InputStream) httpsURLConnection.getContent();
			return X509CertificateFactory.get().createCertificate(content);
		} finally {
			StreamTools.close(content);
		}
	}

	public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
		this.hostnameVerifier = hostnameVerifier;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
