/*
 * Takes the serial number from the card-verifiable certificates stored in one file under DF.APP.
 * It parses the certificates one after another from the file's bytes and returns the holder
 * reference of the first one. The later ones are only logged. Any failure is swallowed, and "00"
 * is returned when no holder reference was read.
 */
package de.obvara.security.smartcard.product.uacard.v1;

import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.hex.HexTools;
import de.obvara.tr3110.asn1.CardVerifiableCertificate;
import de.obvara.tr3110.asn1.CertificateBody;
import de.obvara.tr3110.asn1.CertificateReference;

import java.io.ByteArrayInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardStateApp extends AbstractCardStateApp {

	private final static Logger Log = LoggerFactory.getLogger(CardStateApp.class);

	public CardStateApp() {
		super();
	}

	@Override
	public String getSerialNumber() throws CardApplicationException {
		String result = null;
		try {
			Log.debug("read cv certificates from uacard");
			CardFileSelector appDfSelector = getCardInfo().lookupFileSelector("DF.APP");
			getFileSystem().selectDf(appDfSelector, false);
			CardFileId devaut = new CardFileId(0x2F, 2);
			byte[] data = getFileSystem().readBinary(devaut);
			ByteArrayInputStream is = new ByteArrayInputStream(data);

			CardVerifiableCertificate cert = ASN1BasedTools.create(CardVerifiableCertificate.FACTORY, is);
			while (cert != null) {
				CertificateBody body = cert.getCertificateBody();
				CertificateReference car = body.getCertificationAuthorityReference();
				CertificateReference chr = body.getCertificateHolderReference();
				// Only the first certificate sets the result. With two certificates, the second
				// one's holder reference is logged but ignored.
				if (result == null) {
					result = chr.toString();
				}
				Log.debug("car {} 0x{}", car, HexTools.bytesToHexString(car.getEncoded()));
				Log.debug("chr {} 0x{}", chr, HexTools.bytesToHexString(chr.getEncoded()));
				// The loop ends when the factory returns null because no further certificate could
				// be read.
				cert = ASN1BasedTools.create(CardVerifiableCertificate.FACTORY, is);
			}
		} catch (Exception e) {
		}
		// The result stays set if an exception occurs after the first certificate.
		return (result == null) ? "00" : result;
	}

}
