package de.obvara.document.type.digest;

import de.obvara.document.common.CommonDocumentType;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.TransientLocator;

/**
 * The type of the {@link DigestDocument}s; they are created only from an {@link IDigest}.
 */
public class DigestDocumentType extends CommonDocumentType<DigestDocument, IDigest> {

	/**
	 * The fully qualified name, here "de.obvara.document.type.digest.DigestDocumentType".
	 */
	public static final String ID = DigestDocumentType.class.getName();

	@Override
	protected DigestDocument basicCreateFromImpl(ILocator locator, Object impl) {
		// Anything but an IDigest yields null, not an error.
		if (!(impl instanceof IDigest)) {
			return null;
		}
		if (locator == null) {
			// Without a locator, a transient one named after "digest" is created.
			locator = createLocator(impl);
		}
		return new DigestDocument(this, locator, (IDigest) impl);
	}

	/**
	 * A digest has no content that could be saved, so its document never counts as changed.
	 */
	@Override
	protected ILocator createLocator(Object source) {
		return new TransientLocator(createName(source), createType(source)) {
			@Override
			public boolean isAlwaysUnchanged() {
				// Reporting no change keeps the document from ever being treated as needing a
				// save.
				return true;
			}
		};
	}

	/**
	 * A digest document is never read from a locator.
	 */
	@Override
	protected DigestDocument basicCreateFromLocator(ILocator locator, IArgs args) {
		// There is no content to read, so loading always yields null.
		return null;
	}

	@Override
	protected DigestDocument basicCreateNew(IArgs args) {
		// A digest document cannot be created empty; it needs a digest.
		return null;
	}

	@Override
	protected String getBaseName(Object source) {
		return "digest"; //$NON-NLS-1$
	}

	@Override
	protected String getBaseType(Object source) {
		return "digest"; //$NON-NLS-1$
	}

	@Override
	protected String getDefaultDefaultExtension() {
		return "digest"; //$NON-NLS-1$
	}

	@Override
	protected String getDefaultDefaultMimeType() {
		return "application/octet-stream"; //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		return "Digest"; //$NON-NLS-1$
	}

}
