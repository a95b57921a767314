package de.obvara.security.smartcard.product.quovadis.eidiv;

import de.obvara.security.smartcard.pkcs15.AlgorithmInfo;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;
import de.obvara.security.smartcard.pkcs15.PrivateKeyObject;
import de.obvara.security.smartcard.pkcs15.PrivateRSAKeyAttributes;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;

/**
 * ISO7 + EIDIV
 * 
 */
public class CardProduct extends Pkcs15CardProduct {
	public CardProduct() {
		super();
	}

	/**
	 * The key reference of the certificate's private key is looked up among the token's supported
	 * algorithms, and the resulting algRef decides the answer.
	 */
	@Override
	public boolean isUseCT(Pkcs15CardHolderCertificateInfo certificateInfo) {
		// decide whether certificateInfo may be used to create non repudiation
		// signatures or just advanced signatures.

		boolean useCT = true; // assumed when no algorithm info is found
		int keyRef = -1;

		// The cast assumes the private key directory only holds PrivateKeyObject instances with
		// RSA attributes.
		PrivateKeyObject prk = getCardInfo()
				.getPkcs15Structure().getP15PrivateKeyObjectDirectory()
				.getObject(certificateInfo.getCertObjId());
		if (prk != null) {
			PrivateRSAKeyAttributes prkAttr = (PrivateRSAKeyAttributes) prk
					.getKeyAttributes();
			keyRef = prkAttr.getKeyInfo().getReference(); // get related
															// algRef
			if (keyRef != -1) {
				AlgorithmInfo algInfo = getCardInfo().getPkcs15Structure()
						.getP15TokenInfo().getSupportedAlgorithm(keyRef); // resolve
																			// algRef
																			// to
																			// supportedAlgorithm
				if (algInfo != null) {
					int algRef = algInfo.getAlgRef();
					// A non-positive algRef always gives false.
					if (algRef <= 0) {
						useCT = false;
					} else {
						// A positive algRef gives true only when bit 0x80 is clear, e.g. 0x02
						// gives true and 0x82 gives false.
						useCT = (algRef & 0x00000080) == 0; // bit 8 not set
					}
				}
			}
		}

		// If there is no key object, no key reference or no matching algorithm, the answer stays
		// true.
		return useCT;
	}

}
