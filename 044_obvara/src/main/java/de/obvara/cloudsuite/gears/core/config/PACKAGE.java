package de.obvara.cloudsuite.gears.core.config;

/**
 * Module descriptor.
 * 
 * Class is package private.
 */
final class PACKAGE {

	/**
	 * Private constructor; the class is never instantiated.
	 */
	private PACKAGE() {
	}
}
