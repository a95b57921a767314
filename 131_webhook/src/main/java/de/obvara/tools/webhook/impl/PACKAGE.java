package de.obvara.tools.webhook.impl;

/**
 * Package marker class; it is never instantiated.
 */
final class PACKAGE {
	/**
	 * internal use only.
	 */
	private PACKAGE() {

	}
}
