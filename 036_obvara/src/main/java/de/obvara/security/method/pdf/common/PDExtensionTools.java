package de.obvara.security.method.pdf.common;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDDeveloperExtensions;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDExtensions;

/**
 * A set of tools to handle PDF extensions needed for signing.
 * 
 */
public class PDExtensionTools {

	public static final COSName EXTENSION_ESIC = COSName.constant("ESIC");

	/**
	 * Add or update the ESIC extensions.
	 * 
	 * @param pdDocument
	 *            The document where the extension is added.
	 * @param minBaseVersion
	 *            The minimum base version for the extension.
	 * @param minLevel
	 *            The minimum level for the extension.
	 */
	public static void updateDeveloperExtensions(PDDocument pdDocument,
			String minBaseVersion, int minLevel) {
		// Creates the Extensions dictionary and the ESIC entry when they are missing, so the
		// version checks below always have a target.
		PDExtensions extensions = pdDocument.getExtensions();
		if (extensions == null) {
			extensions = PDExtensions.META.createNew();
			pdDocument.setExtensions(extensions);
		}
		PDDeveloperExtensions extension = extensions.getExtension(EXTENSION_ESIC);
		if (extension == null) {
			extension = PDDeveloperExtensions.META.createNew();
			extensions.addExtension(EXTENSION_ESIC, extension);
		}
		NumericVersion minVersion = new NumericVersion(minBaseVersion);
		NumericVersion baseVersion = extension.getBaseVersion() == null ? null
				: new NumericVersion(extension.getBaseVersion());
		// The base version is raised when it is absent or its major number is lower. Minor numbers
		// are only compared when the existing major is 1; for example, existing 1.6 with a minimum
		// of 1.7 is raised to 1.7.
		if (baseVersion == null || baseVersion.getMajor() < minVersion.getMajor()
				|| (baseVersion.getMajor() == 1 && baseVersion.getMinor() < minVersion.getMinor())) {
			extension.setBaseVersion(minBaseVersion);
		}
		// The level is only ever raised and never lowered.
		if (extension.getExtensionLevel() < minLevel) {
			extension.setExtensionLevel(minLevel);
		}
	}
}
