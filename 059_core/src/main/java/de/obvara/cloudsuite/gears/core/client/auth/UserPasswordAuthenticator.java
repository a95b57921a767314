/*
 * Adds an HTTP Basic Authorization header to outgoing requests, built from a user name and a
 * Secret password. Both are set through a constructor or the setters before process is called.
 * When the user is empty, requests pass through without the header.
 */
package de.obvara.cloudsuite.gears.core.client.auth;

import de.obvara.tools.crypto.Secret;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.string.StringTools;

import jakarta.ws.rs.client.Invocation;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserPasswordAuthenticator extends CommonAuthenticator {
	private static final Logger Log = LoggerFactory.getLogger(UserPasswordAuthenticator.class);

	private String user;

	private Secret password;

	public UserPasswordAuthenticator() {
		super();
	}

	public UserPasswordAuthenticator(String user, Secret password) {
		super();
		this.user = user;
		this.password = password;
	}

	public UserPasswordAuthenticator(String user, String password) {
		super();
		this.user = user;
		// This constructor requires a non-null password, since it calls toCharArray on it.
		this.password = Secret.hide(password.toCharArray());
	}

	/**
	 * Joins user and password with a colon and Base64-encodes the ISO-8859-1 bytes; user "a" and
	 * password "b" give "a:b", encoded as "YTpi".
	 */
	protected String createBasicToken(String user, Secret password) throws GeneralSecurityException {
		String plainToken = user + ":" + password.getString();
		return Base64.getEncoder().encodeToString(plainToken.getBytes(StandardCharsets.ISO_8859_1));
	}

	public Secret getPassword() {
		return password;
	}

	public String getUser() {
		return user;
	}

	@Override
	public Invocation.Builder process(Invocation.Builder builder) {
		// Only the user decides whether the header is added; the password is not checked here.
		if (StringTools.isEmpty(getUser())) {
			Log.info("No remote gears user defined. HTTP Basic authentication is deactivated.");
			return builder;
		}
		try {
			return builder.header("Authorization", "Basic " + createBasicToken(user, password));
		} catch (GeneralSecurityException e) {
			// A security failure while reading the secret becomes an argument-invalid exception
			// that keeps the cause.
			throw ExceptionTools.argumentInvalid("authenticator", "cannot create basic auth header",
					e);
		}
	}

	public void setPassword(Secret password) {
		this.password = password;
	}

	public void setUser(String user) {
		this.user = user;
	}
}
