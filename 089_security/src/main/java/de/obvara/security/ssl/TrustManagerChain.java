/*
 * Combines several X509 trust managers into one. A certificate path is accepted as soon as any
 * underlying manager accepts it, and the managers are tried in insertion order. If every manager
 * rejects the path, the first rejection is rethrown; with no managers, a generic
 * CertificateException is thrown. The accepted issuers are the concatenation of every manager's
 * issuers.
 */
package de.obvara.security.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Trust certificates against a list of underlying trust managers.
 *
 */
public class TrustManagerChain implements X509TrustManager {

	private static final Logger Log = LoggerFactory.getLogger(TrustManagerChain.class);

	private List<X509TrustManager> trustManagers;

	public TrustManagerChain() {
		super();
		trustManagers = new ArrayList<>();
	}

	public void addTrustManager(X509TrustManager trustManager) {
		trustManagers.add(trustManager);
	}

	@Override
	public void checkClientTrusted(X509Certificate[] path, String authType) throws CertificateException {
		// Keeps only the first failure: if managers A and B both reject the path, the caller sees
		// A's exception.
		CertificateException ex = null;
		// Iterates over the copy from getTrustManagers, so a manager added while the loop runs
		// does not disturb it.
		for (X509TrustManager trustManager : getTrustManagers()) {
			try {
				trustManager.checkClientTrusted(path, authType);
				return;
			} catch (CertificateException e) {
				if (ex == null) {
					ex = e;
				}
			}
		}
		// ex can still be null here only when the list was empty, because any manager that does
		// not return has set it.
		if (ex == null) {
			ex = new CertificateException("no trust manager available");
		}
		throw ex;
	}

	@Override
	public void checkServerTrusted(X509Certificate[] path, String authType) throws CertificateException {
		// Same first-success and first-failure logic as checkClientTrusted, applied to server
		// certificates.
		CertificateException ex = null;
		for (X509TrustManager trustManager : getTrustManagers()) {
			try {
				trustManager.checkServerTrusted(path, authType);
				return;
			} catch (CertificateException e) {
				if (ex == null) {
					ex = e;
				}
			}
		}
		if (ex == null) {
			ex = new CertificateException("no trust manager available");
		}
		throw ex;
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		// Issuers shared by several managers appear once per manager; duplicates are not merged.
		return getTrustManagers().stream()
				.flatMap(tm -> Stream.of(tm.getAcceptedIssuers()))
				.toArray(X509Certificate[]::new);
	}

	/**
	 * Returns a fresh copy, so changes to the returned list do not affect the chain.
	 */
	public List<X509TrustManager> getTrustManagers() {
		return new ArrayList<>(trustManagers);
	}

}
