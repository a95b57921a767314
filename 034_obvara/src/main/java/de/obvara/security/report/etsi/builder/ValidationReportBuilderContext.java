package de.obvara.security.report.etsi.builder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Declares only a logger; builders receive it and pass it to sub-builders.
 */
public class ValidationReportBuilderContext  {

	private static final Logger Log = LoggerFactory.getLogger(ValidationReportBuilderContext.class);

}
