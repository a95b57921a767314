/*
 * Designer for file attachment annotations. It supplies the subtype and label, and turns off
 * border color and resizing, which other markup designers support.
 */
package de.obvara.pdf.design.markup;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDFileAttachmentAnnotation;
import de.obvara.tools.message.IMessageBundle;

public class MarkupFileAttachmentDesigner extends MarkupDesigner {

	private static IMessageBundle Msg = PACKAGE.Messages;

	public String getAnnotationLabel(PDAnnotation annotation) {
		return Msg.getString("MarkupFileAttachmentDesigner.AnnotationLabel"); //$NON-NLS-1$
	}

	public COSName getAnnotationType() {
		return PDFileAttachmentAnnotation.CN_Subtype_FileAttachment;
	}

	public boolean supportsBorderColor() {
		return false;
	}

	@Override
	public boolean supportsResize() {
		return false;
	}

}
