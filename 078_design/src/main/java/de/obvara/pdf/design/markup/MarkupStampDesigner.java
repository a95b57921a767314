/*
 * Designer for stamp annotations. It supplies the stamp subtype and its label, and turns off
 * border color while keeping the common markup popup handling.
 */
package de.obvara.pdf.design.markup;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDStampAnnotation;
import de.obvara.tools.message.IMessageBundle;

public class MarkupStampDesigner extends MarkupDesigner {

	private static IMessageBundle Msg = PACKAGE.Messages;

	public String getAnnotationLabel(PDAnnotation annotation) {
		return Msg.getString("MarkupStampDesigner.AnnotationLabel"); //$NON-NLS-1$
	}

	public COSName getAnnotationType() {
		return PDStampAnnotation.CN_Subtype_Stamp;
	}

	public boolean supportsBorderColor() {
		return false;
	}
}
