/*
 * Wizard for configuring the PDF report renderer: on start it adds one argument declaration page
 * whose argument editor is the PDF check-box control.
 */
package com.rentatix.report.renderer.ui;

import com.rentatix.application.wizard.ArgumentDeclarationWizardPage;
import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;

import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ReportRendererPDFWizard extends CommonWizard {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public ReportRendererPDFWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
	}

	/**
	 * @see com.rentatix.claptz.common.wizard.swt.CommonWizard#basicStart()
	 */
	@Override
	protected void basicStart() {
		super.basicStart();
		// The anonymous subclass plugs the PDF control in as this page's argument editor; the page
		// is registered under the name "ReportRendererPDF".
		ArgumentDeclarationWizardPage page = new ArgumentDeclarationWizardPage(
				"ReportRendererPDF") { //$NON-NLS-1$
			protected Viewer createArgsControl(Composite parent) {
				return new ReportRendererPDFControl(parent, SWT.NONE);
			}
		};
		// Title and description are read from the package message bundle.
		page.setTitle(Msg.getString("ReportRendererPDFWizard.TitleReportConfig")); //$NON-NLS-1$
		page
				.setDescription(Msg
						.getString("ReportRendererPDFWizard.DescriptionReportConfig")); //$NON-NLS-1$
		addPage(page);
	}
}
