/*
 * Creates PDFDocumentReportCreatorWizard instances for the arguments it is given.
 * getTargetFactoryId ties this wizard factory to PDFDocumentReportCreatorFactory through that
 * factory's ID.
 */
package com.rentatix.report.pdf.ui;

import com.rentatix.claptz.common.document.wizard.CommonDocumentWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;
import com.rentatix.report.pdf.PDFDocumentReportCreatorFactory;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class PDFDocumentReportCreatorWizardFactory extends
		CommonDocumentWizardFactory {

	public static final String ID = PDFDocumentReportCreatorWizardFactory.class
			.getName();

	@Override
	protected IWizard basicCreateInstance(IArgs arguments)
			throws ObjectCreationException {
		return new PDFDocumentReportCreatorWizard(this, arguments);
	}

	@Override
	protected String getTargetFactoryId() {
		return PDFDocumentReportCreatorFactory.ID;
	}

}
