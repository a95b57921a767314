/*
 * Represents one remote signature key, wrapping its JSON description. The description is turned
 * into a RemoteSignatureKey on first use and cached, and the key's certificate is wrapped as the
 * X.509 certificate. Equality and hashing depend only on the key description.
 */
package de.obvara.security.device.pronext.device;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.CommonX509Principal;
import de.obvara.security.device.pronext.client.dto.RemoteSignatureKey;
import de.obvara.security.device.pronext.client.dto.RemoteSignatureKeyJson;
import de.obvara.tools.lang.LangTools;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProNEXTPrincipal extends CommonX509Principal {
	/**
	 * Key attribute read by getSignatureAlgorithm.
	 */
	private static final String KEYATTR_SIGNATURE_ALGORITHM = "signature-algorithm";

	/**
	 * the algorithm identifier that indicates RSASSA-PSS signing
	 */
	public static final String ALGORITHM_RSASSAPSS = "RSASSA-PSS";

	private static final Logger Log = LoggerFactory.getLogger(ProNEXTPrincipal.class);

	private RemoteSignatureKeyJson keyDesc;
	private RemoteSignatureKey key;

	public ProNEXTPrincipal(IDevice device, RemoteSignatureKeyJson keyDesc) {
		super(device, null, keyDesc.getId());
		this.keyDesc = keyDesc;
	}

	/**
	 * Any failure while converting or wrapping is logged and gives null instead of an exception.
	 */
	protected IX509PublicKeyCertificate createCertificate() {
		try {
			return CertificateTools.wrapJavaCert(getKey().getCertificate());
		} catch (Exception e) {
			Log.warn(e.getMessage(), e);
			return null;
		}
	}

	@Override
	public boolean equals(Object obj) {
		// The device is not compared, so equal descriptions from different devices count as equal
		// principals.
		if (!(obj instanceof ProNEXTPrincipal)) {
			return false;
		}
		return LangTools.equals(getKeyDesc(), ((ProNEXTPrincipal) obj).getKeyDesc());
	}

	@Override
	public ProNEXTDevice getDevice() {
		return (ProNEXTDevice) super.getDevice();
	}

	public RemoteSignatureKey getKey() {
		if (key == null) {
			// Converted once and then reused, so later changes to the description are not
			// reflected.
			key = getKeyDesc().toRemoteSignatureKey();
		}
		return key;
	}

	public RemoteSignatureKeyJson getKeyDesc() {
		return keyDesc;
	}

	public String getKeyId() {
		return getKey().getKeyId();
	}

	public String getSignatureAlgorithm() {
		// Gives null when the description has no such attribute.
		return getKeyDesc().getStringAttribute(KEYATTR_SIGNATURE_ALGORITHM, null);
	}

	@Override
	public int hashCode() {
		return getKeyDesc().hashCode();
	}

}
