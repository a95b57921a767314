/*
 * Decrypts a CMS enveloped-data message. The base class's decrypt parses the source and calls
 * process, which first recovers the content-encryption key and then decrypts the encrypted content
 * with it, writing the plaintext to the destination. Key recovery tests each RecipientInfo against
 * the certificate of the configured IDecryptor and hands the first match to
 * PKCS7RecipientInfoDecoder. Content decryption uses a symmetric handler looked up by the content
 * algorithm OID. setDecryptor must be called before decrypt, because key recovery starts by
 * reading the decryptor's certificate.
 */
package de.obvara.security.method.cms.decryption;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.ContentEncryptionAlgorithmIdentifier;
import de.obvara.asn1.cms.EncryptedContentInfo;
import de.obvara.asn1.cms.EnvelopedData;
import de.obvara.asn1.cms.RecipientInfo;
import de.obvara.asn1.cms.RecipientInfos;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.crypt.KeyEncryptedData;
import de.obvara.security.app.crypt.symmetric.common.ISymmetricCryptHandler;
import de.obvara.security.app.crypt.symmetric.common.SymmetricCryptHandlerRegistry;
import de.obvara.security.app.crypt.symmetric.common.SymmetricDecryptorException;
import de.obvara.security.app.decryption.IDecryptor;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PKCS7EnvelopedDataDecoder extends CommonPKCS7Decoder {

	private static final Logger Log = LoggerFactory.getLogger(PKCS7EnvelopedDataDecoder.class);

	/**
	 * Device whose certificate picks the recipient and which decrypts that recipient's key
	 * material; it stays null until setDecryptor.
	 */
	private IDecryptor decryptor;

	/**
	 * Decrypts the encrypted content with the recovered key, passing the content algorithm OID and
	 * its encoded parameters to the symmetric handler.
	 */
	protected byte[] basicDecrypt(EncryptedContentInfo encryptedContentInfo, byte[] key)
			throws SecurityApplicationException {
		byte[] encryptedData = encryptedContentInfo.getEncryptedContent().getBytes();
		ContentEncryptionAlgorithmIdentifier encryptionAlgorithmIdentifier = encryptedContentInfo
				.getContentEncryptionAlgorithmIdentifier();
		String encryptionAlgorithm = encryptionAlgorithmIdentifier.getAlgorithm();
		byte[] encryptionAlgorithmParameters;
		try {
			encryptionAlgorithmParameters = encryptionAlgorithmIdentifier.getParametersEncoded();
		} catch (IOException e) {
			throw new SecurityApplicationException(e);
		}

		// Null means no handler is registered for the OID, which ends decryption with an error
		// naming it.
		ISymmetricCryptHandler decryptor = lookupDataDecryptor(encryptionAlgorithm);
		if (decryptor == null) {
			throw new de.obvara.security.app.SecurityApplicationException("Unknown data encryption algorithm: " + encryptionAlgorithm); //$NON-NLS-1$
		}
		try {
			ILocator encryptedDataLocator = new ByteArrayLocator(encryptedData, "temp", "unknown"); //$NON-NLS-1$ //$NON-NLS-2$
			return decryptor.decrypt(new KeyEncryptedData(encryptedDataLocator, encryptionAlgorithm, key, encryptionAlgorithmParameters));
		} catch (SymmetricDecryptorException e) {
			throw new SecurityApplicationException(e);
		}
	}

	/**
	 * Returns the decrypted data (contentEncryptionKey, public key for key
	 * agreement, ...)
	 * 
	 * @param recipientInfos
	 *            The list of {@link RecipientInfo} structures to look for a
	 *            match.
	 * @return The decrypted data
	 * @throws SecurityApplicationException
	 *             for missing certificate or return data
	 */
	protected byte[] decryptKey(RecipientInfos recipientInfos) throws SecurityApplicationException {
		IX509Certificate certificate = getDecryptor().getCertificate();
		if (certificate == null) {
			throw new SecurityApplicationException("certificate missing"); //$NON-NLS-1$
		}
		IX509CertificateFilter selector;

		// Recipients are tried in list order and the first whose selector accepts the certificate
		// wins; with three recipients where the second matches, the third is never examined.
		for (int i = 0; i < recipientInfos.size(); i++) {
			RecipientInfo recipientInfo = recipientInfos.get(i);
			try {
				selector = PKCS7DecryptionTools.createCertificateSelector(recipientInfo);
			} catch (IOException e) {
				// A recipient whose selector cannot be built is logged and skipped instead of
				// aborting the search.
				Log.warn(e.getMessage(), e);
				continue;
			}

			if (selector.accept(certificate)) {
				try {
					PKCS7RecipientInfoDecoder recipientInfoDecoder = new PKCS7RecipientInfoDecoder();
					return recipientInfoDecoder.decode(recipientInfo,
							getDecryptor());
				} catch (Exception e) {
					// Any failure while decoding the matching recipient is turned into a
					// SecurityApplicationException via ExceptionTools and ends the search; later
					// recipients are not tried.
					throw ExceptionTools.createTypedFromChain(e, SecurityApplicationException.class);
				}
			}
		}
		throw new SecurityApplicationException("no matching certificate provided"); //$NON-NLS-1$
	}

	/**
	 * @return Returns the decryptor.
	 */
	public IDecryptor getDecryptor() {
		return decryptor;
	}

	/**
	 * Protected so a subclass can supply handlers other than those in the shared registry.
	 */
	protected ISymmetricCryptHandler lookupDataDecryptor(String algorithmOid) {
		return SymmetricCryptHandlerRegistry.get().lookupHandler(algorithmOid);
	}

	@Override
	protected void process(CMS cms, ILocator destination) throws SecurityApplicationException {
		EnvelopedData envelopedData = cms.getEnvelopedData();
		// The key must be recovered before the content can be decrypted; the whole plaintext is
		// held in memory and written in one call.
		byte[] key = decryptKey(envelopedData.getRecipientInfos());
		byte[] data = basicDecrypt(envelopedData.getEncryptedContentInfo(), key);
		OutputStream os = null;
		try {
			os = destination.getOutputStream();
			os.write(data);
		} catch (IOException e) {
			throw new SecurityApplicationException(e);
		} finally {
			StreamTools.close(os);
		}
	}

	/**
	 * @param device
	 *            The decryptor to set.
	 */
	public void setDecryptor(IDecryptor device) {
		this.decryptor = device;
	}
}
