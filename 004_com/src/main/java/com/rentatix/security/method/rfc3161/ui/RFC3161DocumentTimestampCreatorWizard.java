/*
 * Timestamp creation wizard that adds a page for choosing where the RFC 3161 timestamp file is
 * saved. That page is offered with the RFC 3161 document type and comes before the pages the
 * common wizard adds.
 */
package com.rentatix.security.method.rfc3161.ui;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.document.rfc3161.RFC3161DocumentType;
import com.rentatix.security.document.timestamp.ui.CommonDocumentTimestampCreatorWizard;
import com.rentatix.security.document.timestamp.ui.TimestampLocatorSavePage;

import de.obvara.document.model.DocumentOutlet;
import de.obvara.tools.functor.IArgs;

public class RFC3161DocumentTimestampCreatorWizard extends
		CommonDocumentTimestampCreatorWizard {

	public RFC3161DocumentTimestampCreatorWizard(IWizardFactory wizardFactory,
			IArgs args) {
		super(wizardFactory, args);
	}

	public void addLocatorPage() {
		TimestampLocatorSavePage p = new TimestampLocatorSavePage(
				TimestampLocatorSavePage.NAME, DocumentOutlet.get()
						.lookupDocumentType(RFC3161DocumentType.ID));
		// Marked as skippable, so the wizard can go on without an explicit save location.
		p.setMayBeSkipped(true);
		addPage(p);
	}

	@Override
	protected void basicStart() {
		// Adding the page before the inherited start places it ahead of any pages the base class
		// adds.
		addLocatorPage();
		super.basicStart();
	}
}
