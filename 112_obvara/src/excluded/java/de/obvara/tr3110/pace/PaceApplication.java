/*
 * Wraps a PACE application chosen at initialization and forwards every interface call to it.
 * Unless SPE is disabled, it first asks the terminal product of the connection for an
 * IPaceApplication. It falls back to a NativePaceApplication when that request fails, returns
 * null, or reports no PACE support. Because the delegate is only set in initialize, initialize
 * must run before any other PACE method.
 */
package de.obvara.tr3110.pace;

import de.obvara.security.smartcard.cardterminal.CardTerminalTools;
import de.obvara.security.smartcard.cardterminal.ICardTerminalProduct;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tr3110.asn1.CertificateHolderAuthorizationTemplate;

import javax.annotation.PostConstruct;

/**
 * Client access to an PACE-Application.
 * 
 */
public class PaceApplication extends CardApplicationAdapter implements
		IPaceApplication {

	/**
	 * Target of all delegating methods; null until initialize runs, so calling them earlier throws
	 * NullPointerException.
	 */
	private IPaceApplication realApplication;

	protected IPaceApplication createRealApp() throws CardApplicationException {
		IPaceApplication app = null;
		if (!isDisableSPE()) {
			ICardTerminalProduct terminal = CardTerminalTools
					.getCardTerminalProduct(getCardConnection());

			// Any exception from the terminal leaves app null, which sends control into the native
			// fallback below.
			try {
				app = terminal.createCardApplication(getCardConnection(),
						IPaceApplication.class);
			} catch (Exception e) {
				// PACE not supported by SPE
			}
		}
		// A terminal application that exists but reports no PACE support is replaced as well, so
		// the result is either a PACE-capable terminal implementation or the native one.
		if (app == null || !app.supportsPace()) {
			NativePaceApplication nativeApp = new NativePaceApplication();
			nativeApp.setCardProduct(getCardProduct());
			nativeApp.setCardConnection(getCardConnection());
			// The native application gets the same product and connection as this wrapper and is
			// initialized before it is returned.
			nativeApp.initialize();
			app = nativeApp;
		}
		return app;
	}

	public void destroyPaceChannel() throws CardApplicationException {
		realApplication.destroyPaceChannel();
	}

	public PaceOutputEstablishChannel establishPaceChannel(
			PaceInputEstablishChannel input) throws CardApplicationException {
		return realApplication.establishPaceChannel(input);
	}

	public IPinInfo getAuthenticationPinInfo() {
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
	public void initialize() throws CardApplicationException {
		super.initialize();
		// Superclass initialization comes first so that getCardConnection and getCardProduct are
		// available to createRealApp.
		realApplication = createRealApp();
	}

	public boolean isNative() {
		return realApplication.isNative();
	}

	public boolean isPaceEstablished(IPinInfo pin,
			CertificateHolderAuthorizationTemplate chat)
			throws CardApplicationException {
		return realApplication.isPaceEstablished(pin, chat);
	}

	public boolean supportsDestroy() throws CardApplicationException {
		return realApplication.supportsDestroy();
	}

	public boolean supportsEid() throws CardApplicationException {
		return realApplication.supportsEid();
	}

	public boolean supportsESign() throws CardApplicationException {
		return realApplication.supportsESign();
	}

	public boolean supportsPace() throws CardApplicationException {
		return realApplication.supportsPace();
	}

}
