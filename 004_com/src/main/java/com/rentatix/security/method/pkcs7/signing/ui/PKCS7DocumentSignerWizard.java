/*
 * Signing wizard for PKCS#7 signatures. On start it may add a skippable signature-location page,
 * then adds a timestamp selection page, and only then runs the common signer wizard's own start.
 * The location page is shown unless the showLocatorPage argument is false, and that argument
 * defaults to true.
 */
package com.rentatix.security.method.pkcs7.signing.ui;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.security.document.signing.ui.CommonDocumentSignerWizard;
import com.rentatix.security.document.signing.ui.SignatureLocatorSavePage;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

public class PKCS7DocumentSignerWizard extends CommonDocumentSignerWizard {

	public static final String ARG_SHOWLOCATORPAGE = "showLocatorPage";

	public PKCS7DocumentSignerWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
	}

	public void addLocatorPage() {
		SignatureLocatorSavePage page = new PKCS7SignatureLocatorSavePage();
		page.setMayBeSkipped(true);
		addPage(page);
	}

	@Override
	protected void basicStart() {
		if (isShowLocatorPage()) {
			addLocatorPage();
		}
		addTimestampSelectionPage();
		super.basicStart();
	}

	protected boolean isShowLocatorPage() {
		return ArgTools.getBoolean(getArgs(), ARG_SHOWLOCATORPAGE, true);
	}

}
