/*
 * SWT editor for the PDF renderer's settings: one check box mirrors the "pdfaCompliant" boolean in
 * the edited value's args. createControl builds the box, basicUpdateView copies the argument into
 * it, and basicUpdateModel writes the box state back.
 */
package com.rentatix.report.renderer.ui;

import com.rentatix.application.wizard.CommonInstanceSpecViewer;
import com.rentatix.report.renderer.ReportRendererPDF;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A swt based viewer for {@link ReportRendererPDFWizard}
 * 
 */
public class ReportRendererPDFControl extends CommonInstanceSpecViewer {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Button cPdfaCompliant;

	public ReportRendererPDFControl(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void basicUpdateModel() {
		super.basicUpdateModel();
		basicGetValue().getArgs().put(
				ReportRendererPDF.ARG_PDFACOMPLIANT,
				this.cPdfaCompliant.getSelection());
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		// With no value bound, the check box keeps its current state; otherwise a missing argument
		// reads as false.
		if (basicGetValue() == null) {
			return;
		}
		this.cPdfaCompliant.setSelection(ArgTools.getBoolean(
				basicGetValue().getArgs(),
				ReportRendererPDF.ARG_PDFACOMPLIANT, false));
	}

	/**
	 * Two-column grid with the check box spanning both columns; cPdfaCompliant is created here and
	 * must exist before either update method runs.
	 */
	protected Control createControl(Composite parent, int style) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		container.setLayout(layout);

		this.cPdfaCompliant = new Button(container, SWT.CHECK);
		this.cPdfaCompliant.setText(Msg
				.getString("ReportRendererPDFControl.LabelPDFA")); //$NON-NLS-1$
		GridData data = new GridData();
		data.horizontalSpan = 2;
		this.cPdfaCompliant.setLayoutData(data);

		return container;
	}

}
