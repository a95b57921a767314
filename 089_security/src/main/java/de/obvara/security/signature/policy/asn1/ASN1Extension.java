/*
 * Presents one parsed policy extension through IExtension, passing its identifier and raw value
 * straight through from the ASN.1 object.
 */
package de.obvara.security.signature.policy.asn1;

import de.obvara.asn1.policy.SignPolExtn;
import de.obvara.security.signature.policy.IExtension;

import java.io.IOException;

public class ASN1Extension implements IExtension {

	private SignPolExtn impl;

	public ASN1Extension(SignPolExtn impl) {
		super();
		this.impl = impl;
	}

	@Override
	public String getOid() {
		return impl.getExtnID();
	}

	@Override
	public byte[] getValue() throws IOException {
		return impl.getExtnValue();
	}

}
