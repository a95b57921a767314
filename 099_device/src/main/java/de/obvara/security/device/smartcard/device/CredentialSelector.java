/*
 * Builds the list of PIN credentials for a smartcard device. It asks the card's PIN-state
 * application for the PINs it supports and wraps each one in a SmartcardCredential whose state is
 * read from the card. The base selector drives the process through the overrides: the default
 * value, the card application type, the target attribute name and the selection itself.
 */
package de.obvara.security.device.smartcard.device;

import de.obvara.security.device.ICredential;
import de.obvara.security.smartcard.app.common.IPinStateApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CredentialSelector extends
		AbstractCardArtifactSelector<List<ICredential>> {

	public CredentialSelector(SmartcardDevice device) {
		super(device);
		created();
	}

	@Override
	protected List<ICredential> createCardArtifactDefault() {
		// This empty list is immutable, so code that receives the default must not add to it.
		return Collections.emptyList();
	}

	@Override
	public Class<? extends ICardApplication> getCardApplicationType() {
		return IPinStateApplication.class;
	}

	@Override
	protected String getTargetAttribute() {
		return "credentials";
	}

	@Override
	protected List<ICredential> selectCardArtifacts(ICardProduct product,
			ICardConnection connection) throws CardApplicationException {
		// The product creates the application on the given connection for the type named above, so
		// the cast matches that type.
		IPinStateApplication app = (IPinStateApplication) product.createCardApplication(connection,
				getCardApplicationType());
		List<ICredential> result = new ArrayList<>();
		for (IPinInfo pinInfo : app.getSupportedPinInfos()) {
			SmartcardCredential cred = new SmartcardCredential(getDevice(),
					pinInfo);
			// If reading the state fails, the exception leaves this method, so one unreadable PIN
			// makes the whole selection fail rather than yield a partial list.
			cred.updatePinState(connection);
			result.add(cred);
		}
		return result;
	}

}
