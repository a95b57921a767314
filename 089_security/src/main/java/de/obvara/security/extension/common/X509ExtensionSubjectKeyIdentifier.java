package de.obvara.security.extension.common;

import de.obvara.asn1.model.ASN1Tools;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;

/**
 * Holds a public key and encodes its subject key identifier, or holds a decoded key identifier.
 */
public class X509ExtensionSubjectKeyIdentifier extends CommonX509Extension {

	public static final String OID = "2.5.29.14";

	/**
	 * Decodes the value and keeps its key identifier. Decoding failures are thrown as IOException.
	 */
	public static X509ExtensionSubjectKeyIdentifier create(byte[] encoded)
			throws IOException {
		SubjectKeyIdentifier aki = SubjectKeyIdentifier.getInstance(ASN1Tools.create(encoded));
		X509ExtensionSubjectKeyIdentifier extension = new X509ExtensionSubjectKeyIdentifier();
		extension.keyIdentifier = aki.getKeyIdentifier();
		return extension;
	}
	
	/**
	 * Without a public key or a decoded key identifier, getValue returns null.
	 */
	private PublicKey publicKey;

	private byte[] keyIdentifier;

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
		// A missing key and identifier gives null, not an empty encoding.
		if(getPublicKey() == null) {
			return keyIdentifier == null ? null : new SubjectKeyIdentifier(keyIdentifier).getEncoded("DER");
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
