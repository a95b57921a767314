/*
 * Creates the XHTML import wizard and gives the XHTML importer factory's id as its target, which
 * ties the wizard to that importer factory.
 */
package com.rentatix.pdf.exchange.xhtml;

import com.rentatix.claptz.common.wizard.IWizard;
import com.rentatix.instrument.exchange.wizard.im.StreamImporterWizardFactory;

import de.obvara.tools.functor.IArgs;

public class XHTMLImporterWizardFactory extends StreamImporterWizardFactory {
	@Override
	protected IWizard basicCreateInstance(IArgs args) {
		return new XHTMLImporterWizard(this, args);
	}

	protected String getTargetFactoryId() {
		return XHTMLImporterFactory.ID;
	}
}
