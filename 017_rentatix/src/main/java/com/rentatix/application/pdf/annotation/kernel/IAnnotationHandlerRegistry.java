package com.rentatix.application.pdf.annotation.kernel;

import de.obvara.pdf.cos.COSName;

/**
 * A registry for IAnnotationHandler classes
 * 
 */
public interface IAnnotationHandlerRegistry {
	/**
	 * Return all currently available annotation handlers
	 * 
	 * @return an array of the handlers
	 */
	public IAnnotationHandler[] getAnnotationHandlers();

	/**
	 * Get the annotation type specific {@link IAnnotationHandler} instance.
	 * 
	 * @return The annotation type specific handler
	 */
	public IAnnotationHandler lookupAnnotationHandler(COSName annotationType);

	/**
	 * Register an {@link IAnnotationHandler} instance.
	 * 
	 * @param handler
	 */
	public void registerAnnotationHandler(IAnnotationHandler handler);

	/**
	 * Unregister an {@link IAnnotationHandler} instance.
	 * 
	 * @param handler
	 */
	public void unregisterAnnotationHandler(IAnnotationHandler handler);

}
