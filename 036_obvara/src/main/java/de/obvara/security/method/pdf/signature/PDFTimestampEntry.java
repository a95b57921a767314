/*
 * Represents a PDF signature whose contents are a timestamp token. The creation date and hash
 * algorithm are read from the token's info, and an IOException is logged and turned into null.
 * Adapters supply timestamp-specific validator and default-state factories before falling back to
 * the base class.
 */
package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.pd.PDSignature;
import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.app.validation.ISignatureContainerEntryDefaultStateFactory;
import de.obvara.security.app.validation.ISignatureContainerEntryValidatorFactory;
import de.obvara.security.app.validation.common.TimestampEntryDefaultStateFactory;
import de.obvara.security.method.pdf.validation.PDFTimestampEntryValidatorFactory;
import de.obvara.security.signature.ITimestampEntry;
import de.obvara.security.timestamp.ITimestampToken;

import java.io.IOException;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An entry for a timestamp token embedded in a PDF signature.
 */
public class PDFTimestampEntry extends PDFSignatureContainerEntry implements
		ITimestampEntry {

	private static final Logger Log = LoggerFactory
			.getLogger(PDFTimestampEntry.class);

	private final ITimestampToken timestamp;

	protected PDFTimestampEntry(PDFSignatureContainer signatureContainer,
			PDSignature pdSignature, ITimestampToken timestamp) {
		super(signatureContainer, pdSignature);
		this.timestamp = timestamp;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getAdapter(Class<T> clazz) {
		if (clazz == ISignatureContainerEntryValidatorFactory.class) {
			// The validator factory is obtained through get(), while the default-state factory is
			// created anew on each call.
			return (T) PDFTimestampEntryValidatorFactory.get();
		} else if (clazz == ISignatureContainerEntryDefaultStateFactory.class) {
			return (T) new TimestampEntryDefaultStateFactory();
		}
		return super.getAdapter(clazz);
	}

	@Override
	public Date getCreationDate() {
		try {
			return getTimestamp().getTimestampInfo().getGenTime();
		} catch (IOException e) {
			Log.warn(e.getMessage(), e);
			return null;
		}
	}

	@Override
	public AlgorithmSpec getHashAlgorithmSpec() {
		try {
			String digestAlgorithmName = getTimestamp().getTimestampInfo()
					.getMessageImprintAlgorithmName();
			// The message imprint algorithm is looked up by canonical name; a name that isn't
			// recognized yields null rather than an exception.
			DigestAlgorithm digestAlgorithm = DigestAlgorithm
					.lookupAlgorithmCanonical(digestAlgorithmName);
			if (digestAlgorithm == null) {
				return null;
			}
			return new AlgorithmSpec(digestAlgorithm);
		} catch (IOException e) {
			Log.warn(e.getMessage(), e);
			return null;
		}
	}

	@Override
	public ITimestampToken getTimestamp() {
		return timestamp;
	}

}
