package de.obvara.document.aspect.document.pdf.common;

import de.obvara.document.aspect.type.annotation.AnnotationsAspect;
import de.obvara.document.model.IDocument;

public interface IAnnotationCollector {

	/**
	 * Collect the annotations for <code>document</code> and add them to
	 * <code>aspect</code>.
	 * 
	 * @param document
	 * @param aspect
	 */
	public void collect(IDocument document, AnnotationsAspect aspect);

}
