/*
 * Marker factory type for report creators; it declares no members of its own.
 */
package com.rentatix.report.base;

import de.obvara.tools.factory.IFactory;

public interface IDocumentReportCreatorFactory extends IFactory {
}
