/*
 * Checks one signature container entry by handing it to a signature reviewer and failing if the
 * review finds it invalid. process accepts only signature entries, runs the reviewer given at
 * construction with default validation parameters, gathers each info, warning and error message
 * into one text with a line separator after each, logs that text at debug level, and throws with
 * it when the result is invalid.
 */
package de.obvara.security.app.signature;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.validation.IReviewer;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;

public class SignatureContainerEntryReviewer implements ISignatureContainerEntryProcessor {
    private static final ILogger Log = PACKAGE.Log;

    private final IReviewer<ISignatureEntry, IVSSignatureEntry> signatureReviewer;

    public SignatureContainerEntryReviewer(IReviewer<ISignatureEntry, IVSSignatureEntry> signatureReviewer) {
        super();
        this.signatureReviewer = signatureReviewer;
    }

    public IReviewer<ISignatureEntry, IVSSignatureEntry> getSignatureReviewer() {
        return signatureReviewer;
    }

    @Override
    public void process(Object context, ISignatureContainerEntry entry) throws SecurityApplicationException, IOException {
        // Any entry that is not a signature entry is rejected before review, so the cast below
        // cannot fail.
        if (!(entry instanceof ISignatureEntry)) {
            throw new SecurityApplicationException("Unexpected entry type");
        }
        ISignatureEntry signatureEntry = (ISignatureEntry) entry;
        Log.log(Level.DEBUG, "Reviewing signature.", new Object[0]);

        // The second argument is passed as null, and a fresh ValidationParameters is built on
        // every call, so no settings carry over between entries.
        IVSSignatureEntry result = getSignatureReviewer().review(signatureEntry, null, new ValidationParameters());

        Log.log(Level.DEBUG, "Signature review result: " + result.getState(), new Object[0]);
        StringBuilder sb = new StringBuilder();
        // A message that is none of info, warning or error adds no text but still adds a line
        // separator.
        for (IValidationMessage msg : result.getMessages()) {
            if (msg.isInfo()) {
                sb.append("INFO: " + msg.getText());
            } else if (msg.isWarning()) {
                sb.append("WARNING: " + msg.getText());
            } else if (msg.isError()) {
                sb.append("ERROR: " + msg.getText());
            }
            sb.append(StringTools.LS);
        }
        Log.log(Level.DEBUG, sb.toString(), new Object[0]);
        // Only an invalid result throws; any other state returns normally after logging, and the
        // exception text repeats the collected messages.
        if (result.isInvalid()) {
            throw new SecurityApplicationException("Signature review failed:" + StringTools.LS + sb.toString());
        }
    }
}
