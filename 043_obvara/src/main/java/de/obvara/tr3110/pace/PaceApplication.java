package de.obvara.tr3110.pace;

import de.obvara.security.smartcard.cardterminal.CardTerminalTools;
import de.obvara.security.smartcard.cardterminal.ICardTerminalProduct;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tr3110.asn1.CertificateHolderAuthorizationTemplate;

import jakarta.annotation.PostConstruct;

/**
 * The {@link IPaceApplication} implementation that uses an internal surrogate
 * implementation. This implementation will use the PACE implementation of the
 * card terminal if possible and use the native PACE implementation if the card
 * terminal does not provide one or it does not support PACE.
 */
public class PaceApplication extends CardApplicationAdapter implements
		IPaceApplication {

	/**
	 * Delegate chosen once by createRealApp during initialize; every PACE call below forwards to
	 * it, so calling them before initialize fails on null.
	 */
	private IPaceApplication realApplication;

	/**
	 * The terminal's own implementation is tried first unless disabled; any exception from it is
	 * swallowed, and the native application is used when none was obtained or it reports no PACE
	 * support.
	 */
	protected IPaceApplication createRealApp() throws CardApplicationException {
		IPaceApplication app = null;
		// check if the card terminal product supports an implementation of
		// the pace command interface
		if (!isDisableSPE()) {
			ICardTerminalProduct product = CardTerminalTools
					.getCardTerminalProduct(getCardConnection());
			try {
				// if there is a terminal provided implementation then use it ...
				app = product.createCardApplication(
						getCardConnection(), IPaceApplication.class);
			} catch (Exception e) {
				// we know it and use our surrogate implementation down below
			}
		}
		// A terminal application that exists but answers false to supportsPace is replaced too,
		// not only a missing one.
		if (app == null || !app.supportsPace()) {
			// ... if the surrogate is the better choice - use it
			NativePaceApplication tempApp = new NativePaceApplication();
			tempApp.setCardProduct(getCardProduct());
			tempApp.setCardConnection(getCardConnection());
			// The native application is initialized here because it is created directly rather
			// than through the card product.
			tempApp.initialize();
			app = tempApp;
		}
		return app;
	}

	@Override
	public void destroyPaceChannel() throws CardApplicationException {
		realApplication.destroyPaceChannel();
	}

	@Override
	public PaceOutputEstablishChannel establishPaceChannel(
			PaceInputEstablishChannel input) throws CardApplicationException {
		return realApplication.establishPaceChannel(input);
	}

	@Override
	public IPinInfo getAuthenticationPinInfo() {
		// This wrapper exposes no authentication PIN; callers get null.
		return null;
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IPaceApplication.class;
	}

	@Override
	protected String getMsgPromptCodePrefix() {
		return "PaceApp";
	}

	@PostConstruct
	@Override
	public void initialize() throws CardApplicationException {
		// The base class must be initialized first, since createRealApp reads the card connection
		// and product.
		super.initialize();
		realApplication = createRealApp();
	}

	@Override
	public boolean isNative() {
		return realApplication.isNative();
	}

	@Override
	public boolean isPaceEstablished(IPinInfo pacePinInfo,
			CertificateHolderAuthorizationTemplate chat)
			throws CardApplicationException {
		return realApplication.isPaceEstablished(pacePinInfo, chat);
	}

	@Override
	public boolean supportsDestroy() throws CardApplicationException {
		return realApplication.supportsDestroy();
	}

	@Override
	public boolean supportsEid() throws CardApplicationException {
		return realApplication.supportsEid();
	}

	@Override
	public boolean supportsESign() throws CardApplicationException {
		return realApplication.supportsESign();
	}

	@Override
	public boolean supportsPace() throws CardApplicationException {
		return realApplication.supportsPace();
	}

}
