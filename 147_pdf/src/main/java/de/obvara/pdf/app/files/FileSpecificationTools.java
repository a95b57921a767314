package de.obvara.pdf.app.files;

import de.obvara.pdf.pd.PDEmbeddedFile;
import de.obvara.pdf.pd.PDFileSpecification;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;

import java.io.File;
import java.io.IOException;

/**
 * Access to the content of file specifications.
 */
public class FileSpecificationTools {

	/**
	 * A locator for the content of <code>fileSpecification</code>: the embedded bytes when the
	 * file is embedded, else the external file named; null when neither exists.
	 */
	public static ILocator getLocator(PDFileSpecification fileSpecification) throws IOException {
		if (fileSpecification == null) {
			return null;
		}
		String fileName = fileSpecification.getFileName();
		PDEmbeddedFile embeddedFile = fileSpecification.getEmbeddedFile();
		// Embedded bytes win over the external file, even when a file with that name exists.
		if (embeddedFile != null) {
			// Only the last path segment names the locator: "dir/sub\a.pdf" gives "a.pdf". Without
			// a file name it is "unnamed".
			String name = fileName == null ? "unnamed" : baseName(fileName); //$NON-NLS-1$
			return new ByteArrayLocator(embeddedFile.getBytes(), name);
		}
		if (fileName == null) {
			return null;
		}
		// A relative name resolves against the working directory of the process.
		File file = new File(fileName);
		if (!file.exists()) {
			return null;
		}
		return new FileLocator(file);
	}

	private static String baseName(String name) {
		// With neither separator both indexes are -1, so the substring starts at 0 and the whole
		// name is kept.
		return name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
	}

	/**
	 * Write the embedded content of <code>fileSpecification</code> to <code>locator</code>.
	 * 
	 * @throws IOException
	 *             when the specification has no embedded file or writing fails
	 */
	public static void write(PDFileSpecification fileSpecification, ILocator locator) throws IOException {
		// fileSpecification must not be null; only embedded content can be written.
		PDEmbeddedFile embeddedFile = fileSpecification.getEmbeddedFile();
		if (embeddedFile == null) {
			throw new IOException("file not embedded"); //$NON-NLS-1$
		}
		LocatorTools.write(locator, embeddedFile.getBytes());
	}

	private FileSpecificationTools() {
		// tools
	}
}
