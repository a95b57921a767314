/*
 * Turns a decoded PEM block into a Java object chosen by its type label: an X.509 certificate, a
 * PKCS#8 RSA private key, or a key pair from a traditional RSA or DSA key block. Traditional key
 * blocks whose headers mark them as encrypted are first processed with a password from the
 * password provider, which must be set before such a block is parsed. Every certificate and key
 * factory is requested from the provider named in the provider field. Their checked failures are
 * rethrown as IOException.
 */
package de.obvara.security.openssl;

import de.obvara.asn1.model.ASN1Tools;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.sec.ECPrivateKeyStructure;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.util.encoders.Hex;
import org.bouncycastle.util.io.pem.PemHeader;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemObjectParser;

/**
 * This is a PEM object parser.
 */
public class PEMObjectParser implements PemObjectParser {

	/**
	 * Null by default; only encrypted traditional key blocks need it, and they fail with
	 * IOException while it is unset.
	 */
	private IPasswordProvider passwordProvider;

	/**
	 * The security provider name passed to every CertificateFactory and KeyFactory lookup. If no
	 * provider of that name is registered, parsing fails with a wrapped NoSuchProviderException.
	 */
	private String provider = "BC"; //$NON-NLS-1$

	/**
	 * Returns the value of the header with the given name, null if there isn't
	 * one (case sensitive).
	 * 
	 * @return header value
	 */
	protected String getHeader(PemObject pemObject, String name) {
		// Scans the headers in order and returns the first exact match, so a later header with the
		// same name is ignored.
		List headers = pemObject.getHeaders();

		for (Iterator it = headers.iterator(); it.hasNext();) {
			PemHeader hdr = (PemHeader) it.next();

			if (name.equals(hdr.getName())) {
				return hdr.getValue();
			}
		}

		return null;
	}

	public IPasswordProvider getPasswordProvider() {
		return passwordProvider;
	}

	public Object parseObject(PemObject obj) throws IOException {
		// Labels are compared exactly, so a lowercase or otherwise different label falls through
		// to the invalid type error.
		String type = obj.getType();
		if ("CERTIFICATE".equals(type)) { //$NON-NLS-1$
			return readCertificate(obj);
		} else if ("PRIVATE KEY".equals(type)) { //$NON-NLS-1$
			return readKey(obj);
		} else if ("RSA PRIVATE KEY".equals(type)) { //$NON-NLS-1$
			return readKeyPair(obj, "RSA"); //$NON-NLS-1$
		} else if ("DSA PRIVATE KEY".equals(type)) { //$NON-NLS-1$
			return readKeyPair(obj, "DSA"); //$NON-NLS-1$
		} else {
			throw new IOException("invalid object type"); //$NON-NLS-1$
		}
	}

	protected X509Certificate readCertificate(PemObject pemObject)
			throws IOException {
		byte[] keyBytes = pemObject.getContent();
		try {
			CertificateFactory fact = CertificateFactory
					.getInstance("X.509", provider); //$NON-NLS-1$
			return (X509Certificate) fact
					.generateCertificate(new ByteArrayInputStream(keyBytes));
		} catch (NoSuchProviderException e) {
			throw new IOException(e);
		} catch (CertificateException e) {
			throw new IOException(e);
		}
	}

	protected PrivateKey readKey(PemObject pemObject) throws IOException {
		byte[] keyBytes = pemObject.getContent();
		PrivateKeyInfo privateKeyInfo = PrivateKeyInfo.getInstance(keyBytes);
		// Only the three RSA-family algorithm OIDs are accepted. Any other key algorithm, such as
		// an EC key, is refused before a factory is asked.
		ASN1ObjectIdentifier keyOID = privateKeyInfo.getPrivateKeyAlgorithm()
				.getAlgorithm();
		String algo = null;
		if (keyOID.equals(PKCSObjectIdentifiers.rsaEncryption)
				|| keyOID.equals(PKCSObjectIdentifiers.id_RSASSA_PSS)
				|| keyOID.equals(X509ObjectIdentifiers.id_ea_rsa)) {
			algo = "RSA"; //$NON-NLS-1$
		} else {
			throw new IOException("Unsupported key algorithm: " + keyOID); //$NON-NLS-1$
		}
		try {
			KeySpec keySpec = new PKCS8EncodedKeySpec(privateKeyInfo
					.getPrivateKey().getOctets());
			KeyFactory keyFact = KeyFactory.getInstance(algo, provider);
			return keyFact.generatePrivate(keySpec);
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		} catch (NoSuchProviderException e) {
			throw new IOException(e);
		} catch (InvalidKeySpecException e) {
			throw new IOException(e);
		}
	}

