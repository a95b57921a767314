package de.obvara.pdf.signature.signing;

import de.obvara.pdf.app.appearance.IAppearanceCreator;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.method.pdf.signature.CommonPDDocumentSigner;
import de.obvara.security.method.pdf.signature.PDDocumentSignerParameters;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.locator.ILocator;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

/**
 * Gives a document signer of the PDF signature method ({@link CommonPDDocumentSigner}) the
 * blocking {@link IPDDocumentSigner} face: sign returns when the document is signed and saved,
 * and throws what the signing failed with.
 */
public class BlockingPDDocumentSigner implements IPDDocumentSigner {

	private final CommonPDDocumentSigner signer;

	private IAppearanceCreator appearanceCreator;

	public BlockingPDDocumentSigner(CommonPDDocumentSigner signer) {
		super();
		this.signer = signer;
	}

	public IAppearanceCreator getAppearanceCreator() {
		return appearanceCreator;
	}

	public CommonPDDocumentSigner getSigner() {
		return signer;
	}

	/**
	 * The appearance creator used where the signing parameters name none.
	 */
	public void setAppearanceCreator(IAppearanceCreator appearanceCreator) {
		this.appearanceCreator = appearanceCreator;
	}

	@Override
	public void sign(PDDocument document, ILocator locator,
			PDDocumentSignerParameters params) throws IOException,
			SecurityApplicationException {
		// The creator set here is only a default, and it is written into the caller's parameters
		// object.
		if (params.getAppearanceCreator() == null && getAppearanceCreator() != null) {
			params.setAppearanceCreator(getAppearanceCreator());
		}
		try {
			// get() blocks until the signing future completes.
			signer.sign(document, locator, params).get();
		} catch (ExecutionException e) {
			// The unwrapped cause is rethrown as it is if it is an IOException or a runtime
			// exception; any other cause becomes a SecurityApplicationException.
			Throwable cause = ExceptionTools.unwrap(e);
			if (cause instanceof IOException) {
				throw (IOException) cause;
			}
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			throw ExceptionTools.createTyped(cause, SecurityApplicationException.class);
		} catch (InterruptedException e) {
			// Restore the interrupt flag so callers further up still see the interruption.
			Thread.currentThread().interrupt();
			throw new IOException("signing interrupted", e);
		}
	}

}
