/*
 * Encrypts data with RSA OAEP padding under a certificate's public key and tags each result with
 * the OAEP OID plus the DER-encoded OAEP parameters. init() must run before encrypt(). It settles
 * the digest and the mask generation function, taking them first from the setters, then from OAEP
 * parameters inside the key's SubjectPublicKeyInfo, then from the defaults SHA-1 and mgf1. From
 * those it builds both the parameters and the cipher. Setter changes made after init() take effect
 * only on the next init(), and basicDispose drops the cipher and the parameters.
 */
package de.obvara.security.device.keystore.app.encryption;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.crypt.EncryptedData;
import de.obvara.security.app.crypt.IEncryptedData;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.RSAESOAEPparams;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

public class RSAESOAEPKeyStoreEncryptor extends CommonKeyStoreEncryptor {

	public static final String OID_RSAES_OAEP = "1.2.840.113549.1.1.7"; //$NON-NLS-1$

	/**
	 * Built by init() and used by encrypt(); it is null before init() and after disposal.
	 */
	private Cipher cipher;

	/**
	 * The same parameters that configure the cipher; their encoding is attached to every result so
	 * the receiver can decrypt with matching settings.
	 */
	private RSAESOAEPparams params;

	/**
	 * Used only when neither setDigestAlgorithm nor the key's OAEP parameters name a digest.
	 */
	private String defaultDigestAlgorithm = "SHA-1";

	private String defaultMgfAlgorithm = "mgf1";

	/**
	 * An explicit override, for example from the factory's "digester" argument; null means it is
	 * not set.
	 */
	private String digestAlgorithm;

	private String mgfAlgorithm;

	public RSAESOAEPKeyStoreEncryptor(final CommonDevice device,
			final IX509PublicKeyCertificate certificate)
			throws ObjectCreationException {
		super(device, certificate);
	}

	@Override
	protected void basicDispose() {
		super.basicDispose();
		cipher = null;
		params = null;
	}

	/**
	 * mgfName must be non-null, because a switch on a null String throws NullPointerException.
	 * Example: for "SHA-256", if lookupOID knows it, and "mgf1", the result holds a hash
	 * identifier with that OID and NULL parameters, plus an MGF identifier wrapping that same
	 * hash. An unknown digest or MGF name silently keeps the RSAESOAEPparams default in that slot.
	 */
	protected RSAESOAEPparams createParameters(
			final String digestAlgorithmName, final String mgfName) {
		String digestAlgorithmOID = DigestAlgorithm
				.lookupOID(digestAlgorithmName);
		String mgfOid = null;
		switch (mgfName) {
		case "mgf1":
			mgfOid = "1.2.840.113549.1.1.8";
			break;
		default:
			break;
		}
		AlgorithmIdentifier digestAlgorithmIdentifier = RSAESOAEPparams.DEFAULT_HASH_ALGORITHM;
		AlgorithmIdentifier mgfAlgorithmIdentifier = RSAESOAEPparams.DEFAULT_MASK_GEN_FUNCTION;
		// The label source is not configurable and always keeps its default.
		AlgorithmIdentifier pSourceAlgorithmIdentifier = RSAESOAEPparams.DEFAULT_P_SOURCE_ALGORITHM;
		if (digestAlgorithmOID != null) {
			digestAlgorithmIdentifier = new AlgorithmIdentifier(
					new ASN1ObjectIdentifier(digestAlgorithmOID),
					DERNull.INSTANCE);
		}
		if (mgfOid != null) {
			// The MGF identifier takes the chosen digest identifier as its parameter, so the mask
			// function always hashes with the same algorithm as OAEP itself.
			mgfAlgorithmIdentifier = new AlgorithmIdentifier(
					new ASN1ObjectIdentifier(mgfOid),
					digestAlgorithmIdentifier);
		}
		return new RSAESOAEPparams(
				digestAlgorithmIdentifier,
				mgfAlgorithmIdentifier, pSourceAlgorithmIdentifier);
	}

	@Override
	public IEncryptedData encrypt(final byte[] data)
			throws SecurityApplicationException {
		byte[] encryptedData;
		try {
			// Encrypts a single RSA block, so the input length is bounded by the key size; a
			// 2048-bit key with SHA-1 allows at most 256 - 2*20 - 2 = 214 bytes.
			encryptedData = cipher.doFinal(data);
		} catch (BadPaddingException e1) {
			throw new SecurityApplicationException(e1);
		} catch (IllegalBlockSizeException e1) {
			throw new SecurityApplicationException(e1);
		}

		EncryptedData result = new EncryptedData(new ByteArrayLocator(
				encryptedData, "temp", "unknown"), OID_RSAES_OAEP);
		// Attaches the DER-encoded parameters so the result records which digest and MGF were
		// used.
		if (params != null) {
			try {
				result.setAlgorithmParameters(params.getEncoded());
			} catch (IOException e) {
				throw new SecurityApplicationException(e);
			}
		}
		return result;
	}

