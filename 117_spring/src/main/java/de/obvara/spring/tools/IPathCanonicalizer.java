/*
 * Declares one operation that maps a path string to its canonical form.
 */
package de.obvara.spring.tools;

public interface IPathCanonicalizer {

	public String canonicalize(String src);

}
