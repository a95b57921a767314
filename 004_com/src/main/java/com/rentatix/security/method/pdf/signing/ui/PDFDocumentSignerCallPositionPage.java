/*
 * Properties page for a processor call that lets the user pick the signature field the signer
 * works on. createControl builds a single SigFieldReferenceViewer, basicUpdateView loads it from
 * the "field" entry of the call's factory args, and pageCommit writes the viewer's value back
 * under the same key. supports limits the page to calls whose factory id is one of three signer
 * factories.
 */
package com.rentatix.security.method.pdf.signing.ui;

import com.rentatix.application.pdf.ui.SigFieldReferenceViewer;
import com.rentatix.claptz.common.processor.ProcessorCall;
import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;
import com.rentatix.claptz.common.settings.ISettingsContext;
import com.rentatix.document.pdf.PageProcessorTools;

import de.obvara.pdf.design.widget.IFieldReference;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.swt.GridLayoutTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class PDFDocumentSignerCallPositionPage extends CommonPropertiesPage<ProcessorCall> {

	private SigFieldReferenceViewer cSigField;

	public PDFDocumentSignerCallPositionPage() {
		super("PDF Signatur");
	}

	@Override
	protected void basicUpdateView() {
		// Passes null to the viewer when the reference could not be read, because
		// getFieldReference returns null in that case.
		cSigField.setValue(getFieldReference());
	}

	@Override
	public void createControl(Composite parent) {
		Composite rc = new Composite(parent, SWT.NONE);
		rc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		this.setControl(rc);
		GridLayoutTools.applyLayout(rc, 1, false);

		cSigField = new SigFieldReferenceViewer(rc, SWT.NONE, null, null);
		cSigField.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

	}

	protected IFieldReference getFieldReference() {
		try {
			// Any exception while reading the reference yields null, so a bad stored value does
			// not stop the view update.
			return PageProcessorTools.getFieldReference(getObject().getProcessorFactoryArgs(), "field",
					null, null, null, null, null);
		} catch (Exception ex) {
			return null;
		}
	}

	@Override
	protected boolean pageCommit() {
		// Writes to the same "field" key that getFieldReference reads, in the call's own factory
		// args.
		getObject().getProcessorFactoryArgs().put("field", cSigField.getValue());
		return super.pageCommit();
	}

	@Override
	public boolean supports(ISettingsContext settingsContext) {
		if (!super.supports(settingsContext)) {
			return false;
		}
		ProcessorCall processorCall = (ProcessorCall) settingsContext.getObject();
		// Reading the factory id can throw ObjectCreationException; the page then declines the
		// call instead of failing.
		try {
			return ("com.rentatix.security.method.pdf.signing.PDFDocumentFieldOnlySignerFactory".equals(processorCall
					.getProcessorFactoryId())
					|| "com.rentatix.security.method.pdf.signing.PDFDocumentSignerFactory".equals(processorCall
							.getProcessorFactoryId()) || "com.rentatix.security.document.signing.DocumentSignerFactory"
					.equals(processorCall.getProcessorFactoryId()));
		} catch (ObjectCreationException e) {
			return false;
		}
	}
}
