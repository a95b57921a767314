/*
 * Response telling a smartcard client where to connect and what to sign. It carries a host, a port
 * range, the encoded challenge, and a license read from the classpath.
 */
package de.obvara.security.auth.service.api;

import de.obvara.tools.encoding.Base64;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;

public class ResponseGetSmartcardParameters extends ResponseGetParameters {

	/**
	 * Both bounds default to the same constant, so the default range covers a single port until a
	 * setter widens it.
	 */
	private static final int PORT_STOP = 15930;

	private static final int PORT_START = 15930;

	private String host = "relay.example";

	private int portStart = PORT_START;

	private int portStop = PORT_STOP;

	private String challenge;

	public String getChallenge() {
		return challenge;
	}

	public String getHost() {
		return host;
	}

	/**
	 * Tries /bridge.lic first and falls back to /bridge-test.lic only when the first resource is
	 * missing. The bytes are returned Base64-encoded, and a read error gives an empty string
	 * instead of an exception.
	 */
	public String getLicense() {
		try {
			InputStream is = getClass()
					.getResourceAsStream("/bridge.lic");
			// try fallback
			if (is == null) {
				is = getClass().getResourceAsStream(
						"/bridge-test.lic");
			}
			byte[] bytes = StreamTools.getBytes(is);
			return new String(Base64.encode(bytes));
		} catch (IOException e) {
			return "";
		}
	}

	public int getPortStart() {
		return portStart;
	}

	public int getPortStop() {
		return portStop;
	}

	public void setChallenge(String challenge) {
		this.challenge = challenge;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setPortStart(int portStart) {
		this.portStart = portStart;
	}

	public void setPortStop(int portStop) {
		this.portStop = portStop;
	}

}
