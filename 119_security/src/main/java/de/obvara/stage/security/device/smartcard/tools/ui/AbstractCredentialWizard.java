/*
 * Base credential wizard that keeps the chosen card and PIN in its argument map under the keys
 * "card" and "pin", so pages and callers share them through that map. Each getter returns null
 * when its key is missing or holds another type. The constructor forces the Previous and Next
 * buttons to appear.
 */
package de.obvara.stage.security.device.smartcard.tools.ui;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;

import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.tools.functor.IArgs;

public abstract class AbstractCredentialWizard extends CommonWizard {

	public AbstractCredentialWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		setForcePreviousAndNextButtons(true);
	}

	public ICard getCard() {
		Object candidate = getArgs().get("card"); //$NON-NLS-1$
		if (candidate instanceof ICard) {
			return (ICard) candidate;
		}
		return null;
	}

	public IPinInfo getPinInfo() {
		Object candidate = getArgs().get("pin"); //$NON-NLS-1$
		if (candidate instanceof IPinInfo) {
			return (IPinInfo) candidate;
		}
		return null;
	}

	public void setCard(ICard card) {
		getArgs().put("card", card); //$NON-NLS-1$
	}

	public void setPinInfo(IPinInfo pinInfo) {
		getArgs().put("pin", pinInfo); //$NON-NLS-1$
	}

}
