/*
 * Designer for highlight text markup annotations. It supplies the subtype and its label, and
 * inherits the text markup limits on rectangle editing and transfer.
 */
package de.obvara.pdf.design.markup;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDTextMarkupAnnotation;
import de.obvara.tools.message.IMessageBundle;

public class MarkupHighlightDesigner extends MarkupTextMarkupDesigner {

	private static IMessageBundle Msg = PACKAGE.Messages;

	public String getAnnotationLabel(PDAnnotation annotation) {
		return Msg.getString("MarkupHighlightDesigner.AnnotationLabel"); //$NON-NLS-1$
	}

	public COSName getAnnotationType() {
		return PDTextMarkupAnnotation.CN_Subtype_Highlight;
	}

}
