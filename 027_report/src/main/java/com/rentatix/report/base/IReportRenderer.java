/*
 * Processor that renders a report; the constants are argument keys for model, locator, report name
 * and extension replacement.
 */
package com.rentatix.report.base;

import de.obvara.processor.model.IProcessor;

public interface IReportRenderer extends IProcessor {
	/** a model as rendering context */
	static final String ARG_MODEL = "model";

	static final String ARG_LOCATOR = "locator";

	static final String ARG_REPORTNAME = "reportName";

	static final String ARG_REPLACEEXTENSION = "replaceExtension";
}
