/*
 * Holds the settings shared by validation data collectors: the validation data options, whether
 * signature data and timestamp data are collected, whether to fail on errors, and a maximum size.
 * Only getters and setters live here; subclasses implement the collection itself and read these
 * settings, as EntryStateValidationDataCollector does with the options and both collect flags.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.IValidationDataCollector;
import de.obvara.security.signature.ValidationDataOptions;
import de.obvara.tools.message.IMessageBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base implementation of {@link IValidationDataCollector}
 * 
 */
public abstract class CommonValidationDataCollector implements
		IValidationDataCollector {
	private static final Logger Log = LoggerFactory
			.getLogger(CommonValidationDataCollector.class);

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Defaults to ValidationDataOptions.NONE; subclasses call methods on this value, so it has to
	 * stay non-null.
	 */
	private ValidationDataOptions validationDataOptions = ValidationDataOptions.NONE;

	private boolean failOnError = false;

	private long maxSize = -1;

	/**
	 * Both collect flags default to true; EntryStateValidationDataCollector.isActive combines them
	 * with its timestamp nesting depth to decide what is gathered.
	 */
	private boolean collectSignatureData = true;

	private boolean collectTimestampData = true;

	protected CommonValidationDataCollector() {
		super();
	}

	public long getMaxSize() {
		return maxSize;
	}

	public ValidationDataOptions getValidationDataOptions() {
		return validationDataOptions;
	}

	public boolean isCollectSignatureData() {
		return collectSignatureData;
	}

	public boolean isCollectTimestampData() {
		return collectTimestampData;
	}

	public boolean isFailOnError() {
		return failOnError;
	}

	public void setCollectSignatureData(boolean collectSignatureData) {
		this.collectSignatureData = collectSignatureData;
	}

	public void setCollectTimestampData(boolean collectTimestampData) {
		this.collectTimestampData = collectTimestampData;
	}

	public void setFailOnError(boolean failOnError) {
		this.failOnError = failOnError;
	}

	public void setMaxSize(long maxSize) {
		this.maxSize = maxSize;
	}

	public void setValidationDataOptions(
			ValidationDataOptions validationDataOptions) {
		this.validationDataOptions = validationDataOptions;
	}
}
