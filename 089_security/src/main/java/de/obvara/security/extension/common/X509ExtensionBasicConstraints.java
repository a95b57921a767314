/*
 * Wraps the basic constraints extension as a single CA flag. create decodes the DER bytes and
 * keeps only isCA, so any path length limit in the input is lost, and getValue re-encodes just
 * that flag as DER. Both constructors mark the extension critical.
 */
package de.obvara.security.extension.common;

import de.obvara.asn1.model.ASN1Tools;

import java.io.IOException;

import org.bouncycastle.asn1.x509.BasicConstraints;

public class X509ExtensionBasicConstraints extends CommonX509Extension {

	public static final String OID = "2.5.29.19";

	public static X509ExtensionBasicConstraints create(byte[] encoded)
			throws IOException {
		BasicConstraints bc = BasicConstraints.getInstance(ASN1Tools
				.create(encoded));
		return new X509ExtensionBasicConstraints(bc.isCA());
	}

	private boolean ca;

	public X509ExtensionBasicConstraints() {
		super();
		setCritical(true);
	}

	public X509ExtensionBasicConstraints(boolean ca) {
		super();
		this.ca = ca;
		setCritical(true);
	}

	@Override
	public String getOid() {
		return OID;
	}

	@Override
	public byte[] getValue() throws IOException {
		final BasicConstraints basicConstraints = new BasicConstraints(isCA());
		return basicConstraints.getEncoded("DER");
	}

	public boolean isCA() {
		return ca;
	}

	public void setCA(boolean ca) {
		this.ca = ca;
	}

}
