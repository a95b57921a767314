/*
 * Designer for text annotations. It supplies the text subtype and its label, and turns off border
 * color, fill color and resizing, while keeping the common markup popup handling.
 */
package de.obvara.pdf.design.markup;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDTextAnnotation;
import de.obvara.tools.message.IMessageBundle;

public class MarkupTextDesigner extends MarkupDesigner {

	private static IMessageBundle Msg = PACKAGE.Messages;

	public String getAnnotationLabel(PDAnnotation annotation) {
		return Msg.getString("MarkupTextDesigner.AnnotationLabel"); //$NON-NLS-1$
	}

	public COSName getAnnotationType() {
		return PDTextAnnotation.CN_Subtype_Text;
	}

	public boolean supportsBorderColor() {
		return false;
	}

	public boolean supportsFillColor() {
		return false;
	}

	@Override
	public boolean supportsResize() {
		return false;
	}

}
