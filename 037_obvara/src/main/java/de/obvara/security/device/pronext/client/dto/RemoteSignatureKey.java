package de.obvara.security.device.pronext.client.dto;

import java.security.cert.X509Certificate;

/**
 * A remote signature key, given by its certificate and key id.
 *
 */
public class RemoteSignatureKey {

	X509Certificate certificate;

	String keyId;

	public RemoteSignatureKey() {
	}

	/**
	 * Neither value is checked here, so a key built this way may carry a null certificate or key
	 * id.
	 */
	public RemoteSignatureKey(X509Certificate certificate, String keyId) {
		this.certificate = certificate;
		this.keyId = keyId;
	}

	/**
	 * @return The {@link X509Certificate} which can be used to validate
	 *         signatures created with this key.
	 */
	public X509Certificate getCertificate() {
		return certificate;
	}

	/**
	 * @return id of the key which can be used to create signatures.
	 */
	public String getKeyId() {
		return keyId;
	}

	public void setCertificate(X509Certificate certificate) {
		this.certificate = certificate;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

}
