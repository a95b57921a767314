package de.obvara.security.method.pdf.validation;

/**
 * A factory creating PDF signature container related objects in applications or
 * method specific validators.
 */
public abstract class PDFEntryValidatorFactory {

	/**
	 * An argument stating that only (change) information but not warnings shall
	 * be used for changes that have been considered during signing.
	 */
	public static final String ARG_CONSIDER_TRANSFORMATIONS = "considerTransformations"; //$NON-NLS-1$

	/**
	 * The argument defining the default permissions for MDP transformations in
	 * PDF.
	 */
	public static final String ARG_DEFAULT_PERMISSIONS = "defaultPermissions"; //$NON-NLS-1$

}
