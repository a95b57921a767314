/*
 * Runs an IReviewer on the signature entry handed over by a container builder, logs the result and
 * its messages at debug level, and turns an invalid result into a SecurityApplicationException, so
 * the processing step fails. The class implements the processor interface as a raw type, which is
 * why process takes any ISignatureContainerEntry and checks the type itself.
 */
package de.obvara.security.app.signature;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.validation.IReviewer;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.method.common.signature.ISignatureContainerBuilder;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.tools.string.StringTools;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link ISignatureContainerEntryProcessor} that invokes an 
 * {@link IReviewer} for the process entry.
 * 
 */
public class SignatureContainerEntryReviewer implements ISignatureContainerEntryProcessor {

	private static final Logger Log = LoggerFactory.getLogger(SignatureContainerEntryReviewer.class);

	private final IReviewer<ISignatureEntry, IVSSignatureEntry> signatureReviewer;

	public SignatureContainerEntryReviewer(IReviewer<ISignatureEntry, IVSSignatureEntry> signatureReviewer) {
		this.signatureReviewer = signatureReviewer;
	}

	public IReviewer<ISignatureEntry, IVSSignatureEntry> getSignatureReviewer() {
		return signatureReviewer;
	}

	@Override
	public void process(ISignatureContainerBuilder builder, ISignatureContainerEntry entry, ISignatureData signatureData)
			throws SecurityApplicationException, IOException {

		// The reviewer is typed for ISignatureEntry, so any other entry type is rejected before
		// reviewing.
		if (!(entry instanceof ISignatureEntry)) {
			throw new SecurityApplicationException("Unexpected entry type");
		}
		ISignatureEntry signatureEntry = (ISignatureEntry) entry;
	
		Log.debug("Reviewing signature.");
		// Each review gets fresh default ValidationParameters and null as its second argument.
		IVSSignatureEntry state = getSignatureReviewer().review(signatureEntry, null, new ValidationParameters());
		Log.debug("Signature review result: " + state.getState());
		
		// Each message becomes one line; for a warning "x" followed by an error "y" the text is
		// "WARNING: x", line separator, "ERROR: y", line separator. A message that is none of
		// info, warning or error still adds an empty line.
		StringBuilder sb = new StringBuilder();
		for (IValidationMessage message : state.getMessages()) {
			if (message.isInfo()) {
				sb.append("INFO: " + message.getText());
			} else if (message.isWarning()) {
				sb.append("WARNING: " + message.getText());
			} else if (message.isError()) {
				sb.append("ERROR: " + message.getText());
			}
			sb.append(StringTools.LS);
		}
		Log.debug(sb.toString());
		
		// Only an invalid state throws; a state with warnings passes, and the collected message
		// text is carried in the exception.
		if (state.isInvalid()) {
			throw new SecurityApplicationException("Signature review failed:" + StringTools.LS + sb.toString());
		}
	}

}
