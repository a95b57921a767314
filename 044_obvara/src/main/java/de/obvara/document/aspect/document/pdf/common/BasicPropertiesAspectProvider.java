/*
 * Reports basic PDF facts, namely the page count from the document's page tree. getAspect creates
 * the aspect and fills it through build.
 */
package de.obvara.document.aspect.document.pdf.common;

import de.obvara.document.aspect.IAspect;
import de.obvara.document.aspect.type.common.BasicPropertiesAspect;
import de.obvara.document.aspect.type.common.BasicPropertiesAspectType;
import de.obvara.document.model.IDocument;
import com.rentatix.document.pdf.PDFDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.functor.IArgs;

import jakarta.ws.rs.InternalServerErrorException;

import org.springframework.beans.factory.annotation.Autowired;

public class BasicPropertiesAspectProvider extends PDFAspectProvider {

	public BasicPropertiesAspectProvider(@Autowired BasicPropertiesAspectType type) {
		super(type);
	}

	protected void build(IDocument document, BasicPropertiesAspect aspect) {
		try {
			PDDocument pdDoc = ((PDFDocument) document).getImpl();
			// The count is the page tree's own count, not a walk over the pages. Any failure,
			// including a document that is not a PDFDocument, is rethrown as
			// InternalServerErrorException.
			aspect.setPageCount(pdDoc.getPageTree().getCount());
		} catch (Exception e) {
			throw new InternalServerErrorException("error reading PDF document", e);
		}
	}

	@Override
	public IAspect getAspect(IDocument document, IArgs args) {
		BasicPropertiesAspect aspect = new BasicPropertiesAspect(getType(), document);
		build(document, aspect);
		return aspect;
	}

}
