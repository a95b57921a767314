package de.obvara.report.base;

import de.obvara.processor.document.standard.IDocumentProcessor;

/**
 * Interface for document processors that create a object based report
 * representation for a given document.
 * <p>
 * Upon completion the model is returned in standard way. The model itself can
 * be used to render documents in various output formats,
 * see {@link IReportRenderer}.
 * 
 * 
 */
public interface IDocumentReportModel extends IDocumentProcessor {
}
