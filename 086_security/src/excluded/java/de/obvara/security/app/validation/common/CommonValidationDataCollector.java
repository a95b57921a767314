/*
 * Holds the settings shared by validation data collectors: whether signature and timestamp data
 * are gathered, a size limit, which revocation information to gather and how deep, and whether to
 * fail on error. Subclasses do the collecting and read these settings through the getters. The
 * defaults are: both kinds of data collected, size -1, fail-on-error off, type ANY and depth ALL.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.IValidationDataCollector;
import de.obvara.security.app.validation.RevocationInfoDepth;
import de.obvara.security.app.validation.RevocationInfoType;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;

public abstract class CommonValidationDataCollector implements IValidationDataCollector {

	@SuppressWarnings("unused")
	private static final ILogger Log = PACKAGE.Log;

	@SuppressWarnings("unused")
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private boolean collectSignatureData = true;

	private boolean collectTimestampData = true;

	/**
	 * The value is stored exactly as given, with no range check.
	 */
	private long maxSize = -1;

	private RevocationInfoType revocationInfoType;

	private RevocationInfoDepth revocationInfoDepth;

	private boolean failOnError = false;

	protected CommonValidationDataCollector() {
		super();
	}

	public long getMaxSize() {
		return maxSize;
	}

	/**
	 * A null depth is replaced by ALL on first read and stored, so passing null to the setter
	 * restores the default.
	 */
	public RevocationInfoDepth getRevocationInfoDepth() {
		if (revocationInfoDepth == null) {
			revocationInfoDepth = RevocationInfoDepth.ALL;
		}
		return revocationInfoDepth;
	}

	/**
	 * A null type is replaced by ANY on first read and stored, so passing null to the setter
	 * restores the default.
	 */
	public RevocationInfoType getRevocationInfoType() {
		if (revocationInfoType == null) {
			revocationInfoType = RevocationInfoType.ANY;
		}
		return revocationInfoType;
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

	public void setRevocationInfoDepth(RevocationInfoDepth revocationInfoDepth) {
		this.revocationInfoDepth = revocationInfoDepth;
	}

	public void setRevocationInfoType(RevocationInfoType revocationInfoType) {
		this.revocationInfoType = revocationInfoType;
	}
}
