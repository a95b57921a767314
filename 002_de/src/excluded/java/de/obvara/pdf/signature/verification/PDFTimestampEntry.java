/*
 * Pairs a PDF signature dictionary with a parsed timestamp token, so that a document timestamp can
 * be validated like other container entries. Creation time and hash algorithm both come from the
 * token's info. If reading the info throws IOException, a warning is logged and null is returned.
 * getAdapter supplies the validator factory and a default-state factory for timestamps.
 */
package de.obvara.pdf.signature.verification;

import de.obvara.pdf.pd.PDSignature;
import de.obvara.security.app.validation.ISignatureContainerEntryDefaultStateFactory;
import de.obvara.security.app.validation.ISignatureContainerEntryValidatorFactory;
import de.obvara.security.app.validation.common.TimestampEntryDefaultStateFactory;
import de.obvara.security.signature.ITimestampEntry;
import de.obvara.security.timestamp.ITimestamp;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.util.Date;

/**
 * A model for the result of the check of a timestamp.
 * 
 */
public class PDFTimestampEntry extends PDFSignatureContainerEntry implements
		ITimestampEntry {

	private final static ILogger Log = PACKAGE.Log;

	private final ITimestamp timestamp;

	public PDFTimestampEntry(PDSignature signature, ITimestamp timestamp) {
		super(signature);
		this.timestamp = timestamp;
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter == ISignatureContainerEntryValidatorFactory.class) {
			// Returns the instance from PDFTimestampEntryValidatorFactory.get(), whereas the
			// default-state factory below is created anew on each call.
			return (T) PDFTimestampEntryValidatorFactory.get();
		}
		if (adapter == ISignatureContainerEntryDefaultStateFactory.class) {
			return (T) new TimestampEntryDefaultStateFactory();
		}
		return super.getAdapter(adapter);
	}

	/**
	 * Uses the token's generation time, not any date in the PDF dictionary.
	 */
	public Date getCreationTime() {
		try {
			return getTimestamp().getTimestampInfo().getGenTime();
		} catch (IOException e) {
			Log.log(Level.WARN, e.getMessage(), new Object[] { e });
		}
		return null;
	}

	/**
	 * A null result makes the validator skip computing the byte-range digest.
	 */
	@Override
	public String getHashAlgorithmName() {
		try {
			return getTimestamp().getTimestampInfo()
					.getMessageImprintAlgorithmName();
		} catch (IOException e) {
			Log.log(Level.WARN, e.getMessage(), new Object[] { e });
		}
		return null;
	}

	public ITimestamp getTimestamp() {
		return timestamp;
	}

}
