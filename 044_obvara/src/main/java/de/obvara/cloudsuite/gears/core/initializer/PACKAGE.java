/*
 * Holds no members apart from a private constructor, so it cannot be instantiated.
 */
package de.obvara.cloudsuite.gears.core.initializer;

final class PACKAGE {

	private PACKAGE() {
	}
}
