package com.rentatix.security.document.timestamp;

import de.obvara.security.signature.ISignatureContainer;

/**
 * Runs a document timestamp creator behind its license check (professional license): what
 * {@link CommonDocumentTimestampCreator#basicRun()} does after the check, the timestamp creation.
 */
public class TimestampCreatorBehindLicense {

	/**
	 * Skips basicRun's license check. Only the creation runs, with no preparation or stop step.
	 */
	public static ISignatureContainer create(CommonDocumentTimestampCreator creator) throws Exception {
		return creator.basicCreateTimestamp();
	}
}
