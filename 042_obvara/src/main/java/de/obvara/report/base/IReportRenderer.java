package de.obvara.report.base;

import de.obvara.processor.model.IProcessor;

/**
 * Interface for rendering a complete document into a specified outputstream.
 * 
 */
public interface IReportRenderer extends IProcessor {

	/** the model argument (always mandatory) */
	public static final String ARG_MODEL = "model";
	/** the locator argument of the writer (optional) */
	public static final String ARG_LOCATOR= "locator";
	/** the name of the report, if locator is null (optional) */
	public static final String ARG_REPORTNAME = "reportName";
	/** shall the existing file extension be replaced, if locator is null (optional)*/
	public static final String ARG_REPLACEEXTENSION = "replaceExtension";
}
