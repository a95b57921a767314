package de.obvara.tools.ntp.auth;

import java.security.NoSuchAlgorithmException;

public class NTPKey {

	private int id;

	private String algorithm;

	private String secret;

	private INTPAuthenticator authenticator;

	public NTPKey() {
		super();
	}

	/**
	 * Create an {@link INTPAuthenticator}
	 * 
	 * @return An instance initialized with the data from the key definition.
	 * @throws NoSuchAlgorithmException
	 */
	public INTPAuthenticator createAuthenticator() throws NoSuchAlgorithmException {
		// The authenticator is built once and cached, so changing the id, algorithm or secret
		// afterwards does not affect it.
		if (authenticator == null) {
			// An unsupported algorithm makes this throw NoSuchAlgorithmException on every call,
			// since nothing is cached on failure.
			DigestAuthenticator tmp = (DigestAuthenticator) DigestAuthenticator.create(getAlgorithm());
			tmp.setKeyId(getId());
			tmp.setSecret(getSecret());
			authenticator = tmp;
		}
		return authenticator;
	}

	/**
	 * @return the algorithm
	 */
	public String getAlgorithm() {
		return algorithm;
	}

	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @return the secret
	 */
	public String getSecret() {
		return secret;
	}

	/**
	 * @param algorithm
	 *            the algorithm to set
	 */
	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @param secret
	 *            the secret to set
	 */
	public void setSecret(String secret) {
		this.secret = secret;
	}

}
