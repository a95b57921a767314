// Stand-in for the native C binding library (de.obvara.nativec, Java access to native memory and functions), which no registry serves.
package de.obvara.nativec.api;

/**
 * A Java method that native code calls through a function pointer. Subclasses give the calling
 * convention, the parameter and return types, and the Java side in {@link #invoke(Object[])}.
 * <p>
 * The stand-in has no native side: {@link #getNativeCallback()} is the adapter itself, which only
 * Java code can call.
 */
public abstract class CallbackAdapter implements INativeFunction {

	protected CallbackAdapter() {
		super();
	}

	public abstract Object getCallingConvention();

	/**
	 * The function pointer to hand to native code.
	 */
	public CallbackAdapter getNativeCallback() {
		return this;
	}

	public abstract Class<?>[] getParameterTypes();

	public abstract Class<?> getReturnType();

	/**
	 * The call from native code, with its arguments as Java objects of
	 * {@link #getParameterTypes()}.
	 */
	public abstract Object invoke(Object[] params);
}
