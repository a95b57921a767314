/*
 * Builds the string keys under which per-slot data is stored, in the form module name, colon, slot
 * id; the user PIN key adds a colon and "userPin" to that. It also reads back the slot that the
 * certificate provider attached to a certificate.
 */
package de.obvara.security.device.pkcs11.common;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.device.pkcs11.certificate.PKCS11CertificateProviderImpl;
import de.obvara.security.pkcs11.PKCS11Slot;

public class PKCS11Tools {

	private static final String IDSEPARATOR = ":";

	private static final String USERPIN = "userPin";

	/**
	 * For module name "lib" and slot id 2 this gives "lib:2".
	 */
	public static String createUniqueStorageId(PKCS11Slot slot) {
		StringBuilder sb = new StringBuilder();
		sb.append(slot.getModule().getModuleName());
		sb.append(IDSEPARATOR);
		sb.append(slot.getId());

		return sb.toString();
	}

	/**
	 * For the same slot this gives "lib:2:userPin". The device provider looks up the stored PIN
	 * under this key.
	 */
	public static String createUserPinStorageId(PKCS11Slot slot) {
		StringBuilder sb = new StringBuilder();
		sb.append(createUniqueStorageId(slot));
		sb.append(IDSEPARATOR);
		sb.append(USERPIN);

		return sb.toString();
	}

	/**
	 * The slot holding the key of the given certificate or <code>null</code>.
	 * 
	 */
	public static PKCS11Slot getSlot(IX509Certificate certificate) {
		// The cast succeeds only if the attribute holds a PKCS11Slot or is null.
		return (PKCS11Slot) certificate
				.getAttribute(PKCS11CertificateProviderImpl.ATTR_SLOT);
	}

}
