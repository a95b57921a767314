/*
 * Property page that lets a user edit the PKCS#7 signing options of a processor call. It applies
 * only to calls whose factory id matches one of two signer factory ids, and it hosts a single
 * PKCS7DocumentSignerCallViewer. On view update it copies the page object into that viewer. On
 * commit it has the viewer write its widget state back into the call's factory arguments before
 * the base commit runs.
 */
package com.rentatix.security.method.pkcs7.signing.ui;

import com.rentatix.claptz.common.processor.ProcessorCall;
import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;
import com.rentatix.claptz.common.settings.ISettingsContext;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class PKCS7DocumentSignerCallPage extends
		CommonPropertiesPage<ProcessorCall> {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private PKCS7DocumentSignerCallViewer argsViewer;

	public PKCS7DocumentSignerCallPage() {
		super("PKCS#7 Signatur");
	}

	@Override
	protected void basicUpdateView() {
		// Hands the edited processor call to the viewer, which fills its widgets from the call's
		// factory arguments.
		argsViewer.setValue(getObject());
	}

	public void createControl(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		setControl(composite);

		final GridLayout gridLayout = new GridLayout(1, false);
		SWTTools.configureLayout(gridLayout, false);
		composite.setLayout(gridLayout);

		argsViewer = new PKCS7DocumentSignerCallViewer(composite, SWT.NONE);
		final GridData gd_argsViewer = new GridData(SWT.FILL, SWT.FILL, true,
				true);
		argsViewer.getControl().setLayoutData(gd_argsViewer);

	}

	@Override
	protected boolean pageCommit() {
		// The result is discarded on purpose: the viewer's getValue first runs updateModel, which
		// stores the checkbox and extension values into the call's arguments before
		// super.pageCommit runs.
		argsViewer.getValue();
		return super.pageCommit();
	}

	@Override
	public boolean supports(ISettingsContext context) {
		if (!super.supports(context)) {
			return false;
		}
		ProcessorCall processorCall = (ProcessorCall) context.getObject();
		try {
			return "com.rentatix.security.method.pkcs7.signing.PKCS7DocumentSignerFactory"
					.equals(processorCall.getProcessorFactoryId())
					|| "com.rentatix.security.document.signing.DocumentSignerFactory"
							.equals(processorCall.getProcessorFactoryId());

		} catch (ObjectCreationException e) {
			// factory id not available, page does not apply
		}
		return false;
	}

}
