package de.obvara.pdf.signature.signing;

import de.obvara.pdf.cos.COSName;
import de.obvara.security.method.pkcs7.signing.IPKCS7Signer;
import de.obvara.tools.digest.IDigester;

/**
 * The {@link DSEPKCS7Detached} class creates embedded PKCS#7 detached
 * signatures
 *
 * In contrast to PKCS7-SHA1 we encode with a digest that was initially
 * requested
 */
public class DSEPKCS7Detached extends DSECMSBased {

	/**
	 * Field writer that sets the adbe.pkcs7.detached sub filter; the filter name is chosen by the
	 * enclosing encoder.
	 */
	private class StoreSignatureField extends StoreSignatureFieldCMSBased {

		private COSName CN_ADOBE_PKCS7 = COSName.constant("adbe.pkcs7.detached");

		public StoreSignatureField() {
			super();
		}

		public StoreSignatureField(COSName fieldFilterName) {
			super(fieldFilterName);
		}

		@Override
		public COSName getSubFilterName() {
			return CN_ADOBE_PKCS7;
		}

	}

	public DSEPKCS7Detached(IDigester digester, IPKCS7Signer pkcs7Signer) {
		super(digester, pkcs7Signer);
	}

	@Override
	protected StoreSignatureFieldCMSBased createStoreSignatureField(
			COSName fieldFilterName) {
		// The filter passed in is PPKLite, or the ECDSA filter for EC signers.
		return new StoreSignatureField(fieldFilterName);
	}

}
