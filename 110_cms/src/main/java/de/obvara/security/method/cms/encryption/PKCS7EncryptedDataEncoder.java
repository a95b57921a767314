/*
 * Builds an EncryptedData CMS object. The whole source is read and encrypted through the injected
 * encryptor, then the content type, the algorithm OID reported by the encryption result and the
 * ciphertext read back from that result's locator are recorded. No key or recipient information is
 * written into the structure.
 */
package de.obvara.security.method.cms.encryption;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.ContentEncryptionAlgorithmIdentifier;
import de.obvara.asn1.cms.ContentType;
import de.obvara.asn1.cms.EncryptedContent;
import de.obvara.asn1.cms.EncryptedContentInfo;
import de.obvara.asn1.cms.EncryptedData;
import de.obvara.asn1.common.Version;
import de.obvara.security.app.crypt.IEncryptedData;
import de.obvara.security.app.encryption.IEncryptor;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;

public class PKCS7EncryptedDataEncoder extends CommonPKCS7Encoder {

	private IEncryptor device;

	private ASN1ObjectIdentifier contentType;

	public PKCS7EncryptedDataEncoder(IEncryptor device) {
		super();
		this.device = device;
	}

	protected EncryptedContentInfo encrypt(ILocator source)
			throws EncryptorException {
		IEncryptedData encryptedData = null;
		try {
			byte[] data = StreamTools.toByteArray(source.getInputStream());
			encryptedData = getDevice().encrypt(data);
		}
		catch (Exception e) {
			throw new EncryptorException(e);
		}
		EncryptedContentInfo encryptedContentInfo = EncryptedContentInfo.FACTORY
				.createNew();
		encryptedContentInfo.setContentType(ContentType.FACTORY
				.create(getContentType()));
		encryptedContentInfo.setContentEncryptionAlgorithmIdentifier(
				ContentEncryptionAlgorithmIdentifier.create(encryptedData
						.getAlgorithmOID()));
		try {
			// The ciphertext comes from the result's locator rather than from the encrypt call,
			// and it is fully buffered in memory.
			encryptedContentInfo.setEncryptedContent(EncryptedContent
					.create(StreamTools.toByteArray(encryptedData.getLocator()
							.getInputStream())));
		}
		catch (IOException e) {
			throw new EncryptorException(e);
		}
		return encryptedContentInfo;
	}

	public ASN1ObjectIdentifier getContentType() {
		// Defaults lazily to the CMS id-data identifier; setting null later brings this default
		// back on the next call.
		if (contentType == null) {
			contentType = CMSObjectIdentifiers.data;
		}
		return contentType;
	}

	public IEncryptor getDevice() {
		return device;
	}

	@Override
	public CMS process(ILocator source) throws EncryptorException {
		CMS cms = CMS.FACTORY.createNew();
		EncryptedData data = EncryptedData.FACTORY.createNew();
		data.setEncryptedContentInfo(encrypt(source));
		data.setVersion(Version.create(0));
		cms.setEncryptedData(data);
		return cms;
	}

	public void setContentType(ASN1ObjectIdentifier contentType) {
		this.contentType = contentType;
	}

}
