/*
 * Shows a check box that edits the "append" argument of the PDF report creator. basicUpdateView
 * copies the argument onto the box and basicUpdateModel declares the box state back as a Boolean.
 * Both use the cAppend field, which only exists after createControl has run, so createControl must
 * come before either update.
 */
package com.rentatix.report.pdf.ui;

import com.rentatix.application.wizard.CommonArgumentDeclarationViewer;
import com.rentatix.report.pdf.PDFDocumentReportCreator;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.functor.IDeclarationBlock;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class PDFDocumentReportCreatorControl extends
		CommonArgumentDeclarationViewer {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Button cAppend;

	public PDFDocumentReportCreatorControl(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void basicUpdateModel(IDeclarationBlock declarationBlock)
			throws DeclarationException {
		super.basicUpdateModel(declarationBlock);

		// The parent's declarations are made first, then the box state is declared as a Boolean
		// under the same key the factory reads.
		declare(declarationBlock, PDFDocumentReportCreator.ARG_APPEND, null, cAppend.getSelection(), Boolean.class);
	}

	@Override
	protected void basicUpdateView(IArgs arguments) {
		super.basicUpdateView(arguments);
		
		// The box is cleared when the argument is missing, which matches the factory's default of
		// false.
		cAppend.setSelection(ArgTools.getBoolean(arguments, PDFDocumentReportCreator.ARG_APPEND, false));
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		container.setLayout(layout);

		cAppend = new Button(container, SWT.CHECK);
		cAppend.setText(Msg.getString("PDFDocumentReportCreatorControl.LabelAppend"));
		
		GridData layoutData = new GridData();
		// The box spans both columns of the two-column grid, so it gets a row to itself.
		layoutData.horizontalSpan = 2;
		cAppend.setLayoutData(layoutData);
		return container;
	}
}