	public String getDefaultDigestAlgorithm() {
		return defaultDigestAlgorithm;
	}

	public String getDefaultMgfAlgorithm() {
		return defaultMgfAlgorithm;
	}

	public String getDigestAlgorithm() {
		return digestAlgorithm;
	}

	public String getMgfAlgorithm() {
		return mgfAlgorithm;
	}

	@Override
	public void init() {
		super.init();
		PublicKey publicKey = getCertificate().getPublicKey();
		if (publicKey == null) {
			throw new IllegalArgumentException(
					"didn't receive the public key - check keystore");
		}
		// Setter values take priority; only null values are filled in from the key or from the
		// defaults below.
		String usedDigestAlgorithm = getDigestAlgorithm();
		String usedMgfAlgorithm = getMgfAlgorithm();

		SubjectPublicKeyInfo spkiInfo = SubjectPublicKeyInfo
				.getInstance(publicKey.getEncoded());
		String algorithmIndentifier = spkiInfo.getAlgorithm().getAlgorithm()
				.getId();
		// Only a key whose SPKI algorithm is the OAEP OID carries OAEP parameters; a plain RSA key
		// goes straight to the defaults.
		if (OID_RSAES_OAEP.equals(algorithmIndentifier)) {
			RSAESOAEPparams keyParams = RSAESOAEPparams
					.getInstance(spkiInfo.getAlgorithm().getParameters());

			if (keyParams != null) {
				if (usedDigestAlgorithm == null) {
					// If this lookup yields null, the default digest is applied below.
					usedDigestAlgorithm = DigestAlgorithm
							.lookupAlgorithmName(keyParams.getHashAlgorithm()
									.getAlgorithm().getId());
				}
				if (usedMgfAlgorithm == null) {
					String mgfAlgorithmOid = keyParams.getMaskGenAlgorithm()
							.getAlgorithm().getId();
					// Only the mgf1 OID is recognised; any other mask function leaves the value
					// null, so the default is used.
					switch (mgfAlgorithmOid) {
					case "1.2.840.113549.1.1.8":
						usedMgfAlgorithm = "mgf1";
						break;
					default:
						break;
					}
				}
			}
		}

		// fallback, cached override, algorithm not in key params
		usedDigestAlgorithm = usedDigestAlgorithm == null ? getDefaultDigestAlgorithm()
				: usedDigestAlgorithm;
		usedMgfAlgorithm = usedMgfAlgorithm == null ? getDefaultMgfAlgorithm()
				: usedMgfAlgorithm;

		// get the default or cached values
		params = createParameters(usedDigestAlgorithm, usedMgfAlgorithm);

		try {
			// The parameters come from the provider registered as "BC" and are loaded from the DER
			// encoding, so the cipher receives exactly the identifiers built above.
			AlgorithmParameters algorithmParameters = AlgorithmParameters
					.getInstance("OAEP", "BC");
			algorithmParameters.init(params.getEncoded());
			// we are interested in RSA_NONE
			cipher = Cipher.getInstance("RSA/None/OAEPPadding");
			// Passing the parameters here replaces the cipher's own default OAEP digest and MGF.
			cipher.init(Cipher.ENCRYPT_MODE, publicKey, algorithmParameters);
		} catch (InvalidKeyException e) {
			// Every setup failure becomes an unchecked IllegalArgumentException, so init()
			// declares no checked exceptions.
			throw new IllegalArgumentException(
					"the key entities private key is not a RSA key", e); //$NON-NLS-1$
		} catch (NoSuchAlgorithmException | NoSuchProviderException
				| NoSuchPaddingException | InvalidAlgorithmParameterException e) {
			throw new IllegalArgumentException(
					"Algorithm not available.", e); //$NON-NLS-1$
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Takes effect only at the next init().
	 */
	public void setDefaultDigestAlgorithm(final String defaultDigestAlgorithm) {
		this.defaultDigestAlgorithm = defaultDigestAlgorithm;
	}

	public void setDefaultMgfAlgorithm(final String defaultMgfAlgorithm) {
		this.defaultMgfAlgorithm = defaultMgfAlgorithm;
	}

	public void setDigestAlgorithm(final String digester) {
		digestAlgorithm = digester;
	}

	public void setMgfAlgorithm(final String mgfAlgorithm) {
		this.mgfAlgorithm = mgfAlgorithm;
	}

}
