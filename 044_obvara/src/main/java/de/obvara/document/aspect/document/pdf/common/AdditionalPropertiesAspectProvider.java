/*
 * Copies a PDF's document information entries, such as author, dates, creator, keywords, producer,
 * subject and title, into the aspect's property map under fixed keys. getAspect creates the aspect
 * and fills it through build. Any failure while reading is rethrown as an
 * InternalServerErrorException.
 */
package de.obvara.document.aspect.document.pdf.common;

import de.obvara.document.aspect.IAspect;
import de.obvara.document.aspect.type.common.AdditionalPropertiesAspect;
import de.obvara.document.aspect.type.common.AdditionalPropertiesAspectType;
import de.obvara.document.model.IDocument;
import com.rentatix.document.pdf.PDFDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.functor.IArgs;

import jakarta.ws.rs.InternalServerErrorException;

import org.springframework.beans.factory.annotation.Autowired;

public class AdditionalPropertiesAspectProvider extends PDFAspectProvider {

	public AdditionalPropertiesAspectProvider(@Autowired AdditionalPropertiesAspectType type) {
		super(type);
	}

	protected void build(IDocument document, AdditionalPropertiesAspect aspect) {
		try {
			// The cast expects a PDFDocument, and a ClassCastException here is wrapped by the
			// catch below like any read error.
			PDDocument pdDoc = ((PDFDocument) document).getImpl();
			aspect.getProperties().put("Author", pdDoc.getAuthor());
			// Creation and modification dates go in through their string getters, not as date
			// objects.
			aspect.getProperties().put("CreationDate", pdDoc.getCreationDateString());
			aspect.getProperties().put("Creator", pdDoc.getCreator());
			aspect.getProperties().put("Keywords", pdDoc.getKeywords());
			aspect.getProperties().put("ModDate", pdDoc.getModDateString());
			aspect.getProperties().put("Producer", pdDoc.getProducer());
			aspect.getProperties().put("Subject", pdDoc.getSubject());
			aspect.getProperties().put("Title", pdDoc.getTitle());
		} catch (Exception e) {
			throw new InternalServerErrorException("error reading PDF document", e);
		}
	}

	@Override
	public IAspect getAspect(IDocument document, IArgs args) {
		AdditionalPropertiesAspect aspect = new AdditionalPropertiesAspect(
				getType(), document);
		build(document, aspect);
		return aspect;
	}
}
