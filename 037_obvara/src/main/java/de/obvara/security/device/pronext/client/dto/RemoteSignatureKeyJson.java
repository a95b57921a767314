/*
 * Maps a key manager JSON entry for a signing key and turns it into a RemoteSignatureKey. Jackson
 * fills the id, links, value and attributes through the setters and ignores unknown fields.
 * toRemoteSignatureKey decodes the value bytes into an X.509 certificate with one shared
 * CertificateFactory. It takes the key id from the link whose type is "hsm-wrapped-key".
 */
package de.obvara.security.device.pronext.client.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.obvara.tools.message.IMessageBundle;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * KeyManager DTO for signing keys assigned to the calling user.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RemoteSignatureKeyJson {

	private static final Logger Log = LoggerFactory
			.getLogger(RemoteSignatureKeyJson.class);

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * One factory is created when the class loads and is shared by every conversion. If no X.509
	 * factory exists, the class fails to load with ExceptionInInitializerError instead of failing
	 * later.
	 */
	private static final CertificateFactory certFactory;

	static {
		try {
			certFactory = CertificateFactory.getInstance("X.509");
		} catch (CertificateException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * One entry of the links array, which pairs an id with a type that toRemoteSignatureKey
	 * matches on.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Link {

		private String id;

		private String type;

		public Link() {
		}

		public Link(String id, String type) {
			this.id = id;
			this.type = type;
		}

		/**
		 * @return id which may be used to perform signature operations with
		 *         this key.
		 */
		public String getId() {
			return id;
		}

		/**
		 * @return type of this link, e.g. "hsm-wrapped-key" for the wrapped
		 *         key.
		 */
		public String getType() {
			return type;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setType(String type) {
			this.type = type;
		}

	}

	private String id;

	/**
	 * Defaults to an empty list, so a JSON entry without links still streams in
	 * toRemoteSignatureKey and ends in the "no wrapped key" exception rather than a
	 * NullPointerException.
	 */
	private List<Link> links = Collections.emptyList();

	private byte[] value;

	private Map<String, Object> attributes;

	public RemoteSignatureKeyJson() {
	}

	public RemoteSignatureKeyJson(List<Link> links, byte[] value) {
		this.links = links;
		this.value = value;
	}

	/**
	 * Returns null both when the JSON had no attributes and when the name is absent or mapped to
	 * null.
	 */
	public Object getAttribute(String name) {
		if (attributes == null) {
			return null;
		}
		return attributes.get(name);
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	public String getId() {
		return id;
	}

	public List<Link> getLinks() {
		return links;
	}

	/**
	 * Non-string values are rendered with String.valueOf, so an attribute 42 gives "42"; a missing
	 * or null attribute gives defaultValue.
	 */
	public String getStringAttribute(String name, String defaultValue) {
		Object value = getAttribute(name);
		if (value == null) {
			return defaultValue;
		}
		return String.valueOf(value);
	}

	public byte[] getValue() {
		return value;
	}

	public void setAttributes(Map<String, Object> attributes) {
		this.attributes = attributes;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLinks(List<Link> links) {
		this.links = links;
	}

	public void setValue(byte[] value) {
		this.value = value;
	}

	public RemoteSignatureKey toRemoteSignatureKey() {
		X509Certificate x509;
		try {
			// The value bytes must be a certificate the X.509 factory can parse, such as DER; a
			// decoding failure becomes an IllegalStateException with a localized message.
			x509 = (X509Certificate) certFactory
					.generateCertificate(new ByteArrayInputStream(value));
		} catch (CertificateException e) {
			throw new IllegalStateException(Msg
					.getString("RemoteSignatureKeyJson.error.decodeCertificate"),
					e);
		}
		// With links [{id "a", type "x"}, {id "b", type "hsm-wrapped-key"}] the key id is "b".
		// With several wrapped-key links any one may be chosen, and with none an
		// IllegalStateException without a message is thrown.
		String keyId = links.stream().filter(link -> "hsm-wrapped-key".equals(link.getType())).map(Link::getId).findAny()
				.orElseThrow(IllegalStateException::new);
		return new RemoteSignatureKey(x509, keyId);
	}

}
