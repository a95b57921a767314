package de.obvara.security.extension.common;

import de.obvara.asn1.model.ASN1Tools;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;

/**
 * Holds a public key and encodes its subject key identifier.
 */
public class X509ExtensionSubjectKeyIdentifier extends CommonX509Extension {

	public static final String OID = "2.5.29.14";

	/**
	 * Decodes the value and builds an RSA public key from it. Key spec and algorithm failures are
	 * rethrown as IOException.
	 */
	public static X509ExtensionSubjectKeyIdentifier create(byte[] encoded)
			throws IOException {
		SubjectKeyIdentifier aki = SubjectKeyIdentifier.getInstance(ASN1Tools.create(encoded));
		try {
			KeyFactory kf = KeyFactory.getInstance("RSA");
			
			X509EncodedKeySpec keySpecX509 = new X509EncodedKeySpec(aki.getEncoded("DER"));
		
			RSAPublicKey pubKey = (RSAPublicKey) kf.generatePublic(keySpecX509);
			return new X509ExtensionSubjectKeyIdentifier(pubKey);
			
		} catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}
	
	/**
	 * Without a public key, getValue returns null.
	 */
	private PublicKey publicKey;

	public X509ExtensionSubjectKeyIdentifier() {
		super();
	}

	public X509ExtensionSubjectKeyIdentifier(PublicKey publicKey) {
		super();
		this.publicKey = publicKey;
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
		if(getPublicKey() == null) {
			return null;
		}
		try {
			// The identifier is derived from the key by the library, so it changes whenever the
			// key changes.
			SubjectKeyIdentifier subjectKeyIdentifier = new JcaX509ExtensionUtils().createSubjectKeyIdentifier(getPublicKey());			
		return subjectKeyIdentifier.getEncoded("DER");
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	public void setPublicKey(PublicKey publicKey) {
		this.publicKey = publicKey;
	}

}
