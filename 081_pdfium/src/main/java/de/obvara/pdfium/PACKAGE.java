/*
 * A final class with only a private constructor, so it cannot be instantiated and declares nothing
 * else.
 */
package de.obvara.pdfium;

final class PACKAGE {
	private PACKAGE() {
	}
}
