/*
 * Final class with only a private constructor, so it is never instantiated.
 */
package de.obvara.spring.tools;

final class PACKAGE {
	private PACKAGE() {
	}
}
