package de.obvara.security.document.type.pdf.common;

import java.io.File;
import java.io.IOException;

import de.obvara.tools.file.FileTools;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ITransientLocatorFactory;

/**
 * Singleton holding the settings shared by the PDF security processing, such as the factory for
 * the temporary storage of converted or modified PDF documents.
 */
public class PDFSecurityEnvironment {

	/**
	 * Created when the class loads; get() always returns this same instance.
	 */
	private static final PDFSecurityEnvironment ACTIVE = new PDFSecurityEnvironment();

	public static PDFSecurityEnvironment get() {
		return ACTIVE;
	}

	/**
	 * Unless replaced, temporary storage is a temporary file named after the template locator.
	 */
	private ITransientLocatorFactory transientLocatorFactory = new ITransientLocatorFactory() {
		@Override
		public ILocator createLocator(ILocator locator) throws IOException {
			// Only the template's name is used, as the base of the temp file name; its content is
			// not copied.
			File tempFile = FileTools.createTempFile(locator.getName());
			return new FileLocator(tempFile);
		}
	};

	/**
	 * Synchronized so that a factory set on one thread is seen by the others.
	 */
	public synchronized ITransientLocatorFactory getTransientLocatorFactory() {
		return transientLocatorFactory;
	}

	public synchronized void setTransientLocatorFactory(ITransientLocatorFactory transientLocatorFactory) {
		this.transientLocatorFactory = transientLocatorFactory;
	}
}
