package de.obvara.conversation.service.client.api;

import de.obvara.tools.string.StringTools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Integration options that change the way conversation results are handled.
 * <p>
 * Some of the conversation provider implementations may support these options,
 * others may fail to acknowledge non-default options.
 * 
 * 
 */
public class IntegrationOptions {

	/**
	 * Accepts an existing options object unchanged or a plain string taken as the redirect uri;
	 * null gives null and any other type throws.
	 */
	public static IntegrationOptions create(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof IntegrationOptions) {
			return (IntegrationOptions) value;
		}
		if (value instanceof String) {
			IntegrationOptions option = new IntegrationOptions();
			option.setRedirectUri((String) value);
			return option;
		}
		throw new IllegalArgumentException();
	}

	private String redirectUri;
	private String signalUri;
	private String signalProtocol;
	/**
	 * A Boolean, so null means the provider decides the default.
	 */
	private Boolean autoDispose;

	/**
	 * @return the autoDispose
	 */
	public Boolean getAutoDispose() {
		return autoDispose;
	}

	/**
	 * @return The url for a {@link DtoHttpRedirectStage} or <code>null</code>.
	 */
	public String getRedirectUri() {
		return redirectUri;
	}

	/**
	 * @return The uri encoded with URLEncoder.
	 */
	public String getRedirectUriEncoded() {
		// Null or empty redirect uris give null instead of an encoded empty string.
		if (StringTools.isEmpty(redirectUri)) {
			return null;
		}
		try {
			// Uses the form encoding of URLEncoder, so a space becomes a plus sign and a slash
			// becomes %2F.
			return URLEncoder.encode(redirectUri, StandardCharsets.UTF_8.name());
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always present in Java, so this branch is not reached in practice.
			throw new IllegalStateException("required encoding");
		}
	}

	/**
	 * @return the signalProtocol
	 */
	public String getSignalProtocol() {
		return signalProtocol;
	}

	/**
	 * @return the signalUri
	 */
	public String getSignalUri() {
		return signalUri;
	}

	/**
	 * @param dispose
	 *            <code>true</code> if the conversation provider should
	 *            automatically dispose the conversation after the final stage
	 *            has been transmitted to the partner. The default is
	 *            <code>false</code> if the conversation provider or one of its
	 *            service components does not define an explicit default for
	 *            that.
	 */
	public void setAutoDispose(Boolean dispose) {
		this.autoDispose = dispose;
	}

	/**
	 * @param url
	 *            The url for a {@link DtoHttpRedirectStage} or <code>null</code>.
	 */
	public void setRedirectUri(String url) {
		this.redirectUri = url;
	}

	/**
	 * @param signalProtocol
	 *            The uri that will be used as http scheme to signal conversation
	 *            updates to the client.
	 * 
	 * @see #getSignalUri()
	 */
	public void setSignalProtocol(String signalProtocol) {
		this.signalProtocol = signalProtocol;
	}

	/**
	 * @param signalUri
	 *            The uri that will be used as http scheme to signal conversation
	 *            updates to the client.
	 * @see #getSignalProtocol()
	 */
	public void setSignalUri(String signalUri) {
		this.signalUri = signalUri;
	}

}
