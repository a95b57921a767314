/*
 * PDF timestamp wizard that adds no behavior of its own and passes its factory and arguments to
 * the common timestamp creator wizard.
 */
package com.rentatix.security.method.pdf.timestamp.ui;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.security.document.timestamp.ui.CommonDocumentTimestampCreatorWizard;

import de.obvara.tools.functor.IArgs;

public class PDFDocumentTimestampCreatorWizard extends
		CommonDocumentTimestampCreatorWizard {

	public PDFDocumentTimestampCreatorWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
	}

}
