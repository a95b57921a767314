/*
 * Extends the generic report wizard with a page holding PDFDocumentReportCreatorControl.
 * basicStart creates and adds that page after the parent's pages. onRendererChanged then shows the
 * page only when the chosen renderer produces the PDF document type, and hides it otherwise. This
 * relies on basicStart running before any renderer change, since pdfReportCreatorPage is null
 * until then.
 */
package com.rentatix.report.pdf.ui;

import com.rentatix.application.wizard.ArgumentDeclarationWizardPage;
import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.report.base.IReportRendererFactory;
import com.rentatix.report.common.ui.GenericDocumentReportCreatorWizard;

import de.obvara.document.model.IDocumentType;
import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class PDFDocumentReportCreatorWizard extends
		GenericDocumentReportCreatorWizard {

	private IMessageBundle Msg = PACKAGE.Messages;

	private ArgumentDeclarationWizardPage pdfReportCreatorPage;

	public PDFDocumentReportCreatorWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		// reporting specific arguments
		pdfReportCreatorPage = new ArgumentDeclarationWizardPage("PDFReportCreatorPage") {
			@Override
			protected Viewer createArgsControl(Composite parent) {
				return new PDFDocumentReportCreatorControl(parent, SWT.NONE);
			}
		};
		pdfReportCreatorPage.setTitle(Msg.getString("PDFDocumentReportCreatorWizard.TitleReportConfig"));
		pdfReportCreatorPage.setDescription(Msg.getString("PDFDocumentReportCreatorWizard.DescriptionReportConfig"));
		addPage(pdfReportCreatorPage);
	}

	@Override
	protected void onRendererChanged(IReportRendererFactory<?, ?> factory) {
		super.onRendererChanged(factory);
		IDocumentType renderedDocumentType = factory.getRenderedDocumentType();
		// A renderer with no rendered document type counts as not PDF, so the page is hidden.
		if (renderedDocumentType!=null && renderedDocumentType.getId().equals("com.rentatix.document.pdf.PDFDocumentType")){
			pdfReportCreatorPage.setHidden(false);
		} else {
			pdfReportCreatorPage.setHidden(true);
		}
		// The buttons are refreshed so that navigation reflects the page being shown or hidden;
		// this is skipped while the wizard has no container yet.
		if (getContainer()!=null){
			getContainer().updateButtons();
		}
	}

}