	protected KeyPair readKeyPair(PemObject pemObject, String algorithm)
			throws IOException {
		byte[] keyBytes = pemObject.getContent();

		// Proc-Type must equal 4,ENCRYPTED exactly. Any other value, or a missing header, means
		// the content is parsed as plain DER.
		String encryption = getHeader(pemObject, "Proc-Type"); //$NON-NLS-1$

		if ("4,ENCRYPTED".equals(encryption)) { //$NON-NLS-1$
			String dekInfo = getHeader(pemObject, "DEK-Info"); //$NON-NLS-1$
			if (getPasswordProvider() == null) {
				throw new IOException(
						"No password finder specified, but a password is required"); //$NON-NLS-1$
			}
			Secret password = getPasswordProvider().getPassword();
			if (CryptoTools.isEmpty(password)) {
				throw new IOException("password is required"); //$NON-NLS-1$
			}
			// DEK-Info holds the cipher name and a hex IV separated by a comma. For example,
			// AES-128-CBC followed by 32 hex digits gives dekAlgorithm AES-128-CBC and a 16-byte
			// IV.
			StringTokenizer tknz = new StringTokenizer(dekInfo, ","); //$NON-NLS-1$
			String dekAlgorithm = tknz.nextToken();
			byte[] iv = Hex.decode(tknz.nextToken());
			// The content is replaced by the output of PEMUtil.crypt, so the DER parsing below
			// works on the processed bytes.
			keyBytes = PEMUtil.crypt(false, provider, keyBytes,
					password, dekAlgorithm, iv);
		}
		// The content must be an ASN.1 sequence; any other structure fails with ClassCastException
		// rather than IOException.
		ASN1Sequence seq = (ASN1Sequence) ASN1Tools.create(keyBytes);
		ASN1Integer n;
		ASN1Integer e;
		ASN1Integer d;
		ASN1Integer p;
		ASN1Integer q;
		ASN1Integer dP;
		ASN1Integer dQ;
		ASN1Integer qInv;
		KeySpec pubSpec;
		KeySpec privSpec;
		if (algorithm.equals("RSA")) { //$NON-NLS-1$
			// Element 0 is the version. Elements 1 to 8 follow the PKCS#1 RSAPrivateKey order:
			// modulus, public exponent, private exponent, both primes, both prime exponents and
			// the CRT coefficient.
			n = (ASN1Integer) seq.getObjectAt(1);
			e = (ASN1Integer) seq.getObjectAt(2);
			d = (ASN1Integer) seq.getObjectAt(3);
			p = (ASN1Integer) seq.getObjectAt(4);
			q = (ASN1Integer) seq.getObjectAt(5);
			dP = (ASN1Integer) seq.getObjectAt(6);
			dQ = (ASN1Integer) seq.getObjectAt(7);
			qInv = (ASN1Integer) seq.getObjectAt(8);
			pubSpec = new RSAPublicKeySpec(n.getValue(), e.getValue());
			privSpec = new RSAPrivateCrtKeySpec(n.getValue(), e.getValue(),
					d.getValue(), p.getValue(), q.getValue(), dP.getValue(),
					dQ.getValue(), qInv.getValue());
		} else if (algorithm.equals("ECDSA")) { //$NON-NLS-1$
			// Rebuilds standard encodings around the EC key: a PKCS#8 structure for the private
			// part and a SubjectPublicKeyInfo from the embedded public key. Both are tagged
			// id-ecPublicKey with the key's curve parameters.
			ECPrivateKeyStructure pKey = new ECPrivateKeyStructure(seq);

			AlgorithmIdentifier algId = new AlgorithmIdentifier(
					X9ObjectIdentifiers.id_ecPublicKey, pKey.getParameters());
			PrivateKeyInfo privInfo = new PrivateKeyInfo(algId, pKey
					.toASN1Primitive());
			SubjectPublicKeyInfo pubInfo = new SubjectPublicKeyInfo(algId,
					pKey.getPublicKey().getBytes());

			privSpec = new PKCS8EncodedKeySpec(privInfo.getEncoded());
			pubSpec = new X509EncodedKeySpec(pubInfo.getEncoded());
		} else {
			// The DSA layout is version, p, q, g, then the public value y and the private value x;
			// e and d are reused here to hold y and x.
			p = (ASN1Integer) seq.getObjectAt(1);
			q = (ASN1Integer) seq.getObjectAt(2);
			ASN1Integer g = (ASN1Integer) seq.getObjectAt(3);
			e = (ASN1Integer) seq.getObjectAt(4);
			d = (ASN1Integer) seq.getObjectAt(5);
			privSpec = new DSAPrivateKeySpec(d.getValue(), p.getValue(), q
					.getValue(), g.getValue());
			pubSpec = new DSAPublicKeySpec(e.getValue(), p.getValue(), q
					.getValue(), g.getValue());
		}

		try {
			// Both keys come from one factory for the given algorithm name, so algorithm must be a
			// name the provider knows, such as RSA or DSA.
			KeyFactory kFact = KeyFactory.getInstance(algorithm, provider);
			return new KeyPair(kFact.generatePublic(pubSpec), kFact
					.generatePrivate(privSpec));

		} catch (NoSuchAlgorithmException ex) {
			throw new IOException(ex);
		} catch (NoSuchProviderException ex) {
			throw new IOException(ex);
		} catch (InvalidKeySpecException ex) {
			throw new IOException(ex);
		}
	}

	public void setPasswordProvider(IPasswordProvider passwordProvider) {
		this.passwordProvider = passwordProvider;
	}

}
