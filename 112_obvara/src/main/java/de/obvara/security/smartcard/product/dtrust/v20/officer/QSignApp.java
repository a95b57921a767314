/*
 * Qualified and advanced signature application for D-Trust officer cards. initialize takes the
 * restriction count from the card product before the inherited setup. It then limits hashing to
 * SHA-256 and fixes a single DST mechanism that expects DigestInfo input. basicSign signs with the
 * certificate's private key in one of two ways, chosen by the card product's isUseCT for the
 * holder certificate. One way pads the data locally with PKCS#1 type 1 and sends it through the
 * card's decipher operation. The other sends the data to the card's compute digital signature
 * operation. detectMechanism just returns the stored mechanism, which is null until initialize has
 * run.
 */
package de.obvara.security.smartcard.product.dtrust.v20.officer;

import de.obvara.security.encoding.PKCS1Type1Encoding;
import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IMechanism;
import de.obvara.security.smartcard.model.Mechanism;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;

import jakarta.annotation.PostConstruct;

import java.io.IOException;

/**
 * Qualified Signature application for D-Trust officer cards
 *
 */
public class QSignApp extends
        AbstractSignApp implements IQSignApplication, IAdvSignApplication {

	/**
	 * The signature mechanism used by this application.
	 */
	private Mechanism mechanism;

	/**
	 * Just compute the signature value for <code>data</code>
	 * 
	 * @param data
	 * @return The computed signature data for <code>data</code> as a byte array
	 */
	protected byte[] basicSign(byte[] data) throws CardApplicationException {
		Pkcs15CardProduct cardProduct = (Pkcs15CardProduct) getCardProduct();
		boolean useCT = cardProduct
				.isUseCT((Pkcs15CardHolderCertificateInfo) getCardHolderCertificate()
						.getInfo());
		// Officer cards always take this branch, because the D-Trust product forces isUseCT to
		// true for them.
		if (useCT) {
			PKCS1Type1Encoding encoding = new PKCS1Type1Encoding();
			// The padding length comes from the certificate's key bit size, so the padded block
			// matches the key used in the decipher step.
			encoding.setIntendedLengthBits(getCardHolderCertificate()
					.getKeyBitSize());
			byte[] padded;
			try {
				padded = encoding.encode(data);
			} catch (IOException e) {
				// Encoding failures are rethrown as CardApplicationException, so callers see one
				// exception type.
				throw CardApplicationException.create(e);
			}
			// 0xb8: confidentiality template (decipher)
			cmdMseSetComponentKey(0xb8,
					getCardHolderCertificate().getPrivateKeyInfo()
							.getReference());
			return cmdPsoDecipher(padded, 0, 0).getData();
		} else {
			// 0xb6: digital signature template
			cmdMseSetComponentKey(0xb6,
					getCardHolderCertificate().getPrivateKeyInfo()
							.getReference());
			return cmdPsoComputeDigitalSignature(data).getData();
		}
	}

	@Override
	protected IMechanism detectMechanism() throws CardApplicationException {
		return getMechanism();
	}
	
	/**
	 * PIN authentication targets the directory that holds the signing key.
	 */
	protected CardFileSelector getAuthenticationPath() {
		return getCardHolderCertificate().getPrivateKeyInfo().getDirectory();
	}

    protected Class<? extends ICardApplication> getCardApplicationType() {
    	return IQSignApplication.class;
    }

	protected CardFileSelector getDefaultApplicationPath() {
		Pkcs15CardProduct cardProduct = (Pkcs15CardProduct) getCardProduct();
		return cardProduct.getApplicationPath();
	}

	protected Mechanism getMechanism() {
		return mechanism;
	}

	@Override
	@PostConstruct
	public void initialize() throws CardApplicationException {
    	// The restriction count is set from the card product before the inherited initialization
    	// runs.
    	setRestrictionCount(getCardProduct().getQSigRestriction(getCardConnection()));
		super.initialize();
		setSupportedHashAlgorithmNames(DIGEST_ALGORITHMS_SHA256);
		Mechanism tmpMech = new Mechanism();
		tmpMech.setHashAlgorithmNames("SHA256");
		tmpMech.setId("dst");
		tmpMech.setOperation("DST");
		// The card receives a DigestInfo-encoded hash, and no output encoding is applied to the
		// signature it returns.
		tmpMech.setInputEncodingAlgorithmName("DigestInfo");
		tmpMech.setOutputEncodingAlgorithmName(null);
		setMechanism(tmpMech);
	}

	protected void setMechanism(Mechanism mechanism) {
		this.mechanism = mechanism;
	}

}
