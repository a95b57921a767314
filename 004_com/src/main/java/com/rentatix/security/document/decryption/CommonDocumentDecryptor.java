package com.rentatix.security.document.decryption;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.security.app.crypt.DecryptedData;
import de.obvara.security.app.crypt.IDecryptedData;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorFactory;
import de.obvara.tools.locator.LocatorTools;

import java.io.File;
import java.io.IOException;

/**
 * Base of document decryptors: decrypts the document into a target locator and gives the
 * decrypted data as result. The target is a temporary file unless "createTransient" is false,
 * then the "locator" argument or else a file beside the document.
 */
public abstract class CommonDocumentDecryptor extends CommonDocumentProcessor {

	/**
	 * The arg key for the target locator of the decrypted content.
	 */
	public static final String ARG_LOCATOR = "locator"; //$NON-NLS-1$

	/**
	 * The arg key telling whether the decrypted content goes to a temporary file (default true).
	 */
	public static final String ARG_CREATETRANSIENT = "createTransient"; //$NON-NLS-1$

	protected CommonDocumentDecryptor(IFactory factory, IDocument document) {
		super(factory, document);
	}

	@Override
	protected void basicRun() throws Exception {
		// decrypted first, so that the type of the content is guessed from the content
		File file = File.createTempFile("decrypted", null); //$NON-NLS-1$
		// Marked for deletion on exit as well, because decrypt or copy may throw before the
		// explicit delete below is reached.
		file.deleteOnExit();
		IDecryptedData decryptedData = decrypt(getDocument(), new FileLocator(file));
		// The target is created only after decrypting, because the subclass may guess the type
		// from the decrypted locator. Its name and suffix depend on that guess.
		ILocator target = createTargetLocator(guessLocatorType(decryptedData.getLocator()));
		// The content is copied before the temporary file is deleted. The result refers to the
		// target, never to the temporary file.
		LocatorTools.copy(decryptedData.getLocator(), target);
		file.delete();
		setResult(new DecryptedData(target));
		ok();
	}

	/**
	 * The locator the decrypted content of file type <code>type</code> is written to.
	 */
	protected ILocator createTargetLocator(String type) throws IOException {
		ILocator source = getDocument().getLocator();
		// For type "txt" the suffix is ".txt". For a null or empty type there is no suffix and no
		// dot.
		String suffix = type == null || type.isEmpty() ? "" : "." + type; //$NON-NLS-1$ //$NON-NLS-2$
		// Only an explicit false leaves the temporary file route. A missing argument counts as
		// true.
		if (!ArgTools.getBool(getArgs(), ARG_CREATETRANSIENT, true)) {
			ILocator locator = ArgTools.getLocator(getArgs(), ARG_LOCATOR, null, LocatorFactory.get());
			if (locator != null) {
				return locator;
			}
			// A document without a parent falls through to a temporary file even when
			// createTransient is false.
			if (source.getParent() != null) {
				// Example: document "letter.txt.p7m" with type "txt" gives
				// "letter.txt.p7m.decrypted.txt" in the same folder.
				return source.getParent().getChild(source.getLocalName() + ".decrypted" + suffix); //$NON-NLS-1$
			}
		}
		File file = File.createTempFile("decrypted", suffix); //$NON-NLS-1$
		file.deleteOnExit();
		return new FileLocator(file);
	}

	/**
	 * Decrypts <code>document</code> into <code>targetLoc</code>.
	 */
	protected abstract IDecryptedData decrypt(IDocument document, ILocator targetLoc)
			throws Exception;

	/**
	 * The file type of the decrypted content at <code>locator</code>; by default the type that
	 * the document's name gives without the type of the encrypted file ("txt" for
	 * "letter.txt.p7m").
	 */
	protected String guessLocatorType(ILocator locator) throws IOException {
		// This default ignores the locator and looks only at the document's name. Subclasses may
		// inspect the content instead.
		return FileTools.getExtension(getDocument().getLocator().getLocalName());
	}
}
