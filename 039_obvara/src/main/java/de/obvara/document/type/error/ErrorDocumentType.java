package de.obvara.document.type.error;

import de.obvara.document.common.CommonDocumentType;
import de.obvara.tools.exception.ErrorObject;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;

/**
 * The type of the {@link ErrorDocument}s; they are created only from an {@link ErrorObject},
 * optionally with the locator of the document that failed.
 */
public class ErrorDocumentType extends CommonDocumentType<ErrorDocument, ErrorObject> {

	public static final String ID = ErrorDocumentType.class.getName();

	@Override
	protected ErrorDocument basicCreateFromImpl(ILocator locator, Object impl) {
		// A model that is not an ErrorObject yields null, so this type does not take over other
		// models.
		if (!(impl instanceof ErrorObject)) {
			return null;
		}
		// If the caller gives no locator, one is created from the error.
		if (locator == null) {
			locator = createLocator(impl);
		}
		return new ErrorDocument(this, locator, (ErrorObject) impl);
	}

	/**
	 * An error document is never read from a locator.
	 */
	@Override
	protected ErrorDocument basicCreateFromLocator(ILocator locator, IArgs args) {
		return null;
	}

	/**
	 * An error document cannot be created empty either; null means no document.
	 */
	@Override
	protected ErrorDocument basicCreateNew(IArgs args) {
		return null;
	}

	@Override
	protected String getBaseName(Object source) {
		return "error"; //$NON-NLS-1$
	}

	@Override
	protected String getBaseType(Object source) {
		return "error"; //$NON-NLS-1$
	}

	@Override
	protected String getDefaultDefaultExtension() {
		return "error"; //$NON-NLS-1$
	}

	@Override
	protected String getDefaultDefaultMimeType() {
		return "application/octet-stream"; //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		return "Error"; //$NON-NLS-1$
	}

}
