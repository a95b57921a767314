/*
 * Designer for file attachment annotations. It reports the file-attachment subtype and takes its
 * label from the message bundle. It turns off resizing and the border colour that MarkupDesigner
 * otherwise enables.
 */
package de.obvara.pdf.design.markup;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDFileAttachmentAnnotation;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;

public class MarkupFileAttachmentDesigner extends MarkupDesigner {

	private static IMessageBundle Msg;

	private static final ILogger Log;

	@Override
	public String getAnnotationLabel(PDAnnotation annotation) {
		return Msg.getString("MarkupFileAttachmentDesigner.AnnotationLabel");
	}

	@Override
	public COSName getAnnotationType() {
		return PDFileAttachmentAnnotation.CN_Subtype_FileAttachment;
	}

	@Override
	public boolean supportsBorderColor() {
		// no border
		return false;
	}

	@Override
	public boolean supportsResize() {
		return false;
	}

	static {
		// Both statics are filled from the package holder when the class loads.
		Msg = PACKAGE.Messages;
		Log = PACKAGE.Log;
	}
}
