package de.obvara.tools.webhook.logback;

/**
 * logback integration support
 */
final class PACKAGE {

	/**
	 * Not instantiable; the class only carries package-level documentation.
	 */
	private PACKAGE() {
	}
}
