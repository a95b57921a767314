/*
 * An import wizard that runs the generic stream-import start-up first and then adds the
 * parser-mode page, so that page comes after any pages the base start-up adds.
 */
package com.rentatix.pdf.exchange.xhtml;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.instrument.exchange.wizard.im.StreamImporterWizard;

import de.obvara.tools.functor.IArgs;

public class XHTMLImporterWizard extends StreamImporterWizard {

	public XHTMLImporterWizard(IWizardFactory factory, IArgs args) {
	        super(factory, args);
	}

	@Override
	protected void basicStart() {
	        super.basicStart();
	        addPage(new XHTMLImportPage());
	}

}
