/*
 * Designer for link annotations, reporting the link subtype and a fixed label from the package
 * messages.
 */
package de.obvara.pdf.design.link;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.design.AbstractAnnotationDesigner;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDLinkAnnotation;
import de.obvara.tools.message.IMessageBundle;

public class LinkAnnotationDesigner extends AbstractAnnotationDesigner {

	private final static IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public String getAnnotationLabel(PDAnnotation annot) {
		// The label is the same for every link, whatever annotation is passed.
		return Msg.getString("LinkDesigner.AnnotationLabel"); //$NON-NLS-1$
	}

	@Override
	public COSName getAnnotationType() {
		return PDLinkAnnotation.CN_Subtype_Link;
	}

	@Override
	public boolean supports(PDDocument document) {
		// Unlike the markup designers, both annotation modification and general modification must
		// be permitted.
		return document.getAccessPermissions().mayModifyAnnotation()
				&& document.getAccessPermissions().mayModify();
	}

}
