/*
 * Represents an X.509 certificate found on a smartcard as a principal of a SmartcardDevice. The
 * constructor classifies the certificate. A card-holder certificate makes the principal a key
 * owner, takes the provider's cache permission and is kept as the card certificate. Any other card
 * public-key certificate is kept without key ownership, and other certificates leave the card
 * certificate null. supportsApplication checks the card product description for a card application
 * whose bindings reference this certificate's info.
 */
package de.obvara.security.device.smartcard.device;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.common.CommonX509Principal;
import de.obvara.security.smartcard.app.common.IAuthenticateApplication;
import de.obvara.security.smartcard.app.common.IDecryptApplication;
import de.obvara.security.smartcard.app.common.ISignApplication;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.model.CardProductTools;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardApplicationInfo;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.ICardPublicKeyCertificate;
import de.obvara.security.smartcard.model.app.CardApplicationBinding;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

public class SmartcardPrincipal extends CommonX509Principal {

	/**
	 * Read by SmartcardDeviceTools.cachePins to pick the principals whose PIN is worth caching.
	 */
	private boolean keyOwner = false;

	/**
	 * Null when the certificate did not come from a card model; getCard then returns null.
	 */
	final private ICardPublicKeyCertificate cardCertificate;

	protected SmartcardPrincipal(SmartcardDevice device,
			IX509PublicKeyCertificate certificate) {
		// The certificate must be non-null, because its serial number is read before any check.
		super(device, certificate, certificate.getSerialNumber().toString());
		assert device instanceof SmartcardDevice;
		if (certificate instanceof ICardHolderCertificate) {
			setKeyOwner(true);
			// Only key owners take the provider's allowSecretFromCache setting.
			setAllowSecretFromCache(device
					.getDeviceProvider().isAllowSecretFromCache());
			cardCertificate = (ICardHolderCertificate) certificate;
		} else {
			if (certificate instanceof ICardPublicKeyCertificate) {
				setKeyOwner(false);
				cardCertificate = (ICardPublicKeyCertificate) certificate;
			} else {
				setKeyOwner(false);
				cardCertificate = null;
			}
		}
	}

	/**
	 * Issuer creation is delegated to the owning device.
	 */
	protected CommonX509Principal createIssuer() {
		return getDevice().createIssuer(this);
	}

	protected ICard getCard() {
		if (cardCertificate == null) {
			return null;
		}
		return cardCertificate.getCard();
	}

	public ICardPublicKeyCertificate getCardCertificate() {
		return this.cardCertificate;
	}

	@Override
	public SmartcardDevice getDevice() {
		return (SmartcardDevice) super.getDevice();
	}

	public X509Certificate getJavaCertificate() {
		try {
			return getX509PublicKeyCertificate().toJavaCertificate();
		} catch (CertificateException e) {
			// A certificate that cannot be converted to the Java type yields null rather than an
			// exception.
			return null;
		}

	}

	public boolean isKeyOwner() {
		return keyOwner;
	}

	@Override
	protected void setIssuer(CommonX509Principal issuer) {
		super.setIssuer(issuer);
	}

	protected void setKeyOwner(boolean keyOwner) {
		this.keyOwner = keyOwner;
	}

	/**
	 * Returns false when the product has no application info of appType. Otherwise it returns true
	 * as soon as one binding's certificate info is the same object (compared with ==) as cert's
	 * info.
	 */
	public boolean supportsApplication(ICardProduct product,
			Class<? extends ICardApplication> appType, ICardHolderCertificate cert) {
		// check card application
		ICardApplicationInfo<?> cardApplicationInfo = product.getCardInfo()
				.lookupCardApplicationInfo(appType);
		if (cardApplicationInfo == null) {
			return false;
		}
		// check certificate capabilities
		List<CardApplicationBinding> bindings = cardApplicationInfo
				.getBindings();
		for (CardApplicationBinding binding : bindings) {
			if (binding.getCardHolderCertificateInfo() == cert.getInfo()) {
				return true;
			}
		}
		return false;
	}

	public boolean supportsApplication(String id) {
		// Without a card-holder certificate the principal supports no application.
		if (getCardCertificate() instanceof ICardHolderCertificate == false) {
			return false;
		}
		ICardProduct product = CardProductTools.getCardProduct(getCard());
		// The ids are compared case-sensitively: "Signature" maps to ISignApplication,
		// "Authentication" to IAuthenticateApplication and "Encryption" to IDecryptApplication.
		// Any other id gives false.
		if ("Signature".equals(id)) {
			Class<ISignApplication> appType = ISignApplication.class;
			ICardHolderCertificate cert = (ICardHolderCertificate) getCardCertificate();
			return supportsApplication(product, appType, cert);
		} else if ("Authentication".equals(id)) {
			Class<IAuthenticateApplication> appType = IAuthenticateApplication.class;
			ICardHolderCertificate cert = (ICardHolderCertificate) getCardCertificate();
			return supportsApplication(product, appType, cert);
		} else if ("Encryption".equals(id)) {
			Class<IDecryptApplication> appType = IDecryptApplication.class;
			ICardHolderCertificate cert = (ICardHolderCertificate) getCardCertificate();
			return supportsApplication(product, appType, cert);
		}
		return false;
	}

}
