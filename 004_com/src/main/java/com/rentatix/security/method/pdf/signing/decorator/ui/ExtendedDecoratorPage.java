/*
 * Wizard page, which the user may skip, for editing the wizard's decorator arguments in an
 * ExtendedDecoratorArgsViewer. createControlBody builds the viewer and loads the wizard's args
 * into it. pageCommit flushes the widgets back before the base commit runs.
 */
package com.rentatix.security.method.pdf.signing.decorator.ui;

import com.rentatix.security.common.AbstractSecurityWizardPage;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ExtendedDecoratorPage extends AbstractSecurityWizardPage {

	private static IMessageBundle Msg = PACKAGE.Messages;
	private ExtendedDecoratorArgsViewer decoratorArgsViewer;

	public ExtendedDecoratorPage(String pageName) {
		super(pageName);
		setTitle(Msg.getString("ExtendedDecoratorPage.Title")); //$NON-NLS-1$
		setDescription(Msg.getString("ExtendedDecoratorPage.Description")); //$NON-NLS-1$
		setMayBeSkipped(true);
	}

	@Override
	protected Control createControlBody(Composite parent) {
		Composite main = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		SWTTools.configureLayout(layout, false);
		main.setLayout(layout);
		main.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		decoratorArgsViewer = new ExtendedDecoratorArgsViewer(main, SWT.NONE);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		decoratorArgsViewer.getControl().setLayoutData(layoutData);

		// Has to follow the viewer's creation, because it calls setValue on the viewer.
		initializeValues();
		return main;
	}

	protected void initializeValues() {
		IArgs toolArgs = getArgs();
		decoratorArgsViewer.setValue(toolArgs);
		update();
	}

	@Override
	protected boolean pageCommit() {
		// The returned map is ignored; the call only makes the viewer copy its widget state into
		// the args before the base class commits.
		decoratorArgsViewer.getValue();
		return super.pageCommit();
	}

}
