/*
 * Base for actions on a PDF signature field. It shares the package message bundle and resolves the
 * field from the current selection. getField looks only at the first selected element. That
 * element can be the field itself or a validation entry, which is mapped to its form field;
 * anything else, or no selection at all, gives null.
 */
package com.rentatix.security.method.pdf.common;

import com.rentatix.application.contribution.WidgetContributionTools;
import com.rentatix.claptz.common.ui.ISelection;

import de.obvara.pdf.pd.PDAFSignatureField;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.security.method.pdf.signature.PDFSignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.tools.action.Action;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;

public abstract class SignatureFieldAction extends Action {
	protected final static IMessageBundle Msg = PACKAGE.Messages;

	protected SignatureFieldAction(String id, Object registry) {
		super(id, registry);
	}

	protected PDAFSignatureField getField(final IFunctorCall call) {
		ISelection selection = WidgetContributionTools.getSelection(call);
		if (selection == null) {
			return null;
		}
		Object element = selection.getFirstElement();
		if (element instanceof PDAFSignatureField) {
			return (PDAFSignatureField) element;
		}
		// The cast chain assumes the entry wraps a PDFSignatureContainerEntry whose implementation
		// is a PDSignature. Any other kind of entry throws a ClassCastException instead of
		// returning null.
		if (element instanceof IVSSignatureContainerEntry) {
			IVSSignatureContainerEntry entry = (IVSSignatureContainerEntry) element;
			return ((PDSignature) ((PDFSignatureContainerEntry) entry.getEntry()).getImpl())
					.getAcroFormField();
		}
		return null;
	}
}
