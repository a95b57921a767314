/*
 * Action that removes the signature from the selected signature field. It is enabled only when
 * such a field is found and is signed.
 */
package com.rentatix.security.method.pdf.common;

import de.obvara.pdf.pd.PDAFSignatureField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.tools.functor.IFunctorCall;

import java.util.List;

public class SignatureClearAction extends SignatureFieldAction {
	public static final String ID = "SignatureClearAction";

	public SignatureClearAction(Object registry) {
		super(ID, registry);
		setLabel(Msg.getMessage("SignatureClearAction.label")); //$NON-NLS-1$
	}

	public boolean isEnabled(IFunctorCall call) {
		PDAFSignatureField field = getField(call);
		return field != null && field.isSigned();
	}

	public Object perform(final IFunctorCall call) {
		PDAFSignatureField field = getField(call);
		if (field == null) {
			return null;
		}
		PDAFSignatureField logicalRoot = (PDAFSignatureField) field
				.getLogicalRoot();
		// Clearing works on the field's logical root rather than the selected field. Every
		// annotation of that root then has its appearance set to null, and the root is returned.
		logicalRoot.clearSignature();
		List<PDAnnotation> annots = (List<PDAnnotation>) (List) logicalRoot.getAnnotations();
		for (PDAnnotation annotation : annots) {
			annotation.setAppearance(null);
		}
		return logicalRoot;
	}
}
