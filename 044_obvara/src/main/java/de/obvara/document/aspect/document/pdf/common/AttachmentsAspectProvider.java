/*
 * Lists the files embedded in a PDF. build reads the embedded-files collection of the underlying
 * PDDocument and adds one DtoFile per entry, with the entry's label as its name. getAspect creates
 * the aspect and fills it, and read failures become InternalServerErrorException.
 */
package de.obvara.document.aspect.document.pdf.common;

import de.obvara.document.aspect.IAspect;
import de.obvara.document.aspect.type.common.AttachmentsAspect;
import de.obvara.document.aspect.type.common.AttachmentsAspectType;
import de.obvara.document.aspect.type.common.DtoFile;
import de.obvara.document.model.IDocument;
import com.rentatix.document.pdf.PDFDocument;
import de.obvara.pdf.app.files.EmbeddedFile;
import de.obvara.pdf.app.files.EmbeddedFiles;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.functor.IArgs;

import jakarta.ws.rs.InternalServerErrorException;

import org.springframework.beans.factory.annotation.Autowired;

public class AttachmentsAspectProvider extends PDFAspectProvider {

	public AttachmentsAspectProvider(@Autowired AttachmentsAspectType type) {
		super(type);
	}

	protected void build(IDocument document, AttachmentsAspect aspect) {
		try {
			PDDocument pdDoc = ((PDFDocument) document).getImpl();
			EmbeddedFiles files = EmbeddedFiles.get(pdDoc);
			for (EmbeddedFile file : files.getFiles()) {
				DtoFile dtoFile = new DtoFile();
				// Only the label is copied, so two embedded files with the same label give two
				// entries with equal names.
				dtoFile.setName(file.getLabel());
				aspect.addFile(dtoFile);
			}
		} catch (Exception e) {
			throw new InternalServerErrorException("error reading PDF document", e);
		}
	}

	@Override
	public IAspect getAspect(IDocument document, IArgs args) {
		AttachmentsAspect aspect = new AttachmentsAspect(getType(), document);
		build(document, aspect);
		return aspect;
	}

}
