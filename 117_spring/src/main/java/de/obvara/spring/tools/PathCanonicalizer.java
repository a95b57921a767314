/*
 * Rewrites a path string through up to three optional steps, each switched on by its own flag.
 * Flags come from the constructor or the setters and are all off by default, so an instance built
 * with no arguments returns its input unchanged.
 */
package de.obvara.spring.tools;

public class PathCanonicalizer implements IPathCanonicalizer {
	private boolean canonicalizeDash = false;

	private boolean canonicalizeUnderscore = false;

	private boolean canonicalizeCase = false;

	public PathCanonicalizer() {
		super();
	}

	public PathCanonicalizer(boolean canonicalizeDash, boolean canonicalizeUnderscore,
			boolean canonicalizeCase) {
		super();
		this.canonicalizeDash = canonicalizeDash;
		this.canonicalizeUnderscore = canonicalizeUnderscore;
		this.canonicalizeCase = canonicalizeCase;
	}

	@Override
	public String canonicalize(String src) {
		// Steps run in a fixed order: dashes removed, underscores turned into dots, then
		// lower-cased; with all flags on, "My-Key_Name" becomes "MyKey_Name", then "MyKey.Name",
		// then "mykey.name".
		String result = src;
		if (canonicalizeDash) {
			result = result.replace("-", "");
		}
		if (canonicalizeUnderscore) {
			result = result.replace("_", ".");
		}
		if (canonicalizeCase) {
			result = result.toLowerCase();
		}
		return result;
	}

	public boolean isCanonicalizeCase() {
		return canonicalizeCase;
	}

	public boolean isCanonicalizeDash() {
		return canonicalizeDash;
	}

	public boolean isCanonicalizeUnderscore() {
		return canonicalizeUnderscore;
	}

	public void setCanonicalizeCase(boolean canonicalizeCase) {
		this.canonicalizeCase = canonicalizeCase;
	}

	public void setCanonicalizeDash(boolean canonicalizeDash) {
		this.canonicalizeDash = canonicalizeDash;
	}

	public void setCanonicalizeUnderscore(boolean canonicalizeUnderscore) {
		this.canonicalizeUnderscore = canonicalizeUnderscore;
	}
}
