/*
 * Supplies the changes made after a signature's signed revision, read from the container's change
 * log. getSubsequentChanges computes them once through calculateSubsequentChanges and then returns
 * the cached list. A failed computation throws and leaves the cache null, so the next call tries
 * again.
 */
package de.obvara.security.method.pdf.validation;

import de.obvara.pdf.cos.COSTools;
import de.obvara.pdf.parser.COSLoadException;
import de.obvara.security.method.pdf.signature.IDocumentChangeLog;
import de.obvara.security.method.pdf.signature.PDFSignatureContainerEntry;
import de.obvara.security.validation.IChangeProvider;
import de.obvara.security.validation.IDocumentChange;

import java.io.IOException;
import java.util.List;

public class PDFChangeProvider implements IChangeProvider {
	private List<IDocumentChange> changes;
	private PDFSignatureContainerEntry signatureContainerEntry;

	public PDFChangeProvider(PDFSignatureContainerEntry signatureEntry) {
		this.signatureContainerEntry = signatureEntry;
	}

	public List<IDocumentChange> calculateSubsequentChanges()
			throws IOException {
		COSTools.IRevision signedRevision = getSignatureContainerEntry()
				.getSignedRevision();
		// Without a signed revision there is no boundary for the change log, so this is reported
		// as IOException; categorizeChanges turns that into an error message.
		if (signedRevision == null) {
			throw new IOException("Unable to determine changes.");
		}
		IDocumentChangeLog changeLog = getSignatureContainerEntry()
				.getSignatureContainer().getDocumentChangeLog();
		try {
			return changeLog.getChangesAfter(signedRevision);
		} catch (COSLoadException e) {
			// COSLoadException is wrapped so callers only handle IOException.
			throw new IOException(e.getMessage(), e);
		}
	}

	public PDFSignatureContainerEntry getSignatureContainerEntry() {
		return signatureContainerEntry;
	}

	@Override
	public List<IDocumentChange> getSubsequentChanges() throws IOException {
		if (changes == null) {
			changes = calculateSubsequentChanges();
		}
		return changes;
	}

}
