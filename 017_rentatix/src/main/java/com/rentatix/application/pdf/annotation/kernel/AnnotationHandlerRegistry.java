/*
 * Holds one IAnnotationHandlerRegistry in a static field; get returns null until set runs.
 */
package com.rentatix.application.pdf.annotation.kernel;

public class AnnotationHandlerRegistry {

	private static IAnnotationHandlerRegistry ACTIVE;

	public static IAnnotationHandlerRegistry get() {
		return ACTIVE;
	}

	public static void set(IAnnotationHandlerRegistry active) {
		ACTIVE = active;
	}

	public AnnotationHandlerRegistry() {
		super();
	}

}
