/*
 * Wizard that adds an ExtendedDecoratorPage named ExtendedDecorator in basicStart, after the base
 * start-up logic has run.
 */
package com.rentatix.security.method.pdf.signing.decorator.ui;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;

import de.obvara.tools.functor.IArgs;

public class ExtendedDecoratorWizard extends CommonWizard {

	public ExtendedDecoratorWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);

	}

	@Override
	protected void basicStart() {
		super.basicStart();
		addPage(new ExtendedDecoratorPage("ExtendedDecorator"));
	}
}
