/*
 * Marker type for document processors that act as report models; adds no members.
 */
package com.rentatix.report.base;

import de.obvara.processor.document.model.IDocumentProcessor;

public interface IDocumentReportModel extends IDocumentProcessor {
}
