/*
 * Designer for square markup annotations. It supplies the square subtype and its label, and
 * inherits fill color support and popup handling from the fillable designer.
 */
package de.obvara.pdf.design.markup;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDMarkupAnnotation;
import de.obvara.tools.message.IMessageBundle;

public class MarkupSquareDesigner extends MarkupFillableDesigner {

	private static IMessageBundle Msg = PACKAGE.Messages;

	public String getAnnotationLabel(PDAnnotation annotation) {
		return Msg.getString("MarkupSquareDesigner.AnnotationLabel"); //$NON-NLS-1$
	}

	public COSName getAnnotationType() {
		return PDMarkupAnnotation.CN_Subtype_Square;
	}

}
