// Stand-in for the native C binding library (de.obvara.nativec, Java access to native memory and functions), which no registry serves.
package de.obvara.nativec.api;

/**
 * A native function (or a Java callback that native code calls).
 */
public interface INativeFunction {

	/**
	 * The C calling convention (cdecl).
	 */
	public static final Object CallingConventionCdecl = "cdecl"; //$NON-NLS-1$
}
