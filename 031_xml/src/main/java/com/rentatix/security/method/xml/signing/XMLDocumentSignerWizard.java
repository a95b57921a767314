package com.rentatix.security.method.xml.signing;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.security.document.signing.ui.CommonDocumentSignerWizard;

import de.obvara.tools.functor.IArgs;

/**
 * Wizard for an XML signature: the time stamp service, then the signer pages of the base wizard.
 */
public class XMLDocumentSignerWizard extends CommonDocumentSignerWizard {

	public XMLDocumentSignerWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
	}

	@Override
	protected void basicStart() {
		// Added before the base pages, so the time stamp page is shown first.
		addTimestampSelectionPage();
		super.basicStart();
	}

}
