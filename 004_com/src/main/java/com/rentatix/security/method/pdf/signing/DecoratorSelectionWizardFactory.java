/*
 * Factory that creates a DecoratorSelectionWizard and exposes its class name as ID.
 */
package com.rentatix.security.method.pdf.signing;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.tools.functor.IArgs;

public class DecoratorSelectionWizardFactory extends CommonWizardFactory {

	public static final String ID = DecoratorSelectionWizardFactory.class.getName();

	@Override
	protected IWizard basicCreateInstance(IArgs args) {
		return new DecoratorSelectionWizard(this, args);
	}
}
