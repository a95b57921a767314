/*
 * Creates a SmartcardDecryptorWizard for each set of args and names SmartcardDecryptorFactory,
 * through its class-name ID, as the factory the wizard targets.
 */
package de.obvara.stage.security.device.smartcard.decryption.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.stage.security.device.smartcard.decryption.SmartcardDecryptorFactory;
import de.obvara.tools.functor.IArgs;

public class SmartcardDecryptorWizardFactory extends CommonWizardFactory {

	@Override
	protected IWizard basicCreateInstance(IArgs args) {
		return new SmartcardDecryptorWizard(this, args);
	}

	public String getTargetFactoryId() {
		return SmartcardDecryptorFactory.ID;
	}
}
