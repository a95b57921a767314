/*
 * Creates an ExtendedDecoratorWizard for the given args and ties it to ExtendedDecoratorFactory
 * through getTargetFactoryId; its own ID is its fully qualified class name.
 */
package com.rentatix.security.method.pdf.signing.decorator.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;
import com.rentatix.security.method.pdf.signing.decorator.ExtendedDecoratorFactory;

import de.obvara.tools.functor.IArgs;

public class ExtendedDecoratorWizardFactory extends CommonWizardFactory {

	static final public String ID = ExtendedDecoratorWizardFactory.class.getName();

	@Override
	protected IWizard basicCreateInstance(IArgs args) {
		return new ExtendedDecoratorWizard(this, args);
	}

	public String getTargetFactoryId() {
		return ExtendedDecoratorFactory.ID;
	}
}
