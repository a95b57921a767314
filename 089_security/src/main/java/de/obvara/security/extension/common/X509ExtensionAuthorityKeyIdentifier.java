package de.obvara.security.extension.common;

import de.obvara.asn1.model.ASN1Tools;

import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;

/**
 * Holds a public key, plus an optional issuer name and serial, and encodes them as an authority
 * key identifier.
 */
public class X509ExtensionAuthorityKeyIdentifier extends CommonX509Extension {

	public static final String OID = "2.5.29.35";

	/**
	 * Decodes the value and builds an RSA public key from it. Key spec and algorithm failures are
	 * rethrown as IOException.
	 */
	public static X509ExtensionAuthorityKeyIdentifier create(byte[] encoded)
			throws IOException {
		try {
			AuthorityKeyIdentifier aki = AuthorityKeyIdentifier
					.getInstance(ASN1Tools.create(encoded));
			KeyFactory kf = KeyFactory.getInstance("RSA");

			X509EncodedKeySpec keySpecX509 = new X509EncodedKeySpec(aki
					.getEncoded("DER"));

			RSAPublicKey pubKey = (RSAPublicKey) kf.generatePublic(keySpecX509);
			return new X509ExtensionAuthorityKeyIdentifier(pubKey);

		} catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Without a public key, getValue returns null and nothing is encoded.
	 */
	private PublicKey publicKey;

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
		// A missing key gives null, not an empty encoding.
		if (getPublicKey() == null) {
			return null;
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
