/*
 * A wizard page where the user places the signature field on a page of the document being signed,
 * or skips that step. The document comes from the page args under "document"; its PDF model and a
 * range context built from it feed a SigFieldReferenceViewer. Each time the page is shown, the
 * viewer is loaded from the wizard's field reference. On commit, the viewer's value is written
 * back under "field", "fieldWidth" and "fieldHeight", and the wizard updates its decorator
 * support.
 */
package com.rentatix.security.method.pdf.signing.ui;

import com.rentatix.application.pdf.ui.SigFieldReferenceViewer;
import com.rentatix.document.pdf.PageProcessorTools;
import com.rentatix.security.common.AbstractSecurityWizardPage;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.design.widget.IFieldReference;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.range.IRangeContext;

import java.awt.geom.Point2D;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class PositionPage extends AbstractSecurityWizardPage<PDFDocumentSignerWizard> {

	public final static String ID = PositionPage.class.getName();

	protected final static IMessageBundle Msg = PACKAGE.Messages;

	private SigFieldReferenceViewer cSigFieldRefViewer;

	public PositionPage(String pageName) {
		super(pageName);

		// add some texts for header label
		setTitle(Msg.getString("PositionPage.Title")); //$NON-NLS-1$
		setDescription(Msg.getString("PositionPage.Description")); //$NON-NLS-1$
		// The wizard may skip this page; getSkipPageLabel supplies the text for that choice.
		setMayBeSkipped(true);
	}

	@Override
	protected Composite createControlBodyScrolled(Composite parent) {
		Composite c = (Composite) super.createControlBodyScrolled(parent);

		IRangeContext context = PageProcessorTools.createRangeContext(getDocument());
		// The viewer and the range context are built from the same "document" argument; if the
		// args hold none, getPDDocument passes null to the viewer.
		cSigFieldRefViewer = new SigFieldReferenceViewer(c, SWT.NONE, getPDDocument(), context);
		GridData gridData = new GridData();
		gridData.verticalAlignment = GridData.FILL;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.horizontalSpan = 1;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		cSigFieldRefViewer.getControl().setLayoutData(gridData);

		// Every value change makes the container re-evaluate its buttons, so their state follows
		// the current placement.
		cSigFieldRefViewer.addValueChangedListener(event -> getContainer().updateButtons());

		return c;
	}

	/**
	 * Return the document to take care off.
	 * 
	 * @return The document to take care off
	 */
	protected IDocument<?> getDocument() {
		return (IDocument<?>) getArgs().get("document", null); //$NON-NLS-1$
	}

	/**
	 * Return the field reference currently held by the wizard.
	 * 
	 * @return The field reference currently held by the wizard.
	 */
	protected IFieldReference getFieldReference() {
		return getWizard().getFieldReference();
	}

	Viewer<IFieldReference> getFieldRefViewer() {
		return cSigFieldRefViewer;
	}

	protected PDDocument getPDDocument() {
		if (getDocument() != null) {
			// The cast requires that the document's implementation object is a PDDocument.
			return (PDDocument) getDocument().getImpl();
		}
		return null;
	}

	public String getSkipPageLabel() {
		return Msg.getString("PositionPage.SkipPageCreateVisible"); //$NON-NLS-1$
	}

	@Override
	protected boolean pageCommit() {
		IFieldReference value = cSigFieldRefViewer.getValue();
		// The args are updated before the wizard's decorator support is told about the new value.
		setFieldReference(value);
		getWizard().updateDecoratorSupport(value);
		return super.pageCommit();
	}

	@Override
	protected void pageVisible() {
		super.pageVisible();
		// The viewer is reloaded from the wizard on every showing, not from the "field" arg this
		// page writes.
		IFieldReference fieldReference = getFieldReference();
		cSigFieldRefViewer.setValue(fieldReference);
	}

	protected void setFieldReference(IFieldReference fieldReference) {
		getArgs().put("field", fieldReference); //$NON-NLS-1$
		Point2D fieldSize = fieldReference.getSize();
		// Width and height are only written when the reference reports a size; otherwise earlier
		// values in the args stay.
		if (fieldSize != null) {
			getArgs().put("fieldWidth", fieldSize.getX()); //$NON-NLS-1$
			getArgs().put("fieldHeight", fieldSize.getY()); //$NON-NLS-1$
		}

	}

}
