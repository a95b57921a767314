/*
 * Shared base for encoders that embed CMS signatures in a PDF field. It keeps the digester and the
 * PKCS#7 signer. Its nested store sizes the reserved contents from the signer's approximated
 * container size, digests the byte range, and passes the digest to the signer; the signer's output
 * is read back from its locator as the signature data. Whether the signer's algorithm is EC
 * decides both the field's filter name and an extra revision entry, so the same check runs when
 * the store is created and again when it is initialized. Subclasses only supply a store with their
 * own sub-filter.
 */
package de.obvara.pdf.signature.signing;

import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.security.device.IDevice;
import de.obvara.security.method.pdf.signature.AbstractStoreSignatureField;
import de.obvara.security.method.pdf.signature.CommonPDDocumentSignatureEncoder;
import de.obvara.security.method.pdf.signature.IStoreSignatureField;
import de.obvara.security.method.pdf.signature.PDSignatureByteRange;
import de.obvara.security.method.pdf.signature.StoreSignatureFieldEncoded;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.method.pkcs7.signing.IPKCS7Signer;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.SignatureData;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.adapter.IAdapterSupport;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;

public abstract class DSECMSBased extends CommonPDDocumentSignatureEncoder
		implements IAdapterSupport {

	/**
	 * Internal helper
	 *
	 */
	protected abstract class StoreSignatureFieldCMSBased extends
			StoreSignatureFieldEncoded {

		public StoreSignatureFieldCMSBased() {
			this(CN_ADOBE_PPKLITE);
		}

		public StoreSignatureFieldCMSBased(COSName fieldFilterName) {
			super(fieldFilterName);
		}

		@Override
		public int getApproximatedContentSize() {
			return getPkcs7Signer().getApproximatedContainerSize();
		}

		@Override
		protected IDevice getDevice() {
			return getPkcs7Signer().getDigestSigner().getDevice();
		}

		@Override
		public void initialize(PDSignature signature) {
			// The revision entry is set after super.initialize, so any value set there under the
			// same key is overwritten for EC signers.
			super.initialize(signature);
			if (isECSignature()) {
				// EC signatures are marked with revision 109
				signature.cosSetField(COSName.create("R"), COSInteger.create(0x6d));
			}
		}

		@Override
		protected ISignatureData signByteRange(PDSignatureByteRange br)
				throws SecurityApplicationException, IOException {
			IDigest digestValue = DigestTools.digest(getDigester(), br);
			return SignatureData.create(LocatorTools.getBytes(getPkcs7Signer()
					.sign(digestValue).getLocator()));
		}
	}

	private final IPKCS7Signer pkcs7Signer;

	private final IDigester digester;

	public DSECMSBased(IDigester digester, IPKCS7Signer pkcs7Signer) {
		super();
		this.digester = digester;
		this.pkcs7Signer = pkcs7Signer;
	}

	@Override
	protected IStoreSignatureField createStoreSignatureField() {
		// EC signers get the ECDSA filter name and all others get Adobe PPKLite; for example, an
		// algorithm name of "RSA" keeps PPKLite.
		COSName fieldFilterName = AbstractStoreSignatureField.CN_ADOBE_PPKLITE;
		if (isECSignature()) {
			fieldFilterName = AbstractStoreSignatureField.CN_ASIGN_ECDSA;
		}
		return createStoreSignatureField(fieldFilterName);
	}

	protected abstract StoreSignatureFieldCMSBased createStoreSignatureField(
			COSName fieldFilterName);

	@Override
	public <T> T getAdapter(Class<T> targetClass) {
		// Adapters are looked up on the PKCS#7 signer, not on this encoder.
		return AdapterTools.getAdapter(getPkcs7Signer(), targetClass, null);
	}

	public IDigester getDigester() {
		return digester;
	}

	public IPKCS7Signer getPkcs7Signer() {
		return pkcs7Signer;
	}

	/**
	 * @return {@code true} if signatures using the signer will be ECDSA
	 *         signatures.
	 */
	protected boolean isECSignature() {
		String digestEncryptionAlgorithm = getPkcs7Signer().getDigestSigner()
				.getEncryptionAlgorithmName();
		// The comparison is case-sensitive, and a null name counts as not EC because equals is
		// called on the literal.
		return "ECDSA".equals(digestEncryptionAlgorithm)
				|| "EC".equals(digestEncryptionAlgorithm);
	}
}
