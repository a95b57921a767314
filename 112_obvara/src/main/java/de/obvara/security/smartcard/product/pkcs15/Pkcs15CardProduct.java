/*
 * Card product for cards carrying a PKCS#15 structure. initializeCardInfo runs the superclass
 * setup and then lets CiCardInfoPkcs15Builder fill the structure into the card info. accept admits
 * a card only if the superclass accepts it and that structure exists, and accepted then passes the
 * product's message bundle to the structure. acceptProperty adds two configuration keys matched by
 * regular expression against the token label and the certificate issuer name. The remaining
 * getters read the same structure, so they need the card info to be initialized first.
 */
package de.obvara.security.smartcard.product.pkcs15;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.CardHolderCertificate;
import de.obvara.security.smartcard.model.CiCardInfo;
import de.obvara.security.smartcard.model.CiCardProduct;
import de.obvara.security.smartcard.model.ICardHolderCertificateInfo;
import de.obvara.security.smartcard.model.ICardProductFactory;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.CardInfo;
import de.obvara.security.smartcard.pkcs15.CiCardInfoPkcs15Builder;
import de.obvara.security.smartcard.pkcs15.KeyUsageFlags;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;
import de.obvara.security.smartcard.pkcs15.Pkcs15Structure;
import de.obvara.tools.component.ConfigurationException;

import java.util.Collection;
import java.util.regex.Pattern;

import javax.security.auth.x500.X500Principal;

/**
 * A {@link ICardProduct} implementation for {@link ICard} instances complying
 * with the PKCS#15 specification.
 * <p>
 */
public class Pkcs15CardProduct extends CiCardProduct {
	public Pkcs15CardProduct() {
		super();
	}

	@Override
	public boolean accept(ICardProductFactory cardProductFactory,
			ICardConnection cardConnection) throws CardApplicationException {
		// The superclass check runs first, so its rejection returns before the structure is read.
		if (!super.accept(cardProductFactory, cardConnection)) {
			return false;
		}
		return getCardInfo().getPkcs15Structure() != null;
	}

	@Override
	public void accepted(ICardProductFactory cardProductFactory,
			ICardConnection cardConnection) throws CardApplicationException {
		super.accepted(cardProductFactory, cardConnection);
		// Relies on the structure that accept required to be present.
		getPkcs15Structure().setMessageBundle(getMessageBundle());
	}

	@Override
	public boolean acceptProperty(ICardProductFactory cardProductFactory,
			ICardConnection cardConnection, String configKey, String configValue)
			throws CardApplicationException {
		// Pattern.matches needs the whole label to match: "ABC.*" matches "ABC Card", but "ABC"
		// does not. Any exception, such as a missing structure, yields false.
		if ("pkcs15.tokenInfo.label".equals(configKey)) //$NON-NLS-1$
		{
			try {
				Pkcs15Structure pkcs15 = getCardInfo().getPkcs15Structure();
				CardInfo pkcs15TokenInfo = pkcs15.getP15TokenInfo();
				String label = pkcs15TokenInfo.getLabel();
				return Pattern.matches(configValue, label);
			} catch (Exception e) {
				return false;
			}
		} else if ("certificate.issuer.name".equals(configKey)) //$NON-NLS-1$
		{
			try {
				Pkcs15Structure pkcs15 = getCardInfo().getPkcs15Structure();
				Collection<Pkcs15CardHolderCertificateInfo> certificateInfos = pkcs15
						.getCardHolderCertificateInfos();
				// only the first certificate that can be created is checked
				for (ICardHolderCertificateInfo certificateInfo : certificateInfos) {
					CardHolderCertificate certificate = CardHolderCertificate
							.create(this, cardConnection, certificateInfo);
					// Certificates that cannot be created are skipped; the match uses the full
					// string form of the issuer principal.
					if (certificate == null) {
						continue;
					}
					X500Principal principal = certificate
							.getIssuerX500Principal();
					String principalName = principal.toString();
					return Pattern.matches(configValue, principalName);
				}
				// Reached when the list is empty or no certificate could be created.
				return false;
			} catch (Exception e) {
				return false;
			}
		}

		// Any other key is delegated to the superclass.
		return super.acceptProperty(cardProductFactory, cardConnection,
				configKey, configValue);
	}

	public CardFileSelector getApplicationPath() {
		return getPkcs15Structure().getApplicationPath();
	}

	public Pkcs15Structure getPkcs15Structure() {
		return getCardInfo().getPkcs15Structure();
	}

	@Override
	protected void initializeCardInfo(ICardConnection cardConnection,
			CiCardInfo cardInfo) throws ConfigurationException {
		super.initializeCardInfo(cardConnection, cardInfo);
		// read the PKCS#15 structure into the card info
		CiCardInfoPkcs15Builder pkcs15Builder = new CiCardInfoPkcs15Builder(
				this, cardConnection);
		pkcs15Builder.process(cardInfo);
	}

	/**
	 * Always false here; QSignApp.initialize checks it to switch to plain-digest signing with
	 * SHA-1.
	 */
	public boolean isDSIFileUsed() {
		return false;
	}

	/**
	 * True only if the private key for this certificate is flagged for decrypt, sign and unwrap
	 * together; sign and decrypt without unwrap gives false.
	 */
	public boolean isUseCT(Pkcs15CardHolderCertificateInfo certificateInfo) {
		KeyUsageFlags usageFlags = getPkcs15Structure().getPrivateKeyUsageFlags(
				certificateInfo.getCertObjId());
		return usageFlags.isDecrypt() && usageFlags.isSign()
				&& usageFlags.isUnwrap();
	}

}
