/*
 * Exposes a parsed extension list through IExtensionSupport, wrapping each entry in a fresh
 * ASN1Extension on every call.
 */
package de.obvara.security.signature.policy.asn1;

import de.obvara.asn1.policy.SignPolExtensions;
import de.obvara.asn1.policy.SignPolExtn;
import de.obvara.security.signature.policy.IExtension;
import de.obvara.security.signature.policy.IExtensionSupport;

public class ASN1Extensions implements IExtensionSupport {

	private SignPolExtensions impl;

	public ASN1Extensions(SignPolExtensions impl) {
		super();
		this.impl = impl;
	}

	@Override
	public IExtension getExtension(String oid) {
		SignPolExtn result = impl.getExtensionById(oid);
		// An unknown oid gives null rather than an exception.
		if (result == null) {
			return null;
		}
		return new ASN1Extension(result);
	}

	@Override
	public IExtension[] getExtensions() {
		// The array is sized from the list, so an empty list yields an empty array.
		IExtension[] result = new IExtension[impl.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = new ASN1Extension(impl.getExtension(i));
		}
		return result;
	}

}
