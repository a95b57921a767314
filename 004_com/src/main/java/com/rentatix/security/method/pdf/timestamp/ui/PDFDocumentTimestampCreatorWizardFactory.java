/*
 * Creates PDFDocumentTimestampCreatorWizard instances and links them to
 * PDFDocumentTimestampCreatorFactory through the target factory id; its own ID lets the preference
 * page find it.
 */
package com.rentatix.security.method.pdf.timestamp.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;
import com.rentatix.security.method.pdf.timestamp.PDFDocumentTimestampCreatorFactory;

import de.obvara.tools.functor.IArgs;

public class PDFDocumentTimestampCreatorWizardFactory extends CommonWizardFactory {
	public static final String ID = PDFDocumentTimestampCreatorWizardFactory.class.getName();

	@Override
	protected IWizard basicCreateInstance(IArgs args) {
		return new PDFDocumentTimestampCreatorWizard(this, args);
	}

	/**
	 * Ties this wizard factory to the PDF timestamp creator factory by that factory's ID.
	 */
	protected String getTargetFactoryId() {
		return PDFDocumentTimestampCreatorFactory.ID;
	}
}
