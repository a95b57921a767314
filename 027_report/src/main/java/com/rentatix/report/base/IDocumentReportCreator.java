/*
 * Marker type for document processors that create reports; it adds no members.
 */
package com.rentatix.report.base;

import de.obvara.processor.document.model.IDocumentProcessor;

public interface IDocumentReportCreator extends IDocumentProcessor {
}
