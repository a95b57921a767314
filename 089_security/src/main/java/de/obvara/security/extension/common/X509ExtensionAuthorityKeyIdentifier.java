package de.obvara.security.extension.common;

import de.obvara.asn1.model.ASN1Tools;

import java.io.IOException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;

/**
 * Holds a public key, plus an optional issuer name and serial, and encodes them as an authority
 * key identifier, or holds a decoded authority key identifier.
 */
public class X509ExtensionAuthorityKeyIdentifier extends CommonX509Extension {

	public static final String OID = "2.5.29.35";

	/**
	 * Decodes the value and keeps it. Decoding failures are thrown as IOException.
	 */
	public static X509ExtensionAuthorityKeyIdentifier create(byte[] encoded)
			throws IOException {
		X509ExtensionAuthorityKeyIdentifier extension = new X509ExtensionAuthorityKeyIdentifier();
		extension.decodedValue = AuthorityKeyIdentifier.getInstance(ASN1Tools.create(encoded));
		return extension;
	}

	/**
	 * Without a public key or a decoded value, getValue returns null and nothing is encoded.
	 */
	private PublicKey publicKey;

	private AuthorityKeyIdentifier decodedValue;

	private X500Principal issuerName;

	private BigInteger issuerSerial;

	public X509ExtensionAuthorityKeyIdentifier() {
		super();
	}

	public X509ExtensionAuthorityKeyIdentifier(PublicKey publicKey) {
		super();
		this.publicKey = publicKey;
	}

	public X500Principal getIssuerName() {
		return issuerName;
	}

	public BigInteger getIssuerSerial() {
		return issuerSerial;
	}

	@Override
	public String getOid() {
		return OID;
	}

	public PublicKey getPublicKey() {
		return publicKey;
	}

	@Override
	public byte[] getValue() throws IOException {
		// A missing key and decoded value gives null, not an empty encoding.
		if (getPublicKey() == null) {
			return decodedValue == null ? null : decodedValue.getEncoded("DER");
		}
		AuthorityKeyIdentifier authorityKeyIdentifier = null;
		try {
			// Issuer name and serial go into the identifier only when both are set. If either one
			// is null, the identifier holds just the key identifier.
			if (getIssuerName() != null && getIssuerSerial() != null) {
				// The X.500 name is re-parsed into ASN.1 so it can be wrapped as a directoryName
				// GeneralName.
				ASN1Primitive name = ASN1Tools.create(getIssuerName()
						.getEncoded());
				GeneralName dirName = new GeneralName(GeneralName.directoryName,
						name);
				authorityKeyIdentifier = new JcaX509ExtensionUtils()
						.createAuthorityKeyIdentifier(getPublicKey(),
								new GeneralNames(dirName), getIssuerSerial());
			} else {
				authorityKeyIdentifier = new JcaX509ExtensionUtils()
						.createAuthorityKeyIdentifier(getPublicKey());
			}
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		return authorityKeyIdentifier.getEncoded("DER");
	}

	public void setIssuerName(X500Principal issuerName) {
		this.issuerName = issuerName;
	}

	public void setIssuerSerial(BigInteger issuerSerial) {
		this.issuerSerial = issuerSerial;
	}

	public void setPublicKey(PublicKey publicKey) {
		this.publicKey = publicKey;
	}

}
