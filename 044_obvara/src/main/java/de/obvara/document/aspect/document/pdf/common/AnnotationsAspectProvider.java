/*
 * Builds an annotations aspect by running two collectors over the PDF in sequence, first
 * PdfAnnotationsCollector and then TagsAnnotationsCollector. Both are created through FactoryTools
 * with the request arguments, and both write into the same aspect.
 */
package de.obvara.document.aspect.document.pdf.common;

import de.obvara.document.aspect.IAspect;
import de.obvara.document.aspect.type.annotation.AnnotationsAspect;
import de.obvara.document.aspect.type.annotation.AnnotationsAspectType;
import de.obvara.document.model.IDocument;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.functor.IArgs;

import jakarta.ws.rs.InternalServerErrorException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class AnnotationsAspectProvider extends PDFAspectProvider {

	public AnnotationsAspectProvider(@Autowired AnnotationsAspectType type) {
		super(type);
	}

	protected void build(IDocument document, AnnotationsAspect aspect, IArgs args) {
		// Collectors run in list order, so the tags collector sees the aspect after the PDF
		// annotation collector has filled it.
		List<IAnnotationCollector> collectors = new ArrayList<IAnnotationCollector>();
		try {
			collectors.add((IAnnotationCollector) FactoryTools.createInstance(PdfAnnotationsCollector.class, args));
			collectors.add((IAnnotationCollector) FactoryTools.createInstance(TagsAnnotationsCollector.class, args));
			for (IAnnotationCollector collector : collectors) {
				collector.collect(document, aspect);
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new InternalServerErrorException("error collecting annotations", e);
		}
	}

	@Override
	public IAspect getAspect(IDocument document, IArgs args) {
		AnnotationsAspect aspect = new AnnotationsAspect(getType(), document);
		build(document, aspect, args);
		return aspect;
	}
}
