package de.obvara.report.base;

import de.obvara.processor.document.standard.IDocumentProcessor;

/**
 * Interface for document processors that create a report presentation for a
 * given document.
 * <p>
 * Upon completion the report document is returned in standard way. Other data
 * should be accessed by implementation specific APIs.
 */
public interface IDocumentReportCreator extends IDocumentProcessor {
}
